package com.alvabex.fantasyracing.interfacesMoteurs.threadsmessages;

/**
 * Messages sent from the graphics engine to the game engine. Each is identified by msgId, which
 * fromId maps back to the constant.
 */
public enum MoteurGraphiqueMoteurDeJeuMsgs
{
    /**
     * Id 1 is unassigned, so fromId(1) returns null.
     */
    DemarrerPartieEnLigne(0),
    ChargerPartieEnLigne(2),
    ChargerPartieLocale(3),
    /**
     * Message envoyé au moteur de jeu pour lancer le prochain step de la partie
     * Utilisation : moteur graphique --> moteur de jeu
     */
    JouerStep(4),
    /**
     * Message envoyé au moteur de jeu avec le résultat du lancer de dés demandé
     * Paramètres:
     * - Map<TypeDes, List<ResultatDe>> : liste des résultats par type de dés
     * Utilisation : moteur graphique --> moteur de jeu
     */
    ResultatLancerDeDes(5),
    /**
     * Message envoyé au moteur de jeu avec la case sélectionnée
     * Paramètres:
     * - CaseSelectionnableInformations : cible sélectionnée
     * Utilisation : moteur graphique --> moteur de jeu
     */
    ResultatSelectionCase(6),
    /**
     * Message envoyé au moteur de jeu avec le chemin sélectionné
     * Paramètres:
     * - List<SPoint> : chemin sélectionné
     * Utilisation : moteur graphique --> moteur de jeu
     */
    ResultatSelectionChemin(7),
    /**
     * Message envoyé au moteur de jeu pour indiquer que le joueur veut faire une action de déplacement
     * Paramètres:
     * - CaseSelectionnableInformations : cible sélectionnée
     * Utilisation : moteur graphique --> moteur de jeu
     */
    ActionDeplacement(8),
    /**
     * Message envoyé au moteur de jeu pour indiquer que le joueur veut faire une action d'utilisation d'objet actif
     * Paramètres:
     * - Objet.TypeObjet : type de l'objet actif utilisé
     * - long : id du joueur à affecter
     * Utilisation : moteur graphique --> moteur de jeu
     */
    ActionObjet(9),
    /**
     * Message envoyé au moteur de jeu pour indiquer que le joueur veut récupérer une pièce
     * Paramètres:
     * - CaseSelectionnableInformations : cible sélectionnée par le joueur
     * Utilisation : moteur graphique --> moteur de jeu
     */
    ActionPiece(10),
    /**
     * Message envoyé au moteur jeu pour indiquer que le joueur ne souhaite rien faire
     * Aucun paramètre
     * Utilisation : moteur graphique --> moteur de jeu
     */
    ActionNeRienFaire(11),
    /**
     * Message envoyé au moteur jeu pour indiquer si le joueur utilise le klaxon
     * Paramètres:
     * - boolean : le joueur utilise le klaxon
     * Utilisation : moteur graphique --> moteur de jeu
     */
    ChoixUtilisationKlaxon(12),
    /**
     * Message envoyé au moteur jeu pour indiquer que le joueur a fini de se déplacer
     * Aucun paramètre
     * Utilisation : moteur graphique --> moteur de jeu
     */
    FinDeplacementJoueur(13),
    /**
     * Message envoyé au moteur jeu pour indiquer que la caméra a fini de se déplacer
     * Utilisation : moteur graphique --> moteur de jeu
     */
    FinDeplacementCamera(14),
    /**
     * Message envoyé au moteur jeu pour indiquer que l'objet a fini de se déplacer
     * Utilisation : moteur graphique --> moteur de jeu
     */
    FinDeplacementObjet(15),
    /**
     * Message envoyé au moteur jeu pour indiquer que l'animation de chocs avec joueurs est terminée.
     * Aucun paramètre
     * Utilisation : moteur graphique --> moteur de jeu
     */
    FinAnimationChocs(16);

    /**
     * Ids must stay unique, because fromId returns the first constant whose id matches.
     */
    final int msgId;

    MoteurGraphiqueMoteurDeJeuMsgs(int msgId)
    {
        this.msgId = msgId;
    }

    public int getMsgId()
    {
        return msgId;
    }

    /**
     * Returns null for an unknown id. A switch on that null result would throw
     * NullPointerException, so callers must check it first.
     */
    public static MoteurGraphiqueMoteurDeJeuMsgs fromId(int id)
    {
        for (MoteurGraphiqueMoteurDeJeuMsgs msg : MoteurGraphiqueMoteurDeJeuMsgs.values())
        {
            if(msg.getMsgId() == id)
                return msg;
        }

        return null;
    }
}
