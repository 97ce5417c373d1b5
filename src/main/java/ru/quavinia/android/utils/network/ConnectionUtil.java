package ru.quavinia.android.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dating.mylove.R;

import ru.quavinia.android.utils.ToastHelper;

public class ConnectionUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Tells the user when the connection is gone; whether there is one. */
    public static boolean checkConnection(Context context) {
        boolean connected = isConnected(context);
        if (!connected) {
            ToastHelper.showErrorRes(context, R.string.error_connection_error);
        }
        return connected;
    }

    /** "No" without a connection; else the kind of the active network: "WiFi", "Mobile" or its type name. */
    public static String getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "No";
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            default:
                return networkInfo.getTypeName();
        }
    }
}
