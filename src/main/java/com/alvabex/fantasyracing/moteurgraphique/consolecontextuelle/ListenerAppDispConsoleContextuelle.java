package com.alvabex.fantasyracing.moteurgraphique.consolecontextuelle;

/**
 * Told when the contextual console appears or disappears.
 */
public interface ListenerAppDispConsoleContextuelle {

    void surApparitionConsoleContextuelle();

    void surDisparitionConsoleContextuelle();
}
