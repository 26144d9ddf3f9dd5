/*
 * Lazily created singleton that builds and shows each kind of app notification, and keeps
 * turn-of-play notifications per game. Turn notifications are loaded from the database box at
 * construction and cached in a list. Lookups scan that list by objIdPartie, a new one is created
 * only when none exists for the game, and the delay, ignore, hide and delete calls act only on an
 * existing entry. Every other notification is built and shown immediately without being kept.
 */
package com.alvabex.fantasyracing.notifications;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GestionnaireNotifications
{

    /**
     * Group keys prefixed with the class's simple name; the subclasses' getNotificationGroup
     * returns them so that notifications of one kind are grouped.
     */
    public static final String GROUPE_NOTIF_TOUR_DE_JEU = GestionnaireNotifications.class.getSimpleName() + "_GRP_NOTIF_TDJ";
    public static final String GROUPE_NOTIF_PARTIES_NON_DEMARRES = GestionnaireNotifications.class.getSimpleName() + "_GRP_NOTIF_PND";
    public static final String GROUPE_NOTIF_PARTIES_TERMINEES = GestionnaireNotifications.class.getSimpleName() + "_GRP_NOTIF_TERM";
    public static final String GROUPE_NOTIF_WORKER = GestionnaireNotifications.class.getSimpleName() + "_GRP_NOTIF_WORKER";


    private static GestionnaireNotifications instance = null;

    private List<NotificationTourDeJeu> listeNotificationsTourDeJeu;

    /**
     * Created on the first call and reused afterwards, so the constructor's database load runs
     * only once per instance.
     */
    public static GestionnaireNotifications getInstance()
    {
        if (instance == null)
            instance = new GestionnaireNotifications();

        return instance;
    }

    private GestionnaireNotifications() {
        // The cache starts with the stored turn notifications, so ones persisted earlier are found
        // again by game id.
        listeNotificationsTourDeJeu = new ArrayList<>();
        //lecture des NotificationBase TDJ depuis la base de données
        listeNotificationsTourDeJeu.addAll(NotificationTourDeJeu.getBox().getAll());
    }


    /**
     * Linear scan returning the first entry whose game id equals objIdPartie, or null when none
     * matches.
     */
    private NotificationTourDeJeu recupererNotificationTourDeJeuDsListe(String objIdPartie)
    {
        NotificationTourDeJeu notif = null;
        for (NotificationTourDeJeu notification : listeNotificationsTourDeJeu)
        {
            if (notification.getObjIdPartie().equals(objIdPartie))
            {
                notif = notification;
                break;
            }
        }

        return notif;
    }


    public void notifierFinWorkerRecupCI(boolean succes, int nbPartiesVerifiees, int nbInteractionInjectees)
    {
        // Each call builds a new worker notification object and shows it at once; it is not kept.
        NotificationWorkerRecupCI notifWorker = new NotificationWorkerRecupCI(succes,nbPartiesVerifiees,nbInteractionInjectees);
        notifWorker.afficher();
    }

    public void notifierFinWorkerVerifTourDeJeu(boolean notificationsActivees)
    {
        NotificationWorkerVerifTourDeJeu notifWorker = new NotificationWorkerVerifTourDeJeu(notificationsActivees);
        notifWorker.afficher();
    }

    public void notifierDebutWorkerRecupCI()
    {
        // The no-argument form is used for the start-of-worker notification, while
        // notifierFinWorkerRecupCI passes the result counts.
        NotificationWorkerRecupCI notifWorker = new NotificationWorkerRecupCI();
        notifWorker.afficher();
    }

    public void notifierPartieTerminee(Context context, String objIdPartie, String nomPartie, int version)
    {
        NotificationFinDePartie notification = new NotificationFinDePartie(context, objIdPartie, nomPartie, version);
        notification.afficher();
    }


    public void notifierPartiePreteADemarrer(String objIdPartie, String nomPartie, boolean partieModeSpecial)
    {
        NotificationPartiePreteADemarrer notification = new NotificationPartiePreteADemarrer(objIdPartie, nomPartie, partieModeSpecial);
        notification.afficher();
    }

    public void notifierNouvellePartieOuverte(String objIdPartie, String nomJoueurPremierConnecte)
    {
        NotificationNouvellePartie notification = new NotificationNouvellePartie(objIdPartie, nomJoueurPremierConnecte);
        notification.afficher();
    }

    public void notifierJoueurPourPartie(String objIdPartie, String nomJoueurPourPartie, int nbJoueursDejaPassesPourPartie)
    {
        NotificationTourDeJeu notification = recupererNotificationTourDeJeuDsListe(objIdPartie);

        // An existing notification for the game is shown again as it is; the player name and count
        // given here are used only when a new one is created.
        if (notification != null)
            notification.afficher();
        else //pas encore de NotificationBase TDJ ds la liste des notif
        {
            NotificationTourDeJeu nouvelleNotification = new NotificationTourDeJeu(objIdPartie, nomJoueurPourPartie, nbJoueursDejaPassesPourPartie);
            nouvelleNotification.afficher();

            // Cached so later calls for the same game reuse this object instead of creating
            // another.
            listeNotificationsTourDeJeu.add(nouvelleNotification);
        }
    }


    /**
     * This method and the two that follow do nothing when the game has no cached turn
     * notification.
     */
    public void retarderNotifJoueurPourPartie(String objIdPartie)
    {
        NotificationTourDeJeu notification = recupererNotificationTourDeJeuDsListe(objIdPartie);
        if (notification != null)
        {
            notification.retarder();
        }
    }


    public void ignorerNotifJoueurPourPartie(String objIdPartie)
    {
        NotificationTourDeJeu notification = recupererNotificationTourDeJeuDsListe(objIdPartie);
        if (notification != null)
        {
            notification.ignorer();
        }
    }

    public void masquerNotifJoueurPourPartie(String objIdPartie)
    {
        NotificationTourDeJeu notification = recupererNotificationTourDeJeuDsListe(objIdPartie);
        if (notification != null)
        {
            notification.masquer();
        }
    }

    //masquer et supprimer la notification de la liste + supprimer l'objet de la base de données
    public void supprimerNotifJoueurPourPartie(String objIdPartie)
    {
        NotificationTourDeJeu notification = recupererNotificationTourDeJeuDsListe(objIdPartie);
        if (notification != null)
        {
            // Hidden first, then removed from the database by its id and from the cache, so a
            // later notifierJoueurPourPartie builds a fresh one.
            notification.masquer();
            NotificationTourDeJeu.getBox().remove(notification.getId());
            listeNotificationsTourDeJeu.remove(notification);
        }
    }
}
