package com.alvabex.fantasyracing.cloudcode.localdata;

import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;

import io.objectbox.Box;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local copy of what the server knows about one account (gold balance, owned scrolls, custom
 * boards, median play time), keyed by the Parse user's objectId. Each maj* call creates the row
 * when the account has none yet.
 */
@Entity
public class InfosJoueur {
    private static final String LOG_TAG = "InfosJoueur";

    private static Box<InfosJoueur> infosJoueurBox;

    @Id
    long id;
    String objectId;
    int soldePOs;
    // Owned scrolls as JSON text, id -> count, e.g. {"4":2}.
    String jsonParcheminsPossedes;
    long timestampDerniereSynchro;
    // Median play time in thousandths, as stored by majMediane80Joueur.
    int mediane80;

    /**
     * ObjectBox builds loaded rows through this constructor: the model gives InfosJoueur no
     * no-argument flag, so it passes every property in model order.
     */
    public InfosJoueur(long id, String objectId, int soldePOs, String jsonParcheminsPossedes, long timestampDerniereSynchro, int mediane80) {
        init();
        this.id = id;
        this.objectId = objectId;
        this.soldePOs = soldePOs;
        this.jsonParcheminsPossedes = jsonParcheminsPossedes;
        this.timestampDerniereSynchro = timestampDerniereSynchro;
        this.mediane80 = mediane80;
    }

    public InfosJoueur(String objectId, int soldePOs) {
        init();
        this.objectId = objectId;
        this.soldePOs = soldePOs;
    }

    private void init() {
        if (infosJoueurBox == null)
            creerBox();
    }

    private static void creerBox() {
        infosJoueurBox = ObjectBox.get().boxFor(InfosJoueur.class);
    }

    public static Box<InfosJoueur> getBox() {
        if (infosJoueurBox == null)
            creerBox();
        return infosJoueurBox;
    }

    /**
     * Null when this device holds nothing for the account.
     */
    private static InfosJoueur trouverJoueur(String objectId) {
        return getBox().query()
                .equal(InfosJoueur_.objectId, objectId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().findUnique();
    }

    private static InfosJoueur trouverOuCreerJoueur(String objectId) {
        InfosJoueur infosJoueur = trouverJoueur(objectId);
        if (infosJoueur == null) {
            infosJoueur = new InfosJoueur(objectId, 0);
        }
        return infosJoueur;
    }

    /**
     * -1 when no balance is stored for the account.
     */
    public static int getSoldeJoueur(String objectId) {
        InfosJoueur infosJoueur = trouverJoueur(objectId);
        return infosJoueur != null ? infosJoueur.soldePOs : -1;
    }

    public static void majSoldeJoueur(String objectId, int soldePOs) {
        InfosJoueur infosJoueur = trouverOuCreerJoueur(objectId);
        infosJoueur.soldePOs = soldePOs;
        getBox().put(infosJoueur);
    }

    public static void majParcheminsPossede(String objectId, String jsonParcheminsPossedes) {
        InfosJoueur infosJoueur = trouverOuCreerJoueur(objectId);
        infosJoueur.jsonParcheminsPossedes = jsonParcheminsPossedes;
        getBox().put(infosJoueur);
    }

    /**
     * Null when the account has no stored scrolls or their text is not JSON.
     */
    public static JSONObject getJSONParcheminsPossedes(String objectId) {
        InfosJoueur infosJoueur = trouverJoueur(objectId);
        if (infosJoueur == null || infosJoueur.jsonParcheminsPossedes == null) {
            return null;
        }
        try {
            return new JSONObject(infosJoueur.jsonParcheminsPossedes);
        } catch (JSONException e) {
            StickyApp.log(LOG_TAG, "InfosJoueur - ", "parchemins possédés illisibles : " + infosJoueur.jsonParcheminsPossedes, true);
            return null;
        }
    }

    /**
     * Replaces the account's custom boards with the given ones.
     */
    public static void majPlateauxPersosJoueur(String objectId, List<InfosPlateauPerso> plateauxPersos) {
        InfosJoueur infosJoueur = trouverOuCreerJoueur(objectId);
        getBox().put(infosJoueur);
        Box<InfosPlateauPerso> plateauxBox = InfosPlateauPerso.getBox();
        plateauxBox.remove(getInfosPlateauPerso(objectId));
        for (InfosPlateauPerso plateau : plateauxPersos) {
            plateau.infosJoueur.setTarget(infosJoueur);
        }
        plateauxBox.put(plateauxPersos);
    }

    /**
     * An empty list when the account has no stored boards.
     */
    public static List<InfosPlateauPerso> getInfosPlateauPerso(String objectId) {
        InfosJoueur infosJoueur = trouverJoueur(objectId);
        if (infosJoueur == null) {
            return new ArrayList<>();
        }
        return InfosPlateauPerso.getBox().query()
                .equal(InfosPlateauPerso_.infosJoueurId, infosJoueur.id)
                .build().find();
    }

    public static void majMediane80Joueur(String objectId, int mediane80) {
        InfosJoueur infosJoueur = trouverOuCreerJoueur(objectId);
        infosJoueur.mediane80 = mediane80;
        getBox().put(infosJoueur);
    }

    /**
     * 0 when nothing is stored, so every turn length is offered.
     */
    public static int getMediane80Joueur(String objectId) {
        InfosJoueur infosJoueur = trouverJoueur(objectId);
        return infosJoueur != null ? infosJoueur.mediane80 : 0;
    }

    /**
     * 0 when the account was never synchronised on this device.
     */
    public static long getTimestampDerniereSynchro(String objectId) {
        InfosJoueur infosJoueur = trouverJoueur(objectId);
        return infosJoueur != null ? infosJoueur.timestampDerniereSynchro : 0;
    }

    public static void majTimestampDerniereSynchro(String objectId, long timestamp) {
        InfosJoueur infosJoueur = trouverOuCreerJoueur(objectId);
        infosJoueur.timestampDerniereSynchro = timestamp;
        getBox().put(infosJoueur);
    }

    @Override
    public String toString() {
        return "InfosJoueur{id=" + id + ", objectId='" + objectId + "', soldePOs=" + soldePOs + '}';
    }
}
