/*
 * Reports that the live-query subscription to the game table has ended. It logs a fixed message
 * and notifies the LiveQueryReceiver with the StickyPartie tag.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.stickypartie;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class StickyPartieHandleUnsubscribeCallback implements SubscriptionHandling.HandleUnsubscribeCallback<ParseObject> {
    private static final String LOG_TAG = StickyPartieHandleUnsubscribeCallback.class.getSimpleName();

    /**
     * Given by the constructor; a null receiver makes onUnsubscribe throw after logging.
     */
    LiveQueryReceiver liveQueryReceiver;
    long tmStart = Calendar.getInstance().getTimeInMillis();

    public StickyPartieHandleUnsubscribeCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    @Override
    public void onUnsubscribe(ParseQuery<ParseObject> query) {
        StringBuilder chaine = new StringBuilder("LiveQueryReceiver : onUnsubscribe");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", chaine.toString());
        // The enum tag is what distinguishes this from the unstarted-games unsubscribe, which
        // calls the same method.
        liveQueryReceiver.surDesabonnementTable(LiveQueryReceiver.AbonnementTable.StickyPartie);
    }
}
