/*
 * Drives a screen that either sets up a new online game or signs the current Parse user into an
 * existing one, and picks the mode from whether the launching intent carries a game to join. In
 * creation mode, three scroll-view pages are stepped through with Previous and Next buttons. The
 * pages cover the game type and board, then rules and starting items, then character slots. A
 * one-based page counter tracks the position, and the last step opens a summary dialog whose
 * confirm button hands creerPartieUtils.infosCreationPartie to CreerPartieCloudFunctionsUtils. In
 * join mode only the character page is shown, trimmed to the slots the joined game uses, and a
 * Join button sends the joined game together with the same selection object. Owned parchemins are
 * reloaded from local player data on every start, and stopping the screen always closes it.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.achats.InfosParchemins;
import com.alvabex.fantasyracing.activities.utils.BoiteDialogueChargementAvecDetails;
import com.alvabex.fantasyracing.activities.utils.DialogBuilderUtil;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreerRejoindrePartie extends AppCompatActivity
{
    /**
     * Intent extra key. Its presence alone switches onCreate to join mode, which reads a
     * Parcelable InfosPartieARejoindre stored under this key. The key is the class name followed
     * by "_REJOINDRE_PARTIE".
     */
    public static final String EXTRA_REJOINDRE_PARTIE = "ActivityCreerRejoindrePartie" + "_REJOINDRE_PARTIE";

    /**
     * Current Parse user, read in onCreate. A null value means there is no session: onCreate then
     * closes the screen and onStart skips the parchemin load. The reference is cleared again in
     * onDestroy.
     */
    ParseUser parseUser;
    /**
     * Game to join, assigned only in join mode. It stays null in creation mode but is still passed
     * to remplirSpinnerParchemins in onStart, so that call receives null whenever a game is being
     * created.
     */
    InfosPartieARejoindre infosPartieARejoindre;

    TextView tvTitreActivite;
    TextView tvPage2NbJoueursMin;
    TextView tvPage2NbJoueursMax;
    TextView tvPage2NbJoueursIncoherent;
    TextView tvPage2NbJoueursFixe;
    TextView tvPage2NbJoueursFixeInfos;
    TextView tvPage2ChoixNbTours;
    TextView tvPage2NbToursFixe;
    TextView tvPage2NbToursFixeInfos;
    TextView tvPage2ToursRepopObjetsFixe;
    TextView tvPage2ToursRepopObjetsFixeInfos;
    TextView tvPage1InfosTypeDePartie;
    TextView tvPage1ChoixDuPlateau;
    TextView tvPage1InfosTypeDePlateau;
    TextView tvPage3Titre;
    TextView tvPage3PolyvalentPerso1;
    TextView tvPage3PolyvalentPerso2;
    TextView tvPage3PolyvalentPerso3;
    TextView tvPage3PolyvalentPerso4;
    TextView tvPage3RolePerso1;
    TextView tvPage3RolePerso2;
    TextView tvPage3RolePerso3;
    TextView tvPage3RolePerso4;
    TextView tvPage3ParcheminPerso1;
    TextView tvPage3ParcheminPerso2;
    TextView tvPage3ParcheminPerso3;
    TextView tvPage3ParcheminPerso4;
    TextView tvPage3InfosRejoindrePartie;

    Spinner spPage1TypeDePartie;
    Spinner spPage1TypeDePlateau;
    Spinner spPage1ChoixDuPlateau;
    Spinner spPage2NbJoueursMin;
    Spinner spPage2NbJoueursMax;
    Spinner spPage2DureeMaxDeJeu;
    Spinner spPage2ChoixNbTours;
    Spinner spPage2ObjDeDepart1;
    Spinner spPage2ObjDeDepart2;
    Spinner spPage2ToursRepopObjets;
    Spinner spPage3ChoixPerso1;
    Spinner spPage3PolyvalentPerso1;
    Spinner spPage3RolePerso1;
    Spinner spPage3ParcheminPerso1;
    Spinner spPage3ChoixPerso2;
    Spinner spPage3PolyvalentPerso2;
    Spinner spPage3RolePerso2;
    Spinner spPage3ParcheminPerso2;
    Spinner spPage3ChoixPerso3;
    Spinner spPage3PolyvalentPerso3;
    Spinner spPage3RolePerso3;
    Spinner spPage3ParcheminPerso3;
    Spinner spPage3ChoixPerso4;
    Spinner spPage3PolyvalentPerso4;
    Spinner spPage3RolePerso4;
    Spinner spPage3ParcheminPerso4;

    ScrollView scrollViewTab1;
    ScrollView scrollViewTab2;
    ScrollView scrollViewTab3;

    ImageView ivInfosPersonnage1;
    ImageView ivInfosPersonnage2;
    ImageView ivInfosPersonnage3;
    ImageView ivInfosPersonnage4;
    ImageView ivInfosPolyvalentPersonnage1;
    ImageView ivInfosPolyvalentPersonnage2;
    ImageView ivInfosPolyvalentPersonnage3;
    ImageView ivInfosPolyvalentPersonnage4;
    ImageView ivInfosRolePersonnage1;
    ImageView ivInfosRolePersonnage2;
    ImageView ivInfosRolePersonnage3;
    ImageView ivInfosRolePersonnage4;
    ImageView ivInfosParcheminPersonnage1;
    ImageView ivInfosParcheminPersonnage2;
    ImageView ivInfosParcheminPersonnage3;
    ImageView ivInfosParcheminPersonnage4;
    ImageView ivPlateauPerso;

    EditText etPage1NomPartie;

    Button btPrec;
    Button btSuiv;
    Button btCreer;
    Button btRejoindre;

    LinearLayoutCompat llPage3ChoixPersos2et3;
    LinearLayoutCompat llPage3ChoixPersos4;
    LinearLayoutCompat llPage3ChoixPerso1;
    LinearLayoutCompat llPage3ChoixRolePerso1;
    LinearLayoutCompat llPage3ChoixRolePerso2;
    LinearLayoutCompat llPage3ChoixRolePerso3;
    LinearLayoutCompat llPage3ChoixRolePerso4;

    CreerPartieUtils creerPartieUtils;
    CreerPartieCloudFunctionsUtils creerPartieCloudFunctionsUtils;
    /**
     * A single loading-dialog instance, built with the activity. It carries both the creation and
     * the join progress messages and is dismissed in onDestroy.
     */
    BoiteDialogueChargementAvecDetails bdChargementCreationPartie = new BoiteDialogueChargementAvecDetails();

    /**
     * Maps each parchemin id to the integer stored for it in the player's local data. It is
     * emptied and rebuilt from JSON on every onStart.
     */
    Map<Integer, Integer> mapParcheminsPossedesParJoueur;

    /**
     * Emptied on every onStart together with the owned-parchemin map.
     */
    Map<Integer, Integer> mapParcheminsSelectionnesParJoueur;

    /**
     * Page-3 widget lists, each holding four entries in slot order: index 0 is character slot 1
     * and index 3 is slot 4. Both layout builders fill them with the same views in the same order,
     * so a slot index means the same row in either mode.
     */
    List<Spinner> listeSpinnerChoixPersos;
    List<Spinner> listeSpinnerChoixRoles;
    List<Spinner> listeSpinnerChoixPolyvalents;
    List<Spinner> listeSpinnerChoixParchemins;
    List<TextView> listeTextViewChoixRoles;
    List<TextView> listeTextViewChoixPolyvalents;
    List<TextView> listeTextViewChoixParchemins;
    List<ImageView> listeImageViewInfosChoixRoles;
    List<ImageView> listeImageViewInfosChoixPolyvalents;
    List<ImageView> listeImageViewInfosChoixParchemins;

    /**
     * One-based number of the creation page on screen: 1, 2 or 3. Next and Previous change it as
     * soon as their animation starts. getScrollViewInForeground and getLayoutOnTheLeft turn it
     * into the outgoing or the returning ScrollView. It stays 1 in join mode, where both
     * navigation buttons are hidden.
     */
    int scrollViewInForeground = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creer_rejoindre_partie);

        mapParcheminsPossedesParJoueur = new HashMap<>();
        mapParcheminsSelectionnesParJoueur = new HashMap<>();

        parseUser = ParseUser.getCurrentUser();
        // Everything below depends on a signed-in user. Without one, no helper or view is set up,
        // and the else branch shows a toast and finishes.
        if(parseUser != null)
        {
            // Both helpers receive this activity before either layout builder runs, because both
            // builders call into creerPartieUtils while binding page 3.
            creerPartieUtils = new CreerPartieUtils(this);
            creerPartieCloudFunctionsUtils = new CreerPartieCloudFunctionsUtils(this);

            // The three pages and the two titles are looked up before the mode branch because both
            // modes use them. Join mode hides pages 1 and 2, while creation mode animates them.
            scrollViewTab1 = findViewById(R.id.act_test_tab1);
            scrollViewTab2 = findViewById(R.id.act_test_tab2);
            scrollViewTab3 = findViewById(R.id.act_test_tab3);

            tvTitreActivite = findViewById(R.id.act_test_titre);
            tvPage3Titre = findViewById(R.id.act_test_tab3_tv1);

            // Only the presence of the key is tested. The Parcelable read on the next line is then
            // used with no null check, so a caller that adds the key must put a real
            // InfosPartieARejoindre under it.
            if (getIntent().hasExtra(EXTRA_REJOINDRE_PARTIE))
            {
                infosPartieARejoindre = getIntent().getParcelableExtra(EXTRA_REJOINDRE_PARTIE);
                tvTitreActivite.setText(getResources().getString(R.string.act_creer_partie_titre_rejoindre));

                // An empty game name falls back to the unnamed-game string as the page-3 title;
                // for example, a name of "" shows partie_sans_nom.
                if (!infosPartieARejoindre.getNom().isEmpty())
                    tvPage3Titre.setText(infosPartieARejoindre.getNom());
                else
                    tvPage3Titre.setText(getResources().getString(R.string.partie_sans_nom));

                creerLayoutPourRejoindrePartie();
            }
            else
            {
                creerLayoutPourCreationPartie();
            }
        }
        else
        {
            // The toast is posted on the UI thread, then finish() ends the activity. Because
            // Android skips onStart after a finish in onCreate, the parchemin load and spinner
            // refill never run without a user.
            StickyApp.afficherMessageParToastOnUIThread(this, getResources().getString(R.string.erreur_pas_de_connexion_parse_user), Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Both maps are emptied before reloading, so a restart does not keep entries for
        // parchemins that are gone from the player's data.
        mapParcheminsPossedesParJoueur.clear();
        mapParcheminsSelectionnesParJoueur.clear();

        if (parseUser != null)
        {
            int coutArgentParchemin;
            // Owned parchemins are looked up by the user's object id. A null or empty JSON object
            // skips the loop and leaves the map empty.
            JSONObject jsonObjParcheminsPossedes = InfosJoueur.getJSONParcheminsPossedes(parseUser.getObjectId());

            if(jsonObjParcheminsPossedes != null && jsonObjParcheminsPossedes.length() > 0)
            {
                // Each JSON key is a parchemin id and each value a string holding an integer. For
                // example, the entry "5":"120" becomes map entry 5 → 120.
                Iterator<String> keys = jsonObjParcheminsPossedes.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();

                    String valeur;
                    try
                    {
                        valeur = jsonObjParcheminsPossedes.getString(key);
                        coutArgentParchemin = Integer.parseInt(valeur);

                        mapParcheminsPossedesParJoueur.put(Integer.parseInt(key), coutArgentParchemin);
                    }
                    catch (JSONException e)
                    {
                        // A JSONException is recorded in Crashlytics and only the current key is
                        // skipped; the loop continues with the remaining keys.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }

        // Runs on every start, after the owned map has been rebuilt. It receives the joined game,
        // or null in creation mode.
        creerPartieUtils.remplirSpinnerParchemins(infosPartieARejoindre);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Any stop that is not already a finish closes the screen. Sending the app to the
        // background or opening another activity therefore discards every choice entered here, and
        // returning means reopening the screen from its caller.
        if(!isFinishing())
            finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The user reference is cleared, and the shared loading dialog is dismissed on every
        // destroy, whether or not a creation or join was started.
        parseUser = null;

        bdChargementCreationPartie.dismiss();
    }

    /**
     * Builds creation mode. It binds the views of all three pages, sets their starting visibility,
     * asks creerPartieUtils to fill the spinners and info icons, and wires Previous, Next and
     * Create. It relies on creerPartieUtils already being assigned in onCreate.
     */
    private void creerLayoutPourCreationPartie()
    {

        spPage1TypeDePartie = findViewById(R.id.act_creer_partie_sp_type_partie);
        spPage1TypeDePlateau = findViewById(R.id.act_creer_partie_sp_type_plateau);
        spPage1ChoixDuPlateau = findViewById(R.id.act_creer_partie_sp_choix_plateau);
        tvPage1InfosTypeDePartie = findViewById(R.id.act_creer_partie_tv_type_partie_infos);
        tvPage1ChoixDuPlateau = findViewById(R.id.act_creer_partie_tv_choix_plateau);
        tvPage1InfosTypeDePlateau = findViewById(R.id.act_creer_partie_tv_type_plateau_infos);
        ivPlateauPerso = findViewById(R.id.act_creer_partie_iv_plateau);
        etPage1NomPartie = findViewById(R.id.act_creer_partie_et_nom_partie);

        // Page 1 opens showing only the game type, board type and name field. The board-choice
        // spinner, its label and the custom-board image start hidden.
        tvPage1ChoixDuPlateau.setVisibility(View.GONE);
        spPage1ChoixDuPlateau.setVisibility(View.GONE);
        ivPlateauPerso.setVisibility(View.GONE);

        // The game-type and board-type spinners are filled only after every page-1 view field is
        // bound.
        creerPartieUtils.remplirSpinnerTypeDeParties();
        creerPartieUtils.remplirSpinnerTypeDePlateau();



        tvPage2NbJoueursMin = findViewById(R.id.act_creer_partie_tv_nb_joueurs_min);
        tvPage2NbJoueursMax = findViewById(R.id.act_creer_partie_tv_nb_joueurs_max);
        tvPage2NbJoueursIncoherent = findViewById(R.id.act_creer_partie_tv_warning_nb_joueurs_incoherents);
        tvPage2NbJoueursFixe = findViewById(R.id.act_creer_partie_tv_nb_joueurs_fixe);
        tvPage2NbJoueursFixeInfos = findViewById(R.id.act_creer_partie_tv_nb_joueurs_fixe_infos);
        tvPage2ChoixNbTours = findViewById(R.id.act_creer_partie_nb_tours);
        tvPage2NbToursFixe = findViewById(R.id.act_creer_partie_nb_tours_fixe);
        tvPage2NbToursFixeInfos = findViewById(R.id.act_creer_partie_nb_tours_fixe_infos);
        tvPage2ToursRepopObjetsFixe = findViewById(R.id.act_creer_partie_repop_obj_fixe_details);
        tvPage2ToursRepopObjetsFixeInfos = findViewById(R.id.act_creer_partie_repop_obj_fixe_infos);

        spPage2NbJoueursMin = findViewById(R.id.act_creer_partie_sp_nb_joueurs_min);
        spPage2NbJoueursMax = findViewById(R.id.act_creer_partie_sp_nb_joueurs_max);
        spPage2DureeMaxDeJeu = findViewById(R.id.act_creer_partie_sp_mediane80);
        spPage2ChoixNbTours = findViewById(R.id.act_creer_partie_sp_nb_tours);
        spPage2ObjDeDepart1 = findViewById(R.id.act_creer_partie_sp_obj_de_depart_1);
        spPage2ObjDeDepart2 = findViewById(R.id.act_creer_partie_sp_obj_de_depart_2);
        spPage2ToursRepopObjets = findViewById(R.id.act_creer_partie_sp_tours_repop_obj);

        // The fixed-value explanations and the inconsistent-player-count warning on page 2 start
        // hidden, leaving only the choosable spinners visible.
        tvPage2NbJoueursFixe.setVisibility(View.GONE);
        tvPage2NbJoueursFixeInfos.setVisibility(View.GONE);
        tvPage2ToursRepopObjetsFixe.setVisibility(View.GONE);
        tvPage2ToursRepopObjetsFixeInfos.setVisibility(View.GONE);
        tvPage2NbJoueursIncoherent.setVisibility(View.GONE);

        creerPartieUtils.remplirSpinnerNbJoueursMinMax();
        creerPartieUtils.remplirSpinnerDureeMaximaleTour();
        creerPartieUtils.remplirSpinnerNbDeTours();
        creerPartieUtils.remplirSpinnerFreqRepopObjets();
        creerPartieUtils.remplirSpinnerObjets1Et2();


        spPage3ChoixPerso1 = findViewById(R.id.act_creer_partie_sp_personnage1);
        spPage3PolyvalentPerso1 = findViewById(R.id.act_creer_partie_sp_personnage1_polyvalent);
        spPage3RolePerso1 = findViewById(R.id.act_creer_partie_sp_personnage1_role);
        spPage3ParcheminPerso1 = findViewById(R.id.act_creer_partie_sp_personnage1_parchemin);

        spPage3ChoixPerso2 = findViewById(R.id.act_creer_partie_sp_personnage2);
        spPage3PolyvalentPerso2 = findViewById(R.id.act_creer_partie_sp_personnage2_polyvalent);
        spPage3RolePerso2 = findViewById(R.id.act_creer_partie_sp_personnage2_role);
        spPage3ParcheminPerso2 = findViewById(R.id.act_creer_partie_sp_personnage2_parchemin);

        spPage3ChoixPerso3 = findViewById(R.id.act_creer_partie_sp_personnage3);
        spPage3PolyvalentPerso3 = findViewById(R.id.act_creer_partie_sp_personnage3_polyvalent);
        spPage3RolePerso3 = findViewById(R.id.act_creer_partie_sp_personnage3_role);
        spPage3ParcheminPerso3 = findViewById(R.id.act_creer_partie_sp_personnage3_parchemin);

        spPage3ChoixPerso4 = findViewById(R.id.act_creer_partie_sp_personnage4);
        spPage3PolyvalentPerso4 = findViewById(R.id.act_creer_partie_sp_personnage4_polyvalent);
        spPage3RolePerso4 = findViewById(R.id.act_creer_partie_sp_personnage4_role);
        spPage3ParcheminPerso4 = findViewById(R.id.act_creer_partie_sp_personnage4_parchemin);

        tvPage3PolyvalentPerso1 = findViewById(R.id.act_creer_partie_personnage1_polyvalent);
        tvPage3PolyvalentPerso2 = findViewById(R.id.act_creer_partie_personnage2_polyvalent);
        tvPage3PolyvalentPerso3 = findViewById(R.id.act_creer_partie_personnage3_polyvalent);
        tvPage3PolyvalentPerso4 = findViewById(R.id.act_creer_partie_personnage4_polyvalent);

        tvPage3RolePerso1 = findViewById(R.id.act_creer_partie_personnage1_role);
        tvPage3RolePerso2 = findViewById(R.id.act_creer_partie_personnage2_role);
        tvPage3RolePerso3 = findViewById(R.id.act_creer_partie_personnage3_role);
        tvPage3RolePerso4 = findViewById(R.id.act_creer_partie_personnage4_role);

        tvPage3ParcheminPerso1 = findViewById(R.id.act_creer_partie_personnage1_parchemin);
        tvPage3ParcheminPerso2 = findViewById(R.id.act_creer_partie_personnage2_parchemin);
        tvPage3ParcheminPerso3 = findViewById(R.id.act_creer_partie_personnage3_parchemin);
        tvPage3ParcheminPerso4 = findViewById(R.id.act_creer_partie_personnage4_parchemin);
        tvPage3InfosRejoindrePartie = findViewById(R.id.act_test_tab3_tv_rejoindre_partie);

        llPage3ChoixPersos2et3 = findViewById(R.id.act_creer_partie_ll_personnages_1V1);
        llPage3ChoixPersos4 = findViewById(R.id.act_creer_partie_ll_personnages_1V1_4persos);

        ivInfosPersonnage1 = findViewById(R.id.act_creer_partie_iv_infos_personnage1);
        ivInfosPersonnage2 = findViewById(R.id.act_creer_partie_iv_infos_personnage2);
        ivInfosPersonnage3 = findViewById(R.id.act_creer_partie_iv_infos_personnage3);
        ivInfosPersonnage4 = findViewById(R.id.act_creer_partie_iv_infos_personnage4);

        ivInfosPolyvalentPersonnage1 = findViewById(R.id.act_creer_partie_iv_infos_personnage1_polyvalent);
        ivInfosPolyvalentPersonnage2 = findViewById(R.id.act_creer_partie_iv_infos_personnage2_polyvalent);
        ivInfosPolyvalentPersonnage3 = findViewById(R.id.act_creer_partie_iv_infos_personnage3_polyvalent);
        ivInfosPolyvalentPersonnage4 = findViewById(R.id.act_creer_partie_iv_infos_personnage4_polyvalent);

        ivInfosRolePersonnage1 = findViewById(R.id.act_creer_partie_iv_infos_personnage1_role);
        ivInfosRolePersonnage2 = findViewById(R.id.act_creer_partie_iv_infos_personnage2_role);
        ivInfosRolePersonnage3 = findViewById(R.id.act_creer_partie_iv_infos_personnage3_role);
        ivInfosRolePersonnage4 = findViewById(R.id.act_creer_partie_iv_infos_personnage4_role);

        ivInfosParcheminPersonnage1 = findViewById(R.id.act_creer_partie_iv_infos_personnage1_parchemin);
        ivInfosParcheminPersonnage2 = findViewById(R.id.act_creer_partie_iv_infos_personnage2_parchemin);
        ivInfosParcheminPersonnage3 = findViewById(R.id.act_creer_partie_iv_infos_personnage3_parchemin);
        ivInfosParcheminPersonnage4 = findViewById(R.id.act_creer_partie_iv_infos_personnage4_parchemin);

        // Creation mode starts with the role rows of all four slots hidden. The rows for slots 2–4
        // and the join hint are hidden as well, so page 3 opens with slot 1 only.
        llPage3ChoixRolePerso1 = findViewById(R.id.act_creer_partie_ll_personnage1_role);
        llPage3ChoixRolePerso1.setVisibility(View.GONE);
        llPage3ChoixRolePerso2 = findViewById(R.id.act_creer_partie_ll_personnage2_role);
        llPage3ChoixRolePerso2.setVisibility(View.GONE);
        llPage3ChoixRolePerso3 = findViewById(R.id.act_creer_partie_ll_personnage3_role);
        llPage3ChoixRolePerso3.setVisibility(View.GONE);
        llPage3ChoixRolePerso4 = findViewById(R.id.act_creer_partie_ll_personnage4_role);
        llPage3ChoixRolePerso4.setVisibility(View.GONE);

        llPage3ChoixPersos2et3.setVisibility(View.GONE);
        llPage3ChoixPersos4.setVisibility(View.GONE);
        tvPage3InfosRejoindrePartie.setVisibility(View.GONE);

        // All page-3 slot lists are complete before the fill and listener calls below, so
        // creerPartieUtils is only asked to populate page 3 once every slot widget is registered.
        listeSpinnerChoixPersos = new ArrayList<>();
        listeSpinnerChoixPersos.add(spPage3ChoixPerso1);
        listeSpinnerChoixPersos.add(spPage3ChoixPerso2);
        listeSpinnerChoixPersos.add(spPage3ChoixPerso3);
        listeSpinnerChoixPersos.add(spPage3ChoixPerso4);

        listeSpinnerChoixPolyvalents = new ArrayList<>();
        listeSpinnerChoixPolyvalents.add(spPage3PolyvalentPerso1);
        listeSpinnerChoixPolyvalents.add(spPage3PolyvalentPerso2);
        listeSpinnerChoixPolyvalents.add(spPage3PolyvalentPerso3);
        listeSpinnerChoixPolyvalents.add(spPage3PolyvalentPerso4);

        listeSpinnerChoixRoles = new ArrayList<>();
        listeSpinnerChoixRoles.add(spPage3RolePerso1);
        listeSpinnerChoixRoles.add(spPage3RolePerso2);
        listeSpinnerChoixRoles.add(spPage3RolePerso3);
        listeSpinnerChoixRoles.add(spPage3RolePerso4);

        listeTextViewChoixPolyvalents = new ArrayList<>();
        listeTextViewChoixPolyvalents.add(tvPage3PolyvalentPerso1);
        listeTextViewChoixPolyvalents.add(tvPage3PolyvalentPerso2);
        listeTextViewChoixPolyvalents.add(tvPage3PolyvalentPerso3);
        listeTextViewChoixPolyvalents.add(tvPage3PolyvalentPerso4);

        listeTextViewChoixRoles = new ArrayList<>();
        listeTextViewChoixRoles.add(tvPage3RolePerso1);
        listeTextViewChoixRoles.add(tvPage3RolePerso2);
        listeTextViewChoixRoles.add(tvPage3RolePerso3);
        listeTextViewChoixRoles.add(tvPage3RolePerso4);

        listeImageViewInfosChoixPolyvalents = new ArrayList<>();
        listeImageViewInfosChoixPolyvalents.add(ivInfosPolyvalentPersonnage1);
        listeImageViewInfosChoixPolyvalents.add(ivInfosPolyvalentPersonnage2);
        listeImageViewInfosChoixPolyvalents.add(ivInfosPolyvalentPersonnage3);
        listeImageViewInfosChoixPolyvalents.add(ivInfosPolyvalentPersonnage4);

        listeImageViewInfosChoixRoles = new ArrayList<>();
        listeImageViewInfosChoixRoles.add(ivInfosRolePersonnage1);
        listeImageViewInfosChoixRoles.add(ivInfosRolePersonnage2);
        listeImageViewInfosChoixRoles.add(ivInfosRolePersonnage3);
        listeImageViewInfosChoixRoles.add(ivInfosRolePersonnage4);

        listeImageViewInfosChoixParchemins = new ArrayList<>();
        listeImageViewInfosChoixParchemins.add(ivInfosParcheminPersonnage1);
        listeImageViewInfosChoixParchemins.add(ivInfosParcheminPersonnage2);
        listeImageViewInfosChoixParchemins.add(ivInfosParcheminPersonnage3);
        listeImageViewInfosChoixParchemins.add(ivInfosParcheminPersonnage4);

        listeSpinnerChoixParchemins = new ArrayList<>();
        listeSpinnerChoixParchemins.add(spPage3ParcheminPerso1);
        listeSpinnerChoixParchemins.add(spPage3ParcheminPerso2);
        listeSpinnerChoixParchemins.add(spPage3ParcheminPerso3);
        listeSpinnerChoixParchemins.add(spPage3ParcheminPerso4);

        listeTextViewChoixParchemins = new ArrayList<>();
        listeTextViewChoixParchemins.add(tvPage3ParcheminPerso1);
        listeTextViewChoixParchemins.add(tvPage3ParcheminPerso2);
        listeTextViewChoixParchemins.add(tvPage3ParcheminPerso3);
        listeTextViewChoixParchemins.add(tvPage3ParcheminPerso4);

        creerPartieUtils.remplirSpinnerRoles();
        creerPartieUtils.remplirSpinnerPersonnages();
        // The null argument marks creation mode. The join builder passes the game to join in the
        // same position.
        creerPartieUtils.remplirSpinnerReglesSpes(null);
        creerPartieUtils.parametrerListenerIvInfosPersonnages();

        btPrec = findViewById(R.id.act_test_bt_prec);
        // Previous starts disabled because page 1 has no page to its left.
        btPrec.setEnabled(false);
        btSuiv = findViewById(R.id.act_test_bt_suiv);
        btCreer = findViewById(R.id.act_test_bt_creer);
        // Create is INVISIBLE rather than GONE, so it keeps its place in the button bar until page
        // 3 swaps it in for Next.
        btCreer.setVisibility(View.INVISIBLE);
        btRejoindre = findViewById(R.id.act_test_bt_rejoindre);
        btRejoindre.setVisibility(View.GONE);

        btSuiv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The page getter returns null on page 3, so a tap there does nothing. Trace: on
                // page 1 a tap moves the counter to 2 and enables Previous; a second tap moves it
                // to 3, hides Next and shows Create.
                if(getScrollViewInForeground() != null)
                {
                    Animation animation = AnimationUtils.loadAnimation(ActivityCreerRejoindrePartie.this, R.anim.next);
                    // DispAnimListener hides the outgoing page only when the slide ends, so the
                    // slide stays visible. No page is made visible here; the move relies on the
                    // outgoing page becoming GONE.
                    animation.setAnimationListener(new DispAnimListener(getScrollViewInForeground()));
                    getScrollViewInForeground().startAnimation(animation);
                    // The counter moves when the animation starts, not when it ends. A fast second
                    // tap therefore acts on the next page straight away.
                    scrollViewInForeground++;

                    btPrec.setEnabled(true);

                    if(scrollViewInForeground == 3)
                    {
                        btSuiv.setVisibility(View.INVISIBLE);
                        btCreer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        btPrec.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getLayoutOnTheLeft returns null on page 1, so Previous does nothing there even
                // if it were enabled.
                if (getLayoutOnTheLeft() != null)
                {
                    Animation animation = AnimationUtils.loadAnimation(ActivityCreerRejoindrePartie.this, R.anim.previous);
                    // AppAnimListener makes the returning page visible at the start of the slide,
                    // so it is drawn while it moves back in.
                    animation.setAnimationListener(new AppAnimListener(getLayoutOnTheLeft()));
                    getLayoutOnTheLeft().startAnimation(animation);
                    scrollViewInForeground--;

                    // Going back to page 1 disables Previous again, matching its starting state.
                    if (scrollViewInForeground == 1)
                        btPrec.setEnabled(false);

                    // After any step back the user is on page 1 or 2, so Next always returns and
                    // Create is always hidden.
                    btSuiv.setVisibility(View.VISIBLE);
                    btCreer.setVisibility(View.INVISIBLE);
                }
            }
        });

        btCreer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Create only opens the summary. The game is sent from that dialog's confirm
                // listener.
                afficherBDConfirmation();
            }
        });
    }

    /**
     * Builds join mode. It binds only the page-3 views, trims the slots and role rows to the
     * joined game, fills the spinners for that game, and shows the Join button alone. It reads
     * infosPartieARejoindre, so it must run after onCreate has read the extra.
     */
    private void creerLayoutPourRejoindrePartie()
    {
        // Only page 3 remains. The counter stays 1, and both navigation buttons are hidden further
        // down, so the pages never move in this mode.
        scrollViewTab1.setVisibility(View.GONE);
        scrollViewTab2.setVisibility(View.GONE);


        spPage3ChoixPerso1 = findViewById(R.id.act_creer_partie_sp_personnage1);
        spPage3PolyvalentPerso1 = findViewById(R.id.act_creer_partie_sp_personnage1_polyvalent);
        spPage3ParcheminPerso1 = findViewById(R.id.act_creer_partie_sp_personnage1_parchemin);
        spPage3RolePerso1 = findViewById(R.id.act_creer_partie_sp_personnage1_role);

        spPage3ChoixPerso2 = findViewById(R.id.act_creer_partie_sp_personnage2);
        spPage3PolyvalentPerso2 = findViewById(R.id.act_creer_partie_sp_personnage2_polyvalent);
        spPage3ParcheminPerso2 = findViewById(R.id.act_creer_partie_sp_personnage2_parchemin);
        spPage3RolePerso2 = findViewById(R.id.act_creer_partie_sp_personnage2_role);

        spPage3ChoixPerso3 = findViewById(R.id.act_creer_partie_sp_personnage3);
        spPage3PolyvalentPerso3 = findViewById(R.id.act_creer_partie_sp_personnage3_polyvalent);
        spPage3ParcheminPerso3 = findViewById(R.id.act_creer_partie_sp_personnage3_parchemin);
        spPage3RolePerso3 = findViewById(R.id.act_creer_partie_sp_personnage3_role);

        spPage3ChoixPerso4 = findViewById(R.id.act_creer_partie_sp_personnage4);
        spPage3PolyvalentPerso4 = findViewById(R.id.act_creer_partie_sp_personnage4_polyvalent);
        spPage3ParcheminPerso4 = findViewById(R.id.act_creer_partie_sp_personnage4_parchemin);
        spPage3RolePerso4 = findViewById(R.id.act_creer_partie_sp_personnage4_role);

        tvPage3PolyvalentPerso1 = findViewById(R.id.act_creer_partie_personnage1_polyvalent);
        tvPage3PolyvalentPerso2 = findViewById(R.id.act_creer_partie_personnage2_polyvalent);
        tvPage3PolyvalentPerso3 = findViewById(R.id.act_creer_partie_personnage3_polyvalent);
        tvPage3PolyvalentPerso4 = findViewById(R.id.act_creer_partie_personnage4_polyvalent);

        tvPage3RolePerso1 = findViewById(R.id.act_creer_partie_personnage1_role);
        tvPage3RolePerso2 = findViewById(R.id.act_creer_partie_personnage2_role);
        tvPage3RolePerso3 = findViewById(R.id.act_creer_partie_personnage3_role);
        tvPage3RolePerso4 = findViewById(R.id.act_creer_partie_personnage4_role);

        tvPage3ParcheminPerso1 = findViewById(R.id.act_creer_partie_personnage1_parchemin);
        tvPage3ParcheminPerso2 = findViewById(R.id.act_creer_partie_personnage2_parchemin);
        tvPage3ParcheminPerso3 = findViewById(R.id.act_creer_partie_personnage3_parchemin);
        tvPage3ParcheminPerso4 = findViewById(R.id.act_creer_partie_personnage4_parchemin);
        tvPage3InfosRejoindrePartie = findViewById(R.id.act_test_tab3_tv_rejoindre_partie);

        llPage3ChoixPersos2et3 = findViewById(R.id.act_creer_partie_ll_personnages_1V1);
        llPage3ChoixPersos4 = findViewById(R.id.act_creer_partie_ll_personnages_1V1_4persos);

        ivInfosPersonnage1 = findViewById(R.id.act_creer_partie_iv_infos_personnage1);
        ivInfosPersonnage2 = findViewById(R.id.act_creer_partie_iv_infos_personnage2);
        ivInfosPersonnage3 = findViewById(R.id.act_creer_partie_iv_infos_personnage3);
        ivInfosPersonnage4 = findViewById(R.id.act_creer_partie_iv_infos_personnage4);

        ivInfosPolyvalentPersonnage1 = findViewById(R.id.act_creer_partie_iv_infos_personnage1_polyvalent);
        ivInfosPolyvalentPersonnage2 = findViewById(R.id.act_creer_partie_iv_infos_personnage2_polyvalent);
        ivInfosPolyvalentPersonnage3 = findViewById(R.id.act_creer_partie_iv_infos_personnage3_polyvalent);
        ivInfosPolyvalentPersonnage4 = findViewById(R.id.act_creer_partie_iv_infos_personnage4_polyvalent);

        ivInfosRolePersonnage1 = findViewById(R.id.act_creer_partie_iv_infos_personnage1_role);
        ivInfosRolePersonnage2 = findViewById(R.id.act_creer_partie_iv_infos_personnage2_role);
        ivInfosRolePersonnage3 = findViewById(R.id.act_creer_partie_iv_infos_personnage3_role);
        ivInfosRolePersonnage4 = findViewById(R.id.act_creer_partie_iv_infos_personnage4_role);

        ivInfosParcheminPersonnage1 = findViewById(R.id.act_creer_partie_iv_infos_personnage1_parchemin);
        ivInfosParcheminPersonnage2 = findViewById(R.id.act_creer_partie_iv_infos_personnage2_parchemin);
        ivInfosParcheminPersonnage3 = findViewById(R.id.act_creer_partie_iv_infos_personnage3_parchemin);
        ivInfosParcheminPersonnage4 = findViewById(R.id.act_creer_partie_iv_infos_personnage4_parchemin);

        // Slots 2–4 start hidden and the join hint is shown. The game-type checks below re-show
        // the slots that the joined game needs.
        llPage3ChoixPersos2et3.setVisibility(View.GONE);
        llPage3ChoixPersos4.setVisibility(View.GONE);
        tvPage3InfosRejoindrePartie.setVisibility(View.VISIBLE);

        llPage3ChoixRolePerso1 = findViewById(R.id.act_creer_partie_ll_personnage1_role);
        llPage3ChoixRolePerso2 = findViewById(R.id.act_creer_partie_ll_personnage2_role);
        llPage3ChoixRolePerso3 = findViewById(R.id.act_creer_partie_ll_personnage3_role);
        llPage3ChoixRolePerso4 = findViewById(R.id.act_creer_partie_ll_personnage4_role);

        // The role rows are hidden only for ChacunPourSoi. For every other type this method leaves
        // them at the visibility the layout gives them.
        if (infosPartieARejoindre.typePartie.equals(InfosCreationPartie.TypePartie.ChacunPourSoi))
        {
            llPage3ChoixRolePerso1.setVisibility(View.GONE);
            llPage3ChoixRolePerso2.setVisibility(View.GONE);
            llPage3ChoixRolePerso3.setVisibility(View.GONE);
            llPage3ChoixRolePerso4.setVisibility(View.GONE);
        }

        listeSpinnerChoixPersos = new ArrayList<>();
        listeSpinnerChoixPersos.add(spPage3ChoixPerso1);
        listeSpinnerChoixPersos.add(spPage3ChoixPerso2);
        listeSpinnerChoixPersos.add(spPage3ChoixPerso3);
        listeSpinnerChoixPersos.add(spPage3ChoixPerso4);

        listeSpinnerChoixPolyvalents = new ArrayList<>();
        listeSpinnerChoixPolyvalents.add(spPage3PolyvalentPerso1);
        listeSpinnerChoixPolyvalents.add(spPage3PolyvalentPerso2);
        listeSpinnerChoixPolyvalents.add(spPage3PolyvalentPerso3);
        listeSpinnerChoixPolyvalents.add(spPage3PolyvalentPerso4);

        listeSpinnerChoixRoles = new ArrayList<>();
        listeSpinnerChoixRoles.add(spPage3RolePerso1);
        listeSpinnerChoixRoles.add(spPage3RolePerso2);
        listeSpinnerChoixRoles.add(spPage3RolePerso3);
        listeSpinnerChoixRoles.add(spPage3RolePerso4);

        listeTextViewChoixPolyvalents = new ArrayList<>();
        listeTextViewChoixPolyvalents.add(tvPage3PolyvalentPerso1);
        listeTextViewChoixPolyvalents.add(tvPage3PolyvalentPerso2);
        listeTextViewChoixPolyvalents.add(tvPage3PolyvalentPerso3);
        listeTextViewChoixPolyvalents.add(tvPage3PolyvalentPerso4);

        listeTextViewChoixRoles = new ArrayList<>();
        listeTextViewChoixRoles.add(tvPage3RolePerso1);
        listeTextViewChoixRoles.add(tvPage3RolePerso2);
        listeTextViewChoixRoles.add(tvPage3RolePerso3);
        listeTextViewChoixRoles.add(tvPage3RolePerso4);

        listeImageViewInfosChoixPolyvalents = new ArrayList<>();
        listeImageViewInfosChoixPolyvalents.add(ivInfosPolyvalentPersonnage1);
        listeImageViewInfosChoixPolyvalents.add(ivInfosPolyvalentPersonnage2);
        listeImageViewInfosChoixPolyvalents.add(ivInfosPolyvalentPersonnage3);
        listeImageViewInfosChoixPolyvalents.add(ivInfosPolyvalentPersonnage4);

        listeImageViewInfosChoixRoles = new ArrayList<>();
        listeImageViewInfosChoixRoles.add(ivInfosRolePersonnage1);
        listeImageViewInfosChoixRoles.add(ivInfosRolePersonnage2);
        listeImageViewInfosChoixRoles.add(ivInfosRolePersonnage3);
        listeImageViewInfosChoixRoles.add(ivInfosRolePersonnage4);

        listeImageViewInfosChoixParchemins = new ArrayList<>();
        listeImageViewInfosChoixParchemins.add(ivInfosParcheminPersonnage1);
        listeImageViewInfosChoixParchemins.add(ivInfosParcheminPersonnage2);
        listeImageViewInfosChoixParchemins.add(ivInfosParcheminPersonnage3);
        listeImageViewInfosChoixParchemins.add(ivInfosParcheminPersonnage4);

        listeSpinnerChoixParchemins = new ArrayList<>();
        listeSpinnerChoixParchemins.add(spPage3ParcheminPerso1);
        listeSpinnerChoixParchemins.add(spPage3ParcheminPerso2);
        listeSpinnerChoixParchemins.add(spPage3ParcheminPerso3);
        listeSpinnerChoixParchemins.add(spPage3ParcheminPerso4);

        listeTextViewChoixParchemins = new ArrayList<>();
        listeTextViewChoixParchemins.add(tvPage3ParcheminPerso1);
        listeTextViewChoixParchemins.add(tvPage3ParcheminPerso2);
        listeTextViewChoixParchemins.add(tvPage3ParcheminPerso3);
        listeTextViewChoixParchemins.add(tvPage3ParcheminPerso4);

        // A balancing game hides slot 1's row and replaces the join hint with the balancing
        // explanation.
        if(infosPartieARejoindre.partieDEquilibrage)
        {
            llPage3ChoixPerso1 = findViewById(R.id.act_creer_partie_ll_personnage1);
            llPage3ChoixPerso1.setVisibility(View.GONE);
            tvPage3InfosRejoindrePartie.setText(getResources().getString(R.string.act_liste_parties_en_ligne_bd_inscription_partie_equilibrage_details));
        }

        // UnContreUn3Persos shows slots 2 and 3, and UnContreUn4Persos additionally shows slot 4.
        // Any other type keeps only slot 1.
        if(infosPartieARejoindre.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn3Persos) || infosPartieARejoindre.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn4Persos))
        {
            llPage3ChoixPersos2et3.setVisibility(View.VISIBLE);

            if(infosPartieARejoindre.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn4Persos))
                llPage3ChoixPersos4.setVisibility(View.VISIBLE);
        }

        // These fill calls receive the game to join, unlike the creation-mode versions. They run
        // after the slot lists and row visibility are set.
        creerPartieUtils.remplirSpinnerRoles(infosPartieARejoindre);
        creerPartieUtils.remplirSpinnerPersonnages(infosPartieARejoindre);
        creerPartieUtils.remplirSpinnerReglesSpes(infosPartieARejoindre);
        creerPartieUtils.parametrerListenerIvInfosPersonnages();

        btPrec = findViewById(R.id.act_test_bt_prec);
        btSuiv = findViewById(R.id.act_test_bt_suiv);
        btCreer = findViewById(R.id.act_test_bt_creer);
        btRejoindre = findViewById(R.id.act_test_bt_rejoindre);

        // Only Join is shown here, and btCreer gets no listener. Page-1 and page-2 fields such as
        // etPage1NomPartie stay null in this mode, so demarrerCreationPartie and
        // afficherBDConfirmation must be reached only in creation mode.
        btSuiv.setVisibility(View.INVISIBLE);
        btPrec.setVisibility(View.INVISIBLE);
        btCreer.setVisibility(View.INVISIBLE);
        btRejoindre.setVisibility(View.VISIBLE);

        // Clicking Join sends the player's picks for the joined game through
        // listenerAjouterJoueurAPartie.
        btRejoindre.setOnClickListener(listenerAjouterJoueurAPartie);
    }

    /**
     * Shows the shared loading dialog with the game-creation message. It passes isFinishing() so
     * the dialog helper knows the activity state at that moment.
     */
    void afficherBDchargementPartie()
    {
        bdChargementCreationPartie.afficherBDChargement(this,
                getResources().getString(R.string.creation_partie_en_cours),
                isFinishing(),
                false,
                null);
    }

    /**
     * Same shared loading dialog as afficherBDchargementPartie, with the join message instead.
     * Only one message is therefore on screen at a time, through one instance.
     */
    void afficherBDAjoutAPartie()
    {
        bdChargementCreationPartie.afficherBDChargement(this,
                getResources().getString(R.string.chargement_inscription_partie),
                isFinishing(),
                false,
                null);
    }

    /**
     * Maps the counter to the page that Next slides away: 1 → tab1, 2 → tab2, anything else →
     * null. The null for page 3 is what keeps Next from going past the last page.
     */
    private ScrollView getScrollViewInForeground()
    {
        switch (scrollViewInForeground)
        {
            case 1:
                return scrollViewTab1;

            case 2:
                return scrollViewTab2;
        }

        return null;
    }

    /**
     * Maps the counter to the page that Previous brings back: 2 → tab1, 3 → tab2, anything else →
     * null. Page 1 therefore has nothing to return to.
     */
    private ScrollView getLayoutOnTheLeft()
    {
        switch (scrollViewInForeground)
        {
            case 2:
                return scrollViewTab1;

            case 3:
                return scrollViewTab2;
        }

        return null;
    }

    /**
     * Copies the name field into infosCreationPartie only now, at confirm time, so the latest text
     * is the one sent. An empty field is sent as an empty string, even though the summary dialog
     * showed the unnamed-game text.
     */
    private void demarrerCreationPartie(boolean partie1Contre1)
    {
        creerPartieUtils.infosCreationPartie.setNomPartie(etPage1NomPartie.getText().toString());
        // The flag comes from the summary dialog's confirm listener. True selects the one-on-one
        // creation call, which is used for both UnContreUn types.
        if(!partie1Contre1)
            creerPartieCloudFunctionsUtils.creerPartieEnBackground(creerPartieUtils.infosCreationPartie);
        else
            creerPartieCloudFunctionsUtils.creerPartie1Contre1EnBackground(creerPartieUtils.infosCreationPartie);
    }

    /**
     * Join-button listener. Both one-on-one types use the dedicated join call, and every other
     * type uses the general one. Each call receives the joined game and the player's selections
     * held in creerPartieUtils.infosCreationPartie.
     */
    private final View.OnClickListener listenerAjouterJoueurAPartie = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(infosPartieARejoindre.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn3Persos || infosPartieARejoindre.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn4Persos)
                creerPartieCloudFunctionsUtils.rejoindrePartieUnContreUnEnBackground(infosPartieARejoindre, creerPartieUtils.infosCreationPartie);
            else
                creerPartieCloudFunctionsUtils.rejoindrePartieEnBackground(infosPartieARejoindre, creerPartieUtils.infosCreationPartie);
        }
    };

    /**
     * Positive-button listener of the creation summary dialog. It chooses the creation call with
     * the same one-on-one test the join listener uses.
     */
    private final DialogInterface.OnClickListener listenerValiderCreationPArtie = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if(creerPartieUtils.infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn3Persos
                    || creerPartieUtils.infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn4Persos)
                demarrerCreationPartie(true);
            else
                demarrerCreationPartie(false);
        }
    };

    /**
     * Opens the creation summary dialog and fills each of its fields from
     * creerPartieUtils.infosCreationPartie and the name field. Confirming calls
     * listenerValiderCreationPArtie, and cancelling uses the DialogBuilderUtil defaults.
     */
    private void afficherBDConfirmation()
    {
        int reglesSpesId;

        int idLayout = R.layout.boitedialogue_resumecrationpartie;

        // show() is called before any lookup because an AlertDialog installs its content view when
        // shown. A findViewById on the dialog before that would return null.
        final AlertDialog bdConfirmationCreation =
                DialogBuilderUtil.creerBoiteDialogue(idLayout,
                        this,
                        getResources().getString(R.string.act_creer_partie_confirmer_creation),
                        getResources().getString(R.string.creer),
                        getResources().getString(R.string.annuler),
                        listenerValiderCreationPArtie,
                        DialogBuilderUtil.bdDefaultListener,
                        DialogBuilderUtil.bdDefaultCancelListener).show();

        LinearLayoutCompat llPerso23 = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_ll_perso_2_3);
        LinearLayoutCompat llPerso4 = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_ll_perso_4);

        TextView tvNomPartie = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_nom_partie);

        String nomPartie = etPage1NomPartie.getText().toString();
        // The empty-name fallback only changes what the dialog displays; demarrerCreationPartie
        // still sends the raw field text.
        if (nomPartie != null && !nomPartie.isEmpty())
            tvNomPartie.setText(nomPartie);
        else
            tvNomPartie.setText(getResources().getString(R.string.partie_sans_nom));

        TextView tvTypePartie = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_type_partie);
        tvTypePartie.setText(getResources().getString(creerPartieUtils.infosCreationPartie.getTypePartie().resId));
        TextView tvTypePlateau = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_type_plateau);
        // For a Personnalise board, the type label is a format string that receives the custom
        // board's name; every other board type shows its label unchanged.
        String libelleTypePlateau = getResources().getString(creerPartieUtils.infosCreationPartie.getTypePlateau().resId);
        String libelleTypePlateauFinal;
        libelleTypePlateauFinal = (creerPartieUtils.infosCreationPartie.getTypePlateau() == InfosCreationPartie.TypePlateau.Personnalise) ? String.format(libelleTypePlateau, creerPartieUtils.infosCreationPartie.getInfosPlateauPerso().getNom()) : libelleTypePlateau;
        tvTypePlateau.setText(libelleTypePlateauFinal);

        TextView tvNbTours = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_nb_tours);
        tvNbTours.setText(String.valueOf(creerPartieUtils.infosCreationPartie.getNbTours()));

        TextView tvRepopObj = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_repop_obj);
        // On an Aleatoire board, the repeat frequency 2, 3, 4 or 5 picks one of four texts, and
        // any other value leaves the layout's text in place. On other boards the stored
        // toursRepopObj text is shown, or "jamais" when it is empty.
        if(creerPartieUtils.infosCreationPartie.getTypePlateau() == InfosCreationPartie.TypePlateau.Aleatoire)
        {
            switch(creerPartieUtils.infosCreationPartie.getFreqRepopObjet())
            {
                case 2:
                    tvRepopObj.setText(getResources().getString(R.string.act_creer_partie_tours_repop_2_tours));
                    break;

                case 3:
                    tvRepopObj.setText(getResources().getString(R.string.act_creer_partie_tours_repop_3_tours));
                    break;

                case 4:
                    tvRepopObj.setText(getResources().getString(R.string.act_creer_partie_tours_repop_4_tours));
                    break;

                case 5:
                    tvRepopObj.setText(getResources().getString(R.string.act_creer_partie_tours_repop_5_tours));
                    break;
            }
        }
        else
        {
            if(!creerPartieUtils.infosCreationPartie.getToursRepopObj().isEmpty())
                tvRepopObj.setText(creerPartieUtils.infosCreationPartie.getToursRepopObj());
            else
                tvRepopObj.setText(getResources().getString(R.string.jamais));
        }

        TextView tvNbJoueursMin = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_titre_nb_joueurs_min);
        TextView tvNbJoueursMax = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_titre_nb_joueurs_max);
        TextView tvNbJoueursMinValeur = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_nb_joueurs_min);
        tvNbJoueursMinValeur.setText(String.valueOf(creerPartieUtils.infosCreationPartie.getNbJoueursMin()));

        TextView tvNbJoueursMaxValeur = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_nb_joueurs_max);
        // When min and max differ, both rows appear, e.g. min 2 and max 4. When they are equal,
        // e.g. both 3, one row shows 3 under the combined min/max title and the max row is hidden.
        if(creerPartieUtils.infosCreationPartie.getNbJoueursMin() != creerPartieUtils.infosCreationPartie.getNbJoueursMax())
        {
            tvNbJoueursMin.setText(getResources().getString(R.string.act_creer_partie_nb_joueurs_min));
            tvNbJoueursMax.setVisibility(View.VISIBLE);
            tvNbJoueursMaxValeur.setVisibility(View.VISIBLE);
            tvNbJoueursMaxValeur.setText(String.valueOf(creerPartieUtils.infosCreationPartie.getNbJoueursMax()));
        }
        else
        {
            tvNbJoueursMin.setText(getResources().getString(R.string.act_creer_partie_nb_joueurs_minmax));
            tvNbJoueursMax.setVisibility(View.GONE);
            tvNbJoueursMaxValeur.setVisibility(View.GONE);
        }

        TextView tvDureeTour = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_duree_tour);
        // The turn-duration label is shown through the string resource id stored in
        // infosCreationPartie.
        tvDureeTour.setText(getResources().getString(creerPartieUtils.infosCreationPartie.getResIdDureeMaxtour()));

        TextView tvObj1 = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_obj1);
        // An item id of 0 means no starting item and shows "aucun"; any other id is resolved
        // through Objet.TypeObjet.nameFromId.
        if(creerPartieUtils.infosCreationPartie.getIdObj1() == 0)
            tvObj1.setText(getResources().getString(R.string.aucun));
        else
            tvObj1.setText(Objet.TypeObjet.nameFromId((creerPartieUtils.infosCreationPartie.getIdObj1()), ActivityCreerRejoindrePartie.this));

        TextView tvObj2 = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_obj2);
        if(creerPartieUtils.infosCreationPartie.getIdObj2() == 0)
            tvObj2.setText(getResources().getString(R.string.aucun));
        else
            tvObj2.setText(Objet.TypeObjet.nameFromId((creerPartieUtils.infosCreationPartie.getIdObj2()), ActivityCreerRejoindrePartie.this));

        // One index per slot into three parallel selection lists: characters, special rules and
        // parchemins, all read at the same position. Slot 1 uses 0, slots 2–3 use 1–2, and slot 4
        // uses 3.
        int indexSelectionne = 0;

        TextView tvPerso1 = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso1);
        // Slot 1 is always displayed, so the character, rule and parchemin lists must each hold at
        // least one entry for every game type.
        tvPerso1.setText(getResources().getString(PersonnageInformations.RacePersonnage.getFromId((creerPartieUtils.infosCreationPartie.getListeIdsPersosSelectionnes().get(indexSelectionne).getIntValue())).getResIdNomPerso()));

        // Race id 2 is the versatile character, which carries special rules
        TextView tvPerso1Polyvalent = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso1_polyvalent);
        // The rules text shows only when a rule is selected (id not -1) on race 2. Only the first
        // details string is used, rendered as HTML with the helper's image getter. The visibility
        // is set on both branches, so no state depends on the layout default.
        if((creerPartieUtils.infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(indexSelectionne).getIntValue() != -1) && (creerPartieUtils.infosCreationPartie.getListeIdsPersosSelectionnes().get(indexSelectionne).getIntValue() == 2))
        {
            tvPerso1Polyvalent.setVisibility(View.VISIBLE);
            reglesSpesId = creerPartieUtils.infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(indexSelectionne).getIntValue();
            ReglesSpeciales reglesSpeciales = ReglesSpeciales.fromId(reglesSpesId);
            tvPerso1Polyvalent.setText(Html.fromHtml(getResources().getString(reglesSpeciales.getResDetails().get(0)), Html.FROM_HTML_MODE_LEGACY, creerPartieUtils.htmlImgGetter, null));
        }
        else
            tvPerso1Polyvalent.setVisibility(View.GONE);

        TextView tvPerso1Parchemin = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso1_parchemin);
        // A parchemin id of -1 means none is selected for the slot, and its row is hidden.
        if(creerPartieUtils.infosCreationPartie.getListeIdsParcheminsSelectionnes().get(indexSelectionne).getIntValue() == -1)
            tvPerso1Parchemin.setVisibility(View.GONE);
        else
        {
            tvPerso1Parchemin.setVisibility(View.VISIBLE);
            int parcheminsId = creerPartieUtils.infosCreationPartie.getListeIdsParcheminsSelectionnes().get(indexSelectionne).getIntValue();
            InfosParchemins infosParcheminPerso1 = InfosParchemins.getFromId(parcheminsId);
            tvPerso1Parchemin.setText(Html.fromHtml(getResources().getString(infosParcheminPerso1.getResIdNomHtml()), Html.FROM_HTML_MODE_LEGACY, creerPartieUtils.htmlImgGetter, null));
        }

        // Slots 2 and 3 are filled only for the two one-on-one types, which read indices 1 and 2.
        // The three selection lists therefore need at least three entries for those types.
        if((creerPartieUtils.infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn3Persos) || (creerPartieUtils.infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn4Persos))
        {
            indexSelectionne = 1;

            llPerso23.setVisibility(View.VISIBLE);

            TextView tvPerso2 = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso2);
            tvPerso2.setText(getResources().getString(PersonnageInformations.RacePersonnage.getFromId((creerPartieUtils.infosCreationPartie.getListeIdsPersosSelectionnes().get(indexSelectionne).getIntValue())).getResIdNomPerso()));

            TextView tvPerso2Polyvalent = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso2_polyvalent);
            if((creerPartieUtils.infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(indexSelectionne).getIntValue() != -1) && (creerPartieUtils.infosCreationPartie.getListeIdsPersosSelectionnes().get(indexSelectionne).getIntValue() == 2))
            {
                tvPerso2Polyvalent.setVisibility(View.VISIBLE);
                reglesSpesId = creerPartieUtils.infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(indexSelectionne).getIntValue();
                ReglesSpeciales reglesSpeciales = ReglesSpeciales.fromId(reglesSpesId);
                tvPerso2Polyvalent.setText(Html.fromHtml(getResources().getString(reglesSpeciales.getResDetails().get(0)), Html.FROM_HTML_MODE_LEGACY, creerPartieUtils.htmlImgGetter, null));
            }
            else
                tvPerso2Polyvalent.setVisibility(View.GONE);

            TextView tvPerso2Parchemin = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso2_parchemin);
            if(creerPartieUtils.infosCreationPartie.getListeIdsParcheminsSelectionnes().get(indexSelectionne).getIntValue() == -1)
                tvPerso2Parchemin.setVisibility(View.GONE);
            else
            {
                tvPerso2Parchemin.setVisibility(View.VISIBLE);
                int parcheminsId = creerPartieUtils.infosCreationPartie.getListeIdsParcheminsSelectionnes().get(indexSelectionne).getIntValue();
                InfosParchemins infosParcheminPerso2 = InfosParchemins.getFromId(parcheminsId);
                tvPerso2Parchemin.setText(Html.fromHtml(getResources().getString(infosParcheminPerso2.getResIdNomHtml()), Html.FROM_HTML_MODE_LEGACY, creerPartieUtils.htmlImgGetter, null));
            }

            // Slot 3 repeats slot 2's three lookups at list position 2.
            indexSelectionne = 2;

            TextView tvPerso3 = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso3);
            tvPerso3.setText(getResources().getString(PersonnageInformations.RacePersonnage.getFromId((creerPartieUtils.infosCreationPartie.getListeIdsPersosSelectionnes().get(indexSelectionne).getIntValue())).getResIdNomPerso()));

            TextView tvPerso3Polyvalent = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso3_polyvalent);
            if((creerPartieUtils.infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(indexSelectionne).getIntValue() != -1) && (creerPartieUtils.infosCreationPartie.getListeIdsPersosSelectionnes().get(indexSelectionne).getIntValue() == 2))
            {
                tvPerso3Polyvalent.setVisibility(View.VISIBLE);
                reglesSpesId = creerPartieUtils.infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(indexSelectionne).getIntValue();
                ReglesSpeciales reglesSpeciales = ReglesSpeciales.fromId(reglesSpesId);
                tvPerso3Polyvalent.setText(Html.fromHtml(getResources().getString(reglesSpeciales.getResDetails().get(0)), Html.FROM_HTML_MODE_LEGACY, creerPartieUtils.htmlImgGetter, null));
            }
            else
                tvPerso3Polyvalent.setVisibility(View.GONE);

            TextView tvPerso3Parchemin = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso3_parchemin);
            if(creerPartieUtils.infosCreationPartie.getListeIdsParcheminsSelectionnes().get(indexSelectionne).getIntValue() == -1)
                tvPerso3Parchemin.setVisibility(View.GONE);
            else
            {
                tvPerso3Parchemin.setVisibility(View.VISIBLE);
                int parcheminsId = creerPartieUtils.infosCreationPartie.getListeIdsParcheminsSelectionnes().get(indexSelectionne).getIntValue();
                InfosParchemins infosParcheminPerso3 = InfosParchemins.getFromId(parcheminsId);
                tvPerso3Parchemin.setText(Html.fromHtml(getResources().getString(infosParcheminPerso3.getResIdNomHtml()), Html.FROM_HTML_MODE_LEGACY, creerPartieUtils.htmlImgGetter, null));
            }
        }
        else
            llPerso23.setVisibility(View.GONE);

        // Slot 4 is filled only for UnContreUn4Persos and reads index 3, so the lists need four
        // entries there. Every other type hides the row.
        if(creerPartieUtils.infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn4Persos)
        {
            llPerso4.setVisibility(View.VISIBLE);

            indexSelectionne = 3;
            TextView tvPerso4 = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso4);
            tvPerso4.setText(getResources().getString(PersonnageInformations.RacePersonnage.getFromId((creerPartieUtils.infosCreationPartie.getListeIdsPersosSelectionnes().get(indexSelectionne).getIntValue())).getResIdNomPerso()));

            TextView tvPerso4Polyvalent = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso4_polyvalent);
            if((creerPartieUtils.infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(indexSelectionne).getIntValue() != -1) && (creerPartieUtils.infosCreationPartie.getListeIdsPersosSelectionnes().get(indexSelectionne).getIntValue() == 2))
            {
                tvPerso4Polyvalent.setVisibility(View.VISIBLE);
                reglesSpesId = creerPartieUtils.infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(indexSelectionne).getIntValue();
                ReglesSpeciales reglesSpeciales = ReglesSpeciales.fromId(reglesSpesId);
                tvPerso4Polyvalent.setText(Html.fromHtml(getResources().getString(reglesSpeciales.getResDetails().get(0)), Html.FROM_HTML_MODE_LEGACY, creerPartieUtils.htmlImgGetter, null));
            }
            else
                tvPerso4Polyvalent.setVisibility(View.GONE);

            TextView tvPerso4Parchemin = bdConfirmationCreation.findViewById(R.id.bd_confir_crea_partie_tv_perso4_parchemin);
            if(creerPartieUtils.infosCreationPartie.getListeIdsParcheminsSelectionnes().get(indexSelectionne).getIntValue() == -1)
                tvPerso4Parchemin.setVisibility(View.GONE);
            else
            {
                tvPerso4Parchemin.setVisibility(View.VISIBLE);
                int parcheminsId =creerPartieUtils.infosCreationPartie.getListeIdsParcheminsSelectionnes().get(indexSelectionne).getIntValue();
                InfosParchemins infosParcheminPerso4 = InfosParchemins.getFromId(parcheminsId);
                tvPerso4Parchemin.setText(Html.fromHtml(getResources().getString(infosParcheminPerso4.getResIdNomHtml()), Html.FROM_HTML_MODE_LEGACY, creerPartieUtils.htmlImgGetter, null));
            }
        }
        else
            llPerso4.setVisibility(View.GONE);
    }


    /**
     * Animation listener for Previous. It holds the page being brought back and makes it visible
     * when the slide starts.
     */
    private static class AppAnimListener implements Animation.AnimationListener
    {
        ScrollView scrollView;

        public AppAnimListener(ScrollView scrollView)
        {
            this.scrollView = scrollView;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            // Showing the page at animation start lets the incoming slide be drawn. Setting it at
            // the end would make the page pop in after an invisible animation.
            scrollView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    /**
     * Animation listener for Next. It holds the page being moved away and hides it once the slide
     * ends.
     */
    private static class DispAnimListener implements Animation.AnimationListener
    {
        ScrollView scrollView;

        public DispAnimListener(ScrollView scrollView)
        {
            this.scrollView = scrollView;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Hiding at animation end lets the slide-out play fully before the page leaves the
            // layout as GONE.
            scrollView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }
}
