package ru.quavinia.android.utils;

/**
 * Starts Play services' SMS retriever for a one-time code and reports whether it started.
 */
public class SMSAutoHelper {

    public interface SMSListener {
        void onRetrieverStarted();

        void onRetrieverFailed(Exception exception);
    }
}
