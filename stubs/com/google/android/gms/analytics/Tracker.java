/*
 * Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics): it keeps its settings and
 * sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final String configName;
    private boolean exceptionReporting;

    Tracker(String configName) {
        this.configName = configName;
    }

    public void enableExceptionReporting(boolean enable) {
        // Only keeps the flag; the real Tracker then reports uncaught exceptions.
        exceptionReporting = enable;
    }
}
