package com.alvabex.fantasyracing.cloudcode.decodeursjson.selectionneurobjet;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;

import lombok.Getter;

/**
 * Filled by SelectionneurObjetDecodeurJson from an object-selection interaction. objetDecode stays
 * null when the received key names no object.
 */
public class SelectionneurObjetInfosDecodees {

    @Getter
    Objet.TypeObjet objetDecode;

    @Getter
    String objIdProprietaire;

    /**
     * -1 when the interaction names no character.
     */
    @Getter
    int indexPersonnageProprietaire;
}
