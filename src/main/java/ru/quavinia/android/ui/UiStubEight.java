package ru.quavinia.android.ui;

/**
 * UI Stub Class
 */
public abstract class UiStubEight {
}
