package com.alvabex.fantasyracing.cloudcode.interfaces;

/**
 * Screen told by LiveQueryReceiver about the live-query subscriptions of the game in progress.
 */
public interface LiveQueryReceiverListener {

    /**
     * The CloudInteraction, FinDePartie and StickyPartie subscriptions of the game are all active.
     */
    void surAbonnementLQRActive();

    void surErreurAbonnementLQRActive(boolean erreurAbonnement);

    void surAbonnementLQDebute();

    /**
     * The live-query connection was lost.
     * @param connexionDispo whether the device itself still has a network connection
     */
    void onSocketError(boolean connexionDispo);
}
