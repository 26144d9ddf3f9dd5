/*
 * Shows the user's online games as rows of a RecyclerView, each built from an (online id,
 * DetailsPartieEnLigne) pair kept in a private copy of the list given to the constructor.
 * onBindViewHolder stores the game's ids in the row holder and calls display, which sets labels,
 * buttons, icon and parchment background from the game's state. For a started game, display also
 * launches RechercheJoueurActifExecutor; joueurActifIdentifie later fills in the active player
 * under a per-row lock and drops results for a game the recycled row no longer shows. Button and
 * icon clicks forward the row's current ids to the ListePartiesEnLigne screen, reached through a
 * weak reference. rejoindrePartie, remplacerListePartiesEnLigne and supprimerItem edit the list
 * and issue the matching RecyclerView notifications.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie.InfosCreationPartie;
import com.alvabex.fantasyracing.activities.custombuttons.CustomButton;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur_;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;
import com.parse.ParseUser;

import io.objectbox.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;


/**
 * Row holders read the outer context and listePartiesEnLigneWeakReference fields, so they can only
 * work once the constructor below has set both.
 */
public class AdapterPartieEnEnLigne extends RecyclerView.Adapter<AdapterPartieEnEnLigne.PartieEnLigneViewHolder> {
  private static final String LOG_TAG = "AdapterPartieEnEnLigne";
  /**
   * Label shown as the creator name when the current user created the game; it is static, so it is
   * read once from the first adapter's resources and then shared by every instance.
   */
  private static String vousMeme;


  /**
   * One row. The id, name and type fields are rewritten on every bind, and the click listeners
   * read them only at click time, so a recycled row always acts on the game it currently shows.
   */
  public class PartieEnLigneViewHolder extends RecyclerView.ViewHolder {
    /**
     * Compared in joueurActifIdentifie with the game a lookup was started for; a mismatch means
     * the row was rebound meanwhile and the result is dropped.
     */
    private String objectIddPartie;
    private String nomPartie;
    private String objectIdJoueurActif;
    private int versionForceReset;
    /**
     * Set to true when display starts an active-player lookup and cleared when
     * joueurActifIdentifie handles the answer; display reads it under mutex to decide whether the
     * progress bar should show.
     */
    private boolean chgtJoueurActifEnCours = false;
    /**
     * This field, partieEnUnContreUn and partieDEquilibrage are captured by display so that
     * clRejoindre and clDemarrer can pass the game type of the row's current game.
     */
    private int nbJoueursParEquipe;
    private boolean partieEnUnContreUn;
    private boolean partieDEquilibrage;

    private final TextView partieCreePar;
    private final TextView partieInterrompue;
    private final TextView partieCorrompue;
    private final TextView tvNombresDeJoueursDetails;
    private final TextView utilisateurFaitDejaPartieDeLaPartie;
    private final TextView nombreJoueursRequisAtteint;
    private final ImageView ivIconeTypePartie;
    private final TextView tvNomPartie;
    private final TextView tvEnAttendeDemarragePArtie;
    private final TextView tvEnAttentePlusDeJoueurs;
    private final ImageView tvNotifierJoueurActif;
    private final TextView tvNbJoueursOuJoueurActif;
    private final TextView tvPartieTerminee;
    private final TextView tvVoirClassement;
    private final ImageView ivOpenMenuPartie;
    private final ProgressBar pbChgtJoueurActif;
    private final ImageView ivBackParchemin;
    private final ConstraintLayout rootView;

    private final TextView infoNbCoupsEnReplay;

    private final CustomButton boutonDemarrer;
    private final CustomButton boutonCharger;
    private final CustomButton boutonChargerAvecReplay;
    private final CustomButton boutonRejoindre;
    private final CustomButton boutonMasquer;
    private final CustomButton boutonDetailsPartie;

    /**
     * Guards chgtJoueurActifEnCours together with the progress bar and notify icon visibility,
     * which display and joueurActifIdentifie both touch, so the flag and the views stay consistent
     * whichever of the two runs last.
     */
    private final Object mutex = new Object();


