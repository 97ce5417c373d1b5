/*
 * Shows a paged list of chat contacts, each with its last message, and adds one trailing row for
 * the network state while a load is running. replaceContacts hands a PagedList to the paging
 * differ. The DiffUtil callback built in the constructor matches rows by login and returns a list
 * of integer codes for small changes. The three-argument onBindViewHolder then applies only those
 * codes to the ViewHolder instead of binding the whole row. Swipe buttons and a long-press context
 * menu in each row report actions to the ContactOnClickListener and log analytics events.
 * getItemCount and getItemViewType both read the networkState field, so it must change only
 * through setNetworkState, which sends the matching change notices.
 */
package ru.quavinia.android.ui.chat;

import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dating.mylove.R;
import com.xenione.libs.swipemaker.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.ui.common.NetworkStateItemViewHolder;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.LastMessage;

/**
 * Отображает контакты
 */
public class ContactsAdapter extends PagedListAdapter<ContactAndLastMessage, RecyclerView.ViewHolder> {
    private static final String LOG_TAG = ContactsAdapter.class.toString();
    /**
     * Attached to every analytics event sent from this list, next to Param.swipeMenu or
     * Param.contextMenu, which tell which control raised the event.
     */
    private static final Param analyticsSourceParam = Param.create("source", "contacts");
    private final ContactOnClickListener onClickListener;
    private GlideRequests glideRequests;

    /**
     * Last state passed to setNetworkState, null until the first call; only NetworkState.RUNNING
     * adds the extra row, see hasExtraRow.
     */
    private NetworkState networkState = null;

