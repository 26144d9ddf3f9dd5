/*
 * Tracks one team's score as a list of sub-scores, one per SousScoreJoueur type, where each type's
 * id is its index in the list. The total is the sum of the sub-scores. detailsScoreEquipe turns
 * them into formatted text lines, and compareTo ranks two teams by total, then by a fixed chain of
 * sub-score tie-breaks.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class ScoreEquipe extends AbstractScoreEquipe {
    /**
     * Every getter reads the entry at sousScore.id, so each type must be added before any getter
     * is called for it.
     */
    List<SousScore> listeSousScoresEquipe = new ArrayList<>();

    public ScoreEquipe(int idEquipe) {
        super(idEquipe);
    }

    @Override
    public void ajouterSousScore(SousScoreJoueur sousScore, long idJoueur, String nomJoueur, int valeur, int valeurAChaqueFois) {
        SousScore nouveauSousScore = new SousScore(idJoueur, nomJoueur, valeur, valeurAChaqueFois);
        // List.add at an index inserts and shifts later entries rather than replacing, and it
        // throws when the index exceeds the size. So types must be added once each, in increasing
        // id order, to keep the index equal to the id.
        listeSousScoresEquipe.add(sousScore.id, nouveauSousScore);
        score = getScore();
    }

    @Override
    public int getSousScore(SousScoreJoueur sousScore) {
        return listeSousScoresEquipe.get(sousScore.id).score;
    }

    @Override
    public List<SousScore> getListeSousScore(SousScoreJoueur typeSousScore) {
        // Always empty here; getTotalSousScore reads the single stored entry instead.
        return Collections.emptyList();
    }

    @Override
    public int getTotalSousScore(SousScoreJoueur typeSousScore) {
        return getSousScore(typeSousScore);
    }

    @Override
    public int getNbIteratrionsSousScore(SousScoreJoueur sousScore) {
        return listeSousScoresEquipe.get(sousScore.id).nbIterations;
    }

    @Override
    public String getNomJoueurSousScore(SousScoreJoueur sousScore) {
        return listeSousScoresEquipe.get(sousScore.id).nomJoueur;
    }

    @Override
    public long getIdJoueurSousScore(SousScoreJoueur sousScore) {
        return listeSousScoresEquipe.get(sousScore.id).idJoueur;
    }

    @Override
    protected int calculScore() {
        // Sums every stored sub-score; with no entries the total is 0.
        int newScore = 0;

        for (SousScore sousScore : listeSousScoresEquipe) {
            newScore += sousScore.score;
        }

        return newScore;
    }

    @Override
    public List<String> detailsScoreEquipe(Context context, StickyPartie sticky, int nbJoueurs) {
        List<String> listeExplications = new ArrayList<>();
        boolean partieEn1Vs1 = sticky.isPartieEnUnContreUn();

        if (detailsScoreExistent()) {
            listeExplications.add(String.format(context.getResources().getString(R.string.partie_en_cours_details_score_equipe),
                    idEquipe, getScore()));

            for (SousScoreJoueur typeSousScore : SousScoreJoueur.values()) {
                if (getNbIteratrionsSousScore(typeSousScore) != 0) {
                    // The shown value is recomputed as iterations times the coefficient for
                    // nbJoueurs rather than read from the stored score, e.g. 3 iterations with a
                    // coefficient of 2 show 6.
                    int valeurSousScore = getNbIteratrionsSousScore(typeSousScore) * SousScoreJoueur.getCoefSousScoreJoueur(typeSousScore, nbJoueurs);
                    String nomJoueurOuPerso;
                    String ligneExplicationSousScore = context.getResources().getString(getResIdSousScore(typeSousScore));

                    if (!partieEn1Vs1) nomJoueurOuPerso = getNomJoueurSousScore(typeSousScore);
                    else
                    {
                        // In a one-against-one game the line names the player's character: the
                        // player is found by id in the sticky game state, and the character's race
                        // id maps to a name resource.
                        long idJoueur = getIdJoueurSousScore(typeSousScore);
                        int stickyId = sticky.joueurDepuisId(idJoueur).getPersonnage().getId();
                        int resIdNomPerso = PersonnageInformations.RacePersonnage.getFromId(stickyId).getResIdNomPerso();
                        nomJoueurOuPerso = context.getResources().getString(resIdNomPerso);
                    }

                    // Arguments go in as iterations, value, then name, the order the resource
                    // string's placeholders must follow.
                    listeExplications.add(String.format(ligneExplicationSousScore, getNbIteratrionsSousScore(typeSousScore), valeurSousScore, nomJoueurOuPerso));
                }
            }
        }
        else listeExplications.add(String.format(context.getResources().getString(R.string.partie_en_cours_details_score_equipe_zero_points), idEquipe));

        // An HTML line break ends the list in both branches.
        listeExplications.add("<br/>");

        return listeExplications;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScoreEquipe that = (ScoreEquipe) o;
        // Two teams are equal when their totals match, whatever their sub-scores.
        return getScore() == that.getScore();
    }

    @Override
    public int compareTo(AbstractScoreEquipe autreScoreEquipe) {
        int urgent, moins_urgent;

        // A positive result means this team ranks higher. Equal totals fall through to
        // BonusToursDePiste, then CasesParcourues, where the larger value ranks higher; e.g.
        // totals 20 and 20 with BonusToursDePiste 5 and 3 return 2.
        if (getScore() != autreScoreEquipe.getScore()) return getScore() - autreScoreEquipe.getScore();

        if (getSousScore(SousScoreJoueur.BonusToursDePiste) != autreScoreEquipe.getSousScore(SousScoreJoueur.BonusToursDePiste)) {
            urgent = getSousScore(SousScoreJoueur.BonusToursDePiste);
            moins_urgent = autreScoreEquipe.getSousScore(SousScoreJoueur.BonusToursDePiste);
        }
        else if (getSousScore(SousScoreJoueur.CasesParcourues) != autreScoreEquipe.getSousScore(SousScoreJoueur.CasesParcourues)) {
            urgent = getSousScore(SousScoreJoueur.CasesParcourues);
            moins_urgent = autreScoreEquipe.getSousScore(SousScoreJoueur.CasesParcourues);
        }
        else {
            // The three malus sub-scores are compared as one sum, with the larger sum comparing
            // greater. After that, GrosChocs, PetitsChocs and VictoiresCombat are tried in turn.
            int idem = getSousScore(SousScoreJoueur.MalusTrous) + getSousScore(SousScoreJoueur.MalusBouclier) + getSousScore(SousScoreJoueur.MalusVolsRates);
            int moins_idem = autreScoreEquipe.getSousScore(SousScoreJoueur.MalusTrous) + autreScoreEquipe.getSousScore(SousScoreJoueur.MalusBouclier) + autreScoreEquipe.getSousScore(SousScoreJoueur.MalusVolsRates);
            if (idem != moins_idem) return idem - moins_idem;

            if (getSousScore(SousScoreJoueur.GrosChocs) != autreScoreEquipe.getSousScore(SousScoreJoueur.GrosChocs)) {
                urgent = getSousScore(SousScoreJoueur.GrosChocs);
                moins_urgent = autreScoreEquipe.getSousScore(SousScoreJoueur.GrosChocs);
            }
            else if (getSousScore(SousScoreJoueur.PetitsChocs) != autreScoreEquipe.getSousScore(SousScoreJoueur.PetitsChocs)) {
                urgent = getSousScore(SousScoreJoueur.PetitsChocs);
                moins_urgent = autreScoreEquipe.getSousScore(SousScoreJoueur.PetitsChocs);
            }
            else if (getSousScore(SousScoreJoueur.VictoiresCombat) != autreScoreEquipe.getSousScore(SousScoreJoueur.VictoiresCombat)) {
                urgent = getSousScore(SousScoreJoueur.VictoiresCombat);
                moins_urgent = autreScoreEquipe.getSousScore(SousScoreJoueur.VictoiresCombat);
            }
            else {
                // With every sub-score tied, posDernierJoueurPremierTourDeJeu decides, and a
                // result of 0 remains only when it is equal too.
                urgent = this.posDernierJoueurPremierTourDeJeu;
                moins_urgent = autreScoreEquipe.posDernierJoueurPremierTourDeJeu;
            }
        }

        return urgent - moins_urgent;
    }
}
