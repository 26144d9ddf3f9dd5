package com.alvabex.fantasyracing.moteurdeson;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alvabex.fantasyracing.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Moteur de son.
 * S'exécute dans un thread dédié.
 * Exécute les commandes envoyées par le Handler.
 */
public class MoteurDeSon extends HandlerThread implements MediaPlayer.OnCompletionListener {

    // TAG pour l'affichage des logs
    private static final String LOG_TAG = MoteurDeSon.class.getSimpleName();
    // Nom du thread du moteur de son
    private static final String THREAD_NAME = MoteurDeSon.class.getSimpleName();

    // Instance unique du moteur de son
    private static MoteurDeSon instance = null;

    // Handler du moteur de son
    MoteurDeSonHandler moteurDeSonHandler;

    // Contexte sur lequel le moteur de son est lié
    WeakReference<Context> contextWeakReference;

    // Lecteur audio dédié à la musique
    MediaPlayer musicMediaPlayer;
    // Ressource audio en cours de lecture
    int musicResId;

     // Objet pour la synchronisation lors de la construction de l'instance unique
    private static final Object mutex = new Object();

    // Indique si la musique se joue, est en pause ou stoppée
    MoteurDeSonHandler.PlayingMusicState playingMusicState = MoteurDeSonHandler.PlayingMusicState.Stopped;

    // Liste des commandes en attente d'exécution par le lecteur de son
    List<MoteurDeSonHandler.MoteurDeSonCommand> waitingCommands = new ArrayList<>();

    /**
     * Constructeur privé pour transformer la classe en singleton.
     */
    private MoteurDeSon() {
        // The thread takes the class's simple name. The looper, and so the handler, only exist
        // once start() has run.
        super(THREAD_NAME);
    }

    /**
     * Retourne l'instance unique du moteur de son.
     *
     * @param context contexte sur lequel le moteur de son est lié, utilisé si aucun contexte n'est encore disponible
     * @return instance unique du singleton
     */
    public static MoteurDeSon getInstance(Context context) {
        // The field is read once into a local. The second check under the mutex makes sure only
        // one thread creates the instance.
        MoteurDeSon instanceLocale = instance;
        if (instanceLocale == null) {
            synchronized (mutex) {
                instanceLocale = instance;
                if (instanceLocale == null)
                    instance = instanceLocale = new MoteurDeSon();
            }
        }
        // This runs on every call, but setContext only replaces a context that is absent or
        // already collected, so the first live context is kept.
        instance.setContext(context);
        return instance;
    }

    /**
     * Spécifie le contexte sur lequel est lié l'instance du moteur de son.
     *
     * @param context contexte à associer au moteur de son
     */
    private void setContext(Context context) {
        // Si le contexte en cours pour le moteur de son est null
        if (contextWeakReference == null || contextWeakReference.get() == null)
            // On modifie le contexte en cours
            contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Configuration du thread pour le moteur de son.
     */
    @Override protected void onLooperPrepared() {
        synchronized (waitingCommands) {
            // Instanciation du handler pour le moteur de son
            moteurDeSonHandler = new MoteurDeSonHandler(this);

            // Si le moteur de son avait accumulé des commandes sans le handler
            if (waitingCommands != null && !waitingCommands.isEmpty()) {
                // On les transmet
                for (MoteurDeSonHandler.MoteurDeSonCommand commande : waitingCommands)
                    sendNewCommand(commande);
                // On nettoie la liste
                waitingCommands.clear();
            }
        }
    }

    /**
     * Démarrage de la musique pour le thème du jeu.
     */
    protected void playMusic(int resIdMusique) {
        // Récupération du contexte
        Context context = contextWeakReference.get();
        // Si le contexte est correctement récupéré
        if (context != null) {
            // Si aucun player pour la musique n'a été instancié
            if (musicMediaPlayer == null) {
                // On stocke la ressource utilisée pour le player
                musicResId = resIdMusique;
                // On instancie le player
                musicMediaPlayer = MediaPlayer.create(context, musicResId);
                // Pour répéter le son dans une boucle à la fin de la musique
                musicMediaPlayer.setOnCompletionListener(this);
            }
            // On lance la musique
            musicMediaPlayer.start();
            // Play on an existing player resumes it whatever resource id is passed. A new id only
            // takes effect after StopAndFinish has released the player.
            playingMusicState = MoteurDeSonHandler.PlayingMusicState.Playing;
        }
    }

    /**
     * Mettre en pause la musique en cours de lecture.
     */
    protected void pauseMusic() {
        // Si le media player pour la musique est instancié
        if (musicMediaPlayer != null) {
            // On met la musique en pause
            musicMediaPlayer.pause();
            // With no player, a pause leaves the state unchanged.
            playingMusicState = MoteurDeSonHandler.PlayingMusicState.OnPause;
        }
    }

    /**
     * Stoppe la lecture de la musique en cours et libère les ressources associées.
     */
    protected void stopAndFinish() {
        // Si le media player pour la musique est instancié
        if (musicMediaPlayer != null) {
            // On stoppe la musique
            musicMediaPlayer.stop();
            // On libère les ressources associées au player
            musicMediaPlayer.release();
            // Dropping the released player makes the next Play build a fresh one with
            // MediaPlayer.create.
            musicMediaPlayer = null;
            // A stop with no player leaves the state as it was.
            playingMusicState = MoteurDeSonHandler.PlayingMusicState.Stopped;
        }
    }

    /**
     * This listener is set in playMusic. Restarting on completion makes the music loop until it is
     * paused or stopped.
     */
    @Override public void onCompletion(MediaPlayer mediaPlayer) {
        // Pour répéter le son dans une boucle, lance le son à son commencement
        mediaPlayer.start();
    }

    /**
     * Retourne l'état courant de la musique.
     *
     * @return état courant de la musique
     */
    public MoteurDeSonHandler.PlayingMusicState getPlayingMusicState() {
        // Written on the sound thread when it runs Play, Pause and StopAndFinish.
        return playingMusicState;
    }

    /**
     * Envoie une nouvelle commande au handler pour le moteur de son.
     *
     * @param nouvelleCommande commande à transmettre
     */
    public void sendNewCommand(MoteurDeSonHandler.MoteurDeSonCommand nouvelleCommande) {
        Log.d(LOG_TAG, "sendNewCommand, command: " +  nouvelleCommande);
        synchronized (waitingCommands) {
            // Si le moteurDeSonHandler est instancié
            if (moteurDeSonHandler != null) {
                Log.d(LOG_TAG, "  -> send message for command in background from thread " + Thread.currentThread().getName() + "!");

                // arg2 always carries R.raw.accueil, so every Play sent from here starts that
                // resource.
                final Message message = moteurDeSonHandler.obtainMessage();

                // On ajoute la commande dans l'argument 1
                message.arg1 = nouvelleCommande.id;
                // On ajoute la ressource sonore en argument 2
                message.arg2 = R.raw.accueil;

                // On envoie le message
                moteurDeSonHandler.sendMessage(message);
            }
            // Si le moteur de son n'a pas encore de handler
            else {
                // Commands sent before the looper is prepared are kept in order and replayed by
                // onLooperPrepared.
                Log.d(LOG_TAG, "  -> moteurDeSonHandler null, add command in waiting list.");

                // On enregistre la commande à traiter lorsque le handler sera opérationnel
                waitingCommands.add(nouvelleCommande);
            }
        }
    }

}
