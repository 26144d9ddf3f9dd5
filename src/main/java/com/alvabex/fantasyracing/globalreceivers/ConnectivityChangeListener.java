package com.alvabex.fantasyracing.globalreceivers;

/**
 * Told by StickyAppConnectivityManager when the network becomes available or is lost.
 */
public interface ConnectivityChangeListener {

    void onConnectivityChange(boolean connexionDisponible);
}
