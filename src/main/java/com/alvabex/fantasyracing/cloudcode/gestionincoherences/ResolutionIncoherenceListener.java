package com.alvabex.fantasyracing.cloudcode.gestionincoherences;

import com.alvabex.fantasyracing.cloudcode.localdata.CloudInteraction;

/**
 * Told by GestionnaireIncoherenceCloudInteractionLocale how the resolution of an incoherence
 * between the local and the server cloud interactions ended.
 */
public interface ResolutionIncoherenceListener {

    void surResolutionIncoherence(CloudInteraction cloudInteractionEnIncoherence,
                                  GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence);

    void echecResolutionIncoherence(int codeErreur,
                                    CloudInteraction cloudInteractionEnIncoherence,
                                    GestionnaireIncoherenceCloudInteractionLocale.TypeIncoherence typeIncoherence);
}
