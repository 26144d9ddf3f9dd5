package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage;

import android.content.Context;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.activities.cloud.achats.InfosParchemins;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.BebeHybride;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.Elfe;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.ElfeNoir;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.Gobelin;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.HommeBete;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.HommeLezard;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.Humain;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.Magicien;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.Nain;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.Orc;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.implementations.Voleur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playable races: their ids (shared with the server and the character spinners), names,
 * descriptions and native special rules. The stats of each race are in its Personnage
 * implementation, which getFromRaceId builds.
 */
public final class PersonnageInformations {

    /**
     * Each native rule comes with the inclusive range of engine version ids it applies to
     * (Personnage.setReglesSpes). A Humain has none: he takes one versatile rule when the game is
     * created.
     */
    public enum RacePersonnage {
        Nain(0, R.string.personnage_nain, R.string.personnage_nain_details,
                toutesVersions(ReglesSpeciales.Desamorcage, ReglesSpeciales.CapacitesCerebrales, ReglesSpeciales.Lourd)),
        Orc(1, R.string.personnage_orc, R.string.personnage_orc_details,
                toutesVersions(ReglesSpeciales.VitPourCogner, ReglesSpeciales.Costaud, ReglesSpeciales.PrefereTaperAAvancer)),
        Humain(2, R.string.personnage_humain, R.string.personnage_humain_details,
                toutesVersions()),
        HommeBete(3, R.string.personnage_homme_bete, R.string.personnage_homme_bete_details,
                toutesVersions(ReglesSpeciales.AttaqueDeMorsure, ReglesSpeciales.VicieuxHommeBete, ReglesSpeciales.SacAPieges, ReglesSpeciales.CognerCaMotive)),
        Elfe(4, R.string.personnage_elfe, R.string.personnage_elfe_details,
                toutesVersions(ReglesSpeciales.Initiative, ReglesSpeciales.Leger, ReglesSpeciales.Agile, ReglesSpeciales.AffiniteAvecLesLances)),
        Gobelin(5, R.string.personnage_gobelin, R.string.personnage_gobelin_details,
                toutesVersions(ReglesSpeciales.Rapide, ReglesSpeciales.Peureux, ReglesSpeciales.VicieuxGobelin, ReglesSpeciales.AffiniteAvecLesPieges, ReglesSpeciales.Infecte)),
        Magicien(6, R.string.personnage_magicien, R.string.personnage_magicien_details,
                toutesVersions(ReglesSpeciales.PorteurDeBaguetteDeFeu, ReglesSpeciales.PorteurDeBaguetteDeTp, ReglesSpeciales.BuveurDePotionMagique)),
        BebeHybride(7, R.string.personnage_bebe_hybride, R.string.personnage_bebe_hybride_details,
                toutesVersions(ReglesSpeciales.Bebe, ReglesSpeciales.AimeLesCadeaux)),
        Voleur(8, R.string.personnage_voleur, R.string.personnage_voleur_details,
                toutesVersions(ReglesSpeciales.Voleur, ReglesSpeciales.AttaqueDansLeDos, ReglesSpeciales.MaitriseDesRaccourcis)),
        HommeLezard(9, R.string.personnage_homme_lezard, R.string.personnage_homme_lezard_details,
                toutesVersions(ReglesSpeciales.PeauEcailleuse, ReglesSpeciales.AttaqueEmpoisonnee, ReglesSpeciales.Pestifere, ReglesSpeciales.Renforcement, ReglesSpeciales.CognerCaSurmotive)),
        ElfeNoir(10, R.string.personnage_elfe_noir, R.string.personnage_elfe_noir_details,
                toutesVersions(ReglesSpeciales.PorteurDeCaliceDeSang, ReglesSpeciales.DeblocageCaliceDeSang, ReglesSpeciales.PoignardDeSang));

        final int id;
        final int resIdNomPerso;
        final int resIdDetailsPerso;
        final List<Pair<Pair<Integer, Integer>, ReglesSpeciales>> listeReglesSpe;

        RacePersonnage(int id, int resIdNomPerso, int resIdDetailsPerso, List<Pair<Pair<Integer, Integer>, ReglesSpeciales>> listeReglesSpe) {
            this.id = id;
            this.resIdNomPerso = resIdNomPerso;
            this.resIdDetailsPerso = resIdDetailsPerso;
            this.listeReglesSpe = listeReglesSpe;
        }

        public int getId() {
            return id;
        }

        public int getResIdNomPerso() {
            return resIdNomPerso;
        }

        public int getResIdDetailsPerso() {
            return resIdDetailsPerso;
        }

        public List<Pair<Pair<Integer, Integer>, ReglesSpeciales>> getListeReglesSpe() {
            return listeReglesSpe;
        }

        /**
         * Native rules of the race for the latest engine version, the one new games are created
         * with.
         */
        public List<ReglesSpeciales> getListeReglesSpeDerniereVersionMoteur() {
            int derniereVersion = VersionsMoteurDeJeu.getDerniereVersion().getId();
            List<ReglesSpeciales> regles = new ArrayList<>();
            for (Pair<Pair<Integer, Integer>, ReglesSpeciales> regleSpe : listeReglesSpe) {
                if (derniereVersion >= regleSpe.first.first && derniereVersion <= regleSpe.first.second) {
                    regles.add(regleSpe.second);
                }
            }
            return regles;
        }

