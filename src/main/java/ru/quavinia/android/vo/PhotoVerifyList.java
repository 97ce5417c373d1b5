/*
 * Gson-mapped list of photos with their verification state, plus a sample image URL. Each photo
 * turns its server timestamp string into milliseconds only when asked, through TimeUtils.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.TimeUtils;

public class PhotoVerifyList {

    @SerializedName("photos")
    private List<PhotoVerify> photos;
    @SerializedName("photo_verify_sample_url")
    private Uri verifySampleUrl;

    public List<PhotoVerify> getPhotos() {
        // Callers get a read-only view of the parsed list, so any attempt to add or remove through
        // it throws UnsupportedOperationException.
        return Collections.unmodifiableList(photos);
    }

    public Uri getVerifySampleUrl() {
        return verifySampleUrl;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing PhotoVerifyList.
     */
    public class PhotoVerify {
        @SerializedName("photo_url")
        private String photoUrl;
        @SerializedName("tms")
        private String tms;
        @SerializedName("accepted")
        private Boolean accepted;

        public String getPhotoUrl() {
            return photoUrl;
        }

        /**
         * Parses tms again on every call instead of caching the result.
         */
        public long getTimeMillis() {
            return TimeUtils.parseServerTime(tms);
        }

        public Boolean getAccepted() {
            return accepted;
        }
    }
}
