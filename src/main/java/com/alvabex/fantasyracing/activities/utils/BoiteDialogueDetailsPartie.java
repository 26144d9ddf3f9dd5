/*
 * Fills and shows a popup with the settings of one online game, and manages the board image in
 * three states: a link row, a loading spinner and the image. If the details already hold a base64
 * image, it is decoded at once. Otherwise a custom board offers the link row, and tapping it calls
 * the Parse Cloud function recupererImagePlateau. The fetched image is stored back into the
 * details object, so a later display of the same object decodes it without a call. The
 * detailsPartieEnLigne field is replaced on each display, and the cloud callback compares it with
 * a snapshot to drop replies meant for a game no longer shown.
 */
package com.alvabex.fantasyracing.activities.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.DetailsPartieEnLigne;
import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

public class BoiteDialogueDetailsPartie {

    private final AppCompatActivity context;
    private final TextView tvTitre;
    private final TextView tvVoirPlateau;
    private final ImageView ivVoirPlateau;
    private final TextView tvChgtPlateau;
    private final ImageView ivPlateau;
    private final ProgressBar pbChrgtPlateau;
    private final TextView tvNbJoueurs;
    private final TextView tvTpsJeu;
    private final TextView tvTypePartie;
    private final TextView tvNbToursDeJeu;
    private final TextView tvToursRepopObjets;
    private final TextView tvObjetsDepart;
    private final TextView tvTypePlateau;
    private final TextView tvJoueursInscrits;
    /**
     * The game currently shown. afficherBoiteDialogue replaces it, afficherImgPlateau decodes from
     * it, and the cloud callback compares it with its snapshot.
     */
    private DetailsPartieEnLigne detailsPartieEnLigne;
    ConstraintLayout clMenuPopup;
    ConstraintLayout clClosePopup;
    ConstraintLayout clBackground;

