/*
 * Handles gifts drawn by players during a race: a dice result picks an object type, which the
 * player either receives or loses when their active-object slots are full, and their character may
 * add a bonus object. The class also rates each player's gap to the leader to choose a bonus or
 * malus for gift draws. That rating uses simulated scores: a player behind the leader in laps gets
 * an adjustment that shrinks as the board rows they still need grow, and a leader who has not yet
 * played this turn gets a small plus. Thresholds come from a per-engine-version table, and each
 * step adds messages to the ResultatStepJeu log.
 */
package com.alvabex.fantasyracing.moteurdejeu.gestionnaires;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.des.BonusMalusObtentionCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SousScoreJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu.VersionsMoteur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gestion des objets :
 * Obtenir un objet (cadeau)
 * Bonus/malus pour cadeaux
 */
public class GestionnaireObtentionObjets {

    private final static String LOG_TAG = GestionnaireObtentionObjets.class.getSimpleName();

    private Context context;
    private StickyMoteur stickyMoteur;
    /**
     * Read once in the constructor, so later changes to the board's row count are not seen by the
     * lap-gap calculation.
     */
    private int nbLignesPlateau;

    /**
     * Simulated-score plus given only to the leader while their turn state is still NAPasJoue.
     */
    private static final int BONUS_SIMULE_PREMIER_JOUEUR = 6;

