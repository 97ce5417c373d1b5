/*
 * Bundles the long-poll connection settings into one value that cannot change after construction:
 * the ten-argument constructor sets every field once, the getters expose them, and the Parcelable
 * methods move all ten through a Parcel. writeToParcel and the Parcel constructor walk the fields
 * in the same fixed order. Adding, removing or reordering a field means changing both together, or
 * every later value is read from the wrong slot.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The comet (long-poll) connection settings from info/comet.
 */
public class Comet implements Parcelable {

    private String domain;
    private String prefix;
    private String cometUid;
    private String cursor;
    private short maxBounces;
    private float waitReconnectDelay;
    private String waitUri;
    private float waitTimeout;
    private String identifier;
    private boolean debug;

    /**
     * Arguments map one to one onto fields in declaration order; nothing is checked, so null
     * strings and any numbers are stored as given.
     */
    public Comet(String domain, String prefix, String cometUid, String cursor, short maxBounces, float waitReconnectDelay, String waitUri, float waitTimeout, String identifier, boolean debug) {
        this.domain = domain;
        this.prefix = prefix;
        this.cometUid = cometUid;
        this.cursor = cursor;
        this.maxBounces = maxBounces;
        this.waitReconnectDelay = waitReconnectDelay;
        this.waitUri = waitUri;
        this.waitTimeout = waitTimeout;
        this.identifier = identifier;
        this.debug = debug;
    }

    /**
     * Reads in the same order as writeToParcel writes.
     */
    protected Comet(Parcel in) {
        domain = in.readString();
        prefix = in.readString();
        cometUid = in.readString();
        cursor = in.readString();
        // maxBounces is written as an int and narrowed back here, which is exact because it began
        // as a short.
        maxBounces = (short) in.readInt();
        waitReconnectDelay = in.readFloat();
        waitUri = in.readString();
        waitTimeout = in.readFloat();
        identifier = in.readString();
        // The flag crosses the Parcel as one byte, 1 for true and 0 for false; any nonzero byte
        // reads back as true.
        debug = in.readByte() != 0;
    }

    public String getDomain() {
        return domain;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getCometUid() {
        return cometUid;
    }

    public String getCursor() {
        return cursor;
    }

    public short getMaxBounces() {
        return maxBounces;
    }

    public float getWaitReconnectDelay() {
        return waitReconnectDelay;
    }

    public String getWaitUri() {
        return waitUri;
    }

    public float getWaitTimeout() {
        return waitTimeout;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(prefix);
        dest.writeString(cometUid);
        dest.writeString(cursor);
        dest.writeInt(maxBounces);
        dest.writeFloat(waitReconnectDelay);
        dest.writeString(waitUri);
        dest.writeFloat(waitTimeout);
        dest.writeString(identifier);
        dest.writeByte((byte) (debug ? 1 : 0));
    }

    public static final Creator<Comet> CREATOR = new Creator<Comet>() {
        @Override
        public Comet createFromParcel(Parcel in) {
            return new Comet(in);
        }

        @Override
        public Comet[] newArray(int size) {
            return new Comet[size];
        }
    };
}
