/*
 * Shows the championships of the online game in a list, either the ones open for registration or
 * the ones the current Parse user belongs to, depending on a boolean intent extra that is read
 * again on each onStart. Each load calls a Parse Cloud function, decodes its nested result maps
 * (one entry per championship, keyed "0", "1", and so on), sorts them and hands the list to
 * AdapterChampionnat. The public methods open the ranking, open spectator mode, or start joining a
 * championship. Joining shows a dialog with a character spinner and a special-rule spinner, then
 * sends the chosen ids to another cloud function. All these paths share a single loading dialog, a
 * one-second click throttle and the id of the championship being joined.
 */
package com.alvabex.fantasyracing.activities.cloud.championnats;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.ListePartiesEnLigne;
import com.alvabex.fantasyracing.activities.cloud.social.ListeUtilisateurs;
import com.alvabex.fantasyracing.activities.utils.DialogBuilderUtil;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.globalreceivers.StickyAppConnectivityManager;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.moteurgraphique.utils.LocalImageGetter;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Every cloud call here reads ParseUser.getCurrentUser().getObjectId(), so a user must be logged
 * in before this activity starts. Callbacks use ListeChampionnats.this to show their messages.
 */
public class ListeChampionnats extends AppCompatActivity {
    private final static String LOG_TAG = "com.alvabex.fantasyracing.activities.cloud.championnats.ListeChampionnats";

    /**
     * Intent extra key. When it is true, onStart loads the championships open for registration;
     * when it is absent or false, it loads the player's own championships. It is built from the
     * class's simple name, so any caller must pass this field rather than a copied literal.
     */
    public static String INTENT_EXTRA_AFFICHER_CHAMP_OUVERTS_A_L_INSCRIPTION = ListeChampionnats.class.getSimpleName() + "_CHAMP_OUVERTS_A_L_INSCRIPTION";

    /**
     * Time of the last accepted user action, in SystemClock.elapsedRealtime() milliseconds.
     * actionUtilisateurPermise compares against it, and onStart sets it back to 0.
     */
    private long lastClickTime = 0;
    /**
     * Id of the championship whose join dialog was opened last. It is kept in a field because the
     * dialog's validation and the cloud callback run later and have no other way to get it.
     */
    private String idChampionnatEnInteraction;

    /**
     * The loading dialog currently on screen, or null. afficherBDChargement replaces it and
     * masquerBDChargement dismisses it and sets it to null, so no more than one loading dialog is
     * tracked at a time.
     */
    private AlertDialog alertDialogChargement;

    /**
     * Built once in onCreate around listeCouplesObjectIdChampionnats. The join callback also uses
     * it to report a successful registration.
     */
    private AdapterChampionnat adapterChampionnat;

    /**
     * Each entry pairs a championship objectId with its details. The list is cleared and refilled
     * in place by the fetch callbacks, so the adapter built in onCreate and later majAdapter calls
     * work on the same list instance.
     */
    List<Pair<String, DetailsChampionnat>> listeCouplesObjectIdChampionnats;

