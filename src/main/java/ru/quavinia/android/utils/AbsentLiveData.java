/*
 * postValue(null) in the constructor sets the value once, so each observer gets a single null when
 * it becomes active.
 */
package ru.quavinia.android.utils;

import androidx.lifecycle.LiveData;

/**
 * A LiveData whose only value is null: for a resource that has nothing to load.
 */
public class AbsentLiveData<T> extends LiveData<T> {

    private AbsentLiveData() {
        postValue(null);
    }

    public static <T> LiveData<T> create() {
        return new AbsentLiveData<>();
    }
}
