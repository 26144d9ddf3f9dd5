/*
 * Describes one kind of board obstacle as an ObjectBox entity: its name, a set of behaviour flags,
 * and an optional forced exit move made of a movement type, a direction and a cell count. Two
 * nested converters map the name and the exit move to ints for storage. A static Box for the
 * entity is created lazily, either on first construction or on the first getBox() call.
 * calculerArretFranchissement is the class's movement logic: for a crossable obstacle that affects
 * movement, it returns where a move must stop, or null when the move is unaffected. To do this it
 * picks one of two momentum calculations according to the engine version.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementHorizontal;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.DirectionMouvementVertical;
import com.alvabex.fantasyracing.interfacesMoteurs.mouvements.TypeMouvement;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;

@Entity
public class TypeObstacle {

    /**
     * Shared by all instances and created from ObjectBox.get() on first need. ObjectBox.get() must
     * already return a ready store before any TypeObstacle is built, because both constructors
     * trigger this creation.
     */
    private static Box<TypeObstacle> typeObstacleBox;

    /**
     * Stored id. It holds 0 for an unsaved object until TypeObstacleCursor.put writes back the id
     * the store assigned.
     */
    @Id
    long id;

    /**
     * Persisted as the enum's own numeric id through NomObstacleConverter. Renumbering a constant
     * therefore changes how existing rows read back.
     */
    @Convert(converter = NomObstacleConverter.class, dbType = Integer.class)
    NomObstacle nomObstacle;

    /**
     * Of these flags, calculerArretFranchissement checks only estFranchissable. The others are
     * only stored and exposed through getters.
     */
    boolean estFranchissable;
    boolean estFranchissableParObjet;
    boolean estAtteignable;
    boolean estDestructible;
    boolean bloqueLesMouvementsComposes;
    boolean peutContenirUnAutreObstacle;

    // Pour les NomObstacle avec franchissementImpacteMvt=true, indique si l'obstacle provoque une sortie imposée,
    // et la cas échéant le type et la direction de cette sortie.
    @Convert(converter = InfosMvtSortieCaseConverter.class, dbType = Integer.class)
    Pair<TypeMouvement, DirectionMouvement> infosMvtSortieCase;

    /**
     * Length of the forced exit move. setInfosSortieCase stores the magnitude of its argument, so
     * -2 becomes 2. It stays 0 when no exit has been set.
     */
    int nbCasesMvtSortie;

    /**
     * calculerArretFranchissement computes a stop point only when this and estFranchissable are
     * both true; otherwise it returns null.
     */
    boolean franchissementImpacteMvt;

    /**
     * Momentum threshold for holes: a move on a Trou whose elan is below 3 gets a stop point from
     * calculerArretFranchissement.
     */
    static private final int NB_CASES_ELAN = 3;


    /**
     * The no-argument form, which ObjectBox can use when reading entities, leaves every flag
     * false, the name null and the exit move unset.
     */
    public TypeObstacle() {
        init();
    }

    public TypeObstacle(@NonNull NomObstacle nomObstacle, boolean estFranchissable, boolean franchissementImpacteMvt, boolean estFranchissableParObjet, boolean estAtteignable, boolean estDestructible, boolean bloqueLesMouvementsComposes, boolean peutContenirUnAutreObstacle) {
        init();
        this.nomObstacle = nomObstacle;
        this.estFranchissable = estFranchissable;
        this.franchissementImpacteMvt = franchissementImpacteMvt;
        this.estFranchissableParObjet = estFranchissableParObjet;
        this.estAtteignable = estAtteignable;
        this.estDestructible = estDestructible;
        // No exit move by default; call setInfosSortieCase afterwards to give one.
        infosMvtSortieCase = null;
        this.bloqueLesMouvementsComposes = bloqueLesMouvementsComposes;
        this.peutContenirUnAutreObstacle = peutContenirUnAutreObstacle;
    }

    /**
     * getBox() makes the same null check, so the box exists whichever of the two is reached first.
     */
    private void init() {
        if (typeObstacleBox == null)
            creerBox();
    }

    private static void creerBox() {
        typeObstacleBox = ObjectBox.get().boxFor(TypeObstacle.class);
    }

    /**
     * Gives static access to the box without needing an instance, creating it if no constructor
     * has run yet.
     */
    public static Box<TypeObstacle> getBox() {
        if (typeObstacleBox == null)
            creerBox();
        return typeObstacleBox;
    }

    public boolean isEstFranchissable() {
        return estFranchissable;
    }

    public boolean isFranchissementImpacteMvt() {
        return franchissementImpacteMvt;
    }

    public boolean isBloqueLesMouvementsComposes() {
        return bloqueLesMouvementsComposes;
    }

    public boolean isPeutContenirUnAutreObstacle() {
        return peutContenirUnAutreObstacle;
    }

    /**
     * Only single-axis or simultaneous moves can be an exit move. The two composed kinds throw,
     * and any other TypeMouvement returns without touching either field. The direction is kept as
     * given, while nbCases keeps only its magnitude.
     */
    public void setInfosSortieCase(int nbCases, TypeMouvement mouvement, DirectionMouvement direction) {
        switch(mouvement) {
            case DeplacementX:
            case DeplacementY:
            case DeplacementsSimultanes:
                infosMvtSortieCase = new Pair<>(mouvement, direction);
                nbCasesMvtSortie = Math.abs(nbCases);
                break;
            case DeplacementXPuisY:
            case DeplacementYPuisX:
                throw new RuntimeException("TypeObstacle::setInfosSortieCase() avec un TypeMouvement incorrect : " + mouvement);
            default:
                break;
        }
    }

    public Pair<TypeMouvement, DirectionMouvement> getInfosMvtSortieCase() {
        return infosMvtSortieCase;
    }

    public int getNbCasesMvtSortie() {
        return nbCasesMvtSortie;
    }


    public boolean isEstFranchissableParObjet() {
        return estFranchissableParObjet;
    }

    public boolean isEstDestructible() {
        return estDestructible;
    }

    public boolean isEstAtteignable() {
        return estAtteignable;
    }

    public NomObstacle getNomObstacle() {
        return nomObstacle;
    }

    /**
     * Momentum for engine versions up to V30: the distance covered along the travel direction, or
     * coeffVectHori / coeffVectVert itself when the arrival lies behind the start. Example: with
     * coeffVectHori 10, moving rightward from x 8 to x 1 gives diff -7, so 10 is returned. It
     * returns -1 for any other movement type, or when the direction has neither expected value on
     * the moving axis.
     */
    @Deprecated
    private int calculerElan(SPoint pointDepart, SPoint pointArrivee, TypeMouvement mouvement, DirectionMouvement direction, int coeffVectVert, int coeffVectHori) {
        int diff;
        switch (mouvement) {
            case DeplacementX:
                if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite)) {
                    diff = pointArrivee.getX() - pointDepart.getX();
                    if (diff >= 0)
                        return diff;
                    else
                        return coeffVectHori;
                }
                else if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) {
                    diff = pointDepart.getX() - pointArrivee.getX();
                    if (diff >= 0)
                        return diff;
                    else
                        return coeffVectHori;
                }
                return -1;
            case DeplacementY:
                if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
                    diff = pointArrivee.getY() - pointDepart.getY();
                    if (diff >= 0)
                        return diff;
                    else
                        return coeffVectVert;
                }
                else if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) {
                    diff = pointDepart.getY() - pointArrivee.getY();
                    if (diff >= 0)
                        return diff;
                    else
                        return coeffVectVert;
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Momentum for engines after V30. It matches calculerElan except that a negative diff has the
     * axis value added (diff + coeffVectHori or diff + coeffVectVert). Example: with coeffVectHori
     * 10, moving rightward from x 8 to x 1 gives diff -7, so 3 is returned, which is not below
     * NB_CASES_ELAN.
     */
    private int calculerElan_V31Plus(SPoint pointDepart, SPoint pointArrivee, TypeMouvement mouvement, DirectionMouvement direction, int coeffVectVert, int coeffVectHori) {
        int diff;
        switch (mouvement) {
            case DeplacementX:
                if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite)) {
                    diff = pointArrivee.getX() - pointDepart.getX();
                    if (diff >= 0)
                        return diff;
                    else
                        return diff + coeffVectHori;
                }
                else if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) {
                    diff = pointDepart.getX() - pointArrivee.getX();
                    if (diff >= 0)
                        return diff;
                    else
                        return diff + coeffVectHori;
                }
                return -1;
            case DeplacementY:
                if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
                    diff = pointArrivee.getY() - pointDepart.getY();
                    if (diff >= 0)
                        return diff;
                    else
                        return diff + coeffVectVert;
                }
                else if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) {
                    diff = pointDepart.getY() - pointArrivee.getY();
                    if (diff >= 0)
                        return diff;
                    else
                        return diff + coeffVectVert;
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Produces a stop point only for CoequipierJoueur and Trou; every other name, and any obstacle
     * failing the two flag checks, yields null. The result starts from pointArrivee, or from
     * pointDepart for a simultaneous move over a hole. coeffVectHori - 1 and coeffVectVert - 1 are
     * passed to addX/addY along with 0.
     */
    public SPoint calculerArretFranchissement(SPoint pointDepart, SPoint pointObstacle, SPoint pointArrivee, TypeMouvement mouvement, DirectionMouvement direction, int coeffVectVert, int coeffVectHori, int versionMoteur) {
        SPoint pointArret = null;
        if (isEstFranchissable() && franchissementImpacteMvt) {
            // A teammate affects a move only when the move would end exactly on its cell. The stop
            // point is then the arrival stepped one cell back against the direction of travel.
            if (nomObstacle.equals(NomObstacle.CoequipierJoueur)) {
                switch (mouvement) {
                    case DeplacementX:
                        if (pointArrivee.equals(pointObstacle)) {
                            pointArret = new SPoint(pointArrivee);
                            if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite))
                                pointArret.addX(-1, 0, coeffVectHori - 1);
                            else if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche))
                                pointArret.addX(+1, 0, coeffVectHori - 1);
                        }
                        break;
                    case DeplacementY:
                        if (pointArrivee.equals(pointObstacle)) {
                            pointArret = new SPoint(pointArrivee);
                            if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas))
                                pointArret.addY(-1, 0, coeffVectVert - 1);
                            else if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut))
                                pointArret.addY(+1, 0, coeffVectVert - 1);
                        }
                        break;
                    // Both axes are stepped back, vertical first, so a diagonal move ending on the
                    // teammate stops one cell short on each axis. An axis with neither expected
                    // direction value is left unchanged.
                    case DeplacementsSimultanes:
                        if (pointArrivee.equals(pointObstacle)) {
                            pointArret = new SPoint(pointArrivee);
                            if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas))
                                pointArret.addY(-1, 0, coeffVectVert - 1);
                            else if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut))
                                pointArret.addY(+1, 0, coeffVectVert - 1);
                            if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite))
                                pointArret.addX(-1, 0, coeffVectHori - 1);
                            else if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche))
                                pointArret.addX(+1, 0, coeffVectHori - 1);
                        }
                        break;
                    default:
                        break;
                }
            }
            else if (nomObstacle.equals(NomObstacle.Trou)) {
                // A versionMoteur at or below the V30 id uses the legacy momentum; later versions
                // use calculerElan_V31Plus. The two differ only when the arrival lies behind the
                // start on the moving axis.
                int elan;
                if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V30.getId())
                    elan = calculerElan(pointDepart, pointArrivee, mouvement, direction, coeffVectVert, coeffVectHori);
                else
                    elan = calculerElan_V31Plus(pointDepart, pointArrivee, mouvement, direction, coeffVectVert, coeffVectHori);

                switch (mouvement) {
                    case DeplacementX:
                        if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaDroite)) {
                            // A move that does not end on the hole and has too little momentum
                            // gets a stop point one cell further along the travel direction from
                            // its arrival. Example: rightward from x 2 to x 4 gives elan 2, which
                            // is below 3, so the stop point is built with addX(+1, ...) from x 4.
                            // From x 1 to x 4 the elan is 3, and null is returned.
                            if (!(pointArrivee.equals(pointObstacle)) && elan < NB_CASES_ELAN) {
                                pointArret = new SPoint(pointArrivee);
                                pointArret.addX(+1, 0, coeffVectHori - 1);
                            }
                        }
                        else if (direction.getDirectionMouvementHorizontal().equals(DirectionMouvementHorizontal.VersLaGauche)) {
                            if (!(pointArrivee.equals(pointObstacle)) && elan < NB_CASES_ELAN) {
                                pointArret = new SPoint(pointArrivee);
                                pointArret.addX(-1, 0, coeffVectHori - 1);
                            }
                        }
                        break;
                    case DeplacementY:
                        if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeBas)) {
                            if (!(pointArrivee.equals(pointObstacle)) && elan < NB_CASES_ELAN) {
                                pointArret = new SPoint(pointArrivee);
                                pointArret.addY(+1, 0, coeffVectVert - 1);
                            }
                        }
                        else if (direction.getDirectionMouvementVertical().equals(DirectionMouvementVertical.VersLeHaut)) {
                            if (!(pointArrivee.equals(pointObstacle)) && elan < NB_CASES_ELAN) {
                                pointArret = new SPoint(pointArrivee);
                                pointArret.addY(-1, 0, coeffVectVert - 1);
                            }
                        }
                        break;
                    // Simultaneous moves skip the momentum test. Unless the move ends on the hole,
                    // the stop point is the starting point.
                    case DeplacementsSimultanes:
                        if (!(pointArrivee.equals(pointObstacle)))
                            pointArret = new SPoint(pointDepart);
                        break;
                    default:
                        break;
                }
            }
        }

        return pointArret;
    }

    /**
     * Maps an object type to the obstacle it leaves. Only Piege and Crotte have one; any other
     * TypeObjet gives null, and a null argument throws NullPointerException from the switch.
     */
    public static NomObstacle nomObstacleDepuisObjet(Objet.TypeObjet objet) {
        NomObstacle nom = null;
        switch (objet) {
            case Piege:
                nom = NomObstacle.Piege;
                break;
            case Crotte:
                nom = NomObstacle.Crotte;
                break;
        }
        return nom;
    }

    /**
     * Each constant's id is what gets stored. Ids must stay unique, since NomObstacleConverter
     * returns the first constant whose id matches.
     */
    public enum NomObstacle {
        Inconnu(0),
        Piege(1),           // Equivalant à un obstacle standard, de nature à bloquer le mouvement
        Mur(2),             // Equivalant à un obstacle standard, de nature à bloquer le mouvement
        Trou(3),            // Équivalant à un obstacle standard bloquant le dernier mouvement semi-aléatoire mais peut
                            // permettre de franchir l'obstacle par avancer en trouvant son "élan".
        Raccourci(4),       // Impacte les mouvements qui dépasses ou s'achèvent sur lui uniquement ceux qui
                            // comporte un mouvement semi-aléatoire
        Crotte(5),          // Equivalant à un obstacle standard, de nature à bloquer le mouvement
        Rocher(6),          // Equivalant à un obstacle standard, de nature à bloquer le mouvement
        CoequipierJoueur(7),    // Equivalant à un obstacle standard, de nature à bloquer le mouvement
        VerglasHaut(8),         // Impose un avancer pour les véhicules entrant sur la case, même s'ils devaient
                                // faire un reculer, mais trouble le mouvement suivant.
        VerglasBas(9),          // Idem.
        VerglasGauche(10),      // Idem.
        VerglasDroite(11);      // Idem.

        int id;

        NomObstacle(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Reads a value back by scanning all constants for a matching id. An id that no constant has,
     * for example 42, becomes Inconnu rather than failing, while a null column stays null.
     */
    public static class NomObstacleConverter implements PropertyConverter<NomObstacle, Integer> {
        @Override
        public NomObstacle convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null)
                return null;

            NomObstacle[] nomsObstacle = NomObstacle.values();
            for (NomObstacle nomObstacle : nomsObstacle) {
                if (nomObstacle.id == databaseValue)
                    return nomObstacle;
            }

            return NomObstacle.Inconnu;
        }

        @Override
        public Integer convertToDatabaseValue(NomObstacle entityProperty) {
            return (entityProperty == null ? null : entityProperty.id);
        }
    }

    /**
     * Packs the pair as type id * 100 + direction value. Example: type id 2 with direction value
     * 13 is stored as 213, and reads back as 213 / 100 = 2 and 213 % 100 = 13. The round trip
     * holds only while the direction value stays within 0..99. convertToDatabaseValue expects a
     * non-null pair; TypeObstacleCursor.put calls it only when the field is set.
     */
    public static class InfosMvtSortieCaseConverter implements PropertyConverter<Pair<TypeMouvement, DirectionMouvement>, Integer> {
        @Override
        public Pair<TypeMouvement, DirectionMouvement> convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null)
                return null;

            int valeurTypeMvt = databaseValue / 100;
            int valeurDirection = databaseValue % 100;
            DirectionMouvement direction = new DirectionMouvement(valeurDirection);

            return new Pair<>(TypeMouvement.fromId(valeurTypeMvt), direction);
        }

        @Override
        public Integer convertToDatabaseValue(Pair<TypeMouvement, DirectionMouvement> entityProperty) {
            return (entityProperty.first.getId() * 100 + entityProperty.second.getValeurPourBDD());
        }
    }

    /**
     * Lists the name and five of the flags. bloqueLesMouvementsComposes,
     * peutContenirUnAutreObstacle and the exit move are left out, and the name follows the title
     * with no space.
     */
    @Override
    public String toString() {
        String texte;

        final String titre = "Type obstacle :";
        String nomTexte = String.valueOf(nomObstacle);
        final String franchiss = " - est franch. : ";
        String franchissTexte = String.valueOf(estFranchissable);
        final String impact = " - franch. impact mvt : ";
        String impactTexte = String.valueOf(franchissementImpacteMvt);
        final String attei = " - est attei. : ";
        String atteiTexte = String.valueOf(estAtteignable);
        final String dest = " - est dest. : ";
        String destTexte = String.valueOf(estDestructible);
        final String franchObj = " - est franch. par objet : ";
        String franchObjTexte = String.valueOf(estFranchissableParObjet);

        texte = titre
                + nomTexte
                + franchiss + franchissTexte
                + impact + impactTexte
                + attei + atteiTexte
                + dest + destTexte
                + franchObj + franchObjTexte;

        return texte;
    }
}
