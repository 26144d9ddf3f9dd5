/*
 * Defines the persisted record of one forced move and how it is built, copied and stored. Each
 * constructor ends up in init(), which creates the shared static Box the first time it is needed
 * and gives the move an empty list of extra inflicting players. The ObjectBox cursor writes every
 * listed field, and the link to the owning DeplacementsProvoquesJoueur is held both in a ToOne and
 * in its id field. Callers can reach the Box through getBox().
 */
package com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.convertes.ListLongConverter;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.List;

/**
 * One move a player must undergo (shock, lightning recoil, pestiferation...), queued in the
 * player's DeplacementsProvoquesJoueur by priority.
 */
@Entity
public class DeplacementProvoque {
    /**
     * Stays 0 until the cursor's put writes the record and stores the assigned id back here. Later
     * puts then update the same row.
     */
    @Id
    long id;

    /**
     * Written as an Integer through the converter. If this is null, the cursor writes nothing for
     * it.
     */
    @Convert(converter = TypesDeplacementsProvoquesConverter.class, dbType = Integer.class)
    TypesDeplacementsProvoques typeDeplacementProvoque;

    // Number of cases of the move when it is fixed (lightning, pestiferation, throwing star), 0
    // otherwise.
    int nbCasesDeplacementFixe;

    /**
     * Target id of the ToOne below. It is what is persisted for the link, and the copy constructor
     * sets it through setTargetId.
     */
    long deplacementsProvoquesAssocieId;
    /**
     * Built per instance from this object and the relation metadata. The cursor puts a target that
     * has not been stored yet before it writes this record.
     */
    ToOne<DeplacementsProvoquesJoueur> deplacementsProvoquesAssocie = new ToOne<>(this, DeplacementProvoque_.deplacementsProvoquesAssocie);

    /**
     * No setter in this class: it only changes by copying another move, and it is persisted and
     * printed.
     */
    boolean estEnSursis;
    /**
     * Defaults to 0 until setPriorite is called.
     */
    long priorite;

    // -1 when no player caused the move.
    long idJoueurInfligeant;

    // Other players credited with the same move, each id once per time it was added.
    @Convert(converter = ListLongConverter.class, dbType = String.class)
    List<Long> idsJoueursInfligeantsSupplementaires;

    /**
     * Also passed to Personnage.peutSubirGrosChoc when the move is built.
     */
    int versionMoteur;
    /**
     * True for every move built through the five-argument constructor. It stays false after the
     * no-argument constructor until ObjectBox loads the stored value.
     */
    boolean utilisationBouclierPossible;
    boolean estUneInfection;
    boolean estUnEncrottage;

    /**
     * Set by the cursor after each put; transient, so it is not persisted.
     */
    transient BoxStore __boxStore;

    /**
     * Shared by all instances and created lazily by init() or getBox().
     */
    private static Box<DeplacementProvoque> deplacementProvoqueBox;

    // Utilisé par ObjectBox.
    public DeplacementProvoque() {
        // Going through init() means that even an object rebuilt from the store creates the Box on
        // first use.
        init();
    }

    public DeplacementProvoque(TypesDeplacementsProvoques typeDeplacementProvoque, Personnage personnage, int versionMoteur) {
        // No fixed number of cases (0) and no inflicting player (-1).
        this(typeDeplacementProvoque, personnage, versionMoteur, 0, -1);
    }

    public DeplacementProvoque(TypesDeplacementsProvoques typeDeplacementProvoque, Personnage personnage, int versionMoteur, long idJoueurInfligeant) {
        // No fixed number of cases.
        this(typeDeplacementProvoque, personnage, versionMoteur, 0, idJoueurInfligeant);
    }

    /**
     * A character that cannot take a big shock (see Personnage.peutSubirGrosChoc) takes a small
     * one instead.
     */
    public DeplacementProvoque(TypesDeplacementsProvoques typeDeplacementProvoque, Personnage personnage, int versionMoteur,
                               int nbCasesDeplacementFixe, long idJoueurInfligeant) {
        init();
        // Because && short-circuits, personnage is only read for GrosChoc, and only GrosChoc can
        // be downgraded. For example, GrosChoc on a character refused by
        // peutSubirGrosChoc(versionMoteur) is stored as PetitChoc.
        if (typeDeplacementProvoque == TypesDeplacementsProvoques.GrosChoc && !personnage.peutSubirGrosChoc(versionMoteur)) {
            typeDeplacementProvoque = TypesDeplacementsProvoques.PetitChoc;
        }
        this.typeDeplacementProvoque = typeDeplacementProvoque;
        this.nbCasesDeplacementFixe = nbCasesDeplacementFixe;
        this.idJoueurInfligeant = idJoueurInfligeant;
        this.versionMoteur = versionMoteur;
        // A shield may be used by default. Callers turn this off with
        // setUtilisationBouclierPossible.
        this.utilisationBouclierPossible = true;
    }