    public PartieEnLigneViewHolder(View itemView) {
      super(itemView);
      // The cast requires the inflated layout's root to be a ConstraintLayout; display later
      // clones and re-applies its constraints.
      rootView = (ConstraintLayout) itemView;
      partieCreePar = itemView.findViewById(R.id.adt_partie_en_ligne_creee_par_nom_util);
      partieInterrompue = itemView.findViewById(R.id.adt_partie_en_ligne_est_interrompue);
      partieCorrompue = itemView.findViewById(R.id.adt_partie_en_ligne_svg_est_corrompue);
      tvNombresDeJoueursDetails = itemView.findViewById(R.id.adt_partie_en_ligne_nb_joueurs_details);
      utilisateurFaitDejaPartieDeLaPartie = itemView.findViewById(R.id.adt_partie_en_ligne_tv_util_fait_deja_partie);
      nombreJoueursRequisAtteint = itemView.findViewById(R.id.adt_partie_en_ligne_tv_tous_les_joueurs_presents);
      tvNomPartie = itemView.findViewById(R.id.adt_partie_en_ligne_nomPartie);
      tvEnAttendeDemarragePArtie = itemView.findViewById(R.id.adt_partie_en_ligne_tv_attente_demarrage);
      tvEnAttentePlusDeJoueurs = itemView.findViewById(R.id.adt_partie_en_ligne_tv_attente_plus_de_joueurs);
      tvNotifierJoueurActif = itemView.findViewById(R.id.adt_partie_en_ligne_notifier_joueur_actif);
      tvNbJoueursOuJoueurActif = itemView.findViewById(R.id.adt_partie_en_ligne_nb_joueurs);
      tvPartieTerminee = itemView.findViewById(R.id.adt_partie_en_ligne_tv_partie_terminee);
      tvVoirClassement = itemView.findViewById(R.id.adt_partie_en_ligne_tv_voir_classement);
      ivIconeTypePartie = itemView.findViewById(R.id.adt_partie_en_ligne_iv_type_partie);
      infoNbCoupsEnReplay = itemView.findViewById(R.id.adt_partie_en_ligne_tv_coups_en_replay);
      pbChgtJoueurActif = itemView.findViewById(R.id.adt_partie_en_ligne_pb_chgt_joueur_actif);
      ivOpenMenuPartie = itemView.findViewById(R.id.adt_partie_en_ligne_iv_param);
      ivBackParchemin = itemView.findViewById(R.id.act_mesparties_iv_back_parch);

      // Field initializers such as clMasquer run right after super(itemView) and before this body,
      // so the listener fields passed here are already set. context.get() is used without a null
      // check, so the activity must still be alive when rows are created.
      boutonMasquer = new CustomButton((AppCompatActivity) context.get(), itemView,
          R.id.adt_partie_en_ligne_bt_masquer, "adapter_partie_en_ligne_masquer",
          false, this.clMasquer);

      boutonDetailsPartie = new CustomButton((AppCompatActivity) context.get(), itemView,
          R.id.adt_partie_en_ligne_iv_details_partie, "adapter_partie_en_ligne_details",
          false, this.clDetails);

      // Opens the ranking for whichever game the row is bound to at the moment of the click.
      tvVoirClassement.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
          if (listePartiesEnLigne != null) {
            listePartiesEnLigne.afficherClassementDeLaPartie(objectIddPartie);
          }
        }
      });

      boutonCharger = new CustomButton((AppCompatActivity) context.get(), itemView,
          R.id.adt_partie_en_ligne_bt_charger, "adapter_partie_en_ligne_cht_direct",
          false, this.clChgtDirect);

      boutonChargerAvecReplay = new CustomButton((AppCompatActivity) context.get(), itemView,
          R.id.adt_partie_en_ligne_bt_replay, "adapter_partie_en_ligne_cht_replay",
          false, this.clChgtReplay);

      boutonDemarrer = new CustomButton((AppCompatActivity) context.get(), itemView,
          R.id.adt_partie_en_ligne_bt_demarrer, "adapter_partie_en_ligne_demarrer",
          false, this.clDemarrer);

      boutonRejoindre = new CustomButton((AppCompatActivity) context.get(), itemView,
          R.id.adt_partie_en_ligne_bt_rejoindre, "adapter_partie_en_ligne_rejoindre",
          false, this.clRejoindre);

      ivOpenMenuPartie.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
          if (listePartiesEnLigne != null) {
            listePartiesEnLigne.openMenuPartie(objectIddPartie, nomPartie);
          }

        }
      });

      // Unlike the other listeners, this one throws if the screen is gone instead of ignoring the
      // click. Otherwise it looks up the active player's name in the local ObjectBox store and
      // asks the screen to confirm sending that player a notification.
      tvNotifierJoueurActif.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
          if (listePartiesEnLigne == null)  {
            throw new RuntimeException("AdapterPartiesEnLigne : weak reference listePartiesEnLigneWeakReference est nulle dans adapter::onClickListener() (pour envoi notif)");
          } else {
            // On récupère le nom du joueur pour le passer à l'activité de liste des parties en ligne
            QueryBuilder<Joueur> builder = Joueur.getBox().query();
            // Matches players by online id whose linked StickyPartie has this row's online id,
            // both compared case-sensitively, so the same player stored for another game is not
            // picked.
            builder.equal(Joueur_.onlineId, objectIdJoueurActif, QueryBuilder.StringOrder.CASE_SENSITIVE);
            builder.link(Joueur_.stickyPartie)
                .equal(StickyPartie_.onlineId, objectIddPartie, QueryBuilder.StringOrder.CASE_SENSITIVE);
            List <Joueur> listeJoueurActifs = builder.build().find();

            // Takes the first matching Joueur; with no match the name is shown as unknown.
            String nomJoueurActif = listePartiesEnLigne.getResources().getString(R.string.inconnu);
            if (!listeJoueurActifs.isEmpty()) {
              nomJoueurActif = listeJoueurActifs.get(0).getNom();
            }
            // The confirmation is requested before the duplicate check, so duplicates only add
            // logging and never block the request.
            listePartiesEnLigne.confirmerEnvoiNotifJoueur(nomJoueurActif, objectIdJoueurActif, objectIddPartie);

            // With duplicates, each match's creation timestamp is logged, e.g. three matches give
            // three lines indexed 0 to 2, followed by one non-fatal report to Crashlytics.
            if (listeJoueurActifs.size() > 1) {
              // Plusieurs fois le même joueur actif en base locale : on trace le cas
              StickyApp.logLocalEtFirebase(LOG_TAG, "ObjectBox - ", "Adapter partie en ligne, plusieurs fois le même joueur actif en base locale. Joueur onlineId : " + objectIdJoueurActif + " partie onlineId : " + objectIddPartie);
              for (int indexJoueurActif=0; indexJoueurActif<listeJoueurActifs.size(); indexJoueurActif++) {
                StickyApp.logLocalEtFirebase(LOG_TAG, "ObjectBox - ", "  Joueur " + indexJoueurActif +" : timestamp création : " + listeJoueurActifs.get(indexJoueurActif).getTimestampCreation());
              }
              FirebaseCrashlytics.getInstance().recordException(new Throwable("Adapter partie en ligne, plusieurs fois le même joueur actif en base locale. Cf log Firebase"));
            }
          }
        }
      });
    }

    public void setNomPartie(String nomPartieASet) {
      nomPartie = nomPartieASet;
    }


    public void setObjectIddPartie(String objectIdASet) {
      objectIddPartie = objectIdASet;
    }

    public void setObjectIdJoueurActif(String objectIddJoueurActifASet) {
      objectIdJoueurActif = objectIddJoueurActifASet;
    }

    /**
     * Passed on by the load and start listeners; onBindViewHolder sets it after display, which
     * does not read it.
     */
    public void setVersionForceReset (int versionForceResetASet) {
      versionForceReset = versionForceResetASet;
    }

    /*
    * Complète la cellule en fonction des informations renvoyées par la méthode recherchant les informations
    * de façon asynchrone.
    *
    * La cellule peut avoir été réutilisée entre-temps pour une autre partie : le texte n'est mis à jour
    * que si la partie affichée est celle attendue.
    * */
    protected void joueurActifIdentifie (String objectIddPartieAttendue, String nbJoueursOuNomJoueurActif, String objectIdJoueurActif, DetailsPartieEnLigne detailsPartie) {

      // If the activity is gone, the answer is dropped entirely and the in-progress flag keeps its
      // value.
      AppCompatActivity contexte = context.get();
      if (contexte != null) {
        // Synchronisation fine : seulement les opérations de lecture / écriture nécessaires.
        synchronized (mutex) {
          boolean joueurActifEstPresentUtilisateurActuel = false;
          // A result for a partie no longer shown in this holder is ignored.
          if (!objectIddPartie.equals(objectIddPartieAttendue)) {
            return;
          }
          // Clearing the flag under the lock means that if display reaches its own locked block
          // after this point, it leaves the progress bar hidden.
          chgtJoueurActifEnCours = false;

          // Both indicators are reset first; the active player then decides whether the notify
          // icon comes back.
          pbChgtJoueurActif.setVisibility(ProgressBar.INVISIBLE);
          tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);

          boolean estTerminee = detailsPartie.partieEstTerminee;

          if (objectIddPartie.equals(objectIddPartieAttendue)) {
            tvNbJoueursOuJoueurActif.setText(nbJoueursOuNomJoueurActif);

            // Three cases: no active player keeps the notify icon hidden; the current Parse user
            // as active player gets red text and no icon; any other player shows the icon so the
            // user can send a notification.
            if (objectIdJoueurActif != null) {
              if (objectIdJoueurActif.equals(ParseUser.getCurrentUser().getObjectId())) {
                tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
                tvNbJoueursOuJoueurActif.setTextColor(contexte.getResources().getColor(R.color.colorAccent_red));
                joueurActifEstPresentUtilisateurActuel = true;
              } else {
                tvNotifierJoueurActif.setVisibility(ImageView.VISIBLE);
              }
            } else {
              tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
            }


          }

          // Background priority: a finished game gets the dull parchment even when it is the
          // user's turn; otherwise the user's turn gives the vivid one; otherwise the plain one.
          // This replaces the background display chose for the row.
          if (estTerminee) {
            ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch_terne));
          } else if (joueurActifEstPresentUtilisateurActuel) {
            ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch_vif));
          }  else {
            ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch));
          }
        }
      }
    }


    /**
     * Sets the visibility and text of the row's views from the game's state, since a recycled row
     * still carries whatever the previous game left in them.
     */
    public void display(DetailsPartieEnLigne partieAAfficher) {
      AppCompatActivity contexte = context.get();
      if (contexte != null) {
        String pseudoCreateurPartie = partieAAfficher.getNomCreateur();
        String nomPartie = partieAAfficher.getNomPartie();
        partieAAfficher.getTypePartie();
        int nbJoueursMax = partieAAfficher.getNbJoueursMax();
        int nbJoueursMin = partieAAfficher.getNbJoueursMin();
        boolean partieADemarre = partieAAfficher.isPartieADemarre();
        int nbJoueurs = partieAAfficher.getNbJoueursCourant();

        // Compares the creator id with the current Parse user's object id; the result picks the
        // creator label and who gets the start button.
        boolean utilisateurActifEstCreateur = partieAAfficher.getIdCreateur().equals(ParseUser.getCurrentUser().getObjectId());
        boolean joueurActuelDejaInscrit = partieAAfficher.isJoueurEstDsLaPartie();
        boolean partieInterrompe = partieAAfficher.isEstInterrompue();
        boolean svgEstIntegre = partieAAfficher.isSvgEstIntegre();
        boolean modeSpectateur = partieAAfficher.isModeSpectateur();

        partieEnUnContreUn = partieAAfficher.isPartieEnUnContreUn();
        nbJoueursParEquipe = partieAAfficher.getNbJoueursParEquipe();
        partieDEquilibrage = partieAAfficher.isPartieDEquilibrage();

        boolean estUnePartieEquipe;
        // Only exactly one player per team counts as free-for-all: 1 gives the free-for-all icon,
        // 2 gives the team icon, while a one-vs-one game is checked first and takes its own icon.
        if (nbJoueursParEquipe == 1) {
          estUnePartieEquipe = false;
        } else {
          estUnePartieEquipe = true;
        }

        // The flag is set before the lookup starts so that the locked block further down can show
        // the progress bar while the lookup runs.
        if (partieADemarre) {
          chgtJoueurActifEnCours = true;

          RechercheJoueurActifExecutor recherche = new RechercheJoueurActifExecutor(this,
              partieAAfficher, objectIdJoueurActif, contexte);
          recherche.execute();

        }
        // The progress bar starts hidden and only becomes visible in the started, ongoing, intact
        // branch below, and only if the lookup has not answered yet.
        pbChgtJoueurActif.setVisibility(ProgressBar.GONE);
        tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);


        // The hide button stays hidden unless the game is interrupted.
        boutonMasquer.setVisibility(View.GONE);

        if (svgEstIntegre) {
          partieCorrompue.setVisibility(TextView.GONE);
        } else {
          partieCorrompue.setVisibility(TextView.VISIBLE);
        }


        tvNbJoueursOuJoueurActif.setTextColor(contexte.getResources().getColor(R.color.colorMenuText));

        if (!utilisateurActifEstCreateur) {
          partieCreePar.setText(pseudoCreateurPartie);
        } else {
          partieCreePar.setText(vousMeme);
        }

        tvNomPartie.setText(nomPartie);

        if (partieEnUnContreUn) {
          ivIconeTypePartie.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.ic_un_contre_un));
          ivIconeTypePartie.setOnClickListener(clickListenerInfoPartieUnContreUn);
        } else if (estUnePartieEquipe) {
          ivIconeTypePartie.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.ic_equipe));
          ivIconeTypePartie.setOnClickListener(clickListenerInfoPartieEquipes);
        } else {
          // Ou on ne sait pas si la partie est en équipe si les données de la partie ne sont pas ici
          // dans ce cas, la meilleure est d'afficher chacun pour soi.
          ivIconeTypePartie.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.ic_chacun_pour_soi));
          ivIconeTypePartie.setOnClickListener(clickListenerInfoPartieChacunPourSoi);
        }

        if (partieInterrompe) {


          partieInterrompue.setVisibility(TextView.VISIBLE);
          boutonMasquer.setVisibility(View.VISIBLE);
          ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch_terne));
        } else {
          partieInterrompue.setVisibility(TextView.GONE);
        }

        // Stays true unless a branch below shows the player count in another form; at the end it
        // decides whether the notify icon is anchored above the replay button.
        boolean afficherInfoNombreDeJoueurs = true;

        // $$$ Nb joueurs
        StringBuilder nombresDeJoueurs = new StringBuilder();
        // Example: 3 players with min 2 and max 6 gives "3 " followed by the min/max string
        // resource formatted with 2 and 6.
        nombresDeJoueurs.append(nbJoueurs).append(" ");
        if (context.get() != null) {
          nombresDeJoueurs.append(String.format(context.get().getResources().getString(R.string.act_liste_parties_en_ligne_min_max_joueurs), nbJoueursMin, nbJoueursMax));
        }
        tvNombresDeJoueursDetails.setText(nombresDeJoueurs.toString());


        // Le classement n'apparaitra que si besoin
        tvPartieTerminee.setVisibility(TextView.INVISIBLE);

        tvVoirClassement.setVisibility(TextView.GONE);



        utilisateurFaitDejaPartieDeLaPartie.setVisibility(TextView.GONE);

        // Four-way split: user in the game with enough players, user in the game still short of
        // players, spectator, or user not in the game with a join button.
        if (joueurActuelDejaInscrit) {
          // Example: with min 2, a game with 2 players enters this branch, while one with 1 player
          // takes the waiting branch further down.
          if (nbJoueurs >= nbJoueursMin) {
            boutonDemarrer.setVisibility(View.GONE);
            boutonRejoindre.setVisibility(View.GONE);
            boutonCharger.setVisibility(View.GONE);
            boutonChargerAvecReplay.setVisibility(View.GONE);
            infoNbCoupsEnReplay.setVisibility(TextView.GONE);
            tvEnAttentePlusDeJoueurs.setVisibility(TextView.INVISIBLE);

            // Not started yet: only the creator gets an enabled start button and the vivid
            // background; other members see the waiting label and the dull background.
            if (!partieADemarre) {
              utilisateurFaitDejaPartieDeLaPartie.setVisibility(TextView.VISIBLE);

              if (utilisateurActifEstCreateur) {
                nombreJoueursRequisAtteint.setVisibility(TextView.VISIBLE);
                tvEnAttendeDemarragePArtie.setVisibility(TextView.INVISIBLE);
                boutonDemarrer.setVisibility(View.VISIBLE);
                boutonDemarrer.setEnable(true);

                ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch_vif));
              } else {
                tvEnAttendeDemarragePArtie.setVisibility(TextView.VISIBLE);
                nombreJoueursRequisAtteint.setVisibility(TextView.INVISIBLE);

                ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch_terne));
              }

              afficherInfoNombreDeJoueurs = false;
              tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
              tvNbJoueursOuJoueurActif.setVisibility(TextView.VISIBLE);
              tvNbJoueursOuJoueurActif.setText(context.get().getResources().getString(R.string.act_liste_parties_en_ligne_adapter_nb_joueurs));
              tvNombresDeJoueursDetails.setVisibility(TextView.VISIBLE);
            } else { // partie a démarré
              tvEnAttendeDemarragePArtie.setVisibility(TextView.INVISIBLE);
              nombreJoueursRequisAtteint.setVisibility(TextView.INVISIBLE);

              boutonCharger.setVisibility(View.VISIBLE);
              boutonChargerAvecReplay.setVisibility(View.VISIBLE);
              infoNbCoupsEnReplay.setVisibility(TextView.VISIBLE);
              // The load buttons are usable only when the game is not interrupted and its save is
              // intact; otherwise INVISIBLE hides them while keeping their space in the layout.
              if (!partieInterrompe && svgEstIntegre) {
                boutonCharger.setEnable(true);
                boutonChargerAvecReplay.setEnable(true);
              } else {
                boutonCharger.setVisibility(View.INVISIBLE);
                boutonChargerAvecReplay.setVisibility(View.INVISIBLE);
                infoNbCoupsEnReplay.setVisibility(TextView.INVISIBLE);

              }

              // The resource is a format string taking the number of moves to replay.
              String infoNbCoupsStrRes = contexte.getResources().getString(
                  R.string.act_liste_parties_en_ligne_adapter_bt_replay);
              String infoNbCoups;
              // Attention : le nb de coups en replay dépend de la remise à zéro éventuelle des données.
              // Sans remise à zéro, on utilise le compteur de coups non joués,
              // sinon le nombre total de coups
              if (!partieAAfficher.isDonneesOntEteResetees()) {
                int nbCINonJouees = partieAAfficher.getNbCINonJouees();
                infoNbCoups = String.format(infoNbCoupsStrRes, nbCINonJouees);
              } else {
                // After a reset, the type-2 total replaces the unplayed count, e.g. a total of 12
                // with 5 unplayed shows 12.
                int nbCINonJouees = partieAAfficher.getNbCIType2Total();
                infoNbCoups = String.format(infoNbCoupsStrRes, nbCINonJouees);
              }
              infoNbCoupsEnReplay.setText(infoNbCoups);

              if (!partieAAfficher.isPartieEstTerminee()) {
                if (!partieInterrompe && svgEstIntegre) { // Si partie non interompue...
                  // Same lock as joueurActifIdentifie: if the lookup already answered, the flag is
                  // false and the progress bar stays hidden; otherwise it shows until the answer
                  // arrives.
                  synchronized (mutex) {
                    if (chgtJoueurActifEnCours) {
                      pbChgtJoueurActif.setVisibility(ProgressBar.VISIBLE);
                      tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
                    }

                    tvNbJoueursOuJoueurActif.setVisibility(TextView.VISIBLE);
                    tvNombresDeJoueursDetails.setVisibility(TextView.GONE);
                  }
                } else {
                  tvNbJoueursOuJoueurActif.setVisibility(TextView.GONE);
                  tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
                  tvNombresDeJoueursDetails.setVisibility(TextView.GONE);
                }
              } else {
                // Finished game: the player line and notify icon give way to the finished label
                // and the ranking link, on a dull background.
                afficherInfoNombreDeJoueurs = false;
                tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
                tvNbJoueursOuJoueurActif.setVisibility(TextView.GONE);
                tvNombresDeJoueursDetails.setVisibility(TextView.GONE);
                tvPartieTerminee.setVisibility(TextView.VISIBLE);
                tvVoirClassement.setVisibility(TextView.VISIBLE);

                ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch_terne));

              }
            }
          } else { // nb joueurs inférieur au minimum / besoin de plus de joueurs
            // Minimum not reached: the user is shown as enrolled and waiting for more players; the
            // creator still sees the start button, but disabled.
            utilisateurFaitDejaPartieDeLaPartie.setVisibility(TextView.VISIBLE);

            tvEnAttentePlusDeJoueurs.setVisibility(TextView.VISIBLE);
            tvEnAttendeDemarragePArtie.setVisibility(TextView.INVISIBLE);
            nombreJoueursRequisAtteint.setVisibility(TextView.INVISIBLE);
            boutonRejoindre.setVisibility(View.GONE);
            tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
            tvNbJoueursOuJoueurActif.setVisibility(TextView.VISIBLE);
            tvNbJoueursOuJoueurActif.setText(context.get().getResources().getString(R.string.act_liste_parties_en_ligne_adapter_nb_joueurs));
            tvNombresDeJoueursDetails.setVisibility(TextView.VISIBLE);

            ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch_terne));

            if (utilisateurActifEstCreateur) {
              boutonDemarrer.setVisibility(View.VISIBLE);
              boutonCharger.setVisibility(View.GONE);
              boutonChargerAvecReplay.setVisibility(View.GONE);
              infoNbCoupsEnReplay.setVisibility(TextView.GONE);
              boutonDemarrer.setEnable(false);
            } else {
              boutonDemarrer.setVisibility(View.GONE);
              boutonCharger.setVisibility(View.GONE);
              boutonChargerAvecReplay.setVisibility(View.GONE);
              infoNbCoupsEnReplay.setVisibility(TextView.GONE);
            }
            afficherInfoNombreDeJoueurs = false;
          }
        } else if (modeSpectateur) {
          // Spectator: both load buttons and the replay count are shown and join is hidden; the
          // replay count follows the same reset rule as for members.
          ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch));

          tvEnAttendeDemarragePArtie.setVisibility(TextView.INVISIBLE);
          tvEnAttentePlusDeJoueurs.setVisibility(TextView.INVISIBLE);
          tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
          nombreJoueursRequisAtteint.setVisibility(TextView.INVISIBLE);

          boutonDemarrer.setVisibility(View.GONE);
          boutonCharger.setVisibility(View.VISIBLE);

          String infoNbCoupsStrRes = contexte.getResources().getString(
              R.string.act_liste_parties_en_ligne_adapter_bt_replay);
          String infoNbCoups;
          // Attention : le nb de coups en replay dépend de la remise à zéro éventuelle des données.
          // Sans remise à zéro, on utilise le compteur de coups non joués,
          // sinon le nombre total de coups
          if (!partieAAfficher.isDonneesOntEteResetees()) {
            int nbCINonJouees = partieAAfficher.getNbCINonJouees();
            infoNbCoups = String.format(infoNbCoupsStrRes, nbCINonJouees);
          } else {
            int nbCINonJouees = partieAAfficher.getNbCIType2Total();
            infoNbCoups = String.format(infoNbCoupsStrRes, nbCINonJouees);
          }
          infoNbCoupsEnReplay.setText(infoNbCoups);

          boutonChargerAvecReplay.setVisibility(View.VISIBLE);
          infoNbCoupsEnReplay.setVisibility(TextView.VISIBLE);
          boutonRejoindre.setVisibility(View.GONE);
          tvNbJoueursOuJoueurActif.setVisibility(TextView.VISIBLE);
          tvNbJoueursOuJoueurActif.setText(context.get().getResources().getString(R.string.act_liste_parties_en_ligne_adapter_nb_joueurs));
          tvNombresDeJoueursDetails.setVisibility(TextView.VISIBLE);
        } else { // utilisateur pas déjà dans la partie
          // Not in the game and not spectating: only the join button, enabled, plus the player
          // counts.
          tvEnAttendeDemarragePArtie.setVisibility(TextView.INVISIBLE);
          tvEnAttentePlusDeJoueurs.setVisibility(TextView.INVISIBLE);
          tvNotifierJoueurActif.setVisibility(ImageView.INVISIBLE);
          nombreJoueursRequisAtteint.setVisibility(TextView.INVISIBLE);

          boutonDemarrer.setVisibility(View.GONE);
          boutonCharger.setVisibility(View.GONE);
          boutonChargerAvecReplay.setVisibility(View.GONE);
          infoNbCoupsEnReplay.setVisibility(TextView.GONE);

          boutonRejoindre.setVisibility(View.VISIBLE);
          boutonRejoindre.setEnable(true);
          tvNbJoueursOuJoueurActif.setVisibility(TextView.VISIBLE);
          tvNbJoueursOuJoueurActif.setText(context.get().getResources().getString(R.string.act_liste_parties_en_ligne_adapter_nb_joueurs));
          tvNombresDeJoueursDetails.setVisibility(TextView.VISIBLE);

          ivBackParchemin.setImageDrawable(ContextCompat.getDrawable(contexte, R.drawable.adapter_mesparties_parch));

        } // Utilisateur déjà dans la partie ou non

        // Construction du layout
        ConstraintSet constraintSet = new ConstraintSet();
        // Copies the root's current constraints, changes only the notify icon's bottom anchor,
        // then applies them back to the root.
        constraintSet.clone(rootView);

        // When the count line is kept, the icon's bottom is tied to the top of the replay button;
        // otherwise that bottom constraint is removed.
        if (afficherInfoNombreDeJoueurs) {
          constraintSet.connect(R.id.adt_partie_en_ligne_notifier_joueur_actif, ConstraintSet.BOTTOM,  R.id.adt_partie_en_ligne_bt_replay, ConstraintSet.TOP, 0);
        } else {
          constraintSet.clear(R.id.adt_partie_en_ligne_notifier_joueur_actif, ConstraintSet.BOTTOM);
        }


        constraintSet.applyTo(rootView);
      }
    }

    /**
     * Each button listener resolves the screen at click time and does nothing if it is no longer
     * there.
     */
    final CustomButton.CustomButtonClickListener clMasquer = new CustomButton.CustomButtonClickListener() {
      @Override
      public void onClick(View v, Boolean estEnable) {
        ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
        if (listePartiesEnLigne != null) {
          listePartiesEnLigne.masquerPartieEnLigneInterrompue(objectIddPartie);
        }

      }
    };

    final CustomButton.CustomButtonClickListener clDetails = new CustomButton.CustomButtonClickListener() {
      @Override
      public void onClick(View v, Boolean estEnable) {
        ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
        if (listePartiesEnLigne != null) {
          listePartiesEnLigne.afficherNomsDesJoueurs(objectIddPartie);
        }


      }
    };

    final CustomButton.CustomButtonClickListener clChgtDirect = new CustomButton.CustomButtonClickListener() {
      @Override
      public void onClick(View v, Boolean estEnable) {
        ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
        if (listePartiesEnLigne != null) {
          // The fourth argument is false here and true in clChgtReplay; that is the only
          // difference between a direct load and a load with replay.
          listePartiesEnLigne.chargerPartieEnLigne(objectIddPartie, nomPartie,
              versionForceReset, false, false);
        }

      }
    };

    final CustomButton.CustomButtonClickListener clChgtReplay = new CustomButton.CustomButtonClickListener() {
      @Override
      public void onClick(View v, Boolean estEnable) {
        ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
        if (listePartiesEnLigne != null) {
          listePartiesEnLigne.chargerPartieEnLigne(objectIddPartie, nomPartie,
              versionForceReset, true, false);
        }

      }
    };

    final CustomButton.CustomButtonClickListener clDemarrer = new CustomButton.CustomButtonClickListener() {
      @Override
      public void onClick(View v, Boolean estEnable) {

        ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
        if (listePartiesEnLigne != null) {
          // Passes the one-vs-one flag captured by the last display call.
          listePartiesEnLigne.lancerProcedureDemarrerPartie(objectIddPartie, nomPartie, versionForceReset, partieEnUnContreUn);
        }

      }
    };

    final CustomButton.CustomButtonClickListener clRejoindre = new CustomButton.CustomButtonClickListener() {
      @Override
      public void onClick(View v, Boolean estEnable) {
        ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
        if (listePartiesEnLigne != null) {
          // The game type is derived from the one-vs-one flag and the players per team captured by
          // the last display call.
          InfosCreationPartie.TypePartie typePartie = InfosCreationPartie.TypePartie.fromInfo(partieEnUnContreUn, nbJoueursParEquipe);
          listePartiesEnLigne.lancerProcedureAjoutUtilisateurAPartie(objectIddPartie, nomPartie, partieDEquilibrage, typePartie);
        }

      }
    };
  }

  /**
   * Weak references keep the adapter from holding the activity and the screen alive; most uses
   * check for null before going on.
   */
  private WeakReference<AppCompatActivity> context;
  private WeakReference<ListePartiesEnLigne> listePartiesEnLigneWeakReference;

  /**
   * first holds the online id searched by recupererIndexPartieParId; second holds the details
   * bound to the row at the same position.
   */
  private List<Pair<String /*onlineid*/, DetailsPartieEnLigne>> listeCouplesObjectIdStickyParties;

  // $$$ Pour le message des détails (chaque icone à un clic listener différent)
  private final View.OnClickListener clickListenerInfoPartieChacunPourSoi = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
      if (listePartiesEnLigne != null) {
        StickyApp.afficherMessageParToastOnUIThread(listePartiesEnLigne, listePartiesEnLigne.getResources().getString(R.string.act_liste_parties_en_ligne_adapter_infos_partie_chacun_pour_soi), Toast.LENGTH_LONG);
      }
    }
  };

  private final View.OnClickListener clickListenerInfoPartieEquipes = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
      if (listePartiesEnLigne != null) {
        StickyApp.afficherMessageParToastOnUIThread(listePartiesEnLigne, listePartiesEnLigne.getResources().getString(R.string.act_liste_parties_en_ligne_adapter_infos_partie_equipes), Toast.LENGTH_LONG);
      }
    }
  };

  private final View.OnClickListener clickListenerInfoPartieUnContreUn = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ListePartiesEnLigne listePartiesEnLigne = listePartiesEnLigneWeakReference.get();
      if (listePartiesEnLigne != null) {
        StickyApp.afficherMessageParToastOnUIThread(listePartiesEnLigne, listePartiesEnLigne.getResources().getString(R.string.act_liste_parties_en_ligne_adapter_infos_partie_un_contre_un), Toast.LENGTH_LONG);
      }
    }
  };

  public AdapterPartieEnEnLigne(AppCompatActivity contexte, List<Pair<String /*onlineid*/, DetailsPartieEnLigne>> listeCouplesObjectIdStickyParties, ListePartiesEnLigne listePartiesEnLigne) {
    this.context = new WeakReference<>(contexte);
    this.listePartiesEnLigneWeakReference = new WeakReference<>(listePartiesEnLigne);
    // Copied into a new ArrayList so removals and replacements made here do not change the
    // caller's list.
    this.listeCouplesObjectIdStickyParties = new ArrayList<>(listeCouplesObjectIdStickyParties);

    // Only the first adapter reads the resource; later instances reuse the static value.
    if (vousMeme == null) {
      vousMeme = listePartiesEnLigne.getResources().getString(R.string.act_liste_parties_en_ligne_adapter_vous_meme);
    }
  }

  /**
   * Marks the game as joined and refreshes its row, then removes the entry so the game leaves this
   * list; the id must be present, as the index lookup gives no other signal.
   */
  public void rejoindrePartie(String objectIdAchercher, ParseUser utilisateurCourant) {
    int indexPartieCourante = recupererIndexPartieParId(objectIdAchercher, listeCouplesObjectIdStickyParties);
    DetailsPartieEnLigne detailsPartie = listeCouplesObjectIdStickyParties.get(indexPartieCourante).second;
    detailsPartie.utilisateurSEstInscrit();
    detailsPartie.setJoueurEstDsLaPartie(true);

    notifyItemChanged(indexPartieCourante);

    listeCouplesObjectIdStickyParties.remove(indexPartieCourante);
    notifyItemRemoved(indexPartieCourante);
  }

  /**
   * Linear scan returning the position of the first pair whose first equals objectId; with no
   * match it returns the list size, e.g. 4 for a 4-item list, which get then refuses with
   * IndexOutOfBoundsException.
   */
  public int recupererIndexPartieParId(String objectId, List<Pair<String, DetailsPartieEnLigne>> listeCouples) {
    int indexPartie = 0;
    for (Pair<String, DetailsPartieEnLigne> couple : listeCouples) {
      if (couple.first.equals(objectId)) {
        break;
      }
      indexPartie += 1;
    }
    return indexPartie;
  }

  @NonNull
  @Override
  public PartieEnLigneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row view itself.
    int layoutRecyclerView = R.layout.adapter_partie_en_ligne_v2;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(layoutRecyclerView, parent, false);
    PartieEnLigneViewHolder viewHolder = new PartieEnLigneViewHolder(view);

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull PartieEnLigneViewHolder holder, int position) {
    // The ids are set before display, because display hands objectIdJoueurActif to the lookup and
    // joueurActifIdentifie compares its answer against objectIddPartie.
    DetailsPartieEnLigne detailsStickyPartie = listeCouplesObjectIdStickyParties.get(position).second;

    holder.setObjectIddPartie(detailsStickyPartie.getIdPartie());
    holder.setNomPartie(detailsStickyPartie.getNomPartie());
    holder.setObjectIdJoueurActif(detailsStickyPartie.getIdJoueurActif());
    holder.display(detailsStickyPartie);
    holder.setVersionForceReset(detailsStickyPartie.versionForceReset);
  }

  @Override
  public int getItemCount() {
    return listeCouplesObjectIdStickyParties.size();
  }

  /*
  * Cette méthode remplace la liste entière
  * */
  public void remplacerListePartiesEnLigne(List<Pair<String, DetailsPartieEnLigne>> parties) {
    // Replaces the contents in place, so the list object stays the same; notifyDataSetChanged then
    // rebinds every visible row.
    this.listeCouplesObjectIdStickyParties.clear();
    this.listeCouplesObjectIdStickyParties.addAll(parties);
    notifyDataSetChanged();
  }


  /**
   * index must lie between 0 and size minus 1, or ArrayList.remove throws before any notification
   * is sent.
   */
  public void supprimerItem(int index) {
    this.listeCouplesObjectIdStickyParties.remove(index);
    notifyItemRemoved(index);
  }
}
