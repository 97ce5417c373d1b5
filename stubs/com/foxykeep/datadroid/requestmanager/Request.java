// Stand-in for DataDroid, written for this project from the calls its code makes.
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call to make through RequestService: a request type (RestService maps it to an operation)
 * and named parameters.
 */
public final class Request implements Parcelable {
    private final int requestType;
    private final Bundle params;

    public Request(int requestType) {
        this.requestType = requestType;
        this.params = new Bundle();
    }

    private Request(Parcel in) {
        requestType = in.readInt();
        params = in.readBundle(Request.class.getClassLoader());
    }

    public int getRequestType() {
        return requestType;
    }

    public Request put(String name, String value) {
        params.putString(name, value);
        return this;
    }

    public Request put(String name, int value) {
        params.putInt(name, value);
        return this;
    }

    public Request put(String name, long value) {
        params.putLong(name, value);
        return this;
    }

    public Request put(String name, boolean value) {
        params.putBoolean(name, value);
        return this;
    }

    public Request put(String name, Parcelable value) {
        params.putParcelable(name, value);
        return this;
    }

    public boolean contains(String name) {
        return params.containsKey(name);
    }

    /** The value as text, whatever type it was put with; null if absent. */
    public String getString(String name) {
        Object value = params.get(name);
        return value == null ? null : value.toString();
    }

    /** 0 if absent; a value put as text is parsed. */
    public int getInt(String name) {
        Object value = params.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    public long getLong(String name) {
        Object value = params.get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = params.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public Parcelable getParcelable(String name) {
        return params.getParcelable(name);
    }

    @Override
    public String toString() {
        return "Request{type=" + requestType + ", params=" + params + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestType);
        dest.writeBundle(params);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
