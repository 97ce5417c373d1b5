/*
 * Carries a fixed set of fourteen int counters and parcels them as consecutive ints. An instance
 * starts with every counter at zero from the no-arg constructor and is filled through the setters.
 * The Parcel constructor rebuilds it by reading the ints back in exactly the order writeToParcel
 * wrote them, so the two lists must change together.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's counters from util#counters.
 */
public class UserCounters implements Parcelable {

    private int cntAc;
    private int cntCc;
    private int cntCd;
    private int cntDc;
    private int cntDn;
    private int cntVcUnread;
    private int cntPc;
    private int cntPr;
    private int cntCpc;
    private int unread;
    private int cash;
    private int cntSr;
    private int sympathy;
    private int cntCb;

    /**
     * All counters stay 0 until a setter runs, so an unset counter cannot be told apart from a
     * real zero.
     */
    public UserCounters() {
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected UserCounters(Parcel in) {
        // Parcel keeps no field names, so inserting, removing or swapping a line here without the
        // matching change in writeToParcel shifts every later counter into the wrong field.
        cntAc = in.readInt();
        cntCc = in.readInt();
        cntCd = in.readInt();
        cntDc = in.readInt();
        cntDn = in.readInt();
        cntVcUnread = in.readInt();
        cntPc = in.readInt();
        cntPr = in.readInt();
        cntCpc = in.readInt();
        unread = in.readInt();
        cash = in.readInt();
        cntSr = in.readInt();
        sympathy = in.readInt();
        cntCb = in.readInt();
    }

    public int getCntAc() {
        return cntAc;
    }

    public int getCntCc() {
        return cntCc;
    }

    public int getCntCd() {
        return cntCd;
    }

    public int getCntDc() {
        return cntDc;
    }

    public int getCntDn() {
        return cntDn;
    }

    public int getCntVcUnread() {
        return cntVcUnread;
    }

    public int getCntPc() {
        return cntPc;
    }

    public int getCntPr() {
        return cntPr;
    }

    public int getCntCpc() {
        return cntCpc;
    }

    public int getUnread() {
        return unread;
    }

    public int getCash() {
        return cash;
    }

    public int getCntSr() {
        return cntSr;
    }

    public int getSympathy() {
        return sympathy;
    }

    public int getCntCb() {
        return cntCb;
    }

    /**
     * Setters only assign with no range check, so negative values are stored and parcelled as
     * given.
     */
    public void setCntAc(int cntAc) {
        this.cntAc = cntAc;
    }

    public void setCntCc(int cntCc) {
        this.cntCc = cntCc;
    }

    public void setCntCd(int cntCd) {
        this.cntCd = cntCd;
    }

    public void setCntDc(int cntDc) {
        this.cntDc = cntDc;
    }

    public void setCntDn(int cntDn) {
        this.cntDn = cntDn;
    }

    public void setCntVcUnread(int cntVcUnread) {
        this.cntVcUnread = cntVcUnread;
    }

    public void setCntPc(int cntPc) {
        this.cntPc = cntPc;
    }

    public void setCntPr(int cntPr) {
        this.cntPr = cntPr;
    }

    public void setCntCpc(int cntCpc) {
        this.cntCpc = cntCpc;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public void setCntSr(int cntSr) {
        this.cntSr = cntSr;
    }

    public void setSympathy(int sympathy) {
        this.sympathy = sympathy;
    }

    public void setCntCb(int cntCb) {
        this.cntCb = cntCb;
    }

    /**
     * 0 says the flattened data holds no file descriptors, which holds because only ints are
     * written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fourteen ints make 56 bytes of payload, four per int; this order is the contract with
        // the Parcel constructor.
        dest.writeInt(cntAc);
        dest.writeInt(cntCc);
        dest.writeInt(cntCd);
        dest.writeInt(cntDc);
        dest.writeInt(cntDn);
        dest.writeInt(cntVcUnread);
        dest.writeInt(cntPc);
        dest.writeInt(cntPr);
        dest.writeInt(cntCpc);
        dest.writeInt(unread);
        dest.writeInt(cash);
        dest.writeInt(cntSr);
        dest.writeInt(sympathy);
        dest.writeInt(cntCb);
    }

    /**
     * Android finds this field by the name CREATOR; newArray returns an array of nulls of the
     * requested size for Parcel to fill.
     */
    public static final Creator<UserCounters> CREATOR = new Creator<UserCounters>() {
        @Override
        public UserCounters createFromParcel(Parcel in) {
            return new UserCounters(in);
        }

        @Override
        public UserCounters[] newArray(int size) {
            return new UserCounters[size];
        }
    };
}
