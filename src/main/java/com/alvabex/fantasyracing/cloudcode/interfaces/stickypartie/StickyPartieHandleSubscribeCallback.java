/*
 * Confirms a live-query subscription to the game table. It logs how long after this callback's
 * creation the confirmation came, then notifies the LiveQueryReceiver with the StickyPartie tag.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.stickypartie;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class StickyPartieHandleSubscribeCallback implements SubscriptionHandling.HandleSubscribeCallback<ParseObject> {
    private static final String LOG_TAG = StickyPartieHandleSubscribeCallback.class.getSimpleName();

    LiveQueryReceiver liveQueryReceiver;
    /**
     * Measured from object construction, not from the subscribe request, so any delay between
     * building the callback and subscribing is included.
     */
    long tmStart = Calendar.getInstance().getTimeInMillis();

    public StickyPartieHandleSubscribeCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    @Override
    public void onSubscribe(ParseQuery<ParseObject> query) {
        long tmElapsed = Calendar.getInstance().getTimeInMillis() - tmStart;
        StringBuilder chaine = new StringBuilder("LiveQueryReceiver : onSubscribe (" + tmElapsed + "ms.)");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", chaine.toString());
        // The same receiver method serves the PartiesNonDemarrees table, so the tag routes the
        // confirmation.
        liveQueryReceiver.surAbonnementTable(LiveQueryReceiver.AbonnementTable.StickyPartie);
    }
}
