/*
 * ObjectBox entity for a gift square on the board of a saved game: its coordinates, gift type and
 * sprite, whether the gift is still there, and a to-one link to its StickyPartie. Every
 * constructor builds the relation and ensures the shared static box exists, so
 * setCadeauEstPresentEtPousserBox can write the entity back at once.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

@Entity
public class CaseCadeau {

    public enum TypeCadeau {

        Coffre(0),
        Piece(1),
        Trefle(2),
        Bouclier(3);

        int id;
        TypeCadeau(int id) {
            this.id = id;
        }
        public int getId() {
            return this.id;
        }
    }

    /**
     * Set by CaseCadeauCursor after each put, tying the entity to the store that wrote it.
     */
    transient BoxStore __boxStore;

    @Id long id;
    /**
     * Backing column of the stickyPartie relation; CaseCadeau_ declares it as the relation's
     * target id property.
     */
    long stickyPartieId;
    public ToOne<StickyPartie> stickyPartie;

    SPoint coordonneesCase;
    boolean cadeauEstPresent;
    int indexSprite;

    @Convert(converter = TypeCadeauConverter.class, dbType = Integer.class)
    TypeCadeau typeCadeauSurCase = null;

    // ******************************************
    // **************** CONSTR+ ****************

    public CaseCadeau(){
        // The ToOne must exist before the cursor checks it during put.
        stickyPartie = new ToOne<>(this, CaseCadeau_.stickyPartie);
        init();
    }
    public CaseCadeau(SPoint coord){
        stickyPartie = new ToOne<>(this, CaseCadeau_.stickyPartie);
        init();
        // Stores a new SPoint built from the argument instead of keeping the caller's instance.
        coordonneesCase = new SPoint(coord);
        cadeauEstPresent = true;
        typeCadeauSurCase = TypeCadeau.Coffre;
    }
    public CaseCadeau(SPoint coordCase, TypeCadeau typeCadeauSurCase, int indexSprite){
        stickyPartie = new ToOne<>(this,CaseCadeau_.stickyPartie);
        init();
        this.indexSprite = indexSprite;
        coordonneesCase = new SPoint(coordCase);
        cadeauEstPresent = true;
        this.typeCadeauSurCase = typeCadeauSurCase;
    }
    private void init(){
        indexSprite = 0;
        // The box is fetched only once and then shared by every instance through the static field.
        if(caseCadeauBox == null) caseCadeauBox = ObjectBox.get().boxFor(CaseCadeau.class);
    }

    // **************** CONSTR- ****************
    // ******************************************

    private static Box<CaseCadeau> caseCadeauBox;
    private static void creerBox(){
        caseCadeauBox = ObjectBox.get().boxFor(CaseCadeau.class);
    }
    public static Box<CaseCadeau> getBox(){
        if(caseCadeauBox == null) creerBox();
        return caseCadeauBox;
    }


    public long getId() {
        return id;
    }

    public long getStickyPartieId(){
        return stickyPartieId;

    }

    public SPoint getCoordonneesCase(){
        return coordonneesCase;
    }

    public boolean isCadeauEstPresent(){
        return cadeauEstPresent;
    }

    /**
     * Writes the whole entity, not only the flag, through the box created in init.
     */
    public void setCadeauEstPresentEtPousserBox(boolean present){
        cadeauEstPresent = present;
        caseCadeauBox.put(this);
    }

    public int getIndexSprite() {
        return indexSprite;
    }

    public TypeCadeau getTypeCadeauSurCase(){
        // Rows saved without a type read back as Coffre.
        return (typeCadeauSurCase == null) ? TypeCadeau.Coffre : typeCadeauSurCase;
    }
}
