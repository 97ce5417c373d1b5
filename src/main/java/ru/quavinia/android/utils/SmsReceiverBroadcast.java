package ru.quavinia.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the SMS retriever's broadcast and hands the message, or the consent intent, to the
 * listener set last.
 */
public class SmsReceiverBroadcast extends BroadcastReceiver {

    public interface OtpReceivedInterface {
        void onOtpReceived(String message);

        void onConsentIntent(Intent consentIntent);

        void onTimeout();
    }

    private static OtpReceivedInterface otpListener;

    public static void setOtpListener(OtpReceivedInterface listener) {
        otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (otpListener == null || extras == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpListener.onTimeout();
        }
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        if (extras.containsKey(SmsRetriever.EXTRA_CONSENT_INTENT)) {
            otpListener.onConsentIntent((Intent) extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT));
        } else {
            otpListener.onOtpReceived(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
        }
    }
}
