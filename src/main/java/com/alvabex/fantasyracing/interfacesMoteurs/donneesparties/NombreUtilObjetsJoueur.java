/*
 * Persists, for one player and one item type, how many times the item was used and the turn of the
 * last use, linked to its Joueur through the joueur ToOne and the joueurId column. All instances
 * share one Box fetched lazily through ObjectBox.get(), reached on the first construction or
 * getBox call. The update methods change only the object in memory; callers save it through
 * getBox().
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many times a player has used one item type, and on which turn he last did.
 */
@Entity
public class NombreUtilObjetsJoueur {
    @Id
    long id;

    long joueurId;
    /**
     * Built on this entity's relation info, which ties the link to the joueurId column when the
     * row is put.
     */
    ToOne<Joueur> joueur = new ToOne<>(this, NombreUtilObjetsJoueur_.joueur);

    // -1 once reset: the type counts as never used for the reuse delays.
    int numTourDerniereUtilisation;

    @Convert(converter = Objet.TypeObjetConverter.class, dbType = Integer.class)
    Objet.TypeObjet typeObjet;

    int nombreUtilisations;

    /**
     * Set by the cursor after each put; transient, so it is not persisted.
     */
    transient BoxStore __boxStore;

    /**
     * Shared by every instance and filled on first need by init or getBox.
     */
    private static Box<NombreUtilObjetsJoueur> nombreUtilObjetsJoueurBox;

    // Utilisé par ObjectBox.
    public NombreUtilObjetsJoueur() {
        init();
    }

    /**
     * Records a first use: a count of 1 on the given turn.
     */
    public NombreUtilObjetsJoueur(Joueur joueur, Objet.TypeObjet typeObjet, int tourUtilisation) {
        this(joueur, typeObjet, 1, tourUtilisation);
    }

    public NombreUtilObjetsJoueur(Joueur joueur, Objet.TypeObjet typeObjet, int nombreUtilisations, int tourUtilisation) {
        init();
        this.joueur.setTarget(joueur);
        // Copies the Joueur's id at construction; for a Joueur not yet stored,
        // NombreUtilObjetsJoueurCursor.put stores the pending target before writing this row.
        this.joueurId = joueur.getId();
        this.typeObjet = typeObjet;
        this.nombreUtilisations = nombreUtilisations;
        this.numTourDerniereUtilisation = tourUtilisation;
    }

    private void init() {
        if (nombreUtilObjetsJoueurBox == null) {
            creerBox();
        }
    }

    private static void creerBox() {
        nombreUtilObjetsJoueurBox = ObjectBox.get().boxFor(NombreUtilObjetsJoueur.class);
    }

    public static Box<NombreUtilObjetsJoueur> getBox() {
        if (nombreUtilObjetsJoueurBox == null) {
            creerBox();
        }
        return nombreUtilObjetsJoueurBox;
    }

    public void incrementerNbUtils(int tourUtilisation) {
        incrementerNbUtils(1, tourUtilisation);
    }

    /**
     * Adds to the count and overwrites the last turn: with 2 uses last on turn 3,
     * incrementerNbUtils(1, 5) leaves 3 uses last on turn 5.
     */
    public void incrementerNbUtils(int nombreUtilisations, int tourUtilisation) {
        this.nombreUtilisations += nombreUtilisations;
        this.numTourDerniereUtilisation = tourUtilisation;
    }

    public void resetNumTourDerniereUtilisation() {
        numTourDerniereUtilisation = -1;
    }

    public long getId() {
        return id;
    }

    public Objet.TypeObjet getTypeObjet() {
        return typeObjet;
    }

    public int getNombreUtilisations() {
        return nombreUtilisations;
    }

    public int getNumTourDerniereUtilisation() {
        return numTourDerniereUtilisation;
    }

    /**
     * Keys obj, nb and dernTour; 3 uses last on turn 5 give nb 3 and dernTour 5, with obj the enum
     * constant's name.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("obj", typeObjet.name());
        json.put("nb", nombreUtilisations);
        json.put("dernTour", numTourDerniereUtilisation);
        return json;
    }

    @Override
    public String toString() {
        return "NombreUtilObjetsJoueur : id " + id + ", joueur id : " + joueurId + ", objet : " + typeObjet
                + ", nb utils : " + nombreUtilisations + ", dernier tour : " + numTourDerniereUtilisation;
    }
}
