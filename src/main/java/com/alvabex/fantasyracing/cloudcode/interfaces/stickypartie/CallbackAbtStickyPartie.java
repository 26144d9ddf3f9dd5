/*
 * Handles live-query events on game records. It reads which player index is active and passes it
 * to StickyPartie, keyed by the game's objectId. A log line is written before and after the
 * hand-off.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.stickypartie;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.SubscriptionHandling;

public class CallbackAbtStickyPartie implements SubscriptionHandling.HandleEventCallback<ParseObject> {
    private static final String LOG_TAG = CallbackAbtStickyPartie.class.getSimpleName();

    @Override
    public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {
        StringBuilder chaine = new StringBuilder();
        String idPartie = object.getObjectId();
        // The int cast needs indexJoueurActif to be present as an integer; a missing value throws
        // before anything is logged.
        int incrJoueurCourant = (int) object.get("indexJoueurActif");
        chaine.append(">>> Rec. StickyPartie pour partie : " + idPartie + " (inddexJoueur " + incrJoueurCourant + " )");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - IndexJoueurActif - ", chaine.toString());

        // Static call keyed by game id, so events for several games can arrive through this one
        // callback.
        StickyPartie.putIdJoueurEnInteractionDistant(idPartie, incrJoueurCourant);
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - IndexJoueurActif - ", ">>> fin recp StickyPartie.");
    }
}
