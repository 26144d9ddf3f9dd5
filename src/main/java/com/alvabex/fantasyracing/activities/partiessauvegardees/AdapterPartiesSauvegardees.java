/*
 * Shows each saved game from a list of StickyPartie as a RecyclerView row with its details, an
 * online or local label, a corruption notice, and delete and load buttons. The adapter keeps its
 * own copy of the list. onBindViewHolder formats the row text and stores the game id in the
 * holder, and the buttons pass that id back to the PartiesSauvegardees activity through a weak
 * reference. Once the activity has deleted a game, it calls supprimerPartie here so only the
 * matching row is removed and animated out.
 */
package com.alvabex.fantasyracing.activities.partiessauvegardees;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("ALL")
public final class AdapterPartiesSauvegardees extends RecyclerView.Adapter<AdapterPartiesSauvegardees.PartieSauvegardeeViewHolder> {

    /**
     * The constructor fills this copy. Positions in this list are the adapter positions, so
     * removals must go through supprimerPartie to keep the notifications in step with the data.
     */
    private List<StickyPartie> listeStickyParties = new ArrayList<>();
    /**
     * Format string that takes the game id, the current turn number and the player count, in that
     * order, as built in onBindViewHolder.
     */
    private String detailsPartieGenerique;


    /**
     * Static format strings shared by every adapter instance. The first constructor call loads
     * them from resources (the check is on partieLocale only), and display formats them with the
     * game name.
     */
    static String partieEnLigne = null;
    static String partieLocale = null;

    //référence sur l'activité, nécessaire pour permettre à l'activité de supprimer récursivement la partie dans les datas

    //ne pas bloquer la mémoire :
    private WeakReference<PartiesSauvegardees> activitePartieSauvegardees;

    /**
     * Linear search that returns the index of the first game with this id; if none matches, the
     * counter ends at the list size. Example: ids [4, 7, 9] with id 7 give 1, and id 5 gives 3.
     * The activity uses it only for logging.
     */
    public int getPositionDansLaListe_DEBUG(long idPartie) {
        int indexDeLaPartieDansLaListe = 0;
        Iterator<StickyPartie> iI = listeStickyParties.iterator();
        boolean trouve = false;
        while(iI.hasNext() && !trouve) {
            if (iI.next().getId() == idPartie) {
                trouve = true;
            } else {
                indexDeLaPartieDansLaListe++;
            }
        }
        return indexDeLaPartieDansLaListe;
    }

    /**
     * Finds the row index with the same scan as getPositionDansLaListe_DEBUG, removes that row
     * from the local copy and notifies just that position. The activity calls it after the stored
     * game is deleted, so the list and the database stay aligned.
     */
    public void supprimerPartie(long idPartie) {
        int indexDeLaPartieDansLaListe = 0;
        Iterator<StickyPartie> iI = listeStickyParties.iterator();
        boolean trouve = false;
        while(iI.hasNext() && !trouve) {
            if (iI.next().getId() == idPartie) {
                trouve = true;
            } else {
                indexDeLaPartieDansLaListe++;
            }
        }
        // indexDeLaPartieDansLaListe is an int, so remove(int) drops the element at that position
        // rather than searching for an equal object.
        listeStickyParties.remove(indexDeLaPartieDansLaListe);

        //optimisé pour ne refresh qu'un item :
        notifyItemRemoved(indexDeLaPartieDansLaListe);
        //notifyDataSetChanged() serait à bannir
    }

