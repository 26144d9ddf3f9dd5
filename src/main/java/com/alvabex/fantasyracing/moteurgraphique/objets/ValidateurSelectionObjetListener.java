package com.alvabex.fantasyracing.moteurgraphique.objets;

import com.alvabex.fantasyracing.moteurgraphique.choixaction.AfficheurChoixAction;

/**
 * Answer of a ValidateurSelectionObjet to the object selection waiting for it.
 */
public interface ValidateurSelectionObjetListener {

    void autorisationSelectionObjet(boolean selectionEnLigne);

    void interdictionSelectionObjets();

    void forcerSelectionObjetPreselectionne(AfficheurChoixAction interacteurDeDelegation);
}
