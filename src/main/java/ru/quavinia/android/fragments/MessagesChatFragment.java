/*
 * onCreate reads either a ready Uinfo or only a login from the arguments, and onViewCreated wires
 * the views, the typing and blocking broadcasts and the outgoing typing stream. It then opens the
 * conversation at once, or after loadUser has fetched the profile. showConversation creates the
 * adapter and subscribes to the view model's LiveData, which from then on drive the list, the
 * restriction banner, the stickers and the delete results. Sends, clearing and blocking go out as
 * numbered requests through MyLoveRequestManager. replyMessage is attached to the next send,
 * blocked and incompatibleReason gate input, and deletes run one at a time through deleteQueue;
 * posted work and subscriptions end in onDestroyView.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.activities.MessageEditActivity;
import ru.quavinia.android.ui.chat.IncompatibleReasonDialog;
import ru.quavinia.android.ui.chat.MessageArrayAdapter;
import ru.quavinia.android.ui.chat.MessagesChatViewModel;
import ru.quavinia.android.ui.stickers.StickersFragment;
import ru.quavinia.android.ui.widget.SectionItemReverseDecorator;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.utils.swipetoreply.ISwipeControllerActions;
import ru.quavinia.android.utils.swipetoreply.SwipeController;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.MessagesExtraData;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.StickerSet;
import ru.quavinia.android.widget.AppEmojiconsFragment;

/**
 * The conversation with one user: its history page by page from the local store (filled from the
 * server as the list reaches its ends), sending a text, a sticker or a photo, a reply to a message
 * (swipe it, or pick it), editing and deleting one's own messages (select them with a long
 * press), and the user's typing and blocking state. Messages that the realtime channel brings are
 * stored by MessagesRepository and appear from the store.
 */
