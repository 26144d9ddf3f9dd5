/*
 * Handles the end of the FinDePartie LiveQuery subscription: it logs the event and tells the
 * LiveQueryReceiver that the FinDePartie table is no longer subscribed.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.findepartie;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class FinDePartieHandleUnsubscribeCallback implements SubscriptionHandling.HandleUnsubscribeCallback<ParseObject> {

    private final static String LOG_TAG = FinDePartieHandleUnsubscribeCallback.class.getSimpleName();

    /**
     * Receiver told of the unsubscription; set once in the constructor.
     */
    LiveQueryReceiver liveQueryReceiver;

    /**
     * Instanciation de l'élément FinDePartieHandleUnsubscribeCallback.
     * @param liveQueryReceiver Référence vers le réceptionneur initial des messages LiveQuery, afin de lui faire remonter les différents messages de statut LiveQuery
     */
    public FinDePartieHandleUnsubscribeCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    long tmStart = Calendar.getInstance().getTimeInMillis();

    @Override
    public void onUnsubscribe(ParseQuery<ParseObject> query) {
        // Unlike the subscribe and error callbacks, no delay is logged here, only the event name.
        StringBuilder builder = new StringBuilder("LiveQueryReceiver : onUnsubscribe");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", builder.toString());
        // The table tag lets one receiver tell this subscription apart from the CloudInteraction
        // one, which calls the same method.
        liveQueryReceiver.surDesabonnementTable(LiveQueryReceiver.AbonnementTable.FinDePartie);
    }
}
