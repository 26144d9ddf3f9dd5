package com.alvabex.fantasyracing.moteurdeson;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler pour le moteur de son.
 * S'exécute dans le thread du moteur de son.
 * Récupère et exécute des messages transmis dans la queue de messages du thread.
 */
public class MoteurDeSonHandler extends Handler {

    // Instance du moteur de son à laquelle le handler est lié
    WeakReference<MoteurDeSon> moteurDeSon;

    /**
     * Constructeur du handler.
     */
    MoteurDeSonHandler(MoteurDeSon moteurDeSon) {
        // Le handler s'exécute dans la boucle de messages du thread passé en paramètre
        super(moteurDeSon.getLooper());
        // Stockage de l'instance du moteur de son dont il fait partie
        this.moteurDeSon = new WeakReference<>(moteurDeSon);
    }

    /**
     * Méthode appelée à la réception d'un nouveau message par le handler.
     *
     * @param message message envoyé au handler
     */
    @Override public void handleMessage(Message message) {
        // Récupération de l'instance du moteur de son (et contrôle de la présence d'un objet)
        MoteurDeSon moteurDeSonContexte = moteurDeSon.get();
        // Only a weak reference is held, so once the engine is collected, pending messages are
        // dropped without effect.
        if (moteurDeSonContexte != null) {
            // On récupère la commande en argument
            MoteurDeSonCommand commandeRecue = MoteurDeSonCommand.fromId(message.arg1);

            // Si la commande est inconnue, il n'y a pas d'action à effectuer
            if (commandeRecue.equals(MoteurDeSonCommand.Unknown))
                return;

            // Démarrer la musique
            if (commandeRecue.equals(MoteurDeSonCommand.Play)) {
                // arg2 holds the raw resource id set by sendNewCommand.
                moteurDeSonContexte.playMusic(message.arg2);
            }
            // Mettre en pause la musique
            else if (commandeRecue.equals(MoteurDeSonCommand.Pause)) {
                moteurDeSonContexte.pauseMusic();
            }
            // Stopper la lecture de la musique et libérer les ressources
            else if (commandeRecue.equals(MoteurDeSonCommand.StopAndFinish)) {
                moteurDeSonContexte.stopAndFinish();
            }
        }
    }

    /**
     * Enumération correspondant aux commandes envoyées au handler.
     */
    public enum MoteurDeSonCommand {
        // Commande inconnue
        Unknown(0),
        // Démarrer la musique
        Play(1),
        // Mettre en pause la musique
        Pause(2),
        // Stopper la lecture de la musique et libérer les ressources
        StopAndFinish(3);

        // Identifiant affecté à la commande
        final int id;

        /**
         * Constructeur avec un identifiant.
         *
         * @param id identifiant de la commande
         */
        MoteurDeSonCommand(int id) {
            this.id = id;
        }

        /**
         * Retourner une commande depuis son identifiant.
         *
         * @param id identifiant d'une commande
         * @return commande associée à l'identifiant
         */
        public static MoteurDeSonCommand fromId(int id) {
            // Linear scan over the four values. Ids outside 0 to 3 match nothing.
            for (MoteurDeSonCommand commandeAuMoteurDeSon : values()) {
                if (commandeAuMoteurDeSon.id == id)
                    return commandeAuMoteurDeSon;
            }
            // Unknown also covers id 0, so handleMessage ignores both unmatched ids and an
            // explicit Unknown.
            return Unknown;
        }
    }

    /**
     * Kept by MoteurDeSon: Playing after Play, OnPause after Pause, and Stopped at start and after
     * StopAndFinish releases the player.
     */
    public enum PlayingMusicState {
        Playing,
        OnPause,
        Stopped
    }

}
