/*
 * Keeps a team's score as lists of SousScore entries grouped by sub-score category. Entries arrive
 * one at a time through ajouterSousScore, which reassigns the inherited score field from
 * getScore() after every change. Category totals from getTotalSousScore are summed by calculScore
 * and also drive the tie-break chain in compareTo. detailsScoreEquipe turns the same map into
 * display strings: a header line, one line per entry and a closing break tag, with player names or
 * character races read from the StickyPartie it is given.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import android.content.Context;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreEquipeV47Plus extends AbstractScoreEquipe
  {
    // <Id sous-score, SousScores>
    Map<Integer, List<SousScore>> mapSousScoresEquipe = new HashMap<>();

    public ScoreEquipeV47Plus(int idEquipe)
      {
        super(idEquipe);
      }

    @Override
    public void ajouterSousScore(SousScoreJoueur ssj, long idJoueur, String nomPersonnage, int nbFois, int points)
      {
        // The new entry is built first so indexOf can use SousScore's own equality to find a
        // matching entry already in this category's list.
        SousScore nouveauSousScore = new SousScore(idJoueur, nomPersonnage, nbFois, points);
        if (mapSousScoresEquipe.containsKey(ssj.id))
          {
            List<SousScore> listeSousScores = mapSousScoresEquipe.get(ssj.id);
            int index = listeSousScores.indexOf(nouveauSousScore);
            if (index != -1)
              {
                // A matching entry is updated in place with the new count and points instead of
                // being added a second time.
                listeSousScores.get(index).maj(nbFois, points);
              }
            else
              {
                listeSousScores.add(nouveauSousScore);
              }
          }
        else
          {
            // First entry for a category: its list is created here, so getListeSousScore returns
            // null only for categories that were never added.
            List<SousScore> nouvelleListeSousScore = new ArrayList<>();
            nouvelleListeSousScore.add(nouveauSousScore);
            mapSousScoresEquipe.put(ssj.id, nouvelleListeSousScore);
          }

        // Reassigned after every addition, whichever branch ran above.
        score = getScore();
      }

    @Override
    public List<SousScore> getListeSousScore(SousScoreJoueur ssj)
      {
        // Returns null, not an empty list, when the category has no entries, so callers such as
        // getTotalSousScore must check for it.
        return mapSousScoresEquipe.get(ssj.id);
      }

    @Override
    public int getTotalSousScore(SousScoreJoueur ssj)
      {
        List<SousScore> listeSousScore = getListeSousScore(ssj);
        int totalSousScore = 0;
        // A missing category counts as 0, so when neither team has a category the comparison step
        // gives 0 and moves on to the next tie-break.
        if (listeSousScore != null)
          {
            for (SousScore sousScore : getListeSousScore(ssj))
              {
                totalSousScore += sousScore.score;
              }
          }
        return totalSousScore;
      }

    @Override
    protected int calculScore()
      {
        int score = 0;
        // The key named idJoueur is a sub-score category id; the sum runs over every entry of
        // every category, for example lists {3, 5} and {2} give 10.
        for (Integer idJoueur : mapSousScoresEquipe.keySet())
          {
            for (SousScore s : mapSousScoresEquipe.get(idJoueur))
              {
                score += s.score;
              }
          }

        return score;
      }

    @Override
    public List<String> detailsScoreEquipe(Context context, StickyPartie partie, int id_equipe_meilleure)
      {
        List<String> listeDetailsScoreEquipe = new ArrayList<>();

        // In one-against-one games each line is labelled with the character's race name instead of
        // the player's name.
        boolean enUnContreUn = partie.isPartieEnUnContreUn();

        // When no details exist, only a zero-points header naming the team is produced.
        if (detailsScoreExistent())
          {
            String patronNomEquipe = context.getResources().getString(R.string.partie_en_cours_details_score_equipe);
            // Header line formatted with the team id and the current score.
            listeDetailsScoreEquipe.add(String.format(patronNomEquipe, idEquipe, getScore()));

            for (Integer idJoueur : mapSousScoresEquipe.keySet())
              {
                for (SousScore sousScore : mapSousScoresEquipe.get(idJoueur))
                  {
                    // The map key is turned back into a category with fromId, which throws for an
                    // unknown id, and getResIdSousScore gives the string resource holding the line
                    // pattern.
                    String patronSousScore = context.getResources().getString(getResIdSousScore(SousScoreJoueur.fromId(idJoueur)));
                    String libelleJoueur = enUnContreUn ? context.getResources().getString(PersonnageInformations.RacePersonnage.getFromId(partie.joueurDepuisId(sousScore.idJoueur).getPersonnage().getId()).getResIdNomPerso())
                                                   : partie.joueurDepuisId(sousScore.idJoueur).getNom();
                    // Pattern arguments are passed as count, points, label, so every team
                    // sub-score string must take them in that order.
                    String ligneSousScore = String.format(patronSousScore, sousScore.nbIterations, sousScore.score, libelleJoueur);

                    listeDetailsScoreEquipe.add(ligneSousScore);
                  }
              }
          }
        else
          {
            String patronNomEquipe = context.getResources().getString(R.string.partie_en_cours_details_score_equipe_zero_points);
            listeDetailsScoreEquipe.add(String.format(patronNomEquipe, idEquipe));
          }

        // A break tag closes the list in both branches.
        listeDetailsScoreEquipe.add("<br/>");

        return listeDetailsScoreEquipe;
      }

    @Override
    public boolean equals(Object obj)
      {
        if (this == obj)
          {
            return true;
          }

        if ((obj == null) || (getClass() != obj.getClass()))
          {
            return false;
          }

        ScoreEquipeV47Plus se = (ScoreEquipeV47Plus) obj;

        // Two teams are equal when their total scores match, however those points are split
        // between categories.
        return (getScore() == se.getScore());
      }

    @Override
    public int compareTo(AbstractScoreEquipe as)
      {
        // Orders by total score, then breaks ties with category totals in a fixed sequence; each
        // step subtracts, so a positive result means this team is ahead at the first step that
        // differs. Example: both at 40 with lap bonuses 10 and 6 gives 4 without looking further.
        int ret = getScore() - as.getScore();
        if (ret == 0)
          {
            ret = getTotalSousScore(SousScoreJoueur.BonusToursDePiste) - as.getTotalSousScore(SousScoreJoueur.BonusToursDePiste);
            if (ret == 0)
              {
                // le nombre total de cases parcourues fait foi
                ret = getTotalSousScore(SousScoreJoueur.CasesParcourues) - as.getTotalSousScore(SousScoreJoueur.CasesParcourues);
                if (ret == 0)
                  {
                    // The three malus categories are compared as one combined total rather than
                    // one by one.
                    ret = (getTotalSousScore(SousScoreJoueur.MalusTrous) + getTotalSousScore(SousScoreJoueur.MalusBouclier) + getTotalSousScore(SousScoreJoueur.MalusVolsRates)) - (as.getTotalSousScore(SousScoreJoueur.MalusTrous) + as.getTotalSousScore(SousScoreJoueur.MalusBouclier) + as.getTotalSousScore(SousScoreJoueur.MalusVolsRates));
                    if (ret == 0)
                      {
                        ret = getTotalSousScore(SousScoreJoueur.GrosChocs) - as.getTotalSousScore(SousScoreJoueur.GrosChocs);
                        if (ret == 0)
                          {
                            ret = getTotalSousScore(SousScoreJoueur.PetitsChocs) - as.getTotalSousScore(SousScoreJoueur.PetitsChocs);
                            if (ret == 0)
                              {
                                ret = getTotalSousScore(SousScoreJoueur.VictoiresCombat) - as.getTotalSousScore(SousScoreJoueur.VictoiresCombat);
                                if (ret == 0)
                                  {
                                    // Last tie-break is the difference in
                                    // posDernierJoueurPremierTourDeJeu; teams equal on that too
                                    // compare as 0.
                                    ret = posDernierJoueurPremierTourDeJeu - as.posDernierJoueurPremierTourDeJeu;
                                  }
                              }
                          }
                      }
                  }
              }
          }

        return ret;
      }
  }
