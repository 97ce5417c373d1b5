package ru.quavinia.android.utils;

import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

/**
 * Starts Play services' SMS retriever for a one-time code and reports whether it started. The code
 * itself arrives through SmsReceiverBroadcast.
 */
public class SMSAutoHelper {

    public interface SMSListener {
        void onRetrieverStarted();

        void onRetrieverFailed(Exception exception);
    }

    private final SMSListener listener;
    private final Context context;

    public SMSAutoHelper(SMSListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /** The user is asked once to let the app read the next SMS with a code. */
    public void startOneTapSmsReceive2() {
        listen(SmsRetriever.getClient(context).startSmsUserConsent(null));
    }

    /** The next SMS that carries the app's hash is read without asking. */
    public void startAutoSmsReceive2() {
        listen(SmsRetriever.getClient(context).startSmsRetriever());
    }

    private void listen(Task<Void> task) {
        task.addOnSuccessListener(result -> listener.onRetrieverStarted());
        task.addOnFailureListener(listener::onRetrieverFailed);
    }
}
