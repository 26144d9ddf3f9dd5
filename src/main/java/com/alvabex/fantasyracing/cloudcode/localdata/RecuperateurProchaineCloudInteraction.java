/*
 * Queries the local store for the oldest unplayed interaction of remote origin that belongs to one
 * online game.
 */
package com.alvabex.fantasyracing.cloudcode.localdata;

import io.objectbox.query.QueryBuilder;

import java.util.concurrent.Callable;

public class RecuperateurProchaineCloudInteraction implements Callable<CloudInteraction> {
    private String objIdPartieenLigne;

    public RecuperateurProchaineCloudInteraction(String objIdPartieenLigne){
        this.objIdPartieenLigne = objIdPartieenLigne;
    }

    @Override
    public CloudInteraction call() throws Exception {
        QueryBuilder<CloudInteraction> requeteur = CloudInteraction.getBox().query();

        // The match is case sensitive, so ids that differ only in letter case do not match.
        requeteur.equal(CloudInteraction_.stickyPartieOnlineId,objIdPartieenLigne, QueryBuilder.StringOrder.CASE_SENSITIVE);
        requeteur.equal(CloudInteraction_.aEteJouee,false);
        requeteur.equal(CloudInteraction_.origineInteraction,CloudInteraction.OrigineCloudInteraction.Distante.getId());
        // Sorts ascending, so findFirst picks the earliest server timestamp and returns null when
        // nothing matches.
        requeteur.order(CloudInteraction_.timestampServeur);

        return requeteur.build().findFirst();
    }
}
