/*
 * Lists the shop's scrolls in a RecyclerView, one row per pair of id and details, showing name,
 * owned count, price, promotion, stock state, description and icon. The adapter keeps its own copy
 * of the list, and each row holder keeps the details it last displayed so that a tap can send that
 * scroll's id, paid price and available count to the shop activity. Localised format strings live
 * in static fields shared by every instance; they are cleared in the constructor and loaded on the
 * next display. Each holder keeps one promotion countdown timer reference, cancelled when the row
 * is rebound or detached and started again on attach.
 */
package com.alvabex.fantasyracing.activities.cloud.achats;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.moteurgraphique.utils.LocalImageGetter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe AdapterParchemin qui gère les parchemins de l'échoppe.
 */
public class AdapterParchemin extends RecyclerView.Adapter<AdapterParchemin.ParcheminViewHolder> {
    /**
     * Weak so the adapter does not keep the context alive; display binds nothing once it is gone.
     */
    private final WeakReference<Context> context;
    /**
     * Pairs of scroll id and details; only the details, the second member, are used to bind rows.
     */
    private List<Pair<Integer, DetailsParchemin>> listeCouplesIdsParcheminDetails;
    /**
     * Passed to Html.fromHtml so image tags in the price strings are resolved through it.
     */
    private LocalImageGetter localImageGetter = null;

    // ressources textuelles de l'adapter
    private static String resPrix;
    /**
     * Like resPrix, static and shared by all instances, and loaded together with it in display
     * whenever resPrix is null.
     */
    private static String resPrixPromo;
    private static String resPromo;
    private static String resTermineDans;
    private static String resQuantitesLimiteesSingulier;
    private static String resQuantitesLimiteesPluriel;
    private static String resStocksEcoules;
    private static String resEnVotrePossession;

    // weak reference sur l'activité
    private WeakReference<Echoppe> actEchoppeWeakRef;

    /**
     * Constructeur de l'adapter.
     *
     * @param context              contexte envoyé au ViewHolder
     * @param listeParchemins      liste des parchemins disponibles à l'achat
     * @param actEchoppeWeakRefPar activité échoppe
     */
    public AdapterParchemin(final Context context, final List<Pair<Integer, DetailsParchemin>> listeParchemins, final Echoppe actEchoppeWeakRefPar) {
        this.context = new WeakReference<>(context);
        localImageGetter = new LocalImageGetter(context);
        // The cached texts are read again at the first display, as the language may have changed.
        resPrix = null;
        // Weak so the adapter does not hold the activity; the row click listener reads it only
        // when a click happens.
        actEchoppeWeakRef = new WeakReference<>(actEchoppeWeakRefPar);
        // Copied into a new ArrayList so that remplacerListeParchemins can clear and refill it
        // without changing the caller's list.
        listeCouplesIdsParcheminDetails = new ArrayList<>(listeParchemins);
    }

    /**
     * Supprime la liste actuelle et la remplace par une autre.
     *
     * @param listeNouveauxParchemins liste des nouveaux parchemins
     */
    public void remplacerListeParchemins(final List<Pair<Integer, DetailsParchemin>> listeNouveauxParchemins) {
        // Clears before adding so only the new entries remain; notifyDataSetChanged then rebinds
        // the visible rows, which restarts or cancels their countdowns through display.
        listeCouplesIdsParcheminDetails.clear();
        listeCouplesIdsParcheminDetails.addAll(listeNouveauxParchemins);
        notifyDataSetChanged();
    }

