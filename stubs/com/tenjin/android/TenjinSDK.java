/*
 * Stand-in for the Tenjin attribution SDK (not served by any registry). Attribution is a remote
 * service: events only go to the Android log.
 */
package com.tenjin.android;

import android.util.Log;

public class TenjinSDK {

    public void eventWithName(String name) {
        Log.d("TenjinSDK", "event " + name);
    }
}
