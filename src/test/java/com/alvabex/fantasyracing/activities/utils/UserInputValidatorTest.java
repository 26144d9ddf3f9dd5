package com.alvabex.fantasyracing.activities.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserInputValidatorTest {

    @Test
    public void unNomSaisiEstEchappeEtSeDecode() {
        String echappe = UserInputValidator.escapeUserInput("  Zoé<b>\\ ");
        assertEquals("Zo&eacute;&lt;b&gt;\\\\", echappe);
        assertEquals("Zoé<b>\\", UserInputValidator.decodeEscapedUserInput(echappe));
    }
}
