// Stand-in for Firebase Performance Monitoring (not served by Maven Central), written for this project from the calls its code makes.
package com.google.firebase.perf.network;

/**
 * Firebase's URLConnection instrumentation: here no traces are recorded and the connection is
 * handed back as it came.
 */
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** The connection to use in place of wrapped (an HttpURLConnection or another URLConnection). */
    public static Object instrument(Object wrapped) {
        return wrapped;
    }
}
