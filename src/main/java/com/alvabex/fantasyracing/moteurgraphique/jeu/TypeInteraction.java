package com.alvabex.fantasyracing.moteurgraphique.jeu;

/**
 * Origine d'une interaction : jouee sur cet appareil (Locale) ou rejouee depuis les interactions
 * cloud d'un autre appareil (Distante).
 */
public enum TypeInteraction {
    Locale,
    Distante
}
