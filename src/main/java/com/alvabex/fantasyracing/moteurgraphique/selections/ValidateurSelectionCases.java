package com.alvabex.fantasyracing.moteurgraphique.selections;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;

import java.util.List;

/**
 * Outside check of a cell selection: SelectionneurCases hands the preselected cell to it, and it
 * answers through ValidateurSelectionCasesListener.
 */
public interface ValidateurSelectionCases {

    void selectionCasesEnAttenteDeValidation(List<CaseSelectionnableInformations> casesSelectionnees, boolean onTouchUp);

    void selectionCasesEnAttenteDeValidation(CaseSelectionnableInformations caseEnAttenteDeValidation, boolean onTouchUp);
}
