package com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurchemin;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import java.util.ArrayList;

import lombok.Getter;

/**
 * Filled by SelectionneurCheminDecodeurJson from a path-selection interaction. Each decoder sets
 * only the fields its interaction carries.
 */
public class SelectionneurCheminInfosDecodees {

    /**
     * Cases of the selected path, in order.
     */
    @Getter
    ArrayList<SPoint> listeCasesChemin;

    @Getter
    SPoint caseImpactantChemin;

    @Getter
    SPoint casePourValidationChemin;
}
