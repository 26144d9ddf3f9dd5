package com.alvabex.fantasyracing.moteurdejeu;

import android.os.Looper;
import android.os.Message;

import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;
import com.alvabex.fantasyracing.interfacesMoteurs.objectbox.ObjectBox;
import com.alvabex.fantasyracing.interfacesMoteurs.sortiesMoteurJeu.ResultatStepJeu;
import com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages.MoteurGraphiqueMoteurDeJeuMsgs;
import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import org.junit.Assume;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The local game of StickyMoteur.debutDePartieLocale, driven from the screen's side: each touch and
 * each end of animation becomes the message MoteurGraphique sends, handled by StickyMoteurHandler on
 * the test's thread. The screen itself is built but not started; the engine's answers to it stay
 * queued. The lines the game console would show are kept in console.
 */
final class PartieLocale {

    final MoteurGraphique ecran;
    final StickyMoteur moteur;
    final List<String> console = new ArrayList<>();
    private final StickyMoteurHandler handler;

    PartieLocale() {
        // The engine stores everything in ObjectBox, whose JVM library ships for x86-64 only.
        try {
            ObjectBox.get().removeAllObjects();
        } catch (LinkageError e) {
            Assume.assumeNoException(e);
        }
        ecran = Robolectric.buildActivity(MoteurGraphique.class).get();
        moteur = new StickyMoteur(ecran);
        moteur.debutDePartieLocale();
        handler = new StickyMoteurHandler(Looper.getMainLooper(), moteur, ecran);
    }

    /**
     * Plays steps until one asks the player something, reporting the end of each animation the
     * way the screen does; null once the game is over.
     */
    ResultatStepJeu attendreInteraction() {
        for (int i = 0; i < 200 && !moteur.partieEstTerminee(); i++) {
            envoyer(MoteurGraphiqueMoteurDeJeuMsgs.JouerStep, null, null);
            ResultatStepJeu resultat = moteur.getResultatStepJeuCalcule();
            if (resultat == null) {
                continue;
            }
            if (resultat.infosALogguer != null) {
                console.addAll(resultat.infosALogguer);
            }
            if (resultat.demandeInteractionAuJoueur()) {
                return resultat;
            }
            if (resultat.deplacerSticky != null) {
                envoyer(MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementJoueur, null, null);
            } else if (resultat.objetAAnimerSurChemin != null) {
                envoyer(MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementObjet, null, null);
            } else if (resultat.isMoteurDeJeuEnAttenteDeNotifFinAnimChoc()) {
                envoyer(MoteurGraphiqueMoteurDeJeuMsgs.FinAnimationChocs, null, null);
            } else if (resultat.centrerCameraSurSticky != null) {
                envoyer(MoteurGraphiqueMoteurDeJeuMsgs.FinDeplacementCamera, null, null);
            }
        }
        if (moteur.partieEstTerminee()) {
            return null;
        }
        throw new AssertionError("le moteur ne demande plus rien au joueur");
    }

    /**
     * The dice track's result: the values are given to the asked dice in the order of TypeDes, one
     * value per die (the sum for a die made of several).
     */
    void lancerLesDes(ResultatStepJeu demande, int... valeurs) {
        Map<TypeDes, List<ResultatDe>> resultats = new EnumMap<>(TypeDes.class);
        int i = 0;
        for (TypeDes type : TypeDes.values()) {
            if (demande.desALancer.containsKey(type)) {
                List<ResultatDe> des = new ArrayList<>();
                for (int n = 0; n < demande.desALancer.get(type); n++, i++) {
                    des.add(new ResultatDe(type, valeurs[i], Collections.singletonList(valeurs[i])));
                }
                resultats.put(type, des);
            }
        }
        moteur.setResultatDes(resultats);
        envoyer(MoteurGraphiqueMoteurDeJeuMsgs.ResultatLancerDeDes, null, null);
    }

