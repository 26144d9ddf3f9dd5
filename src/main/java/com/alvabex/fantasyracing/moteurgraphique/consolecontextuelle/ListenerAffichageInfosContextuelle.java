package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;

/**
 * Told when a kind of contextual information is shown, hidden or removed in the contextual
 * console.
 */
public interface ListenerAffichageInfosContextuelle {

    void surAffichageInfosContextuelles(InfosContextuelles.TypeInformationsContextuelle typeInfosContextuelle,
                                        boolean setContexteActif, boolean affichageConsoleContextuelleVisible);

    void surMasquageInfosContextuelles(InfosContextuelles.TypeInformationsContextuelle typeInfosContextuelle);

    void surSuppressionInfosContextuelles(InfosContextuelles.TypeInformationsContextuelle typeInfosContextuelle);
}
