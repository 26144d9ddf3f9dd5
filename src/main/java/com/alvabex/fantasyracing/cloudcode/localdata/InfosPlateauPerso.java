/*
 * Stores one record per objectId in a local ObjectBox database, holding a name, a player count, a
 * lap count, a respawn string and a base64 image, with a single link to an InfosJoueur. Each
 * constructor calls init, which builds the class-wide Box on first use from the store given by
 * ObjectBox.get(). getBox does the same for callers that have no instance yet. Equality and
 * hashing look only at objectId and ignore the local id.
 */
package com.alvabex.fantasyracing.cloudcode.localdata;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.util.Objects;

@Entity
public class InfosPlateauPerso{

    /**
     * One Box shared by every instance, built lazily by creerBox and reused after that.
     */
    private static Box<InfosPlateauPerso> infosPlateauPersoBox;

    /**
     * Transient, so ObjectBox does not store it as a property.
     */
    transient BoxStore __boxStore;

    /**
     * An id of 0 marks the object as new, and ObjectBox assigns an id when the object is put.
     */
    @Id
    public long id;

    private String objectId;
    String nom;
    int nbJoueurs;
    int nbTours;
    String toursRepopObjets;
    String imgBase64;

    ToOne<InfosJoueur> infosJoueur = new ToOne<>(this,InfosPlateauPerso_.infosJoueur);

    public InfosPlateauPerso() {
        init();
    }

    /**
     * Leaves id at 0, so a put inserts a new row.
     */
    public InfosPlateauPerso(String _objectId, String nom, int nbJoueurs, int nbTours, String toursRepopObjets, String imgBase64){
        init();

        objectId = _objectId;
        this.nom = nom;
        this.nbJoueurs = nbJoueurs;
        this.nbTours = nbTours;
        this.toursRepopObjets = toursRepopObjets;
        this.imgBase64 = imgBase64;
    }

    /**
     * Takes an explicit local id, so a put with a non-zero id replaces the row stored under that
     * id.
     */
    public InfosPlateauPerso(long id, String objectId, String nom, int nbJoueurs, int nbTours, String toursRepopObjets, String imgBase64){
        init();

        this.id = id;
        this.objectId = objectId;
        this.nom = nom;
        this.nbJoueurs = nbJoueurs;
        this.nbTours = nbTours;
        this.toursRepopObjets = toursRepopObjets;
        this.imgBase64 = imgBase64;
    }

    private void init(){
        if (infosPlateauPersoBox == null)
            creerBox();
    }

    private static void creerBox(){
        BoxStore boxStore = ObjectBox.get();

        infosPlateauPersoBox = boxStore.boxFor(InfosPlateauPerso.class);
    }

    public static Box<InfosPlateauPerso> getBox(){
        if (infosPlateauPersoBox == null)
            creerBox();

        return infosPlateauPersoBox;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getNom() {
        return nom;
    }

    public int getNbJoueurs() {
        return nbJoueurs;
    }

    public int getNbTours() {
        return nbTours;
    }

    public String getToursRepopObjets() {
        return toursRepopObjets;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InfosPlateauPerso that = (InfosPlateauPerso) o;
        // Two records with the same objectId are equal even when their ids differ. A null objectId
        // on this side throws NullPointerException.
        return objectId.equals(that.objectId);
    }

    @Override
    public int hashCode() {
        // Hashes only objectId, matching equals.
        return Objects.hash(objectId);
    }

    @Override
    public String toString() {
        // Leaves out imgBase64 and prints the linked InfosJoueur through getTarget.
        return "InfosPlateauPerso{" +
                "id=" + id +
                ", objectId='" + objectId + '\'' +
                ", nom='" + nom + '\'' +
                ", nbJoueurs=" + nbJoueurs +
                ", nbTours=" + nbTours +
                ", toursRepopObjets='" + toursRepopObjets + '\'' +
                ", infosJoueur=" + infosJoueur.getTarget() +
                '}';
    }
}