public class MessagesChatFragment extends ProgressFragment implements MessageArrayAdapter.MessageOnClickListener,
        StickersFragment.OnStickerClickListener, ISwipeControllerActions, AppEmojiconsFragment.OnEmojiClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Actions of broadcasts that onViewCreated observes until onDestroyView; setBlocked sends
     * BLOCK_CONTACT_ACTION itself, with the extras isBlocked and userLogin, so a block made here
     * reaches this screen the same way as one made elsewhere.
     */
    public static final String CONTACT_IS_TYPING_STATE = "ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE";
    public static final String BLOCK_CONTACT_ACTION = "ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION";
    /**
     * Request codes that let onActivityResult tell the edited message apart from a picked photo.
     */
    static final int REQUEST_EDIT = 1;
    static final int REQUEST_IMAGE = 2;

    /**
     * Null when the chat is opened by login until showConversation sets it, so code reached before
     * that finds it null.
     */
    private Uinfo user;
    /**
     * The contact's login, the key of every request and, compared case-insensitively, of the
     * broadcasts about typing and blocking.
     */
    private String contact;
    private MessagesChatViewModel viewModel;
    private MessageArrayAdapter adapter;
    /**
     * Stays null until the view model delivers a non-empty list; onEmojiClick will not open the
     * stickers tab before that.
     */
    private List<StickerSet> stickerSets;

    private RecyclerView messagesList;
    private LinearLayoutManager layoutManager;
    private EditText messageEdit;
    private TextView sendButton;
    private View stickersContainer;
    private View replyLayout;
    private TextView replySender;
    private TextView replyText;
    private View imagePreviewLayout;
    private ImageView imagePreview;
    private Button sendImageButton;
    private View conversationLayout;
    private TextView conversationText;
    private TextView emptyView;

    private TextView titleView;
    private TextView statusView;
    private TextView menuIcon;
    private TextView editIcon;
    private TextView replyIcon;

    /**
     * The message the next text or photo quotes; each send copies it into a local parent at once,
     * and hideReply clears it after a successful send or when the reply bar is closed.
     */
    private Message replyMessage;
    /**
     * Set when a photo is picked and cleared by hideImagePreview; uploadImage reads it before it
     * hides the preview, which is why the copy comes first there.
     */
    private Uri pendingImage;
    /**
     * Any non-empty value stops sendText and shows the reason in a dialog instead; it is
     * recomputed each time the view model's extra data changes.
     */
    private String incompatibleReason;
    /**
     * Set only from the block broadcast; while true the field and the send button stay disabled.
     */
    private boolean blocked;
    /**
     * Own messages waiting to be deleted; deleting is the one whose answer is awaited, and it is
     * null when none is.
     */
    private final LinkedList<Message> deleteQueue = new LinkedList<>();
    private Message deleting;

    /**
     * Runs posted UI work on the main thread; onDestroyView removes whatever is still pending, so
     * nothing posted touches the views after they are gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Fed from the text watcher with 1 while the field holds text and 0 when it is empty.
     */
    private final PublishProcessor<Integer> typingStates = PublishProcessor.create();

    public static MessagesChatFragment newInstance(Uinfo user) {
        Bundle args = new Bundle();
        // onCreate reads this key back; a user given here opens the chat without loading the
        // profile first.
        args.putParcelable("user_info", user);
        MessagesChatFragment fragment = new MessagesChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The chat with a user known only by login (a link): the user is loaded first. */
    public static MessagesChatFragment newInstance(String login) {
        Bundle args = new Bundle();
        args.putString("login", login);
        MessagesChatFragment fragment = new MessagesChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getProgressViewId() {
        return R.id.progress;
    }

    @Override
    protected int getContentViewId() {
        return R.id.messages_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            user = args.getParcelable("user_info");
            // Without a user the login argument names the contact, and onViewCreated then fetches
            // the user through loadUser.
            contact = user != null ? user.getLogin2() : args.getString("login");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messagesList = view.findViewById(R.id.messages_list);
        messageEdit = view.findViewById(R.id.message_edit);
        sendButton = view.findViewById(R.id.send_button);
        stickersContainer = view.findViewById(R.id.stickers_container);
        replyLayout = view.findViewById(R.id.reply_layout);
        replySender = view.findViewById(R.id.reply_sender);
        replyText = view.findViewById(R.id.reply_text);
        imagePreviewLayout = view.findViewById(R.id.image_preview_layout);
        imagePreview = view.findViewById(R.id.image_preview);
        sendImageButton = view.findViewById(R.id.send_image_button);
        conversationLayout = view.findViewById(R.id.conversation_layout);
        conversationText = view.findViewById(R.id.conversation_text);
        emptyView = view.findViewById(R.id.empty_chat);

        // Newest at the bottom: the store gives the newest first.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        // With the reversed layout, position 0 is the bottom row; the insert observer in
        // showConversation and notifyLastItemInserted rely on this.
        messagesList.setLayoutManager(layoutManager);
        // SwipeController gets this fragment as its ISwipeControllerActions, whose onSwipeReply
        // here opens the reply bar for the swiped row.
        new ItemTouchHelper(new SwipeController(requireContext(), this, 0)).attachToRecyclerView(messagesList);

        sendButton.setOnClickListener(v -> sendMessage());
        view.findViewById(R.id.attach_button).setOnClickListener(v -> pickImage());
        view.findViewById(R.id.sticker_button).setOnClickListener(v -> togglePanel());
        view.findViewById(R.id.reply_close).setOnClickListener(v -> hideReply());
        view.findViewById(R.id.cancel_image_button).setOnClickListener(v -> hideImagePreview());
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke emits, but only a change between empty and non-empty survives
                // distinctUntilChanged below. Trace: typing "h", then "hi", then clearing the
                // field pushes 1, 1, 0; distinctUntilChanged passes 1, 0, and skip(1) drops the
                // first of these, so only the 0 reaches flatMap and becomes a request.
                typingStates.onNext(s.length() > 0 ? 1 : 0);
            }
        });
        subscribeForKeyboardOnShow();

        // Added to disposables, so both receivers stop when onDestroyView clears them.
        disposables.add(RxReceivers.observeBroadcast(new IntentFilter(CONTACT_IS_TYPING_STATE), requireContext())
                .subscribe(MessagesChatFragment$$Lambda$3.create(this)));
        disposables.add(RxReceivers.observeBroadcast(new IntentFilter(BLOCK_CONTACT_ACTION), requireContext())
                .subscribe(MessagesChatFragment$$Lambda$4.create(this)));
        // The contact sees "typing" while the field holds text; only changes are sent.
        disposables.add(typingStates.distinctUntilChanged().skip(1)
                .flatMap(MessagesChatFragment$$Lambda$14.create(this))
                .subscribe(MessagesChatFragment$$Lambda$15.create(), MessagesChatFragment$$Lambda$16.create()));

        // The view model belongs to the fragment, so it is kept across configuration changes and
        // view recreation, while its observers are tied to the view's lifecycle.
        viewModel = new ViewModelProvider(this, Injection.provideMessagesChatViewModelFactory(requireContext()))
                .get(MessagesChatViewModel.class);

        // Returns at once here while the header icons are not set up yet; setupActionBar calls it
        // again.
        setActionBarRightIcon();
        // With neither a user nor a login in the arguments, the screen stays as it was inflated.
        if (user != null) {
            showConversation(user);
        } else if (contact != null) {
            loadUser(contact);
        }
    }

    /** user/info for a contact known by login; the chat opens once it answers. */
    private void loadUser(String login) {
        // On success the progress stays up until showMessages calls showContent with the first
        // page.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("login", login);
        params.put("my", false);
        // Added to disposables, so an answer arriving after onDestroyView is dropped.
        disposables.add(Application.getUserModelApi().getUser(RequestUtil.buildRequest("user/info", null, params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // On a refusal the server's message is shown, or a generic one when the answer
                    // carries no error, and no conversation is opened.
                    if (result.hasProfile()) {
                        showConversation(result.getUinfo());
                    } else {
                        showContent();
                        ToastHelper.showError(getContext(), result.getError() != null ? result.getError().getMessage()
                                : getString(R.string.error_unavaliable));
                    }
                }, error -> {
                    // Any failure of the call itself ends here, with a connection error toast.
                    showContent();
                    ToastHelper.showErrorRes(getContext(), R.string.error_connection_error);
                }));
    }

    private void showConversation(Uinfo user) {
        // The user from loadUser replaces the argument, and contact takes its login2 form, so
        // later requests and broadcast matching use that.
        this.user = user;
        contact = user.getLogin2();
        setupActionBar();

        // The adapter needs the user, so it is created here rather than in onViewCreated; until
        // then adapter is null, which setActionBarRightIcon, goBack and clearChatAdapter check.
        adapter = new MessageArrayAdapter(requireActivity(), GlideApp.with(this), this, user);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // A new message comes in at position 0, the bottom of the reversed list.
                if (positionStart == 0) {
                    // Posted rather than run at once, so it runs after the adapter has finished
                    // dispatching the insert.
                    handler.post(MessagesChatFragment$$Lambda$22.create(MessagesChatFragment.this));
                }
            }
        });
        messagesList.setAdapter(adapter);
        // The day of each group of messages, over its first one.
        messagesList.addItemDecoration(new SectionItemReverseDecorator<>(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter));

        viewModel.getMessages().observe(getViewLifecycleOwner(), this::showMessages);
        viewModel.getExtraData().observe(getViewLifecycleOwner(), this::checkConversation);
        viewModel.getStickerSets().observe(getViewLifecycleOwner(), resource -> {
            // A null or empty answer keeps whatever sets were loaded before.
            if (resource != null && resource.data != null && !resource.data.isEmpty()) {
                stickerSets = resource.data;
                adapter.setStickerSets(resource.data);
            }
        });
        viewModel.getDeleteResult().observe(getViewLifecycleOwner(), this::onDeleteResult);
        // Observed with an empty observer: the send result itself is not used on this screen.
        viewModel.getSendResult().observe(getViewLifecycleOwner(), ignored -> {
        });
        // A message that arrives while the chat is open is read at once.
        viewModel.getUnreadCount().observe(getViewLifecycleOwner(), count -> {
            // While the screen is paused, new unread messages are left unread; only a resumed chat
            // passes the contact to setSendUserId.
            if (count != null && count > 0 && isResumed()) {
                viewModel.setSendUserId(contact);
            }
        });

        // All loads are keyed by the contact's login; the admin flag goes with the history load.
        viewModel.loadHistory2(contact, user.isAdmin());
        viewModel.refreshStickerSets();
        viewModel.setFilterText(contact);
        viewModel.setSendUserId(contact);
    }

    private void showMessages(PagedList<Message> messages) {
        showContent();
        adapter.submitList(messages);
        // showContent ends the progress shown by loadUser; a null list counts as empty and shows
        // the empty view.
        emptyView.setVisibility(messages == null || messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setupActionBar() {
        // Outside an AppCompatActivity, or with no action bar, the header views stay null, so
        // showOnlineState, setActionBarRightIcon and the typing handler leave the header alone.
        ActionBar actionBar = requireActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) requireActivity()).getSupportActionBar() : null;
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_chat);
        View header = actionBar.getCustomView();
        titleView = header.findViewById(R.id.actionbar_name);
        statusView = header.findViewById(R.id.actionbar_status);
        menuIcon = header.findViewById(R.id.actionbar_right_icon);
        editIcon = header.findViewById(R.id.actionbar_edit_icon);
        replyIcon = header.findViewById(R.id.actionbar_reply_icon);
        // chat_title is formatted with the name and the age, in that order.
        titleView.setText(getString(R.string.chat_title, user.getName(), user.getAge()));
        showOnlineState();
        GlideApp.with(this).load(user.getAvatar100()).placeholder(R.drawable.ph_avatar_small)
                .circleCrop().into((ImageView) header.findViewById(R.id.actionbar_avatar));
        openProfile(header.findViewById(R.id.actionbar_user));
        // The first call that finds menuIcon set, since the call in onViewCreated ran before the
        // header existed.
        setActionBarRightIcon();
    }

    private void showOnlineState() {
        if (statusView != null) {
            // Also restores the status text after the contact stops typing.
            statusView.setText(user.isOnline() ? R.string.chat_online : R.string.chat_offline);
        }
    }

    /** The header opens the contact's profile. */
    private void openProfile(View header) {
        header.setOnClickListener(MessagesChatFragment$$Lambda$18.create(this));
    }

    private void openProfile() {
        // The other user's profile screen, by its name: it belongs to the profile screens.
        startActivity(new Intent().setClassName(requireContext(), "ru.quavinia.android.ui.profile.ProfileAlienActivity")
                .putExtra("login", contact)
                .putExtra("source", "chat"));
    }

    /**
     * The header's icons: with no message selected, the chat's menu; with a selection, delete
     * (own messages), and for one message reply, and edit when it is an own text.
     */
    private void setActionBarRightIcon() {
        // Returns until setupActionBar has found the header icons.
        if (menuIcon == null) {
            return;
        }
        // Before the adapter exists nothing can be selected, so the chat menu is shown.
        List<Message> selected = adapter == null ? new ArrayList<>() : selectedMessages();
        if (selected.isEmpty()) {
            menuIcon.setText(R.string.chat_menu);
            menuIcon.setOnClickListener(MessagesChatFragment$$Lambda$10.create(this));
            editIcon.setVisibility(View.GONE);
            replyIcon.setVisibility(View.GONE);
            return;
        }
        menuIcon.setText(R.string.delete);
        menuIcon.setOnClickListener(MessagesChatFragment$$Lambda$11.create(this));
        boolean one = selected.size() == 1;
        // Edit is offered only for one message whose data has text and no image URL: a single text
        // message qualifies, a photo with a caption does not.
        boolean text = one && adapter.extractMessageData(selected.get(0)).containsKey("messageText")
                && !adapter.extractMessageData(selected.get(0)).containsKey("messageImageUrl");
        editIcon.setVisibility(text ? View.VISIBLE : View.GONE);
        editIcon.setOnClickListener(MessagesChatFragment$$Lambda$12.create(this));
        // Reply is offered for exactly one selected message of any kind; the listeners are set
        // again on every selection change.
        replyIcon.setVisibility(one ? View.VISIBLE : View.GONE);
        replyIcon.setOnClickListener(MessagesChatFragment$$Lambda$9.create(this));
    }

    private List<Message> selectedMessages() {
        return adapter.getSelectedMessages();
    }

    private void showChatMenu() {
        // The order of these items is the order of the cases in onChatMenuItem: 0 opens the
        // profile, 1 clears the history, 2 toggles blocking and is labelled by the current blocked
        // state.
        String[] items = {getString(R.string.chat_open_profile), getString(R.string.chat_clear_history),
                getString(blocked ? R.string.unblock : R.string.block)};
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_action)
                .setItems(items, MessagesChatFragment$$Lambda$21.create(this))
                .show();
    }

    private void onChatMenuItem(int item) {
        switch (item) {
            case 0:
                openProfile();
                break;
            case 1:
                clearHistory();
                break;
            case 2:
                // Asks for the opposite of the current state: while blocked, this unblocks.
                setBlocked(!blocked);
                break;
            default:
                break;
        }
    }

    private void clearHistory() {
        // Request 313 names the contact; the list is emptied only after the server confirms.
        Request request = new Request(313);
        request.put("contact", contact);
        MyLoveRequestManager.getInstance(requireContext()).execute(request, new DefaultRequestListener(requireContext()) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                super.onRequestFinished(request, bundle);
                viewModel.markAsRead(contact);
                // Emptying the list is posted to the main thread and dropped if the view is
                // destroyed first.
                handler.post(MessagesChatFragment$$Lambda$17.create(MessagesChatFragment.this));
            }
        });
    }

    /** Blocking moves the contact to the black list; unblocking brings it back to the inbox. */
    private void setBlocked(boolean block) {
        // Request 301 carries the target folder and the contact's login as contacts.
        Request request = new Request(301);
        request.put("folder", block ? "black" : "inbox");
        request.put("contacts", contact);
        MyLoveRequestManager.getInstance(requireContext()).execute(request, new DefaultRequestListener(requireContext()) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                super.onRequestFinished(request, bundle);
                // blocked is not changed here; this fragment observes BLOCK_CONTACT_ACTION from
                // onViewCreated, so it learns of its own change through the broadcast, and with
                // the activity gone nothing is sent.
                if (getActivity() != null) {
                    getActivity().sendBroadcast(new Intent(BLOCK_CONTACT_ACTION).putExtra("isBlocked", block).putExtra("userLogin", contact));
                }
            }
        });
    }

    private void showBlocked() {
        // While blocked, both the field and the send button are disabled; unblocking enables them
        // again.
        messageEdit.setEnabled(!blocked);
        sendButton.setEnabled(!blocked);
        if (blocked) {
            // Falls back to the login when the user is not loaded yet.
            conversationText.setText(getString(R.string.chat_contact_blocked, user != null ? user.getName() : contact));
            conversationLayout.setVisibility(View.VISIBLE);
        } else {
            // On unblock the banner is recomputed from the latest extra data, so a restriction
            // from the server stays visible while the blocked text goes.
            checkConversation(viewModel.getExtraData().getValue());
        }
    }

    /**
     * The server says why the conversation can't go on (the contact restricted it): the banner
     * shows the reason, with the contact's profile and a close button.
     */
    private void checkConversation(MessagesExtraData extraData) {
        // Recomputed from every new extra data, so a lifted restriction clears incompatibleReason
        // and sending works again; null extra data counts as no restriction.
        incompatibleReason = extraData == null ? null : extraData.getIncompatibleReason();
        if (TextUtils.isEmpty(incompatibleReason) && !blocked) {
            conversationLayout.setVisibility(View.GONE);
            return;
        }
        // While blocked, the banner keeps the text that showBlocked set, even when a reason
        // arrives.
        if (!blocked) {
            conversationText.setText(incompatibleReason);
        }
        conversationLayout.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.conversation_action_button).setOnClickListener(MessagesChatFragment$$Lambda$7.create(this));
        getView().findViewById(R.id.conversation_close_button).setOnClickListener(MessagesChatFragment$$Lambda$8.create(this));
    }

    private void subscribeForKeyboardOnShow() {
        messageEdit.setOnFocusChangeListener(MessagesChatFragment$$Lambda$13.create(this));
    }

    // ---- sending ----

    private void sendMessage() {
        String text = messageEdit.getText().toString().trim();
        // Trimmed first, so a field of only spaces gets the error and nothing is sent.
        if (TextUtils.isEmpty(text)) {
            ToastHelper.showErrorRes(getContext(), R.string.please_enter_message);
            return;
        }
        sendText(text, true);
    }

    /** message-send; the sent message goes to the store, as the server gave it back. */
    private void sendText(String text, boolean fromField) {
        // Checked before anything is sent, for stickers as well as typed text.
        if (!TextUtils.isEmpty(incompatibleReason)) {
            IncompatibleReasonDialog.newInstance(incompatibleReason, R.string.ok, R.drawable.ic_blocked)
                    .show(getChildFragmentManager(), "incompatible");
            return;
        }
        // Request 308 carries the contact, the text and, when replying, the quoted message's muid
        // as puid.
        Request request = new Request(308);
        request.put("contact", contact);
        request.put("text", text);
        // Copied now, so closing or changing the reply while the request runs does not change
        // which message this send quotes.
        final Message parent = replyMessage;
        if (parent != null) {
            request.put("puid", (long) parent.getMuid());
        }
        // Disabled until SendListener gets an answer; a photo upload leaves the button as it is.
        sendButton.setEnabled(false);
        MyLoveRequestManager.getInstance(requireContext()).execute(request, new SendListener(parent) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                super.onRequestFinished(request, bundle);
                // A text's answer carries the sent message under "messages", a photo's under
                // "message".
                onMessageSent(bundle.getParcelable("messages"), parent);
                // Only a send from the field clears it; a sticker leaves any typed text in place.
                if (fromField && messageEdit != null) {
                    messageEdit.setText("");
                }
            }
        });
    }

    private void onMessageSent(ru.quavinia.android.object.Message sent, Message parent) {
        // Without a message in the answer nothing is stored and the reply bar stays open.
        if (sent == null || viewModel == null) {
            return;
        }
        // The server's message becomes a view message with the own login and the contact, and the
        // quote is attached from the local parent.
        Message message = sent.toViewMessage(AppPreferences.getInstance().getLogin(), contact);
        message.setExtraInfo(contact);
        if (parent != null) {
            message.setParent(new Message.ParentMessage(parent.getMuid(), parent.getText(), parent.getSender(), parent.getReceiver()));
        }
        // The message-send answer keeps the preview where the attachment would be.
        viewModel.updateMessage(message, sent.getAttachmentUrl() != null ? sent.getAttachmentUrl() : message.getText());
        // The reply bar closes only after a successful send, so a failed one can be retried with
        // the same quote.
        hideReply();
    }

    /** The send button comes back whatever the answer; refusals show their reason. */
    private class SendListener extends DefaultRequestListener {
        SendListener(Message parent) {
            super(requireContext());
        }

        @Override
        public void onRequestFinished(Request request, Bundle bundle) {
            super.onRequestFinished(request, bundle);
            // Enabled again unless the contact was blocked while the request ran.
            sendButton.setEnabled(!blocked);
        }

        @Override
        public void onRequestCustomError(Request request, Bundle bundle) {
            super.onRequestCustomError(request, bundle);
            sendButton.setEnabled(!blocked);
        }

        @Override
        public void onRequestConnectionError(Request request, int progress) {
            super.onRequestConnectionError(request, progress);
            sendButton.setEnabled(!blocked);
            // Shows a connection error toast after the base handling.
            ToastHelper.showErrorRes(context, R.string.error_connection_error);
        }

        @Override
        public void handleErrors(Map<String, Object> errors) {
            // Each value of the error map becomes its own toast; the base handleErrors is not
            // called.
            for (Object error : errors.values()) {
                ToastHelper.showError(context, String.valueOf(error));
            }
        }
    }

    private void pickImage() {
        // Any app that returns an image can answer; the result comes back to onActivityResult with
        // REQUEST_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_source)), REQUEST_IMAGE);
    }

    /** A picked photo is shown first; its send button uploads it. */
    private void sendImage(Uri uri) {
        // Only remembered and previewed; nothing goes to the server until the preview's send
        // button is pressed.
        pendingImage = uri;
        imagePreviewLayout.setVisibility(View.VISIBLE);
        GlideApp.with(this).load(uri).placeholder(R.drawable.ph_avatar_small).into(imagePreview);
        sendImageButton.setOnClickListener(MessagesChatFragment$$Lambda$1.create(this));
    }

    private void uploadImage() {
        File file;
        try {
            // The request takes a file path, so the picked content is copied to the cache first;
            // if that fails, the preview stays open for another try.
            file = copyToCache(pendingImage);
        } catch (IOException e) {
            ToastHelper.showErrorRes(getContext(), R.string.error_unavaliable);
            return;
        }
        // Request 315 uploads the copied file to the contact and quotes parent the same way a text
        // send does.
        Request request = new Request(315);
        request.put("contact", contact);
        request.put("file", file.getPath());
        final Message parent = replyMessage;
        if (parent != null) {
            request.put("puid", (long) parent.getMuid());
        }
        // The preview closes as soon as the request is queued, before any answer.
        hideImagePreview();
        MyLoveRequestManager.getInstance(requireContext()).execute(request, new SendListener(parent) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                super.onRequestFinished(request, bundle);
                onMessageSent(bundle.getParcelable("message"), parent);
            }
        });
    }

    private File copyToCache(Uri uri) throws IOException {
        // The millisecond time keeps the file names of uploads apart; the copies are not deleted
        // here.
        File file = new File(requireContext().getCacheDir(), "chat_photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null for some providers; this becomes an IOException, so
            // uploadImage reports it.
            if (in == null) {
                throw new IOException("no content: " + uri);
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private void hideImagePreview() {
        // Dropping the uri means a preview closed without sending loses the photo; it must be
        // picked again.
        pendingImage = null;
        imagePreviewLayout.setVisibility(View.GONE);
    }

    /** The smiles and stickers panel under the field: the smiles first, the stickers a tab away. */
    private void togglePanel() {
        if (stickersContainer.getVisibility() == View.VISIBLE) {
            stickersContainer.setVisibility(View.GONE);
            return;
        }
        // Clearing focus lets a later tap on the field gain focus again.
        messageEdit.clearFocus();
        // Only the first opening installs the smiles; later openings show whichever tab was chosen
        // last.
        if (getChildFragmentManager().findFragmentById(R.id.stickers_container) == null) {
            showEmoji();
        }
        stickersContainer.setVisibility(View.VISIBLE);
    }

    private void showEmoji() {
        // commitNow puts the fragment in place at once, so the next findFragmentById check in
        // togglePanel sees it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.stickers_container, AppEmojiconsFragment.newInstance(false))
                .commitNow();
    }

    /** The smiles panel's sticker tab. */
    @Override
    public void onEmojiClick(View v) {
        // Before the sets load, the tab asks for them again and the panel stays on the smiles.
        if (stickerSets == null) {
            viewModel.refreshStickerSets();
            ToastHelper.showErrorRes(getContext(), R.string.chat_stickers_loading);
            return;
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.stickers_container, StickersFragment.newInstance(stickerSets))
                .commitNow();
    }

    /** A smile goes into the text where the cursor is. */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageEdit, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageEdit);
    }

    @Override
    public void onStickerSelected(String url) {
        // stickerSets is set here, since StickersFragment is only created after it has loaded. The
        // sticker is sent as its key between asterisks: a sticker keyed "hello" goes out as the
        // text "*hello*", and a URL found in no set sends nothing.
        for (StickerSet set : stickerSets) {
            for (Map.Entry<String, String> sticker : set.getStickers().entrySet()) {
                if (sticker.getValue().equals(url)) {
                    sendText("*" + sticker.getKey() + "*", false);
                    return;
                }
            }
        }
    }

    /** The stickers panel's smile tab. */
    @Override
    public void onCategoryListTapped(View anchor) {
        showEmoji();
    }

    // ---- replying ----

    @Override
    public void onSwipeReply(int position) {
        // Rows not loaded yet are null in a PagedList, and a position can be out of range after
        // the list changed, so both are checked.
        PagedList<Message> list = adapter == null ? null : adapter.getCurrentList();
        if (list != null && position >= 0 && position < list.size() && list.get(position) != null) {
            showReply(list.get(position));
        }
    }

    private void showReply(Message message) {
        replyMessage = message;
        // The bar shows the sender and the text, or a photo or sticker label when the message has
        // no text.
        HashMap<String, String> data = adapter.extractMessageData(message);
        replySender.setText(adapter.getSenderName(user, message.getSender()));
        String text = data.get("messageText");
        replyText.setText(!TextUtils.isEmpty(text) ? text
                : getString(data.containsKey("messageImageUrl") ? R.string.chat_photo : R.string.chat_sticker));
        replyLayout.setVisibility(View.VISIBLE);
        messageEdit.requestFocus();
    }

    private void hideReply() {
        replyMessage = null;
        if (replyLayout != null) {
            replyLayout.setVisibility(View.GONE);
        }
    }

    // ---- the list's clicks ----

    @Override
    public void onMessageClick(View messageView, Message message, boolean shouldShowSenderName) {
        // While messages are selected, a tap adds or removes one more.
        if (!selectedMessages().isEmpty() && message.isOwn()) {
            // Taps on the contact's messages, or any tap while nothing is selected, change
            // nothing.
            RecyclerView.ViewHolder holder = messagesList.findContainingViewHolder(messageView);
            if (holder instanceof MessageArrayAdapter.ViewHolder) {
                ((MessageArrayAdapter.ViewHolder) holder).toggleSelection(message);
            }
        }
    }

    @Override
    public void onPendingMessageHandled(Message message) {
        PagedList<Message> list = adapter.getCurrentList();
        if (list != null) {
            // indexOf gives -1 when the message is no longer in the loaded list; then nothing
            // scrolls.
            int position = list.indexOf(message);
            if (position >= 0) {
                messagesList.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onParentMessageClick(Message.ParentMessage parentMessage) {
        PagedList<Message> list = adapter.getCurrentList();
        if (list == null) {
            return;
        }
        // A linear search over the loaded rows that skips null placeholders; muids are compared
        // with equals.
        for (int i = 0; i < list.size(); i++) {
            Message message = list.get(i);
            if (message != null && message.getMuid().equals(parentMessage.getMuid())) {
                messagesList.scrollToPosition(i);
                return;
            }
        }
        // Not loaded yet: shown once the page that holds it binds.
        adapter.setPendingMessageId(parentMessage.getMuid());
    }

    @Override
    public void onSelectionChanged(Message message, boolean selected, MessageArrayAdapter.ViewHolder viewHolder) {
        setActionBarRightIcon();
    }

    @Override
    public void onMessageLongClick(View view, Message message) {
        // The two items are matched by index: 0 opens the reply, anything else copies.
        String[] items = {getString(R.string.chat_reply), getString(R.string.chat_copy)};
        new AlertDialog.Builder(requireContext())
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        showReply(message);
                    } else {
                        String text = adapter.extractMessageData(message).get("messageText");
                        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // A message without text, such as a sticker or a photo, copies an empty
                        // string.
                        clipboard.setPrimaryClip(ClipData.newPlainText("message", text == null ? "" : text));
                    }
                })
                .show();
    }

    @Override
    public void onImageClick(Uri uri) {
        showImage(uri);
    }

    private void showImage(Uri uri) {
        ImageView image = new ImageView(requireContext());
        image.setAdjustViewBounds(true);
        GlideApp.with(this).load(uri).placeholder(R.drawable.ph_avatar_small).into(image);
        // The uri is stored as the positive button's tag, so the open handler can read it back
        // from the dialog.
        new AlertDialog.Builder(requireContext())
                .setView(image)
                .setNegativeButton(R.string.chat_close, MessagesChatFragment$$Lambda$19.create(this))
                .setPositiveButton(R.string.chat_open, MessagesChatFragment$$Lambda$20.create(this))
                .show()
                .getButton(DialogInterface.BUTTON_POSITIVE).setTag(uri);
    }

    // ---- editing and deleting ----

    private void editSelected() {
        List<Message> selected = selectedMessages();
        // Only a selection of exactly one message is edited; the answer returns to
        // onActivityResult with REQUEST_EDIT.
        if (selected.size() == 1) {
            Message message = selected.get(0);
            MessageEditActivity.start(this, message.getMuid(), message.getText(), REQUEST_EDIT);
        }
    }

    private void deleteSelected() {
        // Only own messages are queued; others in the selection are dropped.
        for (Message message : selectedMessages()) {
            if (message.isOwn()) {
                deleteQueue.add(message);
            }
        }
        // The selection is cleared before the first delete goes out.
        adapter.clearSelection();
        setActionBarRightIcon();
        deleteNext();
    }

    /** One message-delete at a time: each next one goes once the last has answered. */
    private void deleteNext() {
        // poll returns null on an empty queue, leaving deleting null, so a stray result afterwards
        // is ignored.
        deleting = deleteQueue.poll();
        if (deleting != null) {
            viewModel.requestDelete(deleting, getString(R.string.message_was_deleted));
        }
    }

    private void onDeleteResult(Resource<MessageDelete> result) {
        // LOADING states are skipped; only the final success or error for the awaited message
        // moves the queue on.
        if (result == null || deleting == null || result.status == Resource.Status.LOADING) {
            return;
        }
        if (result.status == Resource.Status.SUCCESS) {
            // The replies that quote it now show it deleted.
            viewModel.sendMessage(deleting, getString(R.string.message_was_deleted));
            handler.post(MessagesChatFragment$$Lambda$2.create(this));
        } else {
            ToastHelper.showError(getContext(), result.message != null ? result.message : getString(R.string.error_unavaliable));
        }
        // The next delete starts after success and failure alike, so one refused message does not
        // stop the rest.
        deleteNext();
    }

    /**
     * Rebinds every row so the selection marks disappear, and the header returns to the chat menu.
     */
    public void removeMessageFromUi() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        setActionBarRightIcon();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or picker, or one that returned no data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The editor's answer holds the message's muid, -1 when missing, and its htmlText.
        if (requestCode == REQUEST_EDIT) {
            // The edited text is stored as the message's text until the channel brings its
            // rendered form.
            viewModel.sendSticker(data.getLongExtra("muid", -1), data.getStringExtra("htmlText"));
            // Clears the selection that led to the editor.
            removeMessageFromUi();
        } else if (requestCode == REQUEST_IMAGE && data.getData() != null) {
            sendImage(data.getData());
        }
    }

    /** Back (and the web page's close): the open panel closes first, else the chat. */
    public void goBack() {
        // Back closes one thing per press, in this order: the panel, the photo preview, the
        // selection, then the activity.
        if (stickersContainer != null && stickersContainer.getVisibility() == View.VISIBLE) {
            stickersContainer.setVisibility(View.GONE);
        } else if (imagePreviewLayout != null && imagePreviewLayout.getVisibility() == View.VISIBLE) {
            hideImagePreview();
        } else if (adapter != null && !selectedMessages().isEmpty()) {
            removeMessageFromUi();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // clear rather than dispose, so the same CompositeDisposable accepts subscriptions again
        // if the view is created anew.
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // ---- the handlers of the listeners in MessagesChatFragment$$Lambda$N ----

    static void lambda$sendImage$9(MessagesChatFragment fragment, View view) {
        fragment.uploadImage();
    }

    static void lambda$setActionBarRightIcon$0(MessagesChatFragment fragment, View view) {
        fragment.showChatMenu();
    }

    static void lambda$setActionBarRightIcon$1(MessagesChatFragment fragment, View view) {
        fragment.deleteSelected();
    }

    static void lambda$setActionBarRightIcon$2(MessagesChatFragment fragment, View view) {
        fragment.editSelected();
    }

    static void lambda$setActionBarRightIcon$3(MessagesChatFragment fragment, DialogInterface dialog, int which) {
        fragment.onChatMenuItem(which);
    }

    static void lambda$setActionBarRightIcon$4(MessagesChatFragment fragment, View view) {
        // The selection is cleared before the reply bar opens, so the header returns to the chat
        // menu.
        List<Message> selected = fragment.selectedMessages();
        if (selected.size() == 1) {
            Message message = selected.get(0);
            fragment.removeMessageFromUi();
            fragment.showReply(message);
        }
    }

    static void lambda$subscribeForKeyboardOnShow$66(MessagesChatFragment fragment, View view, boolean hasFocus) {
        // Typing hides the stickers.
        if (hasFocus) {
            fragment.stickersContainer.setVisibility(View.GONE);
        }
    }

    /** The contact's typing state, from the realtime channel (Realplexer's message_typing). */
    static void lambda$onViewCreated$26(MessagesChatFragment fragment, Intent intent) {
        // statusView is null without the custom header; other contacts' typing is ignored by
        // comparing logins case-insensitively.
        if (fragment.statusView != null && fragment.contact != null && fragment.contact.equalsIgnoreCase(intent.getStringExtra("userLogin"))) {
            // Any state other than 1, or a missing extra, restores the online or offline text.
            if (intent.getIntExtra("typing_state", 0) == 1) {
                fragment.statusView.setText(R.string.chat_typing);
            } else {
                fragment.showOnlineState();
            }
        }
    }

    /** The contact was blocked or unblocked (from its profile, or from this chat's menu). */
    static void lambda$onViewCreated$27(MessagesChatFragment fragment, Intent intent) {
        if (fragment.contact != null && fragment.contact.equalsIgnoreCase(intent.getStringExtra("userLogin"))) {
            // A missing extra counts as unblocked.
            fragment.blocked = intent.getBooleanExtra("isBlocked", false);
            fragment.showBlocked();
        }
    }

    /** The typing state goes to the contact (messages/chat#typing); a failure is dropped. */
    static Flowable<ResultEmpty> lambda$onViewCreated$31(MessagesChatFragment fragment, Integer status) {
        Map<String, Object> params = new HashMap<>();
        params.put("contact", fragment.contact);
        params.put("status", status);
        // A failed request completes without a value instead of ending with an error.
        return Application.getInfoModelApi().observeInfoStatus(RequestUtil.buildRequest("messages/chat", "typing", params))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(Flowable.empty());
    }

    /**
     * The answer of the typing request is not used.
     */
    static void lambda$onViewCreated$32(ResultEmpty result) {
    }

    static void clearChatAdapter(MessagesChatFragment fragment) {
        // Before showConversation there is no adapter and nothing to clear.
        if (fragment.adapter != null) {
            fragment.adapter.submitList(null);
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }

    static void lambda$openProfile$49(MessagesChatFragment fragment, View view) {
        fragment.openProfile();
    }

    static void lambda$checkConversation$5(MessagesChatFragment fragment, View view) {
        fragment.openProfile();
    }

    static void lambda$checkConversation$6(MessagesChatFragment fragment, View view) {
        // Only hides the banner: incompatibleReason stays set, so sending still shows the dialog.
        fragment.conversationLayout.setVisibility(View.GONE);
    }

    static void lambda$showImage$41(MessagesChatFragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void lambda$showImage$42(MessagesChatFragment fragment, DialogInterface dialog, int which) {
        // Reads back the uri that showImage stored as this button's tag.
        Object uri = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getTag();
        if (uri instanceof Uri) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, (Uri) uri));
        }
    }

    /** A message that came in at the bottom scrolls into view when the list was there. */
    static void notifyLastItemInserted(MessagesChatFragment fragment) {
        // Scrolls only when the first visible row is 0 or 1, that is, the reader is at the bottom;
        // with row 5 first visible, the list stays where it is.
        if (fragment.layoutManager != null && fragment.layoutManager.findFirstVisibleItemPosition() <= 1) {
            fragment.messagesList.scrollToPosition(0);
        }
    }
}
