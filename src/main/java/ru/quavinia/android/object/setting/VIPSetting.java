/*
 * Holds nine on/off flags for VIP features, each with a getter and setter. It is Parcelable so it
 * can be passed inside an Android Parcel. The Parcel constructor and writeToParcel both walk the
 * flags in declaration order, from vipVisitors to vipSupport, one int per flag.
 */
package ru.quavinia.android.object.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class VIPSetting implements Parcelable {

    /**
     * A new instance from the no-argument constructor has every flag false.
     */
    private boolean vipVisitors;
    private boolean vipLikes;
    private boolean vipMessages;
    private boolean vipGuests;
    private boolean vipHighlight;
    private boolean vipHideOnline;
    private boolean vipPriority;
    private boolean vipNoAds;
    private boolean vipSupport;

    public boolean isVipNoAds() {
        return vipNoAds;
    }

    public boolean isVipHighlight() {
        return vipHighlight;
    }

    public boolean isVipMessages() {
        return vipMessages;
    }

    public boolean isVipHideOnline() {
        return vipHideOnline;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    public boolean isVipPriority() {
        return vipPriority;
    }

    public boolean isVipVisitors() {
        return vipVisitors;
    }

    public boolean isVipLikes() {
        return vipLikes;
    }

    public boolean isVipGuests() {
        return vipGuests;
    }

    public boolean isVipSupport() {
        return vipSupport;
    }

    public void setVipNoAds(boolean vipNoAds) {
        this.vipNoAds = vipNoAds;
    }

    public void setVipHighlight(boolean vipHighlight) {
        this.vipHighlight = vipHighlight;
    }

    public void setVipMessages(boolean vipMessages) {
        this.vipMessages = vipMessages;
    }

    public void setVipHideOnline(boolean vipHideOnline) {
        this.vipHideOnline = vipHideOnline;
    }

    public void setVipPriority(boolean vipPriority) {
        this.vipPriority = vipPriority;
    }

    public void setVipVisitors(boolean vipVisitors) {
        this.vipVisitors = vipVisitors;
    }

    public void setVipLikes(boolean vipLikes) {
        this.vipLikes = vipLikes;
    }

    public void setVipGuests(boolean vipGuests) {
        this.vipGuests = vipGuests;
    }

    public void setVipSupport(boolean vipSupport) {
        this.vipSupport = vipSupport;
    }

    /**
     * Reads nine ints in the same order writeToParcel writes them. Only 1 becomes true, so 0 or
     * any other value gives false. Adding a flag means adding it at the same position on both
     * sides.
     */
    public VIPSetting(Parcel parcel) {
        vipVisitors = parcel.readInt() == 1;
        vipLikes = parcel.readInt() == 1;
        vipMessages = parcel.readInt() == 1;
        vipGuests = parcel.readInt() == 1;
        vipHighlight = parcel.readInt() == 1;
        vipHideOnline = parcel.readInt() == 1;
        vipPriority = parcel.readInt() == 1;
        vipNoAds = parcel.readInt() == 1;
        vipSupport = parcel.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each flag is stored as an int, 1 for true and 0 for false, to match the == 1 test on
        // read.
        parcel.writeInt(vipVisitors ? 1 : 0);
        parcel.writeInt(vipLikes ? 1 : 0);
        parcel.writeInt(vipMessages ? 1 : 0);
        parcel.writeInt(vipGuests ? 1 : 0);
        parcel.writeInt(vipHighlight ? 1 : 0);
        parcel.writeInt(vipHideOnline ? 1 : 0);
        parcel.writeInt(vipPriority ? 1 : 0);
        parcel.writeInt(vipNoAds ? 1 : 0);
        parcel.writeInt(vipSupport ? 1 : 0);
    }

    /**
     * Used when building settings in code rather than from a Parcel.
     */
    public VIPSetting() {

    }

    /**
     * Public static CREATOR that Android uses to rebuild instances and arrays from a Parcel
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<VIPSetting> CREATOR = new Parcelable.Creator<VIPSetting>() {
        @Override
        public VIPSetting createFromParcel(Parcel parcel) {
            return new VIPSetting(parcel);
        }

        @Override
        public VIPSetting[] newArray(int i) {
            return new VIPSetting[i];
        }
    };
}
