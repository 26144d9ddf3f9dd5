package com.alvabex.fantasyracing.moteurdejeu;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.UserUtil;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatsStepJeuSynchroPartie;
import com.alvabex.fantasyracing.moteurdejeu.exceptions.PartieADemarreeException;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game engine that builds the current StickyPartie, either from an online description or as a
 * fixed local test game, and stores it and its players through their boxes.
 */
public class StickyMoteur extends MoteurDeJeu {
    /**
     * Shared by all instances, and suffixed onto the Crashlytics start/end keys so each start can
     * be matched with its end. Both the online sync and the local start raise this counter.
     */
    private static int firebaseStart_DebutDePartieId = 0;
    private static int firebaseEnd_DebutDePartieId = 0;

    private static final String LOG_TAG;

    GestionnaireObstacles gestionnaireObstacles;

    //Autorise les notifications push lorsqu'un nouveau joueur devient actif
    private boolean pushNotificationNouveauJoueurActifAutorisee;

    SequencementSteps sequencementSteps;
    StickyPartie stickyPartieCourante;
    private MoteurGraphique moteurGraphique;
    DonneesASauvegarder donneesASauvegarder;

    @Override
    public boolean debutDePartieEnLigne(String nomPartie, String idPartieEnLigne, int nbToursDeJeu, int numeroVersionMoteurParJoueur,
                                        String listeToursRepopObjets, JSONObject descriptionJoueurs, int nbJoueurs,
                                        String descriptionObstacles, String idsObjets, boolean m_est_mode_special, Map<String, Integer> m_map_types_parties,
                                        Map<String, Integer> m_map_shield_parties, int idJoueurEnInteractionActuellement, int m_numero_contre_un) {
        DonneesASauvegarder.getInstance().reset();

        //Partie déjà présente dans la BDD pour cet ID en ligne
        if(StickyPartie.getBox().query(StickyPartie_.onlineId.equal(idPartieEnLigne)).build().findIds().length > 0) {
            // A duplicate online id is only logged and reported. The method still goes on and
            // stores another game with the same online id.
            StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", "debutDePartieEnLigne() pour partie " + idPartieEnLigne + " alors qu'elle existe déjà en base locale. Stack :");

            //Stack
            for (StackTraceElement ligneStack : Thread.currentThread().getStackTrace()
            ) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "StickyMoteur - ", ligneStack.toString());
            }

