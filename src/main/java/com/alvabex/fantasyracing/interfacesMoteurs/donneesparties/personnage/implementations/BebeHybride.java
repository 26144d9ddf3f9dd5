/*
 * Describes the BebeHybride character for the engine: its race tag, animation frame table and
 * sprite paths per size. It also supplies the combat, speed, profile, jump-timing and
 * getPorteePleurs values the engine queries. The race id given to the constructor goes straight to
 * Personnage. V39 is the only version threshold: getBonusCombat and getPorteePleurs grow after it,
 * while the heavy-hit value, profile and speed stay the same for every version.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class BebeHybride extends Personnage {

    public BebeHybride(int idRaceAutre) {
        super(idRaceAutre);
    }

    @Override
    protected void setRacePersonnage() {
        this.racePersonnage = PersonnageInformations.RacePersonnage.BebeHybride;
    }

    @Override
    protected void setAnimDetails() {
        // Ranges are registered in ascending order, and FinSautRewind starts on the same value at
        // which Saut ends. The last argument is shared by groups: 80 for the first five types, 143
        // for the three Choc types, and 50 for TP and FinTP.
        this.animDetails = new PersoAnimDetails(5, 26, 128);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.StatiquePermanente, 0, 17, false, 80);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 19, 26, false, 80);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique, 28, 55, false, 80);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 57, 69, false, 80);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautRewind, 69, 81, false, 80);

        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 83, 86, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 88, 91, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 93, 96, false, 143);

        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 100, 112, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 115, 127, false, 50);
    }

    @Override
    public String getImage(final String dossierImages, SPRITE_SIZE spriteSize) {
        String result;
        // NORMAL and SMALL have their own file, and every other size falls back to the _xsmall
        // file. No separator is added after dossierImages, so that argument must carry its own.
        switch (spriteSize) {
            case NORMAL:
                result = "stickys/" + dossierImages + "bebe.png";
                break;
            case SMALL:
                result = "stickys/" + dossierImages + "bebe_small.png";
                break;
            default:
                result = "stickys/" + dossierImages + "bebe_xsmall.png";
                break;
        }
        return result;
    }

    @Override
    public String getImageOff(final String dossierImages, SPRITE_SIZE spriteSize) {
        String result;
        // Follows the same size rule as getImage, using the _off files.
        switch (spriteSize) {
            case NORMAL:
                result = "stickys/" + dossierImages + "bebe_off.png";
                break;
            case SMALL:
                result = "stickys/" + dossierImages + "bebe_off_small.png";
                break;
            default:
                result = "stickys/" + dossierImages + "bebe_off_xsmall.png";
                break;
        }
        return result;
    }

    @Override
    public String getImageAnime(final String dossierImages, SPRITE_SIZE spriteSize) {
        String result;
        // Follows the same size rule as getImage, using the _anim files.
        switch (spriteSize) {
            case NORMAL:
                result = "stickys/" + dossierImages + "bebe_anim.png";
                break;
            case SMALL:
                result = "stickys/" + dossierImages + "bebe_anim_small.png";
                break;
            default:
                result = "stickys/" + dossierImages + "bebe_anim_xsmall.png";
                break;
        }
        return result;
    }

    @Override
    public String getImageAnimeOff(final String dossierImages, SPRITE_SIZE spriteSize) {
        String result;
        // Follows the same size rule as getImage, using the _anim_off files.
        switch (spriteSize) {
            case NORMAL:
                result = "stickys/" + dossierImages + "bebe_anim_off.png";
                break;
            case SMALL:
                result = "stickys/" + dossierImages + "bebe_anim_off_small.png";
                break;
            default:
                result = "stickys/" + dossierImages + "bebe_anim_off_xsmall.png";
                break;
        }
        return result;
    }

    @Override
    public int getBonusCombat(int versionMoteur) {
        // Engines up to V39 give 10; later engines give 15.
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
            return 10;
        } else {
            return 15;
        }
    }

    @Override
    public ProfilPersonnage getProfil(int versionMoteur) {
        return ProfilPersonnage.Offensif_Bon;
    }

    @Override
    public Vitesse getVitesse(int versionMoteur) {
        return Vitesse.V1;
    }

    @Override
    public int getBonusCombatGrosChoc(int versionMoteur) {
        // The value is -15 for every engine version.
        return -15;
    }

    /**
     * @return le délai en ms entre le début de l'anim de départ de saut et le fait que le joueur déclenche son déplacement sur target.
     */
    @Override
    public int getDelayAnimDepartSaut() {
        return 880;
    }

    @Override
    public int getDelayAnimArriveeSaut() {
        return 160;
    }

    @Override
    public int getPorteePleurs(int versionMoteur) {
        // Uses the same V39 threshold as getBonusCombat: 6 up to V39, and 8 after.
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
            return 6;
        } else {
            return 8;
        }
    }

}
