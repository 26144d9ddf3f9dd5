package com.alvabex.fantasyracing.moteurdejeu;

import androidx.core.util.Pair;
import com.alvabex.fantasyracing.interfacesMoteurs.des.IdentifiantLancerDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurRetournerLeDe;
import com.alvabex.fantasyracing.interfacesMoteurs.des.ParametrageDes;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseCadeau;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ProfilPersonnage;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurdejeu.gestionnaires.GestionnaireObstacles;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StickyMoteur extends MoteurDeJeu {

    StickyPartie stickyPartieCourante;
    DonneesASauvegarder donneesASauvegarder;

    GestionnaireObstacles gestionnaireObstacles;

    /**
     * The id, not the ordinal, is what gets stored through the converter below. Changing an
     * existing id changes how saved values load.
     */
    public enum AttenteRetourServeur {
        PasEnAttente(0), PostNouveauJoueurActif(1);

        int id;

        AttenteRetourServeur(int id) {
            this.id = id;
        }
    }

    /**
     * Ids are stored through the converter below and do not follow declaration order. Changing an
     * existing id makes saved games load a different reason or fail. Reasons that wait on a cell
     * selection carry the move type they lead to; the others carry null.
     */
    public enum RaisonAttenteRetourMoteurGraphique {
        PasEnAttente(0, null),
        ResultatLancerDeDes_deplacement(1, null),
        ResultatLancerDeDes_deplacementbonus1D3_asduvolant(2, null),
        ResultatLancerDeDes_deplacementbonus1D3_victoirecombat(3, null),
        ResultatLancerDeDes_recuperationObjet_durantDeplacement(4, null),
        ResultatLancerDeDes_Combat(6, null),
        ResultatLancerDeDes_Combat_attaqueDansLeDos(37, null),
        ResultatLancerDeDes_Combat_attaqueDeMorsure(39, null),
        ResultatLancerDeDes_GrosChoc(7, null),
        ResultatLancerDeDes_PetitChoc(8, null),
        ResultatLancerDeDes_UtilisationObjet(9, null),
        ResultatSelectionCase_deplacementNormal(10, TypesDeplacement.PhaseDeplacement),
        ResultatSelectionCase_victoireCombat(25, TypesDeplacement.DeplacementTactique),
        ResultatSelectionCase_choc(11, TypesDeplacement.GrosChoc),
        ResultatSelectionCase_derapage(12, TypesDeplacement.Derapage),
        ResultatSelectionCase_UtilisationObjet(13, TypesDeplacement.Objet),
        ResultatSelectionCase_ImpactEclair(14, TypesDeplacement.Eclair),
        ResultatSelectionCase_AdversaireMordable(38, TypesDeplacement.Aucun),
        ResultatSelectionCase_BiberonBiere(40, TypesDeplacement.BiberonDeBiere),
        ResultatSelectionCase_AimeLesCadeaux(41, TypesDeplacement.AimeLesCadeaux),
        ResultatSelectionCase_VerglasHaut(42, TypesDeplacement.SortieVerglasHaut),
        ResultatSelectionCase_VerglasBas(43, TypesDeplacement.SortieVerglasBas),
        ResultatSelectionCase_VerglasGauche(44, TypesDeplacement.SortieVerglasGauche),
        ResultatSelectionCase_VerglasDroite(45, TypesDeplacement.SortieVerglasDroite),
        ResultatSelectionChemin_UtilisationObjet(15, null),
        FinDeDeplacementIntermediaire_surCaseObjet(16, null),
        FinDeDeplacement(17, null),
        FinDeDerapage(18, null),
        FinDeDeplacementEnPhaseDAction(19, null),
        FinDeDeplacementUtilisationChampi(20, null),
        FinDeDeplacementImpactEclair(21, null),
        ChoixAction(22, null),
        ChoixUtilisationKlaxon(23, null),
        FinDeDeplacementObjet(24, null),
        ResultatSelectionCase_ChuteTrou(25, TypesDeplacement.SortieTrou),
        ResultatLancerDeDes_Raccourci(26, null),
        ResultatSelectionCase_Raccourci(27, TypesDeplacement.PriseRaccourci),
        FinDeDeplacementRaccourci(28, null),
        FinDeDeplacementNonBenefique(29, null),
        ResultatSelectionCase_Pestiferation(30, TypesDeplacement.Pestiferation),
        FinDeDeplacementPestiferation(31, null),
        FinDeDeplacementBaguetteTeleportation(32, null),
        ResultatLancerDeDes_VolPiege(33, null),
        ResultatLancerDeDes_VolObjet(34, null),
        ResultatSelectionCase_ImpactEtoileDeLancer(35, TypesDeplacement.ImpactEtoileDeLancer),
        FinDeDeplacementImpactEtoileDeLancer(36, null),
        FinAnimationChoc(46, null);

        int id;

        RaisonAttenteRetourMoteurGraphique(int id, TypesDeplacement typeDeplacementAssocie) {
            this.id = id;
            this.typeDeplacementAssocie = typeDeplacementAssocie;
        }

        TypesDeplacement typeDeplacementAssocie;

        /**
         * Null for every reason not tied to a cell selection.
         */
        public TypesDeplacement getTypeDeplacementAssocie(){return typeDeplacementAssocie;}
    }

    public enum RaisonSelectionCaseDurantPhaseAction {
        ActionDeplacement,
        ActionPiece
    }

    void finDuTour() {
    }

    @Override
    public void surFinDeDeplacementCamera() {
    }

    @Override
    public int getNbLignes() {
        return stickyPartieCourante.getNbLignes();
    }

    @Override
    public int getNbColonnes() {
        return stickyPartieCourante.getNbJoueurs();
    }

    public void setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique raison) {
        stickyPartieCourante.setRaisonAttenteRetourMoteurGraphique(raison);
    }

    /**
     * Unlike the other accessors, this one tolerates having no current game and returns null in
     * that case.
     */
    public StickyMoteur.RaisonAttenteRetourMoteurGraphique getRaisonAttenteRetourMoteurGraphique() {
        if (stickyPartieCourante != null) {
            return stickyPartieCourante.getRaisonAttenteRetourMoteurGraphique();
        }

        return null;
    }

    public void setListeCasesArretPourCadeau(List<CaseSelectionnableInformations> tableauCases) {
        stickyPartieCourante.ajouterListeCasesArretPourCadeau(tableauCases);
    }

    public List<CaseSelectionnableInformations> getListeCasesArretPourCadeau() {
        return stickyPartieCourante.getListeCasesArretPourCadeau();
    }

    public void supprimerPremiereCaseDeListeCasesArretPourCadeau() {
        stickyPartieCourante.supprimerPremiereCaseDeListeCasesArretPourCadeau();
    }

    public CaseSelectionnableInformations getFinDeplacementJoueur() {
        return stickyPartieCourante.getFinDeplacementJoueur();
    }

    public void setOrigineDeplacementJoueur(SPoint couple) {
        stickyPartieCourante.setOrigineDeplacementJoueur(couple);
    }

    public void setFinDeplacementJoueur(CaseSelectionnableInformations couple) {
        stickyPartieCourante.setFinDeplacementJoueur(couple);
    }

    public List<CaseCadeau> getListeCasesCadeaux() {
        return stickyPartieCourante.getListeCasesCadeaux();
    }

    public SPoint getOrigineDeplacementJoueur() {

        return stickyPartieCourante.getOrigineDeplacementJoueur();
    }

    /**
     * The flag decides whether the player is put at the front or the back of the moved-players
     * list, which sets the order in which they are later handled.
     */
    public void ajouterJoueurDeplace(Joueur joueurCourant, boolean deplaceALIndexZero ) {

        if (deplaceALIndexZero) {
            stickyPartieCourante.ajouterJoueurDeplaceALIndexZero(joueurCourant);
        } else {
            stickyPartieCourante.ajouterJoueurDeplaceEnFinDeListe(joueurCourant);
        }
    }

    public RaisonAttenteRetourMoteurGraphique getTypeFinDeDeplacementEnCours() {

        return stickyPartieCourante.getTypeFinDeDeplacementEnCours();
    }

    public void setFinTypeDeDeplacementEnCours(RaisonAttenteRetourMoteurGraphique raison) {
        stickyPartieCourante.setTypeFinDeDeplacementEnCours(raison);
    }

    public GestionnaireObstacles getGestionnaireObstacles() {
        return gestionnaireObstacles;
    }

    public void setFuturResultatStepJeu(ResultatStepJeu resultatStepJeu) {
        stickyPartieCourante.setFuturResultatStepJeu(resultatStepJeu);
    }

    /**
     * Same as the four-argument form with no implicit modifier, so an implicit modifier already on
     * the step is kept.
     */
    public void ajouterLancerDeDesAResultatStepJeu(HashMap<TypeDes, Integer> desALancer, Joueur joueurPourDes, ResultatStepJeu stepJeu) {

        ajouterLancerDeDesAResultatStepJeu(desALancer, joueurPourDes, stepJeu, null);
    }

    public void ajouterLancerDeDesAResultatStepJeu(HashMap<TypeDes, Integer> desALancer, Joueur joueurPourDes, ResultatStepJeu stepJeu, ModificateurDes modificateurImplicite) {

        ModificateurRetournerLeDe modificateurRetournerLeDe;

        // Engines at or below V10 always build the flip modifier with the Offensif profile,
        // whatever the character. Later engines use the profile the character has for the running
        // engine version.
        if (getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V10.getId()) {

            modificateurRetournerLeDe = new ModificateurRetournerLeDe(ProfilPersonnage.Offensif);
        } else {

            modificateurRetournerLeDe = new ModificateurRetournerLeDe(joueurPourDes.getPersonnage().getProfil(getVersionMoteur( )) );
        }
        int nbEtoilesEnMain = joueurPourDes.compterObjet(stickyPartieCourante, Objet.TypeObjet.Etoile, true);
        // With no Etoile in hand the step's modifier field is left as it was, so a value set
        // earlier on the same step stays. With, say, 2 stars the step gets the pair (modifier, 2).
        if (nbEtoilesEnMain > 0) {

            stepJeu.modificateurDesPourLancer = new Pair<>(modificateurRetournerLeDe, nbEtoilesEnMain);
        }

        // A null implicit modifier leaves any implicit modifier already on the step in place
        // rather than clearing it.
        if (modificateurImplicite != null) {

            stepJeu.setModificateurImplicite(modificateurImplicite);
        }
        // The step holds its own copy of the dice map, so later changes to the caller's map do not
        // reach it.
        stepJeu.desALancer = new HashMap<>(desALancer);

        // The roll identifier combines the game id, the rolling player's id and the wall-clock
        // time in milliseconds. The same object is registered for saving and linked to the step,
        // so both point at one identifier.
        long realTime = Calendar.getInstance().getTimeInMillis();
        IdentifiantLancerDes identifiantLancerDes = new IdentifiantLancerDes(stickyPartieCourante.getId(), joueurPourDes.getId(), realTime);
        donneesASauvegarder.setIdentifiantLancerDes(identifiantLancerDes);
        stepJeu.identifiantLancerDes.setTarget(identifiantLancerDes);
    }

    public void objetEnCoursDUtilisationParJoueur(Objet.TypeObjet typeObjet) {
        stickyPartieCourante.setObjetEnCoursDUtilisationParJoueur(typeObjet);
    }

    public void cheminSelectionnePourObjetEnCoursDUtilisation(List<SPoint> chemin) {
        stickyPartieCourante.setCheminPourObjetEnCoursDUtilisation(chemin);
    }

    public void setPorteeObjetEnCoursDUtilisation(int porteeMaxPourClick) {
        stickyPartieCourante.setPorteeMaximaleObjetEnCoursDUtilisation(porteeMaxPourClick);
    }

    @Override
    public ParametrageDes getParametrageDes() {
        return stickyPartieCourante.getParametrageDes();
    }

    /**
     * Credits each player who caused a provoked move on the victim, then queues that player for
     * saving.
     */
    private void majStatsJoueursInfligeantDeplacementProvoque(Joueur joueurVictime, DeplacementProvoque deplacementProvoque) {

        // The main inflicter comes first, then the extra ones. An id that appears more than once
        // in this list is credited once per appearance.
        List<Long> listeJoueursInfligeant = new ArrayList<>();
        listeJoueursInfligeant.add(deplacementProvoque.getIdJoueurInfligeant());
        listeJoueursInfligeant.addAll(deplacementProvoque.getIdsJoueursInfligeantsSupplementaires());
        for (long idJoueur : listeJoueursInfligeant) {
            Joueur joueurInfligeant = stickyPartieCourante.joueurDepuisId(idJoueur);
            // Inflicted-move stats are only kept from engine V5 on. Ids with no matching player in
            // the current game are skipped.
            if (getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V5.getId() && joueurInfligeant != null) {
                // In a team game nobody is credited for moving a teammate. Outside team games
                // every listed inflicter is credited.
                if (!stickyPartieCourante.partieEnEquipe || (joueurVictime.getEquipe() != joueurInfligeant.getEquipe())) {
                    // At most one of these five counters is raised per inflicter. Other move types
                    // raise none of them, though the encrottage count below can still apply.
                    if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.GrosChoc)) {
                        // Only the big-shock counter takes the engine version.
                        joueurInfligeant.incrementerNbGrosChocsInfliges(getVersionMoteur());
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    } else if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.PetitChoc)) {
                        joueurInfligeant.incrementerNbPetitsChocsInfliges();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    } else if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.Eclair)) {
                        joueurInfligeant.incrementerNbReculsEclairsInfliges();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    } else if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.Pestiferation)) {
                        joueurInfligeant.incrementerNbPestiferations();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    } else if (deplacementProvoque.getTypeDeplacementProvoque().equals(TypesDeplacementsProvoques.ImpactEtoileDeLancer)) {
                        joueurInfligeant.incrementerNbImpactsEtoilesDeLancer();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    }
                    // The encrottage count is added on top of the per-type count, and only from
                    // V41. One provoked move can therefore raise two counters for the same player.
                    if (deplacementProvoque.isEstUnEncrottage() && getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V41.getId()) {
                        joueurInfligeant.incrementerNbEncrottage();
                        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurInfligeant);
                    }
                }
            }
        }
    }

    /**
     * Maps the stored integer back to the enum by id. Null gives null both ways. An integer
     * matching no id throws instead of falling back to a default, so a bad stored value stops the
     * load.
     */
    public static class AttenteRetourServeurConverter implements PropertyConverter<AttenteRetourServeur, Integer> {

        @Override
        public AttenteRetourServeur convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            for (AttenteRetourServeur raison : AttenteRetourServeur.values()) {
                if (raison.id == databaseValue) {
                    return raison;
                }
            }
            throw new RuntimeException("AttenteRetourServeur : valeur de base de donnees (" + databaseValue + ") non identifiee dans l'enum");
        }

        @Override
        public Integer convertToDatabaseValue(AttenteRetourServeur entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }

    /**
     * Same rules as the converter above: null stays null, and the first enum value whose id
     * matches is returned. An unknown integer throws.
     */
    public static class RaisonAttenteRetourMoteurGraphiqueConverter implements PropertyConverter<RaisonAttenteRetourMoteurGraphique, Integer> {

        @Override
        public RaisonAttenteRetourMoteurGraphique convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            for (RaisonAttenteRetourMoteurGraphique raison : RaisonAttenteRetourMoteurGraphique.values()) {
                if (raison.id == databaseValue) {
                    return raison;
                }
            }
            throw new RuntimeException("RaisonAttenteRetourMoteurGraphiqueConverter : valeur de base de donnees (" + databaseValue + ") non identifiee dans l'enum");
        }

        @Override
        public Integer convertToDatabaseValue(RaisonAttenteRetourMoteurGraphique entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