            //Record max d'infos dans Firebase
            FirebaseCrashlytics.getInstance().recordException(new Throwable("debutDePartieEnLigne() pour partie " + idPartieEnLigne + " alors qu'elle existe déjà en base locale. Cf log Firebase"));
        }

        stickyPartieCourante = new StickyPartie(nomPartie, nbToursDeJeu, nbJoueurs, numeroVersionMoteurParJoueur,
                m_est_mode_special, m_numero_contre_un, m_map_types_parties, m_map_shield_parties);

        stickyPartieCourante.setOnlineId(idPartieEnLigne);

        ParametrageDes parametrageDes = new ParametrageDes();
        stickyPartieCourante.setParametrageDes(parametrageDes);

        //Tours de répop objets
        if (!listeToursRepopObjets.isEmpty()) {
            // Accepts "3" or "3, 5". Each entry is trimmed before Long.parseLong. An empty entry
            // such as "3,,5" throws an uncaught NumberFormatException.
            if (listeToursRepopObjets.contains(",")) {
                //Tours séparés par une virgule
                String[] tours = listeToursRepopObjets.split(",");

                for (String tour : tours) {
                    tour = tour.trim();
                    stickyPartieCourante.ajouterTourRepopObjet(Long.parseLong(tour));
                }
            } else {
                //Qu'un seul tour
                listeToursRepopObjets = listeToursRepopObjets.trim();
                stickyPartieCourante.ajouterTourRepopObjet(Long.parseLong(listeToursRepopObjets));
            }
        }

        //Objets
        List<Objet.TypeObjet> typesObjets = new ArrayList();

        if (!idsObjets.isEmpty()) {
            // Unlike the repop turns, ids are not trimmed, so they must have no spaces around them
            // or Integer.valueOf throws.
            if (idsObjets.contains(",")) {
                //Ids séparés par une virgule
                String[] idsA = idsObjets.split(",");

                for (String id : idsA
                ) {
                    Objet.TypeObjet typeObjet = Objet.TypeObjet.fromId(Integer.valueOf(id));
                    typesObjets.add(typeObjet);
                }
            } else {
                //Qu'un seul id
                Objet.TypeObjet typeObjet = Objet.TypeObjet.fromId(Integer.valueOf(idsObjets));
                typesObjets.add(typeObjet);
            }
        }

        // The game is stored before the players are built, so getId() is already set when each
        // player gets its StickyPartie id below.
        StickyPartie.getBox().put(stickyPartieCourante);
        //On conserve l'id du joueur en interaction distant pour cette partie
        StickyPartie.putIdJoueurEnInteractionDistant(idPartieEnLigne, idJoueurEnInteractionActuellement);
        // The remote interacting player id is kept in two places: under the online id, and on the
        // game itself.
        stickyPartieCourante.setCptJoueurEnInteractionDistant(idJoueurEnInteractionActuellement);

        //Timestamp de création commun à tous les joueurs de la partie
        long commonCreationTimeStamp = Calendar.getInstance().getTimeInMillis();

        boolean resultatInitialisation = true;

        Iterator<String> iteratorJoueurs = descriptionJoueurs.keys();
        boolean partieEnEquipe = false;
        int posDepart = 0;
        // The keys are the players' online ids. posDepart counts players in key iteration order,
        // while the board x position comes from the JSON "posDepart" field.
        while (iteratorJoueurs.hasNext()) {
            String nomTechniqueJoueur = iteratorJoueurs.next();

            String nomId = nomTechniqueJoueur;
            // A key such as "abc#2" gives the id "abc". Any key containing "#" marks the whole
            // game as one against one.
            if(nomTechniqueJoueur.contains("#")){
                //Partie en un contre un : on ne garde que la partie de la clé avant le "#" comme id du joueur
                nomId = nomTechniqueJoueur.substring(0, nomTechniqueJoueur.indexOf("#"));

                stickyPartieCourante.setPartieEnUnContreUn();
            }

            try {
                JSONObject description = descriptionJoueurs.getJSONObject(nomTechniqueJoueur);
                String nomJoueur = description.getString("nom");
                int sexe = description.getInt("sexe");
                int position = description.getInt("posDepart");
                // "perso" is sent as a string and parsed here. A non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                int idRace = Integer.valueOf(description.getString("perso"));
                int idEquipe = description.getInt("idEq");
                JSONArray reglesSpe = null;
                JSONArray parchemins = null;

                if(description.has("reglesSpe")) {
                    reglesSpe = description.getJSONArray("reglesSpe");
                }

                if (description.has("parchemins")) {
                    parchemins = description.getJSONArray("parchemins");
                }

                Joueur.Sexe sexeJoueur;
                UserUtil.PropertySexeValue propertySexeValue = UserUtil.PropertySexeValue.getPropertySexeValue(sexe);
                switch (propertySexeValue) {
                    case Feminin:
                        sexeJoueur = Joueur.Sexe.Feminin;
                        break;
                    case Masculin:
                        sexeJoueur = Joueur.Sexe.Masculin;
                        break;
                    // Any sexe value that is neither Feminin nor Masculin maps to Unknown.
                    default:
                        sexeJoueur = Joueur.Sexe.Unknown;
                }

                Joueur joueur = new Joueur(nomJoueur, sexeJoueur, PersonnageInformations.RacePersonnage.getFromId(idRace), numeroVersionMoteurParJoueur);
                joueur.setOnlineId(nomId);
                joueur.setStickyPartieId(stickyPartieCourante.getId());
                joueur.setTimestampCreation(commonCreationTimeStamp);
                joueur.setPositionPremierTourDeJeu(posDepart);

                // -1 means no team. A single player with a team makes the whole game a team game.
                if (idEquipe != -1) {
                    partieEnEquipe = true;
                    //Pour partie en équipe
                    joueur.setEquipe(idEquipe);
                }

                //Pour chaque joueur : ajouter ses règles spéciales et ses parchemins

                if (reglesSpe != null) {
                    for (int i = 0; i < reglesSpe.length(); i++) {
                        // Elements must be JSON numbers. Any other type throws ClassCastException,
                        // which is not caught here.
                        int numeroRegle = ((Number) reglesSpe.get(i)).intValue();
                        joueur.ajouterRegleSpeciale(numeroRegle);
                    }
                }

                if (parchemins != null) {
                    for (int i = 0; i < parchemins.length(); i++) {
                        int numeroParchemin = ((Number) parchemins.get(i)).intValue();
                        boolean resultatAjout = joueur.ajouterParchemin(numeroParchemin);

                        // Only the scroll loop is left. The player is still given objects and
                        // added to the game, but the method will return false.
                        if (!resultatAjout) {
                            resultatInitialisation = false;
                            break;
                        }
                    }
                }

                //Objets
                if (!typesObjets.isEmpty()) {
                    // Each player gets its own Objet instance of every listed type.
                    for (Objet.TypeObjet typeObjet : typesObjets
                    ) {
                        joueur.ajouterObjet(new Objet(typeObjet, joueur));
                    }
                }

                // On PartieADemarreeException or JSONException, the player loop stops. Players
                // stored so far stay, and the obstacles are still built before false is returned.
                try {
                    //Ajout à la partie
                    ajouterJoueur(joueur);
                    // The board position is (JSON posDepart, 0). It is set after ajouterJoueur.
                    joueur.setPositionSurPlateau(new SPoint(position, 0));
                    Joueur.getBox().put(joueur);
                    StickyApp.log(LOG_TAG, "MultiThread - ", "Joueur " + joueur.getNom() + " id " + joueur.getId(), false);
                } catch (PartieADemarreeException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    resultatInitialisation = false;
                    break;
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                resultatInitialisation = false;
                break;
            }

            //Pour écrire les positions de départ séquentiellement
            posDepart++;
        }

        if(partieEnEquipe) {
            stickyPartieCourante.setPartieEnEquipe(true);
        }

        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.PasEnAttente);

        // Sized from the declared nbJoueurs, not from how many players were actually added.
        sequencementSteps = new SequencementSteps(stickyPartieCourante.getNbToursDeJeu(), stickyPartieCourante.getNbJoueurs());

        // Runs after the players and the step sequencing exist, and before any obstacle is added
        // to gestionnaireObstacles.
        reinitialiserPourNouvellePartie(false, null, null, null, -1);

        //Les obstacles en ligne
        String[] obstacles = descriptionObstacles.split("#");
        for (String obstacle : obstacles) {
            String[] infos = obstacle.split("-");
            String nomObstacle = infos[0];
            String[] pos = infos[1].split(",");
            int posX = Integer.parseInt(pos[0]);
            int posY = Integer.parseInt(pos[1]);
            int idVerglas = 0;

            // From V4 on, idVerglas is the first digit after the first character: "VB2" gives 2,
            // "C3" gives 3, "M" gives 0. Before V4 it is always 0.
            if (numeroVersionMoteurParJoueur >= VersionsMoteurDeJeu.VersionsMoteur.V4.getId()) {
                //Valeur 0 par défaut : premier chiffre trouvé dans le nom de l'obstacle
                if (nomObstacle.length() > 1) {
                    String derniersCaracteres = nomObstacle.substring(1);
                    for (int i = 0; i < derniersCaracteres.length(); i++) {
                        char caractere = derniersCaracteres.charAt(i);
                        if (Character.isDigit(caractere)) {
                            idVerglas = Character.getNumericValue(caractere);
                            break;
                        }
                    }
                }
            }

            // "C" is tested first, so "CT" is a Trefle gift and not a hole. A bare "C" throws on
            // charAt(1). A letter other than B, P or T (or a digit) gives a null gift type.
            if (nomObstacle.startsWith("C")) {
                char idTypeCadeau = nomObstacle.charAt(1);
                //Cadeau : le type est déduit du second caractère
                CaseCadeau.TypeCadeau typeCadeau;

                //Coffre
                if (Character.isDigit(idTypeCadeau)) {
                    typeCadeau = CaseCadeau.TypeCadeau.Coffre;
                } else if (idTypeCadeau == 'B') {
                    typeCadeau = CaseCadeau.TypeCadeau.Bouclier;
                } else if (idTypeCadeau == 'P') {
                    typeCadeau = CaseCadeau.TypeCadeau.Piece;
                } else if (idTypeCadeau == 'T') {
                    typeCadeau = CaseCadeau.TypeCadeau.Trefle;
                } else {
                    typeCadeau = null;
                }

                CaseCadeau caseCadeau = new CaseCadeau(new SPoint(posX, posY), typeCadeau, idVerglas);
                stickyPartieCourante.ajouterCaseCadeau(caseCadeau);
            } else if (nomObstacle.startsWith("M")) {
                //Mur
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.Mur, idVerglas);
            } else if (nomObstacle.startsWith("T")) {
                //Trou
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.Trou, idVerglas);
            } else if (nomObstacle.startsWith("R")) {
                //Raccourci
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.Raccourci, idVerglas);
            } else if (nomObstacle.startsWith("O")) {
                //Rocher
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.Rocher, idVerglas);
            } else if (nomObstacle.startsWith("VB")) {
                //Verglas Bas
               gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.VerglasBas, idVerglas);
            } else if (nomObstacle.startsWith("VH")) {
                //Verglas Haut
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.VerglasHaut, idVerglas);
            } else if (nomObstacle.startsWith("VG")) {
                //Verglas Gauche
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.VerglasGauche, idVerglas);
            } else if (nomObstacle.startsWith("VD")) {
                //Verglas Droite
                gestionnaireObstacles.ajouterObstacle(new SPoint(posX, posY), TypeObstacle.NomObstacle.VerglasDroite, idVerglas);
            }
        }

        // Second put, so the gift cells and the team flag set since the first put are stored too.
        StickyPartie.getBox().put(stickyPartieCourante);
        // ParametrageDes is linked only now, once the game has an id.
        parametrageDes.setStickyPartie(stickyPartieCourante.getId());
        ParametrageDes.getBox().put(parametrageDes);

        FirebaseCrashlytics.getInstance().setCustomKey("stickyOnlinePartieId",  Calendar.getInstance().getTimeInMillis() + " - " + stickyPartieCourante.getId());
        // Post-increment: the key shows the counter value before this game ends.
        FirebaseCrashlytics.getInstance().setCustomKey("debutDeOnlinePartie_End", Calendar.getInstance().getTimeInMillis() + " - " + firebaseEnd_DebutDePartieId++);

        return resultatInitialisation;
    }

    @Override
    public ResultatsStepJeuSynchroPartie synchroniserDebutDePartie(boolean chargementEnBackground) {
        FirebaseCrashlytics.getInstance().setCustomKey("debutDeOnlinePartie_Start",  Calendar.getInstance().getTimeInMillis() + " - " + firebaseStart_DebutDePartieId++);
        FirebaseCrashlytics.getInstance().setCustomKey("chargerEnBackground",  Calendar.getInstance().getTimeInMillis() + " - " + chargementEnBackground);

        //Notifications push désactivées pendant la synchronisation du début de partie
        pushNotificationNouveauJoueurActifAutorisee = false;
        // The flag is set back only on normal return. An exception from the sync leaves push
        // notifications disabled.
        ResultatsStepJeuSynchroPartie resultatsStepJeuSynchroPartie = synchroniserPartieEnLigne(chargementEnBackground);
        pushNotificationNouveauJoueurActifAutorisee = true;

        return resultatsStepJeuSynchroPartie;
    }

    @Override
    public String getNomPartie() {
        return stickyPartieCourante.getNomPartie();
    }

    @Override
    public void debutDePartieLocale () {
       FirebaseCrashlytics.getInstance().setCustomKey("debutDePartie_Start",  Calendar.getInstance().getTimeInMillis() + " - " + firebaseStart_DebutDePartieId++);

        DonneesASauvegarder.getInstance().reset();

        new Random();

        String nomPartie = moteurGraphique.getResources().getString(R.string.partie_sans_nom);
        // Local test game with 5 turns, 15 declared players and the latest engine version. Items
        // reappear at turns 3 and 5.
        stickyPartieCourante = new StickyPartie(nomPartie, 5, 15, VersionsMoteurDeJeu.getDerniereVersion().getId(), false, 0, null, null);
        stickyPartieCourante.ajouterTourRepopObjet(3L);
        stickyPartieCourante.ajouterTourRepopObjet(5L);
        ParametrageDes parametrageDes = new ParametrageDes();
        stickyPartieCourante.setParametrageDes(parametrageDes);
        // Stored before the players are created, so setStickyPartieId receives a real id.
        StickyPartie.getBox().put(stickyPartieCourante);

        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.PasEnAttente);

        ajouterLesJoueurs();

        sequencementSteps = new SequencementSteps(stickyPartieCourante.getNbToursDeJeu(), stickyPartieCourante.getNbJoueurs());

        // The order is fixed and the turn counter advanced before positions are set. Start columns
        // then follow getListeJoueurs order: 0, 1, 2...
        determinerOrdreJoueurs();
        stickyPartieCourante.incrementerNumeroDuTour();
        int i = 0;
        for (Joueur joueur : stickyPartieCourante.getListeJoueurs()) {
            joueur.setPositionSurPlateau(new SPoint(i, 0));

            //aDejaJoue passe à true
            joueur.setaDejaJoue();

            // Each player is stored after being marked as having already played.
            Joueur.getBox().put(joueur);
            i++;
        }

        for (int a = 0; a < stickyPartieCourante.getNbJoueurs(); a++) {
        }

        //Placer une ligne de cadeaux par joueur
        for (int a = 0; a < stickyPartieCourante.getNbJoueurs(); a++) {
            // Two rows of gifts, at y = 6 and y = 13, with one cell per column.
            stickyPartieCourante.ajouterCaseCadeau(new CaseCadeau(new SPoint(a, 6)));
        }
        for(int a = 0; a < stickyPartieCourante.getNbJoueurs(); a++) {
            stickyPartieCourante.ajouterCaseCadeau(new CaseCadeau(new SPoint(a, 13)));
        }

        reinitialiserPourNouvellePartie(false, null, null, null, -1);

        //Placer des obstacles
        for (i = 0; i < stickyPartieCourante.getNbJoueurs(); i++) {
            //Un trou une case sur deux
            if(i % 2 == 0) {
                gestionnaireObstacles.ajouterObstacle(new SPoint(i, 7), TypeObstacle.NomObstacle.Trou);
            }

            gestionnaireObstacles.ajouterObstacle(new SPoint(i, 12), TypeObstacle.NomObstacle.Mur);

            if(i % 3 == 0) {
                gestionnaireObstacles.ajouterObstacle(new SPoint(i, 11), TypeObstacle.NomObstacle.Raccourci);

            }
        }

        // Stored again so the gifts and obstacles set since the first put are kept.
        StickyPartie.getBox().put(stickyPartieCourante);
        parametrageDes.setStickyPartie(stickyPartieCourante.getId());
        ParametrageDes.getBox().put(parametrageDes);

        FirebaseCrashlytics.getInstance().setCustomKey("stickyPartieId",  Calendar.getInstance().getTimeInMillis() + " - " + stickyPartieCourante.getId());
        FirebaseCrashlytics.getInstance().setCustomKey("debutDePartie_End", Calendar.getInstance().getTimeInMillis() + " - " + firebaseEnd_DebutDePartieId++);
    }

    private ResultatsStepJeuSynchroPartie synchroniserPartieEnLigne(boolean enBackgroundThread) {
        // A new synchroniser is built for each call, bound to this engine.
        SynchronisateurPartieEnLigne synchronisateurPartieEnLigne = new SynchronisateurPartieEnLigne(this);

        return synchronisateurPartieEnLigne.synchroniserPartieEnLigne(enBackgroundThread);
    }

    @Override
    public int nombreDeToursDeJeu() {
        return stickyPartieCourante.getNbToursDeJeu();
    }

    @Override
    public List<Long> recupererToursRepopObjets () {
        return stickyPartieCourante.recupererListeToursRepopObjets();
    }

    /**
     * Only the six players passed to ajouterJoueur below join the game, in that order. The others
     * only receive the game id.
     */
    private void ajouterLesJoueurs() {
        new Joueur("Bastien", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.HommeBete, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurElfe = new Joueur("Clara", Joueur.Sexe.Feminin, PersonnageInformations.RacePersonnage.Elfe, getVersionMoteur());
        joueurElfe.setStickyPartieId(stickyPartieCourante.getId());

        new Joueur("Dorian", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.ElfeNoir, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        //Un objet de départ pour ce joueur
        Joueur joueurGobelin = new Joueur("Enzo", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Gobelin, getVersionMoteur());
        Objet carapaceBleue = new Objet(Objet.TypeObjet.CarapaceBleue, joueurGobelin);
        joueurGobelin.ajouterObjet(carapaceBleue);
        joueurGobelin.setStickyPartieId(stickyPartieCourante.getId());

        new Joueur("Fabien", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.BebeHybride, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        new Joueur("Gaston", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.HommeLezard, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurHumain = new Joueur("Hector", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Humain, getVersionMoteur());
        joueurHumain.setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurMagicien = new Joueur("Ivan", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Magicien, getVersionMoteur());
        joueurMagicien.setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurNain = new Joueur("Jade", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Nain, getVersionMoteur());
        joueurNain.setStickyPartieId(stickyPartieCourante.getId());

        Joueur joueurOrc = new Joueur("Lena", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Orc, getVersionMoteur());
        joueurOrc.setStickyPartieId(stickyPartieCourante.getId());

        new Joueur("Lena", Joueur.Sexe.Masculin, PersonnageInformations.RacePersonnage.Voleur, getVersionMoteur())
                .setStickyPartieId(stickyPartieCourante.getId());

        // If a PartieADemarreeException is thrown, the players added before it stay, and the game
        // is not stored by this method.
        try {
            ajouterJoueur(joueurHumain);
            ajouterJoueur(joueurElfe);
            ajouterJoueur(joueurNain);
            ajouterJoueur(joueurGobelin);
            ajouterJoueur(joueurOrc);
            ajouterJoueur(joueurMagicien);

            StickyPartie.getBox().put(stickyPartieCourante);
        } catch (PartieADemarreeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the current game to the donneesASauvegarder field, not to
     * DonneesASauvegarder.getInstance().
     */
    public void ajouterPartieAuxDonneesASauvegarder() {
        donneesASauvegarder.setStickyPartie(stickyPartieCourante);
    }

    @Override
    public boolean partieEstEnLigne() {
        return stickyPartieCourante.partieEstEnLigne();
    }

    @Override
    public boolean partieEstEnEquipe() {
        return stickyPartieCourante.isPartieEnEquipe();
    }
}
