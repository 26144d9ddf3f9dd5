package com.alvabex.fantasyracing.activities.utils;

import org.apache.commons.text.StringEscapeUtils;

public class UserInputValidator {

    public static String escapeUserInput(String texte) {
        // Null input throws. For example, " a<b\ " becomes "a&lt;b\\", and decodeEscapedUserInput
        // reverses it.
        return StringEscapeUtils.escapeHtml4(texte.trim()).replace("\\", "\\\\");
    }

    public static String decodeEscapedUserInput(String texte) {
        return StringEscapeUtils.unescapeHtml4(texte.replace("\\\\", "\\"));
    }
}
