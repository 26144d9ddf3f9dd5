/*
 * Handles a failed live-query subscription to the game table. It logs the milliseconds since this
 * callback was created, then hands the exception to the LiveQueryReceiver, tagged StickyPartie.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.stickypartie;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class StickyPartieHandleErrorCallback implements SubscriptionHandling.HandleErrorCallback<ParseObject> {
    private static final String LOG_TAG = StickyPartieHandleErrorCallback.class.getSimpleName();

    LiveQueryReceiver liveQueryReceiver;
    /**
     * Captured at construction, so an error arriving 200 ms after the callback was built logs
     * 200ms.
     */
    long tmStart = Calendar.getInstance().getTimeInMillis();

    public StickyPartieHandleErrorCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    @Override
    public void onError(ParseQuery<ParseObject> query, LiveQueryException exception) {
        long tmElapsed = Calendar.getInstance().getTimeInMillis() - tmStart;
        StringBuilder chaine = new StringBuilder("LiveQueryReceiver : onError (" + tmElapsed + "ms.)");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", chaine.toString());
        // Logging comes first, so the trace exists even if the receiver throws while handling the
        // exception.
        liveQueryReceiver.surErreurAbonnement(LiveQueryReceiver.AbonnementTable.StickyPartie, exception);
    }
}
