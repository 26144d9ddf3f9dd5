package com.alvabex.fantasyracing.moteurgraphique.utils;

/**
 * Etat d'affichage d'un element d'interface qui apparait et disparait par glissement (consoles).
 */
public enum EtatAffichageElementIHM {
    Affiche,
    Masque,
    EnApparition,
    EnMasquage
}
