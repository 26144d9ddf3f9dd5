package com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurcases;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import lombok.Getter;

/**
 * Filled by SelectionneurCasesDecodeurJson from a case-selection interaction. The cases are null
 * when none was sent; the path index stays 0 when a click on a case carries none.
 */
public class SelectionneurCasesInfosDecodees {

    @Getter
    SPoint casePreselectionnee;

    @Getter
    SPoint casePourChoixChemin;

    @Getter
    int indexChemin;
}
