/*
 * Supplies the Magicien race's fixed data to the shared Personnage machinery: its race tag, sprite
 * paths, animation frame table, and combat, speed and item rules. Every sprite path is "stickys/"
 * followed by the caller's prefix and a magicienne file name, so the prefix chooses the variant
 * stem and this class chooses only the suffix. Gameplay queries take an engine version number.
 * Only the free-use rule compares it against a VersionsMoteur id; the rest return the same value
 * at every version.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersoAnimDetails;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.Personnage;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.PersonnageInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;

public class Magicien extends Personnage {

    public Magicien(int version) {
        super(version);
    }

    @Override
    protected void setRacePersonnage() {
        this.racePersonnage = PersonnageInformations.RacePersonnage.Magicien;
    }

    @Override
    public String getImage(String prefixe, SPRITE_SIZE size) {
        // The size argument is ignored for still images, so with prefix "hd_" the result is
        // "stickys/hd_magicienne.png" whatever size is passed.
        return "stickys/" + prefixe + "magicienne.png";
    }

    @Override
    public String getImageOff(String prefixe, SPRITE_SIZE size) {
        return "stickys/" + prefixe + "magicienne_off.png";
    }

    @Override
    public String getImageAnime(String prefixe, SPRITE_SIZE size) {
        String image;
        // NORMAL and SMALL get their own sheets and every other size constant falls to the xsmall
        // file; a null size throws NullPointerException, as any switch on an enum does.
        switch (size){
            case NORMAL: image =  "stickys/" + prefixe + "magicienne_anim.png"; break;
            case SMALL: image =  "stickys/" + prefixe + "magicienne_anim_small.png"; break;
            default: image =  "stickys/" + prefixe + "magicienne_anim_xsmall.png"; break;
        }
        return image;
    }

    @Override
    public String getImageAnimeOff(String prefixe, SPRITE_SIZE size) {
        String image;
        switch (size){
            case NORMAL: image =  "stickys/" + prefixe + "magicienne_anim_off.png"; break;
            case SMALL: image =  "stickys/" + prefixe + "magicienne_anim_off_small.png"; break;
            default: image =  "stickys/" + prefixe + "magicienne_anim_off_xsmall.png"; break;
        }
        return image;
    }

    @Override
    protected void setAnimDetails() {
        // Statique and Marche reuse the same frames 0 to 12 and differ only in their last argument
        // (80 versus 50); FinSautStandard starts on frame 23, where Saut ends, so the two ranges
        // share that frame.
        animDetails = new PersoAnimDetails(5,14,68);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Statique,0,12,false,80);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Marche,0,12,false,50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc,14,17,false,143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Saut,19,23,false,50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinSautStandard,23,25,false,50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Foudroiement,32,35,false,143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.Choc_Pestiferation,27,30,false,143);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.TP,40,52,false, 50);
        animDetails.addAnimationDetails(PersoAnimDetails.AnimType.FinTP,55,67,false, 50);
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
    public boolean objetActifEstIgnore(int version, Objet.TypeObjet objet) {
        // Version is ignored: BaguetteDeFeu, BaguetteDeTeleportation and PotionDeRechargeMagique
        // return true at every version and every other type returns false; a null objet throws
        // NullPointerException because equals is called on it.
        return objet.equals(Objet.TypeObjet.BaguetteDeFeu)
                || objet.equals(Objet.TypeObjet.BaguetteDeTeleportation)
                || objet.equals(Objet.TypeObjet.PotionDeRechargeMagique);
    }

    @Override
    public boolean objetActifSUtiliseGratuitement(int version, Objet.TypeObjet objet) {
        // Inclusive at V21, where nothing is free. From the next id on, the same three types as
        // objetActifEstIgnore qualify, so BaguetteDeFeu gives false at V21's id and true at V21's
        // id plus one.
        if(version <= VersionsMoteurDeJeu.VersionsMoteur.V21.getId()){return false;}
        return objet.equals(Objet.TypeObjet.BaguetteDeFeu)
                || objet.equals(Objet.TypeObjet.BaguetteDeTeleportation)
                || objet.equals(Objet.TypeObjet.PotionDeRechargeMagique);
    }

    @Override
    public int getBonusCombat(int version) {
        // A constant -10 at every version, above Voleur's -20 but below the Nain and Orc bonuses.
        return -10;
    }

    @Override
    public int getDelayAnimArriveeSaut() {return -1;}

    @Override
    public int getDelayAnimDepartSaut() {return -1;}
}