    ContactsAdapter(GlideRequests glideRequests, ContactOnClickListener onClickListener) {
        super(new DiffUtil.ItemCallback<ContactAndLastMessage>() {
            @Override
            public boolean areContentsTheSame(ContactAndLastMessage oldItem, ContactAndLastMessage newItem) {
                // Of the contact, only the unread count, the online flag and the folder system
                // name are compared; any difference there ends the check with false before the
                // message is looked at.
                boolean shouldRerenderContactSection =
                        ObjectsCompat.equals(oldItem.contact.getCountUnread(), newItem.contact.getCountUnread()) &&
                                ObjectsCompat.equals(oldItem.contact.getOnline(), newItem.contact.getOnline()) &&
                                ObjectsCompat.equals(oldItem.contact.getSysName(), newItem.contact.getSysName());

                if(!shouldRerenderContactSection) return false;

                // With both messages present, the text, the mine flag, the read flag and the date
                // are compared.
                if(oldItem.lastMessage != null && newItem.lastMessage != null) {
                    return ObjectsCompat.equals(oldItem.lastMessage.getText(), newItem.lastMessage.getText()) &&
                            ObjectsCompat.equals(oldItem.lastMessage.isMine(), newItem.lastMessage.isMine()) &&
                            ObjectsCompat.equals(oldItem.lastMessage.isRead(), newItem.lastMessage.isRead()) &&
                            ObjectsCompat.equals(oldItem.lastMessage.getDate(), newItem.lastMessage.getDate());
                } else {
                    // When either message is null, the contents match only if both are null, so a
                    // contact that gets its first message counts as changed.
                    return ObjectsCompat.equals(oldItem.lastMessage, newItem.lastMessage);
                }
            }

            @Override
            public boolean areItemsTheSame(ContactAndLastMessage oldItem, ContactAndLastMessage newItem) {
                // Identity is the login, so a contact whose other fields change keeps its row and
                // is animated as a change, not as a removal plus an insertion.
                return ObjectsCompat.equals(oldItem.contact.getLogin(), newItem.contact.getLogin());
            }

            // Called for pairs with the same login and unequal contents; it collects one code per
            // changed part. Example: online going from false to true and a new date give
            // [SET_ONLINE_STATUS, SET_TIME], that is [0, 4]. An empty list becomes null, which
            // makes RecyclerView bind the row in full.
            @Override
            public Object getChangePayload(ContactAndLastMessage oldItem, ContactAndLastMessage newItem) {
                List<Integer> payloads = new ArrayList<>();

                Contact oldContact = oldItem.contact;
                LastMessage oldMessage = oldItem.lastMessage;
                Contact newContact = newItem.contact;
                LastMessage newMessage = newItem.lastMessage;

                // With either contact null, no contact codes are added.
                if(oldContact != null && newContact != null) {
                    if (!ObjectsCompat.equals(oldContact.getOnline(), newContact.getOnline())) {
                        payloads.add(ViewHolder.SET_ONLINE_STATUS);
                    }

                    if (!ObjectsCompat.equals(oldContact.getCountUnread(), newContact.getCountUnread())) {
                        payloads.add(ViewHolder.SET_UNREAD_COUNT);
                    }

                    // folder changed: the whole item is rebound
                    if (!ObjectsCompat.equals(oldContact.getSysName(), newContact.getSysName())) {
                        return null;
                    }
                }

                // When a message appears or disappears (one side null), no message codes are
                // added; if that is the only change, the result is null and the row is rebound in
                // full.
                if (oldMessage != null && newMessage != null) {
                    if (!ObjectsCompat.equals(oldMessage.getText(), newMessage.getText()) ||
                            !ObjectsCompat.equals(oldMessage.isMine(), newMessage.isMine())) {
                        // The mine flag feeds both the preview, which adds the "you" prefix, and
                        // the read icon, so a change of sender adds two codes.
                        payloads.add(ViewHolder.SET_MESSAGE_PREVIEW);
                    }
                    if (!ObjectsCompat.equals(oldMessage.getDate(), newMessage.getDate())) {
                        payloads.add(ViewHolder.SET_TIME);
                    }
                    if(!ObjectsCompat.equals(oldMessage.isMine(), newMessage.isMine()) ||
                            !ObjectsCompat.equals(oldMessage.isRead(), newMessage.isRead())) {
                        payloads.add(ViewHolder.UPDATE_READ_STATUS);
                    }
                }

                if(payloads.size() > 0) {
                    return payloads;
                }

                return null;
            }
        });

        this.glideRequests = glideRequests;
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are the layout resource ids themselves, as returned by getItemViewType, so
        // each case inflates the layout it is named after; any other id throws.
        switch (viewType) {
            case R.layout.item_chat_contact:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_contact, parent, false);
                return new ViewHolder(view);
            case R.layout.network_state_item:
                return NetworkStateItemViewHolder.create(parent);
            default:
                throw new IllegalArgumentException("unknown view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case R.layout.item_chat_contact:
                ((ViewHolder)holder).bind(getItem(position), onClickListener);
                break;
            case R.layout.network_state_item:
                // The network state row gets no data here; its holder comes from
                // NetworkStateItemViewHolder.create.
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        switch (getItemViewType(position)) {
            case R.layout.item_chat_contact:
                ContactAndLastMessage current = getItem(position);

                // RecyclerView passes an empty list for a full rebind. A non-empty list holds the
                // List<Integer> made by getChangePayload, and only its first element is read. A
                // null item, a page not loaded yet, also takes the full bind.
                if(payloads.size() > 0 && current != null) {
                    //noinspection unchecked
                    List<Integer> payloadsList = (List<Integer>)payloads.get(0);
                    ViewHolder contactViewHolder = (ViewHolder)holder;

                    // Each code redraws one part from the current item. Example: [3, 5] after the
                    // mine flag flips updates the preview prefix and the read icon, and leaves
                    // name, avatar and time as they are.
                    for (Integer type : payloadsList) {
                        switch (type) {
                            case ViewHolder.SET_ONLINE_STATUS:
                                if (current.contact != null) {
                                    contactViewHolder.setOnlineStatus(current.contact.getOnline());
                                }
                                break;

                            case ViewHolder.SET_UNREAD_COUNT:
                                if (current.contact != null) {
                                    contactViewHolder.setUnreadCount(current.contact.getCountUnread());
                                }
                                break;

                            case ViewHolder.SET_MESSAGE_PREVIEW:
                                if (current.lastMessage != null) {
                                    contactViewHolder.setMessagePreview(current.lastMessage.isMine(), current.lastMessage.getText());
                                }
                                break;

                            case ViewHolder.SET_TIME:
                                if (current.lastMessage != null) {
                                    contactViewHolder.setTime(current.lastMessage.getDate());
                                }
                                break;

                            case ViewHolder.UPDATE_READ_STATUS:
                                if (current.lastMessage != null) {
                                    contactViewHolder.updateReadStatus(current.lastMessage.isRead(), current.lastMessage.isMine());
                                }
                                break;
                        }
                    }
                } else {
                    // The default implementation calls the two-argument onBindViewHolder, which
                    // runs the full bind.
                    super.onBindViewHolder(holder, position, payloads);
                }

                break;

            case R.layout.network_state_item:
                break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The swipe offset belongs to the view, not to the item, so it is moved back to 0 before
        // the holder is reused for another contact.
        if(holder instanceof  ViewHolder) {
            ((ViewHolder) holder).foregroundView.translateTo(0);
        }
    }

    private boolean hasExtraRow() {
        // Only a running load shows the extra row; every other state, errors included, shows none.
        return networkState != null && networkState == NetworkState.RUNNING;
    }

    /**
     * Проверяет, это extra view?
     */
    private boolean isExtraRowPosition(int position) {
        // Meaningful only while hasExtraRow is true, because only then does getItemCount count the
        // extra row as the last position.
        return position == getItemCount() - 1;
    }

    public void replaceContacts(PagedList<ContactAndLastMessage> contacts) {
        // submitList lets the paging differ compare the new list with the old one using the
        // callback from the constructor, so unchanged rows keep their views.
        submitList(contacts);
    }

    /** Binds every row again (a folder's rows after its rename). */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public void setSearchQuery(String searchQuery) {

    }

    public void setNetworkState(NetworkState newNetworkState) {
        // hasExtraRow is read before and after the field changes so the notice matches the switch.
        // With 20 contacts, going from no row to RUNNING inserts at position 20, and the reverse
        // removes position 20.
        NetworkState previousState = this.networkState;
        getItemCount();
        boolean hadExtraRow = hasExtraRow();
        this.networkState = newNetworkState;
        boolean hasExtraRow = hasExtraRow();
        Log.d(LOG_TAG, "----------> hadExtraRow = " + hadExtraRow + " | hasExtraRow = " + hasExtraRow + " | previousState = " + previousState + " | newNetworkState = " + newNetworkState);
        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                Log.d(LOG_TAG, "--------> notifyItemRemoved()");
                // super.getItemCount counts contacts only, which is the index the extra row had or
                // will get.
                notifyItemRemoved(super.getItemCount());
            } else {
                Log.d(LOG_TAG, "--------> notifyItemInserted()");
                notifyItemInserted(super.getItemCount());
            }
        } else if (hasExtraRow && previousState != newNetworkState) {
            Log.d(LOG_TAG, "--------> notifyItemChanged()" + "  | getItemCount() = " + getItemCount());
            notifyItemChanged(getItemCount() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        Log.d(LOG_TAG, "--------> getItemCount() | hasExtraRow = " + hasExtraRow());
        // Example: 20 contacts and a RUNNING state give 21, with the network row at position 20.
        return super.getItemCount() + (hasExtraRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the network row only while hasExtraRow holds; otherwise every
        // position is a contact row.
        if (hasExtraRow() && isExtraRowPosition(position)) {
            return R.layout.network_state_item;
        } else {
            return R.layout.item_chat_contact;
        }
    }

    /**
     * Receives each row action from both the swipe buttons and the context menu. One toggle method
     * serves both directions, for example onFavoriteToggle for adding and for removing.
     */
    interface ContactOnClickListener {
        void onContactClick(Contact item);
        void onArchiveToggle(Contact item);
        void onFavoriteToggle(Contact item);
        void onBlockToggle(Contact item);
        void onMoveToFolder(Contact item);
    }

    /**
     * Inner class so that its context menu handler can reach the adapter's onClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
        /**
         * Item from the last bind, possibly null; the context menu actions read its contact.
         */
        private ContactAndLastMessage message;
        private SwipeLayout foregroundView;
        private View userCard;
        private ImageView avatar;
        private ImageView onlineIndicator;
        private TextView nameView;
        private TextView messageView;
        private final ImageView readIcon;
        private final TextView timeView;
        private TextView unreadCounter;
        private View favoriteView;
        private View archiveView;
        private View banView;
        private Button moveToFolderButton;

        /**
         * Payload codes produced by getChangePayload and read back in the three-argument
         * onBindViewHolder; each must stay distinct so the switch there can tell them apart.
         */
        static final int SET_ONLINE_STATUS = 0;
        static final int SET_UNREAD_COUNT = 1;
        static final int SET_MESSAGE_PREVIEW = 3;
        static final int SET_TIME = 4;
        static final int UPDATE_READ_STATUS = 5;

        public ViewHolder(View itemView) {
            super(itemView);

            foregroundView = itemView.findViewById(R.id.foregroundView);
            userCard = itemView.findViewById(R.id.user_card);
            avatar = itemView.findViewById(R.id.avatar);
            onlineIndicator = itemView.findViewById(R.id.online_indicator);
            nameView = itemView.findViewById(R.id.name);
            messageView = itemView.findViewById(R.id.message);
            readIcon = itemView.findViewById(R.id.readed);
            timeView = itemView.findViewById(R.id.time);
            unreadCounter = itemView.findViewById(R.id.unread_counter);
            favoriteView = itemView.findViewById(R.id.favorite);
            archiveView = itemView.findViewById(R.id.archive);
            banView = itemView.findViewById(R.id.ban);
            moveToFolderButton = itemView.findViewById(R.id.moveToFolderButton);
            // The context menu hangs on the card, which is the same view whose long-click listener
            // set in bind opens it.
            userCard.setOnCreateContextMenuListener(this);
        }

        /**
         * The icon shows only when the message is read and the mine flag is known. Read and mine
         * shows the double check, read and not mine the single check, and unread or null flags
         * hide it.
         */
        private void updateReadStatus(Boolean isRead, Boolean isMine) {
            boolean showStatus = (isRead != null && isRead);

            if(isMine == null || !showStatus) {
                readIcon.setVisibility(View.GONE);
            } else {
                readIcon.setVisibility(View.VISIBLE);

                readIcon.setImageDrawable(
                        VectorDrawableCompat.create(
                                readIcon.getResources(),
                                isMine ? R.drawable.ic_double_check : R.drawable.ic_check,
                                readIcon.getContext().getTheme()
                        )
                );
            }
        }

        public void bind(ContactAndLastMessage msg, ContactOnClickListener onClickListener) {
            message = msg;

            // getItem gives null for a placeholder of a page not loaded yet. Only the unread
            // counter is hidden; the other views keep what the recycled holder last showed.
            if(msg == null) {
                unreadCounter.setVisibility(View.GONE);
                return;
            }

            final Contact contact = msg.contact;
            final LastMessage message = msg.lastMessage;

            foregroundView.setBackgroundResource(R.color.white);
            // Name and age joined with a comma, so a name with age 30 shows as "name, 30".
            nameView.setText(TextUtils.join(", ", Arrays.asList(contact.getName(), contact.getAge())));

            final boolean isAllowed = UserUtil.isAllowed(contact.getState());

            TextView nameTextView = this.nameView;
            // Paint flags stay on a recycled view, so the strike-through bit is set for contacts
            // that are not allowed and cleared for allowed ones; the other flags are kept.
            int newFlags = nameTextView.getPaintFlags();

            if(isAllowed) {
                newFlags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
            } else {
                newFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
            }

            nameTextView.setPaintFlags(newFlags);

            setOnlineStatus(contact.getOnline());

            // Without a last message, the preview, the read icon and the time are hidden so that
            // nothing from an earlier contact remains.
            if(message != null) {
                setMessagePreview(message.isMine(), message.getText());
                updateReadStatus(message.isRead(), message.isMine());
                setTime(message.getDate());
            } else {
                messageView.setVisibility(View.GONE);
                readIcon.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
            }

            setUnreadCount(contact.getCountUnread());

            final Uri avatarUri = contact.getAvatar100();

            // The avatar image is loaded only for allowed, moderated contacts that have one.
            avatar.setImageDrawable(null);
            if (isAllowed && avatarUri != null && contact.isModerated()) {
                glideRequests
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(avatarUri)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatar);
            } else {
                // Clearing the Glide target cancels a load started for an earlier contact on this
                // recycled view; otherwise that load could replace the default avatar when it
                // finished.
                glideRequests.clear(avatar);
                avatar.setImageResource(UserUtil.getAvatarRes(contact.getSex()));
            }

            // Listeners are set on every bind so they capture this contact, not one from an
            // earlier bind.
            userCard.setOnClickListener(v -> {
                onClickListener.onContactClick(contact);
            });

            userCard.setOnLongClickListener(v -> {
                v.showContextMenu();
                return true;
            });

            favoriteView.setOnClickListener(v -> {
                onClickListener.onFavoriteToggle(contact);
                // Reads the activated state set by the last bind: not activated means the contact
                // was not in favorites, so the add event is logged.
                if(!favoriteView.isActivated()) {
                    AnalyticsUtils.trackEvent("user_add_to_favorites", analyticsSourceParam, Param.swipeMenu);
                } else {
                    AnalyticsUtils.trackEvent("user_remove_from_favorites", analyticsSourceParam, Param.swipeMenu);
                }
            });

            // Activated marks the current folder, compared ignoring case: favorites here, trash
            // for archive, black for ban. These states choose both the analytics event and the
            // context menu labels and ids.
            favoriteView.setActivated("favorites".equalsIgnoreCase(contact.getSysName()));

            archiveView.setOnClickListener(v -> {
                onClickListener.onArchiveToggle(contact);
                if(!archiveView.isActivated()) {
                    AnalyticsUtils.trackEvent("user_add_to_archive", analyticsSourceParam, Param.swipeMenu);
                } else {
                    AnalyticsUtils.trackEvent("user_remove_from_archive", analyticsSourceParam, Param.swipeMenu);
                }
            });

            archiveView.setActivated("trash".equalsIgnoreCase(contact.getSysName()));

            banView.setOnClickListener(v -> {
                onClickListener.onBlockToggle(contact);
                if(!banView.isActivated()) {
                    AnalyticsUtils.trackEvent("user_add_to_blocked", analyticsSourceParam, Param.swipeMenu);
                } else {
                    AnalyticsUtils.trackEvent("user_remove_from_blocked", analyticsSourceParam, Param.swipeMenu);
                }
            });

            banView.setActivated("black".equalsIgnoreCase(contact.getSysName()));

            moveToFolderButton.setOnClickListener(v -> {
                onClickListener.onMoveToFolder(contact);
            });
        }

        /**
         * Zero or less hides the counter with INVISIBLE, which keeps its space in the layout; a
         * count of 5 shows the NumberUtil.formatCount text and makes the counter visible.
         */
        void setUnreadCount(Integer unreadCount) {
            if (unreadCount > 0) {
                unreadCounter.setText(NumberUtil.formatCount(unreadCount));
                unreadCounter.setVisibility(View.VISIBLE);
            } else {
                unreadCounter.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Empty or null text hides the preview. The span runs from 0 to the end of the prefix, and
         * SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended text out of it, so only the prefix takes the
         * color.
         */
        void setMessagePreview(Boolean isMine, String sender) {
            if (!TextUtils.isEmpty(sender)) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

                // The user's own message gets the colored "you" prefix.
                if (isMine != null && isMine) {
                    int start = stringBuilder.length();
                    stringBuilder.append(messageView.getContext().getString(R.string.you));
                    stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(messageView.getContext(), R.color.text_color4)), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                stringBuilder.append(sender);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(stringBuilder);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }

        void setOnlineStatus(Boolean isOnline) {
            // A null flag counts as offline.
            onlineIndicator.setVisibility(isOnline != null && isOnline ? View.VISIBLE : View.GONE);
        }

        void setTime(Date time) {
            // A null date hides the time view; otherwise TimeUtils formats the date in its short
            // form.
            if (time == null) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(TimeUtils.formatShortDate(timeView.getContext(), time));
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            menu.setHeaderTitle(R.string.choose_action);

            // Menu ids encode both action and direction from the activated states: 1 or 2 add to
            // or remove from favorites, 3 or 4 archive or move back to the inbox, 5 or 6 block or
            // unblock, and 7 moves to a folder. onMenuItemClick relies on these numbers.
            menu.add(0,
                    !favoriteView.isActivated() ? 1 : 2,
                    0,
                    !favoriteView.isActivated() ? R.string.add_to_favorites : R.string.delete_from_favorites
            ).setOnMenuItemClickListener(this);

            menu.add(0,
                    !archiveView.isActivated() ? 3 : 4,
                    0,
                    !archiveView.isActivated() ? R.string.delete : R.string.move_to_inbox
            ).setOnMenuItemClickListener(this);

            menu.add(0,
                    !banView.isActivated() ? 5 : 6,
                    0,
                    !banView.isActivated() ? R.string.block : R.string.unblock
            ).setOnMenuItemClickListener(this);

            menu.add(0, 7, 0, R.string.move_to_folder).setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each pair of ids calls the same toggle and differs only in the analytics event.
            // message must come from a bind with a non-null item, since its contact is read here.
            // Unknown ids return false, leaving the click unhandled.
            switch (menuItem.getItemId()) {
                case 1:
                    ContactsAdapter.this.onClickListener.onFavoriteToggle(message.contact);
                    AnalyticsUtils.trackEvent("user_add_to_favorites", analyticsSourceParam, Param.contextMenu);
                    return true;

                case 2:
                    ContactsAdapter.this.onClickListener.onFavoriteToggle(message.contact);
                    AnalyticsUtils.trackEvent("user_remove_from_favorites", analyticsSourceParam, Param.contextMenu);
                    return true;

                case 3:
                    ContactsAdapter.this.onClickListener.onArchiveToggle(message.contact);
                    AnalyticsUtils.trackEvent("user_add_to_archive", analyticsSourceParam, Param.contextMenu);
                    return true;

                case 4:
                    ContactsAdapter.this.onClickListener.onArchiveToggle(message.contact);
                    AnalyticsUtils.trackEvent("user_remove_from_archive", analyticsSourceParam, Param.contextMenu);
                    return true;

                case 5:
                    ContactsAdapter.this.onClickListener.onBlockToggle(message.contact);
                    AnalyticsUtils.trackEvent("user_add_to_blocked", analyticsSourceParam, Param.contextMenu);
                    return true;

                case 6:
                    ContactsAdapter.this.onClickListener.onBlockToggle(message.contact);
                    AnalyticsUtils.trackEvent("user_remove_from_blocked", analyticsSourceParam, Param.contextMenu);
                    return true;

                case 7:
                    // Moving to a folder logs no analytics event.
                    ContactsAdapter.this.onClickListener.onMoveToFolder(message.contact);
                    return true;

                default: return false;
            }
        }
    }
}
