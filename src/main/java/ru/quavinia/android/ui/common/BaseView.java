package ru.quavinia.android.ui.common;

/**
 * Base interface for views used in MVP pattern.
 *
 * @param <T> Presenter type
 */
public interface BaseView<T extends BasePresenter> {
    /**
     * Lets a view receive its presenter after both are built.
     */
    void setPresenter(T presenter);
}
