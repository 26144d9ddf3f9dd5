package com.alvabex.fantasyracing.activities.cloud.championnats;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows one row per championship from the adapter's own copy of the (objectId, details) pairs.
 * Holders are recycled, so every bind resets the countdown and every visibility.
 */
public class AdapterChampionnat extends RecyclerView.Adapter<AdapterChampionnat.ChampionnatViewHolder>
{
    // CONSTANTES

    private static final String LOG_TAG = "AdapterPartieEnEnLigne";

    // MEMBRES STATIQUES

    /** Texte "vous-même" issu des ressources. */
    private static String vousMeme = null;

    /** Format du compte à rebours issu des ressources (jours, heures, minutes, secondes). */
    private static String compteARebours = null;

    // MEMBRES

    private WeakReference<ListeChampionnats> listeChampionnatsWeakReference;

    /** Le premier String est l'objectId du championnat ; le second les détails du championnat. */
    private List<Pair<String, DetailsChampionnat>> listeCouplesObjectIdDetailsChampionnat;


    /**
     * listeChampionnats must not be null, because its resources are read here each time an
     * adapter is built.
     */
    public AdapterChampionnat(List<Pair<String, DetailsChampionnat>> listeDetailsChampionnats, ListeChampionnats listeChampionnats)
    {
        // Held weakly so the adapter does not keep the activity alive. The click handlers throw if
        // the activity has been released.
        listeChampionnatsWeakReference = new WeakReference<>(listeChampionnats);

        // Copying means later removals and replacements never change the caller's list. Changes
        // the caller makes afterwards reach the adapter only through remplacerListeChampionnats.
        listeCouplesObjectIdDetailsChampionnat = new ArrayList<>(listeDetailsChampionnats);

        // Both strings are static and shared by every instance; each new adapter reads them again,
        // so they follow a language changed since the first one.
        vousMeme = listeChampionnats.getResources().getString(R.string.act_liste_parties_en_ligne_adapter_vous_meme);
        compteARebours = listeChampionnats.getResources().getString(R.string.adapter_champ_compte_a_rebours);
    }

    /**
     * Supprime le championnat (du {@link #listeCouplesObjectIdDetailsChampionnat}) dont l'objectId
     * est objectIdChampionnat.
     */
    public void rejoindreChampionnat(String objectIdChampionnat)
    {
        // The id must be in the list. When it is not, the search returns the list size, which is
        // not a valid index for remove.
        int index = recupererIndexChampParId(objectIdChampionnat, listeCouplesObjectIdDetailsChampionnat);
        listeCouplesObjectIdDetailsChampionnat.remove(index);
        // Notifying only the removed position lets RecyclerView animate that row and shift the
        // rows below it.
        notifyItemRemoved(index);
    }

    /**
     * Returns the index of the first pair whose objectId equals the given one (null matches null).
     * When nothing matches it returns the list size, e.g. 3 for a three-item list.
     */
    public int recupererIndexChampParId(String objectIdChampionnat, List<Pair<String, DetailsChampionnat>> listeCouplesChamp)
    {
        int idIteration = 0;

        for(Pair<String, DetailsChampionnat> infosChamp : listeCouplesChamp)
        {
            if(ObjectsCompat.equals(infosChamp.first, objectIdChampionnat)) break;
            idIteration++;
        }

        return idIteration;
    }

    @Override
    public ChampionnatViewHolder onCreateViewHolder(ViewGroup viewGroup, int posDansAdapter)
    {
        // distend le layout de la view
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        int layoutIdPourUnItem = R.layout.adapter_championnat;

        View view = layoutInflater.inflate(layoutIdPourUnItem, viewGroup, false);

        // instancie le viewHolder
        return new ChampionnatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChampionnatViewHolder holder, int posDansAdapter)
    {
        // The objectId stored as first is not used here; the row reads details.objectId instead.
        Pair<String, DetailsChampionnat> couple = listeCouplesObjectIdDetailsChampionnat.get(posDansAdapter);

        DetailsChampionnat details = couple.second;
        // Must run before any click: the listeners read these fields when pressed, so each rebind
        // points them at the newly shown championship.
        holder.setObjectIdEtNomChampionnat(details.objectId, details.getNom());
        holder.display(details);
    }

