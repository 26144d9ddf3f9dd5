/*
 * Tracks whether the device is online for the rest of the app. A single instance, created lazily
 * from a Context, registers a default-network callback whose onAvailable and onLost set shared
 * static flags and push the new state to every listener added through addListener.
 * connectionAvailable answers from those flags once the callback has delivered at least one event;
 * until then it polls ConnectivityManager for a connected Wi-Fi or mobile network.
 * registerNetworkCallback must run before the flags can change, and after
 * unregisterNetworkCallback the queries go back to polling.
 */
package com.alvabex.fantasyracing.globalreceivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.alvabex.fantasyracing.StickyApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickyAppConnectivityManager {

    private static final String LOG_TAG = StickyAppConnectivityManager.class.getSimpleName();

    /**
     * Static and copy-on-write, so the callbacks can loop over listeners while other threads add
     * or remove them; each loop sees a snapshot taken when it starts.
     */
    private static List<ConnectivityChangeListener> listeners = new CopyOnWriteArrayList<>();

    private static boolean internetAvailable = false;
    /**
     * Becomes true only when onAvailable or onLost fires, not at registration, so
     * internetAvailable is trusted only after a real event has set it.
     */
    private static boolean callbackRegistered = false;

    private Context context;
    private StickyAppNetworkCallback stickyAppNetworkCallback;

    private static StickyAppConnectivityManager instance = null;

    public static synchronized void addListener(ConnectivityChangeListener listener) {
        // Adding the same listener twice leaves one entry, so that listener is told once per
        // change.
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(ConnectivityChangeListener listener) {
        // Matches by identity rather than equals, and removes only the first match.
        for (ConnectivityChangeListener listenerCourant : listeners) {
            if (listenerCourant == listener) {
                listeners.remove(listenerCourant);
                break;
            }
        }
    }

    public static StickyAppConnectivityManager getInstance(Context context) {
        // The Context from the first call is kept, and any Context passed on later calls is
        // ignored.
        if (instance == null) {
            instance = new StickyAppConnectivityManager(context);
        }
        return instance;
    }

    private StickyAppConnectivityManager(Context context) {
        this.context = context;
        stickyAppNetworkCallback = new StickyAppNetworkCallback();
    }

    public void unregisterNetworkCallback() {
        StickyApp.log(LOG_TAG, "Network - ", "StickyAppConnectiviyManager => unregisterNetworkCallback", true);
        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .unregisterNetworkCallback(stickyAppNetworkCallback);
        // Resetting the flag sends connectionAvailable back to polling instead of returning the
        // last cached state.
        callbackRegistered = false;
    }

    public void registerNetworkCallback() {
        StickyApp.log(LOG_TAG, "Network - ", "StickyAppConnectiviyManager => registerNetworkCallback", true);
        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .registerDefaultNetworkCallback(stickyAppNetworkCallback);
    }

    private class StickyAppNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            StickyApp.log(LOG_TAG, "Network - ", "StickyAppConnectiviyManager => onAvailable", true);
            callbackRegistered = true;
            internetAvailable = true;
            for (ConnectivityChangeListener listener : listeners) {
                listener.onConnectivityChange(internetAvailable);
            }
        }

        @Override
        public void onLost(Network network) {
            StickyApp.log(LOG_TAG, "Network - ", "StickyAppConnectiviyManager => onLost", true);
            callbackRegistered = true;
            internetAvailable = false;
            for (ConnectivityChangeListener listener : listeners) {
                listener.onConnectivityChange(internetAvailable);
            }
        }

    }

    public static boolean connectionAvailable(Context context) {
        // Example: before any callback event, with Wi-Fi disconnected and a connected mobile
        // network, the polling branch returns true. After onLost it returns false without polling.
        if (callbackRegistered) {
            StickyApp.log(LOG_TAG, "Network - ", "connectionAvailable, internetAvailable : " + internetAvailable, true);
            return internetAvailable;
        } else {
            if (context != null) {
                ConnectivityManager mConnect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network allNetworks[] = mConnect.getAllNetworks();

                boolean wifiOK = false;
                boolean mobileNetworkOK = false;

                for (Network net : allNetworks) {
                    NetworkInfo netInfo = mConnect.getNetworkInfo(net);
                    // Networks with no NetworkInfo are skipped, and only Wi-Fi and mobile types
                    // count, so other transports never make the result true.
                    if (netInfo != null
                        && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // The OR-accumulation means one connected network of the type is enough,
                        // whatever order the networks come in.
                        wifiOK |= netInfo.isConnected();
                    }
                    if (netInfo != null
                        && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        mobileNetworkOK |= netInfo.isConnected();
                    }
                }
                StickyApp.log(LOG_TAG, "Network - ", "connectionAvailable, calculated state : " + (wifiOK || mobileNetworkOK), true);
                return (wifiOK || mobileNetworkOK);
            } else {
                StickyApp.log(LOG_TAG, "Network - ", "connectionAvailable, return false.", true);
                return false;
            }
        }
    }

}
