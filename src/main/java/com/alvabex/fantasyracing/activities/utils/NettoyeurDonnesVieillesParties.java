/*
 * Purges stored game records and returns how many were removed. Two passes run in order: first
 * games whose end date lies strictly between a fixed lower bound and two days before now, then
 * games linked to an integrity record whose svgEstIntegre is false. Each game first has its
 * related data deleted through supprimerDesBoxsToutesLesDonnesDeLaPartie, then its own record is
 * removed from the box. A game already removed by the first pass is no longer in the box when the
 * second query runs, so it is counted only once.
 */
package com.alvabex.fantasyracing.activities.utils;

import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie_;
import com.alvabex.fantasyracing.moteurdejeu.utils.IntegriteSvgPartie_;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class NettoyeurDonnesVieillesParties implements Callable<Integer> {

    @Override
    public Integer call() {

        // Suppression des parties terminées depuis plus de 2 jours
        //
        long dateLimiteDuplication = Calendar.getInstance().getTimeInMillis() - TimeUnit.DAYS.toMillis(2);

        // The limit is the current time minus 172,800,000 ms, which is two days.
        QueryBuilder<StickyPartie> partieVieilleQB = StickyPartie.getBox().query();
        // Both bounds are strict, so a game whose end date equals either bound is kept.
        partieVieilleQB.greater(StickyPartie_.dateFinDePartie, 1645172623000L);
        partieVieilleQB.less(StickyPartie_.dateFinDePartie, dateLimiteDuplication);
        Query<StickyPartie> partieVieilleQ = partieVieilleQB.build();
        List<StickyPartie> listePartiesVieilles = partieVieilleQ.find();

        for (StickyPartie partieVieille : listePartiesVieilles) {
            // Related data is deleted first, while the game object still holds the links it needs.
            partieVieille.supprimerDesBoxsToutesLesDonnesDeLaPartie();
            StickyPartie.getBox().remove(partieVieille);
        }

        // Suppression des parties dont le SVG de m-à-j de l'intégrité n'a pas été effectuée
        //
        QueryBuilder<StickyPartie> partieSvgNonIntegreQB = StickyPartie.getBox().query();
        // The link condition matches only games that have a linked integrity record with the flag
        // false; a game with no linked record is not selected.
        partieSvgNonIntegreQB.link(StickyPartie_.integriteSvgPartie).apply(IntegriteSvgPartie_.svgEstIntegre.equal(false));
        Query<StickyPartie> partieSvgNonIntegreQ = partieSvgNonIntegreQB.build();
        List<StickyPartie> listePartieSvgNonIntegre = partieSvgNonIntegreQ.find();

        for (StickyPartie partieSvgNonIntegre : listePartieSvgNonIntegre) {
            partieSvgNonIntegre.supprimerDesBoxsToutesLesDonnesDeLaPartie();
            StickyPartie.getBox().remove(partieSvgNonIntegre);
        }

        // On envoie le nombre total d'éléments supprimés
        //
        return listePartiesVieilles.size() + listePartieSvgNonIntegre.size();
    }
}
