/*
 * Keeps the single game engine thread of the process. A lazily created singleton holds only a weak
 * reference to the engine it last started. creerEtDemarrerMoteur refuses to build a StickyMoteur
 * while the previous thread is still alive, then starts it. stopperMoteur marks the game as
 * interrupted by the user and then quits the looper safely. The weak reference means the manager
 * does not itself keep a finished engine in memory, and a running thread stays reachable while it
 * runs.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.alvabex.fantasyracing.moteurgraphique.jeu.MoteurGraphique;

import java.lang.ref.WeakReference;

/**
 * Le MoteurDeJeuManager gère les instances de moteur de jeu (un thread) et leur cycle de vie.
 * Un seul moteur de jeu doit exister à la fois.
 */
public class MoteurDeJeuManager
{
    private static MoteurDeJeuManager instance = null;

    WeakReference<MoteurDeJeu> moteurDeJeuWeakReference;

    /**
     * The instance is created on first call; this method is not synchronized.
     */
    public static MoteurDeJeuManager getInstance()
    {
        if(instance == null)
            instance = new MoteurDeJeuManager();

        return instance;
    }

    public synchronized MoteurDeJeu creerEtDemarrerMoteur(MoteurGraphique moteurGraphique)
    {
        MoteurDeJeu moteurDeJeu;

        // A second engine is refused while the previous thread is alive. get() is not null in the
        // message because the check just confirmed a live engine.
        if(threadMoteurDeJeuEnVie())
        {
            throw new RuntimeException("MoteurDeJeuManager : demande de création d'un moteur de jeu alors qu'une instance est encore en vie. (Pour partie " + moteurDeJeuWeakReference.get().getIdPartieEnLigne() + ")");
        }

        moteurDeJeu = new StickyMoteur(moteurGraphique);
        moteurDeJeuWeakReference = new WeakReference<>(moteurDeJeu);

        // Starting before returning makes isAlive() true for later checks, so a second call
        // throws.
        moteurDeJeu.start();

        // The local variable still holds a strong reference, so this get() cannot return null.
        return moteurDeJeuWeakReference.get();
    }

    public synchronized void stopperMoteur()
    {
        MoteurDeJeu moteurDeJeu;

        // If no engine was ever created, nothing happens.
        if(moteurDeJeuWeakReference == null)
            return;

        moteurDeJeu = moteurDeJeuWeakReference.get();

        if(moteurDeJeu != null)
        {
            // The interrupt flag is set before quitting, so messages that are still processed can
            // see it.
            moteurDeJeu.setPartieInterrompueParUtilisateur();
            // quitSafely lets messages that are already due finish, then ends the looper, so the
            // thread dies shortly after and not at once.
            moteurDeJeu.quitSafely();
        }
    }

    public synchronized boolean threadMoteurDeJeuEnVie()
    {
        MoteurDeJeu moteurDeJeu;

        if(moteurDeJeuWeakReference == null)
            return false;

        moteurDeJeu = moteurDeJeuWeakReference.get();

        // This is false once the engine has been collected or its thread has ended, for example
        // after stopperMoteur has taken effect.
        return moteurDeJeu != null && moteurDeJeu.isAlive();
    }

    /**
     * This returns one of three outcomes: null with no live engine, the online game id for an
     * online game, or "" for a local game. It is not synchronized, unlike the other methods.
     */
    public String recupererObjIdThreadActuel()
    {
        MoteurDeJeu moteurDeJeu;

        if(moteurDeJeuWeakReference == null)
            return null;

        moteurDeJeu = moteurDeJeuWeakReference.get();

        if(moteurDeJeu == null || !moteurDeJeu.isAlive())
            return null;

        if(moteurDeJeu.partieEstEnLigne())
            return moteurDeJeu.getIdPartieEnLigne();
        else
            return "";
    }
}
