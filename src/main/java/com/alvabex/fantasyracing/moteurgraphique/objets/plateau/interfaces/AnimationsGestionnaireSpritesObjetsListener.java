package com.alvabex.fantasyracing.moteurgraphique.objets.plateau.interfaces;

import com.alvabex.fantasyracing.moteurgraphique.objets.plateau.GestionnaireSpritesObjets;

/**
 * Told when the animations of the objects on the board end.
 */
public interface AnimationsGestionnaireSpritesObjetsListener {

    void surAnimationObjetsTerminee(GestionnaireSpritesObjets.AnimationsGestionnaireObjets typeAnimation);

    void surFinAnimationMouvementObjet();
}
