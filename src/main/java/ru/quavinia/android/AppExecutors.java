/*
 * Bundles three executors, for disk work, main-thread callbacks and network work; getInstance
 * shares one bundle per process, while create builds a fresh bundle with new threads on each call.
 */
package ru.quavinia.android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private static AppExecutors instance;

    private Executor diskIO;
    private Executor mainThread;
    private Executor networkIO;

    public AppExecutors(Executor diskIO, Executor mainThread, Executor networkIO) {
        this.diskIO = diskIO;
        this.mainThread = mainThread;
        this.networkIO = networkIO;
    }

    public static AppExecutors create() {
        // One disk thread runs disk tasks one after another in submit order, and network tasks
        // share three threads.
        return new AppExecutors(Executors.newSingleThreadExecutor(), new MainThreadExecutor(),
                Executors.newFixedThreadPool(3));
    }

    /** The process-wide executors, created on first use. */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    public Executor getNetworkIO() {
        return networkIO;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Queues the task on the main looper instead of running it now, so execute returns
            // before the task runs, even when called from the main thread.
            handler.post(command);
        }
    }
}
