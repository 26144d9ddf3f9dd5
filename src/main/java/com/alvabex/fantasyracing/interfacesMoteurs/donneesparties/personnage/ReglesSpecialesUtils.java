/*
 * Builds per-player numeric summaries of a character's special rules for the game engine, and
 * turns a rule's detail string resources into lines for the graphic engine's console.
 * calculerInfosReglesSpeJoueur walks the character's rules in sorted order and hands each one to a
 * private calculator. Each calculator reads Joueur state and, for turn-based rules, the
 * StickyMoteur turn number and engine version. Both wand calculators call
 * frequenceReutilisationBaguettes, so changing its version threshold moves both cooldowns
 * together. The console path runs afficherDetailsRegleSpeDansConsole, then getResumeRegleSpe,
 * which passes the calice-unlock rule to a filter driven by the player's unlocked levels.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage;

import android.content.Context;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReglesSpecialesUtils {

    public static final int RENFORCEMENT_BONUS_MAX_PCT = 10;


    /**
     * SPECIAL_RULES_FORMAT :
     * Régle spéciale format 1000*IdRegle + X
     * - Porteur de Baguette Tp/Feu : en X -> nombre de tours restants avant réutilisation
     * - Bebé en X -> quart du tour du bébé
     * - Voleur en X -> nombre d'étoiles de lancer
     */
    public static List<Long> calculerInfosReglesSpeJoueur(final Joueur joueur, final StickyMoteur moteur) {
        // The output is flat. Each rule first pushes a marker equal to id*1000, then its values.
        // Most rules push exactly one value, and rules without a calculator push 0. Bebe pushes
        // four values, so a reader must know the rule to know how many entries follow a marker.
        final List<Long> infos = new ArrayList<>();

        List<ReglesSpeciales> listeRegles = joueur.getPersonnage().getListeReglesSpeciales(moteur.getVersionMoteur());
        // Sorting gives a fixed rule order whatever order the character lists them in.
        // Collections.sort works in place, so it reorders the very list returned by
        // getListeReglesSpeciales.
        Collections.sort(listeRegles);
        for(final ReglesSpeciales regle : listeRegles) {
            infos.add(regle.getId() * 1000L);

            switch (regle) {

                case PorteurDeBaguetteDeFeu:
                    infos.add(calculerRegleSpeBaguetteDeFeu(joueur, moteur));
                    break;

                case PorteurDeBaguetteDeTp:
                    infos.add(calculerRegleSpeBaguetteDeTp(joueur, moteur));
                    break;

                case Bebe:
                    infos.addAll(calculerRegleSpeBebe(joueur, moteur));
                    break;

                case Voleur:
                    infos.add(calculerRegleSpeVoleur(joueur));
                    break;

                case Renforcement: {
                    infos.add(calculerRegleSpeRenforcement(joueur));
                    break;
                }

                case AimeLesCadeaux:
                    infos.add(calculerRegleSpeAimeLesCadeaux(joueur));
                    break;

                case PorteurDeCaliceDeSang:
                    infos.add(calculerRegleSpePorteurDeCaliceDeSang(joueur));
                    break;

                case DeblocageCaliceDeSang:
                    infos.add(calculerRegleSpeDeblocageCaliceDeSang(joueur));
                    break;

                default:
                    // Rules with no live state still get a 0, so each of them takes a marker plus
                    // one value.
                    infos.add(0L);
                    break;
            }
        }
        return infos;
    }

    private static Long calculerRegleSpeVoleur(Joueur joueur) {
        // The value is the count of EtoileDeLancer objects reported by compterObjet, widened to
        // long.
        return (long) joueur.compterObjet(null,
                Objet.TypeObjet.EtoileDeLancer, false);
    }

    private static Long calculerRegleSpeRenforcement(Joueur joueur) {
        return (long) joueur.getBonusRenforcement();
    }

    private static Long calculerRegleSpeAimeLesCadeaux(Joueur joueur) {
        // Gives 1 only while the rule has been used and not yet processed; before use, and again
        // once processed, it gives 0.
        return joueur.isaUtiliseAimeLesCadeaux()
                && ! joueur.isAimeLesCadeauxTraite()
                ? 1L
                : 0L;
    }

    private static Long calculerRegleSpePorteurDeCaliceDeSang(Joueur joueur) {
        // Levels 0 to 4 map to themselves; any other level, including negatives or anything above
        // 4, reports 5.
        switch (joueur.getNiveauCaliceDeSang()) {
            case 0:
                return 0L;
            case 1:
                return 1L;
            case 2:
                return 2L;
            case 3:
                return 3L;
            case 4:
                return 4L;
            default:
                return 5L;
        }
    }

    private static Long calculerRegleSpeDeblocageCaliceDeSang(Joueur joueur) {
        // Builds a bitmask in which unlocked level n sets bit n-1. For example, levels 1 and 3
        // unlocked give 1 + 4 = 5, and all five levels give 31.
        long variable = 0L;
        if(joueur.aDebloqueNiveauCaliceDeSang(1)) {
            variable += 1L;
        }
        if(joueur.aDebloqueNiveauCaliceDeSang(2)) {
            variable += 2L;
        }
        if(joueur.aDebloqueNiveauCaliceDeSang(3)) {
            variable += 4L;
        }
        if(joueur.aDebloqueNiveauCaliceDeSang(4)) {
            variable += 8L;
        }
        if(joueur.aDebloqueNiveauCaliceDeSang(5)) {
            variable += 16L;
        }
        return variable;
    }

    private static List<Long> calculerRegleSpeBebe(final Joueur joueur, final StickyMoteur moteur) {
        final List<Long> infos = new ArrayList<>();
        final int nbTours = 4;
        int tour = moteur.numeroDuTour();
        if (joueur.getEtatDsLeTour() == Joueur.EtatDsLeTour.AJoue) {
            tour++;
        }
        // The net effect is turn minus one before playing, and the turn itself after playing.
        // Example: on turn 6 before playing this gives 5, so ceTour is 1 and the list is [0, 5, 2,
        // 3]; after playing it gives 6, ceTour is 2 and the list is [0, 1, 6, 3].
        tour--;
        // Java's % keeps the sign, so turn 0 before playing gives -1. That matches no index and
        // leaves the list as [0, 1, 2, 3].
        final long ceTour = tour % nbTours;
        // on push -> 4 ou 5 ou 6 ou 7 en fct du tour où l'on en est
        for (int num = 0; num < nbTours; num++) {
            long longNum = num;
            if (longNum == ceTour) {
                // et ce nombre est le nbTours + quart du tour
                longNum += nbTours;
            }
            infos.add(longNum);
        }
        return infos;
    }

    private static Long calculerRegleSpeBaguetteDeFeu(final Joueur joueur, final StickyMoteur moteur) {
        final int dernierTourOuUtilise =
                joueur.tourDerniereUtilisationObjet(Objet.TypeObjet.BaguetteDeFeu);
        // -1 means never used and is reported as 0 remaining. Otherwise remaining = frequency -
        // elapsed turns + 1, floored at 0. With frequency 2 and a last use on turn 5, turn 6 gives
        // 2, turn 7 gives 1 and turn 8 gives 0.
        if (dernierTourOuUtilise != -1) {
            final int nbTourRestants =
                    Math.max(0,
                            frequenceReutilisationBaguettes(moteur.getVersionMoteur())
                                    - (moteur.numeroDuTour() - dernierTourOuUtilise) + 1);
            return (long) nbTourRestants;
        }
        return 0L;
    }

    private static Long calculerRegleSpeBaguetteDeTp(final Joueur joueur, final StickyMoteur moteur) {
        final int dernierTourOuUtilise =
                joueur.tourDerniereUtilisationObjet(Objet.TypeObjet.BaguetteDeTeleportation);
        // Uses the same cooldown formula as the fire wand; only the tracked object type differs.
        if (dernierTourOuUtilise != -1) {
            final int nbTourRestants =
                    Math.max(0,
                            frequenceReutilisationBaguettes(moteur.getVersionMoteur())
                                    - (moteur.numeroDuTour() - dernierTourOuUtilise) + 1);
            return (long) nbTourRestants;
        }
        return 0L;
    }


    public static void afficherDetailsRegleSpeDansConsole(final MoteurGraphique moteur, final int idRegleSpe, Joueur joueurPourDeblocage) {
        // MoteurGraphique is passed where a Context is expected, so it supplies the string
        // resources itself. Each line is logged with false as the second argument.
        for(String resumeLine : getResumeRegleSpe(moteur, idRegleSpe, joueurPourDeblocage)) {
            moteur.logDansConsoleInformative(resumeLine, false);
        }
    }


    private static List<String> getResumeRegleSpe(final Context activite, final int idRegleSpe, Joueur joueurPourDeblocage) {
        final List<String> strings = new ArrayList<>();

        final ReglesSpeciales regle = ReglesSpeciales.fromId(idRegleSpe);

        // Only the calice-unlock rule filters its lines by player. Every other rule lists all its
        // detail strings and never touches joueurPourDeblocage, so that argument may be null for
        // them.
        if(idRegleSpe != ID_REGLE_SPE_DEBLOCAGE_CALICE_DE_SANG) {
            for(int indexDetail = 0; indexDetail < regle.getResDetailsResume().size(); indexDetail++) {
                // Each element of the details list is cast to Integer, so the list must hold
                // string resource ids.
                final int idStringResource = (Integer) regle.getResDetailsResume().get(indexDetail);
                strings.add(activite.getResources().getString(idStringResource));
            }
        } else {
            // The helper appends into strings, so its return value is not needed here.
            getResumeRegleSpeDeblocageCaliceDeSang(activite, regle, strings, joueurPourDeblocage);
        }

        return strings;
    }

    private static List<String> getResumeRegleSpeDeblocageCaliceDeSang(final Context activite, final ReglesSpeciales regle, final List<String> strings, Joueur joueurPourDeblocage) {
        for(int indexDetail = 0; indexDetail < regle.getResDetailsResume().size(); indexDetail++) {
            final int idStringResource = (Integer) regle.getResDetailsResume().get(indexDetail);

            // Indexes 0, 1 and the last index are always shown. Index 7 is shown only when the
            // player has unlocked no level. Any other index i is shown when level i-1 is unlocked,
            // so indexes 2 to 6 track levels 1 to 5. The last-index test runs first, so with
            // exactly eight details, index 7 is always shown.
            if (indexDetail == 0 || indexDetail == 1 || indexDetail == regle.getResDetailsResume().size() - 1) {
                strings.add(activite.getResources().getString(idStringResource));
            } else if (indexDetail == 7) {
                if (!joueurPourDeblocage.aDebloqueAuMoinsUnNiveauCaliceDeSang()) {
                    strings.add(activite.getResources().getString(idStringResource));
                }
            } else {
                final int idNiveauCaliceDeSang = (indexDetail - 1);
                if (joueurPourDeblocage.aDebloqueNiveauCaliceDeSang(idNiveauCaliceDeSang)) {
                    strings.add(activite.getResources().getString(idStringResource));
                }
            }
        }
        return strings;
    }

    public static int frequenceReutilisationBaguettes(int versionMoteur) {
        // Engines up to V21 give a reuse frequency of one turn; later engines give two.
        if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V21.getId()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * getResumeRegleSpe compares the raw id against ID_REGLE_SPE_DEBLOCAGE_CALICE_DE_SANG, so that
     * constant has to match the id that ReglesSpeciales.fromId maps to the same rule.
     */
    public static final int ID_REGLE_SPE_PORTEUR_BAG_TP = 1;
    public static final int ID_REGLE_SPE_PORTEUR_BAG_FEU = 2;
    public static final int ID_REGLE_SPE_BEBE = 3;
    public static final int ID_REGLE_SPE_INIT = 4;
    public static final int ID_REGLE_SPE_RAPIDE = 5;
    public static final int ID_REGLE_SPE_CAPA_CEREBRALES = 6;
    public static final int ID_REGLE_SPE_VOLEUR = 7;
    public static final int ID_REGLE_SPE_DESAMORCAGE = 8;
    public static final int ID_REGLE_SPE_ATT_DS_LE_DOS = 9;
    public static final int ID_REGLE_SPE_PREFERE_TAPER = 10;
    public static final int ID_REGLE_SPE_ATT_POISON = 11;
    public static final int ID_REGLE_SPE_ATT_MORSURE = 12;
    public static final int ID_REGLE_SPE_PESTIFERE = 13;
    public static final int ID_REGLE_SPE_INFECTE = 14;
    public static final int ID_REGLE_SPE_RENFORCEMENT = 15;
    public static final int ID_REGLE_SPE_AIME_LES_KDOS = 16;
    public static final int ID_REGLE_SPE_PIEGES_DOUBLE_DETENTE = 17;
    public static final int ID_REGLE_SPE_LOURD = 18;
    public static final int ID_REGLE_SPE_COSTAUD = 19;
    public static final int ID_REGLE_SPE_VIT_POUR_COGNER = 20;
    public static final int ID_REGLE_SPE_COGNER_CA_MOTIVE = 21;
    public static final int ID_REGLE_SPE_COGNER_CA_SURMOTIVE = 22;
    public static final int ID_REGLE_SPE_PEUREUX = 23;
    public static final int ID_REGLE_SPE_LEGER = 24;
    public static final int ID_REGLE_SPE_AFFINITE_AVEC_LES_LANCES = 25;
    public static final int ID_REGLE_SPE_AGILE = 26;
    public static final int ID_REGLE_SPE_AFFINITE_AVEC_LES_PIEGES = 27;
    public static final int ID_REGLE_SPE_VICIEUX_GOBELIN = 28;
    public static final int ID_REGLE_SPE_PEAU_ECAILLEUSE = 29;
    public static final int ID_REGLE_SPE_VICIEUX_HOMME_BETE = 30;
    public static final int ID_REGLE_SPE_SAC_A_PIEGES = 31;
    public static final int ID_REGLE_SPE_PROFIL_SPRINTEUR = 32;
    public static final int ID_REGLE_SPE_PROFIL_MIXTE = 33;
    public static final int ID_REGLE_SPE_PROFIL_COGNEUR = 34;
    public static final int ID_REGLE_SPE_MAITRISE_DE_LAERODYNAMISME = 35;
    public static final int ID_REGLE_SPE_PORTEUR_DE_CALICE_DE_SANG = 36;
    public static final int ID_REGLE_SPE_POIGNARD_DE_SANG = 37;
    public static final int ID_REGLE_SPE_DEBLOCAGE_CALICE_DE_SANG = 38;
    public static final int ID_REGLE_SPE_MAITRISE_DES_RACCOURCIS = 39;
    public static final int ID_REGLE_SPE_BUVEUR_DE_POTION_MAGIQUE = 40;

}
