/*
 * Handles LiveQuery events carrying cloud interactions and copies into the local ObjectBox store
 * those that another player emitted and that the store does not yet hold. onEvent drops the
 * current user's own interactions and looks the objectId up locally. It then either builds a new
 * CloudInteraction from the Parse fields, or only notes whether the existing copy was already
 * played. A trace of each step is built up in one StringBuilder and sent once to the local and
 * Firebase log at the end.
 */
package com.alvabex.fantasyracing.cloudcode.interfaces.cloudinteraction;

import android.util.Log;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.cloudcode.localdata.JsonString;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.SubscriptionHandling;

import io.objectbox.exception.NonUniqueResultException;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

public class CallbackAbtCloudInteraction implements SubscriptionHandling.HandleEventCallback<ParseObject> {

    private final static String LOG_TAG = CallbackAbtCloudInteraction.class.getSimpleName();

    @Override
    public void onEvent(ParseQuery<ParseObject> query, ParseObject object) {

        // Collects the trace for this event; every branch appends to it and it is logged once at
        // the end.
        StringBuilder builder = new StringBuilder();

        // The player field is a pointer, so only its objectId is read; comparing it with the
        // current user's objectId drops this device's own interactions.
        ParseUser idJoueur = (ParseUser) object.get("idJoueur");
        builder.append("Rec. CI pour idJ : " + idJoueur.getObjectId() + " (" + object.getObjectId() + ")");

        // On ne traite que les CI émises par un autre joueur que l'utilisateur courant
        if (!idJoueur.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {

            // CI non insérée par ce téléphone
            String objetIdCI = object.getObjectId();
            // Stays null when no local row has this objectId, which selects the insert branch.
            CloudInteraction cloudInteraction = null;
            try {
                Query<CloudInteraction> ciQuery = CloudInteraction.getBox()
                        .query()
                        .equal(CloudInteraction_.objectId, objetIdCI, QueryBuilder.StringOrder.CASE_SENSITIVE)
                        .build();
                try {
                    // findUnique returns null for no match and throws NonUniqueResultException for
                    // two or more matches, caught below.
                    cloudInteraction = ciQuery.findUnique();
                } finally {
                    // Closing in finally releases the query even when findUnique throws.
                    ciQuery.close();
                }

                if (cloudInteraction == null) {

                    ParseObject idPartie = (ParseObject) object.get("idPartie"); // idPartie est un pointeur vers un autre ParseObject (Partie), donc on ne peut faire object.getObjectId() pour recup l'id
                    String interaction = (String) object.get("interaction");
                    JsonString jsonDonneesAssociees = new JsonString((String) object.get("jsonDonneesAssociees"));
                    Long timestampServeur = (Long) object.get("timestampServeur");
                    Long timestampEmission = (Long) object.get("timestamp");
                    int idLocalSurSmartphone = (int) object.get("idLocalSurSmartphone");

                    int typeCi = (int) object.get("typeInteraction");
                    boolean estUneInteractionAutomatique = (boolean) object.get("estUneInteractionAutomatique");
                    builder.append("CI objId : ").append(objetIdCI).append(" idPar: ").append(idPartie.getObjectId()).append(", ");

                    builder.append(" int: ").append(interaction).append(", ");
                    builder.append(" time: ").append(timestampServeur).append(", ");
                    builder.append(" type: ").append(typeCi).append(" ");

                    // Maps the stored int to the enum through getId, and the first match wins; a
                    // code that matches no constant, say 99, leaves Inconnue.
                    CloudInteraction.TypeCloudInteraction typeInteractionEnum = CloudInteraction.TypeCloudInteraction.Inconnue;
                    for (CloudInteraction.TypeCloudInteraction ci : CloudInteraction.TypeCloudInteraction.values()) {
                        if (ci.getId() == typeCi) {
                            typeInteractionEnum = ci;
                            break;
                        }
                    }

                    CloudInteraction.putInBoxIfNotPresent(new CloudInteraction(
                            objetIdCI,
                            idPartie.getObjectId(),
                            idJoueur.getObjectId(),
                            typeInteractionEnum,
                            timestampServeur,
                            timestampEmission,
                            interaction,
                            jsonDonneesAssociees,
                            estUneInteractionAutomatique,
                            idLocalSurSmartphone
                    ));
                } else if (cloudInteraction.getaEteJouee()) {
                    // A copy that was already played is only logged here; nothing is stored or
                    // changed.
                    Log.w(LOG_TAG, "CallbackAbtCloudInteraction : recuperation d'une cloud interaction de type " + cloudInteraction.getTypeInteraction() + " deja presente en base et ayant deja ete jouee (" + cloudInteraction.getObjectId() + ")");
                    builder.append("CI deja pres. et deja jouee (objId " + objetIdCI + ")");
                } else {
                    Log.w(LOG_TAG, "CallbackAbtCloudInteraction : recuperation d'une cloud interaction de type " + cloudInteraction.getTypeInteraction() + " deja presente en base (" + cloudInteraction.getObjectId() + ")");
                    builder.append("CI deja pres. mais non jouee (objId " + objetIdCI + ")");
                }
            } catch (NonUniqueResultException e) {
                // Two local rows sharing one objectId abort the event, with the CI id, the sender
                // id and the current user id in the message.
                throw new RuntimeException(e.getMessage() + " # CI : " + objetIdCI + " # idJoueur : " + idJoueur.getObjectId() + " # idUser : " + ParseUser.getCurrentUser().getObjectId());
            }
        }
        // Reached on every path, including events from the current user, so each event leaves one
        // log entry.
        builder.append("fin recp CI.");
        StickyApp.logLocalEtFirebase(LOG_TAG, "LiveQuery - ", builder.toString());
    }
}
