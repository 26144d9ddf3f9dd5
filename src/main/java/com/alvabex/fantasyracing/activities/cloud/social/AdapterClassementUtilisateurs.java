/*
 * Shows the overall user ranking in a RecyclerView from the adapter's own copy of a list of
 * Utilisateur, filled by the constructor and replaced by remplacerListeClassementUtilisateurs.
 * onBindViewHolder stores the user in the holder before drawing it, because the name's click
 * listener is created once per holder and reads that stored user when clicked. Tapping the name of
 * a user whose score is above 0 asks the ListeUtilisateurs activity to load that player's points
 * detail. Each row shows the name, rank and formatted score, plus score and rank changes with an
 * up, down or neutral icon. A previous value of -1 hides the matching change.
 */
package com.alvabex.fantasyracing.activities.cloud.social;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View adapter pour le recycler view de la vue ListeUtilisateurs
 * Le adapter contient les Vue pour L'affichage du classement des utilisateurs
 * et add les listeners pour les Vue generees
 */
public class AdapterClassementUtilisateurs extends RecyclerView.Adapter<AdapterClassementUtilisateurs.DetailsUtilisateurViewHolder> {

    /**
     * Weak so that the adapter does not keep the activity alive; the click listener throws and
     * display() skips all work when it is null.
     */
    private WeakReference<ListeUtilisateurs> activiteListeUtilisateurs = null;

    /**
     * Private copy; changes to the caller's list are not seen until
     * remplacerListeClassementUtilisateurs is called.
     */
    List<Utilisateur> listeNomsUtilisateurs;

    /**
     * Construit l'objet AdapterClassementUtilisateurs
     * Copie la liste d'utilisateur source - lisAff -
     * @param lisAff liste des utilisateurs a afficher
     * @param activiteListeUtilisateurs activite ListeUtilisateurs
     */
    public AdapterClassementUtilisateurs(List<Utilisateur> lisAff, ListeUtilisateurs activiteListeUtilisateurs) {
        //Copie de la liste des utilisateurs
        listeNomsUtilisateurs = new ArrayList<>(lisAff);
        this.activiteListeUtilisateurs = new WeakReference<>(activiteListeUtilisateurs);
    }

    /**
     * Remplace la liste courante listeNomsUtilisateurs par la liste source lisAff
     * @param lisAff liste des utilisateurs a afficher
     */
    public void remplacerListeClassementUtilisateurs(List<Utilisateur> lisAff) {
        // lisAff must not be this same list object: clear() would empty it before addAll copied
        // anything.
        listeNomsUtilisateurs.clear();
        listeNomsUtilisateurs.addAll(lisAff);
        // Rebinds every visible row, since no per-item change is reported.
        notifyDataSetChanged();
    }

