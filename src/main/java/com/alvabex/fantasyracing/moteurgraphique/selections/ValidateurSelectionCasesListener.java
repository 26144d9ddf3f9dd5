package com.alvabex.fantasyracing.moteurgraphique.selections;

/**
 * Answer of a ValidateurSelectionCases to the cell selection waiting for it.
 */
public interface ValidateurSelectionCasesListener {

    void autorisationSelectionCases(boolean autorisee);

    void interdictionSelectionCases();

    void forcerSelectionCasePreselectionner();
}
