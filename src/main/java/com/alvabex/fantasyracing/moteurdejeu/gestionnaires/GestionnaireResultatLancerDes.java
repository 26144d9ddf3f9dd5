/*
 * Turns a dice roll that the graphics engine has just reported into the next game step, as a
 * ResultatStepJeu. surResultatDes picks a handler from the reason the shared StickyMoteur was
 * waiting for. Most handlers update that shared state: the moving player, the player resolving an
 * action and the next waiting reason. They then log a localized message and ask a player, or the
 * opponent, to pick a destination square. Combat, item use and trap theft are passed on to other
 * managers. Changed players are queued for saving through the DonneesASauvegarder singleton.
 */
package com.alvabex.fantasyracing.moteurdejeu.gestionnaires;

import android.content.Context;

import androidx.core.util.Pair;

import com.alvabex.fantasyracing.R;
import com.alvabex.fantasyracing.interfacesMoteurs.chocs.IndicationsChocOuRaccourci;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypesDeplacement;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.VersionsMoteurDeJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.personnage.ReglesSpeciales;
import com.alvabex.fantasyracing.interfacesMoteurs.sauvegarde.DonneesASauvegarder;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur;
import com.alvabex.fantasyracing.moteurdejeu.StickyMoteur.RaisonAttenteRetourMoteurGraphique;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.DeplacementProvoque;
import com.alvabex.fantasyracing.moteurdejeu.deplacementsprovoques.TypesDeplacementsProvoques;
import com.alvabex.fantasyracing.moteurdejeu.utils.UtilitaireMouvements;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own beyond the shared engine and the managers it delegates to. Every call
 * reads and clears fields on stickyMoteur, so it must only be used while that engine is waiting
 * for a dice result.
 */
public final class GestionnaireResultatLancerDes {

    /**
     * Shared game state: current players, board size, engine version, waiting reason and pending
     * moves. Every handler below reads it, and most write to it.
     */
    private StickyMoteur stickyMoteur;
    /**
     * The graphics engine, captured once at construction as an Android Context. It is used only to
     * load string resources for the log messages.
     */
    private Context context;

    /**
     * Receives dice results rolled for using an item, unchanged.
     */
    private GestionnaireUtilisationObjet gestionnaireUtilisationObjet;

    /**
     * Works out combat outcomes for the three combat waiting reasons.
     */
    private GestionnaireCombat gestionnaireCombat;

    /**
     * Adds a gift to a player from the 2 to 12 result of a gift roll.
     */
    private GestionnaireObtentionObjets gestionnaireObtentionObjets;

    /**
     * Resolves the roll for stealing a trap.
     */
    private GestionnaireObstacles gestionnaireObstacles;

    /**
     * stickyMoteur must already hold its graphics engine here, because context is read from it
     * only once.
     */
    public GestionnaireResultatLancerDes(StickyMoteur stickyMoteur, GestionnaireUtilisationObjet gestionnaireUtilisationObjet, GestionnaireCombat gestionnaireCombat, GestionnaireObtentionObjets gestionnaireObtentionObjets, GestionnaireObstacles gestionnaireObstacles) {
        this.stickyMoteur = stickyMoteur;
        this.context = stickyMoteur.getMoteurGraphique();
        this.gestionnaireUtilisationObjet = gestionnaireUtilisationObjet;
        this.gestionnaireCombat = gestionnaireCombat;
        this.gestionnaireObtentionObjets = gestionnaireObtentionObjets;
        this.gestionnaireObstacles = gestionnaireObstacles;
    }

    /**
     * Permet de completer les informations restantes du résultat à renvoyer après que l'utilisateur ait effectué un lancement de dé nécessaire à continuer le jeu.
     * La plupart des résultats retrouvent en enchainer vers une phase de sélection de case.
     * @param valeursDes
     * @param raison
     * @return
     */
    public ResultatStepJeu surResultatDes(Map<TypeDes, List<ResultatDe>> valeursDes, RaisonAttenteRetourMoteurGraphique raison) {
        // Each branch matches one waiting reason set before the roll was requested. The handler
        // then sets the reason for the next return from the graphics engine.
        if(raison == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_deplacement) {
            return gererResultatPourPhaseDeplacement(valeursDes);
        } else if(raison == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_deplacementbonus1D3_asduvolant) {
            return gererResultatPourAsDuVolant(valeursDes);
        } else if(raison == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_recuperationObjet_durantDeplacement) {
            return gererResultatPourObtentionCadeauDurantDeplacement(valeursDes);
        } else if(raison == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Combat
                    || raison == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Combat_attaqueDansLeDos
                    || raison == StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Combat_attaqueDeMorsure) {
            // The three combat reasons share one handler, and the reason is passed on so the
            // combat manager can tell a normal fight from a back attack or a bite.
            return gererResultatPourVainqueurCombat(valeursDes, raison);
        } else if(raison == RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_GrosChoc) {
            return gererResultatPourGrosChoc(valeursDes);
        } else if(raison == RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_PetitChoc) {
            return gererResultatPourPetitChoc(valeursDes);
        } else if(raison == RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_UtilisationObjet) {
            return gestionnaireUtilisationObjet.surResultatDes(valeursDes);
        } else if(raison == RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_Raccourci) {
            return gererResultatPourRaccourci(valeursDes);
        } else if(raison == RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_VolPiege) {
            return gererResultatPourVolPiege(valeursDes);
        } else if(raison == RaisonAttenteRetourMoteurGraphique.ResultatLancerDeDes_VolObjet) {
            return gererResultatPourVolObjet(valeursDes);

        } else {
            // Reached for any reason that is not a dice roll, such as a square selection. This
            // means the call came out of order.
            throw new RuntimeException("surResultatDes alors que nous n'etions pas en attente (" + raison + ")");
        }
    }