    @Override
    public int getItemCount()
    {
        return listeCouplesObjectIdDetailsChampionnat.size();
    }

    public void remplacerListeChampionnats(List<Pair<String, DetailsChampionnat>> listeNouveauxChampionnats)
    {
        // The contents are replaced in place, so the adapter keeps the list object it owns.
        // notifyDataSetChanged then rebinds every row.
        listeCouplesObjectIdDetailsChampionnat.clear();
        listeCouplesObjectIdDetailsChampionnat.addAll(listeNouveauxChampionnats);

        notifyDataSetChanged();
    }

    /**
     * View lookups and click listeners are set once per holder. Only the id, name, texts and
     * visibilities change between binds.
     */
    public class ChampionnatViewHolder extends RecyclerView.ViewHolder
    {
        String objectIdChampionnat;
        String nomChampionnat;

        TextView tvNomChampionnat;
        TextView infoDate;
        TextView champDate;
        TextView champNbJoueurs;
        TextView infoNomVainqueur;
        TextView champNomVainqueur;
        TextView infoVotrePosition;
        TextView champVotrePosition;
        Button btSInscrire;
        Button btVoirClassement;
        Button btVoirLesJoueurs;
        Button btModeSpectateur;

        /**
         * Non-null only while a countdown for the bound championship is running.
         */
        CountDownTimer countDownTimer;

        /** The championship this holder shows, to restart its countdown when the row is attached again. */
        DetailsChampionnat detailsAffiches;

        public ChampionnatViewHolder(View itemView)
        {
            super(itemView);

            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {
                    if(countDownTimer == null && detailsAffiches != null && !detailsAffiches.isEstTermine())
                    {
                        display(detailsAffiches);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                    if(countDownTimer != null)
                    {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            });

            tvNomChampionnat = itemView.findViewById(R.id.adp_champ_tv_nom);
            infoDate = itemView.findViewById(R.id.adp_champ_tv_infodate);
            champDate = itemView.findViewById(R.id.adp_champ_date);
            champNbJoueurs = itemView.findViewById(R.id.adp_champ_tv_details_nb_joueurs);

            infoNomVainqueur = itemView.findViewById(R.id.adp_champ_tv_vainqueur);
            champNomVainqueur = itemView.findViewById(R.id.adp_champ_tv_nom_vainqueur);
            infoVotrePosition = itemView.findViewById(R.id.adp_champ_tv_pos_joueur);
            champVotrePosition = itemView.findViewById(R.id.adp_champ_tv_nom_joueur);

            btSInscrire = itemView.findViewById(R.id.adp_champ_bt_s_inscrire);
            btVoirClassement = itemView.findViewById(R.id.adp_champ_bt_voir_le_classement);
            btVoirLesJoueurs = itemView.findViewById(R.id.adp_champ_bt_voir_les_joueurs);
            btModeSpectateur = itemView.findViewById(R.id.adp_champ_bt_voir_mode_spectateur);

            btSInscrire.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) // listener du bouton s'inscrire
            {
                // The activity may have been collected; the click then fails with an exception
                // instead of being ignored.
                if(listeChampionnatsWeakReference.get() == null)
                {
                    throw new RuntimeException("AdapterChampionnat : weak reference listeChampionnatsWeakReference est nulle " +
                            "dans adapter::onClickListener() (pour lancerProcedureAjoutUtilisateurAChampionnat)");
                }

                listeChampionnatsWeakReference.get().lancerProcedureAjoutUtilisateurAChampionnat(objectIdChampionnat);
            }});