    //DIALOG D'INSCRIPTION
    TextView tvDetailsChoixPerso, tvChoixRegleSpe, tvDetailsRegleSpe, tvDetailsRegleSpeTitre;
    /**
     * Turns image tags in the HTML strings of the rule and character texts into local drawables.
     * It is created at field initialisation, using this activity as the context.
     */
    Html.ImageGetter htmlImgGetter = new LocalImageGetter(this);
    /**
     * Spinner positions of each character, assigned 0 to 10 in the same order as the items added
     * to the character adapter. idPersonnageDepuisChoixSpinner depends on these two orders
     * matching.
     */
    int indexSpinnerBebeHybride, indexSpinnerElfe, indexSpinnerGob, indexSpinnerHumain, indexSpinnerHommeBete, indexSpinnerNain, indexSpinnerOrc, indexSpinnerMagicienne, indexSpinnerVoleur, indexSpinnerHommeLezard, indexSpinnerElfeNoir;
    /**
     * These views belong to the join dialog and are looked up again each time the dialog is
     * opened, so they always point at the most recent dialog.
     */
    Spinner spinnerChoixPerso, spinnerChoixRegleSpe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_championnats);

        //LISTE DES CHAMPIONNATS
        RecyclerView listeChampionnatsRV = findViewById(R.id.act_liste_championnats_rv);
        // The list starts empty. Rows appear only after a cloud callback fills it and calls
        // majAdapter.
        listeCouplesObjectIdChampionnats = new ArrayList<>();
        adapterChampionnat = new AdapterChampionnat(listeCouplesObjectIdChampionnats, this);
        listeChampionnatsRV.setLayoutManager(new LinearLayoutManager(this));
        listeChampionnatsRV.setAdapter(adapterChampionnat);
    }

    /**
     * Loading happens in onStart rather than onCreate, so the list is fetched again each time the
     * activity becomes visible, for example when the user comes back from a ranking or game
     * screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Resetting the throttle means the first action after returning to the screen is not
        // blocked by a tap made before leaving.
        lastClickTime = 0;

        Intent intent = getIntent();
        final boolean afficherChampOuvertsALInscription = intent.getBooleanExtra(INTENT_EXTRA_AFFICHER_CHAMP_OUVERTS_A_L_INSCRIPTION, false);

        // The loading dialog is shown before the request and dismissed at the top of the callback,
        // whatever the outcome.
        afficherBDChargement(R.string.chargement_recup_championnat);
        if(afficherChampOuvertsALInscription){
            recupererChampionnatsOuvertsALInscription();
        }else{
            recupererChampionnatsDuJoueur();
        }
    }

    /**
     * Loads the championships the player can still join. The request sends the player id and the
     * app version code, so the server can answer with the "app not up to date" code. Rows built
     * here use the short DetailsChampionnat constructor: id, name, start date, end date and player
     * count only.
     */
    private void recupererChampionnatsOuvertsALInscription(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        params.put("versionCode", ((StickyApp)getApplication()).getVersionCode());

        // recupererChampionnatsOuvertsALInscription renvoie des données JSON
        ParseCloud.callFunctionInBackground("recupererChampionnatsOuvertsALInscription", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap returnParams, ParseException erreurParse) {
                // Dismissed first, so the loading dialog also closes on the error paths below.
                masquerBDChargement();

                // A non-null ParseException means the call itself failed, for example on network
                // or server errors. The else branch shows its message inside the generic
                // R.string.erreur format.
                if (erreurParse == null) {
                    // The server's own status code, separate from the Parse exception. The
                    // comparisons below unbox it to int, so a missing "error" key would throw
                    // there.
                    Integer codeErreurParse = (Integer) returnParams.get("error");
                    HashMap<String, Object> results = (HashMap<String, Object>) returnParams.get("result");

                    // In this method, a null result is checked before the status code and leads to
                    // the generic undetermined-error toast. A non-null result with a code other
                    // than the two handled below leaves the list untouched and shows no message.
                    if (results != null) {
                        if (codeErreurParse == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                            // Cleared only once a valid answer is in hand, so a failed call keeps
                            // the rows already on screen.
                            listeCouplesObjectIdChampionnats.clear();
                            List<DetailsChampionnat> detailsChampionnats = new ArrayList<>();
                            //On scan le retour : autant de DetailsChampionnat que de championnats
                            HashMap<String, Object> listeJSONDetailsChampionnats = (HashMap<String, Object>) results.get("detailsChamp");
                            //On parcourt autant de fois qu'il y a de championnats
                            int i = 0;
                            // Reads consecutive string keys from "0" upward and stops at the first
                            // missing one. With keys "0", "1" and "3", only two championships are
                            // read. An empty map gives an empty list.
                            while (listeJSONDetailsChampionnats.containsKey(String.valueOf(i))) {
                                HashMap<String, Object> detailsChampionnat = (HashMap<String, Object>) listeJSONDetailsChampionnats.get(String.valueOf(i));
                                String objectId = (String) detailsChampionnat.get("objectId");
                                String nom = (String) detailsChampionnat.get("nom");
                                // Cast to Number instead of Integer because decoded JSON numbers
                                // can arrive as different boxed types.
                                int nbJoueurs = ((Number) detailsChampionnat.get("nbJoueurs")).intValue();
                                // The dates arrive as strings and are parsed into longs. A missing
                                // or non-numeric value throws inside the callback.
                                long dateDebut = Long.parseLong((String) detailsChampionnat.get("dateDebut"));
                                long dateFin = Long.parseLong((String) detailsChampionnat.get("dateFin"));
                                detailsChampionnats.add(new DetailsChampionnat(objectId, nom, dateDebut, dateFin, nbJoueurs));
                                i++;
                            }

                            // The flag is a constant true, so the sort always runs. The order
                            // comes from DetailsChampionnat's own compareTo.
                            final boolean trierParDateFinProchePuisDateDebutRecente = true;
                            if (trierParDateFinProchePuisDateDebutRecente)
                                Collections.sort(detailsChampionnats);

                            // Pairs are built after sorting, so the adapter's row order follows
                            // the sorted order.
                            for (DetailsChampionnat detChamp : detailsChampionnats) {
                                listeCouplesObjectIdChampionnats.add(new Pair<String, DetailsChampionnat>(detChamp.objectId, detChamp));
                            }
                            majAdapter();

                        }else if(codeErreurParse == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()){
                            // An outdated app gets a short toast and the list stays as it was.
                            String messageFantasyRacingErr = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                            StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, messageFantasyRacingErr);
                        }
                    } else {
                        // Reached when the server answered without a "result" map.
                        String messageFantasyRacingErr = getResources().getString(R.string.parse_erreur_indeterminee);
                        StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, messageFantasyRacingErr, Toast.LENGTH_LONG);
                    }
                } else {
                    // R.string.erreur is a format string that receives the Parse exception
                    // message.
                    String messageComplet = String.format(getResources().getString(R.string.erreur), erreurParse.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, messageComplet, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Loads the championships the player already belongs to. It decodes the same fields as the
     * open-registration fetch plus start and end flags, and, for finished championships, the
     * winner and the player's final position. It reads the "detailsChampionnats" key rather than
     * "detailsChamp".
     */
    private void recupererChampionnatsDuJoueur(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        params.put("versionCode", ((StickyApp)getApplication()).getVersionCode());

        // recupererChampionnatsDuJoueur renvoie des données JSON
        ParseCloud.callFunctionInBackground("recupererChampionnatsDuJoueur", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap returnParams, ParseException erreurParse) {
                // Closes the loading dialog before any branch, including the failure ones.
                masquerBDChargement();

                if (erreurParse == null) {
                    Integer codeErreurParse = (Integer) returnParams.get("error");
                    HashMap<String, Object> results = (HashMap<String, Object>) returnParams.get("result");

                    // Unlike the open-registration fetch, the status code is checked first here. A
                    // null result is an error only when the code says NO_ERROR. Any code other
                    // than the two handled leaves the list unchanged and shows no message.
                    if (codeErreurParse == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        if (results != null) {
                            // Rows are replaced only on a valid answer, so errors keep the
                            // previous contents visible.
                            listeCouplesObjectIdChampionnats.clear();
                            List<DetailsChampionnat> detailsChampionnats = new ArrayList<>();
                            //On scan le retour : autant de DetailsChampionnat que de championnats
                            //** la difference c'est que là, on a des détails en plus **
                            HashMap<String, Object> listeJSONDetailsChampionnats = (HashMap<String, Object>) results.get("detailsChampionnats");
                            //On parcourt autant de fois qu'il y a de championnats
                            int i = 0;
                            // Same key walk as the other fetch: keys "0", "1", ... are read until
                            // the first key that is missing.
                            while (listeJSONDetailsChampionnats.containsKey(String.valueOf(i))) {
                                HashMap<String, Object> detailsChampionnat = (HashMap<String, Object>) listeJSONDetailsChampionnats.get(String.valueOf(i));
                                String id = (String) detailsChampionnat.get("objectId");
                                String nom = (String) detailsChampionnat.get("nom");
                                int nbJoueurs = ((Number) detailsChampionnat.get("nbJoueurs")).intValue();
                                long dateDebut = Long.parseLong((String) detailsChampionnat.get("dateDebut"));
                                long dateFin = Long.parseLong((String) detailsChampionnat.get("dateFin"));
                                // Cast straight to Boolean and unboxed, so both "termine" and
                                // "aDebute" must be present in every entry.
                                boolean estTermine = (Boolean) detailsChampionnat.get("termine");
                                boolean aDebute = (Boolean) detailsChampionnat.get("aDebute");
                                String vainqueurChampionnatIdUser = null, vainqueurChampionnatName = null;
                                // Default values for a championship that is not finished: null
                                // winner id and name, and position -1. Only a finished
                                // championship has its winner and the player's position read.
                                int positionJoueurClassementChampionnat = -1;
                                if(estTermine) {
                                    vainqueurChampionnatIdUser = (String) detailsChampionnat.get("vainqueurId");
                                    vainqueurChampionnatName = (String) detailsChampionnat.get("vainqueurName");
                                    positionJoueurClassementChampionnat = ((Number) detailsChampionnat.get("posJoueur")).intValue();
                                }
                                // Uses the full DetailsChampionnat constructor, which takes the
                                // started and finished flags and the winner data on top of the
                                // five common fields.
                                detailsChampionnats.add(new DetailsChampionnat(id, nom, dateDebut, dateFin, nbJoueurs, aDebute, estTermine, vainqueurChampionnatIdUser, vainqueurChampionnatName, positionJoueurClassementChampionnat));
                                i++;
                            }

                            // Always true, so the list is always sorted with DetailsChampionnat's
                            // compareTo before being wrapped in pairs.
                            final boolean trierParDateFinProchePuisDateDebutRecente = true;
                            if(trierParDateFinProchePuisDateDebutRecente)
                                Collections.sort(detailsChampionnats);

                            for (DetailsChampionnat detChamp : detailsChampionnats) {
                                listeCouplesObjectIdChampionnats.add(new Pair<String, DetailsChampionnat>(detChamp.objectId, detChamp));
                            }
                            majAdapter();

                        }else {
                            // NO_ERROR came back without a "result" map, which is shown as an
                            // undetermined error.
                            String messageFantasyRacingErr = getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, messageFantasyRacingErr, Toast.LENGTH_LONG);
                        }

                    }else if(codeErreurParse == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()){
                        // The server rejected this app version code. The current rows are kept.
                        String messageFantasyRacingErr = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, messageFantasyRacingErr);
                    }
                } else {
                    // Transport or Parse failure, shown with the exception's message in a long
                    // toast.
                    String messageComplet = String.format(getResources().getString(R.string.erreur), erreurParse.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, messageComplet, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Opens the user list in championship-ranking mode, passing the championship id and name as
     * extras. Like the other user actions, it does nothing if actionUtilisateurPermise refuses the
     * call.
     */
    public void afficherClassementChampionnat(String idChampionnat, String nomChampionnat){
        if(actionUtilisateurPermise()){
            Intent intent = new Intent(this, ListeUtilisateurs.class);
            intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT, true);
            intent.putExtra(ListeUtilisateurs.EXTRA_AFFICHER_CLASSEMENT_DE_CHAMP, true);
            intent.putExtra(ListeUtilisateurs.EXTRA_OBJID_CHAMP, idChampionnat);
            intent.putExtra(ListeUtilisateurs.EXTRA_NOM_CHAMP, nomChampionnat);
            startActivity(intent);
        }
    }

    /**
     * Opens the online game list in spectator mode, limited to the given championship. Taps within
     * one second of the last accepted action are ignored.
     */
    public void voirListePartiesEnModeSpectateur(String idChampionnat){
        if(actionUtilisateurPermise()){
            Intent intent = new Intent(this, ListePartiesEnLigne.class);
            intent.putExtra(ListePartiesEnLigne.INTENT_EXTRA_EN_MODE_SPECTATEUR, true);
            intent.putExtra(ListePartiesEnLigne.INTENT_EXTRA_EN_MODE_SPECTATEUR_ID_CHAMP, idChampionnat);
            startActivity(intent);
        }
    }

    /**
     * Opens the registration dialog for a championship. It stores the id for the later cloud call,
     * looks up the dialog's views, hides the parchment and special-rule controls, sets the spinner
     * listeners and then fills both spinners. Validating runs the join request only when a
     * connection is available; otherwise it shows a no-connection toast.
     */
    public void lancerProcedureAjoutUtilisateurAChampionnat(String idChampionnat){
        if(actionUtilisateurPermise()) {
            // Stored before the dialog appears, because the validation button may be pressed long
            // after this method has returned.
            idChampionnatEnInteraction = idChampionnat;
            //BOITE DIALOGUE inscriptionPartie
            AlertDialog.OnClickListener validationDialogInscriptionPartie = new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Récupérer pour l'inscription : un id personnage, un id règle spéciale, ainsi que l'id du championnat
                    if(StickyAppConnectivityManager.connectionAvailable(ListeChampionnats.this))
                        ajouterJoueurAChampionnatEnBackground();
                    else
                        StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, getResources().getString(R.string.erreur_pas_de_connexion));
                }
            };
            // show() is called before findViewById, since the AlertDialog's views can only be
            // found once it is shown.
            AlertDialog boiteDialogueInscriptionPartie = DialogBuilderUtil.creerBoiteDialogue(R.layout.boitedialogue_inscription_partie, this,
                    getResources().getString(R.string.act_liste_championnats_bd_confirm_rejoindre_titre),
                    getResources().getString(R.string.valider),
                    getResources().getString(R.string.annuler),
                    validationDialogInscriptionPartie, null, null).show();

            // The registration layout is shared with another screen, so its introduction text is
            // replaced with championship-specific wording.
            TextView tvDetails = boiteDialogueInscriptionPartie.findViewById(R.id.bd_inscription_tv_details);
            tvDetails.setText(getResources().getString(R.string.act_liste_championnats_bd_inscription_details));

            // These fields are reassigned at each opening, so the listeners and the id lookups
            // always use the dialog that is currently open.
            spinnerChoixPerso = boiteDialogueInscriptionPartie.findViewById(R.id.bd_inscription_sp_personnage);
            spinnerChoixRegleSpe = boiteDialogueInscriptionPartie.findViewById(R.id.bd_inscription_sp_regle_spe);
            tvDetailsChoixPerso = boiteDialogueInscriptionPartie.findViewById(R.id.bd_inscription_tv_details_perso);
            tvChoixRegleSpe = boiteDialogueInscriptionPartie.findViewById(R.id.bd_inscription_tv_ployvalent);
            tvDetailsRegleSpe = boiteDialogueInscriptionPartie.findViewById(R.id.act_creer_partie_details_regle_spe_bonus);
            tvDetailsRegleSpeTitre = boiteDialogueInscriptionPartie.findViewById(R.id.act_creer_partie_details_regle_spe_bonus_titre);

            //On masque le parchemin
            boiteDialogueInscriptionPartie.findViewById(R.id.bd_inscription_sp_parchemin).setVisibility(View.GONE);
            // The three parchment views (spinner, image, shop text) are hidden, so no parchment
            // can be chosen for a championship.
            boiteDialogueInscriptionPartie.findViewById(R.id.bd_inscription_iv_parchemin).setVisibility(View.GONE);
            boiteDialogueInscriptionPartie.findViewById(R.id.bd_inscription_tv_parchemin_echoppe).setVisibility(View.GONE);

            //On masque l'option de regle speciale
            spinnerChoixRegleSpe.setVisibility(View.GONE);
            // The special-rule controls start hidden. The character listener shows them only when
            // Humain is selected.
            tvChoixRegleSpe.setVisibility(View.GONE);
            tvDetailsRegleSpe.setVisibility(View.GONE);
            tvDetailsRegleSpeTitre.setVisibility(View.GONE);

            //Listeners
            setListenerSpinnerChoixPerso();
            // Listeners are set before the adapters. When the character adapter is attached, the
            // spinner reports its first item (position 0, BebeHybride) to the listener, which
            // fills the character details and keeps the rule controls hidden.
            setListenerSpinnerChoixRegleSpe();

            //On remplit le Spinner des personnages
            ArrayAdapter<String> adapterSpinnerPersonnages = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            //Pour reperer les ID des items
            int index = 0;
            // Post-increment hands out 0, 1, 2, ... in this order. The add calls below must keep
            // the same sequence so that each index matches the spinner position of its character.
            indexSpinnerBebeHybride = index++;
            indexSpinnerElfe = index++;
            indexSpinnerGob = index++;
            indexSpinnerHumain = index++;
            indexSpinnerHommeBete = index++;
            indexSpinnerNain = index++;
            indexSpinnerOrc = index++;
            indexSpinnerMagicienne = index++;
            indexSpinnerVoleur = index++;
            indexSpinnerHommeLezard = index++;
            indexSpinnerElfeNoir = index++;
            //On ajoute les items
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_bebe_hybride));
            // Added in the same order as the indexes above. The magicienne index is paired with
            // the personnage_magicien string.
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_elfe));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_gobelin));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_humain));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_homme_bete));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_nain));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_orc));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_magicien));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_voleur));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_homme_lezard));
            adapterSpinnerPersonnages.add(getResources().getString(R.string.personnage_elfe_noir));

            // Closed spinner rows use simple_spinner_item and the open list uses
            // simple_spinner_dropdown_item.
            adapterSpinnerPersonnages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerChoixPerso.setAdapter(adapterSpinnerPersonnages);

            //On remplit le Spinner des règles speciales
            ArrayAdapter<Spanned> adapterSpinnerReglesSpe = new ArrayAdapter<Spanned>(this, android.R.layout.simple_spinner_item);
            // The nine rule names are added in a fixed order: positions 0 to 8. Both the details
            // listener and idRegleSpeDepuisChoixSpinner map positions back to rules with that same
            // order. Names are parsed as HTML so inline images can be resolved by htmlImgGetter.
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_attaque_de_morsure_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_attaque_empoisonnee_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_desamorcage_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_initiative_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_pestifere_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_porteur_de_baguette_de_feu_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_porteur_de_baguette_de_tp_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_rapide_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            adapterSpinnerReglesSpe.add(Html.fromHtml(getResources().getString(R.string.regle_spe_voleur_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            // Attaching this adapter also makes the rule spinner report position 0, which fills in
            // the title and details of the first rule even while they are hidden.
            spinnerChoixRegleSpe.setAdapter(adapterSpinnerReglesSpe);
        }
    }

    /**
     * Keeps the rule title and description in step with the selected rule. The title reuses the
     * spinner's own Spanned item, and the description is chosen by position.
     */
    private void setListenerSpinnerChoixRegleSpe(){
        spinnerChoixRegleSpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is already a Spanned because the rule adapter holds Html.fromHtml
                // results, so the cast matches what was added.
                Spanned itemSpanned = (Spanned) parent.getItemAtPosition(position);
                tvDetailsRegleSpeTitre.setText(itemSpanned);
                // Positions 0 to 8 follow the order in which the rule names were added. A position
                // outside that range leaves the previous description in place.
                if(position == 0){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_attaque_de_morsure_details), 0, htmlImgGetter, null));
                }else if(position == 1){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_attaque_empoisonnee_details), 0, htmlImgGetter, null));
                }else if(position == 2){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_desamorcage_details), 0, htmlImgGetter, null));
                }else if(position == 3){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_initiative_details), 0, htmlImgGetter, null));
                }else if(position == 4){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_pestifere_details), 0, htmlImgGetter, null));
                }else if(position == 5){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_porteur_de_baguette_de_feu_details), 0, htmlImgGetter, null));
                }else if(position == 6){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_porteur_de_baguette_de_tp_details), 0, htmlImgGetter, null));
                }else if(position == 7){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_rapide_details), 0, htmlImgGetter, null));
                }else if(position == 8){
                    tvDetailsRegleSpe.setText(Html.fromHtml(getResources().getString(R.string.regle_spe_voleur_details), 0, htmlImgGetter, null));
                }
            }

            // Nothing to reset: the last title and description stay shown.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Rien à faire ici.
            }
        });
    }

    /**
     * Retourne un spanned issu de la concaténation des qualités/défauts d'un personnage
     * @param personnage : le perso dont il faut extraire les qualités/défauts
     * @return un spanned comportant les qualités/défauts du personnage
     */
    private Spanned detailsPersonnage(PersonnageInformations.RacePersonnage personnage){
        StringBuilder detailsPerso = new StringBuilder(getResources().getString(personnage.getResIdDetailsPerso()));
        for(ReglesSpeciales rs : personnage.getListeReglesSpeDerniereVersionMoteur()){
            for(Integer details : rs.getResDetails()) {
                String ligneAAjouter = getResources().getString(details);
                detailsPerso.append(ligneAAjouter).append("<br/><br/>");
            }
        }
        // Flag 0 is the legacy HTML mode, so paragraph spacing follows the tags and the <br/>
        // pairs added above.
        return Html.fromHtml(detailsPerso.toString(), 0, htmlImgGetter, null);
    }

    /**
     * Fills the character description for the selected race and shows the four special-rule views
     * only for Humain. Every other race hides them, so a rule choice is only visible for that one
     * race.
     */
    private void setListenerSpinnerChoixPerso(){
        spinnerChoixPerso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The match is made on the displayed label against each string resource, not on
                // the position, so the order of the branches does not matter. A label matching no
                // branch leaves the previous description and visibility unchanged.
                String personnage = parent.getItemAtPosition(position).toString();
                if(personnage.equals(getResources().getString(R.string.personnage_nain))){
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Nain));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_elfe))){
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Elfe));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_gobelin))){
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Gobelin));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_humain))){
                    // The only branch that shows the rule spinner, its label, and the rule title
                    // and details.
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Humain));
                    spinnerChoixRegleSpe.setVisibility(View.VISIBLE);
                    tvChoixRegleSpe.setVisibility(View.VISIBLE);
                    tvDetailsRegleSpeTitre.setVisibility(View.VISIBLE);
                    tvDetailsRegleSpe.setVisibility(View.VISIBLE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_orc))){
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Orc));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_homme_bete))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.HommeBete));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_magicien))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Magicien));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_bebe_hybride))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.BebeHybride));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_voleur))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.Voleur));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_homme_lezard))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.HommeLezard));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }else if(personnage.equals(getResources().getString(R.string.personnage_elfe_noir))) {
                    tvDetailsChoixPerso.setText(detailsPersonnage(PersonnageInformations.RacePersonnage.ElfeNoir));
                    spinnerChoixRegleSpe.setVisibility(View.GONE);
                    tvChoixRegleSpe.setVisibility(View.GONE);
                    tvDetailsRegleSpeTitre.setVisibility(View.GONE);
                    tvDetailsRegleSpe.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Rien à faire ici.
            }
        });
    }

    /**
     * Converts the selected rule row into a ReglesSpeciales id. On an ArrayAdapter the item id is
     * the row position, so cases 0 to 8 follow the order of the names added in the dialog. Any
     * other value throws a RuntimeException.
     */
    private int idRegleSpeDepuisChoixSpinner() {
        // getSelectedItemId returns a long, narrowed to int here to match the switch cases.
        int idRegleSpe = (int) spinnerChoixRegleSpe.getSelectedItemId();
        switch(idRegleSpe){
            case 0:
                return ReglesSpeciales.AttaqueDeMorsure.getId();
            case 1:
                return ReglesSpeciales.AttaqueEmpoisonnee.getId();
            case 2:
                return ReglesSpeciales.Desamorcage.getId();
            case 3:
                return ReglesSpeciales.Initiative.getId();
            case 4:
                return ReglesSpeciales.Pestifere.getId();
            case 5:
                return ReglesSpeciales.PorteurDeBaguetteDeFeu.getId();
            case 6:
                return ReglesSpeciales.PorteurDeBaguetteDeTp.getId();
            case 7:
                return ReglesSpeciales.Rapide.getId();
            case 8:
                return ReglesSpeciales.Voleur.getId();
        }
        // Reached only when the id is outside 0 to 8. The message names CreerPartie rather than
        // this class.
        throw new RuntimeException("CreerPartie::idRegleSpeDepuisChoixSpinner() id inconnu : " + idRegleSpe);
    }

    /**
     * Maps the selected character row back to a RacePersonnage id by comparing it with the indexes
     * assigned when the dialog was filled. Because those indexes cover every position from 0 to
     * 10, the final Nain fallback is reached only for an id outside that range.
     */
    private int idPersonnageDepuisChoixSpinner() {
        // The ArrayAdapter item id equals the row position, which is what the index fields hold.
        int idPersonnage = (int)spinnerChoixPerso.getSelectedItemId();
        if(idPersonnage == indexSpinnerElfe){
            return PersonnageInformations.RacePersonnage.Elfe.getId();
        }else if(idPersonnage == indexSpinnerGob){
            return PersonnageInformations.RacePersonnage.Gobelin.getId();
        }else if(idPersonnage == indexSpinnerHumain){
            return PersonnageInformations.RacePersonnage.Humain.getId();
        }else if(idPersonnage == indexSpinnerNain){
            return PersonnageInformations.RacePersonnage.Nain.getId();
        }else if(idPersonnage == indexSpinnerOrc){
            return PersonnageInformations.RacePersonnage.Orc.getId();
        }else if(idPersonnage == indexSpinnerHommeBete){
            return PersonnageInformations.RacePersonnage.HommeBete.getId();
        }else if(idPersonnage == indexSpinnerMagicienne){
            return PersonnageInformations.RacePersonnage.Magicien.getId();
        }else if(idPersonnage == indexSpinnerBebeHybride){
            return PersonnageInformations.RacePersonnage.BebeHybride.getId();
        }else if(idPersonnage == indexSpinnerVoleur){
            return PersonnageInformations.RacePersonnage.Voleur.getId();
        }else if(idPersonnage == indexSpinnerHommeLezard){
            return PersonnageInformations.RacePersonnage.HommeLezard.getId();
        }else if(idPersonnage == indexSpinnerElfeNoir){
            return PersonnageInformations.RacePersonnage.ElfeNoir.getId();
        }else{
            //Par défaut
            return PersonnageInformations.RacePersonnage.Nain.getId();
        }
    }

    /**
     * Sends the join request using the character chosen in the dialog, plus a special-rule id only
     * for one particular race id. On success it confirms with a toast and passes the championship
     * id to the adapter.
     */
    private void ajouterJoueurAChampionnatEnBackground(){
        // The loading dialog opened here is closed at the top of the callback.
        afficherBDChargement(R.string.chargement_inscription_partie);

        JSONArray jsonArrayRegleSpe= new JSONArray();
        // Read synchronously while the dialog's spinners are still the ones held in the fields.
        int choixPerso = idPersonnageDepuisChoixSpinner();
        // Only when the race id returned above equals 2 is the selected rule id added. For every
        // other race the array stays empty and is sent as "[]".
        if(choixPerso == 2)
            jsonArrayRegleSpe.put(idRegleSpeDepuisChoixSpinner());

        //Paramètres
        HashMap<String, Object> params = new HashMap<>();
        params.put("idJoueur", ParseUser.getCurrentUser().getObjectId());
        params.put("idChampionnat", idChampionnatEnInteraction);
        params.put("idPersonnage", choixPerso);
        // The rules are sent as a JSON array text, not as a list object. A single rule gives a
        // one-element array such as "[5]".
        params.put("jsonRegSpe", jsonArrayRegleSpe.toString());
        params.put("versionCode", ((StickyApp)getApplication()).getVersionCode());

        ParseCloud.callFunctionInBackground("ajouterJoueurAChampionnat", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap returnParams, ParseException erreurParse) {
                // The loading dialog is closed before the result is examined, on every path.
                masquerBDChargement();

                if (erreurParse == null) {
                    Integer codeErreurParse = (Integer) returnParams.get("error");

                    // Only NO_ERROR and the outdated-app code produce a message. Any other server
                    // code just closes the loading dialog.
                    if (codeErreurParse == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        String message = getResources().getString(R.string.act_liste_championnats_confirm_ajout);
                        StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, message);
                        // Uses the stored championship id, the one whose dialog was validated, so
                        // the adapter can update that row without a new fetch.
                        adapterChampionnat.rejoindreChampionnat(idChampionnatEnInteraction);
                    } else if (codeErreurParse == ParseUtils.FantasyRacingErrorCode.COMMON_ERROR_APP_PAS_A_JOUR.getErrorCode()) {
                        String messageFantasyRacingErr = getResources().getString(R.string.parse_erreur_common_app_pas_a_jour);
                        StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, messageFantasyRacingErr);
                    }
                } else {
                    String messageComplet = String.format(getResources().getString(R.string.erreur), erreurParse.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(ListeChampionnats.this, messageComplet, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Returns false while the activity is finishing, and also for any call within 1000 ms of the
     * last accepted one. Example: accepted at 5000 ms; a tap at 5600 ms gives 600 < 1000 and is
     * refused without moving the timestamp; a tap at 6100 ms is accepted and becomes the new
     * reference.
     */
    private boolean actionUtilisateurPermise(){
        //Vérifier si l'activité s'apprête à se terminer
        if (isFinishing())
            return false;

        //Gestion de l'appui de plusieurs boutons successifs trop rapidement : 1 seconde minimum entre ces appuis
        //Si l'activité n'est pas en train de finir et si ce n'est pas un nouvel appui sur un bouton
        if(SystemClock.elapsedRealtime() - lastClickTime >= 1000){
            // Updated only when the action is accepted, so refused taps do not extend the waiting
            // time.
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }

        // Too soon after the previous accepted action.
        return false;
    }

    /**
     * Passes the shared list back to the adapter after the fetch callbacks have refilled it.
     */
    private void majAdapter(){
        adapterChampionnat.remplacerListeChampionnats(listeCouplesObjectIdChampionnats);
    }

    /**
     * Shows a loading dialog with the given message. Any dialog already tracked is dismissed
     * first, so two overlapping requests leave only one dialog on screen. Nothing is shown once
     * the activity is finishing.
     */
    private void afficherBDChargement(int stringRes){
        if(!isFinishing()) {
            if(alertDialogChargement != null)
                alertDialogChargement.dismiss();
            // The message view can only be found after show(), so the text is set right after the
            // dialog appears.
            alertDialogChargement = DialogBuilderUtil.creerBoiteDialogueChargement(this).show();
            ((TextView) alertDialogChargement.findViewById(R.id.tv_bd_chargement)).setText(getResources().getString(stringRes));
        }
    }

    /**
     * Closes the loading dialog after a cloud call and records the time of the call as a
     * Crashlytics custom key. It is safe to call more than once: after the first call the field is
     * null.
     */
    private void masquerBDChargement(){
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // Stores the current time in milliseconds under a fixed key, so a crash report shows when
        // the dialog was last hidden.
        firebaseCrashlytics.setCustomKey("LPEL_alertdialog_mas", Calendar.getInstance().getTimeInMillis());
        // dismiss() is skipped while the activity is finishing. The null check covers a callback
        // arriving after the dialog was already cleared.
        if(!isFinishing() && alertDialogChargement != null){
            alertDialogChargement.dismiss();
        }
        // Cleared on every path, including when the activity is finishing, so afficherBDChargement
        // will not dismiss a stale dialog.
        alertDialogChargement = null;
    }

}
