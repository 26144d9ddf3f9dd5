/*
 * Feeds a RecyclerView with one row per game for a single player, each row showing the game's name
 * and a two-line text with its current and initial points. The Resources, player name and list are
 * fixed at construction. onCreateViewHolder inflates the row layout and looks up its two TextViews
 * once per holder. onBindViewHolder then hands the item at that position, together with the
 * Resources, to the holder's display method, so the labels are read from the resources on every
 * bind.
 */
package com.alvabex.fantasyracing.activities.cloud.social;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterPointsJoueur extends RecyclerView.Adapter<AdapterPointsJoueur.DetailsPointsJoueurViewHolder> {

    /**
     * The empty-list initializer is always replaced by the constructor argument; getItemCount and
     * onBindViewHolder call size and get on that list directly, so a null list passed in would
     * throw.
     */
    private List<PointsPartie> detailPointsJoueurs = new ArrayList<>();

    private String nomJoueur;
    private Resources res;

    /**
     * Keeps the caller's list reference rather than a copy, so the rows reflect that list as it is
     * at bind time.
     */
    public AdapterPointsJoueur(Resources resources, String nomJoueur, List<PointsPartie> detailPointsJoueurs) {
        this.res = resources;
        this.nomJoueur = nomJoueur;
        this.detailPointsJoueurs = detailPointsJoueurs;
    }

    public String getNomJoueur() {
        return nomJoueur;
    }

    public List<PointsPartie> getDetailPointsJoueurs() {
        return detailPointsJoueurs;
    }

    @NonNull
    @Override
    public AdapterPointsJoueur.DetailsPointsJoueurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is passed
        // only so the row's layout params are resolved against it.
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_points_joueur, parent, false);
        return new DetailsPointsJoueurViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsPointsJoueurViewHolder holder, int position) {
        PointsPartie pointsPartie = detailPointsJoueurs.get(position);
        holder.display(res, pointsPartie);
    }

    @Override
    public int getItemCount() {
        return detailPointsJoueurs.size();
    }

    class DetailsPointsJoueurViewHolder extends RecyclerView.ViewHolder {

        private final TextView nomPartie;
        private final TextView points;

        public DetailsPointsJoueurViewHolder(View itemView) {
            super(itemView);

            this.nomPartie = itemView.findViewById(R.id.adt_points_joueur_tv_nom_partie);
            this.points = itemView.findViewById(R.id.adt_points_joueurs_tv_detail);
        }

        /**
         * For current points 12 and initial points 10 the text reads "- <points label>: 12", then
         * a line break, then "- <initial points label>: 10"; System.lineSeparator supplies the
         * break between the two entries.
         */
        public void display(Resources res, PointsPartie pointsPartie) {
            StringBuilder sbDetail = new StringBuilder();
            sbDetail.append("- " + res.getString(
                    R.string.adapter_classement_titre_popup_detail_score_points) + ": ")
                    .append(pointsPartie.getPointsActuels()).append(System.lineSeparator())
                    .append("- " + res.getString(
                            R.string.adapter_classement_titre_popup_detail_score_points_initiaux) + ": ")
                    .append(pointsPartie.getPointInitiaux());

            // Null is checked before isEmpty so a missing name cannot throw, and both a null and
            // an empty name show the fallback string resource.
            if ((pointsPartie.getNomPartie() != null) && !(pointsPartie.getNomPartie().isEmpty())) {
                this.nomPartie.setText(pointsPartie.getNomPartie());
            } else {
                this.nomPartie.setText(R.string.sticky_partie_sans_nom);
            }
            this.points.setText(sbDetail.toString());
        }
    }
}