        /**
         * Returns null for an id that no race has.
         */
        public static RacePersonnage getFromId(int id) {
            for (RacePersonnage race : values()) {
                if (race.id == id) {
                    return race;
                }
            }
            return null;
        }

        /**
         * HTML description of the race followed by the texts of its native rules, each followed
         * by two line breaks.
         */
        public static String detailsPersonnage(Context context, RacePersonnage racePersonnage) {
            StringBuilder detailsPerso = new StringBuilder(context.getResources().getString(racePersonnage.getResIdDetailsPerso()));
            for (ReglesSpeciales regleSpe : racePersonnage.getListeReglesSpeDerniereVersionMoteur()) {
                for (int idResTxt : regleSpe.getResDetails()) {
                    detailsPerso.append(context.getResources().getString(idResTxt)).append("<br/><br/>");
                }
            }
            return detailsPerso.toString();
        }
    }

    /**
     * Why a scroll cannot be used by a character at game creation. RegleSpePossedeParLePersonnage
     * and RegleSpeGagneeParBonus mean the scroll's rule is already there, natively or through the
     * versatile rule chosen for the character.
     */
    public enum RaisonUtilisationParcheminImpossible {
        Aucune,
        PasAssezDExemplaire,
        DoitPossederUneRegleSpeciale,
        RegleSpePossedeParLePersonnage,
        RegleSpeGagneeParBonus
    }

    private PersonnageInformations() {
    }

    /**
     * Native rule held from the first engine version on.
     */
    private static List<Pair<Pair<Integer, Integer>, ReglesSpeciales>> toutesVersions(ReglesSpeciales... regles) {
        List<Pair<Pair<Integer, Integer>, ReglesSpeciales>> liste = new ArrayList<>();
        for (ReglesSpeciales regle : regles) {
            liste.add(new Pair<>(new Pair<>(VersionsMoteurDeJeu.VersionsMoteur.V1.getId(), Integer.MAX_VALUE), regle));
        }
        return Collections.unmodifiableList(liste);
    }

    /**
     * Builds the character of the race with that id for the given engine version, or returns
     * null for an unknown id.
     */
    public static Personnage getFromRaceId(int idPersonnage, int versionMoteur) {
        RacePersonnage race = RacePersonnage.getFromId(idPersonnage);
        if (race == null) {
            return null;
        }
        switch (race) {
            case Nain:
                return new Nain(versionMoteur);
            case Orc:
                return new Orc(versionMoteur);
            case Humain:
                return new Humain(versionMoteur);
            case HommeBete:
                return new HommeBete(versionMoteur);
            case Elfe:
                return new Elfe(versionMoteur);
            case Gobelin:
                return new Gobelin(versionMoteur);
            case Magicien:
                return new Magicien(versionMoteur);
            case BebeHybride:
                return new BebeHybride(versionMoteur);
            case Voleur:
                return new Voleur(versionMoteur);
            case HommeLezard:
                return new HommeLezard(versionMoteur);
            case ElfeNoir:
                return new ElfeNoir(versionMoteur);
            default:
                return null;
        }
    }

    /**
     * Tells whether the character with id idPerso can use the scroll idParchemin, given the
     * versatile rules chosen for him (reglesSpecialesChoisies, possibly empty). A scroll that
     * requires rules needs at least one of them; a scroll that brings a rule is useless when the
     * character already has it.
     */
    public static RaisonUtilisationParcheminImpossible peutUtiliserParchemin(int idPerso, int idParchemin, List<ReglesSpeciales> reglesSpecialesChoisies) {
        InfosParchemins parchemin = InfosParchemins.getFromId(idParchemin);
        RacePersonnage race = RacePersonnage.getFromId(idPerso);
        if (parchemin == null || race == null) {
            return RaisonUtilisationParcheminImpossible.Aucune;
        }
        List<ReglesSpeciales> reglesNatives = race.getListeReglesSpeDerniereVersionMoteur();

        if (parchemin.getRegleSpeNecessaire() != null) {
            boolean regleNecessairePossedee = false;
            for (ReglesSpeciales regleNecessaire : parchemin.getRegleSpeNecessaire()) {
                if (reglesNatives.contains(regleNecessaire) || reglesSpecialesChoisies.contains(regleNecessaire)) {
                    regleNecessairePossedee = true;
                    break;
                }
            }
            if (!regleNecessairePossedee) {
                return RaisonUtilisationParcheminImpossible.DoitPossederUneRegleSpeciale;
            }
        }

        if (parchemin.getRegleSpeBonus() != null) {
            if (reglesNatives.contains(parchemin.getRegleSpeBonus())) {
                return RaisonUtilisationParcheminImpossible.RegleSpePossedeParLePersonnage;
            }
            if (reglesSpecialesChoisies.contains(parchemin.getRegleSpeBonus())) {
                return RaisonUtilisationParcheminImpossible.RegleSpeGagneeParBonus;
            }
        }

        return RaisonUtilisationParcheminImpossible.Aucune;
    }
}
