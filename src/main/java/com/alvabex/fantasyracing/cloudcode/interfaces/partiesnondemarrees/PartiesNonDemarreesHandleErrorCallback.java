/*
 * Handles a failed live-query subscription to the unstarted-games table. It logs how many
 * milliseconds after this callback was built the error arrived. It then hands the exception to the
 * LiveQueryReceiver, tagged PartiesNonDemarrees.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.partiesnondemarrees;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class PartiesNonDemarreesHandleErrorCallback implements SubscriptionHandling.HandleErrorCallback<ParseObject> {
    private static final String LOG_TAG = PartiesNonDemarreesHandleErrorCallback.class.getSimpleName();

    LiveQueryReceiver liveQueryReceiver;
    /**
     * Set once at construction, so the elapsed time counts from when the callback was built;
     * repeated errors all measure from that same instant.
     */
    long tmStart = Calendar.getInstance().getTimeInMillis();

    public PartiesNonDemarreesHandleErrorCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    @Override
    public void onError(ParseQuery<ParseObject> query, LiveQueryException exception) {
        long tmElapsed = Calendar.getInstance().getTimeInMillis() - tmStart;
        StringBuilder chaine = new StringBuilder("LiveQueryReceiver : onError (" + tmElapsed + "ms.)");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", chaine.toString());

        // Called after logging, so the log entry is written even if the receiver throws.
        liveQueryReceiver.surErreurAbonnement(LiveQueryReceiver.AbonnementTable.PartiesNonDemarrees, exception);
    }
}