    /**
     * Value of one board row in simulated score: a tenth of the lap bonus coefficient, with
     * integer division, so a coefficient of 45 gives 4.
     */
    private static final int getCoefCaseScoreSimule(int versionMoteur) {
        return SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusToursDePiste, versionMoteur) / 10;
    }

    public GestionnaireObtentionObjets(Context context, StickyMoteur stickyMoteur) {
        this.context = context;
        this.stickyMoteur = stickyMoteur;
        nbLignesPlateau = stickyMoteur.getNbLignes();
    }

    /**
     * Upper bounds on the simulated-score gap to the leader, one row per engine version, checked
     * in ascending order: 0 to malus2 gives Malus2 and so on up to bonus1, and anything above
     * gives Bonus2. The lookups rely on rows being declared in ascending version order.
     */
    private enum SeuilsDiffScores {
        V2 (VersionsMoteur.V2.getId(), 10, 15, 25, 30),
        V3 (VersionsMoteur.V3.getId(), 6, 12, 18, 24);

        int versionMoteur;
        int malus2;
        int malus1;
        int aucun;
        int bonus1;

        SeuilsDiffScores(int versionMoteur, int malus2, int malus1, int aucun, int bonus1) {
            this.versionMoteur = versionMoteur;
            this.malus2 = malus2;
            this.malus1 = malus1;
            this.aucun = aucun;
            this.bonus1 = bonus1;
        }

        /**
         * Returns the exact version's row if present, otherwise the last row whose version is
         * below the requested one (indexInteressant trails the loop by one). A version above every
         * row falls through to the last row, so an engine newer than V3 uses the V3 values.
         */
        public static int getMalus2(int versionMoteurPourDificile) {
            SeuilsDiffScores[] listeSeuils = SeuilsDiffScores.values();
            int indexInteressant = -1;
            for (SeuilsDiffScores seuil : listeSeuils) {
                if (seuil.versionMoteur == versionMoteurPourDificile) return seuil.malus2;
                else if (seuil.versionMoteur > versionMoteurPourDificile)
                    return listeSeuils[indexInteressant].malus2;
                indexInteressant++;
            }
            // Le plus haut niveau est le dernier de la liste
            return listeSeuils[indexInteressant].malus2;
        }

        /**
         * Same lookup rule as getMalus2, for the malus1 threshold.
         */
        public static int getMalus1(int versionMoteurPourDificile) {
            SeuilsDiffScores[] listeSeuils = SeuilsDiffScores.values();
            int indexInteressant = -1;
            for (SeuilsDiffScores seuil : listeSeuils) {
                if (seuil.versionMoteur == versionMoteurPourDificile) return seuil.malus1;
                else if (seuil.versionMoteur > versionMoteurPourDificile)
                    return listeSeuils[indexInteressant].malus1;
                indexInteressant++;
            }
            // Le plus haut niveau est le dernier de la liste
            return listeSeuils[indexInteressant].malus1;
        }

        /**
         * Same lookup rule as getMalus2, for the aucun threshold.
         */
        public static int getAucun(int versionMoteurPourDificile) {
            SeuilsDiffScores[] listeSeuils = SeuilsDiffScores.values();
            int indexInteressant = -1;
            for (SeuilsDiffScores seuil : listeSeuils) {
                if (seuil.versionMoteur == versionMoteurPourDificile) return seuil.aucun;
                else if (seuil.versionMoteur > versionMoteurPourDificile)
                    return listeSeuils[indexInteressant].aucun;
                indexInteressant++;
            }
            // Le plus haut niveau est le dernier de la liste
            return listeSeuils[indexInteressant].aucun;
        }

        /**
         * Same lookup rule as getMalus2, for the bonus1 threshold.
         */
        public static int getBonus1(int versionMoteurPourDificile) {
            SeuilsDiffScores[] listeSeuils = SeuilsDiffScores.values();
            int indexInteressant = -1;
            for (SeuilsDiffScores seuil : listeSeuils) {
                if (seuil.versionMoteur == versionMoteurPourDificile) return seuil.bonus1;
                else if (seuil.versionMoteur > versionMoteurPourDificile)
                    return listeSeuils[indexInteressant].bonus1;
                indexInteressant++;
            }
            // Le plus haut niveau est le dernier de la liste
            return listeSeuils[indexInteressant].bonus1;
        }
    }

    /**
     * Before V16 an active object always counts against the carrying limit; from V16 the character
     * decides whether this type is exempt.
     */
    private boolean objetActifEstIgnore(int versionMoteur, Personnage persoJoueur, Objet.TypeObjet typeObjetPresent) {
        if (versionMoteur >= VersionsMoteur.V16.getId()) return persoJoueur.objetActifEstIgnore(versionMoteur, typeObjetPresent);
        else return false;
    }

    /**
     * Draws a gift from the dice result, logs either the obtain or the waste message, and only in
     * the first case hands the object on to ajouterObjetAJoueur with character bonuses allowed.
     */
    public void ajouterCadeauAJoueur(Joueur joueur, int resultatDes, ResultatStepJeu resultatStepJeu) {
        int nbObjetsActifs = joueur.compterObjetsActifs();
        int maxObjetsActifs;
        if (stickyMoteur.getVersionMoteur() >= VersionsMoteur.V11.getId()) {
            // A partir du moteur v11, le maximum d'objets actifs depend du personnage
            maxObjetsActifs = joueur.getPersonnage().maximumObjetsActifsTransportables(stickyMoteur.getVersionMoteur());
        } else {
            // Fixed limit of two active objects for engines before V11.
            maxObjetsActifs = 2;
        }
        Objet.TypeObjet typeObjet = Objet.TypeObjet.typeObjetDepuisResultatDes(resultatDes);
        String strLog;
        List<Integer> reselultatResIdObjet;
        // The object is kept if it is passive, if a slot is still free, or if the character
        // ignores this active type; passive objects never hit the limit.
        if (typeObjet.getGenreObjet().equals(Objet.GenreObjet.Passif) || nbObjetsActifs < maxObjetsActifs || objetActifEstIgnore(stickyMoteur.getVersionMoteur(), joueur.getPersonnage(), typeObjet)) {
            reselultatResIdObjet = typeObjet.getResObtentionObjet();
            // A one-entry resource list is gender-neutral; otherwise entry 0 and entry 1 are the
            // two gendered variants chosen by the player.
            if (reselultatResIdObjet.size() == 1) {
                strLog = context.getResources().getString(reselultatResIdObjet.get(0));
            } else {
                int idResAEnvoyer = joueur.ressourceSelonSexe(reselultatResIdObjet.get(0), reselultatResIdObjet.get(1));
                strLog = context.getResources().getString(idResAEnvoyer);
            }
        } else {
            // Maximum d'objets actifs atteint et objet voulu actif : l'objet est perdu
            reselultatResIdObjet = typeObjet.getResGaspillageObjet();
            if (reselultatResIdObjet.size() == 1) {
                strLog = context.getResources().getString(reselultatResIdObjet.get(0));
            } else {
                int idResAEnvoyer = joueur.ressourceSelonSexe(reselultatResIdObjet.get(0), reselultatResIdObjet.get(1));
                strLog = context.getResources().getString(idResAEnvoyer);
            }
            // Clearing the type marks the object as lost so the add step below is skipped.
            typeObjet = null;
        }
        resultatStepJeu.infosALogguer.add(strLog);

        if (typeObjet != null) {
            ajouterObjetAJoueur(typeObjet, joueur, true, resultatStepJeu);
        }
    }

    /**
     * Adds the object and registers the player for saving after each addition. With bonusPossibles
     * the character may grant one extra object: only CarapaceVerte and Piege are handled, each
     * adding a second object and a message; any other returned type adds nothing. Throws on a null
     * type.
     */
    public void ajouterObjetAJoueur(Objet.TypeObjet typeObjet, Joueur joueur, boolean bonusPossibles, ResultatStepJeu resultatStepJeu) {
        if (typeObjet == null) throw new RuntimeException("ajouterObjetAJoueur() avec typeObjet null !");
        joueur.ajouterObjet(new Objet(typeObjet, joueur));
        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueur);
        if (bonusPossibles) {
            Objet.TypeObjet typeBonus = joueur.getPersonnage().obtentionObjetBonus(typeObjet, stickyMoteur.getVersionMoteur());
            String strLogBonus = "";

            if (typeBonus != null) {
                switch (typeBonus) {
                    case CarapaceVerte: {
                        int idRes = joueur.ressourceSelonSexe(R.string.partie_en_cours_recuperation_carapaceVerte_bonus_m, R.string.partie_en_cours_recuperation_carapaceVerte_bonus_f);
                        strLogBonus = context.getResources().getString(idRes);

                        joueur.ajouterObjet(new Objet(typeBonus, joueur));
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueur);
                        break;
                    }

                    case Piege: {
                        int idRes = joueur.ressourceSelonSexe(R.string.partie_en_cours_recuperation_banane_bonus_m, R.string.partie_en_cours_recuperation_banane_bonus_f);
                        strLogBonus = context.getResources().getString(idRes);

                        joueur.ajouterObjet(new Objet(typeBonus, joueur));
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueur);
                        break;
                    }
                }
            }
            // The bonus message is only logged when a result holder was passed and a bonus object
            // was actually added.
            if (resultatStepJeu != null && !strLogBonus.equals(""))
                resultatStepJeu.infosALogguer.add(strLogBonus);
        }
    }

    /**
     * Decides whether gift bonuses and maluses apply at all: true when the leader's simulated
     * score exceeds the last player's by more than the version's malus1 threshold. With V3 values
     * a gap of 13 returns true and a gap of 12 returns false.
     */
    public boolean bonusMalusActivables() {
        List<Joueur> listeJoueurs = stickyMoteur.getListeJoueurs();
        Joueur joueurPremier = null;
        Joueur joueurDernier = null;
        // Strict comparisons keep the first player met on ties for both the leader and the last
        // player.
        for (Joueur joueur : listeJoueurs) {
            if (joueurPremier == null || joueur.getScore() > joueurPremier.getScore())
                joueurPremier = joueur;
            if (joueurDernier == null || joueur.getScore() < joueurDernier.getScore())
                joueurDernier = joueur;
        }
        // The last player is simulated against the leader, then the leader against itself, which
        // only sets the not-yet-played bonus or zero.
        calculerScoresSimulesPourJoueur(joueurPremier, joueurDernier);
        calculerScoresSimulesPourJoueur(joueurPremier, joueurPremier);

        return (joueurPremier.getScoreSimule() - joueurDernier.getScoreSimule() > SeuilsDiffScores.getMalus1(stickyMoteur.getVersionMoteur()));
    }

    /**
     * Chooses the gift bonus or malus for one player from the gap between the leader's simulated
     * score and theirs. With V3 thresholds a gap of 5 gives Malus2, 10 gives Malus1, 20 gives
     * Bonus1 and 30 gives Bonus2; the leader's own gap of 0, or any negative gap, gives Malus2.
     */
    public BonusMalusObtentionCadeau calculerBonusMalusPourJoueur(Joueur joueur) {
        List<Joueur> listeJoueursNonTries = stickyMoteur.getListeJoueurs();
        // A copy is sorted so the engine's own player list keeps its order.
        ArrayList<Joueur> listeJoueurs = new ArrayList<>();
        Joueur joueurPremier = null;
        for (Joueur joueurCourant : listeJoueursNonTries) {
            listeJoueurs.add(joueurCourant);
            if (joueurPremier == null || joueurCourant.getScore() > joueurPremier.getScore())
                joueurPremier = joueurCourant;
        }
        // The leader is the highest real score, not the highest simulated one.
        int nbToursPremJoueur = joueurPremier.getNombreTours();
        int scorePremierJoueur = joueurPremier.getScore();
        StickyApp.log(LOG_TAG, "StickyMoteur - ", "Calcul pour joueur " + joueur.getNom() + " (nb tours : " + joueur.getNombreTours() + ")", false);
        StickyApp.log(LOG_TAG, "StickyMoteur - ", "nbToursPremJoueur : " + nbToursPremJoueur + ", score : " + scorePremierJoueur, false);

        // Every player, the leader included, gets a fresh simulated adjustment before any
        // simulated score is read.
        for (Joueur joueurCourant : listeJoueurs) {
            calculerScoresSimulesPourJoueur(joueurPremier, joueurCourant);
        }
        int scoreSimulePremierJoueur = joueurPremier.getScoreSimule();

        // The comparison mode is a static switch on Joueur, so it is set back to false right after
        // sorting to keep later sorts on real scores; the sorted order is only used for logging.
        Joueur.setCompareSurScoresSimules(true);
        Collections.sort(listeJoueurs);
        Joueur.setCompareSurScoresSimules(false);

        StickyApp.log(LOG_TAG, "StickyMoteur - ", "liste triée :", false);
        int strScoreSimuleJoueurEnCours = 0;

        // The target is matched by id; if no player has that id its simulated score stays 0.
        for (Joueur joueurCourant : listeJoueurs) {
            StickyApp.log(LOG_TAG, "StickyMoteur - ", "joueur " + joueurCourant.getNom() + " (score sim. : " + joueurCourant.getScoreSimule() + ")", false);
            if (joueurCourant.getId() == joueur.getId())
                strScoreSimuleJoueurEnCours = joueurCourant.getScoreSimule();
        }

        int diffScores = scoreSimulePremierJoueur - strScoreSimuleJoueurEnCours;
        StickyApp.log(LOG_TAG, "StickyMoteur - ", "diffScores : " + diffScores, false);

        BonusMalusObtentionCadeau bonusMalus;
        int versionMoteurPourDifficile = stickyMoteur.getVersionMoteur();

        // Thresholds are tested from smallest upward, so the first bound the gap does not exceed
        // picks the result.
        if (diffScores <= SeuilsDiffScores.getMalus2(versionMoteurPourDifficile))
            bonusMalus = BonusMalusObtentionCadeau.Malus2;
        else if (diffScores <= SeuilsDiffScores.getMalus1(versionMoteurPourDifficile))
            bonusMalus = BonusMalusObtentionCadeau.Malus1;
        else if (diffScores <= SeuilsDiffScores.getAucun(versionMoteurPourDifficile))
            bonusMalus = BonusMalusObtentionCadeau.Aucun;
        else if (diffScores <= SeuilsDiffScores.getBonus1(versionMoteurPourDifficile))
            bonusMalus = BonusMalusObtentionCadeau.Bonus1;
        else
            bonusMalus = BonusMalusObtentionCadeau.Bonus2;

        StickyApp.log(LOG_TAG, "StickyMoteur - ", "bonusMalus : " + bonusMalus, false);

        return bonusMalus;
    }

    /**
     * Stores a simulated-score adjustment on joueur relative to premierJoueur's lap count,
     * overwriting any previous value.
     */
    private void calculerScoresSimulesPourJoueur(Joueur premierJoueur, Joueur joueur) {
        int nbToursJoueur = joueur.getNombreTours();
        // Positive when joueur has completed fewer laps than the leader; zero or negative
        // otherwise.
        int differenceToursJoueur = premierJoueur.getNombreTours() - nbToursJoueur;
        if (differenceToursJoueur > 0) {
            int posJoueurSurPiste = joueur.getPositionSurPlateau().getY();
            // Nombre de cases restant au joueur pour rattraper le tour du premier joueur
            int deltaFinPlateau = nbLignesPlateau - posJoueurSurPiste + (nbLignesPlateau * (differenceToursJoueur - 1));
            // Adjustment is the lap bonus coefficient minus one row value per remaining row: with
            // a coefficient of 50 the row value is 5, and 15 rows give 50 - 75 = -25.
            joueur.setBonusMalusScoreSimule(SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusToursDePiste, stickyMoteur.getVersionMoteur()) - (getCoefCaseScoreSimule(stickyMoteur.getVersionMoteur()) * deltaFinPlateau));
            StickyApp.log(LOG_TAG, "StickyMoteur - ", "joueur " + joueur.getNom() + ", deltaFinPlateau : " + deltaFinPlateau + " bonusMalusSimule : " + (SousScoreJoueur.getCoefSousScoreJoueur(SousScoreJoueur.BonusToursDePiste, stickyMoteur.getVersionMoteur()) - ((deltaFinPlateau) * getCoefCaseScoreSimule(stickyMoteur.getVersionMoteur()))), false);
        } else {
            // Players level with or ahead of the leader in laps get no adjustment.
            joueur.setBonusMalusScoreSimule(0);
            // Only the leader itself, compared by reference, can get the plus, and only before
            // playing this turn.
            if (joueur == premierJoueur && premierJoueur.getEtatDsLeTour() == Joueur.EtatDsLeTour.NAPasJoue) {
                joueur.setBonusMalusScoreSimule(BONUS_SIMULE_PREMIER_JOUEUR);
                StickyApp.log(LOG_TAG, "StickyMoteur - ", "joueur " + joueur.getNom() + " en tête et n'a pas encore joué, bonus de score simulé. Score simulé : " + premierJoueur.getScoreSimule(), false);
            }
        }

    }


}