    public BoiteDialogueDetailsPartie(AppCompatActivity context, ConstraintLayout clMenuPopup) {
        this.context = context;
        this.clMenuPopup = clMenuPopup;

        this.clClosePopup = clMenuPopup.findViewById(R.id.menupopup_detailspartie_close);
        this.clBackground = clMenuPopup.findViewById(R.id.bd_details_partie_background);

        this.tvTitre = clMenuPopup.findViewById(R.id.bd_details_partie_titre);
        this.tvVoirPlateau = clMenuPopup.findViewById(R.id.bd_details_partie_tv_voir_plateau);
        this.ivVoirPlateau = clMenuPopup.findViewById(R.id.menupopup_partie_iv_voir_plateau);
        this.tvChgtPlateau = clMenuPopup.findViewById(R.id.bd_details_partie_tv_chgt_plateau);
        this.ivPlateau = clMenuPopup.findViewById(R.id.bd_details_partie_iv_plateau);
        this.pbChrgtPlateau = clMenuPopup.findViewById(R.id.bd_details_partie_pb_chgt_plateau);

        this.tvNbJoueurs = clMenuPopup.findViewById(R.id.bd_details_partie_tv_nb_joueurs_details);
        this.tvTpsJeu = clMenuPopup.findViewById(R.id.bd_details_partie_tv_tps_jeu_details);
        this.tvTypePartie = clMenuPopup.findViewById(R.id.bd_details_partie_tv_type_partie_details);
        this.tvNbToursDeJeu = clMenuPopup.findViewById(R.id.bd_details_partie_tv_nb_tours_de_jeu_details);
        this.tvToursRepopObjets = clMenuPopup.findViewById(R.id.bd_details_partie_tv_tours_repop_details);
        this.tvObjetsDepart = clMenuPopup.findViewById(R.id.bd_details_partie_tv_obj_depart_details);
        this.tvTypePlateau = clMenuPopup.findViewById(R.id.bd_details_partie_tv_type_plateau_details);
        this.tvJoueursInscrits = clMenuPopup.findViewById(R.id.bd_details_partie_tv_joueurs_inscrits_details);

        clClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clMenuPopup.setVisibility(View.GONE);
            }
        });
        // The listener makes the background clickable, so taps inside the popup are consumed
        // rather than passed to views behind it.
        clBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ne doit rien faire
            }
        });
    }

    public void afficherBoiteDialogue(final DetailsPartieEnLigne detailsPartieEnLigne) {
        this.detailsPartieEnLigne = detailsPartieEnLigne;

        clMenuPopup.setVisibility(View.VISIBLE);
        afficherDetailsPartie();

        // A non-empty string means the image was fetched earlier, since recupererImgPlateau stores
        // it back. equals is called on the value, so it must not be null.
        if (!detailsPartieEnLigne.getBase64imgPlateau().equals("")) {
            tvVoirPlateau.setVisibility(View.GONE);
            ivVoirPlateau.setVisibility(View.GONE);
            tvChgtPlateau.setVisibility(View.GONE);
            pbChrgtPlateau.setVisibility(View.GONE);
            ivPlateau.setVisibility(View.VISIBLE);
            // Decodes base64 with Base64.DEFAULT, then BitmapFactory turns the bytes into the
            // Bitmap shown. This is the same sequence as afficherImgPlateau.
            byte[] decodedString = Base64.decode(detailsPartieEnLigne.getBase64imgPlateau(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivPlateau.setImageBitmap(decodedByte);
        } else {
            //le plateau n'a pas encore été chargé: on va voire si le plateau est personnalisé (dans ce cas on affiche la ligne VOIR LE PLATEAU), si c'est un plateau aléatoire on n'affiche pas la ligne
            if (detailsPartieEnLigne.isPlateauPersonnalise()) {
                tvVoirPlateau.setVisibility(View.VISIBLE);
                ivVoirPlateau.setVisibility(View.VISIBLE);
            } else {
                tvVoirPlateau.setVisibility(View.GONE);
                ivVoirPlateau.setVisibility(View.GONE);
            }
            // The spinner and the image start hidden until a fetch starts.
            tvChgtPlateau.setVisibility(View.GONE);
            pbChrgtPlateau.setVisibility(View.GONE);
            ivPlateau.setVisibility(View.GONE);


            // Listeners are set again on every display. They call recupererImgPlateau, which reads
            // the field, so they fetch for the game now shown. For random boards the rows are
            // GONE, so they cannot be tapped.
            tvVoirPlateau.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recupererImgPlateau();
                }
            });
            ivVoirPlateau.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recupererImgPlateau();
                }
            });
        }
    }

    private void afficherDetailsPartie() {
        tvTitre.setText(detailsPartieEnLigne.getNomPartie());

        // Names are appended in HashMap key order, which is unspecified, and each name, the last
        // included, is followed by a newline.
        StringBuilder listeJoueurs = new StringBuilder();
        //on boucle les joueurs déjà inscrits à la partie
        HashMap<String, HashMap<String, String>> detailsDesJoueurs = detailsPartieEnLigne.getDetailsDesJoueurs();
        boolean joueurSEstDejaInscritDansLaPartie = false;
        for (String cleJoueur : detailsDesJoueurs.keySet()) {
            HashMap<String, String> valeursJoueur = detailsDesJoueurs.get(cleJoueur);
            // Each player entry must hold a non-null "nom", since equals is called on it below.
            String nomJoueur = valeursJoueur.get("nom");
            listeJoueurs.append(nomJoueur).append("\n");
            //on vérifie si l'utilisateur est dans la liste des joueurs inscrits
            if ((ParseUser.getCurrentUser() != null) && (nomJoueur.equals(ParseUser.getCurrentUser().getUsername()))) {
                joueurSEstDejaInscritDansLaPartie = true;
            }
        }
        //on rajoute le joueur courant dans la liste des joueurs s'il s'est inscrit mais n'y figure pas encore
        if ((ParseUser.getCurrentUser() != null) && (!joueurSEstDejaInscritDansLaPartie) && (detailsPartieEnLigne.isJoueurSEstInscritDsPartie()))
            listeJoueurs.append(UserInputValidator.decodeEscapedUserInput(ParseUser.getCurrentUser().getUsername())).append("\n");

        tvJoueursInscrits.setText(listeJoueurs.toString());

        String objetsDeDepartPartie;
        if (!detailsPartieEnLigne.getIdObjDeDepart().isEmpty()) {
            // Ids are comma-separated integers. For example, "3,7" gives two lines with the names
            // of ids 3 and 7. Integer.valueOf throws NumberFormatException on an entry that is not
            // a plain number, including one padded with spaces.
            String[] listeIDObjDeDepart = detailsPartieEnLigne.getIdObjDeDepart().split(",");
            String listeObjDeDepart = "";
            int tailleListeIDObjDeDepart = listeIDObjDeDepart.length;
            for (int i = 0; i < tailleListeIDObjDeDepart; i++) {
                listeObjDeDepart = listeObjDeDepart
                        + Objet.TypeObjet.nameFromId(Integer.valueOf(listeIDObjDeDepart[i]), context)
                        + "\n";
            }
            // Removes the newline added after the last object name.
            objetsDeDepartPartie = listeObjDeDepart.substring(0, listeObjDeDepart.length() - 1);
        } else {
            objetsDeDepartPartie = context.getResources().getString(R.string.bd_detailspartie_aucunobjet);
        }

        tvObjetsDepart.setText(objetsDeDepartPartie);

        String typePlateau;
        if (detailsPartieEnLigne.isPlateauPersonnalise()) {
            typePlateau = context.getResources().getString(R.string.bd_detailspartie_plateauperso);
        } else {
            typePlateau = context.getResources().getString(R.string.bd_detailspartie_plateaualeatoire);
        }

        tvTypePlateau.setText(typePlateau);

        String nbJoueurs;
        // For example, min 2 and max 4 show "2 - 4", while min 4 and max 4 show "4".
        nbJoueurs = String.valueOf(detailsPartieEnLigne.getNbJoueursMin());
        //s'il y a un différentiel entre le nombre de joueurs minimum et maximum on l'ajoute à la description (dans le cas contraire on n'affiche que le nombre de joueurs minimum
        if (detailsPartieEnLigne.getNbJoueursMin() != detailsPartieEnLigne.getNbJoueursMax()) {
            nbJoueurs = nbJoueurs + " - " + detailsPartieEnLigne.getNbJoueursMax();
        }

        tvNbJoueurs.setText(nbJoueurs);

        String dureeJeu;

        //si la durée max de jeu est différente de Int.MAX_VALUE ca veut dire qu'il y a une limitation sur la durée de jeu
        if (detailsPartieEnLigne.getDureeMaxJeuMs() != Integer.MAX_VALUE) {
            double dureeMsAconvertir = detailsPartieEnLigne.getDureeMaxJeuMs() / 1000.0;
            int dureeHeures;
            int dureeMin;

            // For example, 5400000 ms gives 5400 s, which is 1 hour and (5400 % 3600) / 60 = 30
            // minutes. Leftover seconds are truncated.
            dureeHeures = (int) (dureeMsAconvertir / 3600);
            dureeMin = (int) ((dureeMsAconvertir % 3600) / 60);

            // Both parts non-zero use the hours-and-minutes string. Zero hours uses the minutes
            // string, so a limit under one minute shows 0 minutes. Otherwise only hours are shown;
            // for example, 7200000 ms shows 2 hours.
            if ((dureeHeures != 0) && (dureeMin != 0)) {
                dureeJeu = String.format(context.getResources().getString(R.string.bd_detailspartie_duree_max_heures_min), dureeHeures, dureeMin);
            } else if (dureeHeures == 0) {
                dureeJeu = String.format(context.getResources().getString(R.string.bd_detailspartie_duree_max_min), dureeMin);
            } else {
                dureeJeu = String.format(context.getResources().getString(R.string.bd_detailspartie_duree_max_heures), dureeHeures);
            }
        } else {
            //pas de limitation sur la durée
            dureeJeu = String.format(context.getResources().getString(R.string.bd_detailspartie_pas_de_duree_pax));
        }
        tvTpsJeu.setText(dureeJeu);


        // A team size of 1 uses the bd_detailspartie_type_partie_cps string. Any other size, 0
        // included, is formatted into the team string.
        if (detailsPartieEnLigne.getNbJoueursParEquipe() == 1) {
            tvTypePartie.setText(context.getResources().getString(R.string.bd_detailspartie_type_partie_cps));
        } else {
            String typeJeu = String.format(context.getResources().getString(R.string.bd_detailspartie_type_partie_equipe), detailsPartieEnLigne.getNbJoueursParEquipe());
            tvTypePartie.setText(typeJeu);
        }

        tvNbToursDeJeu.setText(String.valueOf(detailsPartieEnLigne.getNbToursDeJeu()));

        // The # marks around the value make an empty or blank repop string visible in the log.
        StickyApp.log("BoiteDialogueDetailsPartie", "DEBUGGGG", "tours repop : #"+ detailsPartieEnLigne.getToursRepopObjets()+"#",false);
        // An empty string selects the "never" resource; any other text is shown exactly as
        // received.
        if (detailsPartieEnLigne.getToursRepopObjets().isEmpty()) {
            tvToursRepopObjets.setText(context.getResources().getString(R.string.bd_detailspartie_tours_repop_obj_jamais));
        } else {
            tvToursRepopObjets.setText(detailsPartieEnLigne.getToursRepopObjets());
        }
    }

    /**
     * Loading state: only the loading text and spinner are visible, and the link and image are
     * hidden.
     */
    private void afficherChgtPlateau() {
        tvChgtPlateau.setVisibility(View.VISIBLE);
        pbChrgtPlateau.setVisibility(View.VISIBLE);
        tvVoirPlateau.setVisibility(View.GONE);
        ivVoirPlateau.setVisibility(View.GONE);
        ivPlateau.setVisibility(View.GONE);
    }

    /**
     * Only hides the loading views. The callback then decides whether the image, the link row or
     * nothing appears.
     */
    private void masquerChgtPlateau() {
        tvChgtPlateau.setVisibility(View.GONE);
        pbChrgtPlateau.setVisibility(View.GONE);
    }

    /**
     * Reads the base64 string from the field, so the callback must store the fetched image before
     * calling this.
     */
    private void afficherImgPlateau() {
        tvVoirPlateau.setVisibility(View.GONE);
        ivVoirPlateau.setVisibility(View.GONE);
        ivPlateau.setVisibility(View.VISIBLE);
        byte[] decodedString = Base64.decode(detailsPartieEnLigne.getBase64imgPlateau(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        ivPlateau.setImageBitmap(decodedByte);
    }

    private void recupererImgPlateau() {
        // Snapshot of the game being fetched, compared by reference in the callback to spot a
        // display change made during the call.
        final DetailsPartieEnLigne detailsDemandees = detailsPartieEnLigne;
        afficherChgtPlateau();

        //on va appeler le Cloud Code pour récupérer l'image du plateau
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The cloud function receives the game id and the app's version code.
        params.put("idPartie", detailsPartieEnLigne.getIdPartie());
        params.put("versionCode", ((StickyApp) context.getApplication()).getVersionCode());
        ParseCloud.callFunctionInBackground("recupererImagePlateau", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap reponse, ParseException e) {
                // A reply for a game that is no longer shown is dropped.
                if (detailsDemandees != detailsPartieEnLigne) {
                    return;
                }
                // Runs before the outcome is examined, so the spinner is hidden whatever the reply
                // for the current game.
                masquerChgtPlateau();
                if (e == null) {
                    // The reply map carries an "error" code and a "result" map. The image is read
                    // only when the code is NO_ERROR and a result is present.
                    Integer code = (Integer) reponse.get("error");
                    HashMap result = (HashMap) reponse.get("result");
                    if (code == ParseUtils.FantasyRacingErrorCode.NO_ERROR.getErrorCode()) {
                        if (result != null) {
                            String imgPlateau_s = (String) result.get("imgPlateau");
                            // Stored even when empty. A non-empty value lets the next display of
                            // this same object skip the fetch. An empty one leaves the link row
                            // hidden and only shows a toast.
                            detailsPartieEnLigne.setBase64imgPlateau(imgPlateau_s);
                            if (!imgPlateau_s.equals("")) {
                                afficherImgPlateau();
                            } else {
                                StickyApp.afficherMessageParToastOnUIThread(context, context.getResources().getString(R.string.bd_detailspartie_pas_de_plateau), Toast.LENGTH_LONG);
                            }

                        } else {
                            // A missing result shows the generic error but, unlike the two
                            // branches below, leaves the link row hidden, so no retry is offered.
                            String codeErreur = context.getResources().getString(R.string.parse_erreur_indeterminee);
                            StickyApp.afficherMessageParToastOnUIThread(context, codeErreur, Toast.LENGTH_LONG);
                        }
                    } else {
                        String codeErreur = context.getResources().getString(R.string.parse_erreur_indeterminee);
                        StickyApp.afficherMessageParToastOnUIThread(context, codeErreur, Toast.LENGTH_LONG);
                        // Restores the link row so the user can tap it to retry the fetch.
                        tvVoirPlateau.setVisibility(View.VISIBLE);
                        ivVoirPlateau.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The Parse exception message is inserted into the erreur format string, and
                    // the link row is restored for a retry.
                    String codeErreur = String.format(context.getResources().getString(R.string.erreur), e.getMessage());
                    StickyApp.afficherMessageParToastOnUIThread(context, codeErreur, Toast.LENGTH_LONG);
                    tvVoirPlateau.setVisibility(View.VISIBLE);
                    ivVoirPlateau.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
