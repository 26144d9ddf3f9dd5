/*
 * Lists the sub-score categories a player or team can earn, each with a numeric id used to look it
 * up and to key team score maps, plus a string resource for player detail lines and one for team
 * detail lines. getCoefSousScoreJoueur gives the points for a category, either a fixed value or
 * one scaled by the number of occurrences through CoefsSousScoreJoueur. joueurPossedeSousScore
 * decides from the character's profile rules and the engine version whether a category applies to
 * a given player.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;

public enum SousScoreJoueur
  {
    /**
     * Ids run 0 to 15 in declaration order; fromId matches on this field, not on the ordinal, so
     * each id must stay unique when constants are added or moved.
     */
    CasesParcourues(0, R.string.partie_en_cours_details_score_joueur_cases, R.string.partie_en_cours_details_score_equipe_cases),
    BonusToursDePiste(1, R.string.partie_en_cours_details_score_joueur_tours, R.string.partie_en_cours_details_score_equipe_tours),
    VictoiresCombat(2, R.string.partie_en_cours_details_score_joueur_combats, R.string.partie_en_cours_details_score_equipe_combats),
    MalusBouclier(3, R.string.partie_en_cours_details_score_joueur_boucliers, R.string.partie_en_cours_details_score_equipe_boucliers),
    MalusTrous(4, R.string.partie_en_cours_details_score_joueur_chutes, R.string.partie_en_cours_details_score_equipe_chutes),
    PetitsChocs(5, R.string.partie_en_cours_details_score_joueur_petits_chocs, R.string.partie_en_cours_details_score_equipe_petits_chocs),
    GrosChocs(6, R.string.partie_en_cours_details_score_joueur_gros_chocs, R.string.partie_en_cours_details_score_equipe_gros_chocs),
    Eclairs(7, R.string.partie_en_cours_details_score_joueur_eclairs, R.string.partie_en_cours_details_score_equipe_eclairs),
    Pestiferation(8, R.string.partie_en_cours_details_score_joueur_pestiferations, R.string.partie_en_cours_details_score_equipe_pestiferations),
    MalusVolsRates(9, R.string.partie_en_cours_details_score_joueur_nb_vols_rates, R.string.partie_en_cours_details_score_equipe_nb_vols_rates),
    EtoilesDeLancer(10, R.string.partie_en_cours_details_score_joueur_nb_impacts_etoiles_de_lancer, R.string.partie_en_cours_details_score_equipe_nb_impacts_etoiles_de_lancer),
    BonusFinDePartie(11, R.string.partie_en_cours_details_score_joueur_bonus_fin_de_partie, R.string.partie_en_cours_details_score_equipe_bonus_fin_de_partie),
    Morsure(12, R.string.partie_en_cours_details_score_joueur_nb_morsures, R.string.partie_en_cours_details_score_equipe_nb_morsures),
    Empoisonnement(13, R.string.partie_en_cours_details_score_joueur_nb_empoisonnements, R.string.partie_en_cours_details_score_equipe_nb_empoisonnements),
    Encrottage(14, R.string.partie_en_cours_details_score_joueur_nb_encrottage, R.string.partie_en_cours_details_score_equipe_nb_encrottage),
    RemplissageCaliceDeSang(15, R.string.partie_en_cours_details_score_joueur_niv_calice_de_sang, R.string.partie_en_cours_details_score_equipe_niv_calice_de_sang);

    /**
     * Read directly by other classes in this package, such as the map key in the team score.
     */
    int id;
    int resId;
    int resIdEquipe;

    SousScoreJoueur(int id, int resId, int resIdEquipe)
      {
        this.id = id;
        this.resId = resId;
        this.resIdEquipe = resIdEquipe;
      }

    public int getResId()
      {
        return resId;
      }

    public int getResIdEquipe()
      {
        return resIdEquipe;
      }

    public static SousScoreJoueur fromId(int id)
      {
        // Linear search over all constants; an id with no constant ends in a RuntimeException
        // rather than a null, so stored ids must match a constant.
        for (SousScoreJoueur v : SousScoreJoueur.values())
          {
            if (id == v.id)
              {
                return v;
              }
          }
        throw new RuntimeException("SousScoreJoueur : fromId() pour id inconnu : " + id);
      }

    public static int getCoefSousScoreJoueur(SousScoreJoueur type, int nbIterations)
      {
        // Stays -1 only for a category with no case below; each of the sixteen current constants
        // has one.
        int ret = -1;
        switch (type)
          {
            case CasesParcourues:
            case EtoilesDeLancer:
              ret = 1;
              break;
            case BonusToursDePiste:
              // Lap, combat and encrottage points depend on nbIterations through
              // CoefsSousScoreJoueur; every other category ignores nbIterations and uses a fixed
              // value.
              ret = CoefsSousScoreJoueur.CoefTourDePiste.getCoef(nbIterations);
              break;
            case VictoiresCombat:
              ret = CoefsSousScoreJoueur.CoefVictoireCombat.getCoef(nbIterations);
              break;
            case MalusBouclier:
              // Shield, hole and failed-theft categories are the only ones with a negative
              // coefficient, each -2.
              ret = -2;
              break;
            case MalusTrous:
              ret = -2;
              break;
            case PetitsChocs:
              ret = 1;
              break;
            case GrosChocs:
              ret = 2;
              break;
            case Eclairs:
              ret = 2;
              break;
            case Pestiferation:
              ret = 1;
              break;
            case MalusVolsRates:
              ret = -2;
              break;
            case BonusFinDePartie:
              // At 15, the end-of-game bonus is the largest fixed coefficient.
              ret = 15;
              break;
            case Morsure:
              ret = 1;
              break;
            case Encrottage:
              ret = CoefsSousScoreJoueur.CoefEncrottage.getCoef(nbIterations);
              break;
            case Empoisonnement:
              ret = 1;
              break;
            case RemplissageCaliceDeSang:
              ret = 2;
              break;
          }
        return ret;
      }

    public static boolean joueurPossedeSousScore(SousScoreJoueur typeSousScore, Personnage personnage, boolean fauxJoueur, int versionMoteurDeJeu)
      {
        boolean possedeSousScore = false;

        // Engines at V46 or below treat every player as fauxJoueur, so every category applies to
        // them whatever their character.
        if (versionMoteurDeJeu <= VersionsMoteurDeJeu.VersionsMoteur.V46.getId())
          {
            fauxJoueur = true;
          }

        // Otherwise the answer comes from the character's profile rules for this engine version;
        // for example a character whose only profile is ProfilCogneur gets VictoiresCombat,
        // PetitsChocs and GrosChocs but not CasesParcourues, BonusToursDePiste or Eclairs.
        switch (typeSousScore)
          {
            case CasesParcourues:
            case MalusBouclier:
            case MalusTrous:
            case BonusFinDePartie:
              // Distance, shield, hole and end-of-game categories go to mixed or sprinter
              // profiles, while lap bonuses below go to sprinters only.
              possedeSousScore = fauxJoueur || personnage.getListeReglesSpeciales(versionMoteurDeJeu).contains(ReglesSpeciales.ProfilMixte) || personnage.getListeReglesSpeciales(versionMoteurDeJeu).contains(ReglesSpeciales.ProfilSprinteur);
              break;
            case BonusToursDePiste:
              possedeSousScore = fauxJoueur || personnage.getListeReglesSpeciales(versionMoteurDeJeu).contains(ReglesSpeciales.ProfilSprinteur);
              break;
            case VictoiresCombat:
              possedeSousScore = fauxJoueur || personnage.getListeReglesSpeciales(versionMoteurDeJeu).contains(ReglesSpeciales.ProfilCogneur);
              break;
            case PetitsChocs:
            case GrosChocs:
              possedeSousScore = fauxJoueur || personnage.getListeReglesSpeciales(versionMoteurDeJeu).contains(ReglesSpeciales.ProfilMixte) || personnage.getListeReglesSpeciales(versionMoteurDeJeu).contains(ReglesSpeciales.ProfilCogneur);
              break;
            case Eclairs:
              possedeSousScore = fauxJoueur || personnage.getListeReglesSpeciales(versionMoteurDeJeu).contains(ReglesSpeciales.ProfilMixte);
              break;
            case EtoilesDeLancer:
              // Throwing stars and the whole group below apply to every player regardless of
              // profile, fauxJoueur or engine version.
              possedeSousScore = true;
              break;
            case Pestiferation:
            case MalusVolsRates:
            case Morsure:
            case Encrottage:
            case Empoisonnement:
            case RemplissageCaliceDeSang:
              possedeSousScore = true;
              break;
          }

        return possedeSousScore;
      }
  }
