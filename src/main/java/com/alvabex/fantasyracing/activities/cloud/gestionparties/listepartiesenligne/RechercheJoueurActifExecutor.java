/*
 * Finds the display name of a game's active player for one list row. It looks in the local
 * ObjectBox store on its own single background thread and posts the result to the row's view
 * holder on the main thread. The query matches a Joueur whose onlineId is the active player's id
 * and whose linked StickyPartie has the game's id. If nothing matches, the name is "unknown", or
 * "yourself" with the current user's id when the user is the active player. Each instance is meant
 * for one execute call.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.listepartiesenligne;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur_;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;
import com.parse.ParseUser;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RechercheJoueurActifExecutor {
    /**
     * Loaded from the first instance's context and reused by all later instances.
     */
    private static String joueurActifAFormatter; //À formatter
    private static String vousmeme;

    AdapterPartieEnEnLigne.PartieEnLigneViewHolder partieEnLigneViewHolder;
    DetailsPartieEnLigne detailsPartieEnLigne;
    ExecutorService executor;
    Handler handler;
    String objIdPartie;
    String objectIdJoueurActif;
    Context context;

    public RechercheJoueurActifExecutor(AdapterPartieEnEnLigne.PartieEnLigneViewHolder partieEnLigneViewHolder, DetailsPartieEnLigne detailsPartieEnLigne, String objectIdJoueurActif, Context context) {
        // Each instance owns a single-thread executor; execute shuts it down, so a second execute
        // call is rejected.
        executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so the view holder is updated on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        this.partieEnLigneViewHolder = partieEnLigneViewHolder;
        this.detailsPartieEnLigne = detailsPartieEnLigne;
        this.objIdPartie = detailsPartieEnLigne.getIdPartie();
        this.objectIdJoueurActif = objectIdJoueurActif;
        this.context = context;

        //En attribut statique, chargé une seule fois
        if (vousmeme == null) {
            vousmeme = context.getResources().getString(R.string.act_liste_parties_en_ligne_adapter_vous_meme);
            joueurActifAFormatter = context.getResources().getString(R.string.act_liste_parties_en_ligne_adapter_joueur_actif);
        }
    }


    void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Récupérer le joueur actif
                //On cherche le joueur sur notre base locale
                QueryBuilder<Joueur> queryBuilderJoueur = Joueur.getBox().query();
                queryBuilderJoueur.equal(Joueur_.onlineId, objectIdJoueurActif, QueryBuilder.StringOrder.CASE_SENSITIVE);
                // Joining through the stickyPartie relation keeps the same player's rows from
                // other games out of the results.
                QueryBuilder<StickyPartie> queryBuilderStickyPartie = queryBuilderJoueur.link(Joueur_.stickyPartie);
                queryBuilderStickyPartie.equal(StickyPartie_.onlineId, objIdPartie, QueryBuilder.StringOrder.CASE_SENSITIVE);
                Query<Joueur> queryJoueur = queryBuilderJoueur.build();
                List<Joueur> joueurs = queryJoueur.find();
                final String nomFinal; //Nom formaté
                final String objIdFinal;


                String objectIdJoueurActifTrouve = null;
                String nomJoueurActif;
                nomJoueurActif = context.getResources().getString(R.string.inconnu);

                if (joueurs.size() > 0) {
                    // When several rows match, only the first one is used.
                    objectIdJoueurActifTrouve = joueurs.get(0).getOnlineId();
                    // The name depends on the flag computed in DetailsPartieEnLigne, not on the id
                    // found here.
                    if (!detailsPartieEnLigne.isUtilisateurEstLeJoueurActif()) {
                        nomJoueurActif = joueurs.get(0).getNom();
                    } else {
                        nomJoueurActif = vousmeme;
                    }
                }

                // When no local row exists but the user is the active player, the current user's
                // id stands in for the missing row.
                if (objectIdJoueurActifTrouve == null && detailsPartieEnLigne.isUtilisateurEstLeJoueurActif()) {
                    nomJoueurActif = vousmeme;
                    objectIdJoueurActifTrouve = ParseUser.getCurrentUser().getObjectId();
                }

                // objIdFinal stays null when no row was found and the user is not the active
                // player.
                nomFinal = String.format(joueurActifAFormatter, nomJoueurActif);
                objIdFinal = objectIdJoueurActifTrouve;

                // Releases the ObjectBox resources this worker thread opened for the query before
                // the thread finishes.
                ObjectBox.get().closeThreadResources();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the game id together with the name, so the holder receives which
                        // game this result belongs to.
                        partieEnLigneViewHolder.joueurActifIdentifie(objIdPartie, nomFinal, objIdFinal, detailsPartieEnLigne);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
