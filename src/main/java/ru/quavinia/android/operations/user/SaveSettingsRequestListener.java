/*
 * Counts down finished requests and, once the expected number have finished, shows the
 * saved-settings toast and closes the activity with RESULT_OK. Each custom error shows the
 * response's error_message as a toast without touching the count.
 */
package ru.quavinia.android.operations.user;

import android.app.Activity;
import android.os.Bundle;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Класс слушателя сохранения настроек. Выводит тосты при сохранении настроек. Закрывает переданный
 * экран при успешном сохранении.
 * <p/>
 * Может использовать для слежения за завершением нескольких запросов, указав их количество
 */
public class SaveSettingsRequestListener extends DefaultRequestListener {

    private Activity activity;

    /**
     * onRequestFinished calls still expected; only the call that brings it exactly to zero acts,
     * so with 3 the third finish closes the screen and a fourth, taking it to -1, does nothing.
     */
    private int pendingCount;

    public SaveSettingsRequestListener(Activity activity) {
        // Single-request default: the first finish completes.
        this(activity, 1);
    }

    public SaveSettingsRequestListener(Activity activity, int pendingCount) {
        super(activity);
        this.activity = activity;
        this.pendingCount = pendingCount;
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        // Errors leave pendingCount unchanged here, so only finishes count down.
        super.onRequestCustomError(request, resultData);

        String errorMessage = resultData.getString("error_message");

        ToastHelper.showToast(activity, errorMessage);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        super.onRequestFinished(request, resultData);

        // The pre-decrement compares the new value: 1 becomes 0 and fires.
        if (--pendingCount == 0) {
            ToastHelper.showToastRes(context, R.string.settings_saved);

            // activity may be null; the toast goes through the inherited context, so it still
            // shows even then.
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

}
