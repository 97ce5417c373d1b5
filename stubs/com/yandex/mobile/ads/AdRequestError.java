/*
 * Stand-in for Yandex Mobile Ads' load error (see AdRequest): the code and text of a failed load.
 */
package com.yandex.mobile.ads;

public class AdRequestError {

    /** No ad to show for the request. */
    public static final int NO_FILL = 4;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
