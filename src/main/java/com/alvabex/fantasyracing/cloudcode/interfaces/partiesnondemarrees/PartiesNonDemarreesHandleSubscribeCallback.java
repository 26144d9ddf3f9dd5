/*
 * Confirms a live-query subscription to the unstarted-games table. It logs the milliseconds since
 * this callback was created, then notifies the LiveQueryReceiver with the PartiesNonDemarrees tag
 * so the confirmation is tied to that table.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class PartiesNonDemarreesHandleSubscribeCallback implements SubscriptionHandling.HandleSubscribeCallback<ParseObject> {

    private static final String LOG_TAG = PartiesNonDemarreesHandleSubscribeCallback.class.getSimpleName();

    LiveQueryReceiver liveQueryReceiver;

    /**
     * Construction time; a callback built at 1000 ms and confirmed at 1350 ms logs 350ms.
     */
    long tmStart = Calendar.getInstance().getTimeInMillis();

    public PartiesNonDemarreesHandleSubscribeCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    @Override
    public void onSubscribe(ParseQuery<ParseObject> query) {
        long tmElapsed = Calendar.getInstance().getTimeInMillis() - tmStart;
        StringBuilder chaine = new StringBuilder("LiveQueryReceiver : onSubscribe (" + tmElapsed + "ms.)");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", chaine.toString());
        // The same receiver method also serves the StickyPartie table, so the tag tells the two
        // apart.
        liveQueryReceiver.surAbonnementTable(LiveQueryReceiver.AbonnementTable.PartiesNonDemarrees);
    }
}
