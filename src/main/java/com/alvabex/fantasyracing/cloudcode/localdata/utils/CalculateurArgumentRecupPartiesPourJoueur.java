/*
 * Builds one text argument that lists, for each locally stored game with an online id, that id and
 * the newest server timestamp among its played cloud interactions. One query is prepared once and
 * given a new parameter for each game, so the whole list costs one query build. Entries are
 * written as "id,timestamp" and joined by "#".
 */
package com.alvabex.fantasyracing.cloudcode.localdata.utils;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction_;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.List;

public class CalculateurArgumentRecupPartiesPourJoueur {
    public static String calculerArgumentInfosPartiesEnCours() {
        String argumentFinal = "";
        StringBuilder constructeurString = new StringBuilder(argumentFinal);

        QueryBuilder<StickyPartie> qb = StickyPartie.getBox().query();
        qb.notNull(StickyPartie_.onlineId);
        List<StickyPartie> parties = qb.build().find();

        QueryBuilder<CloudInteraction> qb2 = CloudInteraction.getBox().query();
        // This value is replaced through setParameter for each game before the query runs.
        qb2.equal(CloudInteraction_.stickyPartieOnlineId, "", QueryBuilder.StringOrder.CASE_SENSITIVE);
        qb2.equal(CloudInteraction_.aEteJouee, true);
        // Descending order makes findFirst return the played interaction with the largest server
        // timestamp.
        qb2.order(CloudInteraction_.timestampServeur, QueryBuilder.DESCENDING);
        Query<CloudInteraction> queryDernierTsServeur = qb2.build();

        for (StickyPartie partie : parties) {
            queryDernierTsServeur.setParameter(CloudInteraction_.stickyPartieOnlineId, partie.getOnlineId());
            CloudInteraction interactionDernierTsServeur = queryDernierTsServeur.findFirst();
            // A game with no played interaction adds no entry at all, not an entry with an empty
            // timestamp.
            if (interactionDernierTsServeur != null) {
                constructeurString.append(partie.getOnlineId())
                        .append(",")
                        .append(interactionDernierTsServeur.getTimestampServeur())
                        .append("#");
            }
        }

        if (constructeurString.length() > 0) {
            // Removes the trailing "#". For example, game A at 120 and game B at 95 give
            // "A,120#B,95". With no entries the result stays empty.
            argumentFinal = constructeurString.substring(0, constructeurString.length() - 1);
        }

        return argumentFinal;
    }
}
