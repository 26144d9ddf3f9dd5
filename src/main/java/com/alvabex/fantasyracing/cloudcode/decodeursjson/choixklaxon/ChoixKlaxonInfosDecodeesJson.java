/*
 * Carries one decoded horn choice; Lombok adds only a getter, so code in this package sets the
 * field directly.
 */
package com.alvabex.fantasyracing.cloudcode.decodeursjson.choixklaxon;

import com.alvabex.fantasyracing.cloudcode.localdata.utils.ChoixKlaxonCloudInformation.ChoixKlaxonDisponibles;

import lombok.Getter;

/**
 * Filled by ChoixKlaxonDecodeurJson from a horn-choice interaction.
 */
public class ChoixKlaxonInfosDecodeesJson {

    @Getter
    ChoixKlaxonDisponibles choixUtilisationKlaxon;
}
