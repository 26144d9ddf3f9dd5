package com.alvabex.fantasyracing.activities.cloud.gestionparties;

import com.alvabex.fantasyracing.cloudcode.parse.tableutils.ParseUtils;
import com.parse.ParseException;

/**
 * Receives the progress and the outcome of a cloud function call made in several steps, such as
 * RecuperateurCloudInteractions.
 */
public interface CallbackCloudFunction {

    void surAppelTermine(ParseUtils.CloudFunction cloudFunction);

    /**
     * @param avancementPourcentage progress from 0 to 100
     */
    void surAvancementTache(int avancementPourcentage);

    /**
     * @param codeErreur the "error" code answered by the cloud function, or -1 for an answer
     *                   without result
     */
    void surErreur(ParseUtils.CloudFunction cloudFunction, int codeErreur);

    void surParseException(ParseUtils.CloudFunction cloudFunction, ParseException e);

    void surAnnulationUtilisateur();
}
