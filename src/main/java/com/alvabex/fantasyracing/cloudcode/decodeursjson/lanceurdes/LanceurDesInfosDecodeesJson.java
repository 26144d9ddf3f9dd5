package com.alvabex.fantasyracing.cloudcode.decodeursjson.lanceurdes;

import com.alvabex.fantasyracing.interfacesMoteurs.des.ModificateurRetournerLeDe;
import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Filled by LanceurDesDecodeurJson from a dice-roll interaction. The two maps start empty and the
 * decoder adds the dice to them.
 */
public class LanceurDesInfosDecodeesJson {

    /**
     * Results of each type of die rolled.
     */
    @Getter
    Map<TypeDes, List<ResultatDe>> resultatsDesDes = new HashMap<>();

    /**
     * Number of dice of each type in the roll.
     */
    @Getter
    Map<TypeDes, Integer> mapDesALancer = new HashMap<>();

    @Getter
    boolean modificateursActives;

    @Getter
    boolean phasePresentationDuResultat;

    @Getter
    int nbModificateursDisponibles;

    @Getter
    int nbModificateursUtilises;

    /**
     * Null when the roll has no modifier.
     */
    @Getter
    ModificateurRetournerLeDe modificateurDuLancer;
}
