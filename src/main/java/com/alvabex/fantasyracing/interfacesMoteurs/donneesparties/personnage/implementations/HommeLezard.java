/*
 * Supplies the HommeLezard race data for a Personnage: sprite paths, animation frame ranges, an
 * Offensif profile, speed V1 and fixed combat bonuses. Every other race in this document uses
 * speed V2. It also supplies jump-animation delays. The protected setters fill the inherited
 * racePersonnage and animDetails fields. Each getter returns a constant, except that len picks the
 * animated sprite file.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class HommeLezard extends Personnage {

    public HommeLezard(int version) { super(version); }

    @Override
    protected void setRacePersonnage(){
        this.racePersonnage = PersonnageInformations.RacePersonnage.HommeLezard;
    }

    @Override
    public String getImage(String game, Personnage.SPRITE_SIZE len) {
        // len is ignored. game is joined with no separator: game "g/" gives
        // "stickys/g/homme_lezard.png".
        return "stickys/"+ game + "homme_lezard.png";
    }

    @Override
    public String getImageOff(String game, Personnage.SPRITE_SIZE len) {
        return "stickys/"+ game + "homme_lezard_off.png";
    }

    @Override
    public String getImageAnime(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        // A null len throws NullPointerException. Any size not named falls back to the xsmall
        // file.
        switch(len) {
            case NORMAL:
                ret = "stickys/"+ game + "homme_lezard_anim.png";
                break;
            case SMALL:
                ret = "stickys/"+ game + "homme_lezard_anim_small.png";
                break;
            case XSMALL:
                ret = "stickys/"+ game + "homme_lezard_anim_xsmall.png";
                break;
            default:
                ret = "stickys/"+ game + "homme_lezard_anim_xsmall.png";
        }

        return ret;
    }

    @Override
    public String getImageAnimeOff(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        switch(len) {
            case NORMAL:
                ret = "stickys/"+ game + "homme_lezard_anim_off.png";
                break;
            case SMALL:
                ret = "stickys/"+ game + "homme_lezard_anim_off_small.png";
                break;
            case XSMALL:
                ret = "stickys/"+ game + "homme_lezard_anim_off_xsmall.png";
                break;
            default:
                ret = "stickys/"+ game + "homme_lezard_anim_off_xsmall.png";
        }

        return ret;
    }

    @Override
    protected void setAnimDetails() {
        // The first argument is 6 here, while the other races in this document pass 5. The third
        // argument, 116, is one past the highest index listed below (115).
        this.animDetails = new PersoAnimDetails(6, 20, 116);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.StatiquePermanente, 0, 15, false, 60);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique, 17, 36, false, 60);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 38, 46, false, 60);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 48, 63, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 65, 69, false, 30);
        // Uses Saut's frames with the ends swapped, 69 down to 65, at the same value 30.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautRewind, 69, 65, false, 30);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 72, 84, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 86, 98, false, 50);
        // Added last, with the highest range, 100 to 115. It spans the same 15-index gap as Choc
        // (48 to 63) and runs at the same value, 143.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 100, 115, false, 143);
    }

    @Override
    public ProfilPersonnage getProfil(int moteurVersion) {
        return ProfilPersonnage.Offensif;
    }

    @Override
    public Personnage.Vitesse getVitesse(int moteurVersion) {
        return Personnage.Vitesse.V1;
    }

    @Override
    public int getBonusCombat(int moteurVersion) {
        // Returns +15 here and +5 for GrosChoc at every engine version; moteurVersion is not read.
        return 15;
    }

    @Override
    public int getBonusCombatGrosChoc(int moteurVersion) {
        return 5;
    }

    @Override
    public int getDelayAnimArriveeSaut() {
        // Returns constant delays, 30 for arrival and 120 for departure, with no version
        // dependence.
        return 30;
    }

    @Override
    public int getDelayAnimDepartSaut() {
        return 120;
    }
}
