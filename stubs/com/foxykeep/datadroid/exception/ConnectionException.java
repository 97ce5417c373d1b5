// Stand-in for DataDroid, written for this project from the calls its code makes.
package com.foxykeep.datadroid.exception;

/**
 * The server could not be reached or answered with an HTTP error. The status code (-1 when there
 * was no HTTP answer) reaches RequestListener.onRequestConnectionError.
 */
public class ConnectionException extends Exception {
    private final int statusCode;

    public ConnectionException() {
        statusCode = -1;
    }

    public ConnectionException(Throwable cause) {
        super(cause);
        statusCode = -1;
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
        statusCode = -1;
    }

    public ConnectionException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
