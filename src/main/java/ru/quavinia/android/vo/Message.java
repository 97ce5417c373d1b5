/*
 * A chat message, read by Gson or built through the constructor, with an optional quoted parent.
 * Its text is server markup that nodesOf parses with Jsoup's XML parser into the node list the
 * chat draws, and ParentMessage reuses the same parser for its quote. A message counts as read
 * when it has a read date, and as own when its sender matches the login in AppPreferences.
 * getDayStartMillis turns the send date into a local-midnight key. extraInfo and the parent's
 * deleted and replacement fields change only through setters.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;

import java.util.Calendar;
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
    /**
     * The send time kept as the raw tms_sent_unix string beside the parsed sentDate; nothing here
     * keeps the two in step.
     */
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
    /**
     * The constructor leaves it null; within this class it changes only through setExtraInfo.
     */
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

    /**
     * The only test is whether a read time exists; there is no separate read flag.
     */
    public boolean isRead() {
        return readDate != null;
    }

    /** Whether the signed-in user sent it: its sender is the stored login (case aside). */
    public boolean isOwn() {
        // A null sender returns false before any comparison, and equalsIgnoreCase returns false
        // for a null stored login, so a missing value on either side never counts as own.
        return sender != null && sender.equalsIgnoreCase(AppPreferences.getInstance().getLogin());
    }

    /** The parts of the message as the chat draws them: text, smiles, stickers, images, links. */
    public List<Node> getNodes() {
        return nodesOf(text);
    }

    /**
     * The server's message markup, read as XML so that its own tags (image, sticker, sm_*) stay
     * as they are; an HTML parser would turn image into img.
     */
    static List<Node> nodesOf(String html) {
        // A null text becomes an empty document, so the result is an empty list, not an exception.
        // childNodes gives only the top-level nodes; nested tags stay inside their parents.
        return Jsoup.parse(html == null ? "" : html, "", Parser.xmlParser()).childNodes();
    }

    /** The start of the day the message was sent (local time): the chat's day headers group by it. */
    public long getDayStartMillis() {
        // Every message without a send date maps to 0, so all of them share one group key.
        if (sentDate == null) {
            return 0;
        }
        // Calendar.getInstance uses the device's default time zone, so the day depends on where
        // the device is. Example: a message sent at 23:30 local time maps to 00:00:00.000 of the
        // same local day, while one sent at 00:10 the next day gets the next midnight.
        Calendar day = Calendar.getInstance();
        day.setTime(sentDate);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The message the reply quotes. */
    public static class ParentMessage {
        @SerializedName("muid")
        private Long muid;
        @SerializedName("text")
        private String text;
        @SerializedName("receiver")
        private String receiver;
        @SerializedName("sender")
        private String sender;
        /** Set here when the quoted message is deleted: the reply then shows the replacement text. */
        private boolean deleted;
        /**
         * The text shown instead of the original once deleted is true; while deleted is false it
         * is ignored.
         */
        private String replacement;

        /** The quote of a message that a reply is sent to. */
        public ParentMessage(Long muid, String text, String sender, String receiver) {
            // The arguments take sender before receiver, the reverse of the field order, so
            // positional callers must keep that order.
            this.muid = muid;
            this.text = text;
            this.sender = sender;
            this.receiver = receiver;
        }

        public Long getMuid() {
            return muid;
        }

        public String getSender() {
            return sender;
        }

        /** The quoted message's parts; a deleted one shows its replacement text. */
        public List<Node> getNodes() {
            // If deleted is true but no replacement was set, nodesOf gets null and the quote shows
            // as empty.
            return nodesOf(deleted ? replacement : text);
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
