/*
 * Photo in the sympathy feature, mapped from JSON with avatar URLs at four sizes and a url, plus
 * localPath. Every field also has a setter, so instances can be built or changed in code as well
 * as parsed.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class SympathyPhoto {

    /**
     * Primitive long, so a missing photo_id parses as 0.
     */
    @SerializedName("photo_id")
    private long photoId;
    @SerializedName("avatar_100")
    private String avatar100;
    @SerializedName("avatar_180")
    private String avatar180;
    @SerializedName("avatar_360")
    private String avatar360;
    @SerializedName("avatar_540")
    private String avatar540;
    @SerializedName("url")
    private String url;
    /**
     * Has no SerializedName, so it stays null unless setLocalPath is called or the JSON has a key
     * literally named localPath.
     */
    private String localPath;

    public String getAvatar100() {
        return avatar100;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public String getAvatar360() {
        return avatar360;
    }

    public String getAvatar540() {
        return avatar540;
    }

    public long getPhotoId() {
        return photoId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setAvatar100(String avatar100) {
        this.avatar100 = avatar100;
    }

    public void setAvatar180(String avatar180) {
        this.avatar180 = avatar180;
    }

    public void setAvatar360(String avatar360) {
        this.avatar360 = avatar360;
    }

    public void setAvatar540(String avatar540) {
        this.avatar540 = avatar540;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
