/*
 * Uses a main-looper Handler that reposts one Runnable every second, from construction until
 * onCleared removes it.
 */
package ru.quavinia.android.ui.sympathy;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * A once-a-second tick for screens that count time down: the seconds elapsed since the model was
 * made, posted on the main thread until the model is cleared.
 */
public class LiveDataTimerViewModel extends ViewModel {

    private static final long ONE_SECOND = 1000;

    private final MutableLiveData<Long> elapsedSeconds = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Measured on elapsedRealtime, which wall-clock changes don't move.
     */
    private final long startTime = SystemClock.elapsedRealtime();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Integer division floors, so 2,999 ms elapsed gives 2. The first value is posted
            // about a second after construction, and the LiveData holds nothing before then.
            elapsedSeconds.setValue((SystemClock.elapsedRealtime() - startTime) / ONE_SECOND);
            handler.postDelayed(this, ONE_SECOND);
        }
    };

    public LiveDataTimerViewModel() {
        handler.postDelayed(tick, ONE_SECOND);
    }

    public LiveData<Long> getElapsedSeconds() {
        return elapsedSeconds;
    }

    @Override
    protected void onCleared() {
        // The Runnable reposts itself, so removing it here is the only thing that stops the loop.
        handler.removeCallbacks(tick);
    }
}
