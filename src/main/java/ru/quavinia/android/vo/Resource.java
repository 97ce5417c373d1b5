/*
 * Immutable wrapper that pairs loaded data with a SUCCESS, ERROR or LOADING status. The private
 * constructor means instances come only from the static factories, which set the fields a given
 * status does not use to null or 0.
 */
package ru.quavinia.android.vo;

public class Resource<T> {
    public final Status status;
    public final Integer errorCode;
    public final String message;
    public final T data;
    /**
     * Only the two error factories set extra; every other factory leaves it 0.
     */
    public final int extra;

    private Resource(Status status, T data, String message, Integer errorCode, int extra) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.errorCode = errorCode;
        this.extra = extra;
    }

    public static <T> Resource<T> create(Status status, T data, String message) {
        return new Resource<>(status, data, message, null, 0);
    }

    /**
     * Error identified by a numeric code, with message left null.
     */
    public static <T> Resource<T> errorWithCode(Integer errorCode, T data, int extra) {
        return new Resource<>(Status.ERROR, data, null, errorCode, extra);
    }

    /**
     * Error identified by text, with errorCode left null, so a reader checks which of the two is
     * set.
     */
    public static <T> Resource<T> errorWithMessage(String msg, T data, int extra) {
        return new Resource<>(Status.ERROR, data, msg, null, extra);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null, null, 0);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null, null, 0);
    }

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING
    }
}
