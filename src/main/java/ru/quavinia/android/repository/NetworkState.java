/*
 * Immutable status of a network operation plus an error code, with shared RUNNING and SUCCESS
 * instances and factories that build failed states.
 */
package ru.quavinia.android.repository;

public class NetworkState {
    private final Status status;
    private final int errorCode;
    /**
     * An error code of -1 marks a state with no code; failedWithMessage uses -1 as well.
     */
    public static final NetworkState RUNNING = new NetworkState(Status.RUNNING,null, -1);
    public static final NetworkState SUCCESS = new NetworkState(Status.SUCCESS,null, -1);

    public NetworkState(Status status, String message, int errorCode)
    {
        this.status = status;
        this.errorCode = errorCode;

    }

    public static NetworkState failedWithCode(int errorCode)
    {
        return new NetworkState(Status.FAILED, null, errorCode);
    }

    public static NetworkState failedWithMessage(String exception)
    {
        return new NetworkState(Status.FAILED, exception, -1);
    }

    public enum Status{
        RUNNING,
        SUCCESS,
        FAILED
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Status getStatus() {
        return status;
    }
}