    /** A tap on an offered cell, taking its first path if it has any, as SelectionneurCases hands it on. */
    void selectionnerCase(ResultatStepJeu demande, SPoint coordonnees) {
        CaseSelectionnableInformations choisie = caseOfferte(demande.getDemanderSelectionCases(), coordonnees);
        moteur.setResultatSelectionCases(new ArrayList<>(Collections.singletonList(choisie)));
        envoyer(MoteurGraphiqueMoteurDeJeuMsgs.ResultatSelectionCase, null, null);
    }

    /** AfficheurChoixAction: "do nothing". */
    void neRienFaire() {
        envoyer(MoteurGraphiqueMoteurDeJeuMsgs.ActionNeRienFaire, null, null);
    }

    /** AfficheurChoixAction then SelectionneurCases: move to one of the offered cells. */
    void seDeplacer(ResultatStepJeu choix, SPoint coordonnees) {
        moteur.setResultatSelectionCase(caseOfferte(CaseSelectionnableInformations.getBox()
                .get(choix.choixPourAction.listeIdsCaseSelectionnablePourActionDeplacement), coordonnees));
        envoyer(MoteurGraphiqueMoteurDeJeuMsgs.ActionDeplacement, null, null);
    }

    /** AfficheurChoixAction then SelectionneurObjets: use this object, held by this player. */
    void utiliserObjet(Objet.TypeObjet type, Joueur proprietaire) {
        envoyer(MoteurGraphiqueMoteurDeJeuMsgs.ActionObjet, proprietaire.getId(), type.getId());
    }

    /** SelectionneurChemin: the path the player traced, validated. */
    void selectionnerChemin(SPoint... chemin) {
        moteur.setResultatSelectionChemin(new ArrayList<>(Arrays.asList(chemin)));
        envoyer(MoteurGraphiqueMoteurDeJeuMsgs.ResultatSelectionChemin, null, null);
    }

    /** AfficheurChoixKlaxon: use the horn or take the hit. */
    void choisirKlaxon(boolean utiliser) {
        envoyer(MoteurGraphiqueMoteurDeJeuMsgs.ChoixUtilisationKlaxon, null, utiliser ? 1 : 0);
    }

    Joueur joueur(String nom) {
        for (Joueur joueur : moteur.recupererListeJoueurs()) {
            if (joueur.getNom().equals(nom)) {
                return joueur;
            }
        }
        throw new AssertionError(nom);
    }

    /** Hector, or Ivan when Hector is the one playing: an opponent for the active player. */
    Joueur adversaire() {
        Joueur hector = joueur("Hector");
        return moteur.getJoueurActif() == hector ? joueur("Ivan") : hector;
    }

    /** The player as stored in ObjectBox. */
    static Joueur joueurEnregistre(Joueur joueur) {
        return Joueur.getBox().get(joueur.getId());
    }

    static List<SPoint> coordonnees(List<CaseSelectionnableInformations> cases) {
        List<SPoint> liste = new ArrayList<>();
        for (CaseSelectionnableInformations c : cases) {
            liste.add(c.getCoordonneesCase());
        }
        return liste;
    }

    private static CaseSelectionnableInformations caseOfferte(List<CaseSelectionnableInformations> cases, SPoint coordonnees) {
        for (CaseSelectionnableInformations c : cases) {
            if (c.getCoordonneesCase().equals(coordonnees)) {
                if (c.getListeMouvementsAutorises() != null && !c.getListeMouvementsAutorises().isEmpty()) {
                    c.setMouvementSelectionne(c.getListeMouvementsAutorises().get(0));
                }
                return c;
            }
        }
        throw new AssertionError(coordonnees + " n'est pas proposée parmi " + coordonnees(cases));
    }

    /** Same message as MoteurGraphique.envoyerMsgMoteurDeJeu builds. */
    private void envoyer(MoteurGraphiqueMoteurDeJeuMsgs id, Object obj, Integer arg1) {
        Message message = Message.obtain();
        message.what = id.getMsgId();
        if (obj != null) {
            message.obj = obj;
        }
        if (arg1 != null) {
            message.arg1 = arg1;
        }
        handler.handleMessage(message);
    }
}
