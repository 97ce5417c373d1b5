/*
 * The four outcomes a GPS check can report, two of them error kinds.
 */
package ru.quavinia.android.vo;

public enum GpsStatus {
    ENABLED, DISABLED, ERROR, ERROR_AFTER_TIMER
}
