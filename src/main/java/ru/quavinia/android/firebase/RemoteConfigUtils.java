package ru.quavinia.android.firebase;

/**
 * Holds only an empty init; calling it has no effect.
 */
public abstract class RemoteConfigUtils {

    public static void init() {
    }

}
