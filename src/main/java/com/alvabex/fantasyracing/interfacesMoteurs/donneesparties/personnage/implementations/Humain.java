/*
 * Supplies the Humain race data for a Personnage: sprite paths, animation frame ranges, an
 * Equilibre profile, speed V2, a version-dependent combat bonus and jump-animation delays. It also
 * sets how four active object types behave for this race: BaguetteDeFeu, BaguetteDeTeleportation,
 * PotionDeRechargeMagique and EtoileDeLancer. The same four are both ignored and usable for free,
 * so the two object checks agree for every type. The protected setters fill the inherited
 * racePersonnage and animDetails fields. The getters keep no state.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class Humain extends Personnage {

    public Humain(int version) {
        super(version);
    }

    @Override
    protected void setRacePersonnage() {
        this.racePersonnage = PersonnageInformations.RacePersonnage.Humain;
    }

    @Override
    public String getImage(String game, Personnage.SPRITE_SIZE len) {
        // len is ignored. game is joined with no separator: game "g/" gives
        // "stickys/g/humain.png".
        return "stickys/" + game + "humain.png";
    }

    @Override
    public String getImageOff(String game, Personnage.SPRITE_SIZE len) {
        return "stickys/" + game + "humain_off.png";
    }

    @Override
    public String getImageAnime(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        // A null len throws NullPointerException. Sizes not named fall back to the xsmall file.
        switch (len) {
            case NORMAL:
                ret = "stickys/" + game + "humain_anim.png";
                break;
            case SMALL:
                ret = "stickys/" + game + "humain_anim_small.png";
                break;
            case XSMALL:
                ret = "stickys/" + game + "humain_anim_xsmall.png";
                break;
            default:
                ret = "stickys/" + game + "humain_anim_xsmall.png";
        }

        return ret;
    }

    @Override
    public String getImageAnimeOff(String game, Personnage.SPRITE_SIZE len) {
        String ret;
        switch (len) {
            case NORMAL:
                ret = "stickys/" + game + "humain_anim_off.png";
                break;
            case SMALL:
                ret = "stickys/" + game + "humain_anim_off_small.png";
                break;
            case XSMALL:
                ret = "stickys/" + game + "humain_anim_off_xsmall.png";
                break;
            default:
                ret = "stickys/" + game + "humain_anim_off_xsmall.png";
        }

        return ret;
    }

    @Override
    protected void setAnimDetails() {
        // The third constructor argument, 123, is one past the highest index listed below (122).
        this.animDetails = new PersoAnimDetails(5, 25, 123);
        // Statique covers 0 to 42, the widest range in this list.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique, 0, 42, false, 60);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche, 44, 57, false, 60);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc, 59, 66, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut, 68, 73, false, 30);
        // Uses Saut's frames with start and end swapped, 73 down to 68, at the same value 30.
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautRewind, 73, 68, false, 30);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement, 75, 82, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation, 84, 91, false, 143);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP, 95, 107, false, 50);
        this.animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP, 110, 122, false, 50);
    }

    @Override
    public ProfilPersonnage getProfil(int moteurVersion) {
        return ProfilPersonnage.Equilibre;
    }

    @Override
    public int getBonusCombat(int moteurVersion) {
        // Up to and including V12 the bonus is 5, after that it is 10. For example, V12's own id
        // gives 5 and the next id up gives 10.
        return (moteurVersion <= VersionsMoteurDeJeu.VersionsMoteur.V12.getId()) ? 5 : 10;
    }

    @Override
    public Personnage.Vitesse getVitesse(int moteurVersion) {
        return Personnage.Vitesse.V2;
    }


    /**
     * Retourne true si l'objet actif est ignoré par un Humain
     *
     * @param obj l'objet actif
     * @return true si l'objet actif est ignoré
     */
    @Override
    public boolean objetActifEstIgnore(int moteurVersion, Objet.TypeObjet obj) {
        // moteurVersion is not read. A null obj throws NullPointerException from equals. Any type
        // other than these four returns false.
        return (obj.equals(Objet.TypeObjet.BaguetteDeFeu) || obj.equals(Objet.TypeObjet.BaguetteDeTeleportation) || obj.equals(Objet.TypeObjet.PotionDeRechargeMagique) ||
                obj.equals(Objet.TypeObjet.EtoileDeLancer));
    }

    /**
     * Retourne true si l'objet actif peut être utilisé gratuitement par Humain,
     */
    @Override
    public boolean objetActifSUtiliseGratuitement(int moteurVersion, Objet.TypeObjet obj) {
        // Tests exactly the same four types as objetActifEstIgnore, so both methods return the
        // same result for every obj. moteurVersion is not read here either.
        return (obj.equals(Objet.TypeObjet.BaguetteDeFeu) || obj.equals(Objet.TypeObjet.BaguetteDeTeleportation) || obj.equals(Objet.TypeObjet.PotionDeRechargeMagique) || obj.equals(Objet.TypeObjet.EtoileDeLancer));
    }

    @Override
    public int getDelayAnimArriveeSaut() {
        // Returns constant delays, 30 for arrival and 150 for departure, whatever the engine
        // version.
        return 30;
    }

    @Override
    public int getDelayAnimDepartSaut() {
        return 150;
    }
}
