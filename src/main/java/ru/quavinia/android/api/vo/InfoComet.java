/*
 * Comet connection settings as the server returns them. They include domain, cursor, prefix, the
 * global channel list, uid and identifier, along with bounce and wait values. max_bounces and the
 * wait values are kept as strings and, like debug, have no getter, so only the six exposed fields
 * can be read from outside this package.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InfoComet {

    @SerializedName("domain")
    String domain;
    @SerializedName("cursor")
    String cursor;
    @SerializedName("prefix")
    String prefix;
    @SerializedName("rpl_global_channels")
    List<String> rplGlobalChannels;
    @SerializedName("max_bounces")
    String maxBounces;
    @SerializedName("wait_reconnect_delay")
    String waitReconnectDelay;
    @SerializedName("wait_uri")
    String waitUri;
    @SerializedName("wait_timeout")
    String waitTimeout;
    @SerializedName("comet_uid")
    String cometUid;
    @SerializedName("identifier")
    String identifier;
    @SerializedName("debug")
    Boolean debug;

    public String getCometUid() {
        return cometUid;
    }

    public String getCursor() {
        return cursor;
    }

    public String getDomain() {
        return domain;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPrefix() {
        return prefix;
    }

    public List<String> getRplGlobalChannels() {
        return rplGlobalChannels;
    }
}
