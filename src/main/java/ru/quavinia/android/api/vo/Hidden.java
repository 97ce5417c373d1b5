/*
 * A single hidden entry. When parsed by the Gson that createRetrofit builds, last_tms becomes a
 * Date through DateDeserializer.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Hidden {
    @SerializedName("last_tms")
    private Date lastTms;

    public Date getLastTms(){
        return this.lastTms;
    }
}
