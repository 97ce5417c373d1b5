/*
 * Answers connectivity questions from ConnectivityManager's active network. The answer comes as a
 * boolean, as a short type label, as a NetworkStateEvent posted on the default EventBus, or as a
 * call to a ConnectionCallback. Each call queries the system service afresh, and nothing is
 * cached.
 */
package ru.quavinia.android.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

import ru.quavinia.android.model.eventbus.network.NetworkStateEvent;
import ru.quavinia.android.utils.interfaces.ConnectionCallback;

public class ConnectionUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and a missing active network both count as not connected, so the method
        // returns false and does not throw.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** "No" without a connection; else the kind of the active network: "WiFi", "Mobile" or its type name. */
    public static String getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        // Uses the same test as isConnected, so "No" and a false isConnected always agree.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "No";
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            default:
                // Any other network type returns the label from NetworkInfo.getTypeName as it
                // stands.
                return networkInfo.getTypeName();
        }
    }

    /** Tells the screens listening on the default EventBus the connection's new state. */
    public static void checkConnection(Context context) {
        // The event carries the label from getConnectionType, "No" included, so subscribers are
        // told of a lost connection as well as a change.
        EventBus.getDefault().post(new NetworkStateEvent(getConnectionType(context)));
    }

    /** Calls back whether there is a connection now. */
    public static void checkConnection(Context context, ConnectionCallback callback) {
        // The callback runs synchronously on the caller's thread, before this method returns.
        if (isConnected(context)) {
            callback.onConnected();
        } else {
            callback.onConnectionLost();
        }
    }
}
