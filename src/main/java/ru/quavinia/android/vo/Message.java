package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.utils.AppPreferences;

/**
 * A chat message.
 */
public class Message {
    @SerializedName("text")
    private String text;
    @SerializedName("bits")
    private List<String> bits;
    @SerializedName("tms_sent")
    private Date sentDate;
    @SerializedName("tms_read")
    private Date readDate;
    @SerializedName("tms_sent_unix")
    private String sentUnix;
    @SerializedName("sender")
    private String sender;
    @SerializedName("receiver")
    private String receiver;
    @SerializedName("muid")
    private Long muid;
    @SerializedName("parent")
    private ParentMessage parent;
    private String extraInfo;

    public Message(String text, List<String> bits, Date sentDate, Date readDate, String sentUnix, String sender,
                   String receiver, Long muid, ParentMessage parent) {
        this.text = text;
        this.bits = bits;
        this.sentDate = sentDate;
        this.readDate = readDate;
        this.sentUnix = sentUnix;
        this.sender = sender;
        this.receiver = receiver;
        this.muid = muid;
        this.parent = parent;
    }

    public String getText() {
        return text;
    }

    public List<String> getBits() {
        return bits;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Date getReadDate() {
        return readDate;
    }

    public String getSentUnix() {
        return sentUnix;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public Long getMuid() {
        return muid;
    }

    public ParentMessage getParent() {
        return parent;
    }

    public void setParent(ParentMessage parent) {
        this.parent = parent;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isRead() {
        return readDate != null;
    }

    /** Whether the signed-in user sent it: its sender is the stored login (case aside). */
    public boolean isOwn() {
        return sender != null && sender.equalsIgnoreCase(AppPreferences.getInstance().getLogin());
    }

    /** The message the reply quotes. */
    public static class ParentMessage {
        @SerializedName("muid")
        private Long muid;
        @SerializedName("text")
        private String text;
        @SerializedName("receiver")
        private String receiver;
        /** Set here when the quoted message is deleted: the reply then shows the replacement text. */
        private boolean deleted;
        private String replacement;

        public Long getMuid() {
            return muid;
        }

        public String getText() {
            return text;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setReplacement(String replacement) {
            this.replacement = replacement;
        }
    }
}
