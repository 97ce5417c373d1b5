/*
 * Binds a paged chat history, split into day sections, to a RecyclerView. It picks one of eight
 * row layouts for each message and renders the message's parsed HTML nodes as text, images,
 * stickers, smileys and links. getItemViewType classifies each message by whether it is own and by
 * its single node, and onCreateViewHolder maps that code to a layout and a ViewHolder subclass.
 * Each subclass first runs the shared base bind (time, read ticks, click and long-click handling,
 * bubble tint, selection highlight), then draws its own content and any quoted parent message. All
 * holders share the adapter's selectedMessages list, pendingMessageId and sticker sets, and report
 * clicks, long clicks, selection changes, image taps and the pending-message hit through
 * MessageOnClickListener.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.ui.common.PagedStickyTimeAdapter;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.SmileUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.StickerSet;

/**
 * Items can be null while their page is still loading, so each override that takes a position
 * checks getItem for null before using it.
 */
public class MessageArrayAdapter extends PagedStickyTimeAdapter<Message, MessageArrayAdapter.ViewHolder> {

    private static final String TAG = "MessageArrayAdapter";
    /**
     * Messages chosen by long click, kept in the order chosen and shared by every holder of this
     * adapter; holders test membership by muid.
     */
    ArrayList<Message> selectedMessages = new ArrayList<>();
    /**
     * Muid of a message to report once, when its row is bound; -1 means none is pending.
     */
    long pendingMessageId = -1;
    private final MessageOnClickListener listener;
    /**
     * Null or empty until setStickerSets is called. Until then every sticker path clears or skips
     * its image.
     */
    private List<StickerSet> stickerSets;
    /**
     * Compared by login with each quoted message's sender, and used for that sender's name, age
     * and sex.
     */
    private Uinfo currentUser;
    /**
     * Supplies dimensions and is the context for the ImageViews built while binding multi rows.
     */
    private Activity activity;
    /**
     * Glide request manager used for every image and sticker load and clear in this adapter.
     */
    private GlideRequests glideRequests;
    private static final DiffUtil.ItemCallback<Message> DIFF_CALLBACK =
        new DiffUtil.ItemCallback<Message>() {
            @Override
            public boolean areItemsTheSame(Message oldItem, Message newItem) {
                // A message is the same item by its muid; its text and read state are its
                // contents, so a change to either rebinds the row in place.
                return ObjectsCompat.equals(oldItem.getMuid(), newItem.getMuid());
            }

            @Override
            public boolean areContentsTheSame(Message oldItem, Message newItem) {
                return ObjectsCompat.equals(oldItem.getText(), newItem.getText())
                    && ObjectsCompat.equals(oldItem.isRead(), newItem.isRead());
            }
        };

