/*
 * Supplies the Gobelin race data for a Personnage: sprite paths, animation frame ranges, a Rapide
 * profile, speed V2, a flat combat bonus and jump-animation delays. For engine versions up to V12,
 * its constructor also reshapes the inherited speed-2 movement list after the superclass
 * constructor has run. The protected setters fill the inherited racePersonnage and animDetails
 * fields. The other methods are getters that depend only on their arguments. Active objects are
 * not shared for player ids 0 and 5.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class Gobelin extends Personnage {

    public Gobelin(int version) {
        super(version);
        // This runs after super(version), so it edits the list as the superclass left it. Up to
        // and including V12, the entry at position 1 is dropped, then the horizontal offsets (1,0)
        // and (-1,0) are appended at the end. That changes both the order and the content of the
        // list. Later versions keep the list untouched.
        if (version <= VersionsMoteurDeJeu.VersionsMoteur.V12.getId()) {
            this.listeCasesActionDep_vitesse2.remove(1);
            this.listeCasesActionDep_vitesse2.add(new SPoint(1,0));
            this.listeCasesActionDep_vitesse2.add(new SPoint(-1,0));
        }
    }

    @Override
    protected void setRacePersonnage(){
        this.racePersonnage = PersonnageInformations.RacePersonnage.Gobelin;
    }

    @Override
    public String getImageAnime(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        // A null len throws NullPointerException. Sizes not named below fall back to the xsmall
        // file.
        switch(len) {
            case NORMAL:
                ret = "stickys/"+ game + "gobelin_anim.png";
                break;
            case SMALL:
                ret = "stickys/"+ game + "gobelin_anim_small.png";
                break;
            case XSMALL:
                ret = "stickys/"+ game + "gobelin_anim_xsmall.png";
                break;
            default:
                ret = "stickys/"+ game + "gobelin_anim_xsmall.png";
        }

        return ret;
    }

    @Override
    public String getImageAnimeOff(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        switch(len) {
            case NORMAL:
                ret = "stickys/"+ game + "gobelin_anim_off.png";
                break;
            case SMALL:
                ret = "stickys/"+ game + "gobelin_anim_off_small.png";
                break;
            case XSMALL:
                ret = "stickys/"+ game + "gobelin_anim_off_xsmall.png";
                break;
            default:
                ret = "stickys/"+ game + "gobelin_anim_off_xsmall.png";
        }

        return ret;
    }

    @Override
    protected void setAnimDetails() {
        // The third constructor argument, 88, is one past the highest index listed below (87).
        this.animDetails = new PersoAnimDetails(5, 18, 88);
        // StatiquePermanente, frames 0 to 8, is registered separately from Statique, frames 10 to
        // 21, and runs at a different value (100 versus 111).
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.StatiquePermanente, 0, 8, false, 100);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique, 10, 21, false, 111);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 23, 26, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 28, 35, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 37, 41, false, 50);
        // Landing runs forward from Saut's last frame: 41 up to 44. So frame 41 is shared by the
        // jump and the landing.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautStandard, 41, 44, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 51, 54, false, 143);
        // Pestiferation's frames, 46 to 49, sit before Foudroiement's 51 to 54, although
        // Pestiferation is added after it.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 46, 49, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 60, 72, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 75, 87, false, 50);
    }

    @Override
    public String getImage(String game, Personnage.SPRITE_SIZE len) {
        // len is ignored. game is joined with no separator: game "g/" gives
        // "stickys/g/gobelin.png".
        return "stickys/"+ game + "gobelin.png";
    }

    @Override
    public String getImageOff(String game, Personnage.SPRITE_SIZE len) {
        return "stickys/"+ game + "gobelin_off.png";
    }

    @Override
    public ProfilPersonnage getProfil(int moteurVersion) {
        return ProfilPersonnage.Rapide;
    }

    @Override
    public Personnage.Vitesse getVitesse(int moteurVersion) {
        return Personnage.Vitesse.V2;
    }

    @Override
    public int getBonusCombat(int moteurVersion) {
        // Returns a flat -10 for every engine version; moteurVersion is not read.
        return -10;
    }

    @Override
    public int getDelayAnimArriveeSaut() {
        // Returns constant delays, 100 for arrival and 150 for departure, with no version
        // dependence.
        return 100;
    }

    @Override
    public int getDelayAnimDepartSaut() {
        return 150;
    }

    /**
     *  Pas de partage des objets actifs pour les identifiants 0 et 5
     */
    @Override
    public boolean partageObjetsActifs(int parametreGameVersion, int idJoueur) {
        // parametreGameVersion is not read. Only ids 0 and 5 return false.
        return !(idJoueur == 0 || idJoueur==5);
    }
}