    @Override
    public ParcheminViewHolder onCreateViewHolder(final ViewGroup viewGroup, int typePiste) {
        // attachToRoot is false because RecyclerView attaches the row itself; the view type is not
        // used, as every row shares one layout.
        View vue = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_parchemin, viewGroup, false);
        return new ParcheminViewHolder(vue);
    }

    @Override
    public void onBindViewHolder(final ParcheminViewHolder parcheminViewHolder, int position) {
        // Only the details are passed; display replaces the holder's current details and stops its
        // previous timer.
        parcheminViewHolder.display(listeCouplesIdsParcheminDetails.get(position).second);
    }

    @Override
    public int getItemCount() {
        return listeCouplesIdsParcheminDetails.size();
    }

    /**
     * ViewHolder des parchemins de l'échoppe
     */
    public class ParcheminViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvNom;
        private final TextView tvPrix;
        private final TextView tvPromo;
        private final TextView tvTermineDans;
        private final TextView tvQuantitesLimitees;
        private final TextView tvDescription;
        private final TextView tvEnVotrePossession;
        private final ImageView iconeParchemin;
        /**
         * Promotion and stock containers are shown or hidden together with the text views inside
         * them.
         */
        private final LinearLayoutCompat llPromo;
        private final LinearLayoutCompat llStocks;
        /**
         * Details from the last display call, read by the click and attach listeners; null until
         * the row is first bound.
         */
        private DetailsParchemin detailsParchemin;
        /**
         * Running promotion countdown, or null when none runs; the attach listener uses null to
         * decide whether to start a new one.
         */
        CountDownTimer countDownTimer;

        /**
         * Constructeur du ViewHolder
         *
         * @param itemView vue de l'adapter
         */
        public ParcheminViewHolder(final View itemView) {
            super(itemView);
            tvNom = itemView.findViewById(R.id.adapter_parchemin_tv_nom_parchemin);
            tvPrix = itemView.findViewById(R.id.adapter_parchemin_tv_prix_parchemin);
            tvPromo = itemView.findViewById(R.id.adapter_parchemin_tv_promo);
            tvTermineDans = itemView.findViewById(R.id.adapter_parchemin_tv_date_fin_promo);
            tvQuantitesLimitees = itemView.findViewById(R.id.adapter_parchemin_tv_quantites_limitees);
            tvDescription = itemView.findViewById(R.id.adapter_parchemin_tv_description_parchemin);
            tvEnVotrePossession = itemView.findViewById(R.id.adapter_parchemin_tv_nb_possede);
            iconeParchemin = itemView.findViewById(R.id.adapter_parchemin_iv);
            llPromo = itemView.findViewById(R.id.adapter_parchemin_ll_promo);
            llStocks = itemView.findViewById(R.id.adapter_parchemin_ll_stocks);
            // The whole row is the click target for a purchase.
            LinearLayoutCompat llGlobal = itemView.findViewById(R.id.adapter_parchemin_ll_global);
            llGlobal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the paid price, which is the promo price whenever it is not 0, else
                    // the normal price; e.g. price 100 with promo price 80 sends 80.
                    actEchoppeWeakRef.get().demarrerAchatParchemin(detailsParchemin.getIdParchemin(), detailsParchemin.getPrixPayeParchemin(), detailsParchemin.getNbDispo());
                }
            });
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Restarts the countdown stopped when the row was detached.
                    if (countDownTimer == null && detailsParchemin != null && detailsParchemin.enPromo() && context.get() != null) {
                        // The remaining time is measured again from the current clock, so the
                        // countdown resumes at the true time left rather than where it stopped.
                        setCountDownTimer(detailsParchemin.getTempsRestantAvantFinPromo());
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Stops ticks updating a row that is off screen; null lets
                    // onViewAttachedToWindow start a fresh timer later.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            });
        }

        /**
         * Affiche les informations textuelles du parchemin dans les vues du ViewHolder
         *
         * @param detailsPar détails du parchemin à afficher
         */
        public void display(DetailsParchemin detailsPar) {
            // Read once so the whole bind works with one context, or skips binding if it has been
            // released.
            final Context ctx = context.get();
            // Stored before the context check so clicks and reattachment use the new scroll even
            // when nothing is drawn.
            detailsParchemin = detailsPar;
            // le ViewHolder peut être recyclé : on arrête le compte à rebours de l'ancien parchemin
            if (countDownTimer != null) {
                countDownTimer.cancel();
                // Left null for a non-promo scroll, so no timer runs and none is restarted on
                // attach.
                countDownTimer = null;
            }
            if (ctx != null) {
                // on initialise toutes les ressources textuelles lors du premier display du ViewHolder
                if (resPrix == null) {
                    // These are format patterns filled by String.format below; they stay unchanged
                    // until a new adapter clears resPrix.
                    resPrix = ctx.getResources().getString(R.string.act_echoppe_adapter_prix);
                    resPrixPromo = ctx.getResources().getString(R.string.act_echoppe_adapter_prix_promo);
                    resPromo = ctx.getResources().getString(R.string.act_echoppe_adapter_promo);
                    resTermineDans = ctx.getResources().getString(R.string.act_echoppe_adapter_termine_dans);
                    resQuantitesLimiteesSingulier = ctx.getResources().getString(R.string.act_echoppe_adapter_quantite_limite_singulier);
                    resQuantitesLimiteesPluriel = ctx.getResources().getString(R.string.act_echoppe_adapter_quantite_limite_pluriel);
                    resStocksEcoules = ctx.getResources().getString(R.string.act_echoppe_adapter_article_indisponible);
                    resEnVotrePossession = ctx.getResources().getString(R.string.act_echoppe_adapter_en_votre_possession);
                }

                tvNom.setText(detailsPar.getNomParchemin());
                // The pattern receives the number of scrolls of this kind already owned.
                tvEnVotrePossession.setText(String.format(resEnVotrePossession, detailsPar.getNbPossede()));

                // affichage prix (et promo si y'en a une de dispo)
                if (detailsPar.enPromo()) {
                    // The promo pattern takes the normal price then the promo price, e.g. 100 and
                    // 80, rendered as compact HTML with images from localImageGetter.
                    tvPrix.setText(Html.fromHtml(String.format(resPrixPromo, detailsPar.getPrixParchemin(), detailsPar.getPrixParcheminPromo()), Html.FROM_HTML_MODE_COMPACT, localImageGetter, null));
                    llPromo.setVisibility(View.VISIBLE);
                    tvPromo.setVisibility(View.VISIBLE);
                    tvPromo.setText(String.format(resPromo, detailsPar.getPromoRemisePct()));
                    tvTermineDans.setVisibility(View.VISIBLE);
                    // Starts a new timer for this scroll; any earlier one was cancelled above.
                    setCountDownTimer(detailsPar.getTempsRestantAvantFinPromo());
                } else {
                    // The plain pattern takes only the normal price.
                    tvPrix.setText(Html.fromHtml(String.format(resPrix, detailsPar.getPrixParchemin()), Html.FROM_HTML_MODE_COMPACT, localImageGetter, null));
                    llPromo.setVisibility(View.GONE);
                    tvPromo.setVisibility(View.GONE);
                    tvTermineDans.setVisibility(View.GONE);
                }

                // quantités limitées si le nombre de dispo n'est pas -1
                if (detailsPar.getNbDispo() == -1) {
                    // -1 means no stock limit, so the stock block is hidden.
                    llStocks.setVisibility(View.GONE);
                    tvQuantitesLimitees.setVisibility(View.GONE);
                } else if (detailsPar.getNbDispo() == 0) {
                    llStocks.setVisibility(View.VISIBLE);
                    tvQuantitesLimitees.setVisibility(View.VISIBLE);
                    tvQuantitesLimitees.setText(resStocksEcoules);
                } else {
                    llStocks.setVisibility(View.VISIBLE);
                    tvQuantitesLimitees.setVisibility(View.VISIBLE);
                    // A count of 1 uses the singular text, which takes no number; larger counts
                    // fill the plural pattern, e.g. 5.
                    if (detailsPar.getNbDispo() == 1)
                        tvQuantitesLimitees.setText(resQuantitesLimiteesSingulier);
                    else
                        tvQuantitesLimitees.setText(String.format(resQuantitesLimiteesPluriel, detailsPar.getNbDispo()));
                }

                // description du parchemin
                tvDescription.setText(detailsPar.getDescriptionParchemin());
                // The icon is loaded from its drawable resource id with the current context.
                iconeParchemin.setImageDrawable(ContextCompat.getDrawable(ctx, detailsPar.getDrawableId()));
            }
        }

        /**
         * Lance le timer et l'affiche à la place prévue de la vue
         *
         * @param tempsRestant temps restant (en millisecondes) avant la fin de la promo
         */
        private void setCountDownTimer(final long tempsRestant) {
            // Ticks every 1000 ms; with a remaining time of zero or less, CountDownTimer goes
            // straight to onFinish.
            countDownTimer = new CountDownTimer(tempsRestant, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    tvTermineDans.setText(compteARebours(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // At the end the text shows a countdown of zero; the promotion layout stays
                    // visible until the row is rebound.
                    tvTermineDans.setText(compteARebours(0));
                }
            }.start();
        }

        /**
         * Créée la chaîne de caractère du compte à rebours
         *
         * @param millisUntilFinished temps restant avant la fin du timer en millisecondes
         * @return la chaîne de caractères à afficher dans la vue
         */
        private String compteARebours(long millisUntilFinished) {
            // Integer division drops the leftover milliseconds, so the display moves in whole
            // seconds.
            final long valueInSeconds = millisUntilFinished / 1000;
            // Worked example: 90061000 ms gives 90061 s, so jours = floor(90061 / 86400) = 1.
            final int jours = (int) (Math.floor((float) valueInSeconds / (float) 86400));
            // Total hours minus those counted in days: floor(90061 / 3600) = 25, 25 - 24 = 1.
            final int heures = (int) (Math.floor((float) valueInSeconds / (float) 3600) - (jours * 24));
            // Total minutes minus those in days and hours: 1501 - 1440 - 60 = 1.
            final int minutes = (int) (Math.floor((float) valueInSeconds / (float) 60) - (jours * 24 * 60) - (heures * 60));
            // Seconds left after the other units: 90061 - 60 - 3600 - 86400 = 1, so the example
            // reads 1, 1, 1, 1.
            final int secondes = (int) (valueInSeconds - (minutes * 60) - (heures * 3600) - (jours * 86400));
            // The pattern receives days, hours, minutes and seconds in that order.
            return String.format(resTermineDans, jours, heures, minutes, secondes);
        }
    }
}
