/*
 * Sends the create-game and join-game requests from ActivityCreerRejoindrePartie to the Parse
 * cloud functions, then applies the replies to that activity and to the locally stored scroll
 * (parchemin) counts. Each of the four entry points works the same way: it disables the activity's
 * button and shows its loading dialog, copies the selections from InfosCreationPartie into a
 * parameter map, and calls one cloud function in the background. The callback re-enables the
 * button and reads the integer "error" code. On success it toasts a confirmation, decrements the
 * scrolls the request used through the two private helpers, and finishes the activity. Every
 * failure path toasts a message where one is mapped and dismisses bdChargementCreationPartie.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie;

import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.utils.ProprietesGlobales;
import com.alvabex.fantasyracing.activities.utils.UserInputValidator;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the activity reference, so one instance can serve several
 * requests in turn; each request builds its own parameters and callback.
 */
public class CreerPartieCloudFunctionsUtils {

    /**
     * The activity whose buttons, loading dialog, parseUser, resources, Application and finish()
     * every method here uses; it is also the context passed to each toast, so it must still be in
     * use when a background callback returns.
     */
    ActivityCreerRejoindrePartie actCreerPartie;

    /**
     * Stores the activity only; nothing is sent until one of the four entry points is called.
     */
    public CreerPartieCloudFunctionsUtils(ActivityCreerRejoindrePartie actCreerRejoindrePartie) {
        this.actCreerPartie = actCreerRejoindrePartie;
    }

