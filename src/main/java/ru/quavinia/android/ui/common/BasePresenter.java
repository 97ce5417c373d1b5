package ru.quavinia.android.ui.common;

/**
 * Base interface for presenters used in MVP pattern.
 */
public interface BasePresenter {

    /**
     * Paired with stop(); callers decide which lifecycle points drive them.
     */
    void start();

    void stop();
}