    /**
     * The listener is stored as given. Several paths below call it without a null check, so it is
     * expected to be non-null.
     */
    public MessageArrayAdapter(Activity activity, GlideRequests glideRequests,
                               MessageOnClickListener listener, Uinfo currentUser) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.glideRequests = glideRequests;
        this.listener = listener;
        this.currentUser = currentUser;
    }


    /**
     * Deleted messages keep their row but lose read ticks, click handling and selection, and their
     * bubble gets the deleted tint.
     */
    private boolean isDeleted(Message message) {
        return message.getBits().contains("deleted");
    }

    /**
     * True only for an unread message whose extra info is not admin, in a holder with no previous
     * sender. For example, an unread message with ordinary extra info in a fresh holder gives
     * true; the same message once read gives false. getExtraInfo must not be null.
     */
    private boolean shouldShowSenderName(Message message, boolean hasPreviousSender) {
        return !message.isRead() && !message.getExtraInfo().equalsIgnoreCase("admin") && !hasPreviousSender;
    }

    private boolean isImageNode(Node node) {
        return node instanceof Element &&
            ((Element) node).tagName().equalsIgnoreCase("image");
    }

    /**
     * Two-letter tag names and tags with the sm_ prefix count as smileys. ViewHolderMulti tests
     * this only after the image and sticker checks, so a tag that matches several rules is handled
     * by the first.
     */
    private boolean isSmileElement(Element element) {
        return element.tagName().length() == 2 || element.tagName().startsWith("sm_");
    }

    /**
     * Substring match, so any tag name that contains sticker qualifies. getItemViewType uses it to
     * pick the sticker layouts for a single-node message.
     */
    private boolean isStickerNode(Node node) {
        return node instanceof Element
            && ((Element) node).tagName().contains("sticker");
    }

    /**
     * System messages still show read ticks, but the base bind gives them no sender-name click
     * handler and the multi row does not attach one to their text.
     */
    private boolean isSystemMessage(Message message) {
        return message.getBits().contains("system");
    }

    private boolean isTextNode(Node node) {
        return node instanceof TextNode;
    }

    /**
     * Looks the sticker up by the element's title attribute and loads it as a bitmap. The target
     * is made visible only in onResourceReady, so when no URL resolves or the load fails, the view
     * stays hidden as bindParentMessage left it.
     */
    private void loadParentSticker(Element stickerElement, ImageView target) {
        Log.d(TAG, "----------> showParentSticker()");

        if (stickerSets == null || stickerSets.isEmpty()) {
            Log.d(TAG, "---------> stickersList is null or empty !");
            // Cancels any Glide request attached to this view before leaving it empty.
            glideRequests.clear(target);
        } else {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.sticker_size);

            String url = StickerSet.findSticker(stickerSets, stickerElement.attr("title"));

            Uri stickerUri = UriHelper.parseUri(url);
            Log.d(TAG, "--------> sticker url = " + url);
            if (stickerUri != null) {
                glideRequests.asBitmap().load(stickerUri)
                    .placeholder(R.drawable.ph_avatar_small)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(target.getResources(), resource);
                            target.setVisibility(View.VISIBLE);
                            target.setImageDrawable(bitmapDrawable);
                        }
                    });
            }
        }
    }

    @Override
    public boolean isSectionStart(int position) {
        if (position + 1 == getItemCount()) {
            // Last one is always a section start
            return true;
        }

        // Each row is compared with the one at position + 1. With day starts D1, D1, D2 at
        // positions 0, 1, 2, position 1 starts a section, position 0 does not, and position 2
        // starts one as the last row.
        final Message message = getItem(position);
        final Message nextMessage = getItem(position + 1);
        if (message == null || nextMessage == null) {
            // Not loaded items never start a section
            return false;
        }

        // Section is different if the millis of the day are different
        return message.getDayStartMillis() != nextMessage.getDayStartMillis();
    }

    /**
     * Empties the shared list only and calls no notify method, so highlights drawn by
     * updateSelectionHighlight stay until those rows are bound again.
     */
    public void clearSelection() {
        selectedMessages.clear();
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the adapter's selection.
     */
    public List<Message> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Labels a sender as "name, age". It uses the given Uinfo's values when sender matches its
     * login2 ignoring case, and otherwise the values stored in AppPreferences. For a Uinfo with
     * login2 "User1", sender "user1" gives the Uinfo's name and age. Both strings must be
     * non-null, because each is lower-cased.
     */
    public String getSenderName(Uinfo currentUser, String sender) {
        if (currentUser.getLogin2().toLowerCase().equals(sender.toLowerCase())) {
            return currentUser.getName() + ", " + currentUser.getAge();
        } else {
            return AppPreferences.getInstance().getName() + ", " + AppPreferences.getInstance().getAge();
        }
    }

    /**
     * Built from the day start, so every message of one day maps to the same label; an unloaded
     * row yields null.
     */
    @Override
    public CharSequence getHeaderId(int position, View view) {
        final Message message = getItem(position);
        if (message == null) {
            return null;
        }
        return TimeUtils.formatDayMonth(view.getContext(), message.getDayStartMillis());
    }

    /**
     * Builds a code from two parts: 1 for an own message or 2 otherwise, plus 4 for a single text
     * node, 6 for a single sticker element or 8 for a single image element. For example, an own
     * message whose only node is a sticker gives 1 + 6 = 7, and an incoming text-only message
     * gives 2 + 4 = 6.
     */
    @Override
    public int getItemViewType(int position) {
        final Message message = getItem(position);

        // An unloaded row gets 2, the incoming multi layout, whose bind returns early on null.
        int type = 2;
        if (message == null) {
            return type;
        }
        if (message.isOwn()) {
            type = 1;
        }

        //check nodes

        final List<Node> nodes = message.getNodes();
        // A message with zero or several nodes skips the single-node checks and keeps 1 or 2,
        // which routes it to ViewHolderMulti.
        final int nodesCount = nodes.size();


        // The checks run in order, so a single node that matches more than one rule takes the
        // first.
        if (nodesCount == 1) {
            final Node node = nodes.get(0);

            if (isTextNode(node)) {
                type += 4;
                return type;
            } else if (isStickerNode(node)) {
                type += 6;
                return type;
            } else if (isImageNode(node)) {
                type += 8;
                return type;
            }
        }

        Log.d(TAG, "----------> getItemViewType() position = " + position + " | type = " + type);
        return type;
    }

    @Override
    public void onBindViewHolder(MessageArrayAdapter.ViewHolder holder, int position) {
        // getItem may be null for a row still loading; every bind path returns early in that case.
        holder.bind(getItem(position));
    }

    @Override
    public MessageArrayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Odd codes are own messages and use the "my" layouts with isOutgoing true; even codes use
        // the "me" layouts. getItemViewType produces only the eight codes listed, so 3, 4 and
        // others end in the exception.
        switch (viewType) {
            case 1:
                View viewMy = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_message_my, parent, false);
                return new ViewHolderMulti(viewMy, true);
            case 2:
                View viewMe = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_message_me, parent, false);
                return new ViewHolderMulti(viewMe, false);

            case 5:
                View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_text_my, parent, false);
                return new ViewHolderText(view, true);

            case 6:
                View viewTextMe = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_text_me, parent, false);
                return new ViewHolderText(viewTextMe, false);

            case 7:
                View viewStickerMy = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sticker_my, parent, false);
                return new ViewHolderSticker(viewStickerMy, true);

            case 8:
                View viewStickerMe = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sticker_me, parent, false);
                return new ViewHolderSticker(viewStickerMe, false);

            case 9:
                View viewImageMy = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_image_my, parent, false);
                return new ViewHolderImage(viewImageMy, true);

            case 10:
                View viewImageMe = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_image_me, parent, false);
                return new ViewHolderImage(viewImageMe, false);
            default:
                throw new IllegalStateException("not known viewType: " + viewType);
        }
    }

    /**
     * Summarises a message by its first node into up to three entries: messageText,
     * messageImageUrl and messageStickerUrl. Each key is present only when its value was found.
     * The message must have at least one node. The test for the class="sticker marker in the raw
     * HTML runs before the node-type tests, so a marked element is read as a sticker whatever its
     * tag.
     */
    public HashMap<String, String> extractMessageData(Message message) {
        HashMap<String, String> data = new HashMap<>();

        String messageText = null;
        String messageImageUrl = null;
        String messageStickerUrl = null;

        Node node = message.getNodes().get(0);

        if (node.outerHtml().contains("class=\"sticker")) {
            Log.i(TAG, "---------> node type: isSticker #2");

            if (node instanceof Element) {

                Element stickerNode = (Element) node;

                if (stickerSets != null && !stickerSets.isEmpty()) {

                    // The URL comes from the element's title. It is kept only if
                    // UriHelper.parseUri accepts it, and without sticker sets the entry is left
                    // out.
                    String url = StickerSet.findSticker(stickerSets, stickerNode.attr("title"));

                    Uri stickerUri = UriHelper.parseUri(url);
                    Log.d(TAG, "--------> sticker url = " + url);
                    if (stickerUri != null) {
                        messageStickerUrl = url;
                    }
                }
            } else {
                Log.e(TAG, "---------> stickerNode is not isntance of Element !");
            }

        } else if (isTextNode(node)) {
            // Text from a bare text node is trimmed; text from the element branch below is taken
            // as jsoup returns it.
            messageText = ((TextNode) node).text().trim();
            data.put("messageText", messageText);

        } else if (node instanceof Element) {
            Log.i(TAG, "---------> node type: isCustomElement");

            final Element textElement = ((Element) node);
            // Starts from the element's combined text; the image branch below may replace it.
            messageText = textElement.text();

            if (textElement.outerHtml().contains("<img")) {
                Log.i(TAG, "... parsing parent message with image ...");

                // The image URL is the src of the first img in the element's subtree, kept only if
                // it parses as a Uri.
                String imageString = textElement.selectFirst("img").attr("src");

                Uri imageUri = UriHelper.parseUri(imageString);
                Log.d(TAG, "-----------> imageString (url) = " + imageString);
                if (imageUri != null) {
                    messageImageUrl = imageString;
                }

                Log.d(TAG, "... trying to parse text from image ...");

                // When a second node follows, its text replaces the element's text as messageText.
                // For example, an image element followed by the text node " hi " yields
                // messageText "hi".
                if (message.getNodes().size() > 1) {
                    Node nodeSecond = message.getNodes().get(1);
                    Log.d(TAG, "----------> nodeSecond.outerHtml = " + nodeSecond.outerHtml());

                    //For text type
                    if (isTextNode(nodeSecond)) {
                        Log.d(TAG, "----------> nodeSecond: type isText");
                        messageText = ((TextNode) nodeSecond).text().trim();
                    }
                    else if (nodeSecond instanceof Element) {
                        Log.d(TAG, "----------> nodeSecond: type isElement");
                        messageText = ((Element) nodeSecond).text();
                    } else {
                        Log.e(TAG, "--------> nodeSecond parse error!");
                    }
                } else {
                    Log.e(TAG, "---------> getNodes.size <= 1 !");
                }

            } else if (textElement.outerHtml().contains("class=\"sticker")) {
                Log.d(TAG, "----------> ... trying to parse parent sticker ...");

                if (textElement.childNodes().size() > 0) {
                    Node stickerNode = textElement.childNode(0);
                    if (stickerNode instanceof Element) {

                        Element stickerElement = (Element) stickerNode;

                        if (stickerSets != null && !stickerSets.isEmpty()) {
                            String url = StickerSet.findSticker(stickerSets, stickerElement.attr("title"));

                            Uri stickerUri = UriHelper.parseUri(url);
                            Log.d(TAG, "--------> sticker url = " + url);
                            if (stickerUri != null) {
                                messageStickerUrl = url;
                            }
                        }
                    } else {
                        Log.e(TAG, "---------> stickerNode is not isntance of Element !");
                    }
                } else {
                    Log.e(TAG, "------> parentElement.childNodes.size <= 0 !");
                }

            } else {
                Log.e(TAG, "----------> ... trying to parse parent sticker ERROR ...");
            }
        }

        // Only non-null values become entries, so a missing key means that part was not found.
        if (messageText != null) {
            data.put("messageText", messageText);
        }
        if (messageImageUrl != null) {
            data.put("messageImageUrl", messageImageUrl);
        }
        if (messageStickerUrl != null) {
            data.put("messageStickerUrl", messageStickerUrl);
        }

        return data;
    }

    /**
     * Takes effect on the next bind of the row with this muid; the call itself does not rebind a
     * row already on screen.
     */
    public void setPendingMessageId(long id) {
        this.pendingMessageId = id;
    }

    /**
     * Rebinds every row, because sticker rows and quoted stickers render nothing while the sets
     * are missing.
     */
    public void setStickerSets(List<StickerSet> stickerSets) {
        this.stickerSets = stickerSets;
        notifyDataSetChanged();
    }

    /**
     * Callbacks from rows. onMessageClick receives the holder's sender-name flag as it is at click
     * time; onMessageLongClick also receives plain clicks on incoming messages; onSelectionChanged
     * passes the holder so the receiver can act on that row.
     */
    public interface MessageOnClickListener {

        void onMessageClick(View messageView, Message message, boolean shouldShowSenderName);

        void onPendingMessageHandled(Message message);

        void onParentMessageClick(Message.ParentMessage parentMessage);

        void onSelectionChanged(Message message, boolean selected, ViewHolder viewHolder);

        void onMessageLongClick(View view, Message message);

        /**
         * Receives the parsed image URI, which is null when the src did not parse.
         */
        void onImageClick(Uri uri);
    }

    /**
     * Base for every row type. The constructor looks up all shared views, and any of them may be
     * null when a layout lacks it. bind sets up what every row has in common before a subclass
     * draws its content. timeView, messageField and, for outgoing rows, readStateView are used
     * without null checks, so every layout must contain them.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Not selection state: this is the flag passed to onMessageClick as shouldShowSenderName,
         * read when the click happens.
         */
        boolean selected = false;
        public final FrameLayout textContainer;
        HtmlTextView messageText;
        ImageView readStateView;
        LinearLayout messageBackPanel;

        TextView timeView;

        View messageField;
        final boolean isOutgoing;
        View.OnClickListener clickListener;
        /**
         * Input to shouldShowSenderName. Only ViewHolderImage sets it, and nothing here clears it,
         * so it stays true for that holder's later binds.
         */
        boolean hasPreviousSender = false;
        LinearLayout parentMessageLayout;
        TextView parentSenderView;
        TextView parentTextView;
        ImageView parentImageView;
        ImageView parentStickerView;

        ViewHolder(View view, boolean isOutgoing) {
            super(view);
            this.isOutgoing = isOutgoing;
            messageText = (HtmlTextView) view.findViewById(R.id.text);
            timeView = (TextView) view.findViewById(R.id.massage_read_state);
            messageField = view.findViewById(R.id.message_field);
            readStateView = (ImageView) view.findViewById(R.id.state_read);
            messageBackPanel = (LinearLayout) view.findViewById(R.id.message_back_panel);
            textContainer = (FrameLayout) view.findViewById(R.id.text_layout);
            parentMessageLayout = (LinearLayout) view.findViewById(R.id.parent_message_layout);
            parentSenderView = (TextView) view.findViewById(R.id.parent_message_sender);
            parentTextView = (TextView) view.findViewById(R.id.parent_message_text);
            parentImageView = (ImageView) view.findViewById(R.id.parent_message_image);
            parentStickerView = (ImageView) view.findViewById(R.id.parent_sticker_image);
        }

        /**
         * Draws selection as a tinted foreground over textContainer, leaving the background tint
         * from applyBubbleBackground in place. Removing the foreground for unselected messages
         * keeps a recycled row from showing the previous message's highlight.
         */
        private void updateSelectionHighlight(Message message) {
            if (textContainer != null) {
                boolean isMsgSelected = isSelected(message);
                Log.d(TAG, "-------------------> isMsgSelected = " + isMsgSelected);
                if (isMsgSelected) {
                    Drawable backgroundDrawable = textContainer.getResources().getDrawable(R.drawable.bg_message_my);
                    Drawable tintedDrawable = tintDrawable(backgroundDrawable, ColorStateList.valueOf(textContainer.getResources().getColor(R.color.message_color_selected)));
                    textContainer.setForeground(tintedDrawable);
                } else {
                    textContainer.setForeground(null);
                }
            }
        }

        /**
         * Matches by muid rather than by object, so a freshly loaded copy of a selected message
         * still shows as selected. Each call scans the whole selection.
         */
        private boolean isSelected(Message message) {
            for (Message msg : selectedMessages) {
                if (msg.getMuid().equals(message.getMuid())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Subclasses call this first and then draw their content, so everything set here can be
         * overridden by the subclass for the same message.
         */
        protected void bind(final Message message) {
            Log.i(TAG, "---------> bind ViewHolder");

            if (message == null) {
                Log.e(TAG, "--------> message is null !");
                return;
            }
            Log.i(TAG, "------------> message.text = " + message.getText());

            if (parentMessageLayout != null) {
                parentMessageLayout.setVisibility(View.GONE);
            }

            // Reset on each bind so a recycled holder never keeps the previous message's handler.
            // It stays null for incoming, deleted and system messages.
            clickListener = null;

            timeView.setText(TimeUtils.formatTimeOfDay(message.getSentDate()));
            if (isOutgoing) {
                if (isDeleted(message)) {
                    readStateView.setVisibility(View.GONE);
                } else {
                    readStateView.setVisibility(View.VISIBLE);
                    readStateView.setImageResource(message.isRead() ? R.drawable.ic_double_check
                        : R.drawable.ic_check);
                    if (!isSystemMessage(message)) {

                        // Computed now for an own, live, non-system message; the lambda reads the
                        // field at click time, so a later reassignment in a subclass is what gets
                        // passed.
                        selected = shouldShowSenderName(message, hasPreviousSender);

                        clickListener = view -> {
                            if (listener != null) {
                                listener.onMessageClick(view, message, selected);
                            }
                        };
                    }
                }
            }

            // Assigning null removes whatever handler the previous message set on these views.
            messageField.setOnClickListener(clickListener);

            if (textContainer != null) {
                textContainer.setOnClickListener(clickListener);
            }

            if (messageBackPanel != null) {
                messageBackPanel.setOnClickListener(clickListener);
            }

            if (messageText != null) {
                messageText.setOnClickListener(clickListener);
            }

            // Installed after clickListener, so on textContainer it replaces the handler set just
            // above. Deleted messages ignore the click, and incoming messages send a plain click
            // to onMessageLongClick.
            View.OnClickListener messageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d(TAG, "-----------> onMessageClick: " + message.getText());

                    if (isDeleted(message)) return;

                    if (isOutgoing) {
                        listener.onMessageClick(view, message, selected);
                    } else {
                        listener.onMessageLongClick(view, message);
                    }
                }
            };

            itemView.setOnClickListener(messageClickListener);

            if (textContainer != null) {
                textContainer.setOnClickListener(messageClickListener);
            }

            if (parentMessageLayout != null) {
                // Tapping the quote reports the parent of the message bound now, and does nothing
                // when that message has no parent.
                parentMessageLayout.setOnClickListener(view -> {
                    Log.i(TAG, "-----------------> parentMessageClicked: ");

                    if (message.getParent() != null) {
                        Log.d(TAG, "-----------------> parent.text = " + message.getParent().getText());
                        listener.onParentMessageClick(message.getParent());
                    }
                });
            }

            // Tints the shared textContainer; subclasses may tint their own bubble view again
            // after drawing.
            applyBubbleBackground(message, textContainer);
            // Own messages toggle selection unless deleted; incoming ones are forwarded to
            // onMessageLongClick. Returning true consumes the gesture, so no click follows it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (message.isOwn()) {
                        if (!isDeleted(message)) {
                            toggleSelection(message);
                        }
                    } else {
                        listener.onMessageLongClick(view, message);
                    }
                    return true;
                }
            });

            updateSelectionHighlight(message);

            // Subclasses call this again after drawing. The first hit resets pendingMessageId, so
            // the listener fires once for each id.
            onPendingMessageBound(message);
        }

        /**
         * Fires onPendingMessageHandled before resetting the id, so a later bind of the same row,
         * or the second call from a subclass bind, does nothing.
         */
        public void onPendingMessageBound(Message message) {
            if (pendingMessageId != -1 && message.getMuid() == pendingMessageId) {
                listener.onPendingMessageHandled(message);
                pendingMessageId = -1;
            }
        }

        /**
         * Only logs when the view or its background is null. Otherwise it resets the text to black
         * and tints the existing background: white by default, the deleted colour for deleted
         * messages and the own colour for outgoing ones, with deleted taking precedence. The tint
         * replaces any earlier one, so when this is called twice on one view, the last call
         * decides.
         */
        public void applyBubbleBackground(Message message, View resource) {
            if (resource != null && resource.getBackground() != null) {
                Log.i(TAG, "---------> chat drawable changed successfully");

                if (messageText != null) {
                    if (messageText.getResources() != null) {
                        messageText.setTextColor(messageText.getResources().getColor(R.color.black));
                    }
                }

                Drawable backgroundDrawable = tintDrawable(resource.getBackground(), ColorStateList.valueOf(Color.WHITE));

                if (isDeleted(message)) {
                    backgroundDrawable = tintDrawable(resource.getBackground(), ColorStateList.valueOf(resource.getResources().getColor(R.color.message_deleted)));
                    if (messageText != null) {
                        messageText.setTextColor(Color.parseColor("#666666"));
                    }
                } else if (isOutgoing) {
                    backgroundDrawable = tintDrawable(resource.getBackground(), ColorStateList.valueOf(resource.getResources().getColor(R.color.message_color_my)));
                }

                resource.setBackground(backgroundDrawable);
            } else {
                Log.e(TAG, "---------> chat drawable change ERROR");
            }
        }

        /**
         * Shows the quoted message in parentMessageLayout, built from its first node, with the
         * sender's label and colour. The parent must have at least one node. Image and sticker
         * views are hidden first, and each branch reveals only what it loads. Text is set only
         * when a branch produced some and the sender view exists.
         */
        public void bindParentMessage(Message.ParentMessage parentMessage) {
            if (parentMessageLayout != null) {
                {

                    Node parentNode = parentMessage.getNodes().get(0);
                    String parentText = null;

                    Log.d(TAG, "---------> parentNode = " + parentNode.outerHtml());

                    parentMessageLayout.setVisibility(View.VISIBLE);
                    parentImageView.setVisibility(View.GONE);
                    parentStickerView.setVisibility(View.GONE);

                    parentTextView.setLinkTextColor(
                        ContextCompat.getColor(parentTextView.getContext(), R.color.message_link_color)
                    );


                    // The marker test on the raw HTML comes first, so an element carrying class
                    // sticker is shown as a sticker here even when its tag would match another
                    // branch.
                    if (parentNode.outerHtml().contains("class=\"sticker")) {
                        Log.i(TAG, "---------> node type: isSticker #2");


                        if (parentNode instanceof Element) {

                            Element stickerNode = (Element) parentNode;
                            // The text view is hidden so only the sticker shows; loadParentSticker
                            // reveals the sticker view once the bitmap arrives.
                            parentTextView.setVisibility(View.GONE);
                            loadParentSticker(stickerNode, parentStickerView);

                        } else {
                            Log.e(TAG, "---------> stickerNode is not isntance of Element !");
                        }


                    } else if (isTextNode(parentNode)) {
                        parentText = ((TextNode) parentNode).text().trim();
                        Log.i(TAG, "---------> node type: isText");

                    } else if (isStickerNode(parentNode)) {
                        // Bare sticker and image tags are only logged and produce no quote text.
                        Log.i(TAG, "---------> node type: isSticker");

                    } else if (isImageNode(parentNode)) {
                        Log.i(TAG, "---------> node type: isImage");

                    } else if (parentNode instanceof Element) {
                        Log.i(TAG, "---------> node type: isCustomElement");

                        final Element textElement = ((Element) parentNode);
                        parentText = textElement.text();

                        if (textElement.outerHtml().contains("<img")) {
                            Log.i(TAG, "... parsing parent message with image ...");

                            // src of the first img in the subtree. The bitmap appears in
                            // parentImageView only once loaded, and a src that does not parse
                            // clears the view instead.
                            String imageString = textElement.selectFirst("img").attr("src");

                            Uri imageUri = UriHelper.parseUri(imageString);
                            Log.d(TAG, "-----------> imageString (url) = " + imageString);
                            if (imageUri != null) {
                                glideRequests.asBitmap().load(imageUri)
                                    .placeholder(R.drawable.ph_avatar_small)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            BitmapDrawable bitmapDrawable = new BitmapDrawable(parentImageView.getResources(), resource);
                                            parentImageView.setVisibility(View.VISIBLE);
                                            parentImageView.setImageDrawable(bitmapDrawable);
                                        }
                                    });
                            } else {
                                glideRequests.clear(parentImageView);
                            }

                            Log.d(TAG, "... trying to parse text from image ...");

                            // A second node's text becomes the quote text and replaces the
                            // element's own text, as in extractMessageData.
                            if (parentMessage.getNodes().size() > 1) {
                                Node nodeSecond = parentMessage.getNodes().get(1);
                                Log.d(TAG, "----------> nodeSecond.outerHtml = " + nodeSecond.outerHtml());

                                //For text type
                                if (isTextNode(nodeSecond)) {
                                    Log.d(TAG, "----------> nodeSecond: type isText");
                                    parentText = ((TextNode) nodeSecond).text().trim();
                                }
                                else if (nodeSecond instanceof Element) {
                                    Log.d(TAG, "----------> nodeSecond: type isElement");
                                    parentText = ((Element) nodeSecond).text();
                                } else {
                                    Log.e(TAG, "--------> nodeSecond parse error!");
                                }
                            } else {
                                Log.e(TAG, "---------> getNodes.size <= 1 !");
                            }

                        } else if (textElement.outerHtml().contains("class=\"sticker")) {
                            Log.d(TAG, "----------> ... trying to parse parent sticker ...");

                            if (textElement.childNodes().size() > 0) {
                                Node stickerNode = textElement.childNode(0);
                                if (stickerNode instanceof Element) {

                                    Element stickerElement = (Element) stickerNode;
                                    parentTextView.setVisibility(View.GONE);
                                    loadParentSticker(stickerElement, parentStickerView);
                                } else {
                                    Log.e(TAG, "---------> stickerNode is not isntance of Element !");
                                }
                            } else {
                                Log.e(TAG, "------> parentElement.childNodes.size <= 0 !");
                            }

                        } else {
                            Log.e(TAG, "----------> ... trying to parse parent sticker ERROR ...");
                        }

                        Log.d(TAG, "-----------> parentText = '" + parentText + "' | parentTextNode.html() = " + textElement.outerHtml());
                    }

                    parentMessageLayout.setVisibility(View.VISIBLE);

                    if (parentSenderView != null) {
                        String senderNameParent = getSenderName(currentUser, parentMessage.getSender());
                        parentSenderView.setText(senderNameParent);

                        // The colour follows the sender's sex: the sex from AppPreferences when
                        // the sender is the stored login, otherwise currentUser's. Male gives
                        // message_reply_sender_my and anything else gives message_reply_me. This
                        // match uses the AppPreferences login, while getSenderName matches
                        // currentUser's login2.
                        int color;
                        boolean myMessageParent;
                        if (parentMessage.getSender().toLowerCase().equals(AppPreferences.getInstance().getLogin().toLowerCase())) {
                            myMessageParent = UserUtil.isMale(AppPreferences.getInstance().getSex());
                        } else {
                            myMessageParent = UserUtil.isMale(currentUser.getSex());
                        }
                        if (myMessageParent) {
                            color = parentSenderView.getContext().getResources().getColor(R.color.message_reply_sender_my);
                        } else {
                            color = parentSenderView.getContext().getResources().getColor(R.color.message_reply_me);
                        }

                        parentSenderView.setTextColor(color);

                        if (parentText != null) {
                            parentTextView.setVisibility(View.VISIBLE);
                            parentTextView.setText(parentText);
                        }
                    }

                }
            } else {
                Log.e(TAG, "------------> parentMessageLayout is null !");
            }
        }

        /**
         * Flips the message's membership in the shared list, redraws this row's highlight, then
         * reports the new state with this holder.
         */
        public void toggleSelection(Message message) {

            boolean isSelected = !isSelected(message);
            if (isSelected) {
                selectedMessages.add(message);
            } else {
                selectedMessages.remove(message);
            }

            updateSelectionHighlight(message);

            listener.onSelectionChanged(message, isSelected, this);
        }

        /**
         * DrawableCompat wraps the drawable so tinting works across API levels. Callers must use
         * the returned drawable, which may differ from the argument.
         */
        public Drawable tintDrawable(Drawable dr, ColorStateList color) {
            Drawable wr = DrawableCompat.wrap(dr);
            DrawableCompat.setTintList(wr, color);
            return wr;
        }
    }

    /**
     * Row for a message whose only node is an image element. On top of the base bind it shows one
     * rounded preview bounded by previewSize, and any quote.
     */
    class ViewHolderImage extends ViewHolder {

        private final ImageView imageView;
        private final int previewSize;
        /** The load of the picture on show, cancelled when the holder is bound again. */
        private SimpleTarget<Bitmap> imageTarget;

        ViewHolderImage(View view, boolean isOutgoing) {
            super(view, isOutgoing);
            imageView = view.findViewById(R.id.image);

            // Square bound for the preview; the Glide target below requests bitmaps at this size.
            previewSize = activity.getResources().getDimensionPixelSize(R.dimen.desired_preview_size);
        }

        @Override
        protected void bind(Message message) {
            super.bind(message);

            Log.i(TAG, "---------> bind ViewHolderImage");

            if (message == null) {
                Log.e(TAG, "--------> message is null !");
                return;
            }
            Log.i(TAG, "------------> message.text = " + message.getText());
            // The view type guarantees a single image element, and that element must contain an
            // img descendant for the src lookup.
            Node node = message.getNodes().get(0);
            Element imgElement = ((Element) node).selectFirst("img");

            String imageString = imgElement.attr("src");

            Uri imageUri = UriHelper.parseUri(imageString);

            // Cancels the load this recycled holder started before and clears its image at once,
            // so the previous picture is not shown while the new one loads, nor after it.
            glideRequests.clear(imageTarget);
            imageView.setImageDrawable(null);

            if (imageUri != null) {
                imageTarget = glideRequests.asBitmap().load(imageUri)
                    .placeholder(R.drawable.ph_avatar_small)
                    .into(new SimpleTarget<Bitmap>(previewSize, previewSize) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            
                            Drawable drawableRounded = DrawableUtils.createRoundedDrawableWithRadius(imageView.getResources(), bitmap, R.dimen.base_7dp);
                            imageView.setImageDrawable(drawableRounded);
                        }
                    });
            } else {
                glideRequests.clear(imageView);
            }



            // The tap passes the URI captured for this bind, which is null when the src did not
            // parse.
            imageView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onImageClick(imageUri);
                }
            });

            //Always on
            hasPreviousSender = true;

            // For outgoing rows this replaces the base handler on messageField and always passes
            // false for the sender name; textContainer and messageText keep the base handlers.
            if (isOutgoing) {
                messageField.setOnClickListener(view -> {

                    if (listener != null) {
                        boolean shouldShowSenderName = false;
                        listener.onMessageClick(view, message, shouldShowSenderName);
                    }
                });
            }

            Message.ParentMessage parentMessage = message.getParent();

            if (parentMessage != null) {
                bindParentMessage(parentMessage);
            } else {
                Log.e(TAG, "-----------> ViewHolderText message " + message.getText() + " parent is null !");
            }


            onPendingMessageBound(message);
        }
    }

    /**
     * Row for a message whose only node is a sticker element. With a quote it is drawn in a tinted
     * bubble; without one the sticker is shown bare.
     */
    private class ViewHolderSticker extends ViewHolder {

        private final ImageView stickerView;

        ViewHolderSticker(View view, boolean isOutgoing) {
            super(view, isOutgoing);
            stickerView = (ImageView) view.findViewById(R.id.sticker);
            // parentMessageLayout is used unchecked here, so sticker layouts must contain it; the
            // base bind hides it again on each bind.
            parentMessageLayout.setVisibility(View.GONE);
        }

        @Override
        protected void bind(final Message message) {
            super.bind(message);

            Log.i(TAG, "---------> bind ViewHolderSticker");

            if (message == null) {
                Log.e(TAG, "--------> message is null !");
                return;
            }
            Log.i(TAG, "------------> message.text = " + message.getText());
            final Element imageNode = (Element) message.getNodes().get(0);

            // Emptied before the lookup so a recycled row shows nothing, rather than the previous
            // sticker, when the new one cannot be resolved.
            stickerView.setImageDrawable(null);

            if (stickerSets == null || stickerSets.isEmpty()) {
                glideRequests.clear(stickerView);
            } else {

                int stickerSize = activity.getResources().getDimensionPixelSize(R.dimen.sticker_size);
                String stickerUrl = StickerSet.findSticker(stickerSets, imageNode.attr("title"));

                Uri imageUri = UriHelper.parseUri(stickerUrl);
                if (imageUri != null) {
                    // override fixes the decoded size to the sticker dimension, and dontAnimate
                    // skips Glide's transition.
                    glideRequests.load(imageUri)
                        .override(stickerSize, stickerSize)
                        .dontAnimate()
                        .into(stickerView);
                }
            }

            // Repeats the base time and read-tick setup, then sets messageField's handler
            // directly: null for deleted rows, otherwise a click that passes false for the sender
            // name.
            timeView.setText(TimeUtils.formatTimeOfDay(message.getSentDate()));
            if (isOutgoing) {
                if (isDeleted(message)) {
                    readStateView.setVisibility(View.GONE);
                    messageField.setOnClickListener(null);
                } else {
                    readStateView.setVisibility(View.VISIBLE);
                    readStateView.setImageResource(message.isRead() ? R.drawable.ic_double_check
                        : R.drawable.ic_check);

                    messageField.setOnClickListener(view -> {
                        if (listener != null) {
                            boolean shouldShowSenderName = false;
                            listener.onMessageClick(view, message, shouldShowSenderName);
                        }
                    });

                }
            }
            Message.ParentMessage parentMessage = message.getParent();

            // The no-quote branch sets the background to null, and applyBubbleBackground does
            // nothing without a background. So a recycled holder restores the bubble drawable
            // before tinting it.
            if (textContainer != null) {
                if (parentMessage != null) {

                    int backgroundResId = isOutgoing ? R.drawable.bg_message_my : R.drawable.bg_message_me;
                    Drawable backgroundDrawable = textContainer.getResources().getDrawable(backgroundResId);
                    textContainer.setBackground(backgroundDrawable);

                    applyBubbleBackground(message, textContainer);
                    bindParentMessage(parentMessage);
                } else {
                    textContainer.setBackground(null);
                    // Without a bubble, the time is drawn in a fixed colour instead.
                    timeView.setTextColor(Color.parseColor("#71B2F7"));
                }
            }

            onPendingMessageBound(message);
        }

    }

    /**
     * Row for a message whose only node is a text node. It sets the trimmed text on messageText,
     * binds any quote and tints textLayout.
     */
    class ViewHolderText extends ViewHolder {

        private final FrameLayout textLayout;

        ViewHolderText(View view, boolean isOutgoing) {
            super(view, isOutgoing);
            textLayout = (FrameLayout) view.findViewById(R.id.text_layout);


            // Link colour, selectable text and the hidden quote views are set once per holder,
            // since they do not depend on the message.
            messageText.setLinkTextColor(
                ContextCompat.getColor(messageText.getContext(), R.color.message_link_color)
            );

            messageText.setLayoutParams(
                messageText.getLayoutParams()
            );

            messageText.setTextIsSelectable(true);

            if (parentMessageLayout != null) {
                parentMessageLayout.setVisibility(View.GONE);
            }

            if (parentImageView != null) {
                parentImageView.setVisibility(View.GONE);
            }

            if (parentStickerView != null) {
                parentStickerView.setVisibility(View.GONE);
            }

            // Initial sender-name flag, used until the base bind computes one for an own, live,
            // non-system message.
            selected = true;

        }

        @Override
        protected void bind(final Message message) {
            super.bind(message);

            Log.i(TAG, "---------> bind ViewHolderText");

            if (message == null) {
                Log.e(TAG, "--------> message is null !");
                return;
            }
            Log.i(TAG, "------------> ViewHolderText message.text = " + message.getText());

            // View types 5 and 6 come only from a single text node, so this cast holds.
            final TextNode textNode = (TextNode) message.getNodes().get(0);

            String text = textNode.text().trim();
            messageText.setText(text);

            if (text.length() <= 28) {
                text.contains("\n");
            }

            messageText.setLayoutParams(
                messageText.getLayoutParams()
            );


            Message.ParentMessage parentMessage = message.getParent();

            if (parentMessage != null) {
                Log.d(TAG, "-----------> ViewHolderText message.getParentMessage.text = " + parentMessage.getText());
                bindParentMessage(parentMessage);
            } else {
                Log.e(TAG, "-----------> ViewHolderText message " + message.getText() + " parent is null !");
            }

            // textLayout is the same text_layout view as textContainer, so this tints it again
            // after the text and quote are set.
            applyBubbleBackground(message, textLayout);
            onPendingMessageBound(message);
        }
    }

    /**
     * Row for any other message shape: several nodes, or a single node of another kind. On each
     * bind it rebuilds messageBackPanel's children from every node, in node order.
     */
    class ViewHolderMulti extends ViewHolder {

        /**
         * Set once an image node is drawn; it makes the sender-name flag false for this holder.
         */
        boolean hasImage = false;

        ViewHolderMulti(View view, boolean isOutgoing) {
            super(view, isOutgoing);
        }

        @Override
        public void bind(final Message message) {
            super.bind(message);

            Log.i(TAG, "---------> bind ViewHolderMulti");

            if (message == null) {
                Log.e(TAG, "--------> message is null !");
                return;
            }
            Log.i(TAG, "------------> message.text = " + message.getText());

            // Views added by the previous bind are removed first, because the panel is filled from
            // scratch each time.
            if (messageBackPanel != null) {
                int childCount = messageBackPanel.getChildCount();

                if (childCount > 0) {
                    messageBackPanel.removeViews(0, childCount);
                }
            }

            // Shared by image and sticker children: full width, centred, with a small top gap.
            // Text children are added with the panel's default params.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER;
            //Value for margin
            final int topMargin = activity.getResources()
                .getDimensionPixelSize(R.dimen.base_4dp);
            params.topMargin = topMargin;

            final int stickerSize = activity.getResources().getDimensionPixelSize(R.dimen.sticker_size);
            final int previewSize = activity.getResources().getDimensionPixelSize(R.dimen.desired_preview_size);
            // From here on messageBackPanel is used without a null check, so the multi layouts
            // must contain it.
            int textColor = ContextCompat.getColor(messageBackPanel.getContext(), R.color.black);
            int hPadding = itemView.getResources().getDimensionPixelSize(R.dimen.base_5dp);

            // Insertion index for the next child, so children keep node order; it grows only when
            // a child is actually added.
            int countChildren = 0;
            for (Node node : message.getNodes()) {

                // Whitespace-only text nodes are dropped, so the gaps between elements do not
                // become empty lines.
                if (isTextNode(node)) {
                    TextNode textNode = (TextNode) node;
                    String rawText = textNode.text().trim();

                    if (!TextUtils.isEmpty(rawText)) {
                        final HtmlTextView messageTextView = new HtmlTextView(messageBackPanel.getContext());
                        TextViewCompat.setTextAppearance(messageTextView, R.style.AppTextAppearance_Subtitle2);

                        messageTextView.setTextColor(textColor);

                        messageTextView.setLinkTextColor(
                            ContextCompat.getColor(messageTextView.getContext(), R.color.message_link_color)
                        );

                        messageTextView.setText(rawText);
                        messageTextView.setTextIsSelectable(true);

                        messageTextView.setPadding(hPadding, 0, hPadding, 0);

                        // clickListener was set by the base bind for this message and is null for
                        // incoming, deleted or system ones. Its lambda reads selected at click
                        // time, so the value assigned further down is the one passed.
                        if (!isSystemMessage(message)) {
                            messageTextView.setOnClickListener(clickListener);
                        }

                        messageBackPanel.addView(messageTextView, countChildren);

                        countChildren++;
                    }

                }

                //Check element tags
                if (node instanceof Element) {

                    final Element element = (Element) node;


                    // An image element must hold an img; its src gives the preview, drawn with
                    // rounded corners once loaded.
                    if (element.tagName().equalsIgnoreCase("image")) {

                        Node imgNode = element.selectFirst("img");
                        Element imgElement = (Element) imgNode;

                        String imageString = imgElement.attr("src");
                        Uri previewUri = UriHelper.parseUri(imageString);

                        hasImage = true;
                        // An image turns the sender-name flag off; the outgoing block below
                        // computes it again with hasImage included.
                        selected = !hasImage;

                        final ImageView imageView = new ImageView(activity);
                        imageView.setMinimumHeight(imageView.getResources().getDimensionPixelSize(R.dimen.base_72dp));
                        imageView.setMinimumWidth(imageView.getResources().getDimensionPixelSize(R.dimen.base_72dp));
                        imageView.setMaxHeight(previewSize);
                        imageView.setMaxWidth(previewSize);
                        // The view is added even when the URI does not parse; it then stays empty,
                        // and a tap passes null.
                        imageView.setOnClickListener(view -> {
                            if (listener != null) {
                                listener.onImageClick(previewUri);
                            }
                        });

                        messageBackPanel.addView(imageView, countChildren++, params);

                        if (previewUri != null) {
                            glideRequests.asBitmap().load(previewUri)
                                .placeholder(R.drawable.ph_avatar_small)
                                .into(new SimpleTarget<Bitmap>(previewSize, previewSize) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        Drawable drawableRounded = DrawableUtils.createRoundedDrawableWithRadius(imageView.getResources(), bitmap, R.dimen.base_7dp);
                                        imageView.setImageDrawable(drawableRounded);
                                    }
                                });
                        }

                    } else if (isStickerNode(element)) {

                        // Without sticker sets the element is skipped entirely, so no empty slot
                        // is left in the panel.
                        if (stickerSets == null || stickerSets.isEmpty()) {
                            continue;
                        } else {

                            final ImageView stickerView = new ImageView(activity);
                            stickerView.setMinimumHeight(stickerSize);
                            stickerView.setMinimumWidth(stickerSize);

                            String stickerUrl = StickerSet.findSticker(stickerSets, element.attr("title"));

                            Uri imageUri = UriHelper.parseUri(stickerUrl);
                            if (imageUri != null) {
                                glideRequests.load(imageUri)
                                    .override(stickerSize, stickerSize)
                                    .dontAnimate()
                                    .into(stickerView);
                            }

                            messageBackPanel.addView(stickerView, countChildren++, params);
                        }
                    }
                    // Check smile
                    else if (isSmileElement(element)) {
                        // SmileUtils turns the title attribute into emoji text, shown in italics
                        // at 16sp; an empty result adds nothing.
                        String smileTitle = element.attr("title").trim();
                        String smileText = SmileUtils.toEmojiText(smileTitle);
                        
                        if (TextUtils.isEmpty(smileText)) {
                            continue;
                        }

                        final HtmlTextView textView = new HtmlTextView(messageBackPanel.getContext());
                        textView.setTextColor(textColor);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        textView.setText(smileText);
                        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);

                        messageBackPanel.addView(textView, countChildren++);
                    } else if (element.nodeName().equalsIgnoreCase("a")) {

                        // Cloned so that rewriting href does not change the node held by the
                        // message.
                        Element link = element.clone();

                        String href = link.attr("href");
                        // An href that starts with a slash gets a fixed base prepended to form an
                        // absolute link.
                        if (href.startsWith("/")) {
                            Uri uri = Uri.parse("https://site.example" + href);
                            link.attr("href", uri.toString());
                        }

                        // The anchor is rendered from its own HTML so that Html.fromHtml keeps the
                        // link, and LinkMovementMethod below makes it tappable.
                        String parsedLink = link.toString();

                        if (TextUtils.isEmpty(parsedLink)) {
                            continue;
                        }

                        TextView anchorTextView = new TextView(messageBackPanel.getContext());
                        TextViewCompat.setTextAppearance(anchorTextView, R.style.AppTextAppearance_Subtitle2);

                        anchorTextView.setTextColor(textColor);

                        anchorTextView.setLinkTextColor(
                            ContextCompat.getColor(anchorTextView.getContext(), R.color.message_link_color)
                        );

                        anchorTextView.setLinksClickable(true);
                        anchorTextView.setMovementMethod(LinkMovementMethod.getInstance());

                        anchorTextView.setText(Html.fromHtml(parsedLink));

                        anchorTextView.setPadding(hPadding, 0, hPadding, 0);

                        messageBackPanel.addView(anchorTextView, countChildren++);
                    } else if (element.tagName().contains("message_videochat") || element.tagName().contains("message_videochat_complited")) {
                        
                        // Video-chat elements show their plain text at 16sp; an element with no
                        // text is skipped.
                        if (TextUtils.isEmpty(element.text())) {
                            continue;
                        }

                        final TextView messageTextView = new TextView(messageBackPanel.getContext());

                        messageTextView.setTextColor(textColor);

                        messageTextView.setLinkTextColor(
                            ContextCompat.getColor(messageTextView.getContext(), R.color.message_link_color)
                        );

                        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        messageTextView.setText(element.text());

                        messageTextView.setPadding(hPadding, 0, hPadding, 0);

                        messageBackPanel.addView(messageTextView, countChildren++);
                    } else {

                        // Unrecognised elements add no view; their HTML is stored as a Crashlytics
                        // custom key along with a non-fatal report.
                        String element1 = element.toString();
                        FirebaseCrashlytics.getInstance().setCustomKey("element", element1);
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("Not processed element"));
                    }

                }
            }

            // Same time and read-tick setup as the base bind; messageField gets its handler here,
            // cleared for deleted rows.
            timeView.setText(TimeUtils.formatTimeOfDay(message.getSentDate()));
            if (isOutgoing) {
                if (isDeleted(message)) {
                    readStateView.setVisibility(View.GONE);
                    messageField.setOnClickListener(null);
                } else {
                    readStateView.setVisibility(View.VISIBLE);
                    readStateView.setImageResource(message.isRead() ? R.drawable.ic_double_check
                        : R.drawable.ic_check);
                    if (!isSystemMessage(message)) {

                        // For example, an unread own text-only message in a fresh holder gives
                        // true, while any message in a holder that has drawn an image gives false.
                        selected = (!hasImage && shouldShowSenderName(message, hasPreviousSender));

                        messageField.setOnClickListener(view -> {

                            if (listener != null) {
                                listener.onMessageClick(view, message, selected);
                            }
                        });
                    }
                }
            }

            Message.ParentMessage parentMessage = message.getParent();

            if (parentMessage != null) {
                bindParentMessage(parentMessage);
            }

            // The panel built above is the bubble in this layout, so it is the view that gets
            // tinted.
            applyBubbleBackground(message, messageBackPanel);

            onPendingMessageBound(message);
        }
    }
}
