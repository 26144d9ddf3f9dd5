package com.alvabex.fantasyracing.activities.cloud.social;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View adapter pour le recycler view de la vue ListeUtilisateurs
 * Le adapter contient les Vue pour L'affichage du classement championnat des utilisateurs
 */
public class AdapterClassementUtilisateursChampionnat extends RecyclerView.Adapter<AdapterClassementUtilisateursChampionnat.DetailsUtilisateurViewHolder> {

    /**
     * Weak so the adapter does not keep the activity alive; if it is collected, display() writes
     * nothing.
     */
    private WeakReference<ListeUtilisateurs> activiteListeUtilisateurs = null;

    /**
     * The adapter's own copy of the source list. It is only refilled through
     * remplacerListeClassementUtilisateurs.
     */
    List<Utilisateur> listeNomsUtilisateurs;

    /**
     * Construit l'objet AdapterClassementUtilisateursChampionnat
     * Copie la liste d'utilisateur source - lisAff -
     * @param lisAff liste des utilisateurs a afficher
     * @param activiteListeUtilisateurs activite ListeUtilisateurs
     */
    public AdapterClassementUtilisateursChampionnat(List<Utilisateur> lisAff, ListeUtilisateurs activiteListeUtilisateurs) {
        //Copie de la liste des utilisateurs
        listeNomsUtilisateurs = new ArrayList<>(lisAff);
        this.activiteListeUtilisateurs = new WeakReference<>(activiteListeUtilisateurs);
    }

    /**
     * Remplace la liste courante listeNomsUtilisateurs par la liste source lisAff
     * @param lisAff liste des utilisateurs a afficher
     */
    public void remplacerListeClassementUtilisateurs(List<Utilisateur> lisAff) {
        // Clears and refills the same list, then redraws all rows without per-item notifications.
        listeNomsUtilisateurs.clear();
        listeNomsUtilisateurs.addAll(lisAff);
        notifyDataSetChanged();
    }

    /**
     * Retourne un viewHolder a partir de -adapter_classement_utilisateur_championnat.xml-
     */
    @NonNull
    @Override
    public DetailsUtilisateurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_classement_utilisateur_championnat, parent, false);
        DetailsUtilisateurViewHolder viewHolder = new DetailsUtilisateurViewHolder(view);
        return viewHolder;
    }

    /**
     * Affiche un utilisateur (nom, score, classement, victoires, premières moitiés, parties et tour courant)
     * @param holder ViewHolder pour la vue adapter_classement_utilisateur_championnat
     * @param position - position du joueur dans la liste adapter
     */
    @Override
    public void onBindViewHolder(@NonNull DetailsUtilisateurViewHolder holder, int position) {
        holder.display(listeNomsUtilisateurs.get(position));
    }

    @Override
    public int getItemCount() {

        return listeNomsUtilisateurs.size();
    }


    /**
     * View holder pour le recyclerview - adapter_classement_utilisateur_championnat.
     * Vue : adapter_classement_utilisateur_championnat.xml
     */
    class DetailsUtilisateurViewHolder extends RecyclerView.ViewHolder {

        private final TextView nomUtilisateur;
        private final TextView scoreUtilisateur;
        private final TextView classementUtilisateur;

        private final TextView tourCourantUtilisateur;
        private final TextView nbVictoiresUtilisateur;
        private final TextView nbPremMoitiesUtilisateur;
        private final TextView nbPartiesUtilisateur;

        private final ImageView ivIconeNb1er;
        private final ImageView ivIconeNb1erMoities;

        /**
         * Récupération des Vue pour ce viewholder
         * @param view vue pour le viewHolder. adapter_classement_utilisateur_championnat.xml
         */
        public DetailsUtilisateurViewHolder(View view) {
            super(view);

            nomUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_nom);
            scoreUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_score);
            classementUtilisateur = view.findViewById(R.id.adt_points_joueur_tv_nom_partie);

            tourCourantUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_tour_courant);
            nbVictoiresUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_nb_victoires);
            nbPremMoitiesUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_nb_prem_moities);
            nbPartiesUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_nb_parties);

            ivIconeNb1er = view.findViewById(R.id.adt_classement_utilisateur_iv_ic_1er);
            ivIconeNb1erMoities = view.findViewById(R.id.adt_classement_utilisateur_iv_ic_1er_moitie);

        }

        /**
         * Affiche un utilisateur
         * @param utilisateur utilisateur à afficher
         */
        public void display(Utilisateur utilisateur) {

            final ListeUtilisateurs listeUtilisateurs = AdapterClassementUtilisateursChampionnat.this.activiteListeUtilisateurs.get();
            if (listeUtilisateurs != null) {
                Resources res = listeUtilisateurs.getResources();

                nomUtilisateur.setText(utilisateur.getNom());

                //Affichage score et classement uniquement si le joueur est classé
                String formatScore = res.getString(R.string.adapter_classement_joueur_score);
                // -1 marks a player without a championship ranking. Every view in both branches
                // gets its visibility set again, since holders are reused.
                if (utilisateur.getClassement().intValue() != -1) {

                    nbVictoiresUtilisateur.setVisibility(View.VISIBLE);
                    nbPremMoitiesUtilisateur.setVisibility(View.VISIBLE);

                    ivIconeNb1er.setVisibility(View.VISIBLE);
                    ivIconeNb1erMoities.setVisibility(View.VISIBLE);

                    // The rank, wins and first-half counts are shown only for ranked players.
                    classementUtilisateur.setVisibility(View.VISIBLE);

                    String texteScore = String.format(formatScore, utilisateur.getScore());
                    scoreUtilisateur.setText(texteScore);
                    classementUtilisateur.setText(String.valueOf(utilisateur.getClassement().intValue()));

                    nbVictoiresUtilisateur.setText(String.valueOf(utilisateur.getNbVictoires()));
                    nbPremMoitiesUtilisateur.setText(String.valueOf(utilisateur.getNbPremMoities()));


                } else {

                    // INVISIBLE keeps the space of the hidden views, so the rest of the row layout
                    // does not move.
                    nbVictoiresUtilisateur.setVisibility(View.INVISIBLE);
                    nbPremMoitiesUtilisateur.setVisibility(View.INVISIBLE);

                    ivIconeNb1er.setVisibility(View.INVISIBLE);
                    ivIconeNb1erMoities.setVisibility(View.INVISIBLE);

                    classementUtilisateur.setVisibility(View.INVISIBLE);

                    // An unranked player's score is still visible and shows a formatted 0.
                    String texteScore = String.format(formatScore, 0);
                    scoreUtilisateur.setText(texteScore);
                    // Hidden values are overwritten with zeros so a reused row carries no earlier
                    // player's numbers.
                    classementUtilisateur.setText("0");

                    nbVictoiresUtilisateur.setText(String.valueOf(0));
                    nbPremMoitiesUtilisateur.setText(String.valueOf(0));
                }

                // Games played and the current round are shown whether or not the player is
                // ranked.
                nbPartiesUtilisateur.setText(String.valueOf(utilisateur.getNbParties().intValue()));
                tourCourantUtilisateur.setText(String.valueOf(utilisateur.getTourCourant()));

            }

        }

    }

}
