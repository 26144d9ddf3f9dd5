package com.alvabex.fantasyracing.moteurgraphique.objets;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;

/**
 * Outside check of an object selection: SelectionneurObjets hands the preselected object to it,
 * and it answers through ValidateurSelectionObjetListener.
 */
public interface ValidateurSelectionObjet {

    void selectionObjetEnAttenteDeValidation(Objet.TypeObjet typeObjetSelectionne, String objIdProprietaire, int indexPersonnageProprietaire);

    /** The object selection published earlier was found inconsistent with the server's. */
    void selectionObjetEnIncoherence(Objet.TypeObjet typeObjetSelectionne);
}