            btVoirClassement.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) // listener du bouton voir le classement
            {
                if(listeChampionnatsWeakReference.get() == null)
                {
                    throw new RuntimeException("AdapterChampionnat : weak reference listeChampionnatsWeakReference est nulle " +
                            "dans adapter::onClickListener() (pour afficherClassementChampionnat)");
                }

                listeChampionnatsWeakReference.get().afficherClassementChampionnat(objectIdChampionnat, nomChampionnat);
            }});

            btVoirLesJoueurs.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) // listener du bouton voir les joueurs
            {
                if(listeChampionnatsWeakReference.get() == null)
                {
                    throw new RuntimeException("AdapterChampionnat : weak reference listeChampionnatsWeakReference est nulle " +
                            "dans adapter::onClickListener() (pour afficherClassementChampionnat)");
                }

                listeChampionnatsWeakReference.get().afficherClassementChampionnat(objectIdChampionnat, nomChampionnat);
            }});

            btModeSpectateur.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) // listener du bouton mode spectateur
            {
                if(listeChampionnatsWeakReference.get() == null)
                {
                    throw new RuntimeException("AdapterChampionnat : weak reference listeChampionnatsWeakReference est nulle " +
                            "dans adapter::onClickListener() (pour voirListePartiesEnModeSpectateur)");
                }

                listeChampionnatsWeakReference.get().voirListePartiesEnModeSpectateur(objectIdChampionnat);
            }});
        }

        public void setObjectIdEtNomChampionnat(String objectIdChampionnat, String nomChampionnat)
        {
            this.objectIdChampionnat = objectIdChampionnat;
            this.nomChampionnat = nomChampionnat;
        }

        public void display(DetailsChampionnat details)
        {
            detailsAffiches = details;
            tvNomChampionnat.setText(details.getNom());

            // on gère le chrono :
            // on supprime d'abord l'éventuel ancien chrono pour que, s'il y en avait encore un en
            // cours, il ne continue pas de s'auto-actualiser
            if(countDownTimer != null)
            {
                // A recycled holder may still be running the timer of the championship it showed
                // before, which would keep overwriting champDate with the wrong countdown.
                countDownTimer.cancel();
                countDownTimer = null;
            }

            // si le championnat n'a pas encore débuté :
            if(!details.isaDebute())
            {
                infoDate.setText(R.string.adapter_champ_debute_dans);

                // Remaining time is measured from the device clock at bind time. The text is set
                // now so the row does not wait for the first tick.
                long millisRestantes = details.getDateDebut() - Calendar.getInstance().getTimeInMillis();
                champDate.setText(compteARebours(millisRestantes));

                // on configure le chrono
                setCountDownTimer(millisRestantes);
            }
            // si le championnat est en cours ou à fini, on met la date d'échéance :
            else
            {
                if(!details.isEstTermine())
                {
                    infoDate.setText(R.string.adapter_champ_termine_dans);

                    long millisRestantes = details.getDateFin() - Calendar.getInstance().getTimeInMillis();
                    champDate.setText(compteARebours(millisRestantes));

                    // on configure le chrono
                    setCountDownTimer(millisRestantes);
                }
                else
                {
                    infoDate.setText(R.string.adapter_champ_est_termine);

                    // Formatted in the device's default time zone and locale.
                    SimpleDateFormat maDate = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
                    String textDate = maDate.format(new Date(details.getDateFin()));

                    champDate.setText(textDate);
                }
            }

            // on affiche le nombre de joueurs :
            champNbJoueurs.setText(String.valueOf(details.getNbJoueurs()));

            // gestion de l'affichage du reste :
            // si le championnat est terminé
            if(details.estTermine)
            {
                // on ne cache que le bouton voir mes joueurs et s'inscrire (car on ne peut pas voir
                // les joueurs et s'inscrire à un championnat fini)
                // et on met en évidence le vainqueur + le joueur.

                // on affiche le vainqueur :
                infoNomVainqueur.setVisibility(View.VISIBLE);
                // All winner and position rows are shown first. The position rows are hidden again
                // below when the user is the winner.
                infoVotrePosition.setVisibility(View.VISIBLE);
                champNomVainqueur.setVisibility(View.VISIBLE);
                champVotrePosition.setVisibility(View.VISIBLE);

                // si c'est l'utilisateur qui a gagné :
                if(details.getVainqueur().getObjectId().equals(ParseUser.getCurrentUser().getObjectId()))
                {
                    // The user won, so the position row is hidden. INVISIBLE keeps its space in
                    // the layout.
                    champNomVainqueur.setText(listeChampionnatsWeakReference.get().getResources().getString(R.string.act_liste_parties_en_ligne_adapter_vous_meme));
                    champVotrePosition.setVisibility(View.INVISIBLE);
                    infoVotrePosition.setVisibility(View.INVISIBLE);
                }
                // si c'est un autre joueur
                else
                {
                    champNomVainqueur.setText(details.getVainqueur().getNom());

                    // on affiche également la position du joueur de l'utilisateur :
                    champVotrePosition.setVisibility(View.VISIBLE);
                    infoVotrePosition.setVisibility(View.VISIBLE);
                    champVotrePosition.setText(String.valueOf(details.getPositionJoueur()));
                }

                // plus de boutons cliquables sauf voir le classement et mode spectateur
                btVoirClassement.setVisibility(View.VISIBLE);
                // INVISIBLE hides these buttons but keeps their space, unlike the GONE used below
                // for rows that collapse.
                btSInscrire.setVisibility(View.INVISIBLE);
                btVoirLesJoueurs.setVisibility(View.INVISIBLE);
                btModeSpectateur.setVisibility(View.VISIBLE);
            }
            // si le championnat n'est pas terminé :
            else
            {
                // on cache la place du joueur et du vainqueur :
                infoNomVainqueur.setVisibility(View.GONE);
                // GONE removes these rows from the layout, so unfinished championships take less
                // height.
                champNomVainqueur.setVisibility(View.GONE);
                infoVotrePosition.setVisibility(View.GONE);
                champVotrePosition.setVisibility(View.GONE);

                // on cache le bouton "voir le classement"
                btVoirClassement.setVisibility(View.GONE);

                // si le championnat n'a pas encore débuté et que l'utilisateur n'y a pas encore
                // participé on met le bouton s'inscrire
                if(!details.isaDebute() && !details.isJoueurInscrit())
                {
                    btSInscrire.setVisibility(View.VISIBLE);
                    btVoirLesJoueurs.setVisibility(View.INVISIBLE);
                    btModeSpectateur.setVisibility(View.INVISIBLE);
                }
                // si le championnat a déjà débuté ou que l'utilisateur y a déjà participé,
                // on affiche le bouton "voir les joueurs"
                else
                {
                    btSInscrire.setVisibility(View.INVISIBLE);
                    btVoirLesJoueurs.setVisibility(View.VISIBLE);

                    // si le championnat a débuté, on affiche le bouton mode spectateur
                    if(!details.isaDebute())
                    {
                        btModeSpectateur.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        btModeSpectateur.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // METHODES AUXILIAIRES ET DE LOGIQUE
        // qui ont à faire avec le CountDownTimer ou les textes correspondants

        private void setCountDownTimer(long duree)
        {
            // Ticks every 1000 ms until duree runs out. Each tick rewrites the text from the time
            // the timer reports as left.
            countDownTimer = new CountDownTimer(duree, 1000)
            {
                @Override
                public void onTick(long millisRestantes)
                {
                    champDate.setText(compteARebours(millisRestantes));
                }

                @Override
                public void onFinish()
                {
                    // Leaves the display at zero once the countdown ends.
                    champDate.setText(compteARebours(0));
                }
            };

            countDownTimer.start();
        }

        /**
         *
         * @param duree
         *          la durée restante en millisecondes
         * @return
         *          le texte formaté avec les jours, heures, minutes et secondes restants
         */
        private String compteARebours(long duree)
        {
            // Integer division drops the milliseconds below one second, e.g. 1999 ms shows as 1
            // second.
            long dureeSecondes = duree / 1000;

            // Each unit is the total in that unit minus the larger units already counted. E.g.
            // 90061 s gives 1 day, 25 - 24 = 1 hour, 1501 - 1440 - 60 = 1 minute and 1 second.
            int nbJours = (int) Math.floor(dureeSecondes / (86400f) );
            int nbHeures = (int) Math.floor(dureeSecondes / (3600f) ) - nbJours * 24;
            int nbMinutes = (int) Math.floor(dureeSecondes / (60f) ) - nbJours * 1440 - nbHeures * 60;
            int nbSecondes = (int) (dureeSecondes - nbMinutes * 60 - nbHeures * 3600 - nbJours * 86400);

            // The resource format receives four integers in the order days, hours, minutes,
            // seconds.
            return String.format(compteARebours, nbJours, nbHeures, nbMinutes, nbSecondes);
        }
    }
}