    /**
     * Retire des jets de dés inutiles, par exemple : 3è dé en phase de déplacement d'un personnage Rapide à partir de la version 24
     * @param joueurEnDeplacement
     * @param valeursDes
     * @param resultatStepJeu
     * @return
     */
    private List<ResultatDe> supprimerDesDeDeplacementInutiles(Joueur joueurEnDeplacement, Map<TypeDes, List<ResultatDe>> valeursDes, ResultatStepJeu resultatStepJeu) {

        // Recuperation du nombre de dés à lancer :
        List<Pair<TypeDes, Integer>> desLances = stickyMoteur.desALancerPourDeplacement(null);

        // Recuperation des dés réellement nécessaires :
        List<ResultatDe> listeDes = new ArrayList<>();
        // desALancerPourDeplacement gives the die types used for a move. Their results are joined
        // in that order, so a type missing from valeursDes makes get return null and addAll throw
        // a NullPointerException.
        for(Pair<TypeDes,Integer> desLance : desLances) {
            listeDes.addAll(valeursDes.get(desLance.first));
        }

        // From V24 a Rapide character rolls three move dice and keeps only the two highest. Older
        // versions keep every die.
        if(stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V24.getId()) {

            // A Rapide character with two dice or fewer keeps them all.
            if(joueurEnDeplacement.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.Rapide) && listeDes.size() > 2) {
                int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_rapide_m, R.string.partie_en_cours_deplacement_rapide_f);
                // The message shows the three raw values in roll order, before sorting.
                String phraseInfo = String.format(context.getResources().getString(id), listeDes.get(0).getResultat(), listeDes.get(1).getResultat(), listeDes.get(2).getResultat());
                resultatStepJeu.infosALogguer.add(phraseInfo);

                // On trie les dés par ordre croissant pour sélectionner les plus grands dés et on en prend autant que nécessaire :
                Collections.sort(listeDes);
                // After the ascending sort, the last two entries are the highest. Example: rolls
                // 5, 2, 6 sort to 2, 5, 6, and the view keeps 5 and 6. The result is a view on the
                // sorted list, so later removals through it also change that list.
                listeDes = listeDes.subList(listeDes.size() - 2, listeDes.size());
            }
        }

        // Holds one die or more, in roll order unless the Rapide trim sorted it.
        return listeDes;
    }

    /**
     * Mouvement décidé par le joueur selon une ou plusieurs valeurs de dé de déplacement, avec gestion de As du volant, doubles, double VMax...
     * @param valeursDes
     * @return
     */
    private ResultatStepJeu gererResultatPourPhaseDeplacement(Map<TypeDes, List<ResultatDe>> valeursDes) {
        // A fresh result, with its own log list, that is filled in and returned.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        // Set first so that the next square selection from the graphics engine is handled as a
        // normal move. Every branch below ends by asking for a selection.
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_deplacementNormal);
        ArrayList<CaseSelectionnableInformations> casesSelectionnablesPourLeJoueurEnDeplacement;

        // Calcul des valeurs de dés finales :
        List<ResultatDe> listeDes = supprimerDesDeDeplacementInutiles(joueurEnDeplacement, valeursDes, resultatStepJeu);

        // Gestion du cas spécial : As du volant, chute ou double
        if (listeDes.size() > 1 && listeDes.get(0).getResultat() == listeDes.get(1).getResultat()) {

            // As du volant :
            if (listeDes.get(0).getResultat() == listeDes.get(0).getTypeDes().getValeurMax()
                    && listeDes.get(1).getResultat() == listeDes.get(1).getTypeDes().getValeurMax()
                    && stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V39.getId()) {

                // Reached only when the first two kept dice show the same value. Both at their
                // type's maximum, up to V39, is an As du volant: for example two D6 showing 6 and
                // 6.
                int maxReculRegle;
                // Before V7 an As du volant queues a provoked AsDuVolant move ahead of the others
                // and passes 0 as maxReculRegle. From V7 the limit passed is 2, and no move is
                // queued.
                if(stickyMoteur.getVersionMoteur() < VersionsMoteurDeJeu.VersionsMoteur.V7.getId()) {
                    DeplacementProvoque deplacementProvoque = new DeplacementProvoque(TypesDeplacementsProvoques.AsDuVolant, joueurEnDeplacement.getPersonnage(), stickyMoteur.getVersionMoteur(), joueurEnDeplacement.getId());
                    // Putting the move at the head of the list makes it the next provoked move
                    // resolved for this player.
                    stickyMoteur.ajouterDeplacementProvoqueEnTeteDeListe(deplacementProvoque, joueurEnDeplacement);
                    maxReculRegle = 0;
                } else {
                    maxReculRegle = 2;
                }
                // Both dice are passed, so the reach is worked out from their combined values
                // under this version's rules.
                casesSelectionnablesPourLeJoueurEnDeplacement = UtilitaireMouvements.casesAtteignales(stickyMoteur.getStickyPartieId(), joueurEnDeplacement, listeDes, maxReculRegle, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes(), stickyMoteur.getGestionnaireObstacles(), stickyMoteur.getVersionMoteur());

                // The message takes the value of one die. Both are equal here.
                int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_asduvolant_m, R.string.partie_en_cours_deplacement_asduvolant_f);
                String phraseInfo = String.format(context.getResources().getString(id), listeDes.get(0).getResultat());
                resultatStepJeu.infosALogguer.add(phraseInfo);

                // Gain d'une pièce :
                if (stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V20.getId()) {
                    // From V20 an As du volant also earns a coin. The player is queued for saving
                    // only then, since nothing else changed before V20.
                    joueurEnDeplacement.ajouterObjet(new Objet(Objet.TypeObjet.Piece, joueurEnDeplacement));

                    // Mise à jour du data wrapper :
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnDeplacement);
                }

            } else {

                // A double that is not an As du volant is a fall up to V19. The move is worked out
                // from one made-up D6 showing the double's value minus one. Example: a double 4
                // gives a D6 of 3, and a double 1 gives 0.
                if (stickyMoteur.getVersionMoteur() <= VersionsMoteurDeJeu.VersionsMoteur.V19.getId()) {
                    // Chute d'un certain nombre de cases :

                    // On cree "virtuellement" un des dont le résultat est la chute (résultatMouvement-1):
                    List<ResultatDe> listeDesChuteEnCases = new ArrayList<>();
                    List<Integer> parametresDesChute = new ArrayList<>();
                    // The made-up die takes the same value as its only parameter.
                    parametresDesChute.add(listeDes.get(0).getResultat() - 1);

                    listeDesChuteEnCases.add(new ResultatDe(TypeDes.D6, listeDes.get(0).getResultat() - 1, parametresDesChute));

                    // On calcule les cases atteignables avec ce "faux" dé :
                    casesSelectionnablesPourLeJoueurEnDeplacement = UtilitaireMouvements.casesAtteignales(stickyMoteur.getStickyPartieId(), joueurEnDeplacement, listeDesChuteEnCases, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes(), stickyMoteur.getGestionnaireObstacles(), stickyMoteur.getVersionMoteur());

                    // The message shows the rolled value, not the reduced one.
                    int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_chute_m, R.string.partie_en_cours_deplacement_chute_f);
                    String phraseInfo = String.format(context.getResources().getString(id), listeDes.get(0).getResultat());
                    resultatStepJeu.infosALogguer.add(phraseInfo);
                } else {

                    // From V20 a maximal double only gets here from V40, because up to V39 it took
                    // the As du volant branch. The V40 check keeps the two-coin reward to those
                    // versions.
                    if(listeDes.get(0).getResultat() == listeDes.get(0).getTypeDes().getValeurMax()
                            && listeDes.get(1).getResultat() == listeDes.get(1).getTypeDes().getValeurMax()
                            && stickyMoteur.getVersionMoteur() >= VersionsMoteurDeJeu.VersionsMoteur.V40.getId()) {
                        // Gain de deux pièces :
                        joueurEnDeplacement.ajouterObjet(new Objet(Objet.TypeObjet.Piece, joueurEnDeplacement));
                        // Two coins are added, one per die.
                        joueurEnDeplacement.ajouterObjet(new Objet(Objet.TypeObjet.Piece, joueurEnDeplacement));

                        int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_double_vmax_m, R.string.partie_en_cours_deplacement_double_vmax_f);
                        String phraseInfo = String.format(context.getResources().getString(id), listeDes.get(0).getResultat());
                        resultatStepJeu.infosALogguer.add(phraseInfo);

                    } else {
                        // Double => gain d'une pièce :
                        joueurEnDeplacement.ajouterObjet(new Objet(Objet.TypeObjet.Piece, joueurEnDeplacement));

                        // Any other double from V20 earns a single coin.
                        int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_double_m, R.string.partie_en_cours_deplacement_double_f);
                        String phraseInfo = String.format(context.getResources().getString(id), listeDes.get(0).getResultat());
                        resultatStepJeu.infosALogguer.add(phraseInfo);
                    }

                    // The second die is dropped, so a double moves by one die's value only.
                    // Example: 4 and 4 gives a reach worked out from a single 4. This also removes
                    // it from the list behind a Rapide view.
                    listeDes.remove(1);
                    // The player's coins changed in each branch above, so the player is queued for
                    // saving just after.
                    casesSelectionnablesPourLeJoueurEnDeplacement = UtilitaireMouvements.casesAtteignales(stickyMoteur.getStickyPartieId(), joueurEnDeplacement, listeDes, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes(), stickyMoteur.getGestionnaireObstacles(), stickyMoteur.getVersionMoteur());

                    // Mise à jour du data wrapper :
                    DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurEnDeplacement);
                }
            }
        } else {

            // Déplacement normal :
            casesSelectionnablesPourLeJoueurEnDeplacement = UtilitaireMouvements.casesAtteignales(stickyMoteur.getStickyPartieId(), joueurEnDeplacement, listeDes, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes(), stickyMoteur.getGestionnaireObstacles(), stickyMoteur.getVersionMoteur());

            // The message depends on how many dice were kept. A single die uses the message
            // without gender forms.
            if(listeDes.size() > 1) {

                int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_deplacement_normal_m, R.string.partie_en_cours_deplacement_normal_f);
                String phraseInfo = String.format(context.getResources().getString(id), String.valueOf(listeDes.get(0).getResultat()), String.valueOf(listeDes.get(1).getResultat()));
                resultatStepJeu.infosALogguer.add(phraseInfo);
            } else {

                String phraseInfo = String.format(context.getResources().getString(R.string.partie_en_cours_deplacement_normal_1_de), String.valueOf(listeDes.get(0).getResultat()));
                resultatStepJeu.infosALogguer.add(phraseInfo);
            }
        }

        // Ajout des cases "chemin" avec points d'intérêts on ne peut pas aller directement et ajout à la liste des cases qui pourront être demandées au Joueur
        UtilitaireMouvements.ajouterCasesAvecPointDInteretAListeCasesSelectionnables(joueurEnDeplacement, stickyMoteur.getVersionMoteur(), stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes(), stickyMoteur.getStickyPartieId(), stickyMoteur.getGestionnaireObstacles(), casesSelectionnablesPourLeJoueurEnDeplacement);

        // The moving player picks among the reachable squares, plus the path squares with points
        // of interest added just above.
        resultatStepJeu.demanderSelectionCases(casesSelectionnablesPourLeJoueurEnDeplacement, joueurEnDeplacement.getId());

        return resultatStepJeu;
    }

    /**
     * Mouvement bonus aléatoire (1D3) suite à un As du volant
     * @param valeursDes
     * @return
     */
    private ResultatStepJeu gererResultatPourAsDuVolant(Map<TypeDes, List<ResultatDe>> valeursDes) {
        // Handles the 1D3 bonus move after an As du volant. The player to move comes from the
        // action-resolution slot, not from the current moving player.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        // Reading the action-resolution player also clears that slot, so it can be read only once
        // per step.
        Joueur joueurEnDeplacement = stickyMoteur.getAndResetJoueurEnCoursDeResolutionDAction();
        // Marks this player as moving with type AsDuVolant before the reach is worked out.
        stickyMoteur.setJoueurEnDeplacement(joueurEnDeplacement, TypesDeplacement.AsDuVolant);
        // Set to the same reason as a normal move, so the chosen square is handled like any other
        // move.
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_deplacementNormal);
        // Only the D3 results are used. The first one gives the number of squares in the message.
        List<ResultatDe> listeDes = valeursDes.get(TypeDes.D3);
        List<CaseSelectionnableInformations> casesSelectionnablesPourLeJoueurEnDeplacement = UtilitaireMouvements.casesAtteignales(stickyMoteur.getStickyPartieId(), joueurEnDeplacement, listeDes, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes(), stickyMoteur.getGestionnaireObstacles(), stickyMoteur.getVersionMoteur());

        String phraseInfo = String.format(context.getResources().getString(R.string.partie_en_cours_deplacement_deplacementbonus_asduvolant_x_cases), String.valueOf(listeDes.get(0).getResultat()));
        resultatStepJeu.infosALogguer.add(phraseInfo);

        // The moving player picks the destination from the squares the D3 reaches.
        resultatStepJeu.demanderSelectionCases(casesSelectionnablesPourLeJoueurEnDeplacement,joueurEnDeplacement.getId());

        return resultatStepJeu;
    }

    /**
     * Gain d'un cadeau lors du passage sur une case objet durant un déplacement, puis poursuite du déplacement
     * @param valeursDes
     * @return
     */
    private ResultatStepJeu gererResultatPourObtentionCadeauDurantDeplacement(Map<TypeDes, List<ResultatDe>> valeursDes) {
        // Handles a gift roll made when the moving player stops on an item square during a move.
        // The sticky then carries on to the next stop or to the end of the move.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        Joueur joueurEnDeplacement = stickyMoteur.getJoueurEnDeplacement();
        // Only the first DKDO result is used.
        List<ResultatDe> listeDesPourGainDeCadeau = valeursDes.get(TypeDes.DKDO);
        int resultat = listeDesPourGainDeCadeau.get(0).getResultat();
        // A gift roll must lie between 2 and 12. Any other value stops the game with an exception
        // before a gift is given.
        if(resultat < 2 || resultat > 12) {
            throw new RuntimeException("GestionnaireResultatLancerDes::ajouterCadeauAJoueur() : resultat des dé <2 ou > 12 : " + resultat + " " + listeDesPourGainDeCadeau.get(0).toString());
        }
        // The gift and its log lines are written into resultatStepJeu by the gift manager.
        gestionnaireObtentionObjets.ajouterCadeauAJoueur(joueurEnDeplacement, resultat, resultatStepJeu);

        // Puis on complete le résultat avec les données (informations de sélection de case et suite du déplacement) relatives au déplacement :
        StickyMoteur.RaisonAttenteRetourMoteurGraphique raisonAttenteRetourMoteurGraphique = StickyMoteur.RaisonAttenteRetourMoteurGraphique.FinDeDeplacementIntermediaire_surCaseObjet;

        // 1er cas : il reste des cases d'arrêt pour cadeau, le déplacement se poursuit vers la première
        if(stickyMoteur.getListeCasesArretPourCadeau().size() > 0) {
            // If stops on item squares remain, the sticky moves to the first of them. The waiting
            // reason then makes the arrival count as an intermediate end of move on an item
            // square.
            resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), (CaseSelectionnableInformations) stickyMoteur.getListeCasesArretPourCadeau().get(0), false);
            // The skid flag is copied from the player's last move type, so the animation stays the
            // same while it goes on.
            if(TypesDeplacement.Derapage.equals(joueurEnDeplacement.getDernierDeplacement())) {
                resultatStepJeu.deplacerSticky.setEstUnDerapage();
            }
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(raisonAttenteRetourMoteurGraphique);
        } else {
            // If no item stops remain, the sticky goes to the final square of the move.
            resultatStepJeu.deplacerSticky = new ResultatStepJeu.InformationsDeplacementSticky(joueurEnDeplacement.getId(), stickyMoteur.getFinDeplacementJoueur(), false);
            if(TypesDeplacement.Derapage.equals(joueurEnDeplacement.getDernierDeplacement())) {
                resultatStepJeu.deplacerSticky.setEstUnDerapage();
            }
            // The waiting reason becomes the end-of-move type already stored for this move, so the
            // arrival is handled the same way as a move with no gift stop.
            stickyMoteur.setRaisonAttenteRetourMoteurGraphique(stickyMoteur.getTypeFinDeDeplacementEnCours());
        }

        return resultatStepJeu;
    }

    /**
     * Résultat de jet de dé en combat
     * @param valeursDes
     * @param raison
     * @return
     */
    private ResultatStepJeu gererResultatPourVainqueurCombat(Map<TypeDes, List<ResultatDe>> valeursDes, RaisonAttenteRetourMoteurGraphique raison) {
        // Combat results are worked out entirely by the combat manager, which also builds the
        // returned step.
        return gestionnaireCombat.calculerResultatCombat(valeursDes, raison);
    }



    /**
     * Résultat de jet de dé pour le vol d'un piège
     * @param valeursDes
     * @return
     */
    private ResultatStepJeu gererResultatPourVolPiege(Map<TypeDes, List<ResultatDe>> valeursDes) {

        // Trap theft is fully handled by the obstacle manager.
        return gestionnaireObstacles.surResultatDeVolPiege(valeursDes);

    }

    /**
     * Résultat de jet de vol contre un autre joueur
     * @param valeursDes
     * @return
     */
    private ResultatStepJeu gererResultatPourVolObjet(Map<TypeDes, List<ResultatDe>> valeursDes) {
        // Resolves a theft attempt between two players. Both players come from single-read slots
        // on the sticky engine.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        String phraseInfo;

        // Both reads clear their slot, so the thief and the victim are known only inside this
        // call.
        Joueur joueurQuiEffectueLeVol = stickyMoteur.getAndResetJoueurEnCoursDeResolutionDAction();
        Joueur joueurQuiSubitLeVol = stickyMoteur.getAndResetJoueurVictimeDUnVol();

        // Only the first DVOL result counts. The success threshold is the first parameter set for
        // the DVOL die.
        ResultatDe dVol = valeursDes.get(TypeDes.DVOL).get(0);
        int seuilAtteindre = (int) stickyMoteur.getParametrageDes().getParametrageDes(TypeDes.DVOL).get(0);
        // Si le dé fait less que le parametrage défini :
        if(dVol.getResultat() < seuilAtteindre) {

            // A failed attempt only adds to the thief's count of missed thefts and logs a message
            // with no placeholder filled.
            int id = joueurQuiEffectueLeVol.ressourceSelonSexe(R.string.partie_en_cours_resultat_combat_tentative_vol_echec_m, R.string.partie_en_cours_resultat_combat_tentative_vol_echec_f);
            phraseInfo = stickyMoteur.getMoteurGraphique().getResources().getString(id);
            joueurQuiEffectueLeVol.incrementerNbVolsRates();
        } else {

            // On success the loaded message holds a placeholder, filled further down with the name
            // of the stolen item.
            int id = joueurQuiEffectueLeVol.ressourceSelonSexe(R.string.partie_en_cours_resultat_combat_tentative_vol_succes_m, R.string.partie_en_cours_resultat_combat_tentative_vol_succes_f);
            phraseInfo = stickyMoteur.getMoteurGraphique().getResources().getString(id);

            // Vol de l'objet le plus rare si le résultat atteint un seuil déduit du paramétrage :
            int seuilDesSixPourPriseArme = 100 - Math.round((100-seuilAtteindre)*0.1f);
            Objet o = null;
            // The threshold for taking the rarest item sits near the top of the range: 100 -
            // round((100 - threshold) * 0.1). Example: a threshold of 60 gives 100 - 4 = 96. A
            // roll from 96 takes the rarest item, and 60 to 95 takes the least rare.
            if(dVol.getResultat() >= seuilDesSixPourPriseArme) {
                // Rarity is judged against the thief's character profile for this engine version.
                o = joueurQuiSubitLeVol.getObjetStandardLePlusRare(joueurQuiEffectueLeVol.getPersonnage().getProfil(stickyMoteur.getVersionMoteur()), stickyMoteur.getVersionMoteur());
            } else {
                o = joueurQuiSubitLeVol.getObjetStandardLeMoinsRare(joueurQuiEffectueLeVol.getPersonnage().getProfil(stickyMoteur.getVersionMoteur()), stickyMoteur.getVersionMoteur());
            }
            // The victim loses one item of that type by type. The thief gets a new Objet of the
            // same type that it owns, rather than the victim's instance.
            joueurQuiSubitLeVol.retirerObjet(o.getTypeObjet());

            joueurQuiEffectueLeVol.ajouterObjet(new Objet(o.getTypeObjet(), joueurQuiEffectueLeVol));
            // The victim is saved only on success, because it changes only then.
            DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurQuiSubitLeVol);

            // Each stolen type maps to its own item name in the message.
            switch(o.getTypeObjet()) {
                case Piece:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_piece)); break;
                case Etoile:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_trefle)); break;
                case Champi:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_bouteille)); break;
                case ChampiDore:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_seringue)); break;
                case Eclair:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_anneau_de_foudre)); break;
                case Klaxon:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_bouclier)); break;
                case Piege:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_piege)); break;
                case CarapaceVerte:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_lance_magique)); break;
                case CarapaceRouge:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_hache_magique)); break;
                case CarapaceBleue:  phraseInfo = String.format(phraseInfo, stickyMoteur.getMoteurGraphique().getResources().getString(R.string.vol_anneau_de_feu)); break;
                default: break;
            }
        }
        // The thief is saved on both outcomes, since either its missed-theft count or its items
        // changed.
        DonneesASauvegarder.getInstance().ajouterJoueurASauvegarder(joueurQuiEffectueLeVol);

        // Puis on passe la main au joueur suivant :
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(RaisonAttenteRetourMoteurGraphique.PasEnAttente);
        // No square selection is requested, so the returned step carries only the log message. The
        // sticky engine is no longer waiting.
        resultatStepJeu.infosALogguer.add(phraseInfo);

        return resultatStepJeu;
    }

    /**
     * Emprunt d'un raccourci
     * Le message indique si le déplacement obtenu est un déplacement arrière ou avant
     * @param valeursDes
     * @return
     */
    private ResultatStepJeu gererResultatPourRaccourci(Map<TypeDes, List<ResultatDe>> valeursDes) {
        // Handles a shortcut roll. It works out one destination, or two with the
        // MaitriseDesRaccourcis rule, and decides who picks the square.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        // The next square selection is handled as a shortcut move.
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_Raccourci);
        String phraseInfo;

        // The action-resolution slot holds the player taking the shortcut. Reading it clears the
        // slot, and the player becomes the moving player with type PriseRaccourci.
        Joueur joueurEnDeplacement = stickyMoteur.getAndResetJoueurEnCoursDeResolutionDAction();
        stickyMoteur.setJoueurEnDeplacement(joueurEnDeplacement, TypesDeplacement.PriseRaccourci);

        // The first D10 always decides the first destination.
        List<ResultatDe> listeDes = valeursDes.get(TypeDes.D10);
        int resultatMaitrise1 = listeDes.get(0).getResultat();
        // -1 stays when there is no second die.
        int resultatMaitrise2 = -1;

        // With MaitriseDesRaccourcis a second D10 is read at index 1, so it must have been rolled.
        boolean maitriseRaccourciActif = joueurEnDeplacement.getPersonnage().getListeReglesSpeciales(stickyMoteur.getVersionMoteur()).contains(ReglesSpeciales.MaitriseDesRaccourcis);
        if(maitriseRaccourciActif) {
            // Le dé maitrise des raccourcis est forcement lancé en seconde position
            resultatMaitrise2 = valeursDes.get(TypeDes.D10).get(1).getResultat();
        }

        // The vertical count is taken from the player's current square. A count above zero uses
        // the positive messages, and zero or below uses the negative ones with its absolute value.
        CaseSelectionnableInformations case1 = UtilitaireMouvements.caseAtteignaleSuiteARaccourci(stickyMoteur, stickyMoteur.getStickyPartieId(), joueurEnDeplacement.getPositionSurPlateau(), resultatMaitrise1, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        int nombreCasesDeplacement1 = UtilitaireMouvements.calculerNombreCasesDeplacementVertical(joueurEnDeplacement.getPositionSurPlateau(), case1, stickyMoteur.getNbLignes());

        // Without mastery these stay empty, and only case1 is offered.
        CaseSelectionnableInformations case2 = null;
        int nombreCasesDeplacement2 = 0;
        List<CaseSelectionnableInformations> caseSelectionnableInformations =  null;

        // On traite le cas des maitres des racourcis avec le 2è dé différent du 1er :
        if(maitriseRaccourciActif) {
            case2 = UtilitaireMouvements.caseAtteignaleSuiteARaccourci(stickyMoteur, stickyMoteur.getStickyPartieId(), joueurEnDeplacement.getPositionSurPlateau(), resultatMaitrise2, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
            nombreCasesDeplacement2 = UtilitaireMouvements.calculerNombreCasesDeplacementVertical(joueurEnDeplacement.getPositionSurPlateau(), case2, stickyMoteur.getNbLignes());
            // Both destinations are offered, in die order, even when they are the same square.
            caseSelectionnableInformations = new ArrayList<>();
            caseSelectionnableInformations.add(case1);
            caseSelectionnableInformations.add(case2);

            // Two different forward counts show both values. Two counts of zero or less show one
            // value if equal and both if not. Any other case shows the larger count alone.
            // Example: 3 and -2 gives the positive message with 3, and 4 and 4 gives it with 4.
            if(nombreCasesDeplacement1 > 0 && nombreCasesDeplacement2 > 0 && nombreCasesDeplacement1 != nombreCasesDeplacement2) {
                phraseInfo = String.format(context.getResources().getString(R.string.partie_en_cours_raccourci_maitrise_positif_x2), nombreCasesDeplacement1, nombreCasesDeplacement2);
            } else if (nombreCasesDeplacement1 <= 0 && nombreCasesDeplacement2 <= 0) {
                if(nombreCasesDeplacement1 == nombreCasesDeplacement2) {

                    int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_raccourci_maitrise_negatif_m, R.string.partie_en_cours_raccourci_maitrise_negatif_f);
                    phraseInfo = String.format(context.getResources().getString(id), Math.abs(nombreCasesDeplacement1));
                } else {

                    int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_raccourci_maitrise_negatif_x2_m, R.string.partie_en_cours_raccourci_maitrise_negatif_x2_f);
                    phraseInfo = String.format(context.getResources().getString(id), Math.abs(nombreCasesDeplacement1), Math.abs(nombreCasesDeplacement2));
                }
            } else {
                phraseInfo = String.format(context.getResources().getString(R.string.partie_en_cours_raccourci_maitrise_positif), Math.max(nombreCasesDeplacement1, nombreCasesDeplacement2));
            }
        } else {
            // Without mastery, the single count picks a forward or backward message.
            if(nombreCasesDeplacement1 > 0) {

                int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_raccourci_subi_positif_m, R.string.partie_en_cours_raccourci_subi_positif_f);
                phraseInfo = String.format(context.getResources().getString(id), nombreCasesDeplacement1);
            } else {

                int id = joueurEnDeplacement.ressourceSelonSexe(R.string.partie_en_cours_raccourci_subi_negatif_m, R.string.partie_en_cours_raccourci_subi_negatif_f);
                phraseInfo = String.format(context.getResources().getString(id), Math.abs(nombreCasesDeplacement1));
            }
        }
        resultatStepJeu.infosALogguer.add(phraseInfo);


        // On test si le joueur peut faire la séleciton de la case à laquelle il doit se déplacer ou non
        boolean clicSurCase = !stickyMoteur.interactionPeutEtreJoueePourAdversaire(joueurEnDeplacement, Collections.emptyList()) || (maitriseRaccourciActif && resultatMaitrise1 != resultatMaitrise2);
        if(clicSurCase) {

            // Choix de la case par le joueur :
            if(!maitriseRaccourciActif) {
                // Without mastery the only choice is case1.
                resultatStepJeu.demanderSelectionCases(case1, joueurEnDeplacement.getId());
            } else {
                // With mastery both candidates are offered.
                resultatStepJeu.demanderSelectionCases(caseSelectionnableInformations, joueurEnDeplacement.getId());
            }
            // The shortcut indications are worked out from the square the player leaves.
            resultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsRaccourci(stickyMoteur, joueurEnDeplacement.getPositionSurPlateau(), stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        } else {

            // Choix de la case par l'adversaire :
            ResultatStepJeu futurResultat = new ResultatStepJeu();
            // When the opponent decides, the active player is asked to pick, and only case1 is
            // offered, even with mastery and equal dice.
            futurResultat.demanderSelectionCases(case1, stickyMoteur.getJoueurActif().getId());
            futurResultat.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsRaccourci(stickyMoteur, joueurEnDeplacement.getPositionSurPlateau(), stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());

            // The pending step is stored on the sticky engine before the returned step is adapted
            // to the opponent's interaction.
            stickyMoteur.setFuturResultatStepJeu(futurResultat);
            // The step returned now is whatever the sticky engine builds from the current log and
            // the pending step.
            resultatStepJeu = stickyMoteur.majResultatStepJeuPourInteractionJoueeParAdversaire(resultatStepJeu, futurResultat, joueurEnDeplacement);

        }

        return resultatStepJeu;
    }

    /**
     * Emprunt d'un gros choc
     * @param valeursDes
     * @return
     */
    private ResultatStepJeu gererResultatPourGrosChoc(Map<TypeDes, List<ResultatDe>> valeursDes) {
        // Handles a big shock from one D10. The destination square and the log message both come
        // from caseAtteignaleSuiteAChoc.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        // The next square selection is handled as a shock move.
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_choc);
        // Reading the action-resolution player clears that slot, and the player becomes the moving
        // player with type GrosChoc.
        Joueur joueurEnDeplacement = stickyMoteur.getAndResetJoueurEnCoursDeResolutionDAction();
        stickyMoteur.setJoueurEnDeplacement(joueurEnDeplacement, TypesDeplacement.GrosChoc);

        List<ResultatDe> listeDes = valeursDes.get(TypeDes.D10);
        // Only the first D10 result is used.
        int resultat = listeDes.get(0).getResultat();

        Pair<CaseSelectionnableInformations, String> retourCaseAtteignableSuiteAChoc = UtilitaireMouvements.caseAtteignaleSuiteAChoc(stickyMoteur.getMoteurGraphique(), stickyMoteur, stickyMoteur.getStickyPartieId(), IndicationsChocOuRaccourci.TypeChocOuRaccourci.GrosChoc, joueurEnDeplacement, resultat, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());

        // The message returned with the square is logged as it is.
        String phraseInfo = retourCaseAtteignableSuiteAChoc.second;
        resultatStepJeu.infosALogguer.add(phraseInfo);

        // The moving player picks the square unless the interaction can be played by the opponent.
        if(!stickyMoteur.interactionPeutEtreJoueePourAdversaire(joueurEnDeplacement, Collections.emptyList())) {

            resultatStepJeu.demanderSelectionCases(retourCaseAtteignableSuiteAChoc.first, joueurEnDeplacement.getId());
            // The indications for the big shock are worked out for the moving player.
            resultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsGrosChoc(stickyMoteur, joueurEnDeplacement, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        } else {
            // Choix de la case par l'adversaire :
            ResultatStepJeu futurResultat = new ResultatStepJeu();
            // When the opponent decides, the active player is asked to pick the same single
            // square.
            futurResultat.demanderSelectionCases(retourCaseAtteignableSuiteAChoc.first, stickyMoteur.getJoueurActif().getId());
            futurResultat.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsGrosChoc(stickyMoteur, joueurEnDeplacement, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());

            // The step returned now is built by the sticky engine from the current log and this
            // pending step.
            resultatStepJeu = stickyMoteur.majResultatStepJeuPourInteractionJoueeParAdversaire(resultatStepJeu, futurResultat, joueurEnDeplacement);

        }

        return resultatStepJeu;
    }

    /**
     * Emprunt d'un petit choc
     * @param valeursDes
     * @return
     */
    private ResultatStepJeu gererResultatPourPetitChoc(Map<TypeDes, List<ResultatDe>> valeursDes) {
        // Same flow as the big shock, but driven by one D6 and using the small-shock type and
        // indications.
        ResultatStepJeu resultatStepJeu = new ResultatStepJeu();
        resultatStepJeu.infosALogguer = new ArrayList<>();

        // The next square selection is handled as a shock move, like the big shock.
        stickyMoteur.setRaisonAttenteRetourMoteurGraphique(StickyMoteur.RaisonAttenteRetourMoteurGraphique.ResultatSelectionCase_choc);
        Joueur joueurEnDeplacement = stickyMoteur.getAndResetJoueurEnCoursDeResolutionDAction();
        // Reading the action-resolution player clears that slot, and the player becomes the moving
        // player with type PetitChoc.
        stickyMoteur.setJoueurEnDeplacement(joueurEnDeplacement, TypesDeplacement.PetitChoc);

        List<ResultatDe> listeDes = valeursDes.get(TypeDes.D6);
        // Only the first D6 result is used.
        int resultat = listeDes.get(0).getResultat();

        Pair<CaseSelectionnableInformations, String> retourCaseAtteignableSuiteAChoc = UtilitaireMouvements.caseAtteignaleSuiteAChoc(stickyMoteur.getMoteurGraphique(), stickyMoteur, stickyMoteur.getStickyPartieId(), IndicationsChocOuRaccourci.TypeChocOuRaccourci.PetitChoc, joueurEnDeplacement, resultat, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());

        // The message returned with the square is logged as it is.
        String phraseInfo = retourCaseAtteignableSuiteAChoc.second;
        resultatStepJeu.infosALogguer.add(phraseInfo);

        // The moving player picks the square unless the interaction can be played by the opponent.
        if(!stickyMoteur.interactionPeutEtreJoueePourAdversaire(joueurEnDeplacement, Collections.emptyList())) {

            resultatStepJeu.demanderSelectionCases(retourCaseAtteignableSuiteAChoc.first, joueurEnDeplacement.getId());
            // The indications for the small shock are worked out for the moving player.
            resultatStepJeu.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsPetitChoc(stickyMoteur, joueurEnDeplacement, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());
        } else {
            // Choix de la case par l'adversaire :
            ResultatStepJeu futurResultat = new ResultatStepJeu();
            // When the opponent decides, the active player is asked to pick the same single
            // square.
            futurResultat.demanderSelectionCases(retourCaseAtteignableSuiteAChoc.first, stickyMoteur.getJoueurActif().getId());
            futurResultat.indicationsChocOuRaccourci = UtilitaireMouvements.calculerIndicationsPetitChoc(stickyMoteur, joueurEnDeplacement, stickyMoteur.getNbLignes(), stickyMoteur.getNbColonnes());

            // The step returned now is built by the sticky engine from the current log and this
            // pending step.
            resultatStepJeu = stickyMoteur.majResultatStepJeuPourInteractionJoueeParAdversaire(resultatStepJeu, futurResultat, joueurEnDeplacement);
        }

        return resultatStepJeu;
    }
}