    /**
     * Retourne un viewHolder a partir de -adapter_classement_utilisateur.xml-
     */
    @NonNull
    @Override
    public DetailsUtilisateurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_classement_utilisateur, parent, false);
        DetailsUtilisateurViewHolder viewHolder = new DetailsUtilisateurViewHolder(view);
        return viewHolder;
    }

    /**
     * Affiche les infos de l'utilisateur à la position - position - pour viewHolder
     * @param holder ViewHolder pour la vue adapter_classement_utilisateur
     */
    @Override
    public void onBindViewHolder(@NonNull DetailsUtilisateurViewHolder holder, int position) {
        // The user is stored in the holder before display() so that a later click on the name acts
        // on the row's current user and not on the one it showed before recycling.
        Utilisateur user  = listeNomsUtilisateurs.get(position);
        holder.setUtilisateur(user);
        holder.display(user);
        
    }

    @Override
    public int getItemCount() {

        // Size of the copy, so it only changes through remplacerListeClassementUtilisateurs.
        return listeNomsUtilisateurs.size();
    }


    /**
     * View holder pour le recyclerview - adapter_classement_utilisateur.
     * Vue : adapter_classement_utilisateur.xml
     */
    class DetailsUtilisateurViewHolder extends RecyclerView.ViewHolder {

        private final TextView nomUtilisateur;
        private final TextView scoreUtilisateur;
        private final TextView classementUtilisateur;
        private final TextView deltaScoreUtilisateur;
        private final TextView deltaClassementUtilisateur;
        private final ImageView iconeDeltaClassement;

        /**
         * User currently bound to this holder, set by setUtilisateur before each display(); read
         * by the name's click listener.
         */
        private Utilisateur utilisateur;

        /**
         * Récupération des Vue pour ce viewholder
         * @param view vue pour le viewHolder. adapter_classement_utilisateur.xml
         */
        public DetailsUtilisateurViewHolder(View view) {
            super(view);

            nomUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_nom);
            scoreUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_score);
            classementUtilisateur = view.findViewById(R.id.adt_points_joueur_tv_nom_partie);
            deltaScoreUtilisateur = view.findViewById(R.id.adt_classement_utilisateur_tv_delta_score);
            deltaClassementUtilisateur = view.findViewById(R.id.adt_points_joueurs_tv_detail);
            iconeDeltaClassement = view.findViewById(R.id.adt_classement_utilisateur_iv_delta_classement);


            // Installed once per holder, and it reads the utilisateur field at click time, so it
            // stays correct when the holder is recycled.
            nomUtilisateur.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click after the activity has been collected ends in a RuntimeException
                    // rather than a silent no-op.
                    if (AdapterClassementUtilisateurs.this.activiteListeUtilisateurs.get() == null) {
                        throw new RuntimeException("AdapterPartiesEnLigne : weak reference listePartiesEnLigneWeakReference est nulle dans adapter::onClickListener() (pour charger partie en replay)");
                    }

                    //Chargement du détail des points du joueur s'il a un score
                    if (utilisateur.getScore().intValue() > 0) {

                        // get() is called twice here; both calls return the activity already
                        // checked non-null above, because the listener holds it strongly for the
                        // duration of the call. Users whose score is 0 or below are not clickable
                        // in effect.
                        AdapterClassementUtilisateurs.this.activiteListeUtilisateurs.get()
                                .chargerDetailPointsPourJoueur(AdapterClassementUtilisateurs.this.activiteListeUtilisateurs.get().getResources(), utilisateur.getIdJoueur(), utilisateur.getNom());
                    }

                }
            });

        }

        public void setUtilisateur(Utilisateur user) {
            this.utilisateur = user;
        }

        /**
         * Affiche un utilisateur
         * @param utilisateur utilisateur à afficher
         */
        public void display(Utilisateur utilisateur) {

            // If the activity has been collected, no view is updated and the recycled row keeps
            // its old content.
            final ListeUtilisateurs listeUtilisateurs = AdapterClassementUtilisateurs.this.activiteListeUtilisateurs.get();
            if (listeUtilisateurs != null) {
                Resources res = listeUtilisateurs.getResources();

                nomUtilisateur.setText(utilisateur.getNom());
                classementUtilisateur.setText(String.valueOf(utilisateur.getClassement().intValue()));

                String formatScore = res.getString(R.string.adapter_classement_joueur_score);
                // The score is passed as is to the format string from resources, so its
                // placeholder must accept the score's type.
                String texteScore = String.format(formatScore, utilisateur.getScore());
                scoreUtilisateur.setText(texteScore);


                // A previous score of -1 hides the score change; INVISIBLE keeps its space in the
                // row.
                if (utilisateur.getScorePrecedent().intValue() != -1) {
                    deltaScoreUtilisateur.setVisibility(View.VISIBLE);

                    // Example: a delta of -15 selects the negative format and Math.abs passes 15
                    // to it, so the sign comes from the format string and not from the number.
                    int deltaScore = utilisateur.getDeltaScore();
                    if (deltaScore != 0) {
                        String formatdeltaScore;
                        if (deltaScore > 0) {
                            formatdeltaScore = res.getString(R.string.adapter_classement_joueur_delte_score_positif);
                        } else {
                            formatdeltaScore = res.getString(R.string.adapter_classement_joueur_delte_score_negatif);
                        }

                        String texteDeltaScore = String.format(formatdeltaScore, Math.abs(deltaScore));
                        deltaScoreUtilisateur.setText(texteDeltaScore);

                    } else {
                        // A change of 0 is hidden even though a previous score exists.
                        deltaScoreUtilisateur.setVisibility(View.INVISIBLE);
                    }

                } else {
                    deltaScoreUtilisateur.setVisibility(View.INVISIBLE);
                }

                String formatdeltaClassement;
                String texteDeltaClassement;
                // Read before the check on the previous rank, but used only when that rank is not
                // -1.
                final int deltaClassement = utilisateur.getDeltaClassement();
                if (utilisateur.getClassementPrecedent().intValue() != -1) {

                    deltaClassementUtilisateur.setVisibility(View.VISIBLE);

                    // Example: a delta of 3 selects the positive format with 3 and the
                    // delta_positif icon; -2 selects the negative format with 2 and delta_negatif.
                    if (deltaClassement > 0) {
                        formatdeltaClassement = res.getString(R.string.adapter_classement_joueur_delte_classement_positif);
                        iconeDeltaClassement.setImageDrawable(ResourcesCompat.getDrawable(res, R.drawable.delta_positif, null));

                    } else if (deltaClassement < 0) {
                        formatdeltaClassement= res.getString(R.string.adapter_classement_joueur_delte_classement_negatif);
                        iconeDeltaClassement.setImageDrawable(ResourcesCompat.getDrawable(res, R.drawable.delta_negatif, null));

                    } else {
                        // For no change the text is hidden and the neutral icon is shown; a format
                        // is still chosen so that the shared String.format below always has one.
                        formatdeltaClassement = res.getString(R.string.adapter_classement_joueur_delte_classement_positif);
                        deltaClassementUtilisateur.setVisibility(View.INVISIBLE);
                        iconeDeltaClassement.setImageDrawable(ResourcesCompat.getDrawable(res, R.drawable.delta_nul, null));

                    }

                    // Math.abs is used because the sign is already carried by the chosen format
                    // and the icon.
                    texteDeltaClassement = String.format(formatdeltaClassement, Math.abs(deltaClassement));
                    deltaClassementUtilisateur.setText(texteDeltaClassement);
                    
                } else {
                    // With no previous rank the neutral icon is still set, so a recycled row never
                    // keeps an arrow from its previous user.
                    iconeDeltaClassement.setImageDrawable(ResourcesCompat.getDrawable(res, R.drawable.delta_nul, null));
                    deltaClassementUtilisateur.setVisibility(View.INVISIBLE);
                }

            }

        }

    }

}
