/*
 * Carries the summary of a game that can be joined between Android components as a Parcelable. It
 * is built either from raw values, copying the id array into a list, or from a Parcel filled by
 * writeToParcel. Both sides must keep the same field order.
 */
package com.alvabex.fantasyracing.activities.cloud.gestionparties.creerrejoindrepartie;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InfosPartieARejoindre implements Parcelable {

    String objectId;
    String nom;
    boolean partieDEquilibrage;
    List<Integer> idPersosAutorises;
    InfosCreationPartie.TypePartie typePartie;

    /**
     * idsPersos must not be null; its values are boxed into a new list, so later changes to the
     * array do not reach this object.
     */
    public InfosPartieARejoindre(String objectId, String nom, boolean partieDEquilibrage, int[] idsPersos, InfosCreationPartie.TypePartie typePartie) {
        this.objectId = objectId;
        this.nom = nom;
        this.partieDEquilibrage = partieDEquilibrage;
        this.idPersosAutorises = new ArrayList<>();
        for (int i=0 ; i<idsPersos.length ; i++) {
            this.idPersosAutorises.add(idsPersos[i]);
        }
        this.typePartie = typePartie;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the boolean comes back as an
     * int equal to 1. The game type goes through TypePartie.fromId, which throws on an unknown id,
     * and the ids are read back using the count written before them.
     */
    protected InfosPartieARejoindre(Parcel in) {
        objectId = in.readString();
        nom = in.readString();
        partieDEquilibrage = (in.readInt() == 1);
        typePartie = InfosCreationPartie.TypePartie.fromId(in.readInt());
        int nbIds = in.readInt();
        idPersosAutorises = new ArrayList<>();
        for (int i=0 ; i<nbIds ; i++) {
            idPersosAutorises.add(in.readInt());
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public String getNom() {
        return nom;
    }

    public boolean isPartieDEquilibrage() {
        return partieDEquilibrage;
    }

    public List<Integer> getIdPersosAutorises() {
        return idPersosAutorises;
    }

    public InfosCreationPartie.TypePartie getTypePartie() {
        return typePartie;
    }

    public static final Parcelable.Creator<InfosPartieARejoindre> CREATOR = new Parcelable.Creator<InfosPartieARejoindre>() {

        @Override
        public InfosPartieARejoindre createFromParcel(Parcel in) {
            return new InfosPartieARejoindre(in);
        }

        @Override
        public InfosPartieARejoindre[] newArray(int size) {
            return new InfosPartieARejoindre[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * typePartie must not be null here because its id is read. Writing the list size before the
     * ids tells the reading constructor how many ints follow. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(objectId);
        parcel.writeString(nom);
        parcel.writeInt((partieDEquilibrage ? 1 : 0));
        parcel.writeInt(typePartie.id);
        parcel.writeInt(idPersosAutorises.size());
        for (Integer id : idPersosAutorises) {
            parcel.writeInt(id);
        }
    }
}
