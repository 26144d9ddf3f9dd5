/*
 * Rebuilds dice results from a flat sequence in which each throw is written as its identifier
 * followed by one value per die of the given type. The input can be a comma-separated string or a
 * list of integers.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.des;

import com.alvabex.fantasyracing.moteurgraphique.lanceurdes.ResultatDe;

import java.util.ArrayList;
import java.util.List;

public class DecodeurMapResultatsUtil {
    public static List<ResultatDe> decoderMapResultats(TypeDes typeDesComplementaires, String mapResultats) {
        List<Integer> listeIntegerMapResultats = new ArrayList<>();
        // Each piece must be a plain integer; an empty string or a piece with spaces makes
        // Integer.valueOf throw.
        String[] tabMap = mapResultats.split(",");
        for (String id : tabMap) {
            listeIntegerMapResultats.add(Integer.valueOf(id));
        }
        return decoderMapResultats(typeDesComplementaires, listeIntegerMapResultats);
    }

    public static List<ResultatDe> decoderMapResultats(TypeDes typeDesComplementaires, List<Integer> mapResultats) {
        List<ResultatDe> resultatDesComplementaires = new ArrayList<>();

        int idenfifiantLancer = 0;
        // Group size is the die count plus one. Example with two dice: 7,4,5,8,1,6 gives throw 7
        // with [4, 5] and throw 8 with [1, 6]. A trailing incomplete group is dropped.
        int nombreByte = typeDesComplementaires.getNbDes() + 1;
        List<Integer> listeDuLancer = new ArrayList<>();
        int j = 0;
        for (int i : mapResultats) {
            if (j % nombreByte == 0) {
                idenfifiantLancer = i;
            } else {
                listeDuLancer.add(i);
                if ((j + 1) % nombreByte == 0) {
                    ResultatDe resultatDe = new ResultatDe(typeDesComplementaires, idenfifiantLancer, listeDuLancer);
                    // The same list object is passed to each ResultatDe and then cleared for
                    // reuse, so a ResultatDe must not rely on keeping it.
                    listeDuLancer.clear();
                    resultatDesComplementaires.add(resultatDe);
                }
            }
            j++;
        }
        return resultatDesComplementaires;
    }
}
