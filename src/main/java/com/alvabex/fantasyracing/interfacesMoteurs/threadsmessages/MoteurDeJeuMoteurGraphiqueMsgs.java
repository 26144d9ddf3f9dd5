/*
 * Integer message codes with a reverse lookup that scans the values linearly; the codes start at
 * 0, skip 1 and run up to 7.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages;

public enum MoteurDeJeuMoteurGraphiqueMsgs
{
    FinDemarrerPartieEnLigne(0),
    FinChargerPartieEnLigne(2),
    FinChargerPartieLocale(3),
    FinJouerStep(4),
    FinCalculProchainResultatStepJeu(5),
    UncaughtException(6),
    ErreurConnexionReseau(7);

    int msgId;

    MoteurDeJeuMoteurGraphiqueMsgs(int msgId)
    {
        this.msgId = msgId;
    }

    public int getMsgId()
    {
        return msgId;
    }

    /**
     * This returns null for a code that no constant carries, for example fromId(1).
     */
    public static MoteurDeJeuMoteurGraphiqueMsgs fromId(int id)
    {
        for (MoteurDeJeuMoteurGraphiqueMsgs msg : MoteurDeJeuMoteurGraphiqueMsgs.values())
        {
            if(msg.getMsgId() == id)
                return msg;
        }

        return null;
    }
}
