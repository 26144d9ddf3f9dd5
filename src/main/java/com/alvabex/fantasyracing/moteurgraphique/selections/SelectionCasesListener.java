package com.alvabex.fantasyracing.moteurgraphique.selections;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.CaseSelectionnableInformations;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import java.util.ArrayList;

/**
 * Receives the end of a cell selection (SelectionneurCases) or of a path selection
 * (SelectionneurChemin).
 */
public interface SelectionCasesListener {

    void surCasesSelectionnees(ArrayList<CaseSelectionnableInformations> casesSelectionnees);

    void surCheminSelectionne(ArrayList<SPoint> cheminSelectionne);
}
