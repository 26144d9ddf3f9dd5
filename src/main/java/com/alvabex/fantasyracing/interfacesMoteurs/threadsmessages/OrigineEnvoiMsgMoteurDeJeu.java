/*
 * Integer codes with a reverse lookup, used to mark where a message for the game engine comes
 * from. Declaration order does not follow the codes, because ActionObvjet is 10 and sits between 3
 * and 4, so ordinal() differs from getId() from that point on.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages;

public enum OrigineEnvoiMsgMoteurDeJeu
{
    ResultatDes(0),
    ActionDeplacement(1),
    ActionNeRienFaire(2),
    ActionPiece(3),
    ActionObvjet(10),
    CaseSelectionnee(4),
    CheminSelectionne(5),
    DeplacementCameraTermine(6),
    AnimationObjTerminee(7),
    AnimationDepJoueurTerminee(8),
    Update(9),
    ChoixKlaxon(11),
    LancerPartieEnLigne(12),
    ChargerPartieLocale(13),
    ChargerPartieEnLigne(14);

    int id;

    OrigineEnvoiMsgMoteurDeJeu(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /**
     * This scans all the constants and returns null for an unknown code, such as 15.
     */
    public static OrigineEnvoiMsgMoteurDeJeu fromId(int id)
    {
        for(OrigineEnvoiMsgMoteurDeJeu enumPourId : values())
        {
            if(enumPourId.getId() == id)
                return enumPourId;
        }

        return null;
    }
}
