package com.alvabex.fantasyracing.moteurgraphique.objets.selections.interfaces;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;

/**
 * Receives the end of an object selection: the chosen object, or its cancellation.
 */
public interface SelectionObjetListener {

    void surObjetSelectionne(Objet.TypeObjet typeObjet, long idProprietaire);

    void surAnnulationSelectionObjet();
}
