// Stand-in for the game's Parse cloud code (not part of this project): the 33 cloud functions that
// the app calls through ParseCloud, answering from the objects that earlier calls stored in
// ServeurParse (classes StickyPartie, CloudInteraction, FinDePartie, _User, Championnat, and the
// server-only Parchemin shop catalogue, PlateauPerso boards, Notification pushes, DebugInfo).
// Answers are {"error":<int>,"result":{…}} (Shape A, `error` always present) or {"result":{…}}
// (Shape B); ints are written without a decimal point, epoch ms as longs, the client's Strings as Strings.
package com.alvabex.fantasyracing.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class FonctionsCloud {
    // Codes shared with ParseUtils.FantasyRacingErrorCode.
    static final int NO_ERROR = 0;
    static final int ERREUR_INDETERMINEE = 1;
    static final int COMMON_ERROR_APP_PAS_A_JOUR = 2;
    static final int BETA_KEY_ALREADY_USED = 10;
    static final int BETA_KEY_WRONG_BETA_KEY = 11;
    static final int JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS = 20;
    static final int JOUEUR_ERREUR_PAS_ASSEZ_DOR = 21;
    static final int JOUEUR_ERREUR_PAS_DE_POINT_SAUVEGARDE = 22;
    static final int PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS = 30;
    static final int PARCHEMIN_ERREUR_PARCHEMIN_NON_DISPO = 31;
    static final int PARCHEMIN_ERREUR_AUCUN_DISPO = 32;
    static final int PLATEAU_PERSO_N_EXISTE_PAS = 40;
    static final int STICKY_PARTIE_ERREUR_PLATEAU_PERSO_NEXSITE_PAS = 41;
    static final int STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS = 50;
    static final int STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE = 51;
    static final int STICKY_PARTIE_ERREUR_PARTIE_DEJA_DEMARRE = 52;
    static final int STICKY_PARTIE_ERREUR_PARTIE_INTERROMPUE = 53;
    static final int STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE = 54;
    static final int STICKY_PARTIE_ERREUR_NB_JOUEURS_MAX = 55;
    static final int STICKY_PARTIE_ERREUR_NB_JOUEURS_INSUFFISANT = 56;
    static final int STICKY_PARTIE_ERREUR_NB_JOUEURS_NON_COMPATIBLE = 57;
    static final int STICKY_PARTIE_ERREUR_JOUEUR_DEJA_DS_PARTIE = 58;
    static final int STICKY_PARTIE_ERREUR_INSCRIPTIONS_FERMEES = 59;
    static final int STICKY_PARTIE_ERREUR_INSCRIPTION_MAUVAIS_TYPE_DE_PARTIE = 60;
    static final int STICKY_PARTIE_ERREUR_JOUEUR_NE_POSSEDE_PAS_PARCHEMIN = 61;
    static final int STICKY_PARTIE_ERREUR_TOUR_DE_JEU_JOUEUR_PAS_ASSEZ_RAPIDE = 62;
    static final int STICKY_PARTIE_ERREUR_INFOS_DE_CREATION_INCORRECTES = 63;

    /** Functions that answer Shape B or never refuse an old app. */
    private static final Set<String> SANS_CONTROLE_VERSION = Set.of("checkBetaKey", "consumeBetaKey",
            "verifierVersionAppEstAJour", "recupererScoresDesJoueurs", "recupererClassementChampionnat");
    private static final int NB_PARCHEMINS = 9;
    private static final int PRIX_PARCHEMIN = 100;
    private static final int STOCK_PARCHEMIN = 50;
    private static final int NB_LIGNES_PLATEAU = 15;
    private static final int NB_TOURS_UN_CONTRE_UN = 5;
    private static final int TAILLE_PAQUET_CI = 50;
    private static final int INTERVALLE_CLASSEMENT = 20;
    private static final int PC_PAR_RANG = 10;
    private static final int NB_DUREES_TOURS = 50;
    /** Character ids 0..10 (PersonnageInformations.RacePersonnage). */
    private static final int NB_PERSONNAGES = 11;

    private final ServeurParse serveur;
    private final Random aleatoire = new Random();

    FonctionsCloud(ServeurParse serveur) {
        this.serveur = serveur;
    }

    /** The shop starts with every scroll (ids 1..9 of InfosParchemins) on sale. */
    void initialiserCatalogue() {
        for (int id = 1; id <= NB_PARCHEMINS; id++) {
            JsonObject parchemin = new JsonObject();
            parchemin.addProperty("idParchemin", id);
            parchemin.addProperty("prix", PRIX_PARCHEMIN);
            parchemin.addProperty("nbDispos", STOCK_PARCHEMIN);
            serveur.creer("Parchemin", parchemin);
        }
    }

    /** Runs one function; the returned R becomes the HTTP body {"result": R}. */
    JsonObject appeler(String nom, JsonObject p) {
        if (!SANS_CONTROLE_VERSION.contains(nom) && p.has("versionCode") && l(p, "versionCode", 0) < serveur.versionMinimale) {
            return erreur(COMMON_ERROR_APP_PAS_A_JOUR);
        }
        switch (nom) {
            case "checkBetaKey":
            case "consumeBetaKey":
                // The beta-key gate stays closed: no key is valid.
                return erreur(BETA_KEY_WRONG_BETA_KEY);
            case "verifierVersionAppEstAJour":
                return verifierVersionAppEstAJour(p);
            case "accuserReceptionDataNotif":
                return accuserReceptionDataNotif(p);
            case "recupererDetailsParchemins":
                return recupererDetailsParchemins(p);
            case "acheterParchemin":
                return acheterParchemin(p);
            case "creerPartie":
                return creerPartie(p, false);
            case "creerPartieUnContreUn":
                return creerPartie(p, true);
            case "ajouterJoueurAPartie":
                return ajouterJoueurAPartie(p, false);
            case "ajouterJoueurAPartieEnUnContreUn":
                return ajouterJoueurAPartie(p, true);
            case "recupererTtsLesPartiesNonDemarreesPourJoueur":
                return recupererPartiesNonDemarrees(p);
            case "recupererTtsLesPartiesPourJoueur":
                return recupererParties(p, null);
            case "recupererLesPartiesSpectateurDsChampionnat":
                return recupererParties(p, s(p, "idChampionnat", ""));
            case "verifierTourDeJeuPourJoueur":
                return verifierTourDeJeuPourJoueur(p);
            case "demarrerPartie":
            case "demarrerPartieUnContreUn":
                return demarrerPartie(p);
            case "setIdsSpritesPlateau":
                return setIdsSpritesPlateau(p);
            case "recupererInfosDebutPartie":
                return recupererInfosDebutPartie(p);
            case "recupererVersionForceResetPourPartie":
                return recupererVersionForceResetPourPartie(p);
            case "recupererFinDePartiePubliee":
                return recupererFinDePartiePubliee(p);
            case "recupererImagePlateau":
                return recupererImagePlateau(p);
            case "ajouterInteraction":
                return ajouterInteraction(p);
            case "interactionPourPartieExiste":
                return interactionPourPartieExiste(p);
            case "recupererToutesLesCloudInteractionsDepuis":
                return recupererToutesLesCloudInteractionsDepuis(p);
            case "notifierJoueurTourDeJeu":
                return notifierJoueurTourDeJeu(p);
            case "terminerPartie":
                return terminerPartie(p);
            case "ajouterDebugInfoV2":
                serveur.creer("DebugInfo", p.deepCopy());
                return ok(new JsonObject());
            case "recupererScoresDesJoueurs":
                return recupererScoresDesJoueurs(p);
            case "recupererClassementChampionnat":
                return recupererClassementChampionnat(p);
            case "recupererPointsJoueur":
                return recupererPointsJoueur(p);
            case "recupererChampionnatsOuvertsALInscription":
                return recupererChampionnats(p, false);
            case "recupererChampionnatsDuJoueur":
                return recupererChampionnats(p, true);
            case "ajouterJoueurAChampionnat":
                return ajouterJoueurAChampionnat(p);
            default:
                throw new ServeurParse.ErreurParse(141, "Invalid function: \"" + nom + "\"");
        }
    }

    // ----- Account, version -----

    private JsonObject verifierVersionAppEstAJour(JsonObject p) {
        JsonObject r = new JsonObject();
        r.addProperty("aJour", l(p, "versionCode", 0) >= serveur.versionMinimale);
        r.addProperty("versionForceResetParties", serveur.versionForceResetParties);
        JsonObject joueur = utilisateur(s(p, "objectId", ""));
        List<String> ouvertes = new ArrayList<>();
        for (JsonObject partie : serveur.objets("StickyPartie")) {
            if (joueur != null && ouverteA(partie, joueur) && !joueurs(partie).contains(id(joueur))) {
                ouvertes.add(id(partie));
            }
        }
        r.addProperty("partiesNonDemarrees", String.join("#", ouvertes));
        meilleurDuJour(r, false, "");
        meilleurDuJour(r, true, "_1V1");
        boolean champOuvert = false;
        JsonObject dernierTermine = null;
        for (JsonObject champ : serveur.objets("Championnat")) {
            champOuvert |= ouvertALInscription(champ);
            if (estTermine(champ) && (dernierTermine == null || l(champ, "dateFin", 0) > l(dernierTermine, "dateFin", 0))) {
                dernierTermine = champ;
            }
        }
        r.addProperty("champOuvertALInscription", champOuvert);
        List<JsonObject> classement = dernierTermine == null ? new ArrayList<>() : classementChampionnat(dernierTermine);
        if (!classement.isEmpty()) {
            r.add("nomVainqueurChampionnat", classement.get(0).get("nomJoueur"));
        }
        int nbPromos = 0;
        for (JsonObject parchemin : serveur.objets("Parchemin")) {
            nbPromos += promoEnCours(parchemin) ? 1 : 0;
        }
        r.addProperty("nbPromos", nbPromos);
        JsonObject plateaux = new JsonObject();
        if (joueur != null) {
            if (p.has("time")) {
                crediterBonus(r, joueur, l(p, "time", 0));
            }
            r.addProperty("nbPOs", i(joueur, "nbPOs", 0));
            r.addProperty("parcheminsPossedes", joueur.get("parcheminsPossedes").toString());
            if (joueur.has("mediane80")) {
                r.add("mediane80", joueur.get("mediane80"));
            }
            // Pushes cannot leave this machine (no FCM): each one is stored as a Notification.
            int envoyees = serveur.findObjects("Notification", where("destinataire", id(joueur))).size();
            if (envoyees > 0) {
                r.addProperty("pctNotifsArrivees", Math.min(100, i(joueur, "nbNotifsRecues", 0) * 100 / envoyees));
            }
            for (JsonObject plateau : serveur.objets("PlateauPerso")) {
                if (possede(plateau, id(joueur))) {
                    JsonObject details = new JsonObject();
                    for (String cle : new String[]{"nom", "nbJoueurs", "nbTours", "toursRepop", "img64"}) {
                        details.add(cle, plateau.get(cle));
                    }
                    plateaux.add(id(plateau), details);
                }
            }
        }
        r.add("jsonDetailsPlateaux", plateaux);
        return enveloppeB(r);
    }

    private void meilleurDuJour(JsonObject r, boolean unContreUn, String suffixe) {
        long minuit = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, Integer> points = new HashMap<>();
        for (JsonObject partie : serveur.objets("StickyPartie")) {
            if (b(partie, "estTerminee") && b(partie, "partieEnUnContreUn") == unContreUn && l(partie, "timestampFinDePartie", 0) >= minuit) {
                partie.getAsJsonObject("gainsPC").entrySet().forEach(e -> points.merge(e.getKey(), e.getValue().getAsInt(), Integer::sum));
            }
        }
        String meilleur = points.keySet().stream().max(Comparator.comparing(points::get)).orElse(null);
        r.addProperty("objIdMeilleurJoueur" + suffixe, meilleur == null ? "" : meilleur);
        if (meilleur != null) {
            r.addProperty("nomMeilleurJoueur" + suffixe, nom(meilleur));
            r.addProperty("scoreMeilleurJoueur" + suffixe, points.get(meilleur));
        }
    }

    /**
     * Credits once the bonuses earned since the later of `time` (the client's previous sync) and the
     * last crediting: the best player of each ended day, free-for-all and 1v1 apart, gains that day's
     * ranking points in gold, and the winner of each championship ended since gains its score.
     */
    private void crediterBonus(JsonObject r, JsonObject joueur, long time) {
        long depuis = Math.max(time, l(joueur, "bonusCreditesJusquA", 0));
        Map<String, Map<String, Integer>> pointsParJour = new HashMap<>();
        for (JsonObject partie : serveur.objets("StickyPartie")) {
            LocalDate jour = jour(l(partie, "timestampFinDePartie", 0));
            if (b(partie, "estTerminee") && !jour.isBefore(jour(depuis)) && jour.isBefore(LocalDate.now())) {
                Map<String, Integer> points = pointsParJour.computeIfAbsent(jour + (b(partie, "partieEnUnContreUn") ? "_1V1" : ""), k -> new HashMap<>());
                partie.getAsJsonObject("gainsPC").entrySet().forEach(e -> points.merge(e.getKey(), e.getValue().getAsInt(), Integer::sum));
            }
        }
        int bonusJournalier = 0, bonusJournalier1V1 = 0, bonusMensuel = 0;
        for (Map.Entry<String, Map<String, Integer>> jour : pointsParJour.entrySet()) {
            Map<String, Integer> points = jour.getValue();
            if (id(joueur).equals(points.keySet().stream().max(Comparator.comparing(points::get)).orElse(null))) {
                if (jour.getKey().endsWith("_1V1")) {
                    bonusJournalier1V1 += points.get(id(joueur));
                } else {
                    bonusJournalier += points.get(id(joueur));
                }
            }
        }
        for (JsonObject champ : serveur.objets("Championnat")) {
            if (estTermine(champ) && l(champ, "dateFin", 0) > depuis) {
                List<JsonObject> classement = classementChampionnat(champ);
                if (!classement.isEmpty() && id(joueur).equals(s(classement.get(0), "idJoueur"))) {
                    bonusMensuel += i(classement.get(0), "score", 0);
                }
            }
        }
        joueur.addProperty("nbPOs", i(joueur, "nbPOs", 0) + bonusJournalier + bonusJournalier1V1 + bonusMensuel);
        joueur.addProperty("bonusCreditesJusquA", System.currentTimeMillis());
        serveur.toucher(joueur);
        if (bonusJournalier > 0) {
            r.addProperty("bonusJournalier", bonusJournalier);
        }
        if (bonusJournalier1V1 > 0) {
            r.addProperty("bonusJournalier_1V1", bonusJournalier1V1);
        }
        if (bonusMensuel > 0) {
            r.addProperty("bonusMensuel", bonusMensuel);
        }
    }

    private static LocalDate jour(long timestamp) {
        return Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private JsonObject accuserReceptionDataNotif(JsonObject p) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        joueur.addProperty("nbNotifsRecues", i(joueur, "nbNotifsRecues", 0) + 1);
        return ok(new JsonObject());
    }

    // ----- Shop -----

    private JsonObject recupererDetailsParchemins(JsonObject p) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        JsonObject r = new JsonObject();
        JsonObject possedes = joueur.getAsJsonObject("parcheminsPossedes");
        for (JsonObject parchemin : serveur.objets("Parchemin")) {
            String idParchemin = parchemin.get("idParchemin").getAsString();
            JsonObject details = new JsonObject();
            details.add("prix", parchemin.get("prix"));
            details.add("nbDispos", parchemin.get("nbDispos"));
            details.addProperty("nbPossede", i(possedes, idParchemin, 0));
            if (parchemin.has("reductionPct")) {
                details.add("reductionPct", parchemin.get("reductionPct"));
                details.addProperty("prixPromo", promoEnCours(parchemin) ? i(parchemin, "prixPromo", 0) : 0);
                details.addProperty("fin", l(parchemin, "fin", 0));
                details.addProperty("nom_fr", s(parchemin, "nom_fr", ""));
                details.addProperty("nom_en", s(parchemin, "nom_en", ""));
            }
            r.add(idParchemin, details);
        }
        if (r.size() == 0) {
            return erreur(PARCHEMIN_ERREUR_AUCUN_DISPO);
        }
        r.addProperty("POs", i(joueur, "nbPOs", 0));
        r.addProperty("parchemins", possedes.toString());
        return ok(r);
    }

    private JsonObject acheterParchemin(JsonObject p) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        JsonObject parchemin = parchemin(i(p, "idParchemin", -1));
        if (parchemin == null) {
            return erreur(PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS);
        }
        if (i(parchemin, "nbDispos", 0) <= 0) {
            return erreur(PARCHEMIN_ERREUR_PARCHEMIN_NON_DISPO);
        }
        int prix = promoEnCours(parchemin) ? i(parchemin, "prixPromo", 0) : i(parchemin, "prix", 0);
        int solde = i(joueur, "nbPOs", 0);
        if (solde < prix) {
            return erreur(JOUEUR_ERREUR_PAS_ASSEZ_DOR);
        }
        String idParchemin = parchemin.get("idParchemin").getAsString();
        JsonObject possedes = joueur.getAsJsonObject("parcheminsPossedes");
        possedes.addProperty(idParchemin, i(possedes, idParchemin, 0) + 1);
        joueur.addProperty("nbPOs", solde - prix);
        parchemin.addProperty("nbDispos", i(parchemin, "nbDispos", 0) - 1);
        serveur.toucher(joueur);
        serveur.toucher(parchemin);
        JsonObject r = new JsonObject();
        r.addProperty("nbParchemins", i(possedes, idParchemin, 0));
        r.addProperty("nbDispos", i(parchemin, "nbDispos", 0));
        r.addProperty("nvSolde", solde - prix);
        return ok(r);
    }

    private boolean promoEnCours(JsonObject parchemin) {
        return parchemin.has("reductionPct") && l(parchemin, "fin", 0) > System.currentTimeMillis();
    }

    private JsonObject parchemin(int idParchemin) {
        for (JsonObject parchemin : serveur.objets("Parchemin")) {
            if (i(parchemin, "idParchemin", -1) == idParchemin) {
                return parchemin;
            }
        }
        return null;
    }

    // ----- Game creation and joining -----

    private JsonObject creerPartie(JsonObject p, boolean unContreUn) {
        JsonObject createur = utilisateur(s(p, "idCreateurPartie", ""));
        if (createur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        int nbJoueursEquipe = i(p, "nbJoueursEquipe", 1);
        int dureeMaxDeJeu = i(p, "dureeMaxDeJeu", 0);
        int nbJoueursMin = unContreUn ? 2 : i(p, "nbJoueursMin", 0);
        int nbJoueursMax = unContreUn ? 2 : i(p, "nbJoueursMax", 0);
        int nbToursDeJeu = unContreUn ? NB_TOURS_UN_CONTRE_UN : i(p, "nbToursDeJeu", 0);
        List<JsonObject> persos;
        try {
            persos = persosInscrits(p, unContreUn);
        } catch (RuntimeException e) {
            return erreur(STICKY_PARTIE_ERREUR_INFOS_DE_CREATION_INCORRECTES);
        }
        if (s(p, "nomPartie") == null || nbJoueursMin < 2 || nbJoueursMax < nbJoueursMin || nbToursDeJeu < 1
                || dureeMaxDeJeu <= 0 || nbJoueursEquipe < 1 || (unContreUn && persos.size() != nbJoueursEquipe)) {
            return erreur(STICKY_PARTIE_ERREUR_INFOS_DE_CREATION_INCORRECTES);
        }
        if (1000 * mediane(createur) > dureeMaxDeJeu) {
            return erreur(STICKY_PARTIE_ERREUR_TOUR_DE_JEU_JOUEUR_PAS_ASSEZ_RAPIDE);
        }
        int code = verifierParchemins(createur, persos);
        if (code != NO_ERROR) {
            return erreur(code);
        }
        String idPlateau = s(p, "plateauDeJeu", "");
        String toursRepop = toursRepop(i(p, "freqRepopObj", 0), nbToursDeJeu);
        if (!idPlateau.isEmpty()) {
            JsonObject plateau = serveur.get("PlateauPerso", idPlateau);
            if (plateau == null || !possede(plateau, id(createur))) {
                return erreur(STICKY_PARTIE_ERREUR_PLATEAU_PERSO_NEXSITE_PAS);
            }
            nbToursDeJeu = unContreUn ? i(plateau, "nbTours", nbToursDeJeu) : nbToursDeJeu;
            toursRepop = s(p, "repopObj", "");
        }
        List<String> objets = new ArrayList<>();
        for (String cle : new String[]{"obj1", "obj2"}) {
            if (i(p, cle, 0) != 0) {
                objets.add(String.valueOf(i(p, cle, 0)));
            }
        }
        JsonObject partie = new JsonObject();
        partie.add("nomPartie", p.get("nomPartie"));
        partie.addProperty("typePartie", s(p, "typePartie", ""));
        partie.addProperty("isPublic", b(p, "isPublic"));
        partie.addProperty("nbJoueursMin", nbJoueursMin);
        partie.addProperty("nbJoueursMax", nbJoueursMax);
        partie.addProperty("nbJoueursEquipe", nbJoueursEquipe);
        partie.addProperty("dureeMaxDeJeu", dureeMaxDeJeu);
        partie.addProperty("nbToursDeJeu", nbToursDeJeu);
        partie.addProperty("plateauDeJeu", idPlateau);
        partie.addProperty("toursRepopObj", toursRepop);
        partie.addProperty("objDeDepart", String.join(",", objets));
        partie.addProperty("partieEnUnContreUn", unContreUn);
        partie.add("createurPartie", ServeurParse.pointeur("_User", id(createur)));
        JsonArray listeJoueurs = new JsonArray();
        listeJoueurs.add(ServeurParse.pointeur("_User", id(createur)));
        partie.add("listeJoueurs", listeJoueurs);
        JsonObject inscriptions = new JsonObject();
        inscriptions.add(id(createur), tableau(persos));
        partie.add("inscriptions", inscriptions);
        partie.addProperty("estComplete", false);
        partie.addProperty("partieADemarre", false);
        partie.addProperty("estInterrompue", false);
        partie.addProperty("estTerminee", false);
        partie.addProperty("finDePartiePubliee", false);
        partie.addProperty("indexJoueurActif", 0);
        partie.addProperty("joueurActif", "");
        partie.addProperty("versionForceReset", 0);
        serveur.creer("StickyPartie", partie);
        consommerParchemins(createur, persos);
        notifier("StickyNews", "NouvellePartie", partie, s(createur, "username", ""));
        JsonObject r = new JsonObject();
        r.addProperty("partieCreee", true);
        return ok(r);
    }

    private JsonObject ajouterJoueurAPartie(JsonObject p, boolean unContreUn) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        if (b(partie, "partieEnUnContreUn") != unContreUn) {
            return erreur(STICKY_PARTIE_ERREUR_INSCRIPTION_MAUVAIS_TYPE_DE_PARTIE);
        }
        List<String> inscrits = joueurs(partie);
        if (inscrits.contains(id(joueur))) {
            return erreur(STICKY_PARTIE_ERREUR_JOUEUR_DEJA_DS_PARTIE);
        }
        boolean fermee = b(partie, "partieADemarre") || b(partie, "estInterrompue");
        if (fermee && !unContreUn) {
            return erreur(STICKY_PARTIE_ERREUR_INSCRIPTIONS_FERMEES);
        }
        if (fermee || inscrits.size() >= i(partie, "nbJoueursMax", 0)) {
            return erreur(STICKY_PARTIE_ERREUR_NB_JOUEURS_MAX);
        }
        if (!unContreUn && !p.has("idPersonnage")) {
            // A balancing game gives the joining player the character least present in it.
            p = p.deepCopy();
            p.addProperty("idPersonnage", persoLeMoinsPresent(partie));
        }
        List<JsonObject> persos;
        try {
            persos = persosInscrits(p, unContreUn);
        } catch (RuntimeException e) {
            return erreur(ERREUR_INDETERMINEE);
        }
        int code = verifierParchemins(joueur, persos);
        if (code != NO_ERROR) {
            return erreur(code);
        }
        partie.getAsJsonArray("listeJoueurs").add(ServeurParse.pointeur("_User", id(joueur)));
        partie.getAsJsonObject("inscriptions").add(id(joueur), tableau(persos));
        consommerParchemins(joueur, persos);
        int nbJoueurs = inscrits.size() + 1;
        if (nbJoueurs >= i(partie, "nbJoueursMax", 0)) {
            // No longer joinable: the open-games LiveQuery sees it leave.
            partie.addProperty("estComplete", true);
            notifier(createur(partie), "PartiePreteComplete", partie, null);
        } else if (nbJoueurs == i(partie, "nbJoueursMin", 0)) {
            notifier(createur(partie), "PartiePreteNonComplete", partie, null);
        }
        serveur.toucher(partie);
        return ok(new JsonObject());
    }

    private static int persoLeMoinsPresent(JsonObject partie) {
        int[] nb = new int[NB_PERSONNAGES];
        partie.getAsJsonObject("inscriptions").entrySet().forEach(inscription -> inscription.getValue().getAsJsonArray()
                .forEach(perso -> nb[perso.getAsJsonObject().get("perso").getAsInt()]++));
        int choix = 0;
        for (int idPerso = 1; idPerso < NB_PERSONNAGES; idPerso++) {
            choix = nb[idPerso] < nb[choix] ? idPerso : choix;
        }
        return choix;
    }

    /** The characters a player brings: {"perso":int,"reglesSpe":[…],"parchemins":[…]} each. */
    private static List<JsonObject> persosInscrits(JsonObject p, boolean unContreUn) {
        List<JsonObject> persos = new ArrayList<>();
        if (unContreUn) {
            JsonObject ids = JsonParser.parseString(s(p, "jsonIdsPersonnages", "{}")).getAsJsonObject();
            for (int k = 0; ids.has(String.valueOf(k)); k++) {
                JsonObject perso = ids.getAsJsonObject(String.valueOf(k));
                persos.add(perso(i(perso, "id", 0), s(perso, "RS", "[]"), JsonParser.parseString(s(perso, "parch", "[]")).getAsJsonArray()));
            }
        } else {
            JsonArray parchemins = new JsonArray();
            if (i(p, "idParchemin", -1) != -1) {
                parchemins.add(i(p, "idParchemin", -1));
            }
            persos.add(perso(i(p, "idPersonnage", 0), s(p, "jsonRegSpe", "[]"), parchemins));
        }
        return persos;
    }

    private static JsonObject perso(int idPerso, String reglesSpe, JsonArray parchemins) {
        JsonObject perso = new JsonObject();
        perso.addProperty("perso", idPerso);
        perso.add("reglesSpe", JsonParser.parseString(reglesSpe).getAsJsonArray());
        perso.add("parchemins", parchemins);
        return perso;
    }

    private int verifierParchemins(JsonObject joueur, List<JsonObject> persos) {
        Map<String, Integer> besoins = new HashMap<>();
        for (JsonObject perso : persos) {
            perso.getAsJsonArray("parchemins").forEach(id -> besoins.merge(id.getAsString(), 1, Integer::sum));
        }
        for (Map.Entry<String, Integer> besoin : besoins.entrySet()) {
            if (parchemin(Integer.parseInt(besoin.getKey())) == null) {
                return PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS;
            }
            if (i(joueur.getAsJsonObject("parcheminsPossedes"), besoin.getKey(), 0) < besoin.getValue()) {
                return STICKY_PARTIE_ERREUR_JOUEUR_NE_POSSEDE_PAS_PARCHEMIN;
            }
        }
        return NO_ERROR;
    }

    private void consommerParchemins(JsonObject joueur, List<JsonObject> persos) {
        JsonObject possedes = joueur.getAsJsonObject("parcheminsPossedes");
        for (JsonObject perso : persos) {
            perso.getAsJsonArray("parchemins").forEach(id -> possedes.addProperty(id.getAsString(), i(possedes, id.getAsString(), 0) - 1));
        }
        serveur.toucher(joueur);
    }

    /** Item respawn turns "f, 2f, …" up to the last turn ("" when there is no frequency). */
    private static String toursRepop(int frequence, int nbTours) {
        List<String> tours = new ArrayList<>();
        for (int tour = frequence; frequence > 0 && tour <= nbTours; tour += frequence) {
            tours.add(String.valueOf(tour));
        }
        return String.join(", ", tours);
    }

    // ----- Game lists -----

    private JsonObject recupererPartiesNonDemarrees(JsonObject p) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        JsonObject r = new JsonObject();
        int n = 0;
        for (JsonObject partie : serveur.objets("StickyPartie")) {
            if (ouverteA(partie, joueur)) {
                JsonObject entree = entreePartie(partie, id(joueur), false);
                // Every character may join: "<idPerso>#1-…".
                List<String> persosAutorises = new ArrayList<>();
                for (int idPerso = 0; idPerso < NB_PERSONNAGES; idPerso++) {
                    persosAutorises.add(idPerso + "#1");
                }
                entree.addProperty("persosAutorises", String.join("-", persosAutorises));
                r.add("partie" + n++, entree);
            }
        }
        return ok(r);
    }

    /** Player variant (idChampionnat null): the caller's games; spectator variant: a championship's games. */
    private JsonObject recupererParties(JsonObject p, String idChampionnat) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        Map<String, Long> depuis = new HashMap<>();
        for (String info : s(p, "infosPartiesEnCours", "").split("#")) {
            if (info.contains(",")) {
                depuis.put(info.substring(0, info.indexOf(',')), Long.parseLong(info.substring(info.indexOf(',') + 1).trim()));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("soldePOs", i(joueur, "nbPOs", 0));
        int n = 0;
        for (JsonObject partie : serveur.objets("StickyPartie")) {
            boolean concernee = idChampionnat == null
                    ? joueurs(partie).contains(id(joueur)) || createur(partie).equals(id(joueur))
                    : idChampionnat.equals(s(partie, "championnat", ""));
            if (!concernee) {
                continue;
            }
            JsonObject entree = entreePartie(partie, id(joueur), true);
            entree.addProperty("joueurActif", s(partie, "joueurActif", ""));
            entree.addProperty("estTerminee", b(partie, "estTerminee"));
            int nbNonJouees = 0;
            int nbFins = 0;
            long ts = depuis.getOrDefault(id(partie), Long.MIN_VALUE);
            for (JsonObject ci : interactions(id(partie))) {
                nbNonJouees += l(ci, "timestampServeur", 0) > ts ? 1 : 0;
                nbFins += i(ci, "typeInteraction", 0) == 2 ? 1 : 0;
            }
            entree.addProperty("nbCINonJouees", nbNonJouees);
            entree.addProperty("nbCIT2Total", nbFins);
            entree.addProperty("timestampFinDePartie", l(partie, "timestampFinDePartie", 0));
            entree.addProperty("versionForceReset", i(partie, "versionForceReset", 0));
            if (b(partie, "estTerminee")) {
                entree.add("classement", partie.get("classement"));
            }
            r.add("partie" + n++, entree);
        }
        return ok(r);
    }

    /** A list entry; `enTextes` gives the String-typed keys of recupererTtsLesPartiesPourJoueur. */
    private JsonObject entreePartie(JsonObject partie, String idJoueur, boolean enTextes) {
        JsonObject entree = new JsonObject();
        entree.addProperty("idPartie", id(partie));
        entree.addProperty("idCreateur", createur(partie));
        entree.addProperty("nomCreateur", nom(createur(partie)));
        entree.addProperty("nomPartie", s(partie, "nomPartie", ""));
        entree.addProperty("typePartie", s(partie, "typePartie", ""));
        entree.addProperty("estInterrompue", b(partie, "estInterrompue"));
        entree.addProperty("plateauPersonnalise", !s(partie, "plateauDeJeu", "").isEmpty());
        entree.addProperty("partieEnUnContreUn", b(partie, "partieEnUnContreUn"));
        entree.addProperty("partieDEquilibrage", b(partie, "partieDEquilibrage"));
        entree.addProperty("nbJoueursParEquipe", i(partie, "nbJoueursEquipe", 1));
        entree.addProperty("nbToursDeJeu", i(partie, "nbToursDeJeu", 0));
        entree.addProperty("toursRepopObj", s(partie, "toursRepopObj", ""));
        entree.addProperty("objDeDepart", s(partie, "objDeDepart", ""));
        entree.addProperty("dureeMaxDeJeuMs", i(partie, "dureeMaxDeJeu", 0));
        JsonObject details = new JsonObject();
        for (String id : joueurs(partie)) {
            JsonObject detailsJoueur = new JsonObject();
            detailsJoueur.addProperty("nom", nom(id));
            details.add(id, detailsJoueur);
        }
        entree.add("jsonDetails", details);
        Map<String, Object> valeurs = new LinkedHashMap<>();
        valeurs.put("joueurEstDsPartie", joueurs(partie).contains(idJoueur));
        valeurs.put("nbJoueursMax", i(partie, "nbJoueursMax", 0));
        valeurs.put("nbJoueursMin", i(partie, "nbJoueursMin", 0));
        valeurs.put("nbJoueursCourant", joueurs(partie).size());
        if (enTextes) {
            valeurs.put("partieADemarre", b(partie, "partieADemarre"));
            valeurs.put("estComplete", b(partie, "estComplete"));
        }
        valeurs.forEach((cle, valeur) -> entree.add(cle, enTextes ? new JsonPrimitive(String.valueOf(valeur))
                : valeur instanceof Boolean ? new JsonPrimitive((Boolean) valeur) : new JsonPrimitive((Number) valeur)));
        return entree;
    }

    private JsonObject verifierTourDeJeuPourJoueur(JsonObject p) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        JsonObject r = new JsonObject();
        int n = 0;
        for (JsonObject partie : serveur.objets("StickyPartie")) {
            if (enCours(partie) && s(partie, "joueurActif", "").equals(id(joueur))) {
                JsonObject entree = new JsonObject();
                entree.add("nomPartie", partie.get("nomPartie"));
                entree.addProperty("objIdPartie", id(partie));
                entree.addProperty("versionForceReset", i(partie, "versionForceReset", 0));
                r.add("partie" + n++, entree);
            }
        }
        return ok(r);
    }

    // ----- Starting and loading a game -----

    private JsonObject demarrerPartie(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        if (b(partie, "partieADemarre")) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_DEJA_DEMARRE);
        }
        List<String> ids = joueurs(partie);
        int parEquipe = i(partie, "nbJoueursEquipe", 1);
        boolean unContreUn = b(partie, "partieEnUnContreUn");
        boolean enEquipe = !unContreUn && parEquipe > 1;
        if (ids.size() < i(partie, "nbJoueursMin", 2)) {
            return erreur(STICKY_PARTIE_ERREUR_NB_JOUEURS_INSUFFISANT);
        }
        if (enEquipe && (ids.size() % parEquipe != 0 || ids.size() / parEquipe < 2)) {
            return erreur(STICKY_PARTIE_ERREUR_NB_JOUEURS_NON_COMPATIBLE);
        }
        JsonObject plateau = null;
        if (!s(partie, "plateauDeJeu", "").isEmpty()) {
            plateau = serveur.get("PlateauPerso", s(partie, "plateauDeJeu", ""));
            if (plateau == null) {
                return erreur(PLATEAU_PERSO_N_EXISTE_PAS);
            }
        }
        // One entry per character, keyed by the player's objectId ("<objectId>#<n>" in one against one);
        // teams are numbered from 1 as the app's team icons are, -1 for none.
        JsonObject infos = new JsonObject();
        int colonne = 0;
        for (int u = 0; u < ids.size(); u++) {
            JsonObject joueur = utilisateur(ids.get(u));
            JsonArray persos = partie.getAsJsonObject("inscriptions").getAsJsonArray(ids.get(u));
            for (int k = 0; k < persos.size(); k++) {
                JsonObject perso = persos.get(k).getAsJsonObject();
                JsonObject entree = new JsonObject();
                entree.addProperty("nom", s(joueur, "username", ""));
                entree.addProperty("sexe", i(joueur, "Sexe", 0));
                entree.addProperty("posDepart", colonne++);
                entree.addProperty("perso", perso.get("perso").getAsString());
                entree.addProperty("idEq", unContreUn ? u + 1 : enEquipe ? u % (ids.size() / parEquipe) + 1 : -1);
                entree.add("reglesSpe", perso.get("reglesSpe"));
                if (perso.getAsJsonArray("parchemins").size() > 0) {
                    entree.add("parchemins", perso.get("parchemins"));
                }
                infos.add(unContreUn ? ids.get(u) + "#" + k : ids.get(u), entree);
            }
        }
        int nbLignes = plateau != null ? i(plateau, "nbLignes", NB_LIGNES_PLATEAU) : NB_LIGNES_PLATEAU;
        partie.addProperty("partieADemarre", true);
        partie.addProperty("estComplete", true);
        partie.addProperty("moteurVersion", i(p, "moteurVersion", 0));
        partie.addProperty("indexJoueurActif", 0);
        partie.addProperty("joueurActif", ids.get(0));
        partie.addProperty("debutTour", System.currentTimeMillis());
        partie.addProperty("listeOrdreJeu", String.join("#", ids));
        partie.addProperty("infosDebutDePartie", infos.toString());
        partie.addProperty("nbLignesPlateau", nbLignes);
        partie.addProperty("detailsCases", plateau != null ? s(plateau, "detailsCases", "") : genererCases(colonne, nbLignes));
        partie.addProperty("nbJoueursCourant", colonne);
        serveur.toucher(partie);
        return ok(infosDebut(partie));
    }

    /** A random board: walls, holes, shortcuts, rocks and gifts from row 2 on, as "NAME-x,y#…". */
    private String genererCases(int colonnes, int lignes) {
        String[] cadeaux = {"C1", "CB", "CP", "CT"};
        List<String> cases = new ArrayList<>();
        for (int y = 2; y < lignes; y++) {
            for (int x = 0; x < colonnes; x++) {
                int tirage = aleatoire.nextInt(100);
                String nom = tirage < 5 ? "M" : tirage < 9 ? "T" : tirage < 12 ? "R" : tirage < 15 ? "O"
                        : tirage < 23 ? cadeaux[aleatoire.nextInt(cadeaux.length)] : null;
                if (nom != null) {
                    cases.add(nom + "-" + x + "," + y);
                }
            }
        }
        if (cases.isEmpty()) {
            cases.add("C1-0," + lignes / 2);
        }
        return String.join("#", cases);
    }

    private static JsonObject infosDebut(JsonObject partie) {
        JsonObject r = new JsonObject();
        r.add("listeOrdreJeu", partie.get("listeOrdreJeu"));
        r.add("infosDebutDePartie", partie.get("infosDebutDePartie"));
        r.add("nbLignesPlateau", partie.get("nbLignesPlateau"));
        r.add("nbToursDeJeu", partie.get("nbToursDeJeu"));
        r.add("toursRepopObjets", partie.get("toursRepopObj"));
        r.add("idsObjetsDeDepart", partie.get("objDeDepart"));
        r.add("detailsCases", partie.get("detailsCases"));
        r.add("nbJoueursCourant", partie.get("nbJoueursCourant"));
        return r;
    }

    private JsonObject setIdsSpritesPlateau(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        partie.addProperty("idsSpritesPlateau", s(p, "idsSpritesPlateau", ""));
        partie.addProperty("idsSpritesHerbe", s(p, "idsSpritesHerbe", ""));
        serveur.toucher(partie);
        return ok(new JsonObject());
    }

    private JsonObject recupererInfosDebutPartie(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        if (!b(partie, "partieADemarre")) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE);
        }
        JsonObject r = infosDebut(partie);
        // Double-encoded here: the client strips the outer quotes and unescapes \" itself.
        r.addProperty("infosDebutDePartie", partie.get("infosDebutDePartie").toString());
        r.add("moteurVersion", partie.get("moteurVersion"));
        r.add("indexJoueurActif", partie.get("indexJoueurActif"));
        for (String cle : new String[]{"idsSpritesPlateau", "idsSpritesHerbe"}) {
            if (partie.has(cle)) {
                r.add(cle, partie.get(cle));
            }
        }
        return ok(r);
    }

    private JsonObject recupererVersionForceResetPourPartie(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        JsonObject r = new JsonObject();
        r.addProperty("versionForceReset", i(partie, "versionForceReset", 0));
        return ok(r);
    }

    private JsonObject recupererFinDePartiePubliee(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        if (!b(partie, "partieADemarre")) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE);
        }
        JsonObject r = new JsonObject();
        r.addProperty("finDePartiePubliee", b(partie, "finDePartiePubliee"));
        for (String cle : new String[]{"detailsPtsDeClassement", "detailsPOGagnees"}) {
            if (partie.has(cle)) {
                r.add(cle, partie.get(cle));
            }
        }
        return ok(r);
    }

    private JsonObject recupererImagePlateau(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        JsonObject plateau = serveur.get("PlateauPerso", s(partie, "plateauDeJeu", ""));
        JsonObject r = new JsonObject();
        r.addProperty("imgPlateau", plateau == null ? "" : s(plateau, "img64", ""));
        return ok(r);
    }

    // ----- In-game traffic -----

    private JsonObject ajouterInteraction(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        String idJoueur = s(p, "idJoueur", "");
        long timestamp = l(p, "timestamp", 0);
        long idLocal = l(p, "idLocalSurSmartphone", 0);
        JsonObject r = new JsonObject();
        for (JsonObject ci : interactions(id(partie))) {
            if (auteur(ci).equals(idJoueur) && l(ci, "timestamp", 0) == timestamp && l(ci, "idLocalSurSmartphone", 0) == idLocal) {
                // Already published (a retry): the existing row is answered again.
                r.addProperty("objectId", id(ci));
                r.addProperty("timestampServeur", l(ci, "timestampServeur", 0));
                r.addProperty("interactionCree", false);
                r.addProperty("objectIdError", id(ci));
                return ok(r);
            }
        }
        // Strictly increasing per game, so that "since timestampServeur" pages never miss a row.
        long timestampServeur = Math.max(System.currentTimeMillis(), l(partie, "dernierTimestampServeur", 0) + 1);
        partie.addProperty("dernierTimestampServeur", timestampServeur);
        JsonObject ci = new JsonObject();
        ci.add("idJoueur", ServeurParse.pointeur("_User", idJoueur));
        ci.add("idPartie", ServeurParse.pointeur("StickyPartie", id(partie)));
        ci.addProperty("typeInteraction", i(p, "typeInteraction", 0));
        ci.addProperty("interaction", s(p, "interaction", ""));
        ci.addProperty("jsonDonneesAssociees", s(p, "jsonDonneesAssociees", ""));
        ci.addProperty("timestamp", timestamp);
        ci.addProperty("idLocalSurSmartphone", (int) idLocal);
        ci.addProperty("index", l(p, "index", 0));
        if (p.has("estUneInteractionAutomatique")) {
            ci.addProperty("estUneInteractionAutomatique", b(p, "estUneInteractionAutomatique"));
        }
        ci.addProperty("versionCode", l(p, "versionCode", 0));
        ci.addProperty("timestampServeur", timestampServeur);
        serveur.creer("CloudInteraction", ci);
        // The active player's end of turn gives the length of that turn.
        JsonObject joueur = utilisateur(idJoueur);
        if (i(ci, "typeInteraction", 0) == 2 && idJoueur.equals(s(partie, "joueurActif", "")) && l(partie, "debutTour", 0) > 0 && joueur != null) {
            enregistrerDureeTour(joueur, timestampServeur - l(partie, "debutTour", 0));
            partie.addProperty("debutTour", 0);
        }
        r.addProperty("objectId", id(ci));
        r.addProperty("timestampServeur", timestampServeur);
        r.addProperty("interactionCree", true);
        return ok(r);
    }

    /** Keeps the player's recent turn lengths and, from them, the median and 80th percentile (seconds). */
    private void enregistrerDureeTour(JsonObject joueur, long dureeMs) {
        JsonArray durees = joueur.has("dureesToursMs") ? joueur.getAsJsonArray("dureesToursMs") : new JsonArray();
        durees.add(dureeMs);
        while (durees.size() > NB_DUREES_TOURS) {
            durees.remove(0);
        }
        joueur.add("dureesToursMs", durees);
        List<Long> triees = new ArrayList<>();
        durees.forEach(d -> triees.add(d.getAsLong()));
        triees.sort(null);
        double mediane = triees.get(triees.size() / 2) / 1000.0;
        // The client reads it with a bare (double) cast, so it must always carry a fraction.
        joueur.addProperty("medianeDureeTourDeJeu", mediane == Math.rint(mediane) ? mediane + 0.001 : mediane);
        joueur.addProperty("mediane80", triees.get((int) Math.ceil(0.8 * triees.size()) - 1) / 1000.0);
        serveur.toucher(joueur);
    }

    private JsonObject interactionPourPartieExiste(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        JsonObject r = new JsonObject();
        r.addProperty("existe", false);
        for (JsonObject ci : interactions(id(partie))) {
            if (auteur(ci).equals(s(p, "idJoueur", "")) && l(ci, "timestamp", 0) == l(p, "timestampInteraction", -1)) {
                JsonObject trouvee = new JsonObject();
                trouvee.addProperty("idCloudInteraction", id(ci));
                trouvee.addProperty("timestampServeur", String.valueOf(l(ci, "timestampServeur", 0)));
                r.addProperty("existe", true);
                r.add("cloudInteraction", trouvee);
            }
        }
        return ok(r);
    }

    private JsonObject recupererToutesLesCloudInteractionsDepuis(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        if (!b(partie, "partieADemarre")) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_N_A_PAS_DEMARRE);
        }
        if (b(partie, "estInterrompue")) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_INTERROMPUE);
        }
        List<JsonObject> nouvelles = new ArrayList<>();
        for (JsonObject ci : interactions(id(partie))) {
            if (l(ci, "timestampServeur", 0) > l(p, "timestampDepart", 0)) {
                nouvelles.add(ci);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("indexJoueurActif", i(partie, "indexJoueurActif", 0));
        r.addProperty("dAutresCIARecuperer", nouvelles.size() > TAILLE_PAQUET_CI);
        if (i(p, "index", 0) == 0) {
            r.addProperty("nbInteractionsARecuperer", nouvelles.size());
            r.addProperty("taillePaquet", TAILLE_PAQUET_CI);
        }
        for (int k = 0; k < nouvelles.size() && k < TAILLE_PAQUET_CI; k++) {
            JsonObject ci = nouvelles.get(k);
            JsonObject texte = new JsonObject();
            texte.addProperty("idCloudInteraction", id(ci));
            texte.addProperty("timestampServeur", String.valueOf(l(ci, "timestampServeur", 0)));
            texte.addProperty("idJoueur", auteur(ci));
            for (String cle : new String[]{"typeInteraction", "interaction", "jsonDonneesAssociees", "timestamp", "idLocalSurSmartphone"}) {
                texte.addProperty(cle, ci.get(cle).getAsString());
            }
            texte.addProperty("estUneInteractionAutomatique", s(ci, "estUneInteractionAutomatique", "undefined"));
            r.add("cloudInteraction" + k, texte);
        }
        return ok(r);
    }

    private JsonObject notifierJoueurTourDeJeu(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        String idJoueur = s(p, "idJoueur", "");
        if ("true".equals(s(p, "notifMDJ", "")) && i(p, "indexJoueurActif", -1) > i(partie, "indexJoueurActif", 0)) {
            // The counter only grows; the save reaches other devices as a LiveQuery UPDATE.
            partie.addProperty("indexJoueurActif", i(p, "indexJoueurActif", -1));
            partie.addProperty("joueurActif", idJoueur);
            partie.addProperty("debutTour", System.currentTimeMillis());
            serveur.toucher(partie);
        }
        notifier(idJoueur, "TourDeJeu", partie, null);
        return ok(new JsonObject());
    }

    private JsonObject terminerPartie(JsonObject p) {
        JsonObject partie = partie(p);
        if (partie == null) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS);
        }
        if (b(partie, "finDePartiePubliee")) {
            return erreur(STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE);
        }
        JsonArray classement = JsonParser.parseString(s(p, "classement", "[]")).getAsJsonArray();
        boolean enEquipe = b(partie, "partieEnUnContreUn") || i(partie, "nbJoueursEquipe", 1) > 1;
        // Ranking points go by group: a team in team games, else each entry. First group ranks 1.
        List<String> groupes = new ArrayList<>();
        for (int k = 0; k < classement.size(); k++) {
            String groupe = groupe(classement.get(k).getAsJsonObject(), k, enEquipe);
            if (!groupes.contains(groupe)) {
                groupes.add(groupe);
            }
        }
        JsonObject detailsPC = new JsonObject();
        for (int rang = 1; rang <= groupes.size(); rang++) {
            detailsPC.addProperty(String.valueOf(rang), PC_PAR_RANG * (groupes.size() - rang));
        }
        JsonObject detailsPO = new JsonObject();
        JsonObject gainsPC = new JsonObject();
        JsonObject rangs = new JsonObject();
        JsonObject lignes = new JsonObject();
        for (int k = 0; k < classement.size(); k++) {
            JsonObject entree = classement.get(k).getAsJsonObject();
            String id = s(entree, "id", "");
            int rang = groupes.indexOf(groupe(entree, k, enEquipe)) + 1;
            int pc = PC_PAR_RANG * (groupes.size() - rang);
            // Gold won: the coins the player picked up during the game.
            int po = i(entree, "nbPieces", 0);
            detailsPO.addProperty(id, i(detailsPO, id, 0) + po);
            gainsPC.addProperty(id, pc);
            rangs.addProperty(id, rang);
            JsonObject ligne = new JsonObject();
            ligne.addProperty("joueur", id);
            ligne.addProperty("pseudo", nom(id));
            ligne.addProperty("PC", pc);
            ligne.addProperty("PO", po);
            ligne.addProperty("idPerso", i(entree, "idPers", 0));
            ligne.addProperty("score", i(entree, "scoreJoueur", 0));
            ligne.addProperty("clsst", i(entree, "classement", k + 1));
            ligne.addProperty("dernierJoueurEq", enEquipe && k + 1 < classement.size()
                    && !groupe(classement.get(k + 1).getAsJsonObject(), k + 1, enEquipe).equals(groupe(entree, k, enEquipe)));
            lignes.add(String.valueOf(k + 1), ligne);
        }
        String suffixe = b(partie, "partieEnUnContreUn") ? "_1V1" : "";
        JsonObject scoresInitiaux = new JsonObject();
        for (String id : gainsPC.keySet()) {
            JsonObject joueur = utilisateur(id);
            if (joueur != null) {
                int score = i(joueur, "score" + suffixe, 0);
                scoresInitiaux.addProperty(id, score);
                joueur.addProperty("score" + suffixe, score + gainsPC.get(id).getAsInt());
                joueur.addProperty("scoreMax" + suffixe, Math.max(i(joueur, "scoreMax" + suffixe, 0), score + gainsPC.get(id).getAsInt()));
                joueur.addProperty("nbPOs", i(joueur, "nbPOs", 0) + detailsPO.get(id).getAsInt());
                serveur.toucher(joueur);
            }
        }
        partie.addProperty("estTerminee", true);
        partie.addProperty("finDePartiePubliee", true);
        partie.addProperty("timestampFinDePartie", System.currentTimeMillis());
        partie.addProperty("detailsPtsDeClassement", detailsPC.toString());
        partie.addProperty("detailsPOGagnees", detailsPO.toString());
        partie.add("classement", lignes);
        partie.add("gainsPC", gainsPC);
        partie.add("rangs", rangs);
        partie.addProperty("nbGroupes", groupes.size());
        partie.add("scoresInitiaux", scoresInitiaux);
        serveur.toucher(partie);
        JsonObject fin = new JsonObject();
        fin.add("idJoueur", ServeurParse.pointeur("_User", s(p, "idJoueurActif", "")));
        fin.add("idPartie", ServeurParse.pointeur("StickyPartie", id(partie)));
        fin.addProperty("detailsPointsDeClassement", detailsPC.toString());
        fin.addProperty("detailsPOGagnees", detailsPO.toString());
        serveur.creer("FinDePartie", fin);
        for (String id : joueurs(partie)) {
            notifier(id, "FinDePartie", partie, null);
        }
        JsonObject r = new JsonObject();
        r.add("details_pc", detailsPC);
        r.add("details_po", detailsPO);
        return ok(r);
    }

    private static String groupe(JsonObject entree, int k, boolean enEquipe) {
        return enEquipe ? "equipe" + i(entree, "equipeJoueur", -1) : "joueur" + k;
    }

    // ----- Social and championships -----

    private JsonObject recupererScoresDesJoueurs(JsonObject p) {
        String suffixe = b(p, "unContreUn") ? "_1V1" : "";
        List<JsonObject> joueurs = new ArrayList<>(serveur.objets("_User"));
        joueurs.sort(Comparator.comparing((JsonObject j) -> i(j, "score" + suffixe, 0)).reversed());
        int debut = INTERVALLE_CLASSEMENT * i(p, "page", 0);
        JsonObject r = new JsonObject();
        r.addProperty("intervalleRecupJoueurs", INTERVALLE_CLASSEMENT);
        r.addProperty("resteDesJoueurs", joueurs.size() > debut + INTERVALLE_CLASSEMENT);
        for (int k = debut; k < joueurs.size() && k < debut + INTERVALLE_CLASSEMENT; k++) {
            JsonObject joueur = joueurs.get(k);
            JsonObject ligne = new JsonObject();
            ligne.addProperty("idJoueur", id(joueur));
            ligne.addProperty("nomJoueur", s(joueur, "username", ""));
            ligne.addProperty("scoreJoueur", String.valueOf(i(joueur, "score" + suffixe, 0)));
            ligne.addProperty("scoreMaxJoueur", String.valueOf(i(joueur, "scoreMax" + suffixe, 0)));
            ligne.addProperty("classementPrecedent", String.valueOf(i(joueur, "classementPrecedent" + suffixe, 0)));
            ligne.addProperty("scorePrecedent", String.valueOf(i(joueur, "scorePrecedent" + suffixe, 0)));
            r.add(String.valueOf(k), ligne);
        }
        return enveloppeB(r);
    }

    private JsonObject recupererPointsJoueur(JsonObject p) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        JsonObject r = new JsonObject();
        for (JsonObject partie : serveur.objets("StickyPartie")) {
            if (b(partie, "estTerminee") && partie.getAsJsonObject("gainsPC").has(id(joueur))) {
                JsonObject points = new JsonObject();
                points.addProperty("nomPartie", s(partie, "nomPartie", ""));
                points.addProperty("score", partie.getAsJsonObject("gainsPC").get(id(joueur)).getAsString());
                points.addProperty("scoreInitial", i(partie.getAsJsonObject("scoresInitiaux"), id(joueur), 0));
                r.add(id(partie), points);
            }
        }
        return r.size() == 0 ? erreur(JOUEUR_ERREUR_PAS_DE_POINT_SAUVEGARDE) : ok(r);
    }

    private JsonObject recupererClassementChampionnat(JsonObject p) {
        JsonObject champ = serveur.get("Championnat", s(p, "idChampionnat", ""));
        List<JsonObject> lignes = champ == null ? new ArrayList<>() : classementChampionnat(champ);
        int debut = INTERVALLE_CLASSEMENT * i(p, "page", 0);
        JsonObject classement = new JsonObject();
        for (int k = debut; k < lignes.size() && k < debut + INTERVALLE_CLASSEMENT; k++) {
            classement.add(String.valueOf(k), lignes.get(k));
        }
        JsonObject r = new JsonObject();
        r.addProperty("intervalleRecupJoueurs", INTERVALLE_CLASSEMENT);
        r.addProperty("resteDesJoueurs", lignes.size() > debut + INTERVALLE_CLASSEMENT);
        r.add("classement", classement);
        return enveloppeB(r);
    }

    /** The registered players, best first, from the finished games of the championship. */
    private List<JsonObject> classementChampionnat(JsonObject champ) {
        List<JsonObject> lignes = new ArrayList<>();
        for (JsonElement inscrit : inscrits(champ)) {
            String id = s(inscrit.getAsJsonObject(), "idJoueur", "");
            int score = 0, nbParties = 0, nbVictoires = 0, nbPremMoities = 0;
            for (JsonObject partie : serveur.objets("StickyPartie")) {
                if (id(champ).equals(s(partie, "championnat", "")) && b(partie, "estTerminee") && partie.getAsJsonObject("gainsPC").has(id)) {
                    int rang = i(partie.getAsJsonObject("rangs"), id, 0);
                    score += i(partie.getAsJsonObject("gainsPC"), id, 0);
                    nbParties++;
                    nbVictoires += rang == 1 ? 1 : 0;
                    nbPremMoities += rang <= i(partie, "nbGroupes", 0) / 2 ? 1 : 0;
                }
            }
            JsonObject ligne = new JsonObject();
            ligne.addProperty("idJoueur", id);
            ligne.addProperty("nomJoueur", nom(id));
            ligne.addProperty("score", score);
            ligne.addProperty("tourCourant", nbParties);
            ligne.addProperty("nbVictoires", nbVictoires);
            ligne.addProperty("nbPremMoities", nbPremMoities);
            ligne.addProperty("nbParties", nbParties);
            lignes.add(ligne);
        }
        lignes.sort(Comparator.comparing((JsonObject ligne) -> i(ligne, "score", 0)).reversed());
        for (int k = 0; k < lignes.size(); k++) {
            lignes.get(k).addProperty("classement", k + 1);
        }
        return lignes;
    }

    /** Open ones (not yet started, not joined) or the caller's own ones. */
    private JsonObject recupererChampionnats(JsonObject p, boolean duJoueur) {
        String idJoueur = s(p, "idJoueur", "");
        JsonObject liste = new JsonObject();
        for (JsonObject champ : serveur.objets("Championnat")) {
            boolean inscrit = estInscrit(champ, idJoueur);
            if (duJoueur ? !inscrit : inscrit || !ouvertALInscription(champ)) {
                continue;
            }
            JsonObject details = new JsonObject();
            details.addProperty("objectId", id(champ));
            details.addProperty("nom", s(champ, "nom", ""));
            details.addProperty("nbJoueurs", inscrits(champ).size());
            details.addProperty("dateDebut", String.valueOf(l(champ, "dateDebut", 0)));
            details.addProperty("dateFin", String.valueOf(l(champ, "dateFin", 0)));
            if (duJoueur) {
                details.addProperty("termine", estTermine(champ));
                details.addProperty("aDebute", System.currentTimeMillis() >= l(champ, "dateDebut", 0));
                List<JsonObject> classement = classementChampionnat(champ);
                if (estTermine(champ) && !classement.isEmpty()) {
                    details.add("vainqueurId", classement.get(0).get("idJoueur"));
                    details.add("vainqueurName", classement.get(0).get("nomJoueur"));
                    for (JsonObject ligne : classement) {
                        if (s(ligne, "idJoueur", "").equals(idJoueur)) {
                            details.add("posJoueur", ligne.get("classement"));
                        }
                    }
                }
            }
            liste.add(String.valueOf(liste.size()), details);
        }
        JsonObject r = new JsonObject();
        r.add(duJoueur ? "detailsChampionnats" : "detailsChamp", liste);
        return ok(r);
    }

    private JsonObject ajouterJoueurAChampionnat(JsonObject p) {
        JsonObject joueur = utilisateur(s(p, "idJoueur", ""));
        if (joueur == null) {
            return erreur(JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS);
        }
        JsonObject champ = serveur.get("Championnat", s(p, "idChampionnat", ""));
        if (champ == null || !ouvertALInscription(champ) || estInscrit(champ, id(joueur))) {
            return erreur(ERREUR_INDETERMINEE);
        }
        JsonObject inscrit = new JsonObject();
        inscrit.addProperty("idJoueur", id(joueur));
        inscrit.addProperty("idPersonnage", i(p, "idPersonnage", 0));
        inscrit.addProperty("jsonRegSpe", s(p, "jsonRegSpe", "[]"));
        JsonArray inscrits = inscrits(champ);
        inscrits.add(inscrit);
        champ.add("listeJoueurs", inscrits);
        serveur.toucher(champ);
        return ok(new JsonObject());
    }

    private static JsonArray inscrits(JsonObject champ) {
        return champ.has("listeJoueurs") ? champ.getAsJsonArray("listeJoueurs") : new JsonArray();
    }

    private static boolean estInscrit(JsonObject champ, String idJoueur) {
        for (JsonElement inscrit : inscrits(champ)) {
            if (s(inscrit.getAsJsonObject(), "idJoueur", "").equals(idJoueur)) {
                return true;
            }
        }
        return false;
    }

    private static boolean ouvertALInscription(JsonObject champ) {
        return (!champ.has("public") || b(champ, "public")) && System.currentTimeMillis() < l(champ, "dateDebut", 0);
    }

    private static boolean estTermine(JsonObject champ) {
        return System.currentTimeMillis() >= l(champ, "dateFin", Long.MAX_VALUE);
    }

    // ----- Stored objects -----

    private JsonObject utilisateur(String id) {
        return serveur.get("_User", id);
    }

    private String nom(String idJoueur) {
        JsonObject joueur = utilisateur(idJoueur);
        return joueur == null ? "" : s(joueur, "username", "");
    }

    private JsonObject partie(JsonObject p) {
        return serveur.get("StickyPartie", s(p, "idPartie", ""));
    }

    private static List<String> joueurs(JsonObject partie) {
        List<String> ids = new ArrayList<>();
        partie.getAsJsonArray("listeJoueurs").forEach(pointeur -> ids.add(pointeur.getAsJsonObject().get("objectId").getAsString()));
        return ids;
    }

    private static String createur(JsonObject partie) {
        return partie.getAsJsonObject("createurPartie").get("objectId").getAsString();
    }

    private static String auteur(JsonObject ci) {
        return ci.getAsJsonObject("idJoueur").get("objectId").getAsString();
    }

    /** The game's CloudInteractions, by timestampServeur ascending. */
    private List<JsonObject> interactions(String idPartie) {
        List<JsonObject> cis = RequeteParse.filtrer(serveur.objets("CloudInteraction"),
                where("idPartie", ServeurParse.pointeur("StickyPartie", idPartie)));
        cis.sort(Comparator.comparingLong(ci -> l(ci, "timestampServeur", 0)));
        return cis;
    }

    private static boolean enCours(JsonObject partie) {
        return b(partie, "partieADemarre") && !b(partie, "estTerminee") && !b(partie, "estInterrompue");
    }

    /** Public, not started, still joinable, and slow enough for the player's median turn time. */
    private static boolean ouverteA(JsonObject partie, JsonObject joueur) {
        return b(partie, "isPublic") && !b(partie, "partieADemarre") && !b(partie, "estInterrompue") && !b(partie, "estComplete")
                && i(partie, "dureeMaxDeJeu", 0) >= 1000 * mediane(joueur);
    }

    private static double mediane(JsonObject joueur) {
        return joueur.has("medianeDureeTourDeJeu") ? joueur.get("medianeDureeTourDeJeu").getAsDouble() : 0;
    }

    private static boolean possede(JsonObject plateau, String idJoueur) {
        return plateau.has("proprietaires") && plateau.getAsJsonArray("proprietaires").contains(new JsonPrimitive(idJoueur));
    }

    /** Records a push: none can be delivered from here, so each one is kept as a Notification object. */
    private void notifier(String destinataire, String idNotif, JsonObject partie, String nomJoueur) {
        JsonObject data = new JsonObject();
        data.addProperty("idNotif", idNotif);
        data.addProperty("typeMsg", "data");
        data.addProperty("objIdPartie", id(partie));
        data.add("nomPartie", partie.get("nomPartie"));
        data.addProperty("versionForceReset", i(partie, "versionForceReset", 0));
        if (nomJoueur != null) {
            data.addProperty("nomJoueur", nomJoueur);
        }
        JsonObject notification = new JsonObject();
        notification.addProperty("destinataire", destinataire);
        notification.add("data", data);
        serveur.creer("Notification", notification);
    }

    // ----- JSON helpers -----

    private static JsonObject ok(JsonObject resultat) {
        JsonObject r = erreur(NO_ERROR);
        r.add("result", resultat);
        return r;
    }

    /**
     * Shape A: `error` is always present, with an empty `result` (ListeChampionnats reads the code of a
     * refusal only when a result came with it).
     */
    private static JsonObject erreur(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("error", code);
        r.add("result", new JsonObject());
        return r;
    }

    /** Shape B: {"result": {…}} with no error code. */
    private static JsonObject enveloppeB(JsonObject resultat) {
        JsonObject r = new JsonObject();
        r.add("result", resultat);
        return r;
    }

    private static JsonObject where(String champ, Object valeur) {
        JsonObject where = new JsonObject();
        where.add(champ, valeur instanceof JsonElement ? (JsonElement) valeur : new JsonPrimitive(String.valueOf(valeur)));
        return where;
    }

    private static JsonArray tableau(List<JsonObject> objets) {
        JsonArray tableau = new JsonArray();
        objets.forEach(tableau::add);
        return tableau;
    }

    private static String id(JsonObject objet) {
        return objet.get("objectId").getAsString();
    }

    private static String s(JsonObject o, String cle) {
        JsonElement e = o.get(cle);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String s(JsonObject o, String cle, String parDefaut) {
        String valeur = s(o, cle);
        return valeur == null ? parDefaut : valeur;
    }

    private static int i(JsonObject o, String cle, int parDefaut) {
        JsonElement e = o.get(cle);
        return e == null || e.isJsonNull() ? parDefaut : e.getAsInt();
    }

    private static long l(JsonObject o, String cle, long parDefaut) {
        JsonElement e = o.get(cle);
        return e == null || e.isJsonNull() ? parDefaut : e.getAsLong();
    }

    private static boolean b(JsonObject o, String cle) {
        JsonElement e = o.get(cle);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
