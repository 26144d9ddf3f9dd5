package com.alvabex.fantasyracing.moteurdejeu;
import android.content.Intent;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.broadcast.BroadcastMsgInfos;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.AbstractScoreEquipe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpecialesUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObtentionObjets;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Game engine for Sticky games: starts each turn, announces the active player, publishes the end
 * of the game to the server and builds the end-of-game summary.
 */
public class StickyMoteur extends MoteurDeJeu {

    private static final String LOG_TAG;

    //partie en cours
    StickyPartie stickyPartieCourante;

    //divers gestionnaires de la partie
    GestionnaireObtentionObjets gestionnaireObtentionObjets;

    GestionnaireObstacles gestionnaireObstacles;

    //permet la sauvegarde des donnees
    DonneesASauvegarder donneesASauvegarder;

    //permet la modification des elements graphiques
    private MoteurGraphique moteurGraphique;

    ResultatStepJeu debutDuTour() {
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        determinerOrdreJoueurs(); // détermine l'ordre de jeu comme demandé

        stickyPartieCourante.incrementerNumeroDuTour(); //incrémente la valeur du tour
        // The index is reset after the order has been recomputed, so the turn starts on the first
        // player of the new order.
        stickyPartieCourante.resetIndexJoueurActif();

        // Every player appends a trailing " - ", which is cut off after the loop. This needs at
        // least one player in the ordered list, otherwise the trim would take a negative length.
        StringBuilder resumeJoueursString = new StringBuilder();

        // on parcourt la liste des joueurs et on factorise les actions à effectuer par tous
        // ex. des objets, etc. pour chacun.
        for (Joueur joueur : stickyPartieCourante.getListeOrdonneeJoueurs()) {

            // on affiche la liste des joueurs dans cet ordre
            resumeJoueursString.append("<font color=\"#800000\"><b>").append(joueur.getNom()).append("</b>");

            // S'il s'agit d'une partie en 1c1, on affiche également le personnage joué par le joueur
            if (stickyPartieCourante.partieEnUnContreUn) {
                // Only in one-versus-one games the character name is shown next to the player. It
                // is resolved from the character id through its race.
                int idNomPerso = PersonnageInformations.RacePersonnage.getFromId(joueur.getPersonnage().getId()).getResIdNomPerso();
                resumeJoueursString.append("<i> (").append(moteurGraphique.getResources().getString(idNomPerso)).append(")</i>");
            }
            resumeJoueursString.append("</font> - ");

            // =============
            // Porteur baguette de feu
            // Ajout d'une baguette si le Porteur de Baguette n'a plus de baguette,
            // au premier tour ou une fois le temps de reprise écoulé.
            // =============
            if (joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.PorteurDeBaguetteDeFeu)) {
                // The wand is refilled only when the player holds none, so an unused wand is never
                // doubled. The gap must be strictly greater than the reuse frequency. Example:
                // frequency 3 and last use on turn 5 gives a new wand on turn 9 (9 - 5 = 4 > 3),
                // not on turn 8. Turn 1 always grants one, whatever the last-use value.
                if (!joueur.possedeObjet(stickyPartieCourante, Objet.TypeObjet.BaguetteDeFeu, false)) {
                    //Ajouter une baguette de feu si le temps de reprise est écoulé
                    int tourDerniereUtilisationBaguette = joueur.tourDerniereUtilisationObjet(Objet.TypeObjet.BaguetteDeFeu);

                    //Le joueur a le temps de reprise
                    if (numeroDuTour() == 1 || numeroDuTour() - tourDerniereUtilisationBaguette > ReglesSpecialesUtils.frequenceReutilisationBaguettes(getVersionMoteur())) {
                        //Ajout d'une baguette de feu au sac du joueur
                        joueur.ajouterObjet(new Objet(Objet.TypeObjet.BaguetteDeFeu, joueur));
                    }
                }
            }

            // =============
            // Porteur baguette de téléportation
            // Ajout d'une baguette si le Porteur de Baguette n'a plus de baguette,
            // au premier tour ou une fois le temps de reprise écoulé.
            // =============
            if (joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.PorteurDeBaguetteDeTp)) {
                if (!joueur.possedeObjet(stickyPartieCourante, Objet.TypeObjet.BaguetteDeTeleportation, false)) {
                    //Ajouter une baguette de TP
                    int tourDerniereBaguetteTeleportation = joueur.tourDerniereUtilisationObjet(Objet.TypeObjet.BaguetteDeTeleportation);
                    // Same refill rule as the fire wand, with the same reuse frequency. The player
                    // gets a new wand only when holding none, and then only on turn 1 or once the
                    // gap since the last use is strictly greater than the frequency.
                    if (numeroDuTour() == 1 || numeroDuTour() - tourDerniereBaguetteTeleportation > ReglesSpecialesUtils.frequenceReutilisationBaguettes(getVersionMoteur())) {
                        //Ajout au sac du joueur
                        joueur.ajouterObjet(new Objet(Objet.TypeObjet.BaguetteDeTeleportation, joueur));
                    }
                }
            }

