/*
 * Command response whose result is an untyped Object, for calls without typed data.
 */
package ru.quavinia.android.api;

public class EmptyResponse extends CommandResponse<Object> {
}
