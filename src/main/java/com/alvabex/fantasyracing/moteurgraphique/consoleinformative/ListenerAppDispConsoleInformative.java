package com.alvabex.fantasyracing.moteurgraphique.consoleinformative;

/**
 * Told when the informative console starts and ends sliding in or out.
 */
public interface ListenerAppDispConsoleInformative {

    void surDebutApparitionConsole();

    void surFinApparitionConsole();

    void surDebutDisparitionConsole();

    void surFinDisparitionConsole();
}
