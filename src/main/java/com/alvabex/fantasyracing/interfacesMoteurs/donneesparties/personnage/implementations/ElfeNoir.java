/*
 * Supplies the ElfeNoir race data for a Personnage: sprite file paths, animation frame ranges,
 * profile, speed, combat bonuses and jump-animation delays. The two protected setters write the
 * inherited fields racePersonnage and animDetails. Every other method is a getter that reads only
 * its arguments and keeps no state of its own. Both combat bonuses depend on the engine version
 * passed in, compared against V54's id. Active objects are not shared for player ids 0 and 4.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class ElfeNoir extends Personnage {

    public ElfeNoir(int version) {
        super(version);
    }

    @Override
    protected void setRacePersonnage(){
        this.racePersonnage = PersonnageInformations.RacePersonnage.ElfeNoir;
    }

    /**
     * len is ignored, so every sprite size gets the same still image. game is joined with no
     * separator, so any '/' must already end it: game "g/" gives "stickys/g/elfe_noir.png".
     */
    @Override
    public String getImage(String game, Personnage.SPRITE_SIZE len) {
        return "stickys/"+ game + "elfe_noir.png";
    }

    @Override
    public String getImageOff(String game, Personnage.SPRITE_SIZE len) {
        return "stickys/"+ game + "elfe_noir_off.png";
    }

    @Override
    public String getImageAnime(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        // Switching on a null len throws NullPointerException. Any size value not named below
        // takes the xsmall file, just as XSMALL does.
        switch(len) {
            case NORMAL:
                ret = "stickys/"+ game + "elfe_noir_anim.png";
                break;
            case SMALL:
                ret = "stickys/"+ game + "elfe_noir_anim_small.png";
                break;
            case XSMALL:
                ret = "stickys/"+ game + "elfe_noir_anim_xsmall.png";
                break;
            default:
                ret = "stickys/"+ game + "elfe_noir_anim_xsmall.png";
        }

        return ret;
    }

    @Override
    public String getImageAnimeOff(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        switch(len) {
            case NORMAL:
                ret = "stickys/"+ game + "elfe_noir_anim_off.png";
                break;
            case SMALL:
                ret = "stickys/"+ game + "elfe_noir_anim_off_small.png";
                break;
            case XSMALL:
                ret = "stickys/"+ game + "elfe_noir_anim_off_xsmall.png";
                break;
            default:
                ret = "stickys/"+ game + "elfe_noir_anim_off_xsmall.png";
        }

        return ret;
    }

    @Override
    protected void setAnimDetails() {
        // Each animation is registered with a start and an end index. The third constructor
        // argument, 103, is one past the highest index listed below (102).
        this.animDetails = new PersoAnimDetails(5, 21, 103);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique, 0, 24, false, 120);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 26, 33, false, 120);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 35, 43, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 45, 54, false, 30);
        // Uses the same frames as Saut with start and end swapped, 54 down to 45, at the same
        // value 30.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautRewind, 54, 45, false, 30);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 65, 72, false, 143);
        // Pestiferation's frames, 56 to 63, come before Foudroiement's 65 to 72, although
        // Pestiferation is added second.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 56, 63, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 75, 87, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 90, 102, false, 50);
    }

    @Override
    public ProfilPersonnage getProfil(int moteurVersion) {
        return ProfilPersonnage.Offensif;
    }

    @Override
    public int getBonusCombat(int moteurVersion) {
        // Engine versions up to and including V54 give -20, later ones give -10. For example,
        // V54's own id gives -20 and the next id up gives -10.
        return (moteurVersion <= VersionsMoteurDeJeu.VersionsMoteur.V54.getId()) ? -20 : -10;
    }

    @Override
    public int getBonusCombatGrosChoc(int moteurVersion) {
        // Same V54 cut-off as getBonusCombat: -10 up to and including V54, then 0.
        return (moteurVersion <= VersionsMoteurDeJeu.VersionsMoteur.V54.getId()) ? -10 : 0;
    }

    @Override
    public Personnage.Vitesse getVitesse(int moteurVersion) {
        return Personnage.Vitesse.V2;
    }

    @Override
    public int getDelayAnimArriveeSaut() {
        return 60;//délai en ms entre le passage à l'animation de départ (anim blanche) et le déclenchement de l'anim d'arrivée (sprite sautant)
    }

    @Override
    public int getDelayAnimDepartSaut() {
        return 210;//délai en ms entre le passage à l'animation d'arrivée (anim blanche) et le déclenchement de l'anim de départ (sprite sautant)
    }

    /**
     *  Pas de partage des objets actifs pour les identifiants 0 et 4
     */
    @Override
    public boolean partageObjetsActifs(int parametreGameVersion, int idJoueur) {
        // parametreGameVersion is not read. Any id other than 0 or 4, negative ids included,
        // returns true.
        return !(idJoueur == 0 || idJoueur==4);
    }
}
