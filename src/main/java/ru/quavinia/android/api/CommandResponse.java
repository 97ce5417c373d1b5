/*
 * Wrapper for API command replies: create fills the inherited fields, and getData exposes the
 * result.
 */
package ru.quavinia.android.api;

public class CommandResponse<T> extends MyResponse<T, Object> {
    public static <T> CommandResponse<T> create(T data, Integer status, ErrorApi error) {
        final CommandResponse<T> response = new CommandResponse<>();
        response.result = data;
        // The status argument is stored in the inherited expire field.
        response.expire = status;
        response.error = error;

        return response;
    }

    public T getData() {
        return result;
    }
}
