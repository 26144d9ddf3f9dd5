package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

/**
 * ObjectBox entity for one obstacle on a square of a game. It is equal to any other obstacle, or
 * to any SPoint, at the same coordinates.
 */
@Entity public class CaseObstacle {

    transient BoxStore __boxStore;
    @Id long id;
    long stickyPartieId;
    long typeObstacleId;
    /**
     * These relations are backed by typeObstacleId and stickyPartieId. The cursor fills those ids
     * when the row is written.
     */
    ToOne<TypeObstacle> typeObstacle = new ToOne<>(this, CaseObstacle_.typeObstacle);
    public ToOne<StickyPartie> stickyPartie = new ToOne<>(this, CaseObstacle_.stickyPartie);
    /**
     * Stored as a single integer through SPointConverter.
     */
    @Convert (converter = SPoint.SPointConverter.class, dbType = Integer.class)
    private SPoint coordonneesCase;
    int pointsDeVie;
    /**
     * Holds -1 when the obstacle has no owner.
     */
    long proprietaireId;
    int pointsDeVieInitial;

    /**
     * This flag is independent of pointsDeVie. Decrementing to zero or below does not set it, so
     * detruire() has to be called.
     */
    boolean estDetruit;
    boolean estInfecte;
    boolean estVisible;
    int indexSprite;

    // Constructeur vide nécessaire à objectbox
    @SuppressWarnings("unused")
    public CaseObstacle() {
        // ObjectBox builds loaded rows through this constructor, then overwrites the persisted
        // fields.
        init();
    }

    /**
     * Starts at 1 life point. A Piege gets 2 when the owner's character has PiegesADoubleDetente
     * in the rule list for indexTuileSprite. typeObstacle must not be null when an owner is given,
     * since its name is read.
     */
    public CaseObstacle(SPoint coordonneesCase, TypeObstacle typeObstacle, Joueur proprietaire, int indexSprite, int indexTuileSprite) {
        init();
        this.indexSprite = indexSprite;
        this.coordonneesCase = coordonneesCase;
        this.typeObstacle.setTarget(typeObstacle);
        this.pointsDeVie = 1;
        if (proprietaire != null) {
            proprietaireId = proprietaire.getId();
            if (typeObstacle.getNomObstacle().equals(TypeObstacle.NomObstacle.Piege)) {
                if (proprietaire.getPersonnage().getListeReglesSpeciales(indexTuileSprite).contains(ReglesSpeciales.PiegesADoubleDetente))
                    this.pointsDeVie = 2;
            }
        } else {
            proprietaireId = -1L;
        }
        // Read after the trap bonus, so a double trap records 2 as its initial value.
        pointsDeVieInitial = this.pointsDeVie;
        this.estDetruit = false;
        this.estVisible = true;
        this.estInfecte = false;
    }

    private void init() {
        indexSprite = 0;
        // The box is static and is built once, on the first instance or the first getBox() call.
        if (caseObstacleBox == null) creerBox();
    }

    private static Box<CaseObstacle> caseObstacleBox;

    private static void creerBox() {
        caseObstacleBox = ObjectBox.get().boxFor(CaseObstacle.class);
    }

    public static Box<CaseObstacle> getBox() {if (caseObstacleBox == null) creerBox(); return caseObstacleBox;}

    // Getters et setters //////////////////////////////////////////////////////////////////////////


    public long getId() {
        return id;
    }

    public long getStickyPartieId() {
        return stickyPartieId;
    }

    public SPoint getCoordonneesCase() {
        return coordonneesCase;
    }

    public TypeObstacle getTypeObstacle() {
        return typeObstacle.getTarget();
    }

    public long getProprietaireId() {
        return proprietaireId;
    }

    /** Méthode pour indiquer que l'obtacle est infecté  */
    public void infecter() {estInfecte = true;}

    /** Méthode pour indiquer que l'obtacle n'est plus infecté  */
    public void desinfecter() {estInfecte = false;}

    /** Méthode qui renvoie si l'obtacle est infecté */
    public boolean isEstInfecte() {return estInfecte;}

    /** Méthode pour indiquer que l'obstacle est détruit */
    public void detruire() {estDetruit = true;}

    /** Méthode qui renvoie si l'obstacle a été détruit */
    public boolean isEstDetruit() {return estDetruit;}

    /** Méthode qui renvoie si l'object est visible */
    public boolean isEstVisible() {return estVisible;}

    /** Méthode qui modifie la visibilité de l'object */
    public void setEstVisible(boolean visible) {this.estVisible = visible;}

    /** Méthode qui renvoie l'index du sprite de l'obstacle */
    public int getIndexSprite() {return indexSprite;}

    /** Méthode qui décrémente les points de vie de l'obstacle */
    public int decrementerPointsDeVie() {return --pointsDeVie;}

    /** Méthode qui renvoie le nombre de point de vie de l'obstacle */
    public int getPointsDeVie() {return pointsDeVie;}

    /** Méthode qui renvoie le nombre de point de vie de l'obstacle initial */
    public int getPointsDeVieInitial() {return pointsDeVieInitial;}

    @Override
    public boolean equals(Object object) {
        // Only coordinates are compared, so type, owner and state are ignored.
        if (object instanceof CaseObstacle) return ((CaseObstacle) object).coordonneesCase.equals(coordonneesCase);
        else if (object instanceof SPoint) return object.equals(coordonneesCase);
        return false;
    }

    @Override
    public String toString() {
        return "CaseObstacle{" +
                "stickyPartieId=" + stickyPartieId +
                ", coordonneesCase=" + coordonneesCase +
                ", typeObstacleId=" + typeObstacleId +
                ", estDetruit=" + estDetruit +
                ", indexSprite=" + indexSprite +
                ", proprietaireId=" + proprietaireId +
                ", estVisible=" + estVisible +
                ", estInfecte=" + estInfecte +
                ", pointsDeVie=" + pointsDeVie +
                ", pointsDeVieInitial=" + pointsDeVieInitial +
                '}';
    }
}
