/*
 * Listener with one method per outcome of a connectivity check, which checkConnection reports by
 * calling one of them.
 */
package ru.quavinia.android.utils.interfaces;

/**
 * The outcome of a connectivity check: connected, no network, or the server not answering.
 */
public interface ConnectionCallback {

    void onConnected();

    void onConnectionLost();

    void onServerUnavailable();
}
