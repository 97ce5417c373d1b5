package ru.quavinia.android.api.model;

/**
 * Empty Retrofit service interface.
 */
public interface DataModelApi {
}
