package ru.quavinia.android.api;

public class CommandResponse<T> extends MyResponse<T, Object> {
    /**
     * Builds a response directly, without deserialization, for example to wrap a local result.
     */
    public static <T> CommandResponse<T> create(T data, Integer status, ErrorApi error) {
        final CommandResponse<T> response = new CommandResponse<>();
        response.data = data;
        response.status = status;
        response.error = error;

        return response;
    }
}
