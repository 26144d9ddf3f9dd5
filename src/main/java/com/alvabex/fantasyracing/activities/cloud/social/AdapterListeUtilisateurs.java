package com.alvabex.fantasyracing.activities.cloud.social;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View adapter pour le recycler view de la vue ListeUtilisateurs
 * Le adapter contient les Vue pour L'affichage de la liste des utilisateurs
 */
public class AdapterListeUtilisateurs extends RecyclerView.Adapter<AdapterListeUtilisateurs.DetailsUtilisateurViewHolder> {

    private WeakReference<ListeUtilisateurs> activiteListeUtilisateurs = null;

    List<Utilisateur> listeNomsUtilisateurs;

    /**
     * Construit l'objet AdapterListeUtilisateurs
     * Copie la liste d'utilisateur source - lisAff -
     * @param lisAff liste des utilisateurs a afficher
     * @param activiteListeUtilisateurs activite ListeUtilisateurs
     */
    public AdapterListeUtilisateurs(List<Utilisateur> lisAff, ListeUtilisateurs activiteListeUtilisateurs) {
        //Copie de la liste des utilisateurs
        listeNomsUtilisateurs = new ArrayList<>(lisAff);
        this.activiteListeUtilisateurs = new WeakReference<>(activiteListeUtilisateurs);
    }

    /**
     * Remplace la liste courante listeNomsUtilisateurs par la liste source lisAff
     * @param lisAff liste des utilisateurs a afficher
     */
    public void remplacerListeNomsUtilisateurs(List<Utilisateur> lisAff) {
        listeNomsUtilisateurs.clear();
        listeNomsUtilisateurs.addAll(lisAff);
        notifyDataSetChanged();
    }

    /**
     * Retourne un viewHolder a partir de -adapter_details_utilisateur.xml-
     */
    @NonNull
    @Override
    public DetailsUtilisateurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_details_utilisateur, parent, false);
        DetailsUtilisateurViewHolder viewHolder = new DetailsUtilisateurViewHolder(view);
        return viewHolder;
    }

    /**
     * Affiche les infos de l'utilisateur à la position - position - pour viewHolder
     * @param holder ViewHolder pour la vue adapter_details_utilisateur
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
     * View holder pour le recyclerview - adapter_details_utilisateur.
     * Vue : adapter_details_utilisateur.xml
     */
    class DetailsUtilisateurViewHolder extends RecyclerView.ViewHolder {

        private final TextView nomUtilisateur;
        /**
         * Not used by display().
         */
        private long idPartie;

        /**
         * Récupération des Vue pour ce viewholder
         * @param view vue pour le viewHolder. adapter_details_utilisateur.xml
         */
        public DetailsUtilisateurViewHolder(View view) {
            super(view);

            nomUtilisateur = view.findViewById(R.id.adt_details_utilisateur_tv_nom);

        }

        /**
         * Affiche un utilisateur
         * @param utilisateur utilisateur à afficher
         */
        public void display(Utilisateur utilisateur) {

            // If the activity is collected, the row is not written and keeps its earlier text.
            final ListeUtilisateurs listeUtilisateurs = AdapterListeUtilisateurs.this.activiteListeUtilisateurs.get();
            if (listeUtilisateurs != null) {

                String texte;

                // A null median shows the name alone.
                if (utilisateur.getMediane80() != null) {

                    // mediane en secondes, affichee en heures / minutes
                    int mediane = utilisateur.getMediane80().intValue();

                    int heures = mediane / 3600;
                    int minutes = (mediane % 3600) / 60;
                    String temps;

                    // Under one hour only minutes are shown. Under 60 s both are 0, and the row
                    // shows the no-median text.
                    if (heures == 0) {

                        if (minutes != 0) {
                            String strMinutes = listeUtilisateurs.getResources().getString(R.string.act_liste_utilisateurs_details_joueur_minutes);
                            temps = String.format(strMinutes, minutes);

                        } else {
                            texte = String.format(listeUtilisateurs.getResources()
                                    .getString(R.string.act_liste_utilisateurs_details_joueur_sans_mediane), utilisateur.getNom());

                            nomUtilisateur.setText(texte);

                            // Returns early because the row text is already set; the shared
                            // formatting below would need a time string.
                            return;
                        }

                    } else {
                        String strHeuresMinutes = listeUtilisateurs.getResources().getString(R.string.act_liste_utilisateurs_details_joueur_heures_minutes);
                        // From one hour up, hours and minutes are both shown, even when the
                        // minutes are 0.
                        temps = String.format(strHeuresMinutes, heures, minutes);
                    }

                    texte = String.format(listeUtilisateurs.getResources()
                            .getString(R.string.act_liste_utilisateurs_details_joueur), utilisateur.getNom(), temps);

                } else {
                    texte = utilisateur.getNom();
                }

                nomUtilisateur.setText(texte);


            }

        }

    }

}