    /**
     * Pestiferation; an infection (infected trap) names no infecting player in the log.
     */
    public DeplacementProvoque(boolean estUneInfection, Personnage personnage, int versionMoteur,
                               int nbCasesDeplacementFixe, long idJoueurInfligeant) {
        // Pestiferation is never downgraded by the big-shock check, so the type stays
        // Pestiferation. The infection flag is set after delegation because the delegated
        // constructor does not know it.
        this(TypesDeplacementsProvoques.Pestiferation, personnage, versionMoteur, nbCasesDeplacementFixe, idJoueurInfligeant);
        this.estUneInfection = estUneInfection;
    }

    /**
     * Copy of another move. Without conserverId the copy is a new row, unlinked from any player's
     * list, so removing the original does not remove it.
     */
    public DeplacementProvoque(DeplacementProvoque deplacementProvoque, boolean conserverId) {
        // Gives the copy its own new empty list, so the addAll below copies the ids instead of
        // sharing the original list.
        init();
        if (conserverId) {
            this.id = deplacementProvoque.id;
            // With conserverId the copy keeps the same row id and the same owning list, so putting
            // it overwrites the original's row.
            this.deplacementsProvoquesAssocie.setTargetId(deplacementProvoque.deplacementsProvoquesAssocieId);
        }
        this.typeDeplacementProvoque = deplacementProvoque.typeDeplacementProvoque;
        this.nbCasesDeplacementFixe = deplacementProvoque.nbCasesDeplacementFixe;
        this.estEnSursis = deplacementProvoque.estEnSursis;
        this.priorite = deplacementProvoque.priorite;
        this.idJoueurInfligeant = deplacementProvoque.idJoueurInfligeant;
        this.idsJoueursInfligeantsSupplementaires.addAll(deplacementProvoque.idsJoueursInfligeantsSupplementaires);
        this.versionMoteur = deplacementProvoque.versionMoteur;
        this.utilisationBouclierPossible = deplacementProvoque.utilisationBouclierPossible;
        this.estUneInfection = deplacementProvoque.estUneInfection;
        this.estUnEncrottage = deplacementProvoque.estUnEncrottage;
    }

    /**
     * Every constructor reaches this exactly once, either directly or through the five-argument
     * constructor.
     */
    private void init() {
        if (deplacementProvoqueBox == null) {
            creerBox();
        }
        idsJoueursInfligeantsSupplementaires = new ArrayList<>();
    }

    private static void creerBox() {
        deplacementProvoqueBox = ObjectBox.get().boxFor(DeplacementProvoque.class);
    }

    /**
     * Static access to the same lazily created Box that the constructors use.
     */
    public static Box<DeplacementProvoque> getBox() {
        if (deplacementProvoqueBox == null) {
            creerBox();
        }
        return deplacementProvoqueBox;
    }

    public TypesDeplacementsProvoques getTypeDeplacementProvoque() {
        return typeDeplacementProvoque;
    }

    public int getNbCasesDeplacementFixe() {
        return nbCasesDeplacementFixe;
    }

    public long getPriorite() {
        return priorite;
    }

    public void setPriorite(long priorite) {
        this.priorite = priorite;
    }

    public long getIdJoueurInfligeant() {
        return idJoueurInfligeant;
    }

    /**
     * Returns the live list, so changes made through it change this move.
     */
    public List<Long> getIdsJoueursInfligeantsSupplementaires() {
        return idsJoueursInfligeantsSupplementaires;
    }

    public void ajouterIdJoueurInfligeant(long idJoueurInfligeant) {
        // No duplicate check: adding the same id twice records it twice.
        idsJoueursInfligeantsSupplementaires.add(idJoueurInfligeant);
    }

    public boolean isUtilisationBouclierPossible() {
        return utilisationBouclierPossible;
    }

    public void setUtilisationBouclierPossible(boolean utilisationBouclierPossible) {
        this.utilisationBouclierPossible = utilisationBouclierPossible;
    }

    public boolean isEstUneInfection() {
        return estUneInfection;
    }

    public boolean isEstUnEncrottage() {
        return estUnEncrottage;
    }

    public void setEstUnEncrottage(boolean estUnEncrottage) {
        this.estUnEncrottage = estUnEncrottage;
    }

    @Override
    public String toString() {
        // Ends with a newline so that several moves printed one after another each take their own
        // line.
        return "DeplacementProvoque : id " + id + ", type : " + typeDeplacementProvoque + ", nb cases : " + nbCasesDeplacementFixe
                + ", en sursis : " + estEnSursis + ", priorite : " + priorite + ", infligé par : " + idJoueurInfligeant
                + " " + idsJoueursInfligeantsSupplementaires + "\n";
    }
}
