/*
 * Base for playable characters: a subclass supplies its race and animation description, and the
 * constructor turns the race's version-ranged special rules into the list that every later query
 * checks. Movement, skid, trap and tactical-collision queries return lists of cell offsets
 * relative to the character, chosen by those rules. Item queries say which active items are
 * ignored, used for free or swapped for another type. Most answers depend on the engine version id
 * passed in, compared against VersionsMoteurDeJeu ids, and subclasses may override the defaults
 * given here.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class Personnage {

    /**
     * Speed in movement steps, from 1 to 4; the constant also selects the straight-ahead cell list
     * in getCasesActionDeplacement.
     */
    public static enum Vitesse {
        V1(1), V2(2), V3(3), V4(4);
        int id;

        Vitesse(int _id) {
            id = _id;
        }

        /**
         * Any id other than 1, 2 or 3 yields V4, including 0, negatives and values above 4.
         */
        public static Vitesse fromId(int _id) {
            Vitesse vitesse = V4;
            switch (_id) {
                case 1:
                    vitesse = V1;
                    break;
                case 2:
                    vitesse = V2;
                    break;
                case 3:
                    vitesse = V3;
                    break;
            }
            return vitesse;
        }

        /**
         * Adds the offset to the id, then maps the sum back through fromId, so the result never
         * leaves the enum: V3 plus 2 gives id 5, which becomes V4.
         */
        public static Vitesse add(Vitesse vitesse, int offset) {
            int id = vitesse.id + offset;
            return Vitesse.fromId(id);
        }
    }

    //Règles spéciales
    protected List<ReglesSpeciales> listeReglesSpeciales;

    //Listes de cases partagées
    private final static List<SPoint> listeCasesBonusDepTactique_RSCognerCaMotive = new ArrayList<>(Arrays.asList(new SPoint(0, 1)));
    /**
     * These fixed offset lists are static, so every character shares one list object, and the
     * getters below hand it out as is; callers must treat these lists as read-only.
     */
    private final static List<SPoint> listeCasesBonusDepTactique_RSCognerCaSurmotive = new ArrayList<>(Arrays.asList(new SPoint(0, 1), new SPoint(0, 2)));
    private final static List<SPoint> listeCasesBonusDepTactique_RSPeureux = new ArrayList<>(Arrays.asList(new SPoint(-2, 0), new SPoint(2, 0)));

    /**
     * Skid offsets: Leger reaches three cells diagonally back on either side, and Agile reaches
     * one cell to each side.
     */
    private final static List<SPoint> listeCasesBonusDerapage_RSLeger = new ArrayList<>(Arrays.asList(new SPoint(-3, -3), new SPoint(3, -3)));
    private final static List<SPoint> listeCasesBonusDerapage_RSAgile = new ArrayList<>(Arrays.asList(new SPoint(1, 0), new SPoint(-1, 0)));

    private final static List<SPoint> listeCasesBonusPiege_RSVicieuxGobelin = new ArrayList<>(Arrays.asList(new SPoint(0, 3), new SPoint(-1, 2), new SPoint(1, 2)));
    private final static List<SPoint> listeCasesBonusPiege_RSVicieuxHommeBete = new ArrayList<>(Arrays.asList(new SPoint(1, 0), new SPoint(-1, 0)));
    private final static List<SPoint> listeCasesBonusPiege_RSPeureux = new ArrayList<>(Arrays.asList(new SPoint(0, 0)));

    /**
     * Per-instance straight-ahead lists, one per speed, holding cells (0,1) up to (0,n) for speed
     * n; each constructor builds them afresh.
     */
    protected ArrayList<SPoint> listeCasesActionDep_vitesse1;
    protected ArrayList<SPoint> listeCasesActionDep_vitesse2;
    protected ArrayList<SPoint> listeCasesActionDep_vitesse3;
    protected ArrayList<SPoint> listeCasesActionDep_vitesse4;

    //Race du personnage (renseignée par la sous-classe)
    protected PersonnageInformations.RacePersonnage racePersonnage;

    //Listes d'objets transformés
    protected HashMap<Objet.TypeObjet, Objet.TypeObjet> mapObjetsBonus;

    //Détails d'animation
    protected PersoAnimDetails animDetails;

    /**
     * Order matters: the subclass sets racePersonnage before setReglesSpes reads its rule list,
     * and init reads the filled rule list. Because these overridable setters run inside this
     * constructor, a subclass's own field initialisers have not run yet when they are called, so
     * its setRacePersonnage and setAnimDetails must not depend on them.
     */
    protected Personnage(int versionMoteur) {
        listeReglesSpeciales = new ArrayList<>();
        listeCasesActionDep_vitesse1 = new ArrayList<>(Arrays.asList(new SPoint(0, 1)));
        listeCasesActionDep_vitesse2 = new ArrayList<>(Arrays.asList(new SPoint(0, 1), new SPoint(0, 2)));
        listeCasesActionDep_vitesse3 = new ArrayList<>(Arrays.asList(new SPoint(0, 1), new SPoint(0, 2), new SPoint(0, 3)));
        listeCasesActionDep_vitesse4 = new ArrayList<>(Arrays.asList(new SPoint(0, 1), new SPoint(0, 2), new SPoint(0, 3), new SPoint(0, 4)));
        mapObjetsBonus = new HashMap<>();

        setRacePersonnage();
        setAnimDetails();

        setReglesSpes(versionMoteur);

        init(versionMoteur);
    }

    /**
     * Keeps each race rule whose inclusive version range contains versionMoteur: a pair ((13, 57),
     * rule) applies for ids 13 to 57 and is skipped for 12 or 58.
     */
    protected final void setReglesSpes(int versionMoteur) {
        for (Pair<Pair<Integer, Integer>, ReglesSpeciales> reglesSpe : racePersonnage.getListeReglesSpe()) {
            if (versionMoteur >= reglesSpe.first.first && versionMoteur <= reglesSpe.first.second) {
                listeReglesSpeciales.add(reglesSpe.second);
            }
        }
    }

    /**
     * Fills mapObjetsBonus from the two affinity rules. V58 has id 57, so ids up to 57 map only
     * Etoile, and later ids map CarapaceBleue, ChampiDore, Eclair and Champi instead.
     */
    private void init(int versionMoteur) {
        //Initialisation de la map d'objets bonus
        if (listeReglesSpeciales.contains(ReglesSpeciales.AffiniteAvecLesLances)) {
            if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V58.getId()) {
                mapObjetsBonus.put(Objet.TypeObjet.Etoile, Objet.TypeObjet.CarapaceVerte);
            } else {
                mapObjetsBonus.put(Objet.TypeObjet.CarapaceBleue, Objet.TypeObjet.CarapaceVerte);
                mapObjetsBonus.put(Objet.TypeObjet.ChampiDore, Objet.TypeObjet.CarapaceVerte);
                mapObjetsBonus.put(Objet.TypeObjet.Eclair, Objet.TypeObjet.CarapaceVerte);
                mapObjetsBonus.put(Objet.TypeObjet.Champi, Objet.TypeObjet.CarapaceVerte);
            }
        }
        // When a character holds both affinities, these puts run second and overwrite the same
        // keys, so every mapped item becomes a Piege.
        if (listeReglesSpeciales.contains(ReglesSpeciales.AffiniteAvecLesPieges)) {
            if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V58.getId()) {
                mapObjetsBonus.put(Objet.TypeObjet.Etoile, Objet.TypeObjet.Piege);
            } else {
                mapObjetsBonus.put(Objet.TypeObjet.CarapaceBleue, Objet.TypeObjet.Piege);
                mapObjetsBonus.put(Objet.TypeObjet.ChampiDore, Objet.TypeObjet.Piege);
                mapObjetsBonus.put(Objet.TypeObjet.Eclair, Objet.TypeObjet.Piege);
                mapObjetsBonus.put(Objet.TypeObjet.Champi, Objet.TypeObjet.Piege);
            }
        }
    }

    public abstract ProfilPersonnage getProfil(int versionMoteur);

    public abstract int getBonusCombat(int versionMoteur);

    //----- Points de déplacement -----
    public abstract Vitesse getVitesse(int versionMoteur);

    //----- ID -----
    public final int getId() {
        // The identifier comes from the race, so it is available only after setRacePersonnage has
        // run.
        return racePersonnage.getId();
    }

    //----- URL image -----
    public abstract String getImage(String dossier, SPRITE_SIZE spriteSize);

    /**
     * Default: no animated image. Subclasses with animations override this method and
     * getImageAnimeOff.
     */
    public String getImageAnime(String dossier, SPRITE_SIZE spriteSize) {
        return null;
    }

    public abstract String getImageOff(String dossier, SPRITE_SIZE spriteSize);

    public String getImageAnimeOff(String dossier, SPRITE_SIZE spriteSize) {
        return null;
    }

    public abstract int getDelayAnimDepartSaut();

    public abstract int getDelayAnimArriveeSaut();

    //----- Règles spéciales -----

    public List<ReglesSpeciales> getListeReglesSpeciales(int versionMoteur) {
        // Ignores the version argument and returns the live list. Changes made through it or
        // through ajouterRegleSpeciale affect every later rule check on this character.
        return listeReglesSpeciales;
    }

    /**
     * Skips a rule that is already present, so repeated calls leave a single copy.
     */
    public void ajouterRegleSpeciale(ReglesSpeciales reglesSpeciale) {
        if (!listeReglesSpeciales.contains(reglesSpeciale)) {
            listeReglesSpeciales.add(reglesSpeciale);
        }
    }

    //----- Actions Déplacements normaux -----
    public List<SPoint> getCasesActionDeplacement(Vitesse vitesse) {
        // The four constants never reach the default branch, and a null speed makes the enum
        // switch throw NullPointerException.
        switch (vitesse) {
            case V1:
                return listeCasesActionDep_vitesse1;
            case V2:
                return listeCasesActionDep_vitesse2;
            case V3:
                return listeCasesActionDep_vitesse3;
            case V4:
                return listeCasesActionDep_vitesse4;
            default:
                return listeCasesActionDep_vitesse4;
        }
    }

    //----- Actions Bonus Déplacements normaux -----
    public List<SPoint> getCasesBonusDeplacement(int versionMoteur) {
        // Default: no bonus movement cells.
        return null;
    }

    //----- Actions Déplacements tactiques (chocs) -----
    public List<SPoint> getCasesBonusDeplacementTactique(int versionMoteur, SPoint casePersonnage, List<SPoint> casesAdversesSurLigneFrontale, int tailleCircuitX, int tailleCircuitY) {
        // Only the first matching rule counts, in the order VitPourCogner, CognerCaMotive,
        // CognerCaSurmotive, Peureux. With none of them the result is null.
        List<SPoint> resultat = null;
        if (listeReglesSpeciales.contains(ReglesSpeciales.VitPourCogner)) {
            resultat = casesBonusDepTactiqueRSVitPourCogner(versionMoteur, casePersonnage, casesAdversesSurLigneFrontale, tailleCircuitX, tailleCircuitY);
        } else if (listeReglesSpeciales.contains(ReglesSpeciales.CognerCaMotive)) {
            resultat = listeCasesBonusDepTactique_RSCognerCaMotive;
        } else if (listeReglesSpeciales.contains(ReglesSpeciales.CognerCaSurmotive)) {
            resultat = listeCasesBonusDepTactique_RSCognerCaSurmotive;
        } else if (listeReglesSpeciales.contains(ReglesSpeciales.Peureux)) {
            resultat = listeCasesBonusDepTactique_RSPeureux;
        }
        return resultat;
    }

    //----- Actions Dérapages -----
    public List<SPoint> getCasesBonusDerapage(int versionMoteur) {
        // Leger takes precedence over Agile; the result is null when neither rule is held.
        if (listeReglesSpeciales.contains(ReglesSpeciales.Leger)) {
            return listeCasesBonusDerapage_RSLeger;
        } else if (listeReglesSpeciales.contains(ReglesSpeciales.Agile)) {
            return listeCasesBonusDerapage_RSAgile;
        }
        return null;
    }

    //----- Actions Pose de pièges -----
    public List<SPoint> getCasesBonusPosePiege(int versionMoteur) {
        // Checked in the order VicieuxGobelin, VicieuxHommeBete, Peureux; the result is null when
        // none of them applies.
        List<SPoint> resultat = null;
        if (listeReglesSpeciales.contains(ReglesSpeciales.VicieuxGobelin)) {
            resultat = listeCasesBonusPiege_RSVicieuxGobelin;
        } else if (listeReglesSpeciales.contains(ReglesSpeciales.VicieuxHommeBete)) {
            resultat = listeCasesBonusPiege_RSVicieuxHommeBete;
        } else if (listeReglesSpeciales.contains(ReglesSpeciales.Peureux)) {
            resultat = listeCasesBonusPiege_RSPeureux;
        }
        return resultat;
    }

    public int getBonusCombatGrosChoc(int versionMoteur) {
        return 0;
    }

    //----- Interactions avec objets -----
    public boolean objetActifEstIgnore(int versionMoteur, Objet.TypeObjet typeObjet) {
        // The first four checks ignore the version; the calice check below applies only from id
        // 55, which is V56.
        if (listeReglesSpeciales.contains(ReglesSpeciales.AffiniteAvecLesLances)
                && typeObjet.equals(Objet.TypeObjet.CarapaceVerte)) {
            return true;
        }
        if (listeReglesSpeciales.contains(ReglesSpeciales.AffiniteAvecLesPieges)
                && typeObjet.equals(Objet.TypeObjet.Piege)) {
            return true;
        }
        if (listeReglesSpeciales.contains(ReglesSpeciales.SacAPieges)
                && typeObjet.equals(Objet.TypeObjet.Piege)) {
            return true;
        }
        if (listeReglesSpeciales.contains(ReglesSpeciales.Voleur)
                && typeObjet.equals(Objet.TypeObjet.EtoileDeLancer)) {
            return true;
        }
        //A partir de V56
        if (versionMoteur >= VersionsMoteurDeJeu.VersionsMoteur.V56.getId()
                && listeReglesSpeciales.contains(ReglesSpeciales.PorteurDeCaliceDeSang)
                && (typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv1)
                || typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv2)
                || typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv3)
                || typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv4)
                || typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv5))) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same rule and item pairs as objetActifEstIgnore, with two differences. SacAPieges
     * is absent, so a SacAPieges character ignores traps without getting them for free. The calice
     * rule also holds for every version.
     */
    public boolean objetActifSUtiliseGratuitement(int versionMoteur, Objet.TypeObjet typeObjet) {
        if (listeReglesSpeciales.contains(ReglesSpeciales.AffiniteAvecLesLances)
                && typeObjet.equals(Objet.TypeObjet.CarapaceVerte)) {
            return true;
        }
        if (listeReglesSpeciales.contains(ReglesSpeciales.AffiniteAvecLesPieges)
                && typeObjet.equals(Objet.TypeObjet.Piege)) {
            return true;
        }
        if (listeReglesSpeciales.contains(ReglesSpeciales.Voleur)
                && typeObjet.equals(Objet.TypeObjet.EtoileDeLancer)) {
            return true;
        }
        if (listeReglesSpeciales.contains(ReglesSpeciales.PorteurDeCaliceDeSang)
                && (typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv1)
                || typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv2)
                || typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv3)
                || typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv4)
                || typeObjet.equals(Objet.TypeObjet.CaliceDeSangNiv5))) {
            return true;
        }
        return false;
    }

    public boolean peutSubirGrosChoc(int versionMoteur) {
        // Lourd characters cannot suffer a big collision; all others can.
        if (listeReglesSpeciales.contains(ReglesSpeciales.Lourd)) {
            return false;
        }
        return true;
    }

    /**
     * Default sharing answer: true at every time step, and the version and step index are not used
     * here.
     */
    public boolean partageObjetsPassifs(int versionMoteur, int indicePasDeTemps) {
        return true;
    }

    public boolean partageObjetsActifs(int versionMoteur, int indicePasDeTemps) {
        return true;
    }

    public int maximumObjetsActifsTransportables(int versionMoteur) {
        // Costaud raises the limit on carried active items from 2 to 3.
        if (listeReglesSpeciales.contains(ReglesSpeciales.Costaud)) {
            return 3;
        }
        return 2;
    }

    /**
     * Fixed base values that subclasses may override; the version argument is not used here.
     */
    public int getNbMorsuresParDeplacement(int versionMoteur) {
        return 1;
    }

    public int getProbaVictoireMorsure(int versionMoteur) {
        return 50;
    }

    public int getPorteePleurs(int versionMoteur) {
        return 0;
    }

    public int getResultatPourDesamorcage(int versionMoteur) {
        return 60;
    }

    public int getResultatPourVol(int versionMoteur) {
        return 60;
    }

    public final Objet.TypeObjet obtentionObjetBonus(Objet.TypeObjet typeObjetOriginel, int versionMoteur) {
        // V24 has id 23, so no swap happens before it, and the result is also null when the item
        // has no mapping. Example: with AffiniteAvecLesLances at id 30, an Etoile becomes a
        // CarapaceVerte, while at id 20, or for a Champi, the result is null.
        if (versionMoteur >= VersionsMoteurDeJeu.VersionsMoteur.V24.getId() && mapObjetsBonus.containsKey(typeObjetOriginel)) {
            return mapObjetsBonus.get(typeObjetOriginel);
        }
        return null;
    }

    public int getMalusAttaqueAdverse(int versionMoteur) {
        // PeauEcailleuse gives opponents' attacks a malus of 10; otherwise the malus is 0.
        if (listeReglesSpeciales.contains(ReglesSpeciales.PeauEcailleuse)) {
            return 10;
        }
        return 0;
    }

    public int puissanceEmpoisonnement(int versionMoteur) {
        return 1;
    }

    public int impactEtoilesDeLancer(int versionMoteur) {
        return 1;
    }

    public int porteeZoneSoutien(int versionMoteur) {
        return 2;
    }

    public PersoAnimDetails getAnimDetails() {
        return animDetails;
    }

    public PersonnageInformations.RacePersonnage getRacePersonnage() {
        return racePersonnage;
    }

    protected abstract void setAnimDetails();

    protected abstract void setRacePersonnage();

    /**
     * Returns offsets relative to the character, always starting with (0,1), the cell straight
     * ahead, plus one offset per opponent cell that matches a position around the character. Ids
     * 14 and up (V15 onward) use the first branch, ids 12 and 13 use the second, and earlier ids
     * get null. casePersonnage is the caller's own point, and it is moved during the computation.
     */
    private List<SPoint> casesBonusDepTactiqueRSVitPourCogner(int versionMoteur, SPoint casePersonnage, List<SPoint> casesAdversesSurLigneFrontale, int tailleCircuitX, int tailleCircuitY) {
        if (versionMoteur >= VersionsMoteurDeJeu.VersionsMoteur.V15.getId()) {
            List<SPoint> resultat = new ArrayList<>();
            resultat.add(new SPoint(0, 1)); //Case tout devant
            //Lignes et colonnes des sommets du rectangle
            int hauteurPremiereLigne = tailleCircuitY - 1;
            // Steps of -1, +2 and -1 along y read the rows just above and below the character.
            // Each move receives 0 and the last row index tailleCircuitY - 1 as bounds.
            casePersonnage.addY(-1, 0, hauteurPremiereLigne);
            int yHaut = casePersonnage.getY();
            casePersonnage.addY(2, 0, hauteurPremiereLigne);
            int yBas = casePersonnage.getY();
            casePersonnage.addY(-1, 0, hauteurPremiereLigne);
            int dernierX = tailleCircuitX - 1;
            // The same three steps along x give the left and right columns, with tailleCircuitX -
            // 1 as the upper bound.
            casePersonnage.addX(-1, 0, dernierX);
            int xGauche = casePersonnage.getX();
            casePersonnage.addX(2, 0, dernierX);
            int xDroite = casePersonnage.getX();
            casePersonnage.addX(-1, 0, dernierX);
            // In row yHaut, an opponent in the left, right or own column adds (-1,-1), (1,-1) or
            // (0,-1). In row yBas only the two corners count, adding (-1,1) or (1,1). Opponents
            // anywhere else add nothing, and each opponent adds at most one offset.
            for (SPoint casePeutEtreImpactee : casesAdversesSurLigneFrontale) {
                if (casePeutEtreImpactee.getY() == yHaut) {
                    if (casePeutEtreImpactee.getX() == xGauche) {
                        resultat.add(new SPoint(-1, -1));
                    } else if (casePeutEtreImpactee.getX() == xDroite) {
                        resultat.add(new SPoint(1, -1));
                    } else if (casePeutEtreImpactee.getX() == casePersonnage.getX()) {
                        resultat.add(new SPoint(0, -1));
                    }
                } else if (casePeutEtreImpactee.getY() == yBas) {
                    if (casePeutEtreImpactee.getX() == xGauche) {
                        resultat.add(new SPoint(-1, 1));
                    } else if (casePeutEtreImpactee.getX() == xDroite) {
                        resultat.add(new SPoint(1, 1));
                    }
                }
            }
            return resultat;
        } else if (versionMoteur >= VersionsMoteurDeJeu.VersionsMoteur.V13.getId()) {
            List<SPoint> resultat = new ArrayList<>();
            resultat.add(new SPoint(0, 1)); //Case tout devant
            //Sommet du rectangle
            int yHaut, yBas;
            int hauteurPremiereLigne = tailleCircuitY - 1;
            casePersonnage.addY(-1, 0, hauteurPremiereLigne);
            yHaut = casePersonnage.getY();
            casePersonnage.addY(2, 0, hauteurPremiereLigne);
            yBas = casePersonnage.getY();
            casePersonnage.addY(-1, 0, hauteurPremiereLigne);
            // This branch uses raw column differences instead of bounded columns. In row yHaut a
            // difference of -1, 0 or 1 is kept; in row yBas only -1 or 1 is kept. An opponent two
            // columns away, past the rectangle's corner, is left out.
            for (SPoint casePeutEtreImpactee : casesAdversesSurLigneFrontale) {
                if (casePeutEtreImpactee.getY() == yHaut
                        && Math.abs(casePeutEtreImpactee.getX() - casePersonnage.getX()) <= 1) { //Permet de ne pas considérer le coin qui dépasse
                    resultat.add(new SPoint(casePeutEtreImpactee.getX() - casePersonnage.getX(), -1));
                } else if (casePeutEtreImpactee.getY() == yBas
                        && Math.abs(casePeutEtreImpactee.getX() - casePersonnage.getX()) == 1) {
                    resultat.add(new SPoint(casePeutEtreImpactee.getX() - casePersonnage.getX(), 1));
                }
            }
            return resultat;
        }
        //Aucune case bonus avant V13
        return null;
    }


    /**
     * Scale factors for sprite sizes: 1 for XSMALL, 1.5 for SMALL and 3 for NORMAL.
     */
    public enum SPRITE_SIZE {
        XSMALL(1.f), SMALL(1.5f), NORMAL(3.f);

        final float factor;

        private SPRITE_SIZE(float factor) {
            this.factor = factor;
        }

        public float getFactor() {
            return factor;
        }


    }
}
