/*
 * Resolves fights between two players of a board race. Each trigger method (standard combat, back
 * attack, bite) records the attacker and the attacked player on StickyMoteur, logs messages and
 * sets the combat die thresholds. It then parks the real ResultatStepJeu as the engine's future
 * result while the engine waits for the graphics engine's roll. calculerResultatCombat must run
 * after one of those triggers, since it reads and resets the same two players and the stored
 * thresholds, then sorts the score into defeat, small shock or big shock, queues provoked moves,
 * applies poison and may chain a theft roll. The static helpers pick attacker and defender by
 * engine version and Initiative rule, and compute the percentages shown in pre-roll infobulles.
 */
package com.alvabex.fantasyracing.moteurdejeu.gestionnaires;

import android.content.Context;
import android.util.Pair;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.StickyApp;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.TypeAnimationChoc;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.StickyPartie;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;
import com.alvabex.fantasyracing.moteurgraphique.selections.infobulles.TypeInfobulle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no combat state of its own beyond the engine and game it was built with; everything
 * pending between a trigger call and calculerResultatCombat lives on StickyMoteur.
 */
public class GestionnaireCombat {

    private static final String LOG_TAG = "GestionnaireCombat";

    /**
     * Percent chance to win an ordinary fight. The back attack scales it by 1.5 (60 gives 90), and
     * engines older than the combat die use it as 60 / 10 - 1 = 5 for the D10 threshold.
     */
    public static final int PROBA_VICTOIRE_BASE = 60; // proba de réussir un combat hors bonus/malus
    /**
     * Percent chance of a big shock; the back attack scales it by 1.5, so 20 becomes 30 and the
     * big-shock threshold becomes 101 - 30 = 71.
     */
    public static final int PROBA_GROS_CHOC_BASE = 20; // proba de déclencher un gros choc hors bonus/malus
    /**
     * Used only by calculerInfosContextuellesCombat for the two Initiative reasons, in place of 60
     * plus the attacker's bonus; it matches the 35 % note beside the threshold 66 set for those
     * fights.
     */
    public static final int PROBA_VICTOIRE_BASE_INITIATIVE = 35; // proba de réussir un combat engagé sur initiative, hors bonus/malus



    /**
     * Pairs the two fighters with the player who moved and the reason the attacker was chosen; the
     * fields are package-private and read directly by this class.
     */
    public static class InformationsCombat {

        Joueur attaquant;
        Joueur defenseur;
        Joueur joueurDeplace;
        Joueur joueurSurCase;

        RaisonAttaquant raisonAttaquant;

        /**
         * joueurSurCase is found by reference comparison: the defender when the mover attacks,
         * otherwise the attacker (also when the mover is neither fighter).
         */
        public InformationsCombat(Joueur attaquant, Joueur defenseur, Joueur joueurDeplace, RaisonAttaquant raison) {
            this.attaquant = attaquant;
            this.defenseur = defenseur;
            this.joueurDeplace = joueurDeplace;
            this.joueurSurCase = (joueurDeplace == attaquant ? defenseur : attaquant);
            this.raisonAttaquant = raison;
        }
    }


    /**
     * Why the attacker was chosen. The two Initiative values switch the trigger to the 66
     * threshold from V40 and the preview type to AttaqueInit. The two non-beneficial values make
     * the trigger pass false as the attacker-first flag.
     */
    public enum RaisonAttaquant {
        JoueurDeplace,
        JoueurDeplace_DepNonBenefique_Initiative,
        JoueurSurCase_DepProvoqueNonBenefique,
        JoueurSurCase_Initiative
    }



    /**
     * Engine holding the pending-combat state (resolving player, attacked player, die settings,
     * waiting reason, future result) that the trigger methods write and calculerResultatCombat
     * reads back.
     */
    StickyMoteur stickyMoteur;
    StickyPartie stickyPartie;


    public GestionnaireCombat(StickyMoteur moteur, StickyPartie partie) {
        this.stickyMoteur = moteur;
        this.stickyPartie = partie;
    }


    /**
     * True for every player on engines up to V2; on later versions a player is a valid target only
     * once isaDejaJoue() is set.
     */
    public static boolean joueurEstUneCibleEligibleAuCombat(int versionMoteur, Joueur joueur) {
        return ((versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V2.getId()) || joueur.isaDejaJoue());
    }



