/*
 * Gson response model holding an error object and a video chat URL; both are filled only by
 * deserialization, since the class has no setters.
 */
package ru.quavinia.android.model.videochat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

public class ResultVideoChat {

    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("videochat_url")
    @Expose
    private String videochatUrl;

    public Error getError() {
        return error;
    }

    public String getVideochatUrl() {
        return videochatUrl;
    }

}