            // =============
            // Les personnages qui aiment les cadeaux peuvent de nouveau utiliser cette règle à ce tour
            // =============
            if (joueur.getPersonnage().getListeReglesSpeciales(getVersionMoteur()).contains(ReglesSpeciales.AimeLesCadeaux)) {
                // Reset at the start of each turn so the AimeLesCadeaux rule can be used again
                // once during this turn.
                joueur.setaUtiliseAimeLesCadeaux(false);
            }
        }

        //l'affichage des joueurs du prochain tour
        resumeJoueursString = new StringBuilder(resumeJoueursString.substring(0, resumeJoueursString.length() - 3)); //on enlève le dernier " - "
        resumeJoueursString.append("<br/><br/>");

        // on vérifie s'il s'agit du tout premier tour de jeu
        ArrayList<String> intros = new ArrayList<>();

        // Both branches announce the new turn the same way. Only the intro text differs, and gift
        // reappearance and bonus/malus activation are checked only from turn 2 on.
        if (numeroDuTour() == 1) { //si c'est le premier tour
            //on indique la liste des joueurs dans l'ordre de passage
            resultatStepJeu.setDebutNouveauTourDeJeu(numeroDuTour(), stickyPartieCourante.getNbToursDeJeu());
            intros.add(moteurGraphique.getResources().getString(R.string.debut_partie_ordre_de_jeu));
        }
        //pour les autres tours de jeu voici le début du tour
        else {

            resultatStepJeu.setDebutNouveauTourDeJeu(numeroDuTour(), stickyPartieCourante.getNbToursDeJeu());

            //on indique l'ordre de jeu pour ce tour
            intros.add(String.format(
                    moteurGraphique.getResources().getString(R.string.partie_en_cours_ordre_de_jeu),
                    String.valueOf(numeroDuTour())));

            //au tour x on replace les objets qu'il y avait au début
            if (stickyPartieCourante.objetsReapparaissentAuTour(numeroDuTour())) {
                //on recherche chaque case cadeau où le cadeau est absent et qu'il n'y a pas d'obstacle
                boolean cadeauxRedisposes = false;
                // A gift is put back only where it is absent and no undestroyed obstacle shares
                // its coordinates. Each empty gift square scans the whole obstacle list.
                for (CaseCadeau caseCadeau : stickyPartieCourante.getListeCasesCadeaux()) {
                    if (!caseCadeau.isCadeauEstPresent()) {
                        //il faut vérifier qu'il n'y a pas d'obstacle
                        boolean obstacle = false;
                        for (CaseObstacle caseObstacle : gestionnaireObstacles.getListeCasesAvecObstacleNonDetruit()) {
                            if (caseCadeau.getCoordonneesCase().equals(caseObstacle.getCoordonneesCase())) {
                                obstacle = true;
                                break;
                            }
                        }
                        if (!obstacle) { //il n'y a pas d'obstacle donc on remet un cadeau
                            caseCadeau.setCadeauEstPresentEtPousserBox(true);
                            resultatStepJeu.ajouterCaseCadeauAuSol(caseCadeau);

                            //pour n'afficher un message qu'une seule fois s'il s'agit de plusieurs cadeaux
                            cadeauxRedisposes = true;
                        }
                    }
                }
                // A single message is logged however many gifts reappeared.
                if (cadeauxRedisposes) {
                    resultatStepJeu.infosALogguer.add(moteurGraphique.getResources().getString(R.string.partie_en_cours_reapparition_cadeaux));
                }
            }

            // =============
            // Bonus Malus objets
            // =============
            if (!stickyPartieCourante.isBonusMalusObjetsActives() && gestionnaireObtentionObjets.bonusMalusActivables()) {
                // Si certaines conditions sont réunies pour activer les BM objets, on informe les joueurs,
                // on met en place quelques modifs, et on log le message d'information

                //on indique le début des bonus + malus objets
                stickyPartieCourante.setBonusMalusObjetsActives();
                donneesASauvegarder.setStickyPartie(stickyPartieCourante);

                // On affiche les noms des derniers joueurs séparés par une virgule
                List<Joueur> listeJoueursDerniersPlaces = getDerniersJoueurs();
                // One last player gets a message matching that player's sex. Several get a single
                // list of names.
                if (listeJoueursDerniersPlaces.size() == 1) {
                    Joueur dernierJoueur = listeJoueursDerniersPlaces.get(0);
                    int idResStringSelonSexe = dernierJoueur.ressourceSelonSexe(R.string.partie_en_cours_activation_bonus_malus_1j_m, R.string.partie_en_cours_activation_bonus_malus_1j_f);
                    resultatStepJeu.infosALogguer.add(String.format(
                            moteurGraphique.getResources().getString(idResStringSelonSexe),
                            dernierJoueur.getNom()));
                } else {
                    StringBuilder nomsderniersJ = new StringBuilder("");
                    boolean lesDerniersSontTousDesFilles = true;
                    for (Joueur dernierJoueur : listeJoueursDerniersPlaces) {
                        nomsderniersJ.append(dernierJoueur.getNom()).append(", ");
                        if (!dernierJoueur.getSexe().equals(Joueur.Sexe.Feminin)) lesDerniersSontTousDesFilles = false;
                    }
                    // Removes the trailing ", " left by the loop. This expects at least one
                    // last-placed player. The feminine plural message is used only if every one of
                    // them is female.
                    nomsderniersJ = new StringBuilder(nomsderniersJ.substring(0, nomsderniersJ.length() - 2));

                    String messageBonusMalus = lesDerniersSontTousDesFilles ?
                            moteurGraphique.getResources().getString(R.string.partie_en_cours_activation_bonus_malus_xj_f) :
                            moteurGraphique.getResources().getString(R.string.partie_en_cours_activation_bonus_malus_xj_m);

                    resultatStepJeu.infosALogguer.add(String.format(messageBonusMalus, nomsderniersJ.toString()));
                }
            }
        }

        //affichage des messages d'intro, suivis des informations du tour
        List<String> infosDuTour = resultatStepJeu.infosALogguer;
        // Messages gathered during the turn (gifts, bonus/malus) are moved after the intro and the
        // player order, so the log reads: intro, order, then events.
        resultatStepJeu.infosALogguer = new ArrayList<>();
        resultatStepJeu.infosALogguer.addAll(intros);

        //affichage des joueurs du prochain tour
        resultatStepJeu.infosALogguer.add(resumeJoueursString.toString()); //affiche les noms des joueurs du prochain tour.
        resultatStepJeu.infosALogguer.addAll(infosDuTour);

        // This covers every player, not only the ordered list. It resets each one to "has not
        // played" and queues all of them for saving.
        for (Joueur joueur : stickyPartieCourante.getListeJoueurs()) {
            //tous les joueurs n'ont pas encore joué
            joueur.setEtatDsLeTour(Joueur.EtatDsLeTour.NAPasJoue);
            //on enregistre le joueur
            donneesASauvegarder.ajouterJoueurASauvegarder(joueur);
        }

        return resultatStepJeu;
    }

    /**
     * Publie la fin de partie sur le serveur si le joueur en interaction est un joueur local de l'appareil
     */
    void publierFinDePartieEtStatsSiJoueurLocal(){

        // Only the device where the interacting player is local publishes the result, so other
        // devices showing the same game do not send it again.
        boolean joueurActifDeCetAppareil = joueurEstUnJoueurLocal(stickyPartieCourante.getIdJoueurEnInteraction());

        // On ne publie le résultat que si le joueur en interaction est un joueur local de l'appareil
        if (joueurActifDeCetAppareil) {
            StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Lancement publication fin de partie", false);
            // Set before the asynchronous call and cleared only in the callback, so it stays true
            // for the whole server round trip.
            stickyPartieCourante.setPublicationDesResultatsEnCours(true);

            // The "on" broadcast here is matched by an "off" broadcast at the end of the callback,
            // which reuses this same manager.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getMoteurGraphique());
            //on notifie que la liaison est en cours
            Intent intentOnOff = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
            intentOnOff.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, true);
            localBroadcastManager.sendBroadcast(intentOnOff);

            // Préparer les données à envoyer
            stickyPartieCourante.trierListeJoueursPourClassementFinal();
            FinDePartie finDePartie;
            if (!stickyPartieCourante.partieEnEquipe) {
                finDePartie = new FinDePartie(stickyPartieCourante.getListeOrdonneeJoueurs());
            } else {
                finDePartie = new FinDePartie(stickyPartieCourante.getListeJoueursOrdonneeSelonScoresEquipes());
            }

            // Classement final de la partie
            String classement = finDePartie.build(stickyPartieCourante);

            // On lance la publication de manière asynchrone via une Cloud Function
            HashMap<String, Object> params = new HashMap<>();
            // The Cloud Function receives the active player's online id, the unique game id, the
            // built ranking and the app version code.
            params.put("idJoueurActif", stickyPartieCourante.getJoueurActif().getOnlineId());
            params.put("idPartie", stickyPartieCourante.getPartieIdUnique());
            params.put("classement", classement);
            params.put("versionCode", ((StickyApp) StickyMoteur.this.moteurGraphique.getApplication()).getVersionCode());
            ParseCloud.callFunctionInBackground("terminerPartie", params, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap resultat, ParseException parseException) {
                    StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Done publication fin de partie", false);

                    // A null exception means the call went through. The outcome then depends on
                    // the "error" code inside the result map.
                    if (parseException == null) {
                        // Switch sur code erreur qui est dans le résultat de type HashMap
                        Integer errorCodeEnum = (Integer) resultat.get("error");

                        // Pas d'erreur, la publication s'est correctement déroulée, on met à jour les POs de la partie
                        if (errorCodeEnum == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                            StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Publication a reussi", false);

                            Map<String, Integer> detailsPointsClassementPublies = new HashMap<>();
                            Map<String, Integer> detailsPOsPublies = new HashMap<>();
                            int rang = 1;
                            HashMap<String, Object> resultatMap = (HashMap<String, Object>) resultat.get("result");

                            // Détail des points de classement par rang
                            HashMap<String, Integer> detailsPointsClassementMap = (HashMap<String, Integer>) resultatMap.get("details_pc");
                            // Ranks are read as the string keys "1", "2", ... until the first
                            // missing key. Example: keys "1","2","3" copy three entries. If "2" is
                            // missing, only rank 1 is kept even when "3" exists.
                            while (detailsPointsClassementMap.containsKey(String.valueOf(rang))) {
                                detailsPointsClassementPublies.put(String.valueOf(rang), detailsPointsClassementMap.get(String.valueOf(rang)));
                                rang++;
                            }

                            // Détail des POs gagnés par joueur
                            HashMap<String, Integer> detailsPOsGagnees = (HashMap<String, Integer>) resultatMap.get("details_po");
                            // POs are mapped by online id for every player of the game. A player
                            // absent from "details_po" gets a null value, which the end-of-game
                            // display treats as "no PO detail".
                            for (Joueur joueur : getListeJoueurs()) {
                                detailsPOsPublies.put(
                                        joueur.getOnlineId(),
                                        detailsPOsGagnees.get(joueur.getOnlineId()));
                            }

                            // On met à jour les détails des points de classement et des POs gagnées par joueur
                            stickyPartieCourante.setAndPutFinDePartiePubliee(detailsPointsClassementPublies, detailsPOsPublies);

                        }

                        // La partie n'existe pas sur le serveur
                        else if (errorCodeEnum == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()){

                            StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Publication a \u00e9chou\u00e9 #1", false);
                            String messageErreur = moteurGraphique.getResources().getString(R.string.parse_erreur_partie_inexistante);
                            StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, messageErreur);
                        }

                        // La fin de partie a déjà été publiée
                        else if (errorCodeEnum == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE.getErrorCode()){

                            // On remonte l'erreur à Crashlytics aussi
                            FirebaseCrashlytics.getInstance().recordException(new Exception("PublierFinDePartie : STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE pour partie " +
                                    stickyPartieCourante.getOnlineId() +
                                    " par joueur " +
                                    stickyPartieCourante.getJoueurActif().getNom()));

                            StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Publication a reussi avec erreur STICKY_PARTIE_ERREUR_PARTIE_DEJA_SAUVEGARDEE", false);

                            // On n'attribue pas de nouveaux POs. On positionne simplement
                            // le flag qui indique que la fin de partie est publiée
                            stickyPartieCourante.setAndPutFinDePartiePubliee(null, null);
                        }
                    }

                    // La publication n'a pas pu être effectuée, on affiche l'erreur
                    else {
                        // On a network or server exception the game stays unpublished and the
                        // exception message is shown in a long toast.
                        StickyApp.log(LOG_TAG, "StickyMoteur - ", "FinDePartie - Publication a \u00e9chou\u00e9 #2", false);
                        String messageErreurReseau = String.format(moteurGraphique.getResources().getString(R.string.erreur), parseException.getMessage());
                        StickyApp.afficherMessageParToastOnUIThread(moteurGraphique, messageErreurReseau, Toast.LENGTH_LONG);
                    }

                    // This runs after every branch, including unknown error codes and network
                    // failures, so the in-progress flag and the "server link on" broadcast are
                    // always turned back off.
                    stickyPartieCourante.setPublicationDesResultatsEnCours(false);

                    // On notifie que la liaison avec le serveur est terminée
                    Intent intentOnOff = new Intent(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR);
                    intentOnOff.putExtra(BroadcastMsgInfos.INTENT_LIAISON_SERVEUR_EXTRA_ONOFF, false);
                    localBroadcastManager.sendBroadcast(intentOnOff);
                }
            });
        }
    }

    /**
     * Construit les commentaires à afficher en fin de partie : vainqueur, scores,
     * points de classement et POs gagnées s'ils sont connus
     */
    void ajouterCommentairesFinDePartie(List<String> intros) {

        // Sorted first so that getPremierJoueur and the ranked lists below reflect the final
        // standings.
        stickyPartieCourante.trierListeJoueursPourClassementFinal();

        // Annonce du vainqueur
        intros.add(moteurGraphique.getResources().getString(R.string.partie_terminee_1));

        // dans une partie en équipe
        String nomVainqueur;
        if (!stickyPartieCourante.partieEnEquipe){
            nomVainqueur  = stickyPartieCourante.getPremierJoueur().getNom();
        } else {
            // For team games the winner named is the first player listed in the team ranked 1.
            int idEquipe = stickyPartieCourante.getIdEquipeClassee(1);
            // on prend le premier joueur de l'équipe gagnante
            nomVainqueur = stickyPartieCourante.getListeJoueursEquipe(idEquipe).get(0).getNom();
        }

        intros.add(String.format(moteurGraphique.getResources().getString(R.string.partie_terminee_2), nomVainqueur));

        intros.add(moteurGraphique.getResources().getString(R.string.partie_terminee_3));

        // Détail des points de classement et des POs
        Map<String, Integer> detailsPointsClassement= stickyPartieCourante.getDetailsPointsClassement();
        Map<String, Integer> detailsPOsGagnees = stickyPartieCourante.getDetailsPOsGagnees();

        // Afficher la liste classée des joueurs + POs
        if (!stickyPartieCourante.isPartieEnEquipe()) {
            int rang = 1;
            for (Joueur joueur : stickyPartieCourante.getListeOrdonneeJoueurs()) {

                // S'il y a un détail des points de classement/POs, on les affiche tous deux si possible
                if (detailsPointsClassement != null){
                    Integer pointsClassement = detailsPointsClassement.get(String.valueOf(rang));
                    // -1 is treated the same as a missing entry: the player is shown with the
                    // plain score only.
                    if  (pointsClassement != null && pointsClassement != -1){
                        boolean detailsPO_affiches = false;
                        Integer pos;
                        // PO amounts are looked up by online id, not by rank. A missing value or
                        // -1 drops back to the score-and-points message.
                        if (detailsPOsGagnees != null && (pos = detailsPOsGagnees.get(joueur.getOnlineId())) != null && pos != -1) {
                            intros.add(String.format(
                                    moteurGraphique.getResources().getString(R.string.partie_terminee_score_joueur_avec_pts_classement_et_POs),
                                    joueur.getNom(),
                                    joueur.getScore(),
                                    pointsClassement, pos));
                            detailsPO_affiches = true;
                        }

                        // Si on a pas a afficher les POs en + du score, on affiche simplement le score et pts classement
                        if (!detailsPO_affiches) {
                            intros.add(String.format(
                                    moteurGraphique.getResources().getString(R.string.partie_terminee_score_joueur_avec_pts_classement),
                                    joueur.getNom(),
                                    joueur.getScore(),
                                    pointsClassement));
                        }
                    }

                    // S'il n'y a pas de détail à afficher, on loggue simplement les joueurs et leurs scores
                    else {
                        intros.add(String.format(
                                moteurGraphique.getResources().getString(R.string.partie_terminee_score_joueur),
                                joueur.getNom(),
                                joueur.getScore()));
                    }

                    // The rank advances once per player whenever ranking details exist, even for a
                    // player shown without points. This keeps key "n" aligned with the n-th player
                    // of the sorted list.
                    rang++;
                }

                // Pas de détail à afficher, on loggue simplement les joueurs et leurs scores > mode classique
                else {
                    intros.add(String.format(
                            moteurGraphique.getResources().getString(R.string.partie_terminee_score_joueur),
                            joueur.getNom(),
                            joueur.getScore()));
                }
            }
        }

        // cas d'une partie en équipe
        // afficher le score d'équipe et les joueurs de chaque équipe
        else {

            int rang = 1;

            // On affiche les équipes dans l'ordre du classement
            for (AbstractScoreEquipe scoreEquipe : stickyPartieCourante.getListeScoresEquipesOrdonnee()) {

                // Teams use the same rank keys as players, starting at "1" for the best team. A
                // null map, a missing key or -1 all give the message without ranking points.
                Integer pointsClassement = detailsPointsClassement != null ? detailsPointsClassement.get(String.valueOf(rang)) : null;
                if (pointsClassement != null && pointsClassement != -1){
                    intros.add(String.format(moteurGraphique.getResources().getString(R.string.partie_terminee_score_equipe_avec_pts_classement), scoreEquipe.getIdEquipe(), scoreEquipe.getScore(), pointsClassement));
                } else {
                    intros.add(String.format(moteurGraphique.getResources().getString(R.string.partie_terminee_score_equipe), scoreEquipe.getIdEquipe(), scoreEquipe.getScore()));
                }

                // On affiche le nom des joueurs de cette équipe, et les POs s'il y a lieu
                // (chaque joueur n'est affiché qu'une seule fois)
                List<String> idJoueurListeDejaTraite = new ArrayList<>();
                for (Joueur joueur : stickyPartieCourante.getListeJoueursEquipe(scoreEquipe.getIdEquipe())) {
                    if (!idJoueurListeDejaTraite.contains(joueur.getOnlineId())) {
                        idJoueurListeDejaTraite.add(joueur.getOnlineId());

                        // On affiche également le détail des POs gagnées par chaque joueur s'il y a lieu
                        boolean detailsPO_affiches = false;
                        Integer pos;
                        if (detailsPOsGagnees != null && (pos = detailsPOsGagnees.get(joueur.getOnlineId())) != null && pos != -1) {
                            intros.add(String.format(
                                    moteurGraphique.getResources().getString(R.string.partie_terminee_score_equipe_details_joueur_POs),
                                    joueur.getNom(), pos));
                            detailsPO_affiches = true;
                        }

                        if (!detailsPO_affiches) {
                            intros.add(String.format(
                                    moteurGraphique.getResources().getString(R.string.partie_terminee_score_equipe_details_joueur),
                                    joueur.getNom()));
                        }
                    }
                }
                // Separates the blocks of consecutive teams.
                intros.add("<br/>");

                rang++;
            }
        }
    }

    /**
     * Marks the current active player as having played, saves that player and returns only the
     * announcement message for the turn.
     */
    ResultatStepJeu determinerJoueurActif(){
        //le joueur actif est marqué comme ayant joué, et on annonce son tour
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();

        Joueur joueurActif = stickyPartieCourante.getJoueurActif();
        // The player is marked as having played before being queued for saving, so the saved state
        // includes this flag.
        joueurActif.setaDejaJoue();
        donneesASauvegarder.ajouterJoueurASauvegarder(joueurActif);

        resultatStepJeu.infosALogguer = new ArrayList<>();
        int idResStringSelonSexe = joueurActif.ressourceSelonSexe(R.string.partie_en_cours_joueur_actif_m, R.string.partie_en_cours_joueur_actif_f);
        resultatStepJeu.infosALogguer.add(String.format(moteurGraphique.getResources().getString(idResStringSelonSexe), joueurActif.getNom()));
        return resultatStepJeu;
    }
}
