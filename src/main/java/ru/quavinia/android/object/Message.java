/*
 * Holds one chat message (id, text, server time strings, two flags, an attachment link and a
 * quoted parent) and passes it through Android parcels. toViewMessage converts it into a
 * ru.quavinia.android.vo.Message, parsing the time strings into Dates. Booleans travel as single
 * bytes and the parent as a Gson JSON string, so writeToParcel and Message(Parcel) must agree on
 * both order and encoding.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import ru.quavinia.android.utils.TimeUtils;

public class Message implements Parcelable {

    private long messageId;
    private String text;
    /**
     * Raw server time strings; toViewMessage parses each with TimeUtils.parseServerTime and leaves
     * a null one as null.
     */
    private String createdAt;
    private String readAt;
    private boolean outgoing;
    private boolean edited;
    private String attachmentUrl;
    private ru.quavinia.android.vo.Message.ParentMessage parentMessage;

    static {
        // The compiled pattern is not kept
        Pattern.compile("<a(?:\\s+href=\"#\"|\\s+host=\"photo\"|\\s+resource=\"(.*?)\"){3}.*?>\\s*<div.*?>\\s*</div>\\s*<img\\s+src=\"(.*?)\"\\s*/?>\\s*</a>");
    }

    public Message() {

    }

    public Message(long messageId, String text, String createdAt, String readAt, boolean outgoing,
                   boolean edited, String attachmentUrl,
                   ru.quavinia.android.vo.Message.ParentMessage parentMessage) {
        this.messageId = messageId;
        this.text = text;
        this.createdAt = createdAt;
        this.readAt = readAt;
        this.outgoing = outgoing;
        this.edited = edited;
        this.attachmentUrl = attachmentUrl;
        this.parentMessage = parentMessage;
    }

    public Message(Parcel in) {
        this.messageId = in.readLong();
        this.text = in.readString();
        this.createdAt = in.readString();
        this.readAt = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 0 or 1.
        this.outgoing = in.readByte() != 0;
        this.edited = in.readByte() != 0;
        this.attachmentUrl = in.readString();
        // ParentMessage is a Gson model, not a Parcelable: it travels as its JSON.
        String parentJson = in.readString();
        this.parentMessage = parentJson == null ? null
                : new Gson().fromJson(parentJson, ru.quavinia.android.vo.Message.ParentMessage.class);
    }

    /**
     * Builds the view message from the text, the delivered and read dates, the two ids passed in,
     * messageId and the parent. It also passes a fresh empty list and null as the fifth argument,
     * and each call creates new Date objects.
     */
    public ru.quavinia.android.vo.Message toViewMessage(String senderId, String receiverId) {
        Date dateDelivered = this.createdAt != null ?
                new Date(TimeUtils.parseServerTime(this.createdAt)) : null;
        Date dateRead =
                this.readAt != null ? new Date(TimeUtils.parseServerTime(this.readAt)) : null;
        return new ru.quavinia.android.vo.Message(this.text, new ArrayList<>(), dateDelivered,
                                                dateRead, null, senderId,
                                                receiverId, this.messageId, getParentMessage());
    }

    public long getMessageId() {
        return messageId;
    }

    public ru.quavinia.android.vo.Message.ParentMessage getParentMessage() {
        return parentMessage;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.messageId);
        out.writeString(this.text);
        out.writeString(this.createdAt);
        out.writeString(this.readAt);
        out.writeByte((byte) (this.outgoing ? 1 : 0));
        out.writeByte((byte) (this.edited ? 1 : 0));
        out.writeString(this.attachmentUrl);
        // A null parent is written as a null string, which readString gives back as null, and the
        // constructor keeps it as a null parent.
        out.writeString(this.parentMessage == null ? null : new Gson().toJson(this.parentMessage));
    }

    /**
     * Lets Android rebuild Message objects and arrays; createFromParcel goes through
     * Message(Parcel).
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public void setParentMessage(ru.quavinia.android.vo.Message.ParentMessage parentMessage) {
        this.parentMessage = parentMessage;
    }
}
