/*
 * Reacts to live-query events on unstarted games by deciding whether each game should be removed
 * from or added to the shared list held by ProprietesGlobales. Games the current user created are
 * ignored. A complete game is removed. An incomplete game the user has not joined is added only
 * when the user's median turn time fits within the game's maximum play time. Each step is appended
 * to one message, which is logged once at the end.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.activities.utils.ProprietesGlobales;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.SubscriptionHandling;

import java.util.List;
import java.util.Objects;

public class CallbackAbtPartiesNonDemarrees implements SubscriptionHandling.HandleEventCallback<ParseObject> {
    private static final String LOG_TAG = CallbackAbtPartiesNonDemarrees.class.getSimpleName();

    @Override
    public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
        // With no logged-in user there is no id to compare against, so the event is dropped
        // without any log entry.
        if(ParseUser.getCurrentUser() == null)
            return;

        StringBuilder chaine = new StringBuilder();
        ParseUser createurPartie = (ParseUser) object.get("createurPartie");
        chaine.append("Rec. PartieNonDemarree pour idJ : " + createurPartie.getObjectId() + " (" + object.getObjectId() + ")");
        // The user's own games take neither branch, so only the start and end of the trace are
        // logged.
        if (!createurPartie.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {// si ce n'est pas un avis de partie de l'utilisateur
            String partieNonDemarreeId = object.getObjectId();
            // The unboxing cast requires estComplete to be present and boolean; a missing value
            // throws here.
            boolean estComplete = (boolean) object.get("estComplete");
            List<ParseUser> listeJoueurs = (List<ParseUser>) object.get("listeJoueurs");
            if (estComplete) {
                chaine.append("partie compl\u00e8te : demande de retrait de la liste");
                // Removal happens whatever the player list contains, so a full game disappears
                // even if the user is in it.
                ProprietesGlobales.getInstance().retirerPartieNonDemarree(partieNonDemarreeId);
            } else {
                boolean trouve = false;
                for (ParseUser joueurNumeroI : listeJoueurs) {
                    // Players are matched by objectId rather than by object identity, and
                    // Objects.equals tolerates a null id.
                    if (Objects.equals(joueurNumeroI.getObjectId(), ParseUser.getCurrentUser().getObjectId())) {
                        trouve = true;
                        break;
                    }
                }
                if (!trouve) {
                    // la durée médiane d'un tour de l'utilisateur doit tenir dans la durée maximale de la partie
                    int dureeMaxDeJeu = (int) object.get("dureeMaxDeJeu");
                    double medianeDureeTourDeJeu = ParseUser.getCurrentUser().getDouble("medianeDureeTourDeJeu");
                    // Seconds are scaled to milliseconds before the comparison; a median of 45.5
                    // gives 45500, which passes against a dureeMaxDeJeu of 60000 and fails against
                    // 30000.
                    double estDemiTour = medianeDureeTourDeJeu * 1000; // conversion secondes en millisecondes
                    if (estDemiTour <= dureeMaxDeJeu) {
                        chaine.append("partie non compl\u00e8te : demande d'ajout si elle ne se trouve pas d\u00e9j\u00e0 dans la liste");
                        ProprietesGlobales.getInstance().ajouterPartieNonDemarree(partieNonDemarreeId);
                    } else {
                        chaine.append("partie non compl\u00e8te : temps de jeu utilisateur non compatible");
                    }
                } else {
                    chaine.append("partie non compl\u00e8te mais utilisateur d\u00e9j\u00e0 inscrit : RAS");
                }
            }
        }
        chaine.append("fin recp PartieNonDemarree.");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", chaine.toString());
    }
}
