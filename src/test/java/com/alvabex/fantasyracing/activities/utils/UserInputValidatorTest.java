/*
 * Checks that UserInputValidator escapes a typed name and decodes it back.
 */
package com.alvabex.fantasyracing.activities.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInputValidatorTest {

    @Test
    public void unNomSaisiEstEchappeEtSeDecode() {
        // In this example the surrounding spaces are trimmed, é becomes &eacute;, the angle
        // brackets become entities and the backslash is doubled; decoding restores everything
        // except the trimmed spaces.
        String echappe = UserInputValidator.escapeUserInput("  Zoé<b>\\ ");
        assertEquals("Zo&eacute;&lt;b&gt;\\\\", echappe);
        assertEquals("Zoé<b>\\", UserInputValidator.decodeEscapedUserInput(echappe));
    }
}
