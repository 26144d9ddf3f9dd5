/*
 * Supplies the Orc race's data to Personnage: its race tag, sprite paths under "stickys/" with the
 * caller's prefix and an orc file name, an animation frame table, and combat, speed and
 * item-sharing rules. Of the races here, only this one overrides peutSubirGrosChoc. That method is
 * also the only one in the class that compares the engine version, against V16; every other value
 * is the same at all versions, and sharing depends only on the item number.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class Orc extends Personnage {

    public Orc(int version){
        super(version);
    }

    @Override
    protected void setRacePersonnage() {
        this.racePersonnage = PersonnageInformations.RacePersonnage.Orc;
    }

    @Override
    public String getImageAnime(String prefixe, SPRITE_SIZE size) {
        String image;
        // NORMAL and SMALL map to their own sheets; any other size constant falls through to
        // orc_anim_xsmall.png.
        switch (size){
            case NORMAL: image =  "stickys/" + prefixe + "orc_anim.png"; break;
            case SMALL: image =  "stickys/" + prefixe + "orc_anim_small.png"; break;
            default: image =  "stickys/" + prefixe + "orc_anim_xsmall.png"; break;
        }
        return image;
    }

    @Override
    public String getImageAnimeOff(String prefixe, SPRITE_SIZE size) {
        String image;
        switch (size){
            case NORMAL: image =  "stickys/" + prefixe + "orc_anim_off.png"; break;
            case SMALL: image =  "stickys/" + prefixe + "orc_anim_off_small.png"; break;
            default: image =  "stickys/" + prefixe + "orc_anim_off_xsmall.png"; break;
        }
        return image;
    }

    @Override
    protected void setAnimDetails() {
        // StatiquePermanente takes frames 0 to 8, ahead of a separate Statique range from 10 to
        // 30. FinSautStandard starts on 48, the last Saut frame, so the two ranges share that
        // frame.
        animDetails = new PersoAnimDetails(5,19,93);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.StatiquePermanente,0,8, false, 100);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique,10, 30, false, 111);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 32, 35, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 37, 42, false, 80);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 44, 48, false, 50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautStandard, 48, 50, false, 50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 52, 55, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 57, 60, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 65, 77, false, 50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 80, 92, false, 50);
    }

    @Override
    public String getImage(String prefixe, SPRITE_SIZE size) {
        // Size is ignored for still images, unlike the animated sheets above.
        return "stickys/" + prefixe + "orc.png";
    }

    @Override
    public String getImageOff(String prefixe, SPRITE_SIZE size) {
        return "stickys/" + prefixe + "orc_off.png";
    }

    @Override
    public ProfilPersonnage getProfil(int version) {
        return ProfilPersonnage.Offensif;
    }

    @Override
    public Vitesse getVitesse(int version) {
        return Vitesse.V1;
    }

    @Override
    public boolean peutSubirGrosChoc(final int version) {
        // Strictly greater: at exactly the V16 id this returns false, and from the next id on it
        // returns true.
        if(version > VersionsMoteurDeJeu.VersionsMoteur.V16.getId()) {
            return true;
        }
        return false;
    }

    @Override
    public int getBonusCombat(int version) {
        // 20 at every version, equal to Nain's value after V12.
        return 20;
    }

    @Override
    public int getBonusCombatGrosChoc(int version) {
        // 50 at every version, five times Nain's later getBonusCombatGrosChoc value of 10.
        return 50;
    }

    /**
     * Arrival delay 100 and departure delay 200, the same pair Voleur returns.
     */
    @Override
    public int getDelayAnimArriveeSaut() {return 100;}

    @Override
    public int getDelayAnimDepartSaut() {return 200;}

    @Override
    public boolean partageObjetsActifs(int version, int numeroObjet) {
        // Version is ignored, and only item numbers 0 and 4 are withheld. Numbers 1 and 10, which
        // Nain withholds, are therefore shared here.
        return numeroObjet!=0 && numeroObjet!=4;
    }
}
