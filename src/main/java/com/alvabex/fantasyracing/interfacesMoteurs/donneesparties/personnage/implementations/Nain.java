/*
 * Supplies the Nain race's data to Personnage: its race tag, sprite paths built from "stickys/",
 * the caller's prefix and a nain file name, an animation frame table, and combat, speed and
 * item-sharing rules. Most gameplay answers depend on the engine version passed in, each checked
 * against one VersionsMoteur id. V12 splits the two combat bonuses, V18 the profile and V39 the
 * speed. Item sharing depends only on the item number.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class Nain extends Personnage {

    public Nain(int version){
        super(version);
    }

    @Override
    protected void setRacePersonnage() {
        this.racePersonnage = PersonnageInformations.RacePersonnage.Nain;
    }

    @Override
    public String getImage(String prefixe, SPRITE_SIZE size) {
        return "stickys/" + prefixe + "nain.png";
    }

    @Override
    public String getImageOff(String prefixe, SPRITE_SIZE size) {
        return "stickys/" + prefixe + "nain_off.png";
    }

    @Override
    public String getImageAnime(String prefixe, SPRITE_SIZE size) {
        String image;
        // Only NORMAL and SMALL are matched explicitly; any other size constant yields the xsmall
        // sheet.
        switch (size){
            case NORMAL: image =  "stickys/" + prefixe + "nain_anim.png"; break;
            case SMALL: image =  "stickys/" + prefixe + "nain_anim_small.png"; break;
            default: image =  "stickys/" + prefixe + "nain_anim_xsmall.png"; break;
        }
        return image;
    }

    @Override
    public String getImageAnimeOff(String prefixe, SPRITE_SIZE size) {
        String image;
        switch (size){
            case NORMAL: image =  "stickys/" + prefixe + "nain_anim_off.png"; break;
            case SMALL: image =  "stickys/" + prefixe + "nain_anim_off_small.png"; break;
            default: image =  "stickys/" + prefixe + "nain_anim_off_xsmall.png"; break;
        }
        return image;
    }

    @Override
    protected void setAnimDetails() {
        // Statique spans frames 0 to 69 and Marche 71 to 77. FinSautRewind gives Saut's range with
        // its ends swapped, 97 to 92, instead of a frame range of its own.
        animDetails = new PersoAnimDetails(5,31,153);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique,0,69, false, 35);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche,71, 77, false, 35);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 79, 90, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 92, 97, false, 30);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautRewind, 97, 92, false, 30);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 112, 123, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 99, 110, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 125, 137, false, 50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 140, 152, false, 50);
    }

    @Override
    public ProfilPersonnage getProfil(int version) {
        // Inclusive at V18: a version equal to the V18 id already gets Offensif_Bon, and anything
        // lower gets Offensif.
        if(version >= VersionsMoteurDeJeu.VersionsMoteur.V18.getId()) {
            return ProfilPersonnage.Offensif_Bon;
        }
        return ProfilPersonnage.Offensif;
    }

    @Override
    public int getBonusCombat(int version) {
        // Inclusive at V12: up to that id the bonus is 10, and from the next id on it is 20.
        if(version <= VersionsMoteurDeJeu.VersionsMoteur.V12.getId()){
            return 10;
        } else {
            return 20;
        }
    }

    @Override
    public int getBonusCombatGrosChoc(int version) {
        // Uses the same V12 split as getBonusCombat at half its value: 5 up to V12, then 10.
        if(version <= VersionsMoteurDeJeu.VersionsMoteur.V12.getId()){
            return 5;
        } else {
            return 10;
        }
    }

    @Override
    public Vitesse getVitesse(int version) {
        // Through V39 inclusive the result is V2; newer versions return V1, the speed Orc returns
        // at every version.
        if(version <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()){return Vitesse.V2;}
        return Vitesse.V1;
    }

    /**
     * Arrival delay 30 and departure delay 120, both independent of version.
     */
    @Override
    public int getDelayAnimArriveeSaut() {return 30;}

    @Override
    public int getDelayAnimDepartSaut() {return 120;}

    @Override
    public boolean partageObjetsActifs(int version, int numeroObjet) {
        // Version is ignored. Item numbers 1, 4, 5 and 10 are never shared, and every other
        // number, including 0 and negatives, is shared, so 3 gives true and 10 gives false.
        return numeroObjet!=1
                && numeroObjet!=10
                && numeroObjet!=4
                && numeroObjet!=5;
    }
}
