package ru.quavinia.android.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.R;

/**
 * Gives Remote Config its defaults (res/xml/remote_config_defaults), read until the remote values come.
 */
public abstract class RemoteConfigUtils {

    public static void init() {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
    }

}
