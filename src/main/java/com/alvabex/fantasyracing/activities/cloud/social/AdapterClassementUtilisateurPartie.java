/*
 * Shows the players' ranking for one online game in a RecyclerView, reading everything from the
 * DetailsPartieEnLigne passed to the constructor rather than from a list of its own. The row count
 * comes from getNbJoueursCourant(), and each row asks for the player at a 1-based rank, so the
 * adapter position is shifted by one. The holder fills the rank, name, score, ranking points, gold
 * and a character icon. It hides the score when the points are -1 and shows a separator under the
 * last player of a team. The activity is held through a WeakReference, and binding does nothing
 * once it has been collected.
 */
package com.alvabex.fantasyracing.activities.cloud.social;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne.DetailsPartieEnLigne;

import java.lang.ref.WeakReference;

/**
 * Adapter du classement des joueurs d'une partie
 * Pour recyclerview
 *
 */
public class AdapterClassementUtilisateurPartie extends RecyclerView.Adapter<AdapterClassementUtilisateurPartie.ClassementUtilisateurViewHolder> {

    /**
     * Source of both the row count and each row's data; the adapter copies nothing, so the rows
     * follow the current state of this object.
     */
    DetailsPartieEnLigne detailsPartieEnLigne;

    /**
     * Weak so that the adapter does not keep the activity alive; display() checks it for null
     * before each use.
     */
    private WeakReference<AppCompatActivity> appCompatActivity = null;

    public AdapterClassementUtilisateurPartie(DetailsPartieEnLigne detailsPartieEnLigne, AppCompatActivity activity) {
        this.detailsPartieEnLigne = detailsPartieEnLigne;
        // Only the activity is wrapped weakly; detailsPartieEnLigne stays a strong reference.
        appCompatActivity = new WeakReference<>(activity);
    }

    /**
     * Retourne un viewHolder a partir de -adapter_details_joueur_clsst_partie.xml-
     */
    @NonNull
    @Override
    public ClassementUtilisateurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_details_joueur_clsst_partie, parent, false);
        AdapterClassementUtilisateurPartie.ClassementUtilisateurViewHolder viewHolder = new AdapterClassementUtilisateurPartie.ClassementUtilisateurViewHolder(view);
        return viewHolder;
    }

    /**
     * Affiche les infos du joueur à la position - position - pour viewHolder
     * (les positions du classement commencent à 1)
     * @param holder ViewHolder pour la vue adapter_details_joueur_clsst_partie
     */
    @Override
    public void onBindViewHolder(@NonNull ClassementUtilisateurViewHolder holder, int position) {
        // Ranks start at 1 while adapter positions start at 0, so position 0 asks for the player
        // ranked 1 and position 4 for the player ranked 5.
        holder.display(detailsPartieEnLigne.getDetailsClassementJoueur(position+1));
    }

    @Override
    public int getItemCount() {

        // Must agree with the ranks that getDetailsClassementJoueur accepts: with 6 players,
        // positions 0 to 5 request ranks 1 to 6.
        return detailsPartieEnLigne.getNbJoueursCourant();
    }

    /**
     * View holder pour le recyclerview - ClassementUtilisateurPartie
     * Vue : adapter_details_joueur_clsst_partie.xml
     */
    class ClassementUtilisateurViewHolder extends RecyclerView.ViewHolder {

        private final TextView positionUtilisateur;
        private final TextView nomUtilisateur;
        private final TextView scoreUtilisateur;
        private final TextView pointsDeClassement;
        private final TextView piecesDOr;
        private final ImageView ivPersonnage;
        /**
         * Divider row shown only after a team's last player.
         */
        private final View separateur;

        /**
         * Récupération des Vue pour ce viewholder
         * @param view vue pour le viewHolder. adapter_details_joueur_clsst_partie.xml
         */
        public ClassementUtilisateurViewHolder(View view) {
            super(view);

            // The views are looked up once per holder and reused each time it is bound to another
            // row.
            positionUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_classement);
            nomUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_nom);
            scoreUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_score);
            pointsDeClassement = view.findViewById(R.id.adt_classement_utilisateur_tv_pc);
            piecesDOr = view.findViewById(R.id.adt_classement_utilisateur_tv_po);
            ivPersonnage = view.findViewById(R.id.adp_joueur_clstt_partie_iv_icon);
            separateur = view.findViewById(R.id.adt_classement_separateur);

        }

        /**
         * Affiche un utilisateur
         * @param detailsClassementJoueur utilisateur à afficher
         */
        public void display(DetailsPartieEnLigne.DetailsClassementJoueur detailsClassementJoueur) {

            // If the activity has been collected, no view is updated and the recycled row keeps
            // whatever it showed before.
            final AppCompatActivity activity = AdapterClassementUtilisateurPartie.this.appCompatActivity.get();
            if (activity != null) {
                Resources res = activity.getResources();

                positionUtilisateur.setText(String.valueOf(detailsClassementJoueur.getPosition()));
                nomUtilisateur.setText(detailsClassementJoueur.getNomJoueur());

                // A points value of -1 hides the score; INVISIBLE keeps its space in the row,
                // unlike GONE.
                if (detailsClassementJoueur.getPoints() != -1) {
                    scoreUtilisateur.setVisibility(View.VISIBLE);
                    scoreUtilisateur.setText(String.valueOf(detailsClassementJoueur.getPoints()));
                } else {
                    scoreUtilisateur.setVisibility(View.INVISIBLE);
                }


                // GONE removes the separator's space entirely, so only a team's last row grows by
                // its height.
                if (detailsClassementJoueur.isDernierJoueurEquipe()) {
                    separateur.setVisibility(View.VISIBLE);
                } else {
                    separateur.setVisibility(View.GONE);
                }

                pointsDeClassement.setText(String.valueOf(detailsClassementJoueur.getPointsDeClassement()));
                piecesDOr.setText(String.valueOf(detailsClassementJoueur.getPiecesDOrGagnees()));

                // Maps character ids 0 to 10 to their drawables; any other id leaves the image
                // already set on this recycled view.
                switch (detailsClassementJoueur.getIdPersonnage()) {
                    case 0 :
                        ivPersonnage.setImageResource(R.drawable.ic_nain);
                        break;
                    case 1 :
                        ivPersonnage.setImageResource(R.drawable.ic_orc);
                        break;
                    case 2 :
                        ivPersonnage.setImageResource(R.drawable.ic_humain);
                        break;
                    case 3 :
                        ivPersonnage.setImageResource(R.drawable.ic_homme_bete);
                        break;
                    case 4 :
                        ivPersonnage.setImageResource(R.drawable.ic_elfe);
                        break;
                    case 5 :
                        ivPersonnage.setImageResource(R.drawable.ic_gobelin);
                        break;
                    case 6 :
                        ivPersonnage.setImageResource(R.drawable.ic_magicienne);
                        break;
                    case 7 :
                        ivPersonnage.setImageResource(R.drawable.ic_bebe);
                        break;
                    case 8 :
                        ivPersonnage.setImageResource(R.drawable.ic_voleur);
                        break;
                    case 9 :
                        ivPersonnage.setImageResource(R.drawable.ic_homme_lezard);
                        break;
                    case 10 :
                        ivPersonnage.setImageResource(R.drawable.ic_elfe_noir);
                        break;
                }
            }

        }

    }

}
