/*
 * Runs one background fetch at a time of the next CloudInteraction for a game id, tracked by a
 * three-state step field. gererInteractionsDistantes starts a fetch only from the not-started
 * state. The inner callback either stores the result and marks it ready, or resets to not-started
 * on a null result, a repeated objectId or an error, so the next call retries. Callers poll
 * isInteractionPrete, read getProchaineCIAJouer, and call rejeuInteractionTermine once it is
 * played to allow the next fetch.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils.interaction;

import com.alvabex.fantasyracing.TaskRunner;
import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;
import com.alvabex.fantasyracing.cloudcode.localdata.RecuperateurProchaineCloudInteraction;

/**
 * Classe s'occupant de gérer la récupération de la prochainCI à jouer
 */
public class GestionnaireRecupProchaineCI {

    /**
     * Fetch lifecycle: not started (a call may launch), in progress (further calls launch
     * nothing), finished (a result is waiting to be played).
     */
    private enum StepRecuperationProchaineCI {
        RecupNondemarree,
        RecupEnCours,
        RecupTerminee
    }

    /**
     * Last interaction accepted by the callback, null until the first one; it is kept after
     * rejeuInteractionTermine so the next result can be compared against it.
     */
    CloudInteraction prochaineCIAJouer = null;

    String objIdPartie;

    RecuperateurProchaineCloudInteraction recuperateurProchaineCloudInteraction;

    CallbackRecupProchaineCI callbackRecupProchaineCI;
    GestionnaireRecupProchaineCI.StepRecuperationProchaineCI stepRecuperationProchaineCI;
    TaskRunner tacheRecuperationProchaineCI;


    public GestionnaireRecupProchaineCI(String objIdPartie) {
        this.objIdPartie = objIdPartie;

        this.recuperateurProchaineCloudInteraction = new RecuperateurProchaineCloudInteraction(objIdPartie);

        this.callbackRecupProchaineCI = new CallbackRecupProchaineCI();

        this.stepRecuperationProchaineCI = StepRecuperationProchaineCI.RecupNondemarree;

        tacheRecuperationProchaineCI = new TaskRunner();
    }


    public CloudInteraction getProchaineCIAJouer() {
        return prochaineCIAJouer;
    }



    public void gererInteractionsDistantes()
    {
        if (this.stepRecuperationProchaineCI == StepRecuperationProchaineCI.RecupNondemarree)
        {
            this.stepRecuperationProchaineCI = StepRecuperationProchaineCI.RecupEnCours;

            // The step is switched to in-progress before launching, so repeated calls while the
            // task runs start no second fetch.
            tacheRecuperationProchaineCI.executeAsync(recuperateurProchaineCloudInteraction, callbackRecupProchaineCI);
        }
    }


    public boolean isInteractionPrete()
    {
        return this.stepRecuperationProchaineCI ==  StepRecuperationProchaineCI.RecupTerminee;
    }

    //une fois la CI terminée il faut relancer une récupération
    public void rejeuInteractionTermine()
    {
        // Back to not-started so the next gererInteractionsDistantes launches a new fetch;
        // prochaineCIAJouer is left in place for the duplicate check in the callback.
        this.stepRecuperationProchaineCI = StepRecuperationProchaineCI.RecupNondemarree;
    }



    //classes privées
    private class CallbackRecupProchaineCI implements TaskRunner.Callback<CloudInteraction>
    {
        @Override
        public void onComplete(CloudInteraction result) {

            // A null result, or one with the same objectId as the stored interaction (for example
            // the one just played returned again), is dropped and the step reset so a later call
            // fetches again.
            if(result == null || (prochaineCIAJouer != null && result.getObjectId().equals(prochaineCIAJouer.getObjectId())))
                stepRecuperationProchaineCI = StepRecuperationProchaineCI.RecupNondemarree;
            else
            {
                stepRecuperationProchaineCI = StepRecuperationProchaineCI.RecupTerminee;

                prochaineCIAJouer = result;
            }
        }

        @Override
        public void onError(Exception e) {
            // On failure the step goes back to not-started, so the next gererInteractionsDistantes
            // retries the fetch.
            stepRecuperationProchaineCI = StepRecuperationProchaineCI.RecupNondemarree;
        }
    }



}
