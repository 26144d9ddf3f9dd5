/*
 * Reports an error on the CloudInteraction LiveQuery subscription. It logs how long after the
 * callback was created the error came, then hands the exception to the LiveQueryReceiver tagged
 * with the CloudInteraction table.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.cloudinteraction;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.interfaces.LiveQueryReceiver;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.SubscriptionHandling;

import java.util.Calendar;

public class CloudInteractionHandleErrorCallback  implements SubscriptionHandling.HandleErrorCallback<ParseObject> {

    private final static String LOG_TAG = CloudInteractionHandleErrorCallback.class.getSimpleName();

    /**
     * Receiver to which the error is forwarded; set once in the constructor.
     */
    LiveQueryReceiver liveQueryReceiver;

    /**
     * Instanciation de l'élément CloudInteractionHandleErrorCallback.
     * @param liveQueryReceiver Référence vers le réceptionneur initial des messages LiveQuery, afin de lui faire remonter les différents messages de statut LiveQuery
     */
    public CloudInteractionHandleErrorCallback(LiveQueryReceiver liveQueryReceiver) {
        this.liveQueryReceiver = liveQueryReceiver;
    }

    /**
     * Creation time in milliseconds; the field initializer runs at construction, so onError
     * measures the delay from creation, e.g. 1500 at creation and 1800 at the error gives 300ms.
     */
    long tmStart = Calendar.getInstance().getTimeInMillis();

    @Override
    public void onError(ParseQuery<ParseObject> query, LiveQueryException exception) {
        long tmEnd = Calendar.getInstance().getTimeInMillis();
        StringBuilder builder = new StringBuilder("LiveQueryReceiver : onError (" + (tmEnd - tmStart) + "ms.)");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", builder.toString());
        liveQueryReceiver.surErreurAbonnement(LiveQueryReceiver.AbonnementTable.CloudInteraction, exception);
    }
}
