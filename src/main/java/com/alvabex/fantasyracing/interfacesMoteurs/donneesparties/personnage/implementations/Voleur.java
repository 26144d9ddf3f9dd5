/*
 * Supplies the Voleur race's data to Personnage: its race tag, sprite paths under "stickys/" with
 * the caller's prefix and a voleur file name, an animation frame table, and fixed combat, speed
 * and support-range values. No method here reads the engine version it receives, so every answer
 * is the same at all versions. The class overrides none of partageObjetsActifs, peutSubirGrosChoc
 * or getBonusCombatGrosChoc, so their behaviour comes from Personnage.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class Voleur extends Personnage {

    public Voleur(int version) {
        super(version);
    }

    @Override
    protected void setRacePersonnage() {
        this.racePersonnage = PersonnageInformations.RacePersonnage.Voleur;
    }

    @Override
    public String getImage(String prefixe, SPRITE_SIZE size) {
        // The still image ends in voleur_on.png, whereas Magicien, Nain and Orc use the bare race
        // name; the off variant still ends in _off.png.
        return "stickys/" + prefixe + "voleur_on.png";
    }

    @Override
    public String getImageOff(String prefixe, SPRITE_SIZE size) {
        return "stickys/" + prefixe + "voleur_off.png";
    }

    @Override
    public String getImageAnime(String prefixe, SPRITE_SIZE size) {
        String image;
        // Only NORMAL and SMALL have their own sheets; every other size constant gets
        // voleur_anim_xsmall.png.
        switch (size){
            case NORMAL: image =  "stickys/" + prefixe + "voleur_anim.png"; break;
            case SMALL: image =  "stickys/" + prefixe + "voleur_anim_small.png"; break;
            default: image =  "stickys/" + prefixe + "voleur_anim_xsmall.png"; break;
        }
        return image;
    }

    @Override
    public String getImageAnimeOff(String prefixe, SPRITE_SIZE size) {
        String image;
        switch (size){
            case NORMAL: image =  "stickys/" + prefixe + "voleur_anim_off.png"; break;
            case SMALL: image =  "stickys/" + prefixe + "voleur_anim_off_small.png"; break;
            default: image =  "stickys/" + prefixe + "voleur_anim_off_xsmall.png"; break;
        }
        return image;
    }

    @Override
    protected void setAnimDetails() {
        // Frame ranges run in ascending order with gaps of one to three unused frames; for
        // example, Statique ends at 32 and Choc starts at 35. FinSautStandard begins on 54, the
        // last Saut frame, so the two ranges share that frame.
        animDetails = new PersoAnimDetails(5,20,98);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.StatiquePermanente,0,5, false, 80);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique,8, 32, false, 80);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 35, 38, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 40, 47, false, 60);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 49, 54, false, 50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautStandard, 54, 56, false,50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 58,61, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 63, 66, false, 143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 70, 82, false, 50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 85, 97, false, 50);
    }

    @Override
    public ProfilPersonnage getProfil(int version) {
        return ProfilPersonnage.Rapide;
    }

    @Override
    public Vitesse getVitesse(int version) {
        return Vitesse.V2;
    }

    @Override
    public int getBonusCombat(int version) {
        // -20 at every version, the lowest combat bonus among these races, below Magicien's -10.
        return -20;
    }

    /**
     * porteeZoneSoutien is 3 at every version; of the races here, only this one overrides it.
     */
    @Override
    public int porteeZoneSoutien(int version){return 3;}

    /**
     * Same arrival delay of 100 and departure delay of 200 as Orc.
     */
    @Override
    public int getDelayAnimArriveeSaut() {return 100;}

    @Override
    public int getDelayAnimDepartSaut() {return 200;}

}
