/*
 * Static helpers that turn a contextual-information record into the bubble type to show. Each
 * reads values at fixed indexes of the information list and picks a constant; coins and
 * double-trigger traps first check the record's kind and throw a RuntimeException on a mismatch. A
 * null result means no matching type.
 */
package com.alvabex.fantasyracing.moteurgraphique.selections.infobulles;

import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.TypeObstacle;
import com.alvabex.fantasyracing.interfacesMoteurs.informationsContextuelles.InfosContextuelles;

import java.util.HashMap;
import java.util.Map;

public class GestionnaireInfobullesUtils
{
    public static TypeInfobulle typeInfobullePieces(InfosContextuelles infosContextuelles)
    {
        if(! infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.PiecesNecessairesPourAvancer))
            throw new RuntimeException("GestionnaireInfobullesUtils::typeInfobullePieces pour infos contextuelles de type " + infosContextuelles.getTypeInformations());

        // Counts 1 to 5 map to Piece_x1 to Piece_x5, and any other count gives null; toIntExact
        // throws ArithmeticException outside the int range.
        return mapNbPiecesInfobulles.get(Math.toIntExact(infosContextuelles.getListeInformations().get(0)));
    }

    private static final Map<Integer, TypeInfobulle> mapNbPiecesInfobulles = new HashMap<>();
    static
    {
        mapNbPiecesInfobulles.put(1, TypeInfobulle.Piece_x1);
        mapNbPiecesInfobulles.put(2, TypeInfobulle.Piece_x2);
        mapNbPiecesInfobulles.put(3, TypeInfobulle.Piece_x3);
        mapNbPiecesInfobulles.put(4, TypeInfobulle.Piece_x4);
        mapNbPiecesInfobulles.put(5, TypeInfobulle.Piece_x5);
    }

    public static TypeInfobulle typeInfobullePestiferation(InfosContextuelles infosContextuelles)
    {
        // A value at index 1 above 0 gives Negatif; 0 or below gives Positif. The record's kind is
        // not checked.
        return ((Long)infosContextuelles.getListeInformations().get(1) > 0 ? TypeInfobulle.PestiferationNegatif : TypeInfobulle.PestiferationPositif);
    }

    public static TypeInfobulle typeInfobulleObstacle(InfosContextuelles infosContextuelles)
    {
        TypeInfobulle type = null;

        int idObstacle = Math.toIntExact(infosContextuelles.getListeInformations().get(0));
        if((idObstacle == TypeObstacle.NomObstacle.Piege.getId()) || (idObstacle == TypeObstacle.NomObstacle.Crotte.getId()))
        {
            // Flags are Long values at indexes 12, 7, 8 and 9 that count as set only when equal to
            // 1.
            boolean sonPropre = (long)infosContextuelles.getListeInformations().get(12) == 1,
                    grosDegats = (long)infosContextuelles.getListeInformations().get(7) == 1,
                    bouclier = (long)infosContextuelles.getListeInformations().get(8) == 1,
                    desamorcage = (long) infosContextuelles.getListeInformations().get(9) == 1;

            // Precedence: own trap, then disarming, then big damage, then small damage; the shield
            // decides the variant of the last two.
            if(sonPropre)
            {
                type = TypeInfobulle.SonProprePiege;
            }
            else if(desamorcage)
            {
                long skillDesamorcage = Math.max((long)infosContextuelles.getListeInformations().get(10),
                        (long)infosContextuelles.getListeInformations().get(11));

                // Uses the better of the skills at indexes 10 and 11. For example, 30 and 60 give
                // positive, while exactly 50 gives negative.
                type = (skillDesamorcage > 50 ? TypeInfobulle.DesamorcagePositif : TypeInfobulle.DesamorcageNegatif);
            }
            else if(grosDegats)
            {
                type = (bouclier ? TypeInfobulle.GrosChocBouclier : TypeInfobulle.GrosChoc);
            }
            else
            {
                type = (bouclier ? TypeInfobulle.PetitChocBouclier : TypeInfobulle.PetitChoc);
            }
        }
        else if(idObstacle == TypeObstacle.NomObstacle.Trou.getId())
        {
            type = TypeInfobulle.ChuteTrou;
        }
        else if(idObstacle == TypeObstacle.NomObstacle.Raccourci.getId())
        {
            type = TypeInfobulle.PriseRaccourci;
        }
        else if((idObstacle == TypeObstacle.NomObstacle.Rocher.getId()) || (idObstacle == TypeObstacle.NomObstacle.Mur.getId()))
        {
            type = TypeInfobulle.GrosChoc;
        }

        // Obstacle ids outside the listed ones return null.
        return type;
    }

    public static TypeInfobulle typeInfobulleDoubleDetente(InfosContextuelles infosContextuelles)
    {
        TypeInfobulle type = null;

        if(! infosContextuelles.getTypeInformations().equals(InfosContextuelles.TypeInformationsContextuelle.PiegeADoubleDetente))
            throw new RuntimeException("GestionnaireInfobullesUtils::typeInfobulleDoubleDetente pour infos contextuelles de type " + infosContextuelles.getTypeInformations());

        int nbKlaxons = Math.toIntExact((long)infosContextuelles.getListeInformations().get(0));
        boolean peutSubirGrosChoc = Math.toIntExact((long)infosContextuelles.getListeInformations().get(1)) == 1;

        // Two or more horns give the shield variants; the flag at index 1 equal to 1 selects the
        // big-shock type.
        if(nbKlaxons >= 2)
        {
            type = (peutSubirGrosChoc ? TypeInfobulle.GrosChocBouclier : TypeInfobulle.PetitChocBouclier);
        }
        else
        {
            type = (peutSubirGrosChoc ? TypeInfobulle.GrosChoc : TypeInfobulle.PetitChoc);
        }

        return type;
    }
}