    /**
     * Builds the two log lines, sets the combat die thresholds, and attaches the roll and the
     * preview infos to a result kept as the engine's future step. It returns an empty placeholder
     * step that only hands interaction to the attacker; the roll's outcome arrives later through
     * calculerResultatCombat.
     */
    public ResultatStepJeu declencherCombatEntreJoueurs(InformationsCombat infosCombat) {

        // Both are read back and reset by calculerResultatCombat, which treats the first as the
        // active fighter and the second as the initial vainqueur.
        stickyMoteur.setJoueurEnCoursDeResolutionDAction(infosCombat.attaquant);
        stickyMoteur.setJoueurAttaque(infosCombat.defenseur);

        ResultatStepJeu resultatJeu = new ResultatStepJeu();
        resultatJeu.infosALogguer = new ArrayList<>();

        String message = (infosCombat.attaquant.getSexe() == Joueur.Sexe.Feminin && infosCombat.defenseur.getSexe() == Joueur.Sexe.Feminin ?
                stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat_f) :
                stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat_m));
        resultatJeu.infosALogguer.add(message);


        // Set to 1 for both Initiative reasons; from V40 that swaps the standard threshold 41 for
        // 66 and drops the attacker's combat bonus.
        int indiceQuiEstRaisonCombatPourInitiative = 0; // Par défaut (i.e. sauf cas "poser avec initiative"), c'est l'attaquant l'indice 0 dans infosCombat

        switch(infosCombat.raisonAttaquant) {
            case JoueurDeplace:
                message = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat2), infosCombat.attaquant.getNom(),  infosCombat.defenseur.getNom(), infosCombat.attaquant.getNom());
                break;
            case JoueurSurCase_Initiative:
                int id1 = infosCombat.attaquant.ressourceSelonSexe(R.string.partie_en_cours_declenche_combat2_joueur_dep_defenseur_adv_init_m, R.string.partie_en_cours_declenche_combat2_joueur_dep_defenseur_adv_init_f);
                message = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(id1), infosCombat.defenseur.getNom(), infosCombat.attaquant.getNom());
                indiceQuiEstRaisonCombatPourInitiative = 1;
                break;
            case JoueurDeplace_DepNonBenefique_Initiative:
                id1 = infosCombat.attaquant.ressourceSelonSexe(R.string.partie_en_cours_declenche_combat2_joueur_dep_att_init_m, R.string.partie_en_cours_declenche_combat2_joueur_dep_att_init_f);
                message = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(id1), infosCombat.attaquant.getNom(),  infosCombat.defenseur.getNom(), infosCombat.attaquant.getNom());
                indiceQuiEstRaisonCombatPourInitiative = 1;
                break;
            case JoueurSurCase_DepProvoqueNonBenefique:
                message = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat2_joueur_dep_defenseur_depprovoque), infosCombat.defenseur.getNom(), infosCombat.attaquant.getNom(), infosCombat.attaquant.getNom());
                break;
        }
        resultatJeu.infosALogguer.add(message);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        // From V6 one combat die is parameterised with three bounds that calculerResultatCombat
        // reads back; before V6 a D10 is thrown with no stored settings.
        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V6.getId()) {
            desALancer.put(TypeDes.DCOMBAT, 1);
            // Scores below valeurMaxVictoire lose, scores below valeurMaxGrosChoc win with a small
            // shock, and the rest give a big shock; the 60 / 20 note below pairs 41 and 81 with
            // those percentages.
            int valeurMaxVictoire = 41;
            int valeurMaxGrosChoc = 81;
            int niveauInitiativeAttaquant = 0;
            // The Initiative reasons get a worse base threshold and ignore getBonusCombat, so
            // niveauInitiativeAttaquant is forced to 0 here.
            if ((indiceQuiEstRaisonCombatPourInitiative == 1) && (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V40.getId())) {
                valeurMaxVictoire = 66; // Combat à P = 35 %
                niveauInitiativeAttaquant = 0;
            }
            else {
                niveauInitiativeAttaquant = infosCombat.attaquant.getBonusCombat();
            }
            int niveauGrosChocAttaquant = infosCombat.attaquant.getBonusCombatGrosChoc(stickyMoteur.getVersionMoteur());
            int impactMalusAttaque = infosCombat.defenseur.getPersonnage().getMalusAttaqueAdverse(stickyMoteur.getVersionMoteur());

            if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V11.getId()) {
                // From V11 the defender's malus raises the win threshold and the attacker's bonus
                // lowers it: malus 5 and bonus 10 give 41 + 5 - 10 = 36.
                valeurMaxVictoire = valeurMaxVictoire + impactMalusAttaque - niveauInitiativeAttaquant;
                // The big-shock threshold is lowered by its own bonus but never falls under the
                // win threshold, so the small-shock band can shrink to nothing but never inverts;
                // 36 with a big-shock bonus of 5 gives max(36, 76) = 76.
                valeurMaxGrosChoc = Math.max(valeurMaxVictoire, valeurMaxGrosChoc - niveauGrosChocAttaquant);
            }
            StickyApp.logLocalEtFirebase(LOG_TAG,  "StickyMoteur - ", "Décl. combat avec param dé (D - VS - VE) : "
                            + valeurMaxVictoire + " - " + valeurMaxGrosChoc + " - 101");
            StickyApp.logLocalEtFirebase(LOG_TAG,  "StickyMoteur - ", "Att " + infosCombat.attaquant.getNom() + " (" + infosCombat.attaquant.getPersonnage().getId() + ")" +
                    " et def " + infosCombat.defenseur.getNom() + " (" + infosCombat.defenseur.getPersonnage().getId() + ")");
            // The third bound 101 closes the big-shock band; calculerResultatCombat reads indexes
            // 0 and 1 of this list, so their order matters.
            stickyMoteur.getParametrageDes().parametrerDe(TypeDes.DCOMBAT, Arrays.asList(valeurMaxVictoire, valeurMaxGrosChoc, 101)); // 60 / 20
            // The die settings are also handed to DonneesASauvegarder, as every trigger in this
            // class does right after parametrerDe.
            DonneesASauvegarder.getInstance().setParametrageDes(stickyMoteur.getParametrageDes());
        }
        else {
            // Older engines then get their thresholds hard-coded in calculerResultatCombat: 5 and
            // 9.
            desALancer.put(TypeDes.D10, 1);
        }
        // The roll is attributed to the attacker.
        stickyMoteur.ajouterLancerDeDesAResultatStepJeu(desALancer, infosCombat.attaquant, resultatJeu);

        // A flag derived from the attack reason goes in as the non-null prenierAAttaque,
        // so the preview skips the provoked-move test when it picks the attacker.
        resultatJeu.setInfosContextuellesLancerDes(calculerInfosContextuellesCombat(stickyMoteur.getVersionMoteur(), infosCombat.joueurDeplace, infosCombat.joueurSurCase,
                (infosCombat.raisonAttaquant != RaisonAttaquant.JoueurSurCase_DepProvoqueNonBenefique) && (infosCombat.raisonAttaquant != RaisonAttaquant.JoueurDeplace_DepNonBenefique_Initiative),
                false, null, InfosContextuelles.TypesCombats.Standard, stickyPartie));

        // calculerResultatCombat tells a plain combat apart from back and bite attacks by this
        // waiting reason; only this reason enables the poison check on a heavy defeat.
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Combat);
        stickyMoteur.setFuturResultatStepJeu(resultatJeu);
        stickyMoteur.ajouterPartieAuxDonneesASauvegarder();

        // The real step was stored with setFuturResultatStepJeu; the returned step is a fresh
        // empty one used only to switch interaction to the attacker.
        ResultatStepJeu resultatStepJeuBidon = new ResultatStepJeu();
        return stickyMoteur.setNouveauJoueurEnInteraction(resultatStepJeuBidon, infosCombat.attaquant);
    }


    /**
     * Same flow as a standard fight, but the attacker is fixed, the win and big-shock chances are
     * scaled by 1.5 and capped at 100, and the waiting reason routes the result as a back attack.
     */
    public ResultatStepJeu declencherAttaqueDansLeDos(Joueur attaquant, Joueur defenseur) {
        stickyMoteur.setJoueurEnCoursDeResolutionDAction(attaquant);
        stickyMoteur.setJoueurAttaque(defenseur);

        ResultatStepJeu resultatJeu = new ResultatStepJeu();
        resultatJeu.infosALogguer = new ArrayList<>();

        String message = String.format((attaquant.getSexe() == Joueur.Sexe.Feminin ?
                stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat_attaque_dans_le_dos_f) :
                stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat_attaque_dans_le_dos_m)), attaquant.getNom());
        resultatJeu.infosALogguer.add(message);

        message = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat2), attaquant.getNom(),  defenseur.getNom(), attaquant.getNom());
        resultatJeu.infosALogguer.add(message);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        desALancer.put(TypeDes.DCOMBAT, 1);
        // Bonus 0 gives round(60 * 1.5) = 90; bonus 10 gives 105, capped to 100.
        int probaVictoireAdaptee = Math.min(Math.round((PROBA_VICTOIRE_BASE+attaquant.getBonusCombat()) * 1.5f), 100);
        int probaGrosChocAdaptee = Math.min(Math.round((PROBA_GROS_CHOC_BASE+attaquant.getBonusCombatGrosChoc(stickyMoteur.getVersionMoteur())) * 1.5f), 100);
        // The chance becomes a threshold: 101 - 90 = 11, plus the defender's malus, so with malus
        // 5 scores below 16 lose.
        int valeurMaxVictoire = 101 - probaVictoireAdaptee + defenseur.getPersonnage().getMalusAttaqueAdverse(stickyMoteur.getVersionMoteur());
        // 101 - round(20 * 1.5) = 71 with no bonus; the max keeps it at or above the win
        // threshold.
        int valeurMaxGrosChoc = Math.max(valeurMaxVictoire, 101 - probaGrosChocAdaptee);
        stickyMoteur.getParametrageDes().parametrerDe(TypeDes.DCOMBAT, Arrays.asList(valeurMaxVictoire, valeurMaxGrosChoc, 101));
        DonneesASauvegarder.getInstance().setParametrageDes(stickyMoteur.getParametrageDes());
        stickyMoteur.ajouterLancerDeDesAResultatStepJeu(desALancer, attaquant, resultatJeu);


        // Attacker and defender are passed as given with true for the attacker-first flag; the
        // AttaqueDsLeDos type makes the preview skip determinerAttaquantDefenseur.
        resultatJeu.setInfosContextuellesLancerDes(calculerInfosContextuellesCombat(stickyMoteur.getVersionMoteur(), attaquant, defenseur, true, false, null, InfosContextuelles.TypesCombats.AttaqueDsLeDos, stickyPartie));

        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Combat_attaqueDansLeDos);
        stickyMoteur.setFuturResultatStepJeu(resultatJeu);
        stickyMoteur.ajouterPartieAuxDonneesASauvegarder();

        ResultatStepJeu resultatStepJeuBidon = new ResultatStepJeu();
        return stickyMoteur.setNouveauJoueurEnInteraction(resultatStepJeuBidon, attaquant);
    }


    /**
     * The win threshold comes from the attacker's bite chance and there is no big-shock band;
     * calculerResultatCombat queues no provoked move when the bite fails.
     */
    public ResultatStepJeu declencherAttaqueDeMorsure(Joueur attaquant, Joueur defenseur) {
        stickyMoteur.setJoueurEnCoursDeResolutionDAction(attaquant);
        stickyMoteur.setJoueurAttaque(defenseur);

        ResultatStepJeu resultatJeu = new ResultatStepJeu();
        resultatJeu.infosALogguer = new ArrayList<>();

        String message = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat_attaque_de_morsure), attaquant.getNom());
        resultatJeu.infosALogguer.add(message);
        message = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(R.string.partie_en_cours_declenche_combat2), attaquant.getNom(),  defenseur.getNom(), attaquant.getNom());
        resultatJeu.infosALogguer.add(message);

        HashMap<TypeDes, Integer> desALancer = new HashMap<>();
        desALancer.put(TypeDes.DCOMBAT, 1);
        // A bite chance of 70 and a malus of 5 give 101 - 70 + 5 = 36.
        int valeurMaxVictoire = 101 - attaquant.getPersonnage().getProbaVictoireMorsure(stickyMoteur.getVersionMoteur()) + defenseur.getPersonnage().getMalusAttaqueAdverse(stickyMoteur.getVersionMoteur());
        // At least 101, equal to the third bound, so every winning score below 101 lands in the
        // small-shock band.
        int valeurMaxGrosChoc = Math.max(valeurMaxVictoire, 101);
        stickyMoteur.getParametrageDes().parametrerDe(TypeDes.DCOMBAT, Arrays.asList(valeurMaxVictoire, valeurMaxGrosChoc, 101));
        DonneesASauvegarder.getInstance().setParametrageDes(stickyMoteur.getParametrageDes());
        stickyMoteur.ajouterLancerDeDesAResultatStepJeu(desALancer, attaquant, resultatJeu);


        resultatJeu.setInfosContextuellesLancerDes(calculerInfosContextuellesCombat(stickyMoteur.getVersionMoteur(), attaquant, defenseur, true, false, null, InfosContextuelles.TypesCombats.AttaqueDeMorsure, stickyPartie));

        // This reason makes calculerResultatCombat apply the bite rules: no victory count, no
        // theft, and no shock animation when the attacker loses.
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Combat_attaqueDeMorsure);
        stickyMoteur.setFuturResultatStepJeu(resultatJeu);
        stickyMoteur.ajouterPartieAuxDonneesASauvegarder();

        ResultatStepJeu resultatStepJeuBidon = new ResultatStepJeu();
        return stickyMoteur.setNouveauJoueurEnInteraction(resultatStepJeuBidon, attaquant);
    }


    /**
     * Starts a standard combat against the first other player in list order that stands on the
     * active player's square and passes joueurEstUneCibleEligibleAuCombat. The active player
     * always attacks as JoueurDeplace, and null is returned when nobody qualifies.
     */
    @Deprecated
    public ResultatStepJeu declencherCombatSiCaseContientAutreJoueur(Joueur joueurActif) {
        ResultatStepJeu resultatStepJeu = null;
        for (Joueur joueur : stickyMoteur.getListeJoueurs()) {
            if ((! joueur.equals(joueurActif)) && (joueur.getPositionSurPlateau().equals(joueurActif.getPositionSurPlateau())) &&
                    joueurEstUneCibleEligibleAuCombat(stickyMoteur.getVersionMoteur(), joueur)) {
                resultatStepJeu = declencherCombatEntreJoueurs(new InformationsCombat(joueurActif, joueur, joueurActif, RaisonAttaquant.JoueurDeplace));
                break;
            }
        }
        return resultatStepJeu;
    }


    /**
     * Resolves the pending fight from the rolled score, using the players and thresholds stored by
     * the trigger, so it must follow a trigger: the two getAndReset calls consume that state. When
     * a theft follows, it stores a second step with its own DVOL roll as the future result.
     */
    public ResultatStepJeu calculerResultatCombat(Map<TypeDes, List<ResultatDe>> listeLancersDeDes, StickyMoteur.RaisonAttenteRetourMoteurGraphique raisonEtat) {

        ResultatStepJeu resultatJeu = new ResultatStepJeu();

        resultatJeu.infosALogguer = new ArrayList<>();

        Context ctxt = stickyMoteur.getMoteurGraphique();

        // Récupère le résultat de lancer de dé pdt le combat
        int scoreObtenu;
        int valeurMaxVictoire;
        int valeurMaxGrosChoc;

        // From V6 the score is set against bounds 0 and 1 stored by the trigger.
        if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V6.getId()) {
            scoreObtenu = listeLancersDeDes.get(TypeDes.DCOMBAT).get(0).getResultat();
            valeurMaxVictoire = (Integer) stickyMoteur.getParametrageDes().getParametrageDes(TypeDes.DCOMBAT).get(0);
            valeurMaxGrosChoc = (Integer) stickyMoteur.getParametrageDes().getParametrageDes(TypeDes.DCOMBAT).get(1);
        }
        else {
            // PROBA_VICTOIRE_BASE / 10 - 1 gives 5 and the big-shock bound is 9: scores below 5
            // lose, 5 to 8 win with a small shock, 9 and up with a big shock.
            scoreObtenu = listeLancersDeDes.get(TypeDes.D10).get(0).getResultat();
            valeurMaxVictoire = PROBA_VICTOIRE_BASE / 10 - 1; // 60 / 10, hors bonus/malus
            valeurMaxGrosChoc = 9;
        }

        List<String> messages = new ArrayList<>();

        // actif is the attacker chosen by the trigger; it starts as both perdant and the victim,
        // which is what a defeat needs.
        Joueur actif = stickyMoteur.getAndResetJoueurEnCoursDeResolutionDAction();
        // Holds the attacked player; it stays the winner on a defeat, and the two win branches
        // swap it with actif at their end.
        Joueur vainqueur = stickyMoteur.getAndResetJoueurAttaque();
        Joueur perdant = actif;
        Joueur joueurVictimeDeLAttaque = actif;

        int versionMoteur = stickyMoteur.getVersionMoteur();

        boolean attaqueDeMorsure = (raisonEtat.equals(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Combat_attaqueDeMorsure));

        // The attacker loses: outside a bite, the defender gets a tactical move and the attacker a
        // small shock.
        if (scoreObtenu < valeurMaxVictoire) {
            if (! attaqueDeMorsure) {
                // Test pour définir la bonne ressource en fct du sexe du joueur
                int idMsg = actif.ressourceSelonSexe(R.string.partie_en_cours_resultat_combat_defaite_m,
                        R.string.partie_en_cours_resultat_combat_defaite_f);
                String message = String.format(ctxt.getResources().getString(idMsg), String.valueOf(scoreObtenu));
                messages.add(message);

                // From V29 the tactical move goes to the head of the defender's queue; before that
                // it goes through the plain add.
                DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.DeplacementTactique, vainqueur.getPersonnage(), versionMoteur, vainqueur.getId());
                if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V29.getId()) {
                    stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, vainqueur);
                } else {
                    stickyMoteur.ajouterDeplacementProvoque(deplacementProvoque, vainqueur);
                }
                // Carries the defender's id. From V32 it is inserted at index 1 of the attacker's
                // queue, from V25 appended, from V10 put first, and added plainly before that.
                deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, perdant.getPersonnage(), versionMoteur, vainqueur.getId());
                if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V32.getId()) {
                    stickyMoteur.ajouterDeplacementProvoquePourJoueurALIndex(deplacementProvoque, perdant, 1);
                }
                else if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V25.getId()) {
                    stickyMoteur.ajouterDeplacementProvoqueEnFinDeListe(deplacementProvoque, perdant);
                } else {
                    if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V10.getId()) {
                        stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, perdant);
                    } else {
                        stickyMoteur.ajouterDeplacementProvoque(deplacementProvoque, perdant);
                    }
                }

                // Empoisonnement de l'attaquant en cas de lourde défaite face à un adversaire empoisonneur
                if (((raisonEtat.equals(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Combat)) && (vainqueur.getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.AttaqueEmpoisonnee))) &&
                        (scoreObtenu < Math.round((valeurMaxVictoire) * 0.25f))) {
                    // Applies only to a plain combat against a defender with AttaqueEmpoisonnee,
                    // and only when the score is under a quarter of the win threshold: with 41
                    // that is round(10.25) = 10, so scores below 10. Counters and saves change
                    // only if empoisonner reports success.
                    if (perdant.empoisonner(vainqueur.getPersonnage().puissanceEmpoisonnement(stickyMoteur.getVersionMoteur()))) {
                        vainqueur.incrementerNbEmpoisonnement();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(vainqueur);
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(perdant);
                        idMsg = perdant.ressourceSelonSexe(R.string.partie_en_cours_resultat_combat_defaite_empoisonnement_m,
                                R.string.partie_en_cours_resultat_combat_defaite_empoisonnement_f);
                        messages.add(ctxt.getResources().getString(idMsg));
                    }
                }
            }
            else {
                // Pas de modifs de déplacements provoqués consécutifs a une attaque de morsure
                messages.add(ctxt.getResources().getString(R.string.partie_en_cours_resultat_combat_defaite_morsure));
            }

            // Reassigns the values set at the start; the victim of a defeat is the attacker.
            perdant = actif;
            joueurVictimeDeLAttaque = perdant;
        } else if (scoreObtenu < valeurMaxGrosChoc) {
            // The attacker wins with a small shock. Until the swap at the end of this branch,
            // vainqueur still holds the defender and perdant the attacker, so the small shock is
            // queued for the defender, carrying the attacker's id.
            String message = String.format(ctxt.getResources().getString(R.string.partie_en_cours_resultat_combat_victoire_petitchoc), String.valueOf(scoreObtenu));
            messages.add(message);

            DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.PetitChoc, vainqueur.getPersonnage(), versionMoteur, perdant.getId());
            if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V32.getId()) {
                // From V32 it goes to the head of the queue; before that it uses the plain add.
                stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, vainqueur);
            } else {
                stickyMoteur.ajouterDeplacementProvoque(deplacementProvoque, vainqueur);
            }

            // Outside a bite the attacker gets a tactical move, first in its queue from V10; a
            // bite instead only increments the attacker's bite count.
            if (! attaqueDeMorsure) {
                deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.DeplacementTactique, perdant.getPersonnage(), versionMoteur, perdant.getId());
                if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V10.getId()) {
                    stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, perdant);
                } else {
                    stickyMoteur.ajouterDeplacementProvoque(deplacementProvoque, perdant);
                }
            }
            else {
                perdant.incrementerNbMorsure();
            }
            // The defender becomes the victim and actif the winner for the shared steps below.
            joueurVictimeDeLAttaque = vainqueur;
            vainqueur = actif;
        } else {
            // The attacker wins with a big shock: a big shock is queued for the defender carrying
            // the attacker's id, plus a tactical move for the attacker. Bite thresholds put this
            // band at 101 and above.
            String message = String.format(ctxt.getResources().getString(R.string.partie_en_cours_resultat_combat_victoire_groschoc), String.valueOf(scoreObtenu));
            messages.add(message);

            DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.GrosChoc, vainqueur.getPersonnage(), versionMoteur, perdant.getId());
            if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V32.getId()) {
                stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, vainqueur);
            } else {
                stickyMoteur.ajouterDeplacementProvoque(deplacementProvoque, vainqueur);
            }

            deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.DeplacementTactique, perdant.getPersonnage(), versionMoteur,
                    perdant.getId());
            if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V10.getId()) {
                stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, perdant);
            } else {
                stickyMoteur.ajouterDeplacementProvoque(deplacementProvoque, perdant);
            }

            // Here perdant is still the winning attacker and vainqueur the beaten defender, so an
            // attacker with AttaqueEmpoisonnee poisons the defender. The log line names the
            // attacker on success, or the defender when empoisonner returns false.
            if (perdant.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.AttaqueEmpoisonnee)) {
                if (vainqueur.empoisonner(perdant.getPersonnage().puissanceEmpoisonnement(stickyMoteur.getVersionMoteur()))) {
                    perdant.incrementerNbEmpoisonnement();
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(perdant);
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(vainqueur);

                    message = String.format(ctxt.getResources().getString(R.string.partie_en_cours_resultat_combat_victoire_empoisonnement), perdant.getNom());
                    messages.add(message);
                } else {
                    // Déjà empoisonné...
                    int idMsg = vainqueur.ressourceSelonSexe(R.string.partie_en_cours_resultat_combat_victoire_adv_deja_empoisonne_m,
                            R.string.partie_en_cours_resultat_combat_victoire_adv_deja_empoisonne_f);
                    message = String.format(stickyMoteur.getMoteurGraphique().getResources().getString(idMsg), vainqueur.getNom());
                    messages.add(message);
                }
            }
            // Same swap as in the small-shock branch.
            joueurVictimeDeLAttaque = vainqueur;
            vainqueur = actif;
        }



        // Ne compte la victoire que si l'attaque n'est pas une attaque de morsure
        if (! attaqueDeMorsure) {
            // After the branches vainqueur is the real winner in all three outcomes; bites never
            // add a victory, yet the winner is queued for saving either way.
            vainqueur.incrementerNbVictoiresEnCombat();
        }
        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(vainqueur);

        resultatJeu.infosALogguer.addAll(messages);

        // The shock animation is shown on the victim, except for a bite the attacker lost.
        if ((! attaqueDeMorsure) || (actif == vainqueur)) {
            resultatJeu.ajouterChocSurCaseEtJoueur(TypeAnimationChoc.Choc, joueurVictimeDeLAttaque.getPositionSurPlateau(), joueurVictimeDeLAttaque.getId());
        }

        // A winner with the Voleur rule chains a theft roll when the victim holds at least one
        // standard object; this includes a winning defender, and never happens after a bite.
        if ((! attaqueDeMorsure) && (vainqueur.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.Voleur)) &&
                (joueurVictimeDeLAttaque.compterLesObjetsStandards() > 0)) {
            String message = String.format(ctxt.getResources().getString(R.string.partie_en_cours_resultat_combat_tentative_vol), vainqueur.getNom());
            ResultatStepJeu resultatJeuVol = new ResultatStepJeu();
            resultatJeuVol.infosALogguer = new ArrayList<>();
            resultatJeuVol.infosALogguer.add(message);

            HashMap<TypeDes, Integer> desALancer = new HashMap<>();
            desALancer.put(TypeDes.DVOL, 1);

            // The DVOL die is set from the winner's getResultatPourVol and saved like the combat
            // die settings.
            stickyMoteur.getParametrageDes()
                    .parametrerDe(TypeDes.DVOL, Arrays.asList(vainqueur.getPersonnage().getResultatPourVol(stickyMoteur.getVersionMoteur())));
            DonneesASauvegarder.getInstance().setParametrageDes(stickyMoteur.getParametrageDes());

            stickyMoteur.ajouterLancerDeDesAResultatStepJeu(desALancer, vainqueur, resultatJeuVol);
            // The thief becomes the resolving player and the victim's id is kept on the engine;
            // the theft step becomes the new future result while resultatJeu is still returned
            // now.
            stickyMoteur.setJoueurEnCoursDeResolutionDAction(vainqueur);
            stickyMoteur.setIdJoueurVictimeDUnVol(joueurVictimeDeLAttaque.getId());

            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_VolObjet);
            stickyMoteur.setFuturResultatStepJeu(resultatJeuVol);

            // Interaction passes to the thief on the step returned now; the value this call
            // returns is not used.
            stickyMoteur.setNouveauJoueurEnInteraction(resultatJeu, vainqueur);
        }
        else {
            // No further roll is expected after an ordinary outcome.
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        }
        return resultatJeu;
    }


    /**
     * Computes a fight preview in whole percents: chance to win, chance with an Etoile (-1
     * without), the difference stored as probaFaireGrosChoc, poison figures and competence levels.
     * It then adds one infobulle on joueurCase's square. For Standard the attacker comes from
     * determinerAttaquantDefenseur; for the two special attacks joueurAction is taken as the
     * attacker.
     */
    public static InfosContextuelles calculerInfosContextuellesCombat(int versionMoteur, Joueur joueurAction, Joueur joueurCase, boolean attaquantEstPremierParam, boolean doitInitialiserInfosTiers, Joueur joueurTiers, InfosContextuelles.TypesCombats typeCombat, StickyPartie stickyPartie) {

        InformationsCombat infosCombat = null;
        long malusAttaque;
        long joueurActionId, attaquantId, defenseurId, probaGagnerCombat, probaEffetSpecifique, probaSurvivreCombat, puissanceEmpoisonnement, probaDeclencherEmpoisonnement, idJoueurTiers, niveauCompetenceAdaptee6, niveauCompetenceAdaptee3;

        InfosContextuelles.TypesCombats typeCombatEffectif = typeCombat;

        if (typeCombat.equals(InfosContextuelles.TypesCombats.Standard)) {
            // The boolean flag is boxed, so the null fallback on the last move is never used from
            // here.
            infosCombat = determinerAttaquantDefenseur(versionMoteur, joueurAction, joueurCase, attaquantEstPremierParam);
            // Kept before joueurAction is replaced by the attacker, so the infobulle can tell
            // whether the previewing player ends up defending.
            joueurActionId = joueurAction.getId();

            attaquantId = infosCombat.attaquant.getId();
            defenseurId = infosCombat.defenseur.getId();
            joueurAction = infosCombat.attaquant;

            // Malus d'attaque imposé par le défenseur
            malusAttaque = infosCombat.defenseur.getPersonnage().getMalusAttaqueAdverse(versionMoteur);


            Pair<Integer, Integer> infosCompetencesAdaptees = joueurAction.getBonusCombatParCompetences(typeCombat);
            niveauCompetenceAdaptee6 = infosCompetencesAdaptees.first;
            niveauCompetenceAdaptee3 = infosCompetencesAdaptees.second;


            Pair<Long, Long> probas = null;
            // The ternary is parenthesised, so the malus applies to both cases: with Initiative
            // the chance is 35 - malus, otherwise 60 + bonus - malus. Bonus 10 and malus 5 give
            // 65.
            long probaAttaquePourActionneurBaseSansObjet =
                    ((infosCombat.raisonAttaquant == RaisonAttaquant.JoueurDeplace_DepNonBenefique_Initiative) ||
                            (infosCombat.raisonAttaquant == RaisonAttaquant.JoueurSurCase_Initiative) ?
                        PROBA_VICTOIRE_BASE_INITIATIVE : PROBA_VICTOIRE_BASE + infosCombat.attaquant.getBonusCombat()) +
                        - malusAttaque;
            // Owning an Etoile doubles the chance as the specific-effect figure, capped at 100; -1
            // marks its absence and loses to any real chance in the infobulle max.
            if (infosCombat.attaquant.possedeObjet(stickyPartie, Objet.TypeObjet.Etoile, true)) {
                probas = new Pair<>(probaAttaquePourActionneurBaseSansObjet,
                        Math.min(probaAttaquePourActionneurBaseSansObjet * 2, 100));
            } else {
                probas = new Pair<>(probaAttaquePourActionneurBaseSansObjet, -1l);
            }
            probaGagnerCombat = probas.first;
            probaEffetSpecifique = probas.second;

            // Capped by the win chance, so probaFaireGrosChoc below never goes negative; with 60
            // and no big-shock bonus this is 20, leaving 40.
            probaSurvivreCombat = Math.min(probaGagnerCombat, PROBA_GROS_CHOC_BASE + infosCombat.attaquant.getBonusCombatGrosChoc(versionMoteur));

            List<ReglesSpeciales> reglesJoueurDefenseur = infosCombat.defenseur.getPersonnage().getListeReglesSpeciales(versionMoteur);
            if (reglesJoueurDefenseur.contains(ReglesSpeciales.AttaqueEmpoisonnee)) {
                // A quarter of the losing chance, the same ratio as the poison test on a heavy
                // defeat: 60 to win gives round(40 * 0.25) = 10.
                puissanceEmpoisonnement = Math.round((100 - probaGagnerCombat) * 0.25f);
                // On regarde si la case ou le joueur peut/a déjà été empoisonné
                if (! joueurAction.peutEtreEmpoisonne()) {
                    // Zero when the attacker cannot be poisoned.
                    puissanceEmpoisonnement = 0;
                }
            }
            else {
                puissanceEmpoisonnement = 0;
            }

            // Un empoisonnement constaté ici l'est NECESSAIREMENT dans une fenêtre de gros choc!
            if (((infosCombat.attaquant.getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.AttaqueEmpoisonnee)) &&
                    (! infosCombat.defenseur.peutEtreEmpoisonne())) ||
                    (! infosCombat.attaquant.getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.AttaqueEmpoisonnee))) {
                // Zero unless the attacker has AttaqueEmpoisonnee and the defender can still be
                // poisoned; in that case probaSurvivreCombat is reused.
                probaDeclencherEmpoisonnement = 0l;
            }
            else {
                probaDeclencherEmpoisonnement = probaSurvivreCombat;
            }
        }
        else if (typeCombat.equals(InfosContextuelles.TypesCombats.AttaqueDsLeDos)) {
            joueurActionId = joueurAction.getId();
            attaquantId = joueurAction.getId();
            defenseurId = joueurCase.getId();
            malusAttaque = joueurCase.getPersonnage().getMalusAttaqueAdverse(versionMoteur);

            Pair<Integer, Integer> infosCompetencesAdaptees = joueurAction.getBonusCombatParCompetences(typeCombat);
            niveauCompetenceAdaptee6 = infosCompetencesAdaptees.first;
            niveauCompetenceAdaptee3 = infosCompetencesAdaptees.second;

            Pair<Long, Long> probas = null;
            // Same 1.5 scaling as declencherAttaqueDansLeDos, with the malus taken off before the
            // cap: bonus 0 and malus 5 give 90 - 5 = 85.
            probaGagnerCombat = Math.min(Math.round((PROBA_VICTOIRE_BASE+joueurAction.getBonusCombat()) * 1.5f) - malusAttaque, 100); // P(att) = P(vanilla)*1.5 + delta
            if (joueurAction.possedeObjet(stickyPartie, Objet.TypeObjet.Etoile, true)) {
                probas = new Pair<>(probaGagnerCombat,
                        Math.min(probaGagnerCombat * 2, 100));
            } else {
                probas = new Pair<>(probaGagnerCombat, -1l);
            }
            probaGagnerCombat = probas.first;
            probaEffetSpecifique = probas.second;

            // round(20 * 1.5) = 30 with no bonus, capped at 100 and at the win chance.
            probaSurvivreCombat = Math.min(probaGagnerCombat, Math.min(Math.round((PROBA_GROS_CHOC_BASE+joueurAction.getBonusCombatGrosChoc(versionMoteur)) * 1.5f), 100));

            // Back attacks never poison in this preview.
            puissanceEmpoisonnement = 0;
            probaDeclencherEmpoisonnement = 0;
        }
        else {
            // Attaque de morsure
            joueurActionId = joueurAction.getId();
            attaquantId = joueurAction.getId();
            defenseurId = joueurCase.getId();
            malusAttaque = joueurCase.getPersonnage().getMalusAttaqueAdverse(versionMoteur);

            Pair<Integer, Integer> infosCompetencesAdaptees = joueurAction.getBonusCombatParCompetences(typeCombat);
            niveauCompetenceAdaptee6 = infosCompetencesAdaptees.first;
            niveauCompetenceAdaptee3 = infosCompetencesAdaptees.second;

            Pair<Long, Long> probas = null;
            // The bite chance minus the defender's malus, capped at 100.
            probaGagnerCombat = Math.min(joueurAction.getPersonnage().getProbaVictoireMorsure(versionMoteur) - malusAttaque, 100);
            if (joueurAction.possedeObjet(stickyPartie, Objet.TypeObjet.Etoile, true)) {
                probas = new Pair<>(probaGagnerCombat,
                        Math.min(probaGagnerCombat * 2, 100));
            } else {
                probas = new Pair<>(probaGagnerCombat, -1l);
            }
            probaGagnerCombat = probas.first;
            probaEffetSpecifique = probas.second;

            // Bites have no big-shock band, so probaFaireGrosChoc equals the whole win chance.
            probaSurvivreCombat = 0;

            puissanceEmpoisonnement = 0;
            probaDeclencherEmpoisonnement = 0;
        }
        // Win chance minus probaSurvivreCombat: 60 and 20 give 40.
        long probaFaireGrosChoc = probaGagnerCombat - probaSurvivreCombat;

        // -1 when no third player is involved; joueurTiers must be non-null when the flag is true.
        idJoueurTiers = (doitInitialiserInfosTiers ? joueurTiers.getId() : -1);

        if (typeCombat.equals(InfosContextuelles.TypesCombats.Standard)) {
            // Standard fights are relabelled for the preview: both Initiative reasons become
            // AttaqueInit, otherwise a poisoning attacker makes the fight AttaqueEmpoisonnee.
            if ((infosCombat.raisonAttaquant.equals(RaisonAttaquant.JoueurSurCase_Initiative)) ||
                    (infosCombat.raisonAttaquant.equals(RaisonAttaquant.JoueurDeplace_DepNonBenefique_Initiative))) {
                typeCombatEffectif = InfosContextuelles.TypesCombats.AttaqueInit;
            } else if (joueurAction.getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.AttaqueEmpoisonnee)) {
                typeCombatEffectif = InfosContextuelles.TypesCombats.AttaqueEmpoisonnee;
            }
        }

        InfosContextuelles infosContextuelles = new InfosContextuelles(stickyPartie.getId(), joueurActionId,
                attaquantId, defenseurId, probaGagnerCombat, probaEffetSpecifique, probaFaireGrosChoc, idJoueurTiers,
                typeCombatEffectif, malusAttaque, puissanceEmpoisonnement, probaDeclencherEmpoisonnement, niveauCompetenceAdaptee6, niveauCompetenceAdaptee3);
        switch (typeCombat) {
            case Standard:
                long probaPourInfobulle = Math.max(probaGagnerCombat, probaEffetSpecifique);
                // Without an Etoile the max is just the win chance. When the previewing player is
                // the defender, the figure is flipped to its own odds (65 becomes 35), and
                // anything above 50 shows a positive bubble.
                probaPourInfobulle = (defenseurId == joueurActionId ? (100 - probaPourInfobulle) : probaPourInfobulle);
                infosContextuelles.addInfobulles(joueurCase.getPositionSurPlateau(), (probaPourInfobulle > 50 ? TypeInfobulle.CombatPositif : TypeInfobulle.CombatNegatif));
                break;
            case AttaqueDsLeDos:
                probaPourInfobulle = Math.max(probaGagnerCombat, probaEffetSpecifique);
                // No flip: in a back attack the previewing player is the attacker.
                infosContextuelles.addInfobulles(joueurCase.getPositionSurPlateau(), (probaPourInfobulle > 50 ? TypeInfobulle.AttDsLeDosPositif : TypeInfobulle.AttDsLeDosNegatif));
                break;
            case AttaqueDeMorsure:
                // A bite always shows the positive bubble, whatever the chance.
                infosContextuelles.addInfobulles(joueurCase.getPositionSurPlateau(), TypeInfobulle.AttDeMorsurePositif);
                break;
            default:
                break;
        }
        return infosContextuelles;
    }




    /**
     * Passing null makes the choice fall back on the first player's last move.
     */
    public static InformationsCombat determinerAttaquantDefenseur(int versionMoteur, Joueur premierJoueur, Joueur deuxiemeJoueur) {
        return determinerAttaquantDefenseur(versionMoteur, premierJoueur, deuxiemeJoueur, null);
    }



    /**
     * premierJoueur is the player who moved and deuxiemeJoueur the one on the square. Before V24
     * the mover always attacks; from V24 the Initiative rule and then the kind of the mover's last
     * move decide. A non-null prenierAAttaque overrides the last-move test.
     */
    public static InformationsCombat determinerAttaquantDefenseur(int versionMoteur, Joueur premierJoueur,
                                                                  Joueur deuxiemeJoueur, Boolean prenierAAttaque) {

        Joueur attaquant;
        Joueur defenseur;

        // Default reason, kept whenever the mover attacks without a special case.
        RaisonAttaquant raisonAttaque = RaisonAttaquant.JoueurDeplace;
        if (versionMoteur >= VersionsMoteurDeJeu.VersionsMoteur.V24.getId()) {
            // Aucun des deux joueurs n'a l'initiative, ou les deux l'ont
            if (((! premierJoueur.getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.Initiative)) &&
                    (! deuxiemeJoueur.getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.Initiative))) ||
                    ((premierJoueur.getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.Initiative)) &&
                            (deuxiemeJoueur.getPersonnage().getListeReglesSpeciales(versionMoteur).contains(ReglesSpeciales.Initiative)))
                    ) {
                // With neither or both players holding Initiative, a given flag decides directly;
                // false lets the player on the square attack with
                // JoueurSurCase_DepProvoqueNonBenefique.
                if (prenierAAttaque!= null) {
                    if (prenierAAttaque) {
                        attaquant = premierJoueur;
                        defenseur = deuxiemeJoueur;
                    } else {
                        attaquant = deuxiemeJoueur;
                        defenseur = premierJoueur;
                        raisonAttaque = RaisonAttaquant.JoueurSurCase_DepProvoqueNonBenefique;
                    }
                }
                else if ((TypesDeplacementsProvoques.deplacementProvoquesAssocie(premierJoueur.getDernierDeplacement())
                            == null) ||
                        (TypesDeplacementsProvoques.deplacementProvoquesAssocie(premierJoueur.getDernierDeplacement())
                            .isEstBenefique()) ||
                        ((versionMoteur < VersionsMoteurDeJeu.VersionsMoteur.V28.getId()) && (premierJoueur.getDernierDeplacement().equals(TypesDeplacement.ImpactEtoileDeLancer)))
                        ) {
                    // Without the flag, the mover attacks when its last move maps to no provoked
                    // move, maps to a beneficial one, or was an ImpactEtoileDeLancer before V28;
                    // only a non-beneficial provoked move hands the attack to the player on the
                    // square.
                    attaquant = premierJoueur;
                    defenseur = deuxiemeJoueur;
                }
                else {
                    attaquant = deuxiemeJoueur;
                    defenseur = premierJoueur;
                    raisonAttaque = RaisonAttaquant.JoueurSurCase_DepProvoqueNonBenefique;
                }
            } else {
                // Exactly one player holds Initiative here. Up to V39 the flag and the last move
                // are ignored: the Initiative holder attacks, with JoueurSurCase_Initiative when
                // it is the player on the square and JoueurDeplace otherwise.
                if (versionMoteur <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {
                    // Le joueur sur la case attaque s'il a l'initiative
                    if (deuxiemeJoueur.getPersonnage().getListeReglesSpeciales(versionMoteur)
                            .contains(ReglesSpeciales.Initiative)) {
                        defenseur = premierJoueur;
                        attaquant = deuxiemeJoueur;
                        raisonAttaque = RaisonAttaquant.JoueurSurCase_Initiative;
                    } else {
                        defenseur = deuxiemeJoueur;
                        attaquant = premierJoueur;
                    }
                }
                else {
                    // Un seul des deux joueurs a l'initiative : c'est lui qui attaque
                    if (deuxiemeJoueur.getPersonnage().getListeReglesSpeciales(versionMoteur)
                            .contains(ReglesSpeciales.Initiative)) {
                        // From V40 the player on the square with Initiative always attacks. The
                        // flag, or else whether the mover's last provoked move is beneficial, only
                        // picks the reason, and a last move with no provoked type counts as
                        // Initiative.
                        if (prenierAAttaque!= null) {
                            raisonAttaque = prenierAAttaque ? RaisonAttaquant.JoueurSurCase_Initiative :
                                    RaisonAttaquant.JoueurSurCase_DepProvoqueNonBenefique;
                        }
                        else if (TypesDeplacementsProvoques.deplacementProvoquesAssocie(premierJoueur
                                .getDernierDeplacement()) != null) {
                            raisonAttaque = TypesDeplacementsProvoques
                                    .deplacementProvoquesAssocie(premierJoueur.getDernierDeplacement())
                                    .isEstBenefique() ? RaisonAttaquant.JoueurSurCase_Initiative :
                                    RaisonAttaquant.JoueurSurCase_DepProvoqueNonBenefique;
                        } else {
                            raisonAttaque = RaisonAttaquant.JoueurSurCase_Initiative;
                        }
                        defenseur = premierJoueur;
                        attaquant = deuxiemeJoueur;
                    } else {
                        // When the mover holds Initiative it always attacks. The reason becomes
                        // JoueurDeplace_DepNonBenefique_Initiative when the flag is false, or,
                        // without a flag, when the last move maps to a non-beneficial provoked
                        // move.
                        if (prenierAAttaque!= null) {
                            if (! prenierAAttaque) {
                                raisonAttaque = RaisonAttaquant.JoueurDeplace_DepNonBenefique_Initiative;
                            }
                        }
                        else if ((TypesDeplacementsProvoques.deplacementProvoquesAssocie(premierJoueur
                                .getDernierDeplacement()) != null) &&
                                (! TypesDeplacementsProvoques.deplacementProvoquesAssocie(premierJoueur
                                .getDernierDeplacement()).isEstBenefique())) {
                            raisonAttaque = RaisonAttaquant.JoueurDeplace_DepNonBenefique_Initiative;
                        }
                        defenseur = deuxiemeJoueur;
                        attaquant = premierJoueur;
                    }
                }
            }
        }
        else {
            defenseur = deuxiemeJoueur;
            attaquant = premierJoueur;
        }

        // The mover is always passed as joueurDeplace, so InformationsCombat derives joueurSurCase
        // as the other player.
        return new InformationsCombat(attaquant, defenseur,
                premierJoueur, raisonAttaque);
    }
}