    @NonNull
    @Override
    public AdapterPartiesSauvegardees.PartieSauvegardeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the layout params from the XML apply.
        View view = inflater.inflate(R.layout.adapter_partie_sauvegardee, parent, false);
        PartieSauvegardeeViewHolder viewHolder = new PartieSauvegardeeViewHolder(view);
        return viewHolder;
    };

    @Override
    public void onBindViewHolder(@NonNull AdapterPartiesSauvegardees.PartieSauvegardeeViewHolder holder, int position) {

        StickyPartie partie = listeStickyParties.get(position);

        Object[] parametres = new Object[3];
        parametres[0] = partie.getId();
        parametres[1] = partie.getNumeroTourCourant();
        parametres[2] = partie.getNbJoueurs();

        // Example: a format such as "#%d turn %d, %d players" with id 12, turn 3 and 4 players
        // gives "#12 turn 3, 4 players".
        String detailsPartie = String.format(detailsPartieGenerique, parametres);
        String nomPartie = partie.getNomPartie();
        // The id must be stored on bind because the click listeners read it at click time, so a
        // recycled holder acts on the game it currently shows.
        holder.setIdPartie(partie.getId());

        boolean partieEstEnLigne = partie.partieEstEnLigne();

        holder.display(detailsPartie, nomPartie, partie.isSauvegardeEstIntegre(), partieEstEnLigne);
    }

    @Override
    public int getItemCount() {
        return listeStickyParties.size();
    }

    //constructeur
    public AdapterPartiesSauvegardees(@NonNull List<StickyPartie> liste, @NonNull String detailsPartieGenerique, @NonNull PartiesSauvegardees activitePartieSauvegardees) {
        // Copies the elements into this adapter's own list, so removals here do not alter the
        // caller's list object.
        this.listeStickyParties.addAll(liste);
        this.detailsPartieGenerique = detailsPartieGenerique;
        // Weak so that the adapter, held by the RecyclerView, does not keep a finished activity in
        // memory.
        this.activitePartieSauvegardees = new WeakReference<PartiesSauvegardees>(activitePartieSauvegardees);

        if (partieLocale == null) {
            partieEnLigne = activitePartieSauvegardees.getResources().getString(R.string.act_parties_svg_details_partie_en_ligne);
            partieLocale = activitePartieSauvegardees.getResources().getString(R.string.act_parties_svg_details_partie_locale);
        }

    }

    /**
     * Inner (non-static) class so the click listeners can reach the adapter's weak reference to
     * the activity.
     */
    public class PartieSauvegardeeViewHolder extends RecyclerView.ViewHolder {
        private final TextView detailsPartie, partieCorrompue;
        private final TextView detailsPartieEnLigne;
        private final Button boutonEffacerPartie, boutonChargerPartie;

        /**
         * Id of the game currently bound, set by onBindViewHolder through setIdPartie.
         */
        private long idPartie;

        public PartieSauvegardeeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.detailsPartie = itemView.findViewById(R.id.tv_nom_partie);
            this.partieCorrompue = itemView.findViewById(R.id.adt_partie_svg_tv_svg_corrompue);

            this.detailsPartieEnLigne = itemView.findViewById(R.id.tv_details_partie_en_ligne);

            this.boutonEffacerPartie = itemView.findViewById(R.id.bt_effacer_partie);
            boutonEffacerPartie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates deletion to the activity, which removes the stored data and then
                    // calls supprimerPartie on this adapter. If the activity has been collected,
                    // the click throws instead of being ignored.
                    if (activitePartieSauvegardees.get() != null) {
                        //delete de la partie :
                        activitePartieSauvegardees.get().supprimerPartie(idPartie);
                    } else {
                        throw new RuntimeException("AdapterPartiesSauvegardees : weak reference activitePartieSauvegardees est nulle dans adapter::onClickListener() (pour suppression)");
                    }
                }
            });

            this.boutonChargerPartie = itemView.findViewById(R.id.bt_charger_partie);
            boutonChargerPartie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading also goes through the activity, which starts the game screen for
                    // this id.
                    if (activitePartieSauvegardees.get() != null) {
                        //chargement de la partie :
                        activitePartieSauvegardees.get().chargerPartie(idPartie);
                    } else {
                        throw new RuntimeException("AdapterPartiesSauvegardees : weak reference activitePartieSauvegardees est nulle dans adapter::onClickListener() (pour chgt partie)");
                    }
                }
            });
        }

        public void setIdPartie(long idPartie) {
            this.idPartie = idPartie;
        }

        public void display(@NonNull String detailsPartie,@NonNull String nomPartie, boolean saveEstIntegre, boolean partieEstEnLigne) {
            this.detailsPartie.setText(detailsPartie);

            // The online or local label is set only while the activity is still referenced;
            // otherwise the view keeps the text it already held.
            if (activitePartieSauvegardees.get() != null) {
                if (partieEstEnLigne) {
                    String detailsPartieEnLigneFormates = String.format(partieEnLigne, nomPartie);
                    this.detailsPartieEnLigne.setText(detailsPartieEnLigneFormates);
                } else {
                    String detailsPartieEnLigneFormates = String.format(partieLocale, nomPartie);
                    this.detailsPartieEnLigne.setText(detailsPartieEnLigneFormates);
                }
            }

            if (partieEstEnLigne) {
                // Online games cannot be loaded from here. INVISIBLE hides the button but keeps
                // its space, so the rows stay aligned.
                this.boutonChargerPartie.setVisibility(View.INVISIBLE);
            } else {
                this.boutonChargerPartie.setVisibility(View.VISIBLE);
            }

            if (saveEstIntegre) {
                // GONE takes the corruption notice out of the layout entirely when the save is
                // intact.
                this.partieCorrompue.setVisibility(View.GONE);
            } else {
                this.partieCorrompue.setVisibility(View.VISIBLE);
            }
        }
    }
}
