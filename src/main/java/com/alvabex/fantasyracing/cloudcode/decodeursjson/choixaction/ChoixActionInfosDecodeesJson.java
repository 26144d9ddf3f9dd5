package com.alvabex.fantasyracing.cloudcode.decodeursjson.choixaction;

import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixActionCloudInformation.ChoixActionDisponibles;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.SPoint;

import lombok.Getter;

/**
 * Filled by ChoixActionDecodeurJson from an action-choice interaction. The case and the object are
 * null when none was pre-selected.
 */
public class ChoixActionInfosDecodeesJson {

    @Getter
    ChoixActionDisponibles actionDecodee;

    @Getter
    SPoint caseSelectionnee;

    @Getter
    Objet.TypeObjet objetSelectionne;

    @Getter
    String objIdProprietaire;

    @Getter
    int indexProprietaireObjet;
}
