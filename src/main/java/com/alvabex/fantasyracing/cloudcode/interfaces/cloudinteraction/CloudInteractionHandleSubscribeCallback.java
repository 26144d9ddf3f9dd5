/*
 * Confirms the CloudInteraction LiveQuery subscription. It logs the delay since the callback was
 * created, then tells the LiveQueryReceiver that the CloudInteraction table is now subscribed.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.cloudinteraction;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class CloudInteractionHandleSubscribeCallback implements SubscriptionHandling.HandleSubscribeCallback<ParseObject> {

    private final static String LOG_TAG = CloudInteractionHandleSubscribeCallback.class.getSimpleName();

    /**
     * Receiver told of the subscription; set once in the constructor.
     */
    LiveQueryReceiver liveQueryReceiver;

    /**
     * Instanciation de l'élément CloudInteractionHandleSubscribeCallback.
     * @param liveQueryReceiver Référence vers le réceptionneur initial des messages LiveQuery, afin de lui faire remonter les différents messages de statut LiveQuery
     */
    public CloudInteractionHandleSubscribeCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    /**
     * Set when the object is built, so each logged delay spans from creating the callback to the
     * confirmation, not from any earlier event.
     */
    long tmStart = Calendar.getInstance().getTimeInMillis();

    @Override
    public void onSubscribe(ParseQuery<ParseObject> query) {
        long tmEnd = Calendar.getInstance().getTimeInMillis();
        StringBuilder builder = new StringBuilder("LiveQueryReceiver : onSubscribe (" + (tmEnd - tmStart) + "ms.)");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", builder.toString());
        liveQueryReceiver.surAbonnementTable(LiveQueryReceiver.AbonnementTable.CloudInteraction);
    }
}
