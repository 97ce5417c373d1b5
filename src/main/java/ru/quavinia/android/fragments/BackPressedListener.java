/*
 * Single-method contract for code that handles a back press and reports a boolean outcome.
 */
package ru.quavinia.android.fragments;

public interface BackPressedListener {
    public boolean onBackPressed();
}
