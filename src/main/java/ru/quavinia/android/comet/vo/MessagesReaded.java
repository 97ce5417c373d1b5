/*
 * Gson-mapped payload holding only the "tms_read" read time, returned as a Date.
 */
package ru.quavinia.android.comet.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MessagesReaded {
    @SerializedName("tms_read")
    private Date tmsRead;

    public Date getTmsRead() {
        return tmsRead;
    }
}
