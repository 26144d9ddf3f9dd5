/*
 * Tracks one turn of play as a four-state cycle. avancerSequencement moves exactly one step, from
 * 1 to 2 to 3 to 4 and back to 1. MoteurGraphiqueHandler checks for states 2 and 4 before
 * advancing on engine messages. resetSequencement returns to state 1 and forceEtat jumps to any
 * state. Both log the new state locally and to Firebase.
 */
package com.alvabex.fantasyracing.moteurgraphique.jeu;

import com.alvabex.fantasyracing.StickyApp;

public class SequencementTourDeJeu {

    private static final String LOG_TAG = "SequencementTourDeJeu";

	// États successifs du séquencement d'un tour de jeu, parcourus en boucle
	public enum EtatsSequencementTourDeJeu {
        StepJeuALancer(1),
        EnAttenteResultatStepJeu(2),
        ResultatStepJeuPret(3),
        EnAttenteTraitementStepGraphique(4);

        EtatsSequencementTourDeJeu(int index) {
            this.index = index;

        }
        public int getIndex() {
            return index;
        }

        /**
         * Used only to label the state in log messages.
         */
        int index;
    }


    /**
     * Starts at StepJeuALancer and is changed only by reset, force and advance.
     */
    private EtatsSequencementTourDeJeu etatCourant;

    public SequencementTourDeJeu() {
        etatCourant = EtatsSequencementTourDeJeu.StepJeuALancer;
    }

    public EtatsSequencementTourDeJeu getEtatCourant() {
        return etatCourant;
    }

    public void resetSequencement() {
        etatCourant = EtatsSequencementTourDeJeu.StepJeuALancer;

        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Reset état sequencement, nouvel état : [" + etatCourant.getIndex() + "] " + etatCourant);
    }

    /**
     * Skips the cycle order entirely, so any state can follow any other.
     */
    public void forceEtat(EtatsSequencementTourDeJeu nouvelEtat) {
        etatCourant = nouvelEtat;

        StickyApp.logLocalEtFirebase(LOG_TAG, "MoteurGraphique - ", "Forcer état sequencement, nouvel état : [" + etatCourant.getIndex() + "] " + etatCourant);
    }



    /**
     * Each case moves to the next state. From EnAttenteTraitementStepGraphique (4) it wraps to
     * StepJeuALancer (1), so repeated calls loop forever through the four states.
     */
    public void avancerSequencement() {

        switch (etatCourant) {
            case StepJeuALancer:
                etatCourant = EtatsSequencementTourDeJeu.EnAttenteResultatStepJeu; break;

            case EnAttenteResultatStepJeu:
                etatCourant = EtatsSequencementTourDeJeu.ResultatStepJeuPret; break;

            case ResultatStepJeuPret:
                etatCourant = EtatsSequencementTourDeJeu.EnAttenteTraitementStepGraphique; break;

            case EnAttenteTraitementStepGraphique:
                etatCourant = EtatsSequencementTourDeJeu.StepJeuALancer; break;

        }
        // Logs after every advance, including the wrap from 4 back to 1.
        StickyApp.logLocalEtFirebase(LOG_TAG, "MultiThread - MoteurGraphique - ", "Avancement sequencement, nouvel état : [" + etatCourant.getIndex() + "] " + etatCourant);
    }


}
