package com.alvabex.fantasyracing.moteurgraphique.lanceurdes.interfaces;

import com.alvabex.fantasyracing.interfacesMoteurs.des.TypeDes;
import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.List;
import java.util.Map;

/**
 * Receives the results of a finished roll of the dice track.
 */
public interface LanceurDesListener {

    void resultatDuLancer(Map<TypeDes, List<ResultatDe>> resultatsDes);
}
