/*
 * Notification-related UI and alert helpers: a height animation that expands or collapses a view,
 * sound and vibration feedback gated by both the ringer mode and user preferences, and cancelling
 * the app's notification with id 1 while resetting the stored notification state. The methods
 * share no state; each reads system services from the context it is given.
 */
package ru.quavinia.android.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;

import com.dating.mylove.R;

import java.lang.ref.WeakReference;

public final class NotificationHelper {

	/**
	 * State 1 animates the view to base_24dp pixels high; any other value collapses it to 0, over
	 * 100 ms. The weak references are read at once, so view must be non-null. Clearing them 200 ms
	 * later drops only these local references.
	 */
	public static void animateViewHeight(Context context, View view, int state) {
		if (context != null) {
			WeakReference<View> viewWeakReference = new WeakReference<>(view);
			WeakReference<Context> contextWeakReference = new WeakReference<>(context);
			final ResizeHeightAnimation a;
			if (state == 1) {
				a = new ResizeHeightAnimation(viewWeakReference.get(), context.getResources().getDimensionPixelSize(R.dimen.base_24dp));
			} else {
				a = new ResizeHeightAnimation(viewWeakReference.get(), 0);
			}
			a.setDuration(100);
			viewWeakReference.get().startAnimation(a);

			new Handler().postDelayed(() -> {
				viewWeakReference.clear();
				contextWeakReference.clear();
			}, 200);
		}
	}

	/**
	 * The ringer mode sets what is allowed: silent allows nothing, vibrate allows vibration only,
	 * normal allows both, and unknown modes allow nothing. Each output also needs its preference
	 * switched on. Example: vibrate mode with sound enabled in preferences gives a 300 ms
	 * vibration and no sound.
	 */
	public static void playNotificationFeedback(Context context) {
		AppPreferences preferences = AppPreferences.getInstance();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int audioMode = audioManager.getRingerMode();

		boolean vibrator;
		boolean sound;

		// depends on the current ringer mode
		switch (audioMode) {
			case AudioManager.RINGER_MODE_SILENT:
				vibrator = false;
				sound = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				vibrator = true;
				sound = false;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				vibrator = true;
				sound = true;
				break;
			default:
				vibrator = false;
				sound = false;
		}

		// vibrate
		if (preferences.isVibrationEnabled() && vibrator) {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

			// stop a previous vibration
			try {
				// Any SecurityException from cancel() is ignored, so the vibrate call below still
				// runs.
				v.cancel();
			} catch (SecurityException e) {}

			// Vibrate for 300 milliseconds
			v.vibrate(300);
		}

		// sound
		if (preferences.isSoundEnabled() && sound) {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);

			// getRingtone can return null when no ringtone resolves for the default notification
			// URI; nothing plays then.
			if (r != null) {
				r.play();
			}
		}
	}

	/**
	 * context must be non-null, because the weak reference is read at once to get the notification
	 * service.
	 */
	public static void cancelNotification(Context context) {
		WeakReference<Context> contextWeakReference = new WeakReference<>(context);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) contextWeakReference.get().getSystemService(ns);
		nMgr.cancel(1);
		new Handler().postDelayed(() -> contextWeakReference.clear(), 200);
		AppPreferences.getInstance().clearNotificationState();
	}
}
