/*
 * Reports that the live-query subscription to the unstarted-games table has ended. It logs a fixed
 * message and notifies the LiveQueryReceiver with the PartiesNonDemarrees tag.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class PartiesNonDemarreesHandleUnsubscribeCallback implements SubscriptionHandling.HandleUnsubscribeCallback<ParseObject> {
    private static final String LOG_TAG = PartiesNonDemarreesHandleUnsubscribeCallback.class.getSimpleName();

    /**
     * Supplied by the constructor; a null receiver makes onUnsubscribe throw after the log line is
     * written.
     */
    LiveQueryReceiver liveQueryReceiver;
    long tmStart = Calendar.getInstance().getTimeInMillis();

    public PartiesNonDemarreesHandleUnsubscribeCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    @Override
    public void onUnsubscribe(ParseQuery<ParseObject> query) {
        StringBuilder chaine = new StringBuilder("LiveQueryReceiver : onUnsubscribe");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", chaine.toString());
        // surDesabonnementTable also receives the StickyPartie tag, so this enum value is what
        // identifies which subscription closed.
        liveQueryReceiver.surDesabonnementTable(LiveQueryReceiver.AbonnementTable.PartiesNonDemarrees);
    }
}
