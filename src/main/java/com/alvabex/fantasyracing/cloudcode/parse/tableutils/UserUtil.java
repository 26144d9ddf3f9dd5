package com.alvabex.fantasyracing.cloudcode.parse.tableutils;

/**
 * Values of the _User columns that the app writes and reads.
 */
public class UserUtil {

    /**
     * Value of the "Sexe" column. A user without one reads 0, that is Unknown.
     */
    public enum PropertySexeValue {
        Unknown(0),
        Masculin(1),
        Feminin(2);

        private final int value;

        PropertySexeValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Never null: a value that matches no constant gives Unknown.
         */
        public static PropertySexeValue getPropertySexeValue(int value) {
            for (PropertySexeValue sexe : values()) {
                if (sexe.value == value) {
                    return sexe;
                }
            }
            return Unknown;
        }
    }
}
