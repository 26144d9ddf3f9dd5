/*
 * Lists the engine versions V1 to V59 as enum constants, each with an id one less than the number
 * in its name, and returns the newest one. Game rules compare these ids with the plain integer
 * version a game runs under.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

public class VersionsMoteurDeJeu {


    public static enum VersionsMoteur {
        V1(0), V2(1), V3(2), V4(3), V5(4), V6(5), V7(6), V8(7), V9(8), V10(9),
        V11(10), V12(11), V13(12), V14(13), V15(14), V16(15), V17(16), V18(17), V19(18),
        V20(19), V21(20), V22(21), V23(22), V24(23), V25(24), V26(25), V27(26), V28(27), V29(28),
        V30(29), V31(30), V32(31), V33(32), V34(33), V35(34), V36(35), V37(36), V38(37), V39(38),
        V40(39), V41(40), V42(41), V43(42), V44(43), V45(44), V46(45), V47(46), V48(47), V49(48),
        V50(49), V51(50), V52(51), V53(52), V54(53), V55(54), V56(55), V57(56), V58(57), V59(58);

        final int id;

        private VersionsMoteur(int _id) {
            id = _id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Takes the last declared constant, V59 with id 58, so a constant appended at the end becomes
     * the latest version without any change here.
     */
    public static VersionsMoteur getDerniereVersion() {
        return VersionsMoteur.values()[VersionsMoteur.values().length - 1];
    }
}
