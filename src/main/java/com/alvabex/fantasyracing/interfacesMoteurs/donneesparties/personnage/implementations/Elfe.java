/*
 * Describes the Elfe character: its race tag, animation frame table and sprite paths, a fixed
 * Rapide profile and V3 speed, short jump delays and version-dependent combat values. It also
 * holds the rule that decides which active objects it shares. Static sprites use one file for
 * every size, while animated sprites pick a file per size. The combat bonus drops over engine
 * versions, and for engines after V39 the heavy-hit value stops deferring to Personnage.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class Elfe extends Personnage {


    public Elfe(int idRaceAutre) {
        super(idRaceAutre);
    }

    @Override
    protected void setRacePersonnage() {
        this.racePersonnage = PersonnageInformations.RacePersonnage.Elfe;
    }

    @Override
    public String getImage(final String dossierImages, SPRITE_SIZE spriteSize) {
        // spriteSize is ignored here: every size gets the same file, and getImageOff works the
        // same way.
        return "stickys/" + dossierImages + "elfe.png";
    }

    @Override
    public String getImageOff(final String dossierImages, SPRITE_SIZE spriteSize) {
        return "stickys/" + dossierImages + "elfe_off.png";
    }

    @Override
    public String getImageAnime(final String dossierImages, SPRITE_SIZE spriteSize) {
        String result;
        // NORMAL and SMALL have their own file, and any other size uses _xsmall. The off variant
        // below follows the same rule.
        switch (spriteSize) {
            case NORMAL:
                result = "stickys/" + dossierImages + "elfe_anim.png";
                break;
            case SMALL:
                result = "stickys/" + dossierImages + "elfe_anim_small.png";
                break;
            default:
                result = "stickys/" + dossierImages + "elfe_anim_xsmall.png";
                break;
        }
        return result;
    }

    @Override
    public String getImageAnimeOff(final String dossierImages, SPRITE_SIZE spriteSize) {
        String result;
        switch (spriteSize) {
            case NORMAL:
                result = "stickys/" + dossierImages + "elfe_anim_off.png";
                break;
            case SMALL:
                result = "stickys/" + dossierImages + "elfe_anim_off_small.png";
                break;
            default:
                result = "stickys/" + dossierImages + "elfe_anim_off_xsmall.png";
                break;
        }
        return result;
    }

    @Override
    protected void setAnimDetails() {
        // Ranges are not registered in frame order: Choc_Foudroiement at 43 comes before
        // Choc_Pestiferation at 38. No StatiquePermanente range is registered. The Choc types use
        // 143 as the last argument, Statique uses 80, and the rest use 50.
        this.animDetails = new PersoAnimDetails(5, 16, 78);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique, 0, 18, false, 80);

        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 20, 23, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 43, 46, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 38, 41, false, 143);

        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 25, 28, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 30, 34, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautStandard, 34, 36, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 50, 62, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 65, 77, false, 50);
    }

    @Override
    public ProfilPersonnage getProfil(int versionMoteur) {
        return ProfilPersonnage.Rapide;
    }

    @Override
    public int getBonusCombat(int versionMoteur) {
        // There are three tiers: -10 up to V12, -15 up to V39, and -20 after.
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V12.getId()) {
            return -10;
        } else if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
            return -15;
        } else {
            return -20;
        }
    }

    @Override
    public int getBonusCombatGrosChoc(int versionMoteur) {
        // Up to V39 the Personnage default applies; later engines fix the value at -10.
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
            return super.getBonusCombatGrosChoc(versionMoteur);
        }
        return -10;
    }

    @Override
    public Vitesse getVitesse(int versionMoteur) {
        return Vitesse.V3;
    }

    @Override
    public int getDelayAnimArriveeSaut() {
        return 50;
    }

    @Override
    public int getDelayAnimDepartSaut() {
        return 200;
    }

    @Override
    public boolean partageObjetsActifs(final int idObjetBindé, final int idAutreObjetBindé) {
        // certains objets ne se partagent pas
        if (idAutreObjetBindé == 0 || idAutreObjetBindé == 10 || idAutreObjetBindé == 1 || idAutreObjetBindé == 5) {
            return false;
        }
        return true;
    }

}
