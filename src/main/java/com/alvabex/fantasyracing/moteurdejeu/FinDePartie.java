/*
 * Builds the end-of-game ranking as a Gson JSON array string. The constructor copies the ranked
 * players, and build() walks them in that order. Each player gets a rank from 1, score, team,
 * piece count, a team flag in team games and a list of object use counts. The StickyPartie passed
 * to build() supplies the team setting and the context for counting pieces.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Joueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.NombreUtilObjetsJoueur;
import com.alvabex.fantasyracing.interfacesMoteurs.donneesparties.Objet;

import java.util.ArrayList;
import java.util.List;

public class FinDePartie
{
    /**
     * The list order is the ranking: the first element becomes rank 1.
     */
    final List<Joueur> classementFinal = new ArrayList<>();

    public FinDePartie(List<Joueur> classementFinal)
    {
        this.classementFinal.clear();
        // Only the elements are copied, so later changes to the caller's list do not alter the
        // ranking. A null argument makes addAll throw NullPointerException.
        this.classementFinal.addAll(classementFinal);
    }

    public String build( StickyPartie data)
    {
        JsonArray tableauClassement =  new JsonArray();

        // The counter is incremented before it is written, so ranks run 1, 2, 3.
        int classement = 0;
        // The counter starts at -1, so the first player is flagged unless its team number is -1.
        int equipeVainqueur = -1;
        for (Joueur joueur : classementFinal)
        {
            JsonObject jsonJoueur = new JsonObject();

            jsonJoueur.addProperty("id", joueur.getOnlineId());
            jsonJoueur.addProperty("idPers", joueur.getPersonnage().getId());

            classement++;
            jsonJoueur.addProperty("classement", classement);

            jsonJoueur.addProperty("scoreJoueur", joueur.getScore());
            jsonJoueur.addProperty("equipeJoueur", joueur.getEquipe());

            // This counts the player's objects of type Piece, passing false as the last flag.
            jsonJoueur.addProperty("nbPieces", joueur.compterObjet(data, Objet.TypeObjet.Piece, false));

            // "meilleurJoueurEquipe" is set to true whenever a player's team differs from the team
            // last flagged, and it is omitted otherwise. For example, teams ordered 1, 1, 2 flag
            // the first and third players, while teams 1, 2, 1 flag all three.
            if (data.isPartieEnEquipe())
            {
                int equipeActuelle = joueur.getEquipe();
                if(equipeActuelle != equipeVainqueur)
                {
                    jsonJoueur.addProperty("meilleurJoueurEquipe", true);
                    equipeVainqueur = equipeActuelle;
                }
            }

            // Each NombreUtilObjetsJoueur becomes one entry holding the object type id and its
            // number of uses. An empty list gives an empty array.
            JsonArray tableauObjetsUtilises = new JsonArray();

            List<NombreUtilObjetsJoueur> listeNombreUtilObjetsJoueur = joueur.getListeNombreUtilObjetsJoueur();
            for (NombreUtilObjetsJoueur nombre : listeNombreUtilObjetsJoueur)
            {
                JsonObject jsonNombreUtil = new JsonObject();

                jsonNombreUtil.addProperty("typeObj", nombre.getTypeObjet().getId());
                jsonNombreUtil.addProperty("nbUtils", nombre.getNombreUtilisations());

                tableauObjetsUtilises.add(jsonNombreUtil);
            }
            jsonJoueur.add("objUtilises", tableauObjetsUtilises);

            tableauClassement.add(jsonJoueur);
        }

        // An empty ranking yields "[]".
        return tableauClassement.toString();
    }
}
