/*
 * Builds and wires the create-or-join game form of ActivityCreerRejoindrePartie: it fills its
 * spinners with adapters, installs selection listeners that write every choice into one
 * InfosCreationPartie, and shows or hides views as choices affect each other. The game-type and
 * board-type listeners drive a recalculation chain. majSpinnerChoixPlateau filters the user's
 * custom boards by the type's player-count rule, then gererLayoutsNbDeJoueurs,
 * gererLayoutsNbDeTours and remplirSpinnerNbJoueursMinMax derive fixed or selectable player and
 * turn counts. Up to four per-slot spinners (character, special rule, role, scroll) write into
 * index-aligned lists, and a rule or scroll change reruns checkParcheminsSelectionnes, which can
 * reset a slot's scroll to none. Info icons open dialogs built from the current selection.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.achats.InfosParchemins;
import com.alvabex.fantasyracing.activities.utils.DialogBuilderUtil;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosJoueur;
import com.alvabex.fantasyracing.cloudcode.localdata.InfosPlateauPerso;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.moteurgraphique.utils.LocalImageGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CreerPartieUtils {

    /**
     * Tag passed to StickyApp.log by every listener that dumps the creation state after a change.
     */
    private static final String LOG_TAG;

    static {
        LOG_TAG = "CreerPartieUtils";
    }

    /**
     * Activity that owns every view this class touches; each method reads and writes its spinners,
     * text views and layouts directly, so all calls must happen after those views exist.
     */
    ActivityCreerRejoindrePartie actCreerPartie;
    /**
     * Single accumulator for the game being configured; listeners overwrite its fields in place,
     * so the last selection event wins for each setting.
     */
    InfosCreationPartie infosCreationPartie;
    /**
     * Raw list of the current user's custom boards, reloaded from InfosJoueur each time
     * majSpinnerChoixPlateau runs; it stays null until then.
     */
    List<InfosPlateauPerso> listePlateauxPersos;
    /**
     * Subset of listePlateauxPersos that suits the current game type, kept in the same order as
     * the board spinner, so a spinner position is used directly as an index into this list.
     */
    List<InfosPlateauPerso> listePlateauxPersosCompatibles;

    // Utilisé pour le sélecteur du nombre de joueur min/max.
    private int spNbJoueursValeurMin;
    /**
     * Together with spNbJoueursValeurMin, these fields let the min/max listeners turn a spinner
     * position back into a player count: count = min + position × step, e.g. with min 6 and step
     * 3, position 2 gives 12.
     */
    private int spNbJoueursValeurStep;
    // Constantes utilisés pour le sélecteur du temps de jeu max par tour.
    static final int DUREE_TOUR_SANS_LIMITE = Integer.MAX_VALUE;
    /**
     * Turn-length limits are expressed in milliseconds, e.g. 15 × 60 × 1000 = 900,000 ms;
     * Integer.MAX_VALUE stands for an unlimited turn.
     */
    static final int DUREE_TOUR_15MIN_MS = 15 * 60 * 1000; // 15 min
    static final int DUREE_TOUR_30MIN_MS = 30 * 60 * 1000; // 30 min
    static final int DUREE_TOUR_60MIN_MS = 60 * 60 * 1000; // 1h
    /**
     * The 45 min constant is declared after the 1h one, but remplirSpinnerDureeMaximaleTour tests
     * them in ascending order (15, 30, 45, 60 min, 3h), which sets the order shown in the spinner.
     */
    static final int DUREE_TOUR_45MIN_MS = 45 * 60 * 1000; // 45 min
    /**
     * 3h = 10,800,000 ms and 6h = 21,600,000 ms, both far below Integer.MAX_VALUE (2,147,483,647),
     * so the int products do not overflow.
     */
    static final int DUREE_TOUR_3HEUR_MS = 3 * 60 * 60 * 1000; // 3h
    static final int DUREE_TOUR_6HEUR_MS = 6 * 60 * 60 * 1000; // 6h
    // Correspondance entre un indice (spinner) et un temps (ms) pour la durée maximale d'un tour.
    private final Map<Integer, Integer> tempsDeJeuSpinnerDureeMaxTour = new HashMap<>();
    // Correspondance entre un indice (spinner) et un id de parchemin.
    // Elle est utilisée pour les spinners de choix de parchemins d'un personnage.
    List<Map<Integer, Integer>> listeMapAssocIndexSpinnerIdParchemin = new ArrayList<>();
    // Utilisé pour le sélecteur du nombre de tours en ChacunPourSoi.
    int nbToursDeJeuEnChacunPourSoi;
    // Utilisé pour le sélecteur du type de partie.
    boolean selectPrecSpinnerTypePartieEquipe;
    // HtmlImageGetter
    Html.ImageGetter htmlImgGetter;

    /**
     * Only builds the shared state; no spinner is filled here, so the activity must call the
     * remplir... methods itself to populate the form.
     */
    public CreerPartieUtils(ActivityCreerRejoindrePartie actCreerPartie) {
        this.actCreerPartie = actCreerPartie;
        // A fresh InfosCreationPartie per instance, so creating a new CreerPartieUtils discards
        // any earlier choices.
        infosCreationPartie = new InfosCreationPartie();
        // Liste des plateaux persos compatibles en fonction du type de la partie choisi.
        listePlateauxPersosCompatibles = new ArrayList<>();
        // One image getter is reused by every HTML rendering in this class (spinner labels and
        // detail dialogs), so inline images in resource strings resolve the same way everywhere.
        htmlImgGetter = new LocalImageGetter(actCreerPartie);
    }

    /**
     * Création des boîtes de dialogue d'affichage des détails d'une race, d'une règle spéciale,
     * d'un parchemin, ...
     */

    private void afficherBoiteDialogueDetailsPerso(int idPerso) {
        // Looks up the race enum from the stored character id; an id that matches no race yields
        // no dialog and only a non-fatal report.
        PersonnageInformations.RacePersonnage rp = PersonnageInformations.RacePersonnage.getFromId(idPerso);
        if (rp != null) {
            String titre = actCreerPartie.getResources().getString(R.string.details);
            String msg = PersonnageInformations.RacePersonnage.detailsPersonnage(actCreerPartie, rp);
            String btnText = actCreerPartie.getResources().getString(R.string.ok);
            DialogBuilderUtil.creerBoiteDialogueHTML(actCreerPartie, titre, msg, btnText, DialogBuilderUtil.bdDefaultListener, DialogBuilderUtil.bdDefaultCancelListener,  htmlImgGetter).show();
        }
        else {
            // recordException sends a non-fatal report to Crashlytics, so a bad id is logged
            // without crashing and the user simply sees nothing happen.
            FirebaseCrashlytics.getInstance().recordException(new Exception("CreerPartieUtils::afficherBoiteDialogueDetailsPerso() race perso inconnue pour id : " + idPerso));
        }
    }

    /**
     * Same pattern as the race dialog, but for the polyvalent special rule picked for a human; an
     * id with no matching rule is reported instead of shown.
     */
    private void afficherBoiteDialogueDetailsRegleSpe(int idRegleSpe) {
        ReglesSpeciales rs = ReglesSpeciales.fromId(idRegleSpe);
        if (rs != null) {
            // The title comes from the first entry of getResDetails, while the body comes from the
            // second entry of getResDetailsRegleBonus, not from getResDetails.
            String titre = actCreerPartie.getResources().getString(rs.getResDetails().get(0));
            String msg = actCreerPartie.getResources().getString(rs.getResDetailsRegleBonus().get(1));
            String btnText = actCreerPartie.getResources().getString(R.string.ok);
            DialogBuilderUtil.creerBoiteDialogueHTML(actCreerPartie, titre, true, msg, btnText, DialogBuilderUtil.bdDefaultListener, DialogBuilderUtil.bdDefaultCancelListener, htmlImgGetter).show();
        }
        else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("CreerPartieUtils::afficherBoiteDialogueDetailsRegleSpe() regle spe inconnue pour id : " + idRegleSpe));
        }
    }

    /**
     * Unlike the other detail dialogs, this one has no null check on the role, so callers must
     * pass a role that fromId actually found.
     */
    private void afficherBoiteDialogueDetailsRole(ReglesSpeciales role) {
        String titre = actCreerPartie.getResources().getString(role.getResDetails().get(0));
        String msg = actCreerPartie.getResources().getString(role.getResDetails().get(1));
        String btnText = actCreerPartie.getResources().getString(R.string.ok);
        // Title and body are both taken from getResDetails, entries 0 and 1, and rendered as HTML
        // with the shared image getter.
        DialogBuilderUtil.creerBoiteDialogueHTML(actCreerPartie, titre, true, msg, btnText, DialogBuilderUtil.bdDefaultListener, DialogBuilderUtil.bdDefaultCancelListener, htmlImgGetter).show();
    }

    /**
     * -1 is the value the scroll listeners store for the none entry (or when nothing is selected),
     * so it is handled here with a toast instead of a lookup.
     */
    private void afficherBoiteDialogueDetailsParchemin(int idParchemin) {
        if (idParchemin != -1) {
            InfosParchemins parchemin = InfosParchemins.getFromId(idParchemin);
            String titre = actCreerPartie.getResources().getString(parchemin.getResIdNom());
            String msg = actCreerPartie.getResources().getString(parchemin.getResIdDesc());
            String btnText = actCreerPartie.getResources().getString(R.string.ok);
            DialogBuilderUtil.creerBoiteDialogue(actCreerPartie, titre, msg, btnText, DialogBuilderUtil.bdDefaultListener, DialogBuilderUtil.bdDefaultCancelListener).show();
        }
        else {
            // Aucun parchemin sélectionné.
            String msg = actCreerPartie.getResources().getString(R.string.act_creer_partie_toast_pas_de_parchemin_selectionn);
            // A toast on the UI thread tells the user there is no scroll to describe for this
            // slot.
            StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Lié aux onglets passerelle d'infos sur les personnages (ImageView : ivInfosPersonnage1 2
     * 3 4, ivInfosPolyvalent..., ivInfosParchemin... et ivInfosRole...).
     */
    void parametrerListenerIvInfosPersonnages() {
        // Joueur 1
        actCreerPartie.ivInfosPersonnage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each slot's icons read their index (0 for player 1 through 3 for player 4) from
                // the selection lists when clicked, not when wired, so later spinner changes are
                // reflected; those lists must hold at least four entries.
                afficherBoiteDialogueDetailsPerso(infosCreationPartie.getListeIdsPersosSelectionnes().get(0).getIntValue());
            }
        });
        actCreerPartie.ivInfosPolyvalentPersonnage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the slot's polyvalent rule id; for non-human characters the stored
                // value is -1, and afficherBoiteDialogueDetailsRegleSpe only shows a dialog when
                // the lookup finds a rule.
                afficherBoiteDialogueDetailsRegleSpe(infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(0).getIntValue());
            }
        });
        actCreerPartie.ivInfosParcheminPersonnage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slot with no scroll stores -1, which afficherBoiteDialogueDetailsParchemin
                // turns into a toast rather than a dialog.
                afficherBoiteDialogueDetailsParchemin(infosCreationPartie.getListeIdsParcheminsSelectionnes().get(0).getIntValue());
            }
        });
        actCreerPartie.ivInfosRolePersonnage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role id is converted to its enum before the call, because
                // afficherBoiteDialogueDetailsRole takes the enum and does not look it up itself.
                afficherBoiteDialogueDetailsRole(ReglesSpeciales.fromId(infosCreationPartie.getListeIdsRolesSelectionnes().get(0).getIntValue()));
            }
        });
        // Joueur 2
        actCreerPartie.ivInfosPersonnage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Player 2 block: identical wiring to player 1, reading index 1 of each selection
                // list.
                afficherBoiteDialogueDetailsPerso(infosCreationPartie.getListeIdsPersosSelectionnes().get(1).getIntValue());
            }
        });
        actCreerPartie.ivInfosPolyvalentPersonnage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsRegleSpe(infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(1).getIntValue());
            }
        });
        actCreerPartie.ivInfosParcheminPersonnage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsParchemin(infosCreationPartie.getListeIdsParcheminsSelectionnes().get(1).getIntValue());
            }
        });
        actCreerPartie.ivInfosRolePersonnage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsRole(ReglesSpeciales.fromId(infosCreationPartie.getListeIdsRolesSelectionnes().get(1).getIntValue()));
            }
        });
        // Joueur 3
        actCreerPartie.ivInfosPersonnage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Player 3 block, reading index 2 of each selection list.
                afficherBoiteDialogueDetailsPerso(infosCreationPartie.getListeIdsPersosSelectionnes().get(2).getIntValue());
            }
        });
        actCreerPartie.ivInfosPolyvalentPersonnage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsRegleSpe(infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(2).getIntValue());
            }
        });
        actCreerPartie.ivInfosParcheminPersonnage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsParchemin(infosCreationPartie.getListeIdsParcheminsSelectionnes().get(2).getIntValue());
            }
        });
        actCreerPartie.ivInfosRolePersonnage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsRole(ReglesSpeciales.fromId(infosCreationPartie.getListeIdsRolesSelectionnes().get(2).getIntValue()));
            }
        });
        // Joueur 4
        actCreerPartie.ivInfosPersonnage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Player 4 block, reading index 3, the last of the four slots.
                afficherBoiteDialogueDetailsPerso(infosCreationPartie.getListeIdsPersosSelectionnes().get(3).getIntValue());
            }
        });
        actCreerPartie.ivInfosPolyvalentPersonnage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsRegleSpe(infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(3).getIntValue());
            }
        });
        actCreerPartie.ivInfosParcheminPersonnage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsParchemin(infosCreationPartie.getListeIdsParcheminsSelectionnes().get(3).getIntValue());
            }
        });
        actCreerPartie.ivInfosRolePersonnage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afficherBoiteDialogueDetailsRole(ReglesSpeciales.fromId(infosCreationPartie.getListeIdsRolesSelectionnes().get(3).getIntValue()));
            }
        });
    }

    /**
     * Gestion de l'affichage du layout des choix des rôles en fonction du type de partie.
     */
    private void gererLayoutsRoles() {
        // Roles only exist when players are grouped, so free-for-all hides all four role rows and
        // every other type, teams or 1v1, shows them.
        if (infosCreationPartie.getTypePartie().equals(InfosCreationPartie.TypePartie.ChacunPourSoi)) {
            actCreerPartie.llPage3ChoixRolePerso1.setVisibility(View.GONE);
            actCreerPartie.llPage3ChoixRolePerso2.setVisibility(View.GONE);
            actCreerPartie.llPage3ChoixRolePerso3.setVisibility(View.GONE);
            actCreerPartie.llPage3ChoixRolePerso4.setVisibility(View.GONE);
        }
        else {
            actCreerPartie.llPage3ChoixRolePerso1.setVisibility(View.VISIBLE);
            actCreerPartie.llPage3ChoixRolePerso2.setVisibility(View.VISIBLE);
            actCreerPartie.llPage3ChoixRolePerso3.setVisibility(View.VISIBLE);
            actCreerPartie.llPage3ChoixRolePerso4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remplissage des spinners.
     */

    // Onglet 1

    /**
     * Remplissage du spinner activité_creer_partie - sélection du type de partie à créer.
     */
    void remplirSpinnerTypeDeParties() {
        // Une classe ArrayAdapter est créé avec le context (activité) et l'item view layout (le défaut ici).
        ArrayAdapter<String> spinnerTypeDePartieAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
        // On ajoute les chaines des différents types de partie.
        spinnerTypeDePartieAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_cps));
        // The add order fixes the spinner positions the listener relies on: 0 free-for-all, 1–3
        // teams of 2, 3 or 4, 4 is 1v1 with 3 characters, 5 is 1v1 with 4 characters.
        spinnerTypeDePartieAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_eq_2_joueurs));
        spinnerTypeDePartieAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_eq_3_joueurs));
        spinnerTypeDePartieAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_eq_4_joueurs));
        spinnerTypeDePartieAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_1v1_3persos));
        spinnerTypeDePartieAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_1v1_4persos));
        // Choix du layout se gère avec setDropDownViewResource(),
        // De plus, on utilise le layout du système Android (simple spinner_dropdown_item).
        spinnerTypeDePartieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // On lie l'adapter au spinner (auquel les items sont rajoutés).
        selectPrecSpinnerTypePartieEquipe = false;
        // The flag is reset before the adapter is attached, so the first switch away from
        // free-for-all records the turn count again.
        actCreerPartie.spPage1TypeDePartie.setAdapter(spinnerTypeDePartieAdapter);
        // Listener pour savoir quel est le type de partie choisi
        actCreerPartie.spPage1TypeDePartie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Par défaut.
                int typePartie1V1 = 0;
                // Local flags carry the 1v1 decision past the shared layout calls below, where
                // they choose which character rows to show.
                int is1v1deux4Persos = 0;

                // Position 0 is the only free-for-all entry; every other position is a grouped
                // mode with a fixed turn count.
                if (position == 0) {
                    // Chacun pour soi.
                    selectPrecSpinnerTypePartieEquipe = false;
                    actCreerPartie.tvPage1InfosTypeDePartie.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_infos_cps));
                    infosCreationPartie.setTypePartie(InfosCreationPartie.TypePartie.ChacunPourSoi);
                }
                else {
                    // The flag records that the previous choice was already a grouped mode, so
                    // moving between team sizes does not overwrite the remembered free-for-all
                    // turn count.
                    if (!selectPrecSpinnerTypePartieEquipe) {
                        // On mémorise le nombre de tours choisi en chacun pour soi.
                        selectPrecSpinnerTypePartieEquipe = true;
                        // The turns spinner lists 5..15, so position + 5 gives the count; e.g.
                        // position 3 stores 8 turns, which gererLayoutsNbDeTours restores when
                        // free-for-all is picked again.
                        nbToursDeJeuEnChacunPourSoi = (int) actCreerPartie.spPage2ChoixNbTours.getSelectedItemId() + 5;
                    }
                    // Grouped modes always play 10 turns; gererLayoutsNbDeTours sets the same
                    // value and shows it as fixed text.
                    infosCreationPartie.setNbTours(10);
                    // On a choisit une partie par équipe. Gestion du type par équipe
                    if (position > 3) {
                        // 1V1
                        actCreerPartie.tvPage1InfosTypeDePartie.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_infos_1v1));
                        // Both 1v1 variants share this branch; position 4 is 3 characters per
                        // player and position 5 is 4.
                        if (position == 4) {
                            // 3 pers/Joueur
                            infosCreationPartie.setTypePartie(InfosCreationPartie.TypePartie.UnContreUn3Persos);
                        }
                        else {
                            // 4 pers/joueur
                            infosCreationPartie.setTypePartie(InfosCreationPartie.TypePartie.UnContreUn4Persos);
                            is1v1deux4Persos = 1;
                        }
                        typePartie1V1 = 1;
                        // On a forcément deux joueurs en 1V1, donc on cache les selecteurs de nombre de joueurs.
                        // Les nbJmin et Jmax à 2 sont gérés dans remplirSpinnerNbJoueursMinMax().
                        actCreerPartie.tvPage2NbJoueursMin.setVisibility(View.GONE);
                        actCreerPartie.tvPage2NbJoueursMax.setVisibility(View.GONE);
                        actCreerPartie.spPage2NbJoueursMin.setVisibility(View.GONE);
                        actCreerPartie.spPage2NbJoueursMax.setVisibility(View.GONE);
                        actCreerPartie.tvPage2NbJoueursFixe.setVisibility(View.VISIBLE);

                        // The 1v1 player count is shown as the fixed value 2 formatted into the
                        // resource string, replacing the hidden min/max selectors.
                        actCreerPartie.tvPage2NbJoueursFixe.setText(String.format(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_joueurs_fixe), 2));
                        actCreerPartie.tvPage2NbJoueursFixeInfos.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_joueurs_fixe_infos_1V1));
                    }
                    else {
                        // Par équipe de X Joueurs
                        actCreerPartie.tvPage1InfosTypeDePartie.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_partie_infos_equipe));
                        // Positions 1, 2 and 3 map to teams of 2, 3 and 4 players; the team size
                        // later drives both the board compatibility test and the min/max player
                        // step.
                        if (position == 1) {
                            // Par équipe de 2.
                            infosCreationPartie.setTypePartie(InfosCreationPartie.TypePartie.Equipe2Joueurs);
                        }
                        else if (position == 2) {
                            // Par équipe de 3.
                            infosCreationPartie.setTypePartie(InfosCreationPartie.TypePartie.Equipe3Joueurs);
                        }
                        else if (position == 3) {
                            // Par équipe de 4.
                            infosCreationPartie.setTypePartie(InfosCreationPartie.TypePartie.Equipe4Joueurs);
                        }
                    }
                }

                // A change of game type can make the chosen custom board incompatible, e.g. a
                // 6-player board is not valid for teams of 4, so the board list is filtered again
                // before the layouts read the board.
                if (infosCreationPartie.getTypePlateau() == InfosCreationPartie.TypePlateau.Personnalise) {
                    // Si le plateau était personnalisé, il faut recalculer le compatibilité des plateaux.
                    majSpinnerChoixPlateau();
                }

                // Order matters: the board and type are settled first, then the player and turn
                // layouts read them, and remplirSpinnerNbJoueursMinMax runs last to rebuild the
                // player-count range for the new type.
                gererLayoutsNbDeJoueurs();
                gererLayoutsNbDeTours();
                gererLayoutsRoles();
                remplirSpinnerNbJoueursMinMax();

                // 1v1 shows the extra character rows: rows 2–3 for both variants and row 4 only
                // with 4 characters; other modes hide them, leaving one character slot.
                if (typePartie1V1 == 1) {
                    actCreerPartie.llPage3ChoixPersos2et3.setVisibility(View.VISIBLE);
                    if (is1v1deux4Persos == 1) {
                        actCreerPartie.llPage3ChoixPersos4.setVisibility(View.VISIBLE);
                    }
                    else {
                        actCreerPartie.llPage3ChoixPersos4.setVisibility(View.GONE);
                    }
                }
                else {
                    actCreerPartie.llPage3ChoixPersos2et3.setVisibility(View.GONE);
                    actCreerPartie.llPage3ChoixPersos4.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // On utilise le type ChacunPourSoi par défaut.
                infosCreationPartie.setTypePartie(InfosCreationPartie.TypePartie.ChacunPourSoi);
                // Par défaut, le nombre de tours en chacun pour soi est 5.
                infosCreationPartie.setNbTours(5);
                // With no selection the form falls back to free-for-all with 5 turns, the smallest
                // value the turns spinner offers.
                gererLayoutsNbDeTours();
            }
        });
    }

    /**
     * Gestion de l'affichage (ou non) du nombre de tours de jeu selon le type de partie.
     */
    private void gererLayoutsNbDeTours() {
        // -1 means the player picks the turn count; any other value is a fixed count shown as
        // text. afficherSpinnerToursRepop decides whether the item-frequency spinner or a fixed
        // board value is shown.
        int typePartieNbTours = -1;
        int afficherSpinnerToursRepop = 0;

        // Four cases: free-for-all on a random board lets the user pick turns and frequency;
        // free-for-all on a custom board fixes both from the board; grouped modes fix 10 turns,
        // with the frequency chosen only on a random board.
        if (infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.ChacunPourSoi) {
            // On a custom board, getNbTours already holds the board's value, set when the board
            // was chosen in remplirSpinnerChoixPlateau.
            if (infosCreationPartie.getTypePlateau() == InfosCreationPartie.TypePlateau.Personnalise) {
                typePartieNbTours = infosCreationPartie.getNbTours();
            }
        }
        else {
            // Grouped modes use 10 turns whatever the board, matching the value set by the type
            // listener.
            typePartieNbTours = 10;
            afficherSpinnerToursRepop = 1;
        }

        // La gestion du nombre de tours de jeu.
        if (typePartieNbTours != -1) {
            // The fixed value is written back into the creation state so a leftover user choice
            // cannot survive a switch to a fixed mode.
            infosCreationPartie.setNbTours(typePartieNbTours);
            actCreerPartie.tvPage2NbToursFixe.setVisibility(View.VISIBLE);
            actCreerPartie.tvPage2NbToursFixeInfos.setVisibility(View.VISIBLE);
            actCreerPartie.tvPage2ChoixNbTours.setVisibility(View.GONE);
            actCreerPartie.spPage2ChoixNbTours.setVisibility(View.GONE);

            // Here the flag being 1 means a grouped mode; the custom-board test below then clears
            // it so that the board's item frequency is displayed instead.
            if (afficherSpinnerToursRepop == 1) {
                // Par équipe de X joueurs ou 1V1.
                actCreerPartie.tvPage2NbToursFixeInfos.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_tours_fixe_infos_equipe));
                actCreerPartie.tvPage2NbToursFixe.setText(String.format(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_tours_fixe), 10));
                if (infosCreationPartie.getTypePlateau() == InfosCreationPartie.TypePlateau.Personnalise) {
                    // Avec un plateau personnalisé, la fréquence d'apparition des objets est fixée par le plateau.
                    afficherSpinnerToursRepop = 0;
                }
            }
            else {
                // Free-for-all on a custom board: the explanation names the board, and the turn
                // count shown is the board's own value.
                actCreerPartie.tvPage2NbToursFixeInfos.setText(String.format(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_tours_fixe_infos_plateau_perso), infosCreationPartie.getInfosPlateauPerso().getNom()));
                actCreerPartie.tvPage2NbToursFixe.setText(String.format(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_tours_fixe), infosCreationPartie.getNbTours()));
            }
        }
        else {
            // On est en chacun pour soi non personnalisé.
            actCreerPartie.tvPage2NbToursFixe.setVisibility(View.GONE);
            actCreerPartie.tvPage2NbToursFixeInfos.setVisibility(View.GONE);
            actCreerPartie.tvPage2ChoixNbTours.setVisibility(View.VISIBLE);
            actCreerPartie.spPage2ChoixNbTours.setVisibility(View.VISIBLE);
            // The turns spinner lists 5..15, so the remembered count minus 5 is its position, e.g.
            // 8 turns gives position 3. The field starts at 0 and only holds 5–15 once
            // remplirSpinnerNbDeTours or a turn selection has set it.
            actCreerPartie.spPage2ChoixNbTours.setSelection(nbToursDeJeuEnChacunPourSoi - 5); // 5 tours minimum.
            infosCreationPartie.setNbTours(nbToursDeJeuEnChacunPourSoi);
            afficherSpinnerToursRepop = 1;
        }

        // Gestion de la fréquence d'apparition des objets.
        if (afficherSpinnerToursRepop == 1) {
            actCreerPartie.spPage2ToursRepopObjets.setVisibility(View.VISIBLE);
            actCreerPartie.tvPage2ToursRepopObjetsFixe.setVisibility(View.GONE);
            actCreerPartie.tvPage2ToursRepopObjetsFixeInfos.setVisibility(View.GONE);
        }
        else {
            // Plateau personnalisé : fréquence fixée par le plateau.
            actCreerPartie.spPage2ToursRepopObjets.setVisibility(View.GONE);
            actCreerPartie.tvPage2ToursRepopObjetsFixe.setVisibility(View.VISIBLE);
            actCreerPartie.tvPage2ToursRepopObjetsFixeInfos.setVisibility(View.VISIBLE);
            // An empty board frequency string is shown as the never text instead of a blank label.
            if (!infosCreationPartie.getToursRepopObj().isEmpty()) {
                actCreerPartie.tvPage2ToursRepopObjetsFixe.setText(infosCreationPartie.getToursRepopObj());
            }
            else {
                actCreerPartie.tvPage2ToursRepopObjetsFixe.setText(actCreerPartie.getResources().getString(R.string.jamais));
            }
            // Infos au dessus du nombre de tours entre apparitions d'objets.
            actCreerPartie.tvPage2ToursRepopObjetsFixeInfos.setText(String.format(actCreerPartie.getResources().getString(R.string.act_creer_partie_plateau_perso_tours_repop_obj_infos), infosCreationPartie.getInfosPlateauPerso().getNom()));
        }
    }

    /**
     * Gestion de l'affichage du nombre de joueurs selon le type de partie.
     */
    private void gererLayoutsNbDeJoueurs() {
        // -1 means the user chooses a min and max; otherwise the player count is fixed: 2 in 1v1,
        // or the custom board's player count.
        int typePartieNbJoueurs = -1;

        int is1v1 = 0;

        if (infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn3Persos ||
                infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn4Persos) {
            typePartieNbJoueurs = 2;
            is1v1 = 1;
        }
        else if (infosCreationPartie.getTypePlateau() == InfosCreationPartie.TypePlateau.Personnalise) {
            // 1v1 is tested first, so on a custom board a 1v1 game still shows 2 players and the
            // 1v1 explanation, not the board's count.
            typePartieNbJoueurs = infosCreationPartie.getInfosPlateauPerso().getNbJoueurs();
        }

        // Random board outside 1v1: the min/max spinners appear and the fixed-count texts are
        // hidden.
        if (typePartieNbJoueurs == -1) {
            // Cas d'un plateau aléatoire, le joueur sélectionne le nombre min et max de joueurs.
            actCreerPartie.tvPage2NbJoueursMin.setVisibility(View.VISIBLE);
            actCreerPartie.tvPage2NbJoueursMax.setVisibility(View.VISIBLE);
            actCreerPartie.spPage2NbJoueursMin.setVisibility(View.VISIBLE);
            actCreerPartie.spPage2NbJoueursMax.setVisibility(View.VISIBLE);
            actCreerPartie.tvPage2NbJoueursFixe.setVisibility(View.GONE);
            actCreerPartie.tvPage2NbJoueursFixeInfos.setVisibility(View.GONE);
        }
        else {
            // Plateau perso de X joueurs ou 1V1.
            actCreerPartie.tvPage2NbJoueursMin.setVisibility(View.GONE);
            actCreerPartie.tvPage2NbJoueursMax.setVisibility(View.GONE);
            actCreerPartie.spPage2NbJoueursMin.setVisibility(View.GONE);
            actCreerPartie.spPage2NbJoueursMax.setVisibility(View.GONE);

            actCreerPartie.tvPage2NbJoueursFixe.setVisibility(View.VISIBLE);
            actCreerPartie.tvPage2NbJoueursFixeInfos.setVisibility(View.VISIBLE);
            // The fixed count is formatted into the shared resource string; the explanation below
            // depends on whether it comes from 1v1 or from a named custom board.
            actCreerPartie.tvPage2NbJoueursFixe.setText(String.format(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_joueurs_fixe), typePartieNbJoueurs));

            if (is1v1 == 1) {
                actCreerPartie.tvPage2NbJoueursFixeInfos.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_joueurs_fixe_infos_1V1));
            }
            else {
                actCreerPartie.tvPage2NbJoueursFixeInfos.setText(String.format(actCreerPartie.getResources().getString(R.string.act_creer_partie_nb_joueurs_fixe_infos_plateau_perso), infosCreationPartie.getInfosPlateauPerso().getNom()));
            }
        }
    }

    /**
     * Remplissage du spinner activité_creer_partie - sélection du type de plateau à utiliser.
     */
    void remplirSpinnerTypeDePlateau() {
        // Une classe ArrayAdapter est créé avec le context (activité) et l'item view layout (le défaut ici).
        ArrayAdapter<String> spinnerTypeDePlateauAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
        // On ajoute les chaines des différents types de plateau.
        spinnerTypeDePlateauAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_plateau_alea));
        // Position 0 is a random board and position 1 a custom board; the listener branches on
        // these positions.
        spinnerTypeDePlateauAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_plateau_perso));
        // Choix du layout se gère avec setDropDownViewResource(),
        // De plus, on utilise le layout du système Android (simple spinner_dropdown_item).
        spinnerTypeDePlateauAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // On lie l'adapter au spinner (auquel les items sont rajoutés).
        actCreerPartie.spPage1TypeDePlateau.setAdapter(spinnerTypeDePlateauAdapter);
        // Listener pour savoir quel est le type de plateau choisi
        actCreerPartie.spPage1TypeDePlateau.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing random hides the board picker and its preview image and switches the
                // state to Aleatoire directly.
                if (position == 0) {
                    // Alea.
                    actCreerPartie.tvPage1ChoixDuPlateau.setVisibility(View.GONE);
                    actCreerPartie.spPage1ChoixDuPlateau.setVisibility(View.GONE);
                    actCreerPartie.ivPlateauPerso.setVisibility(View.GONE);
                    actCreerPartie.tvPage1InfosTypeDePlateau.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_plateau_infos_aleatoire));
                    infosCreationPartie.setTypePlateau(InfosCreationPartie.TypePlateau.Aleatoire);
                }
                else {
                    // Choosing custom does not set Personnalise by itself: majSpinnerChoixPlateau
                    // only does so when at least one compatible board exists, and otherwise leaves
                    // the type on Aleatoire with an explanatory message.
                    majSpinnerChoixPlateau();
                }

                // Player and turn layouts depend on the board type just decided, so they are
                // refreshed after it, followed by the min/max player spinners.
                gererLayoutsNbDeJoueurs();
                gererLayoutsNbDeTours();
                remplirSpinnerNbJoueursMinMax();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do.
            }
        });
    }

    /**
     * Mise à jour du spinner des plateaux persos comptaibles.
     */
    private void majSpinnerChoixPlateau() {
        // Reloads the board list keyed by the current user's object id on every call, so boards
        // added since the last call are included.
        listePlateauxPersos = InfosJoueur.getInfosPlateauPerso(actCreerPartie.parseUser.getObjectId());
        if (listePlateauxPersos.size() > 0) {
            // The compatible list is rebuilt from scratch so its positions stay aligned with the
            // board spinner filled afterwards.
            listePlateauxPersosCompatibles.clear();

            boolean plateauCompatibleTrouve = false;
            for (InfosPlateauPerso plateau : listePlateauxPersos) {
                boolean plateauCompatible = false;
                // Compatibility depends only on player count: free-for-all takes any board, teams
                // need a multiple of the team size, 1v1 needs exactly 6 (3 characters each) or 8
                // (4 each). E.g. a 12-player board suits teams of 2, 3 and 4 but no 1v1 mode.
                switch (infosCreationPartie.getTypePartie()) {
                    case ChacunPourSoi:
                        plateauCompatible = true;
                        break;
                    case Equipe2Joueurs:
                        // Nombre de joueurs multiple de 2.
                        if (plateau.getNbJoueurs() % 2 == 0) {
                            plateauCompatible = true;
                        }
                        break;
                    case Equipe3Joueurs:
                        // Nombre de joueurs multiple de 3.
                        if (plateau.getNbJoueurs() % 3 == 0) {
                            plateauCompatible = true;
                        }
                        break;
                    case Equipe4Joueurs:
                        // Nombre de joueurs multiple de 4.
                        if (plateau.getNbJoueurs() % 4 == 0) {
                            plateauCompatible = true;
                        }
                        break;
                    case UnContreUn3Persos:
                        // 1v1 with 3 characters per player needs exactly 6 places on the board, 2
                        // players × 3.
                        if (plateau.getNbJoueurs() == 6) {
                            plateauCompatible = true;
                        }
                        break;
                    case UnContreUn4Persos:
                        // 1v1 with 4 characters per player needs exactly 8 places, 2 players × 4.
                        if (plateau.getNbJoueurs() == 8) {
                            plateauCompatible = true;
                        }
                        break;
                }

                if (plateauCompatible) {
                    plateauCompatibleTrouve = true;
                    listePlateauxPersosCompatibles.add(plateau);
                }
            }

            // Only when at least one board qualifies are the picker and preview shown and the type
            // set to Personnalise; this also guarantees remplirSpinnerChoixPlateau gets a
            // non-empty list.
            if (plateauCompatibleTrouve) {
                actCreerPartie.tvPage1ChoixDuPlateau.setVisibility(View.VISIBLE);
                actCreerPartie.spPage1ChoixDuPlateau.setVisibility(View.VISIBLE);
                actCreerPartie.ivPlateauPerso.setVisibility(View.VISIBLE);
                actCreerPartie.tvPage1InfosTypeDePlateau.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_plateau_infos_perso));
                infosCreationPartie.setTypePlateau(InfosCreationPartie.TypePlateau.Personnalise);

                // Et on rempli le spinner.
                remplirSpinnerChoixPlateau();

            }
            else {
                // No board suits this game type: the user is told so and the state falls back to a
                // random board.
                actCreerPartie.tvPage1InfosTypeDePlateau.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_plateau_infos_perso_auncun_plateau_compatible));
                infosCreationPartie.setTypePlateau(InfosCreationPartie.TypePlateau.Aleatoire);
            }
        }
        else {
            // The user owns no custom board at all; a different message is shown, with the same
            // fallback to a random board.
            actCreerPartie.tvPage1InfosTypeDePlateau.setText(actCreerPartie.getResources().getString(R.string.act_creer_partie_type_plateau_infos_perso_auncun_plateau));
            infosCreationPartie.setTypePlateau(InfosCreationPartie.TypePlateau.Aleatoire);
        }
    }

    /**
     * Remplissage du spinner activité_creer_partie - sélection du plateau personnalisé à utiliser.
     */
    void remplirSpinnerChoixPlateau() {
        // On conserve le plateau précédemment sélectionné.
        String predPlateauChoisi = (String) actCreerPartie.spPage1ChoixDuPlateau.getSelectedItem();

        // The previously selected label was read before the adapter is replaced, so the same board
        // can be selected again if it is still compatible.
        ArrayAdapter<String> spinnerChoixPlateauPersoAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
        int selectPlateau = 0;
        String plateauDetailsFormat = actCreerPartie.getResources().getString(R.string.act_creer_partie_type_plateau_perso_details);
        // Defaults to the first compatible board; the list must be non-empty, which
        // majSpinnerChoixPlateau guarantees before calling.
        InfosPlateauPerso plateauPerso = listePlateauxPersosCompatibles.get(0);
        for (int i = 0; i < listePlateauxPersosCompatibles.size(); i++) {
            InfosPlateauPerso plateau = listePlateauxPersosCompatibles.get(i);
            // Boards are matched by their formatted label (name and player count), not by
            // identity. If several labels are equal, the last matching index wins.
            String plateauDetails = String.format(plateauDetailsFormat, plateau.getNom(), plateau.getNbJoueurs());
            spinnerChoixPlateauPersoAdapter.add(plateauDetails);
            if (plateauDetails.equals(predPlateauChoisi)) {
                selectPlateau = i;
                plateauPerso = plateau;
            }
        }

        spinnerChoixPlateauPersoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actCreerPartie.spPage1ChoixDuPlateau.setAdapter(spinnerChoixPlateauPersoAdapter);
        // Restores the previous board's position, or 0 when the old label is no longer in the
        // list.
        actCreerPartie.spPage1ChoixDuPlateau.setSelection(selectPlateau);

        // Ne pas oublier de conserver le plateau sélectionné précédemment.
        infosCreationPartie.setInfosPlateauPerso(plateauPerso);
        // Initialisation du nombre de tours et leur fréquence d'apparition d'objets.
        infosCreationPartie.setNbTours(infosCreationPartie.getInfosPlateauPerso().getNbTours());
        // Turn count and item frequency come from the chosen board, so the layouts that read them
        // show the board's values; player min/max are only set from the board in the item listener
        // below.
        infosCreationPartie.setToursRepopObj(infosCreationPartie.getInfosPlateauPerso().getToursRepopObjets());

        actCreerPartie.spPage1ChoixDuPlateau.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position indexes straight into the compatible list, which relies on both
                // being built in the same order.
                infosCreationPartie.setInfosPlateauPerso(listePlateauxPersosCompatibles.get(position));
                infosCreationPartie.setNbTours(infosCreationPartie.getInfosPlateauPerso().getNbTours());
                infosCreationPartie.setToursRepopObj(infosCreationPartie.getInfosPlateauPerso().getToursRepopObjets());
                // A custom board fixes the player count, so min and max are both set to the
                // board's count, e.g. 8 and 8 for an 8-player board.
                infosCreationPartie.setNbJoueursMin(infosCreationPartie.getInfosPlateauPerso().getNbJoueurs());
                infosCreationPartie.setNbJoueursMax(infosCreationPartie.getInfosPlateauPerso().getNbJoueurs());

                // The layouts are refreshed after the state update because they read the board's
                // name, player count, turns and frequency.
                gererLayoutsNbDeJoueurs();
                gererLayoutsNbDeTours();

                // With no Base64 image, the image view is cleared.
                // Base64.decode throws IllegalArgumentException on malformed input.
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // view empty.
                if (infosCreationPartie.getInfosPlateauPerso().getImgBase64() != null) {
                    byte[] decodedString = Base64.decode(infosCreationPartie.getInfosPlateauPerso().getImgBase64(), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    actCreerPartie.ivPlateauPerso.setImageBitmap(decodedByte);
                }
                else {
                    actCreerPartie.ivPlateauPerso.setImageBitmap(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do.
            }
        });
    }

    // Onglet 2

    /**
     * Remplissage des spinners activité_creer_partie - Nombre de joueurs minimum/maximum de
     * la partie en cours de création.
     */
    void remplirSpinnerNbJoueursMinMax() {
        // Une classe ArrayAdapter est créé avec le context (activité) et l'item view layout (le défaut ici).
        ArrayAdapter<String> sipinnerNbJoueursMinAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
        // Même chose pour l'adapter du NbJoueurMax, même contenu.
        ArrayAdapter<String> sipinnerNbJoueursMaxAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);

        // On ajoute dans les spinners les nombres de joueurs de la valeur minimale à 20 inclus.
        spNbJoueursValeurMin = 6;
        // Defaults are for free-for-all: counts from 6 to 20 in steps of 1. Team modes change the
        // step (and teams of 4 the start) so that every listed count divides evenly into teams.
        spNbJoueursValeurStep = 1;
        if (infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.Equipe2Joueurs) {
            spNbJoueursValeurStep = 2;
        }
        else if (infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.Equipe3Joueurs) {
            spNbJoueursValeurStep = 3;
        }
        else if (infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.Equipe4Joueurs) {
            spNbJoueursValeurStep = 4;
            // Teams of 4 start at 8 because 6 is not a multiple of 4, giving 8, 12, 16, 20.
            spNbJoueursValeurMin = 8;
        }
        else if (infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn3Persos ||
                infosCreationPartie.getTypePartie() == InfosCreationPartie.TypePartie.UnContreUn4Persos) {
            // Les sélecteurs ne sont pas affichés en 1V1.
            spNbJoueursValeurMin = 2;
        }
        // Min and max both start at the first listed value, so e.g. teams of 3 start at 6..6 until
        // the user moves a spinner.
        infosCreationPartie.setNbJoueursMin(spNbJoueursValeurMin);
        infosCreationPartie.setNbJoueursMax(spNbJoueursValeurMin);

        // Both spinners get the same values: e.g. teams of 3 gives 6, 9, 12, 15, 18 (21 is past
        // 20); teams of 2 gives 6, 8, …, 20.
        for (int nbJoueurs = spNbJoueursValeurMin; nbJoueurs <= 20; nbJoueurs += spNbJoueursValeurStep) {
            sipinnerNbJoueursMinAdapter.add(String.valueOf(nbJoueurs));
            sipinnerNbJoueursMaxAdapter.add(String.valueOf(nbJoueurs));
        }

        sipinnerNbJoueursMinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sipinnerNbJoueursMaxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actCreerPartie.spPage2NbJoueursMin.setAdapter(sipinnerNbJoueursMinAdapter);
        actCreerPartie.spPage2NbJoueursMax.setAdapter(sipinnerNbJoueursMaxAdapter);

        actCreerPartie.spPage2NbJoueursMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedItemId of an ArrayAdapter-backed spinner is the position, so this
                // rebuilds the count; e.g. teams of 4 at position 2 gives 8 + 2 × 4 = 16.
                infosCreationPartie.setNbJoueursMin((int) (spNbJoueursValeurMin + (actCreerPartie.spPage2NbJoueursMin.getSelectedItemId()) * spNbJoueursValeurStep));
                // The min and max are not forced into order; a min above the max only shows a
                // warning text, which is hidden again once they agree.
                if (infosCreationPartie.getNbJoueursMin() > infosCreationPartie.getNbJoueursMax()) {
                    actCreerPartie.tvPage2NbJoueursIncoherent.setVisibility(View.VISIBLE);
                }
                else {
                    actCreerPartie.tvPage2NbJoueursIncoherent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Fallbacks when nothing is selected are fixed values (6 for min, 20 for max) that
                // do not depend on the current type's range.
                infosCreationPartie.setNbJoueursMin(6);
            }
        });

        actCreerPartie.spPage2NbJoueursMax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                infosCreationPartie.setNbJoueursMax((int) (spNbJoueursValeurMin + (actCreerPartie.spPage2NbJoueursMax.getSelectedItemId()) * spNbJoueursValeurStep));
                if (infosCreationPartie.getNbJoueursMin() > infosCreationPartie.getNbJoueursMax()) {
                    actCreerPartie.tvPage2NbJoueursIncoherent.setVisibility(View.VISIBLE);
                }
                else {
                    actCreerPartie.tvPage2NbJoueursIncoherent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                infosCreationPartie.setNbJoueursMax(20);
            }
        });
    }

    /**
     * Remplissage du spinner activité_creer_partie - Choix de la durée maximale de jeu pour un
     * tour (illimitée, ou une durée au moins égale à la médiane 80% du joueur ; 6h est toujours proposé).
     */
    void remplirSpinnerDureeMaximaleTour() {
        // The player's playing-time median, in the same millisecond unit as the duration
        // constants, decides which limits are offered.
        int tempsDeJeuMediane = InfosJoueur.getMediane80Joueur(actCreerPartie.parseUser.getObjectId());
        ArrayAdapter<String> spinnerDureeMaxTourAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
        // Position 0 is always the unlimited entry, so the limited durations start at position 1
        // and take consecutive positions as they are added.
        int index = 1;
        tempsDeJeuSpinnerDureeMaxTour.clear();

        // Pas de limites
        spinnerDureeMaxTourAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_duree_max_undef));
        // The map is filled in step with the adapter, so every spinner position has exactly one
        // duration.
        tempsDeJeuSpinnerDureeMaxTour.put(0, DUREE_TOUR_SANS_LIMITE);

        // On ne propose que les durées supérieures ou égales à la médiane.
        if (tempsDeJeuMediane <= DUREE_TOUR_15MIN_MS) {
            // Tours de jeu de maximum X minutes.
            spinnerDureeMaxTourAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_duree_max_15m));
            tempsDeJeuSpinnerDureeMaxTour.put(index++, DUREE_TOUR_15MIN_MS);
        }
        // Each test only offers limits at or above the median; e.g. a 40-minute median skips 15
        // and 30 min and lists unlimited, 45 min, 1h, 3h, 6h at positions 0–4.
        if (tempsDeJeuMediane <= DUREE_TOUR_30MIN_MS) {
            spinnerDureeMaxTourAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_duree_max_30m));
            tempsDeJeuSpinnerDureeMaxTour.put(index++, DUREE_TOUR_30MIN_MS);
        }
        if (tempsDeJeuMediane <= DUREE_TOUR_45MIN_MS) {
            spinnerDureeMaxTourAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_duree_max_45m));
            tempsDeJeuSpinnerDureeMaxTour.put(index++, DUREE_TOUR_45MIN_MS);
        }
        if (tempsDeJeuMediane <= DUREE_TOUR_60MIN_MS) {
            spinnerDureeMaxTourAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_duree_max_1h));
            tempsDeJeuSpinnerDureeMaxTour.put(index++, DUREE_TOUR_60MIN_MS);
        }
        if (tempsDeJeuMediane <= DUREE_TOUR_3HEUR_MS) {
            spinnerDureeMaxTourAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_duree_max_3h));
            // 3h is the last conditional entry; a median above 3h leaves only unlimited at 0 and
            // 6h at 1.
            tempsDeJeuSpinnerDureeMaxTour.put(index++, DUREE_TOUR_3HEUR_MS);
        }

        spinnerDureeMaxTourAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_duree_max_6h));
        // 6h is added whatever the median and takes the next free position, here index without a
        // post-increment because it is the last entry.
        tempsDeJeuSpinnerDureeMaxTour.put(index, DUREE_TOUR_6HEUR_MS);

        spinnerDureeMaxTourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actCreerPartie.spPage2DureeMaxDeJeu.setAdapter(spinnerDureeMaxTourAdapter);

        actCreerPartie.spPage2DureeMaxDeJeu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is translated through the map; the positions are not fixed
                // durations because entries are skipped depending on the median.
                infosCreationPartie.setDureeMaxTempsDeJeu(tempsDeJeuSpinnerDureeMaxTour.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the turn has no time limit, the same as position 0.
                infosCreationPartie.setDureeMaxTempsDeJeu(DUREE_TOUR_SANS_LIMITE);
            }
        });
    }

    /**
     * Remplissage du spinner activité_creer_partie - Nombre de tours de jeu (chacun pour soi).
     */
    void remplirSpinnerNbDeTours() {
        // Une classe ArrayAdapter est créé avec le context (activité) et l'item view layout (le défaut ici).
        ArrayAdapter<String> spinnerNombreDeTours = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
        // De 5 à 15 tours par partie.
        spinnerNombreDeTours.add("5");
        // Eleven entries, 5 to 15; the listener turns a position into a count by adding 5.
        spinnerNombreDeTours.add("6");
        spinnerNombreDeTours.add("7");
        spinnerNombreDeTours.add("8");
        spinnerNombreDeTours.add("9");
        spinnerNombreDeTours.add("10");
        spinnerNombreDeTours.add("11");
        spinnerNombreDeTours.add("12");
        spinnerNombreDeTours.add("13");
        spinnerNombreDeTours.add("14");
        spinnerNombreDeTours.add("15");
        spinnerNombreDeTours.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // On lie l'adapter au spinner (auquel les items sont rajoutés).
        actCreerPartie.spPage2ChoixNbTours.setAdapter(spinnerNombreDeTours);
        // Remembers 5 as the free-for-all count, so gererLayoutsNbDeTours can restore position 0
        // when free-for-all is shown.
        nbToursDeJeuEnChacunPourSoi = 5;
        infosCreationPartie.setNbTours(5);
        actCreerPartie.spPage2ChoixNbTours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the remembered free-for-all count and the current state are updated, e.g.
                // position 10 gives 15 turns.
                nbToursDeJeuEnChacunPourSoi = 5 + position;
                infosCreationPartie.setNbTours(5 + position); // Minimum de 5 tours.
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                infosCreationPartie.setNbTours(5); // Minimum de 5 tours.
            }
        });
    }

    /*
     * Remplissage du spinner activité_creer_partie - Choix de la fréquence de réapparition des objets (en nombre de tours de jeu).
     */
    void remplirSpinnerFreqRepopObjets() {
        // Four entries for item reappearance every 2, 3, 4 or 5 turns, in that order; the listener
        // relies on that order.
        ArrayAdapter<String> spinnerFreqRepopObjetsAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);

        spinnerFreqRepopObjetsAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_tours_repop_2_tours));
        spinnerFreqRepopObjetsAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_tours_repop_3_tours));
        spinnerFreqRepopObjetsAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_tours_repop_4_tours));
        spinnerFreqRepopObjetsAdapter.add(actCreerPartie.getResources().getString(R.string.act_creer_partie_tours_repop_5_tours));

        spinnerFreqRepopObjetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // On lie l'adapter au spinner (auquel les items sont rajoutés).
        actCreerPartie.spPage2ToursRepopObjets.setAdapter(spinnerFreqRepopObjetsAdapter);

        actCreerPartie.spPage2ToursRepopObjets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is 2 turns, so position + 2 gives the frequency, e.g. position 3
                // means every 5 turns.
                infosCreationPartie.setFreqRepopObjet(2 + position); // Minimum de 2 tours.
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                infosCreationPartie.setFreqRepopObjet(2); // Minimum de 2 tours.
            }
        });
    }

    /*
     * Remplissage des spinners activité_creer_partie - Choix des objets de départs.
     */
    void remplirSpinnerObjets1Et2() {
        // Une classe ArrayAdapter est créé avec le context (activité) et l'item view layout (le défaut ici).
        ArrayAdapter<String> spinnerObjetsDeDepart1Adapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
        ArrayAdapter<String> spinnerObjetsDeDepart2Adapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);

        // Both starting-item spinners list the same items in the same order; the listeners store
        // the raw position as the item id, so 0 means no item and the add order defines every
        // other id.
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.aucun)); // Par défaut.
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_banane));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_carapace_rouge));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_carapace_verte));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_carapace_bleue));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_champi));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_champi_dore));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_eclair));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_etoile));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_klaxon));
        spinnerObjetsDeDepart1Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_piece));

        spinnerObjetsDeDepart1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.aucun)); // Par défaut.
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_banane));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_carapace_rouge));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_carapace_verte));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_carapace_bleue));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_champi));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_champi_dore));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_eclair));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_etoile));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_klaxon));
        spinnerObjetsDeDepart2Adapter.add(actCreerPartie.getResources().getString(R.string.nom_objet_piece));

        spinnerObjetsDeDepart2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // On lie l'adapter au spinner (auquel les items sont rajoutés).
        actCreerPartie.spPage2ObjDeDepart1.setAdapter(spinnerObjetsDeDepart1Adapter);
        actCreerPartie.spPage2ObjDeDepart2.setAdapter(spinnerObjetsDeDepart2Adapter);

        actCreerPartie.spPage2ObjDeDepart1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored unchanged as the item id, e.g. position 1 is the first
                // item after none.
                infosCreationPartie.setIdObj1(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Aucun objet.
                infosCreationPartie.setIdObj1(0);
            }
        });

        actCreerPartie.spPage2ObjDeDepart2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                infosCreationPartie.setIdObj2(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Aucun objet.
                infosCreationPartie.setIdObj2(0);
            }
        });
    }


    /*
     * Remplissage des spinners activité_creer_partie - Choix des règles spéciales (polyvalent).
     */
    void remplirSpinnerReglesSpes(InfosPartieARejoindre ipar) {
        // The number of rule slots follows the joined game: 3 or 4 for the 1v1 variants, 1
        // otherwise, and all 4 when creating (no game to join).
        int nbSpinners;
        // Sans partie à rejoindre, on remplit les 4 spinners.
        if (ipar != null) {
            if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn3Persos)) {
                nbSpinners = 3;
            }
            else if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn4Persos)) {
                nbSpinners = 4;
            }
            else {
                nbSpinners = 1;
            }
        }
        else {
            nbSpinners = 4;
        }
        // Each slot gets its own adapter built from the same nine rule names, so the positions
        // decoded by idRegleSpeDepuisSpinner apply to every slot.
        for (int iSpinner = 0; iSpinner < nbSpinners; iSpinner++) {
            ArrayAdapter<Spanned> spinnerReglesSpeAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);

            // fromHtml with the shared image getter renders rule names that contain inline images;
            // FROM_HTML_MODE_COMPACT keeps each label on one line.
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_attaque_de_morsure_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_attaque_empoisonnee_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_desamorcage_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_initiative_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_pestifere_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_porteur_de_baguette_de_feu_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_porteur_de_baguette_de_tp_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_rapide_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
            spinnerReglesSpeAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.regle_spe_voleur_nom), Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));

            spinnerReglesSpeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // On lie l'adapter au spinner (auquel les items sont rajoutés).
            actCreerPartie.listeSpinnerChoixPolyvalents.get(iSpinner).setAdapter(spinnerReglesSpeAdapter);

            // The loop index is copied into a final local so that each anonymous listener keeps
            // its own slot number.
            final int finalISpinner = iSpinner;
            actCreerPartie.listeSpinnerChoixPolyvalents.get(iSpinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int idRegle;

                    // Converts the position into a rule id using the same order as the labels
                    // added above; changing one order without the other would map names to the
                    // wrong rules.
                    idRegle = idRegleSpeDepuisSpinner(position);
                    infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(finalISpinner).setIntValue(idRegle);
                    StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                    // A new rule can invalidate a scroll already picked, e.g. one that needs a
                    // rule or one that the rule makes pointless, so the whole scroll selection is
                    // checked again.
                    PersonnageInformations.RaisonUtilisationParcheminImpossible ret = checkParcheminsSelectionnes();
                    if (ret != PersonnageInformations.RaisonUtilisationParcheminImpossible.Aucune) {
                        if (ret == PersonnageInformations.RaisonUtilisationParcheminImpossible.DoitPossederUneRegleSpeciale) {
                            // A missing required rule gets its own dialog listing the rules
                            // needed; other reasons use the generic dialog. Both use this slot's
                            // scroll and character ids.
                            afficherBDInfosParcheminInutilisableRegleSpeNonPossedee(infosCreationPartie.getListeIdsParcheminsSelectionnes().get(finalISpinner).getIntValue(), infosCreationPartie.getListeIdsPersosSelectionnes().get(finalISpinner).getIntValue());
                        }
                        else {
                            afficherBDInfosParcheminInutilisable(ret, infosCreationPartie.getListeIdsParcheminsSelectionnes().get(finalISpinner).getIntValue(), infosCreationPartie.getListeIdsPersosSelectionnes().get(finalISpinner).getIntValue());
                        }
                        // Parchemin innutilisable, on réinitialise le spinner.
                        actCreerPartie.listeSpinnerChoixParchemins.get(finalISpinner).setSelection(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // -1 marks the slot as having no polyvalent rule, the same value stored for
                    // non-human characters.
                    infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(finalISpinner).setIntValue(-1);
                    StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                }
            });
        }
    }

    /*
     * Remplissage des spinners activité_creer_partie - Choix des personnages.
     */
    void remplirSpinnerPersonnages() {
        // Creation mode always fills all four character slots with all eleven races.
        for (int iSpinner = 0; iSpinner < 4; iSpinner++) {
            ArrayAdapter<String> spinnerPersonnagesAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_bebe_hybride));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_elfe));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_gobelin));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_humain));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_magicien));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_homme_bete));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_voleur));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_nain));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_orc));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_homme_lezard));
            spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_elfe_noir));

            spinnerPersonnagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // On lie l'adapter au spinner (auquel les items sont rajoutés).
            actCreerPartie.listeSpinnerChoixPersos.get(iSpinner).setAdapter(spinnerPersonnagesAdapter);

            final int finalISpinner = iSpinner;
            actCreerPartie.listeSpinnerChoixPersos.get(iSpinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The id is taken from the label text, not the position, so the same listener
                    // code works for the filtered lists of the join overload.
                    int idPersonnage = idPersonnageDepuisSpinner(parent.getItemAtPosition(position).toString());

                    infosCreationPartie.getListeIdsPersosSelectionnes().get(finalISpinner).setIntValue(idPersonnage);
                    StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);

                    // Le choix polyvalent n'est proposé que pour l'humain (id 2).
                    boolean afficherSpinnerPolyvalent = idPersonnage == 2;
                    // Race id 2 shows the polyvalent rule controls for this slot; any other race
                    // hides them.
                    if (afficherSpinnerPolyvalent) {
                        actCreerPartie.listeSpinnerChoixPolyvalents.get(finalISpinner).setVisibility(View.VISIBLE);
                        actCreerPartie.listeTextViewChoixPolyvalents.get(finalISpinner).setVisibility(View.VISIBLE);
                        actCreerPartie.listeImageViewInfosChoixPolyvalents.get(finalISpinner).setVisibility(View.VISIBLE);
                    }
                    else {
                        actCreerPartie.listeSpinnerChoixPolyvalents.get(finalISpinner).setVisibility(View.GONE);
                        actCreerPartie.listeTextViewChoixPolyvalents.get(finalISpinner).setVisibility(View.GONE);
                        actCreerPartie.listeImageViewInfosChoixPolyvalents.get(finalISpinner).setVisibility(View.GONE);
                        // Hiding the controls also clears the stored rule to -1, so a rule picked
                        // for a human does not stay attached after a race change.
                        infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(finalISpinner).setIntValue(-1);
                        StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                    }

                    // Réinitialisation du choix du parchemin.
                    actCreerPartie.listeSpinnerChoixParchemins.get(finalISpinner).setSelection(0);
                }

                // Falls back to the first label in the adapter and resolves its id the same way as
                // a normal selection.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Par défaut, le premier personnage de la liste.
                    infosCreationPartie.getListeIdsPersosSelectionnes().get(finalISpinner).setIntValue(idPersonnageDepuisSpinner(parent.getItemAtPosition(0).toString()));
                    StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                }
            });
        }
    }

    /*
     * Remplissage des spinners activité_creer_partie - Choix des rôles.
     */
    void remplirSpinnerRoles() {
        // The creation overload builds a placeholder game of type 1v1 with 4 characters only so
        // that the typed overload fills all four role spinners.
        remplirSpinnerRoles(new InfosPartieARejoindre("", "", false, new int[]{}, InfosCreationPartie.TypePartie.UnContreUn4Persos));
    }

    void remplirSpinnerRoles(InfosPartieARejoindre ipar) {
        int nbSpinners;
        // Teams use one role spinner, the 1v1 variants 3 or 4, and any other type, in practice
        // free-for-all, none.
        if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.Equipe2Joueurs) ||
                ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.Equipe3Joueurs) ||
                ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.Equipe4Joueurs)) {
            nbSpinners = 1;
        }
        else if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn3Persos)) {
            nbSpinners = 3;
        }
        else if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn4Persos)) {
            nbSpinners = 4;
        }
        else {
            // With 0 slots no role adapter or listener is set; gererLayoutsRoles hides those rows
            // in free-for-all.
            nbSpinners = 0;
        }

        for (int iSpinner = 0; iSpinner < nbSpinners; iSpinner++) {
            ArrayAdapter<String> spinnerRolesAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
            spinnerRolesAdapter.add(actCreerPartie.getResources().getString(R.string.regle_spe_profil_sprinteur_nom_nohtml));
            spinnerRolesAdapter.add(actCreerPartie.getResources().getString(R.string.regle_spe_profil_mixte_nom_nohtml));
            spinnerRolesAdapter.add(actCreerPartie.getResources().getString(R.string.regle_spe_profil_cogneur_nom_nohtml));

            spinnerRolesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // On lie l'adapter au spinner (auquel les items sont rajoutés).
            actCreerPartie.listeSpinnerChoixRoles.get(iSpinner).setAdapter(spinnerRolesAdapter);

            final int finalISpinner = iSpinner;
            actCreerPartie.listeSpinnerChoixRoles.get(iSpinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Fixed mapping by position: 0 sprinter, 1 mixed, any other position brawler,
                    // in the order the labels were added.
                    int idRole = position == 0 ? ReglesSpeciales.ProfilSprinteur.getId() : (position == 1 ? ReglesSpeciales.ProfilMixte.getId() : ReglesSpeciales.ProfilCogneur.getId());
                    infosCreationPartie.getListeIdsRolesSelectionnes().get(finalISpinner).setIntValue(idRole);
                    StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected the role defaults to sprinter, the same as position 0.
                    infosCreationPartie.getListeIdsRolesSelectionnes().get(finalISpinner).setIntValue(ReglesSpeciales.ProfilSprinteur.getId());
                    StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                }
            });
        }
    }

    /*
     * Remplissage des spinners activité_creer_partie - Choix des personnages autorisés dans la partie à rejoindre.
     */
    void remplirSpinnerPersonnages(InfosPartieARejoindre ipar) {
        int nbSpinners;
        if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn3Persos)) {
            nbSpinners = 3;
        }
        else if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn4Persos)) {
            nbSpinners = 4;
        }
        else {
            nbSpinners = 1;
        }

        // A per-race flag list indexed by race id, where 1 means the race is allowed; it must hold
        // at least 11 entries (ids 0 to 10).
        List<Integer> serializedListeIdsPersoAutorises = ipar.getIdPersosAutorises();
        for (int iSpinner = 0; iSpinner < nbSpinners; iSpinner++) {
            ArrayAdapter<String> spinnerPersonnagesAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
            // Allowed races are added in the same display order as the creation overload, each
            // tested by its own id, e.g. index 7 for the first entry and 0 for the eighth, so
            // positions no longer match fixed races.
            if (serializedListeIdsPersoAutorises.get(7) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_bebe_hybride));
            }
            if (serializedListeIdsPersoAutorises.get(4) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_elfe));
            }
            if (serializedListeIdsPersoAutorises.get(5) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_gobelin));
            }
            if (serializedListeIdsPersoAutorises.get(2) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_humain));
            }
            if (serializedListeIdsPersoAutorises.get(6) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_magicien));
            }
            if (serializedListeIdsPersoAutorises.get(3) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_homme_bete));
            }
            if (serializedListeIdsPersoAutorises.get(8) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_voleur));
            }
            if (serializedListeIdsPersoAutorises.get(0) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_nain));
            }
            if (serializedListeIdsPersoAutorises.get(1) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_orc));
            }
            if (serializedListeIdsPersoAutorises.get(9) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_homme_lezard));
            }
            if (serializedListeIdsPersoAutorises.get(10) == 1) {
                spinnerPersonnagesAdapter.add(actCreerPartie.getResources().getString(R.string.personnage_elfe_noir));
            }

            spinnerPersonnagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // On lie l'adapter au spinner (auquel les items sont rajoutés).
            actCreerPartie.listeSpinnerChoixPersos.get(iSpinner).setAdapter(spinnerPersonnagesAdapter);

            final int finalISpinner = iSpinner;
            actCreerPartie.listeSpinnerChoixPersos.get(iSpinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Because forbidden races are skipped, positions shift, and the id must come
                    // from the label text rather than the index.
                    int idPersonnage = idPersonnageDepuisSpinner(parent.getItemAtPosition(position).toString());

                    infosCreationPartie.getListeIdsPersosSelectionnes().get(finalISpinner).setIntValue(idPersonnage);
                    StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);

                    // Le choix polyvalent n'est proposé que pour l'humain (id 2).
                    boolean afficherSpinnerPolyvalent = idPersonnage == 2;
                    if (afficherSpinnerPolyvalent) {
                        actCreerPartie.listeSpinnerChoixPolyvalents.get(finalISpinner).setVisibility(View.VISIBLE);
                        actCreerPartie.listeTextViewChoixPolyvalents.get(finalISpinner).setVisibility(View.VISIBLE);
                        actCreerPartie.listeImageViewInfosChoixPolyvalents.get(finalISpinner).setVisibility(View.VISIBLE);
                    }
                    else {
                        actCreerPartie.listeSpinnerChoixPolyvalents.get(finalISpinner).setVisibility(View.GONE);
                        actCreerPartie.listeTextViewChoixPolyvalents.get(finalISpinner).setVisibility(View.GONE);
                        actCreerPartie.listeImageViewInfosChoixPolyvalents.get(finalISpinner).setVisibility(View.GONE);
                        infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(finalISpinner).setIntValue(-1);
                        StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                    }

                    // Réinitialisation du choix du parchemin.
                    actCreerPartie.listeSpinnerChoixParchemins.get(finalISpinner).setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Par défaut, le premier personnage de la liste.
                    infosCreationPartie.getListeIdsPersosSelectionnes().get(finalISpinner).setIntValue(idPersonnageDepuisSpinner(parent.getItemAtPosition(0).toString()));
                    StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                }
            });
        }
    }

    /**
     * Maps a displayed race name back to its race id by comparing it with each localized resource
     * string; it returns -1 when nothing matches, so the labels must stay distinct.
     */
    private int idPersonnageDepuisSpinner(String persoSpinner) {
        int idPerso = -1;

        if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_nain))) {
            idPerso = 0;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_elfe))) {
            idPerso = 4;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_gobelin))) {
            idPerso = 5;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_humain))) {
            idPerso = 2;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_orc))) {
            idPerso = 1;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_homme_bete))) {
            idPerso = 3;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_magicien))) {
            idPerso = 6;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_bebe_hybride))) {
            idPerso = 7;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_voleur))) {
            idPerso = 8;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_homme_lezard))) {
            idPerso = 9;
        }
        else if (persoSpinner.equals(actCreerPartie.getResources().getString(R.string.personnage_elfe_noir))) {
            idPerso = 10;
        }

        // Ids run 0 to 10; the display order in the spinners differs from the id order.
        return idPerso;
    }

    /**
     * Decodes a rule spinner position using the same order as the nine labels in
     * remplirSpinnerReglesSpes; positions outside 0–8 give -1.
     */
    private int idRegleSpeDepuisSpinner(int position) {
        int idReglespe = -1;
        if (position == 0) {
            idReglespe = ReglesSpeciales.AttaqueDeMorsure.getId();
        }
        else if (position == 1) {
            idReglespe = ReglesSpeciales.AttaqueEmpoisonnee.getId();
        }
        else if (position == 2) {
            idReglespe = ReglesSpeciales.Desamorcage.getId();
        }
        else if (position == 3) {
            idReglespe = ReglesSpeciales.Initiative.getId();
        }
        else if (position == 4) {
            idReglespe = ReglesSpeciales.Pestifere.getId();
        }
        else if (position == 5) {
            idReglespe = ReglesSpeciales.PorteurDeBaguetteDeFeu.getId();
        }
        else if (position == 6) {
            idReglespe = ReglesSpeciales.PorteurDeBaguetteDeTp.getId();
        }
        else if (position == 7) {
            idReglespe = ReglesSpeciales.Rapide.getId();
        }
        else if (position == 8) {
            idReglespe = ReglesSpeciales.Voleur.getId();
        }
        // -1 is the same no-rule value used elsewhere for the rule slots.
        return idReglespe;
    }

    /*
     * Remplissage des spinners activité_creer_partie - Choix des parchemins.
     * Les spinners sont réinitialisés à chaque fois.
     */
    void remplirSpinnerParchemins(InfosPartieARejoindre ipar) {
        int nbSpinners;
        // With no scroll owned, all four scroll rows are hidden and no adapter or listener is
        // installed.
        if (actCreerPartie.mapParcheminsPossedesParJoueur.size() == 0) {
            // Le joueur ne possède pas de parchemins.
            for (int iSpinner = 0; iSpinner < 4; iSpinner++) {
                actCreerPartie.listeSpinnerChoixParchemins.get(iSpinner).setVisibility(View.GONE);
                actCreerPartie.listeTextViewChoixParchemins.get(iSpinner).setVisibility(View.GONE);
                actCreerPartie.listeImageViewInfosChoixParchemins.get(iSpinner).setVisibility(View.GONE);
            }
        }
        else {
            // Same slot count as the rule spinners: 3 or 4 for the 1v1 variants, 1 for other
            // joined games, 4 when creating.
            if (ipar != null) {
                if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn3Persos)) {
                    nbSpinners = 3;
                }
                else if (ipar.getTypePartie().equals(InfosCreationPartie.TypePartie.UnContreUn4Persos)) {
                    nbSpinners = 4;
                }
                else {
                    nbSpinners = 1;
                }
            }
            else {
                nbSpinners = 4;
            }
            // The position-to-id maps are rebuilt with the adapters, so a map and its spinner
            // always describe the same list.
            listeMapAssocIndexSpinnerIdParchemin.clear();
            for (int iSpinner = 0; iSpinner < nbSpinners; iSpinner++) {
                actCreerPartie.listeSpinnerChoixParchemins.get(iSpinner).setVisibility(View.VISIBLE);
                actCreerPartie.listeTextViewChoixParchemins.get(iSpinner).setVisibility(View.VISIBLE);
                actCreerPartie.listeImageViewInfosChoixParchemins.get(iSpinner).setVisibility(View.VISIBLE);
                listeMapAssocIndexSpinnerIdParchemin.add(new HashMap<>());
                ArrayAdapter<Spanned> spinnerParcheminsAdapter = new ArrayAdapter<>(actCreerPartie, android.R.layout.simple_spinner_item);
                // Aucun parchemins (par défaut).
                spinnerParcheminsAdapter.add(Html.fromHtml(actCreerPartie.getResources().getString(R.string.aucun), Html.FROM_HTML_MODE_LEGACY));
                // Position 0 is reserved for none; owned scrolls take positions from 1 in the
                // map's key iteration order.
                int i = 1; // 0 correspond à Aucun.
                for (Integer idParcheminInSet : actCreerPartie.mapParcheminsPossedesParJoueur.keySet()) {
                    int nbExemplaire = actCreerPartie.mapParcheminsPossedesParJoueur.get(idParcheminInSet);
                    InfosParchemins iParchemin = InfosParchemins.getFromId(idParcheminInSet);
                    // A scroll id with no InfosParchemins entry is skipped without consuming a
                    // position, so the map stays aligned with the adapter; e.g. owned ids A,
                    // unknown, B give A at 1 and B at 2.
                    if (iParchemin != null) {
                        String parcheminNom = String.format(actCreerPartie.getResources().getString(iParchemin.getResIdNomEtNbHtml()), nbExemplaire);
                        spinnerParcheminsAdapter.add(Html.fromHtml(parcheminNom, Html.FROM_HTML_MODE_COMPACT, htmlImgGetter, null));
                        // The label shows the number of copies owned, formatted into the scroll's
                        // HTML resource string.
                        listeMapAssocIndexSpinnerIdParchemin.get(iSpinner).put(i++, idParcheminInSet);
                    }
                }

                spinnerParcheminsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // On lie l'adapter au spinner (auquel les items sont rajoutés).
                actCreerPartie.listeSpinnerChoixParchemins.get(iSpinner).setAdapter(spinnerParcheminsAdapter);

                final int finalISpinner = iSpinner;
                actCreerPartie.listeSpinnerChoixParchemins.get(iSpinner).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                        // -1 stands for no scroll; it is stored as-is when position 0 is chosen.
                        int idParcheminIndexSpinner = -1;
                        if (index > 0) {
                            // Translates the position to a scroll id through this slot's map built
                            // above.
                            idParcheminIndexSpinner = listeMapAssocIndexSpinnerIdParchemin.get(finalISpinner).get(index);
                            // The check reads the spinners' current positions rather than the
                            // stored ids, so the new choice is already counted before it is saved
                            // in the creation state.
                            PersonnageInformations.RaisonUtilisationParcheminImpossible ret = checkParcheminsSelectionnes();
                            if (ret == PersonnageInformations.RaisonUtilisationParcheminImpossible.Aucune) {
                                infosCreationPartie.getListeIdsParcheminsSelectionnes().get(finalISpinner).setIntValue(idParcheminIndexSpinner);
                                StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                            }
                            else {
                                // Too many copies: the toast shows how many copies of this scroll
                                // the player owns, and the slot goes back to none.
                                if (ret == PersonnageInformations.RaisonUtilisationParcheminImpossible.PasAssezDExemplaire) {
                                    String msg = String.format(actCreerPartie.getResources().getString(R.string.act_creer_partie_toast_pas_assez_dexemplaire_parchemin), actCreerPartie.mapParcheminsPossedesParJoueur.get(idParcheminIndexSpinner));
                                    StickyApp.afficherMessageParToastOnUIThread(actCreerPartie, msg, Toast.LENGTH_LONG);
                                    // Réinitialisation du choix du parchemin.
                                    actCreerPartie.listeSpinnerChoixParchemins.get(finalISpinner).setSelection(0);
                                }
                                else if (ret == PersonnageInformations.RaisonUtilisationParcheminImpossible.DoitPossederUneRegleSpeciale) {
                                    afficherBDInfosParcheminInutilisableRegleSpeNonPossedee(idParcheminIndexSpinner, infosCreationPartie.getListeIdsPersosSelectionnes().get(finalISpinner).getIntValue());
                                    // Réinitialisation du choix du parchemin.
                                    actCreerPartie.listeSpinnerChoixParchemins.get(finalISpinner).setSelection(0);
                                }
                                else {
                                    // Autre cas, le parchemin n'est tout simplement pas utilisable.
                                    afficherBDInfosParcheminInutilisable(ret, idParcheminIndexSpinner, infosCreationPartie.getListeIdsPersosSelectionnes().get(finalISpinner).getIntValue());
                                    // Réinitialisation du choix du parchemin.
                                    actCreerPartie.listeSpinnerChoixParchemins.get(finalISpinner).setSelection(0);
                                }
                            }
                        }
                        else {
                            // Choosing none stores -1 without any check, since removing a scroll
                            // cannot break the selection.
                            infosCreationPartie.getListeIdsParcheminsSelectionnes().get(finalISpinner).setIntValue(idParcheminIndexSpinner);
                            StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // With nothing selected the slot behaves like none.
                        infosCreationPartie.getListeIdsParcheminsSelectionnes().get(finalISpinner).setIntValue(-1);
                        StickyApp.log(LOG_TAG, "CreationPartie - ", infosCreationPartie.toString(), false);
                    }
                });
            }
        }
    }

    /**
     * Explains why a scroll would be useless for this character; only
     * RegleSpePossedeParLePersonnage gets the already-has-the-rule text, and every other reason
     * gets the text for a rule obtained through a bonus.
     */
    private void afficherBDInfosParcheminInutilisable(PersonnageInformations.RaisonUtilisationParcheminImpossible ret, int idParchemin, int idPerso) {
        String titre = actCreerPartie.getResources().getString(R.string.bd_parchemin_utilisation_inutile_titre);
        InfosParchemins parchemins = InfosParchemins.getFromId(idParchemin);
        // The scroll name is lower-cased with Locale.ROOT to fit inside the sentence,
        // independently of the device locale.
        String nomParchemin = actCreerPartie.getResources().getString(parchemins.getResIdNom()).toLowerCase(Locale.ROOT);
        String nomRegleSpe = actCreerPartie.getResources().getString(parchemins.getRegleSpeBonus().getResDetails().get(0));
        String nomPerso = actCreerPartie.getResources().getString(PersonnageInformations.RacePersonnage.getFromId(idPerso).getResIdNomPerso());
        String corps;
        // All body templates take the same three arguments in the same order: scroll name,
        // character name, bonus rule name.
        if (ret == PersonnageInformations.RaisonUtilisationParcheminImpossible.RegleSpePossedeParLePersonnage) {
            corps = String.format(actCreerPartie.getResources().getString(R.string.bd_parchemin_utilisation_impossible_corps_reglespe_possedee_par_perso), nomParchemin, nomPerso, nomRegleSpe);
        }
        else {
            corps = String.format(actCreerPartie.getResources().getString(R.string.bd_parchemin_utilisation_impossible_corps_reglespe_gagnee_par_bonus), nomParchemin, nomPerso, nomRegleSpe);
        }
        String btnText = actCreerPartie.getResources().getString(R.string.ok);
        DialogBuilderUtil.creerBoiteDialogueHTML(actCreerPartie, titre, corps, btnText, DialogBuilderUtil.bdDefaultListener, DialogBuilderUtil.bdDefaultCancelListener,  htmlImgGetter).show();
    }

    /**
     * Tells the user that the character lacks a rule the scroll requires and lists every required
     * rule by name.
     */
    private void afficherBDInfosParcheminInutilisableRegleSpeNonPossedee(int idParchemin, int idPerso) {
        String titre = actCreerPartie.getResources().getString(R.string.bd_parchemin_utilisation_impossible_titre);
        InfosParchemins parchemins = InfosParchemins.getFromId(idParchemin);
        String nomParchemin = actCreerPartie.getResources().getString(parchemins.getResIdNom()).toLowerCase(Locale.ROOT);
        // A scroll may require several rules; their names are joined into one string for the
        // message.
        List<ReglesSpeciales> reglesNecessaires = parchemins.getRegleSpeNecessaire();
        StringBuilder nomReglesNecessaires = new StringBuilder();
        // A separator is added after every name except the last, e.g. two rules give "A, B" and
        // one gives just "A".
        for (int i = 0; i < reglesNecessaires.size(); i++) {
            ReglesSpeciales regleSpe = reglesNecessaires.get(i);
            nomReglesNecessaires.append(actCreerPartie.getResources().getString(regleSpe.getResDetails().get(0)));
            if (i != reglesNecessaires.size() - 1) {
                nomReglesNecessaires.append(", ");
            }
        }
        String nomPerso = actCreerPartie.getResources().getString(PersonnageInformations.RacePersonnage.getFromId(idPerso).getResIdNomPerso());
        String corps = String.format(actCreerPartie.getResources().getString(R.string.bd_parchemin_utilisation_impossible_corps_reglespe_non_possedee), nomParchemin, nomPerso, nomReglesNecessaires.toString());
        String btnText = actCreerPartie.getResources().getString(R.string.ok);
        DialogBuilderUtil.creerBoiteDialogueHTML(actCreerPartie, titre, corps, btnText, DialogBuilderUtil.bdDefaultListener, DialogBuilderUtil.bdDefaultCancelListener,  htmlImgGetter).show();
    }

    /**
     * Rebuilds the count of selected scrolls across all four slots on every call, because a change
     * of character, rule or scroll in any slot can change the verdict. A copy overflow returns
     * PasAssezDExemplaire at once. Otherwise the first slot whose scroll cannot be used gives the
     * verdict that is returned.
     */
    private PersonnageInformations.RaisonUtilisationParcheminImpossible checkParcheminsSelectionnes() {
        PersonnageInformations.RaisonUtilisationParcheminImpossible ret = PersonnageInformations.RaisonUtilisationParcheminImpossible.Aucune;
        actCreerPartie.mapParcheminsSelectionnesParJoueur.clear(); // Ne pas oublier de réinitialiser la liste récap si on a changé le personnage, la règle spe, etc.
        // All four slots are scanned whatever the number of visible spinners, using each slot's
        // current spinner position.
        for (int iSpinner = 0; iSpinner < 4; iSpinner++) {
            // getSelectedItemId equals the position for these adapters, so 0 is none and anything
            // above it is a scroll.
            int indexSpinner = (int) actCreerPartie.listeSpinnerChoixParchemins.get(iSpinner).getSelectedItemId();
            if (indexSpinner > 0) { // Différent d'Aucun.
                // Correspondance index du spinner -> id du parchemin.
                int idParchemin = listeMapAssocIndexSpinnerIdParchemin.get(iSpinner).get(indexSpinner);
                // Count copies in use per scroll id across all slots.
                if (idParchemin != -1) {
                    // Est ce que les parchemins choisis ne sont pas en surnombre ?
                    // On ne doit pas pouvoir choisir un parchemin plus de fois qu'on n'en possède d'exemplaires.
                    if (actCreerPartie.mapParcheminsSelectionnesParJoueur.containsKey(idParchemin)) {
                        // A scroll picked again in another slot raises its count, e.g. the same
                        // scroll in slots 0 and 2 gives a count of 2.
                        actCreerPartie.mapParcheminsSelectionnesParJoueur.put(idParchemin, actCreerPartie.mapParcheminsSelectionnesParJoueur.get(idParchemin) + 1);
                    }
                    else {
                        actCreerPartie.mapParcheminsSelectionnesParJoueur.put(idParchemin, 1);
                    }
                    // As soon as the count for a scroll passes the copies owned, e.g. 2 used
                    // against 1 owned, the check stops with PasAssezDExemplaire.
                    if (actCreerPartie.mapParcheminsSelectionnesParJoueur.get(idParchemin) > actCreerPartie.mapParcheminsPossedesParJoueur.get(idParchemin)) {
                        return PersonnageInformations.RaisonUtilisationParcheminImpossible.PasAssezDExemplaire; // Pas assez d'exemplaires.
                    }

                    // Builds the rules this slot's character gets from its polyvalent choice; -1
                    // means no extra rule and leaves the list empty.
                    List<ReglesSpeciales> reglesSpeciales = new ArrayList<>();
                    if (infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(iSpinner).getIntValue() != -1) {
                        reglesSpeciales.add(ReglesSpeciales.fromId(infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(iSpinner).getIntValue()));
                        if (infosCreationPartie.getListeIdsReglesSpeSelectionnees().get(iSpinner).getIntValue() == ReglesSpeciales.Desamorcage.getId()) {
                            // Le Désamorçage apporte en plus les capacités cérébrales.
                            reglesSpeciales.add(ReglesSpeciales.CapacitesCerebrales);
                        }
                    }

                    // Usability is delegated to PersonnageInformations with the character id,
                    // scroll id and extra rules; the first failing slot's reason is returned at
                    // once.
                    ret = PersonnageInformations.peutUtiliserParchemin(infosCreationPartie.getListeIdsPersosSelectionnes().get(iSpinner).getIntValue(), idParchemin, reglesSpeciales);
                    if (ret != PersonnageInformations.RaisonUtilisationParcheminImpossible.Aucune) {
                        return ret;
                    }
                }
            }
        }

        // Reaching the end means every selected scroll passed, so the initial Aucune is returned.
        return ret;
    }

    /**
     * Finds a scroll id from display text by prefix-matching each scroll's localized name in enum
     * order; the first match wins and -1 means no match.
     */
    private int getIdParcheminSelectionneDepuisSpinner(String parcheminSpinner) {
        int idParchemin = -1;
        for (InfosParchemins parchemins : InfosParchemins.values()) {
            // startsWith lets a label carry text after the name, such as a copy count; a name that
            // is a prefix of another would match whichever enum constant comes first.
            if (parcheminSpinner.startsWith(actCreerPartie.getResources().getString(parchemins.getResIdNom()))) {
                idParchemin = parchemins.getId();
                break;
            }
        }

        return idParchemin;
    }
}
