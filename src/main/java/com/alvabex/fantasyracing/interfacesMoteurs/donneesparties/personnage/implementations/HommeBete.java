/*
 * Supplies the HommeBete race data for a Personnage: sprite paths, animation frame ranges, an
 * Equilibre profile, speed V2, combat bonuses and jump-animation delays. The protected setters
 * fill the inherited racePersonnage and animDetails fields. The remaining methods return constants
 * and read none of their arguments. The one exception is the two animated-sprite lookups, which
 * pick a file by len.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class HommeBete extends Personnage {

    public HommeBete(int version) {
        super(version);
    }

    @Override
    protected void setRacePersonnage(){
        this.racePersonnage = PersonnageInformations.RacePersonnage.HommeBete;
    }

    @Override
    public String getImage(String game, Personnage.SPRITE_SIZE len) {
        // len is ignored. game is concatenated with no separator: game "g/" gives
        // "stickys/g/homme_bete.png".
        return "stickys/"+ game + "homme_bete.png";
    }

    @Override
    public String getImageOff(String game, Personnage.SPRITE_SIZE len) {
        return "stickys/"+ game + "homme_bete_off.png";
    }

    @Override
    public String getImageAnime(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        // A null len throws NullPointerException. An unnamed size falls back to the xsmall file,
        // as XSMALL does.
        switch(len) {
            case NORMAL:
                ret = "stickys/"+ game + "homme_bete_anim.png";
                break;
            case SMALL:
                ret = "stickys/"+ game + "homme_bete_anim_small.png";
                break;
            case XSMALL:
                ret = "stickys/"+ game + "homme_bete_anim_xsmall.png";
                break;
            default:
                ret = "stickys/"+ game + "homme_bete_anim_xsmall.png";
        }

        return ret;
    }

    @Override
    public String getImageAnimeOff(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        switch(len) {
            case NORMAL:
                ret = "stickys/"+ game + "homme_bete_anim_off.png";
                break;
            case SMALL:
                ret = "stickys/"+ game + "homme_bete_anim_off_small.png";
                break;
            case XSMALL:
                ret = "stickys/"+ game + "homme_bete_anim_off_xsmall.png";
                break;
            default:
                ret = "stickys/"+ game + "homme_bete_anim_off_xsmall.png";
        }

        return ret;
    }

    @Override
    protected void setAnimDetails() {
        // The third constructor argument, 93, is one past the highest index listed below (92).
        this.animDetails = new PersoAnimDetails(5, 19, 93);
        // StatiquePermanente (0 to 14) and Statique (16 to 30) span the same 14-index gap and run
        // at the same value, 70.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.StatiquePermanente, 0, 14, false, 70);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique, 16, 30, false, 70);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 32, 35, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 37, 43, false, 60);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 45, 49, false, 50);
        // Landing runs forward from Saut's last frame, 49 up to 52, so the two ranges share frame
        // 49.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautStandard, 49, 52, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 59, 62, false, 143);
        // Pestiferation's frames, 54 to 57, sit before Foudroiement's 59 to 62, although
        // Pestiferation is added after it.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 54, 57, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 65, 77, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 80, 92, false, 50);
    }

    @Override
    public ProfilPersonnage getProfil(int moteurVersion) {
        return ProfilPersonnage.Equilibre;
    }

    @Override
    public Personnage.Vitesse getVitesse(int moteurVersion) {
        return Personnage.Vitesse.V2;
    }

    @Override
    public int getBonusCombat(int moteurVersion) {
        // Returns +5 for both the normal and the GrosChoc bonus, at every engine version.
        return 5;
    }

    @Override
    public int getBonusCombatGrosChoc(int moteurVersion) {
        return 5;
    }

    @Override
    public int getDelayAnimArriveeSaut() {
        // Returns constant delays, 50 for arrival and 150 for departure, whatever the engine
        // version.
        return 50;
    }

    @Override
    public int getDelayAnimDepartSaut() {
        return 150;
    }
}
