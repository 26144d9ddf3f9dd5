package com.alvabex.fantasyracing.activities.utils;

/**
 * Observer of a property of ProprietesGlobales. It may be notified on any thread.
 */
public interface ProprietesGlobalesObserver {

    void notifierNouvelleValeurPropriete(ProprietesGlobales.ListeProprieteObservables propriete);
}
