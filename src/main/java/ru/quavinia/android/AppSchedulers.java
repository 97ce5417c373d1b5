/*
 * Holds one lazily created shared instance that returns RxJava's I/O scheduler for background work
 * and Android's main-thread scheduler for UI updates.
 */
package ru.quavinia.android;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AppSchedulers {
    private static AppSchedulers instance;

    private AppSchedulers() {}

    /**
     * Synchronized so that two threads calling it first at the same time cannot both see null and
     * build separate instances.
     */
    public synchronized static AppSchedulers getInstance() {
        if (instance == null) {
            instance = new AppSchedulers();
        }
        return instance;
    }

    public Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    public Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