    /**
     * Joins an existing game with one player. The button is disabled before the request and
     * re-enabled first thing in the callback, so only one join can be in flight from this button.
     * For a partieDEquilibrage game only the player, game, scroll id -1 and version code are sent;
     * otherwise the first selected character, special rule, role and scroll are sent as well.
     */
    void rejoindrePartieEnBackground(InfosPartieARejoindre partie, InfosCreationPartie infosPartie) {
        actCreerPartie.btRejoindre.setEnabled(false);
        actCreerPartie.afficherBDAjoutAPartie();
        HashMap<String, Object> parametresCloud = new HashMap<String, Object> ();

        // The player id comes from ParseUser.getCurrentUser() here, while both create methods read
        // actCreerPartie.parseUser instead.
        parametresCloud.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        parametresCloud.put("idPartie", partie.getObjectId());

        // Starts at -1, the value that means no scroll was used; it stays -1 for a balancing game
        // and supprimerParcheminJoueur then does nothing.
        int idParchUtilise = -1;
        // Only index 0 of each selection list is read, so in this path the lists need at least one
        // entry each.
        if (!partie.partieDEquilibrage) {
            // création du personnage
            parametresCloud.put("idPersonnage", infosPartie.getListeIdsPersosSelectionnes().get(0).getIntValue());

            // construction du json des régles spé
            JSONArray reglesSpe = new JSONArray();
            // règle spé
            if (infosPartie.getListeIdsReglesSpeSelectionnees().get(0).getIntValue() != -1) {
                // A special rule id of -1 means none was chosen, so it is left out of the array
                // rather than sent as -1.
                reglesSpe.put(infosPartie.getListeIdsReglesSpeSelectionnees().get(0).getIntValue());
            }
            // rôle
            if (!partie.getTypePartie().equals(InfosCreationPartie.TypePartie.ChacunPourSoi)) {
                // The role is added only when the game is not ChacunPourSoi. Example: rule 5 and
                // role 3 in a team game give "[5,3]"; rule -1 in a ChacunPourSoi game gives "[]".
                reglesSpe.put(infosPartie.getListeIdsRolesSelectionnes().get(0).getIntValue());
            }

            // Sent as the JSON text of the array, not as a list object.
            parametresCloud.put("jsonRegSpe", reglesSpe.toString());

            // Kept in a local variable as well as the map, because the success callback needs it
            // to decrement the local scroll count.
            idParchUtilise = infosPartie.getListeIdsParcheminsSelectionnes().get(0).getIntValue();
            parametresCloud.put("idParchemin", idParchUtilise);
        } else {
            // ajout d'un joueur d'équipe d'équilibrage
            parametresCloud.put("idParchemin", -1);
        }

        // Written after the if/else, so the key always ends up holding idParchUtilise; in the
        // balancing branch that is still -1, the same value that branch already stored.
        parametresCloud.put("idParchemin", idParchUtilise);
        // Every request in this class carries the app's version code, and each callback maps
        // COMMON_ERROR_APP_PAS_A_JOUR to its own message.
        parametresCloud.put("versionCode", ((StickyApp) actCreerPartie.getApplication()).getVersionCode());

        // idParchUtilise is reassigned above, so it is not effectively final and the anonymous
        // callback cannot capture it; this copy can be captured.
        int finalIdParchUtilise = idParchUtilise;
        // The callback runs after the cloud function replies; everything after this call in the
        // method runs before any reply arrives.
        ParseCloud.callFunctionInBackground("ajouterJoueurAPartie", parametresCloud, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, ParseException exception) {
                // Re-enabled on every outcome, success or failure, before the reply is examined.
                actCreerPartie.btRejoindre.setEnabled(true);
                boolean afficherErreurDansToast = false;

                if (exception == null) {
                    // The reply must carry an Integer under "error"; it is unboxed into an int and
                    // compared with the codes of ParseUtils.FantasyRacingErrorCode.
                    int error = (Integer) response.get("error");

                    // Success path: the loading dialog is not dismissed here; the activity is
                    // finished instead.
                    if (error == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.act_liste_parties_en_ligne_confirm_ajout);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);

                        // Drops this game's id through retirerPartieNonDemarree on the shared
                        // ProprietesGlobales instance once the server has accepted the player.
                        ProprietesGlobales.getInstance().retirerPartieNonDemarree(partie.getObjectId());
                        // The local scroll count is changed only after the server confirms, so a
                        // rejected join leaves the player's stored scrolls as they were.
                        supprimerParcheminJoueur(finalIdParchUtilise);
                        actCreerPartie.finish();


                    } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_NB_JOUEURS_MAX.getErrorCode()) {
                        // Each mapped error code gets its own string resource and toast, and sets
                        // the flag so the dialog is dismissed after the chain.
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_nb_joueurs_max);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_INSCRIPTION_MAUVAIS_TYPE_DE_PARTIE.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_mauvais_type_partie);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_n_existe_pas);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_partie_inexistante);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_JOUEUR_NE_POSSEDE_PAS_PARCHEMIN.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_ne_possede_pas_parchemin);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_parchemin_nexistepas);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_JOUEUR_DEJA_DS_PARTIE.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_deja_present);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_INSCRIPTIONS_FERMEES.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_inscriptions_fermees);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;
                    } else {
                        // An error code with no branch of its own shows no toast, but still
                        // dismisses the dialog so the screen does not stay blocked.
                        afficherErreurDansToast = true;
                    }
                } else {
                    // A transport or Parse failure has no reply map; the exception message is
                    // formatted into R.string.erreur and shown as a long toast.
                    String erreur = String.format(actCreerPartie.getResources().getString(R.string.erreur), exception.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, erreur, Toast.LENGTH_LONG);
                    afficherErreurDansToast = true;
                }

                // The flag is true on every path except success, which finishes the activity
                // instead.
                if (afficherErreurDansToast == true) {
                    actCreerPartie.bdChargementCreationPartie.dismiss();
                }
            }
        });
    }


    /**
     * Pour rejoindre une partie en 1 contre 1
     * @param partie
     */
    void rejoindrePartieUnContreUnEnBackground(InfosPartieARejoindre partie, InfosCreationPartie infosCreationPartie) {
        // Joins a 1-vs-1 game for every player of the team. Unlike the single join, each player's
        // character, special rule, role and scroll are packed into one JSON object keyed by player
        // index.
        actCreerPartie.btRejoindre.setEnabled(false);
        actCreerPartie.afficherBDAjoutAPartie();
        // Maps "0", "1", … to one object per player; it is sent as a single string parameter.
        JSONObject jsonIdsPersonnages = new JSONObject();
        JSONArray tousLesParchUtilises = new JSONArray();

        // Turns false if any player's object cannot be built; the loop still runs to the end, but
        // then no request is sent.
        boolean toutEstOK = true;
        // Runs nbJoueursParEquipe times and reads index i of each selection list, so every list
        // needs at least that many entries.
        for (int i = 0; i < partie.getTypePartie().nbJoueursParEquipe; i++) {
            // pour chaque joueur, on doit récupérer :
            //      - l'id du perso choisi
            //      - la régle spe sélectionnée
            //      - le rôle sélectionné
            //      - le parchemin choisi pour la partie
            int idPersonnageChoisi = infosCreationPartie.getListeIdsPersosSelectionnes().get(i).getIntValue();

            int idRegleSpe = -1;
            // Only a player whose selected character id equals 2 takes a special rule from the
            // list; any other character keeps -1 and sends no rule.
            if (infosCreationPartie.getListeIdsPersosSelectionnes().get(i).getIntValue() == 2) {
                idRegleSpe = infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(i).getIntValue();
            }

            // construction du json des régles spé
            JSONArray reglesSpe = new JSONArray();
            // règle spé
            if (idRegleSpe != -1) {
                // Unlike the single join, the role is always appended below, whatever the game
                // type.
                reglesSpe.put(idRegleSpe);
            }
            // rôle
            reglesSpe.put(infosCreationPartie.getListeIdsRolesSelectionnes().get(i).getIntValue());

            // id du parchemin à utiliser pour la partie
            int idParchemin = infosCreationPartie.getListeIdsParcheminsSelectionnes().get(i).getIntValue();

            // A scroll id of -1 leaves this player's "parch" as "[]" and adds nothing to
            // tousLesParchUtilises, so no local count is decremented for that player.
            JSONArray jsonParchemins = new JSONArray();
            if (idParchemin != -1) {
                tousLesParchUtilises.put(idParchemin);
                jsonParchemins.put(idParchemin);
            }

            // préparation de l'objet json pour le joueur
            JSONObject jsonInfosJoueur = new JSONObject();
            try {
                jsonInfosJoueur.put("id", idPersonnageChoisi);
                jsonInfosJoueur.put("RS", reglesSpe.toString());
                jsonInfosJoueur.put("parch", jsonParchemins.toString());
                // Example with two players: player 0 with character 2, rule 7, role 4 and scroll 9
                // gives "0": {"id":2,"RS":"[7,4]","parch":"[9]"}. "RS" and "parch" hold JSON text,
                // not nested arrays.
                jsonIdsPersonnages.put(String.valueOf(i), jsonInfosJoueur);

            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("CreerPartieCloudFunctionsUtils::creerPartie1Contre1EnBackground() erreur" +
                        "construction jsonIdsPersonnage " + e.getMessage()));
                // The failure is recorded to Crashlytics and only marks the whole request as
                // failed; the other players are still built.
                toutEstOK = false;
            }
        }

        // The cloud call is made only when every player's object was built.
        if (toutEstOK == true) {
            HashMap<String, Object> parametresCloud = new HashMap<String, Object>();
            parametresCloud.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
            parametresCloud.put("idPartie", partie.getObjectId());
            // The whole per-player object is sent as its JSON text under one key.
            parametresCloud.put("jsonIdsPersonnages", jsonIdsPersonnages.toString());
            parametresCloud.put("versionCode", ((StickyApp) actCreerPartie.getApplication()).getVersionCode());

            // The callback follows the same pattern as the single join, with the same codes except
            // STICKY_PARTIE_ERREUR_INSCRIPTIONS_FERMEES, which here falls into the final else.
            ParseCloud.callFunctionInBackground("ajouterJoueurAPartieEnUnContreUn", parametresCloud, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap response, ParseException exception) {
                    // Re-enabled before the reply is examined, on every outcome.
                    actCreerPartie.btRejoindre.setEnabled(true);
                    boolean afficherErreurDansToast = false;

                    if (exception == null) {
                        int error = (Integer) response.get("error");

                        if (error == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.act_liste_parties_en_ligne_confirm_ajout);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);

                            ProprietesGlobales.getInstance().retirerPartieNonDemarree(partie.getObjectId());
                            // Decrements each scroll collected in the loop; an id that occurs
                            // twice in the array is decremented twice.
                            supprimerParcheminsJoueur(tousLesParchUtilises);
                            actCreerPartie.finish();


                        } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_NB_JOUEURS_MAX.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_nb_joueurs_max);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_INSCRIPTION_MAUVAIS_TYPE_DE_PARTIE.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_mauvais_type_partie);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if (error == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_n_existe_pas);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PARTIE_NEXISTE_PAS.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_partie_inexistante);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_JOUEUR_NE_POSSEDE_PAS_PARCHEMIN.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_ne_possede_pas_parchemin);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if (error == ParseUtils.FantasyRacingErrorCode.PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_parchemin_nexistepas);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if (error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_JOUEUR_DEJA_DS_PARTIE.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_deja_present);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if (error == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;
                        } else {
                            // Unknown error codes show no toast but still dismiss the dialog.
                            afficherErreurDansToast = true;
                        }
                    } else {
                        String erreur = String.format(actCreerPartie.getResources().getString(R.string.erreur), exception.getMessage());
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, erreur, Toast.LENGTH_LONG);
                        afficherErreurDansToast = true;
                    }

                    if (afficherErreurDansToast == true) {
                        actCreerPartie.bdChargementCreationPartie.dismiss();
                    }
                }
            });

        } else {
            // afficher un message popup
            String message = actCreerPartie.getResources().getString(R.string.act_creer_partie_erreur_construction_params_pour_rejoindre);
            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message, Toast.LENGTH_LONG);
            // A parameter build failure never reaches the server: a long toast is shown and the
            // dialog is dismissed right away.
            actCreerPartie.bdChargementCreationPartie.dismiss();
        }
    }

    /**
     * Creates a game with the creator as its only player. It sends the game settings, the first
     * selected character, scroll, special rule and role, and the team size, and on success
     * decrements the scroll it used.
     */
    void creerPartieEnBackground(InfosCreationPartie infosPartie) {
        actCreerPartie.btCreer.setEnabled(false);
        actCreerPartie.afficherBDchargementPartie();

        HashMap<String, Object> parametresCloud = new HashMap<String, Object> ();
        // The game name typed by the user passes through UserInputValidator.escapeUserInput before
        // it is sent.
        parametresCloud.put("nomPartie", UserInputValidator.escapeUserInput(infosPartie.getNomPartie()));
        // Every game created here is sent as public with type "quotidienne"; neither value comes
        // from infosPartie.
        parametresCloud.put("isPublic", true);
        parametresCloud.put("nbJoueursMin", infosPartie.getNbJoueursMin());
        parametresCloud.put("nbJoueursMax", infosPartie.getNbJoueursMax());
        parametresCloud.put("idCreateurPartie", actCreerPartie.parseUser.getObjectId());
        parametresCloud.put("typePartie", "quotidienne");

        parametresCloud.put("idPersonnage", infosPartie.getListeIdsPersosSelectionnes().get(0).getIntValue());
        parametresCloud.put("dureeMaxDeJeu", infosPartie.getDureeMaxTempsDeJeu());
        parametresCloud.put("nbToursDeJeu", infosPartie.getNbTours());

        // A random board sends its object respawn frequency with empty board and respawn strings.
        // A custom board sends its respawn turns and object id instead, and no "freqRepopObj" key
        // at all.
        if (infosPartie.getTypePlateau() == InfosCreationPartie.TypePlateau.Aleatoire) {
            parametresCloud.put("freqRepopObj", infosPartie.getFreqRepopObjet());
            parametresCloud.put("plateauDeJeu", "");
            parametresCloud.put("repopObj", "");

        } else {
            parametresCloud.put("repopObj", infosPartie.getInfosPlateauPerso().getToursRepopObjets());
            parametresCloud.put("plateauDeJeu", infosPartie.getInfosPlateauPerso().getObjectId());
        }

        parametresCloud.put("obj1", infosPartie.getIdObj1());
        parametresCloud.put("obj2", infosPartie.getIdObj2());

        // Index 0 is the creator's scroll; -1 means none was chosen, and supprimerParcheminJoueur
        // then skips the local update.
        int idParchUtilise = infosPartie.getListeIdsParcheminsSelectionnes().get(0).getIntValue();
        parametresCloud.put("idParchemin", idParchUtilise);

        // Built the same way as in the single join: a special rule only when it is not -1, and a
        // role only when the game is not ChacunPourSoi.
        JSONArray regSpe = new JSONArray();
        // règle spé si utilisée
        if (infosPartie.getListeIdsReglesSpeSelectionnees().get(0).getIntValue() != -1) {
            regSpe.put(infosPartie.getListeIdsReglesSpeSelectionnees().get(0).getIntValue());
        }

        // rôle si utilisé
        if (!infosPartie.getTypePartie().equals(InfosCreationPartie.TypePartie.ChacunPourSoi)) {
            regSpe.put(infosPartie.getListeIdsRolesSelectionnes().get(0).getIntValue());
        }

        parametresCloud.put("jsonRegSpe", regSpe.toString());

        // compléments d'infos pour les règles non-classiques
        parametresCloud.put("nbJoueursEquipe", infosPartie.getTypePartie().nbJoueursParEquipe);
        // nbJoueursEquipe and versionCode complete the map; both create methods send the team
        // size.
        parametresCloud.put("versionCode", ((StickyApp) actCreerPartie.getApplication()).getVersionCode());

        // Effectively final copy so that the anonymous callback can read the scroll id.
        int finalIdParchUtilise = idParchUtilise;
        ParseCloud.callFunctionInBackground("creerPartie", parametresCloud, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, ParseException exception) {
                actCreerPartie.btCreer.setEnabled(true);
                boolean afficherErreurDansToast = false;

                if (exception == null) {
                    int error = (Integer) response.get("error");
                    // For a create request the reply also carries a "result" map, read before the
                    // code is checked.
                    HashMap resultat = (HashMap) response.get("result");

                    if (error == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        // on vérifie le pour le résultat de la création de la partie
                        boolean partieCreee = (Boolean) resultat.get("partieCreee");

                        // A NO_ERROR reply is not enough on its own: the game counts as created
                        // only when result.partieCreee is true. Example: error NO_ERROR with
                        // partieCreee false shows creation_partie_ko, keeps the scroll, and
                        // dismisses the dialog.
                        if (partieCreee == true) {
                            String message = actCreerPartie.getResources().getString(R.string.creation_partie_ok);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            supprimerParcheminJoueur(finalIdParchUtilise);
                            actCreerPartie.finish();

                        } else {
                            String message = actCreerPartie.getResources().getString(R.string.creation_partie_ko);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;
                        }

                    } else if(error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_JOUEUR_NE_POSSEDE_PAS_PARCHEMIN.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_ne_possede_pas_parchemin);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if(error == ParseUtils.FantasyRacingErrorCode.PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_parchemin_nexistepas);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if(error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_TOUR_DE_JEU_JOUEUR_PAS_ASSEZ_RAPIDE.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_pas_assez_rapide);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if(error == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_n_existe_pas);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if(error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PLATEAU_PERSO_NEXSITE_PAS.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_plateau_perso_nexiste_pas);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if(error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_INFOS_DE_CREATION_INCORRECTES.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_partie_infos_creation_incorrectes);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if(error == ParseUtils.FantasyRacingErrorCode.ERREUR_INDETERMINEE.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_indeterminee);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;

                    } else if (error == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                        String message = actCreerPartie.getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                        afficherErreurDansToast = true;
                    } else {
                        // An unmapped code shows no toast; the dialog is still dismissed below.
                        afficherErreurDansToast = true;
                    }

                } else {
                    String erreur = String.format(actCreerPartie.getResources().getString(R.string.erreur), exception.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, erreur, Toast.LENGTH_LONG);
                    afficherErreurDansToast = true;
                }

                if (afficherErreurDansToast == true) {
                    actCreerPartie.bdChargementCreationPartie.dismiss();
                }
            }
        });
    }


    /**
     * Creates a 1-vs-1 game. Per-player data is built exactly as in
     * rejoindrePartieUnContreUnEnBackground. Unlike creerPartieEnBackground, it sends no
     * nbJoueursMin, nbJoueursMax, nbToursDeJeu, idPersonnage, idParchemin or jsonRegSpe keys; all
     * per-player choices travel inside jsonIdsPersonnages.
     */
    void creerPartie1Contre1EnBackground(InfosCreationPartie infosPartie) {
        actCreerPartie.btCreer.setEnabled(false);
        actCreerPartie.afficherBDchargementPartie();

        // Pour chaque joueur, liste avec :
        // • ID Personnage :
        JSONObject jsonIdsPersonnages = new JSONObject();
        // • RegleSpe :
        // • Rôle :
        // • Parchemin :
        JSONArray tousLesParchUtilises = new JSONArray();

        // Any JSONException while building a player sets this false, and the request is then
        // replaced by an error toast.
        boolean toutEstOK = true;

        // on met les infos pour constituer infos joueur 1, infos joueur 2..., celles pour joueurX
        for (int i = 0; i < infosPartie.getTypePartie().nbJoueursParEquipe; i++) {
            // pour chaque joueur, on doit récupérer :
            //      - l'id du perso choisi : obligatoirement
            //      - la régle spe sélectionnée : si perso == 2
            //      - le rôle sélectionné
            //      - le parchemin choisi pour la partie
            int idPersonnageChoisi = infosPartie.getListeIdsPersosSelectionnes().get(i).getIntValue();

            int idRegleSpe = -1;
            // Only character id 2 reads a special rule from the list; for every other character
            // idRegleSpe stays -1 and "RS" holds just the role.
            if (infosPartie.getListeIdsPersosSelectionnes().get(i).getIntValue() == 2) {
                idRegleSpe = infosPartie.getListeIdsReglesSpeSelectionnees().get(i).getIntValue();
            }

            // construction du json des régles spé
            JSONArray reglesSpe = new JSONArray();
            // règle spé
            if (idRegleSpe != -1) {
                reglesSpe.put(idRegleSpe);
            }

            // rôle : toujours présent
            reglesSpe.put(infosPartie.getListeIdsRolesSelectionnes().get(i).getIntValue());

            // id du parchemin à utiliser pour la partie
            int idParchemin = infosPartie.getListeIdsParcheminsSelectionnes().get(i).getIntValue();

            // Each player's "parch" is an array of zero or one id; tousLesParchUtilises gathers
            // every non -1 id across players for the local decrement on success.
            JSONArray jsonParchemins = new JSONArray();
            if (idParchemin != -1) {
                tousLesParchUtilises.put(idParchemin);
                jsonParchemins.put(idParchemin);
            }

            // préparation de l'objet json pour le joueur
            JSONObject jsonInfosJoueur = new JSONObject();
            try {
                jsonInfosJoueur.put("id", idPersonnageChoisi);
                jsonInfosJoueur.put("RS", reglesSpe.toString());
                jsonInfosJoueur.put("parch", jsonParchemins.toString());
                // Keys are the loop index as a string, so a team of 2 yields keys "0" and "1".
                jsonIdsPersonnages.put(String.valueOf(i), jsonInfosJoueur);

            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("CreerPartieCloudFunctionsUtils::creerPartie1Contre1EnBackground() erreur" +
                        "construction jsonIdsPersonnage " + e.getMessage()));
                toutEstOK = false;
            }
        }

        // Nothing is sent unless every player's object was built.
        if (toutEstOK == true) {

            HashMap<String, Object> parametresCloud = new HashMap<String, Object>();
            // Name escaping, public flag and game type follow the same rules as
            // creerPartieEnBackground.
            parametresCloud.put("nomPartie", UserInputValidator.escapeUserInput(infosPartie.getNomPartie()));
            parametresCloud.put("isPublic", true);

            parametresCloud.put("idCreateurPartie", actCreerPartie.parseUser.getObjectId());
            parametresCloud.put("typePartie", "quotidienne");
            parametresCloud.put("dureeMaxDeJeu", infosPartie.getDureeMaxTempsDeJeu());

            // Same board choice as the single create: a random board sends freqRepopObj and empty
            // strings, a custom board sends its respawn turns and object id.
            if (infosPartie.getTypePlateau() == InfosCreationPartie.TypePlateau.Aleatoire) {
                parametresCloud.put("freqRepopObj", infosPartie.getFreqRepopObjet());
                parametresCloud.put("plateauDeJeu", "");
                parametresCloud.put("repopObj", "");

            } else {
                parametresCloud.put("repopObj", infosPartie.getInfosPlateauPerso().getToursRepopObjets());
                parametresCloud.put("plateauDeJeu", infosPartie.getInfosPlateauPerso().getObjectId());
            }

            parametresCloud.put("obj1", infosPartie.getIdObj1());
            parametresCloud.put("obj2", infosPartie.getIdObj2());

            // compléments d'infos pour les règles non-classiques
            parametresCloud.put("nbJoueursEquipe", infosPartie.getTypePartie().nbJoueursParEquipe);
            // Carries every player's character, rules, role and scroll as one JSON string.
            parametresCloud.put("jsonIdsPersonnages", jsonIdsPersonnages.toString());
            parametresCloud.put("versionCode", ((StickyApp) actCreerPartie.getApplication()).getVersionCode());

            // Uses the same result.partieCreee check and the same error mapping as
            // creerPartieEnBackground, but with the multi-scroll decrement on success.
            ParseCloud.callFunctionInBackground("creerPartieUnContreUn", parametresCloud, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap response, ParseException exception) {
                    actCreerPartie.btCreer.setEnabled(true);
                    boolean afficherErreurDansToast = false;

                    if (exception == null) {
                        int error = (Integer) response.get("error");
                        // Read from the reply before the code is tested; only the NO_ERROR branch
                        // uses it.
                        HashMap resultat = (HashMap) response.get("result");

                        if (error == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                            // on vérifie le pour le résultat de la création de la partie
                            boolean partieCreee = (Boolean) resultat.get("partieCreee");

                            if (partieCreee == true) {
                                String message = actCreerPartie.getResources().getString(R.string.creation_partie_ok);
                                StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                                // Every scroll used by any player of the team is decremented, once
                                // per occurrence in the array.
                                supprimerParcheminsJoueur(tousLesParchUtilises);
                                actCreerPartie.finish();

                            } else {
                                String message = actCreerPartie.getResources().getString(R.string.creation_partie_ko);
                                StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                                afficherErreurDansToast = true;
                            }

                        } else if(error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_JOUEUR_NE_POSSEDE_PAS_PARCHEMIN.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_ne_possede_pas_parchemin);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if(error == ParseUtils.FantasyRacingErrorCode.PARCHEMIN_ERREUR_PARCHEMIN_NEXISTE_PAS.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_parchemin_nexistepas);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if(error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_TOUR_DE_JEU_JOUEUR_PAS_ASSEZ_RAPIDE.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_pas_assez_rapide);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if(error == ParseUtils.FantasyRacingErrorCode.JOUEUR_ERREUR_JOUEUR_NEXISTE_PAS.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_joueur_n_existe_pas);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if(error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_INFOS_DE_CREATION_INCORRECTES.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_partie_infos_creation_incorrectes);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if(error == ParseUtils.FantasyRacingErrorCode.STICKY_PARTIE_ERREUR_PLATEAU_PERSO_NEXSITE_PAS.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_plateau_perso_nexiste_pas);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if(error == ParseUtils.FantasyRacingErrorCode.ERREUR_INDETERMINEE.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;

                        } else if (error == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                            String message = actCreerPartie.getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message);
                            afficherErreurDansToast = true;
                        } else {
                            // Unknown codes dismiss the dialog without a toast.
                            afficherErreurDansToast = true;
                        }

                    } else {
                        String erreur = String.format(actCreerPartie.getResources().getString(R.string.erreur), exception.getMessage());
                        StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, erreur, Toast.LENGTH_LONG);
                        afficherErreurDansToast = true;
                    }

                    if (afficherErreurDansToast == true) {
                        actCreerPartie.bdChargementCreationPartie.dismiss();
                    }
                }
            });

        } else {
            // afficher un message popup
            String message = actCreerPartie.getResources().getString(R.string.act_creer_partie_erreur_construction_params);
            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, message, Toast.LENGTH_LONG);
            // No request was sent, so the dialog is dismissed here instead of in a callback.
            actCreerPartie.bdChargementCreationPartie.dismiss();
        }
    }


    // supprimer ce parchemin de la liste des parchemins possédés par le joueur
    private void supprimerParcheminJoueur(int idParchemin)
    {
        // Decrements the locally stored count of one scroll for the current player. -1 means no
        // scroll was used and changes nothing.
        if (idParchemin != -1) {
            // May return null, which is checked below; the result is a JSON object mapping scroll
            // id strings to counts.
            JSONObject jsonParcheminsPossedes = InfosJoueur.getJSONParcheminsPossedes(actCreerPartie.parseUser.getObjectId());

            // An empty object is left unchanged here, but it is still written back below.
            if (jsonParcheminsPossedes != null && jsonParcheminsPossedes.length() > 0) {
                try {
                    // getInt throws a JSONException when this id is not a key; that is caught
                    // below, the object stays unchanged, and it is still saved.
                    int nb = jsonParcheminsPossedes.getInt(String.valueOf(idParchemin));
                    if (nb > 1) {
                        jsonParcheminsPossedes.put(String.valueOf(idParchemin), nb - 1);

                    } else {
                        // A count of 1 or less removes the key rather than storing 0. Example:
                        // {"3":2} with id 3 becomes {"3":1}, and {"3":1} becomes {}.
                        jsonParcheminsPossedes.remove(String.valueOf(idParchemin));
                    }

                } catch (JSONException e) {
                    // Only recorded; the method goes on and saves the object as it is.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // MAJ de l'info
            if (jsonParcheminsPossedes != null) {
                // The whole object is written back as JSON text through majParcheminsPossede, even
                // when nothing was decremented.
                InfosJoueur.majParcheminsPossede(actCreerPartie.parseUser.getObjectId(), jsonParcheminsPossedes.toString());
            }
        }
    }


    // supprimer tous les parchemins de la liste des parchemins possédés par le joueur
    private void supprimerParcheminsJoueur(JSONArray jsonParchemins)
    {
        // Decrements several scrolls in one read-modify-write of the stored object; an empty array
        // changes nothing and writes nothing.
        if (jsonParchemins.length() > 0) {
            // Unlike the single-scroll helper, the result is used without a null check.
            JSONObject jsonParcheminsPossedes = InfosJoueur.getJSONParcheminsPossedes(actCreerPartie.parseUser.getObjectId());

            // Each array entry is handled on its own, so duplicates chain. Example: owned {"5":2}
            // with [5,5] gives {"5":1} after the first entry and {} after the second.
            for (int i = 0; i < jsonParchemins.length(); i++) {
                try {
                    int idParchem = jsonParchemins.getInt(i);

                    // An id missing from the owned object throws a JSONException, which skips only
                    // that entry.
                    int nb = jsonParcheminsPossedes.getInt(String.valueOf(idParchem));
                    if (nb > 1) {
                        jsonParcheminsPossedes.put(String.valueOf(idParchem), nb - 1);

                    } else {
                        jsonParcheminsPossedes.remove(String.valueOf(idParchem));
                    }

                } catch (JSONException e) {
                    // The failure is recorded and the loop goes on; the updated object is written
                    // back once, after the loop.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // MAJ de l'info
            InfosJoueur.majParcheminsPossede(actCreerPartie.parseUser.getObjectId(), jsonParcheminsPossedes.toString());
        }
    }
}
