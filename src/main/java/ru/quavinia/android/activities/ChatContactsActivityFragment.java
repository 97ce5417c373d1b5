package ru.quavinia.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.reactivestreams.Publisher;

import ru.quavinia.android.R;
import ru.quavinia.android.adapters.ChatContactsAdapter;
import ru.quavinia.android.adapters.ChatFoldersAdapter;
import ru.quavinia.android.adapters.ListPaginator;
import ru.quavinia.android.fragments.BaseFragment;
import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.model.chat.ChatFolder;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.interfaces.OnArrayAdapterItemClick;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;

public class ChatContactsActivityFragment extends BaseFragment implements OnArrayAdapterItemClick, OnRecyclerViewClickCallback {

    static final String TAG = ChatContactsActivityFragment.class.getSimpleName();

    /**
     * Package-private because ChatContactsActivityFragment$$ViewInjector assigns these six fields
     * in inject and nulls them in reset; nothing else in this class assigns them.
     */
    View switcherHolder;
    View emptyListView;
    View contactsContainerView;
    View lostConnectionView;
    ProgressBar progressView;
    RecyclerView recyclerView;

    /**
     * Both adapters are held only weakly, and e() clears both references, after which every get()
     * on them returns null.
     */
    WeakReference<ChatContactsAdapter> contactsAdapterRef;
    WeakReference<ChatFoldersAdapter> foldersAdapterRef;

    private View filterAllView;
    private View filterOnlineView;

    /**
     * Backs the folder spinner. loadFolderCounters replaces it with the server list and appends
     * the two action entries, and the spinner adapter is refilled with the same items in the same
     * order, so a spinner position indexes this list directly.
     */
    List<ChatFolder> folders;

    Spinner folderSpinner;

    private ImageView actionImageView;

    WeakHandler handler;
    private WeakReference<View> viewRef;
    WeakReference<Activity> activityRef;

    /**
     * Set whenever the contact-actions or folder-actions dialog is built. The panel click
     * listeners dismiss the dialog through this reference, and each dialog's dismiss listener
     * schedules a clear of it through handler.
     */
    WeakReference<AlertDialog> contactActionsDialogRef;
    WeakReference<AlertDialog> folderActionsDialogRef;

    private CompositeDisposable disposables;
    /**
     * Either "all" or "online", sent as the filter parameter of every contact page request.
     */
    private String filter;
    /**
     * Sys name of the folder whose contacts are shown. It is sent as the folder parameter and
     * compared, ignoring case, with clicked folders and with the folder named in counter
     * broadcasts.
     */
    private String folder;

    /**
     * Holds the contacts pipeline built by the latest loadContacts call; each call replaces it.
     */
    private Disposable loadDisposable;
    private Disposable counterDisposable;

    /**
     * Set by requestContacts and cleared by both the success handler and the error handler in
     * loadContacts. While it is true the paginator drops scroll-triggered page requests.
     */
    private boolean loading = false;

    /**
     * True only after the trash folder was last clicked; it decides whether the clear-trash icon
     * in the action bar is visible.
     */
    private boolean inTrashFolder = false;

    /**
     * Mirrors the connectivity receiver. While it is false, folder clicks, folder edits and
     * spinner selections are ignored.
     */
    boolean online = true;
    /**
     * Spinner position last handled by onItemSelected. The value -1, set after a folder deletion,
     * makes the next selection count as new even when its position repeats.
     */
    int selectedFolderPosition = 0;

    private int longPressPosition = -1;
    private int pendingPosition = -1;

    /**
     * Inflates fragment_chat_contacts without attaching it to container, and hands the root and
     * this fragment to ButterKnife.a before returning the root.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.dating.mylove.R.layout.fragment_chat_contacts, container, false);
        ButterKnife.a(this, rootView);
        return rootView;
    }

    /**
     * Inflates action_bar_spinner, wires its folder spinner and delete icon, creates folders and
     * foldersAdapterRef, and passes the view to the host through g(). It must run before
     * loadFolderCounters, whose callback fills this adapter and calls folderSpinner.
     */
    public void setupActionBar(ActionBarActivity context) {

        context.g().a(false);
        context.g().c(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View customSpinner = inflater.inflate(com.dating.mylove.R.layout.action_bar_spinner, null);

        folderSpinner = (Spinner) customSpinner.findViewById(R.id.action_bar_spinner_view);

        actionImageView = (ImageView) customSpinner.findViewById(R.id.action_image_view);
        actionImageView.setImageResource(com.dating.mylove.R.drawable.ic_delete);
        actionImageView.setOnClickListener(v -> onClearTrashClick());
        // INVISIBLE keeps the icon's space in the layout while it is hidden.
        actionImageView.setVisibility(inTrashFolder ? View.VISIBLE : View.INVISIBLE);

        folders = new ArrayList<>();

        foldersAdapterRef = new WeakReference<>(new ChatFoldersAdapter(activityRef.get(), com.dating.mylove.R.layout.list_item_folder_spinner, folders, this));

        // The spinner gets the adapter itself, so the spinner keeps its own reference alongside
        // the weak one.
        folderSpinner.setAdapter(foldersAdapterRef.get());

        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // An offline selection leaves selectedFolderPosition as it was, so the same
                // position still counts as new when a later selection arrives online.
                if (!online) {
                    return;
                }

                // Re-selecting the stored position does nothing unless that position is -1. For
                // example, after deleteFolder stores -1, loadFolderCounters selects 0 and folder 0
                // loads even if it was already shown.
                if (selectedFolderPosition != position || selectedFolderPosition == -1) {

                    foldersAdapterRef.get().notifyDataSetChanged();

                    onFolderSelected(position);
                    selectedFolderPosition = position;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        context.g().a(customSpinner);
        context.g().d(true);
    }

    @Override
    public void onItemEdit(Object value) {
        editFolder((ChatFolder) value);
    }

    @Override
    public void onItemProfileClick(Object value, int position) {
        openUserProfile((ChatContact) value, position);
    }

    /**
     * Appends the two pseudo folders that onFolderClick treats as actions (open the add-folder
     * dialog, open ChatFilterActivity) rather than as real folders. Its only caller adds them
     * after the server folders, so they end the list.
     */
    public void addSystemFolders(List<ChatFolder> folders) {

        folders.add(new ChatFolder("new_folder_action", j().getString(com.dating.mylove.R.string.add_folder)));
        folders.add(new ChatFolder("filter_folder_action",  j().getString(com.dating.mylove.R.string.chat_filter)));

    }

    /**
     * Does nothing once activityRef has been cleared by e().
     */
    public void selectContact(ChatContact contact, int position) {

        Log.e(TAG, String.format("select contactName = %s, contactLogin = %s", contact.getName(), contact.getLogin()));

        if (activityRef.get() != null) {
            NavigationUtils.openChat(activityRef.get(), contact);
        }

    }

    /**
     * Offline, it only closes the dropdown. Otherwise the rename/remove dialog is built before the
     * dropdown closes.
     */
    public void editFolder(ChatFolder folder) {

        Log.e(TAG, "edit folder = " + folder.getFolderName());

        if (!online) {

            closeSpinnerDropdown();

            return;

        }

        showFolderActions(folder);

        closeSpinnerDropdown();

    }

    /**
     * The checks run in a fixed order: offline, current folder, add action, filter action. Only a
     * real folder other than the current one reaches setSelection, and the spinner's
     * onItemSelected then loads it through onFolderSelected.
     */
    public void onFolderClick(ChatFolder folder, int position) {

        if (!online) {

            closeSpinnerDropdown();

            return;

        }

        String sysName = folder.getSysName();

        // A click on the folder already shown just closes the dropdown; the comparison ignores
        // case.
        if (sysName.equalsIgnoreCase(this.folder)) {

            closeSpinnerDropdown();
            return;

        }

        if (sysName.equalsIgnoreCase("new_folder_action")) {

            showAddFolderDialog();

            return;

        }

        if (sysName.equalsIgnoreCase("filter_folder_action")) {

            closeSpinnerDropdown();

            startActivity(ChatFilterActivity.createIntent(activityRef.get()));

            return;

        }

        Log.e(TAG, "click on folder = " + folder.getFolderName());

        // Trash is recognised by its sys name alone, compared ignoring case.
        inTrashFolder = "trash".equalsIgnoreCase(folder.getSysName());

        actionImageView.setVisibility(inTrashFolder ? View.VISIBLE : View.INVISIBLE);

        folderSpinner.setSelection(position);

    }

    /**
     * Returns early when the adapter is empty or the position is past its end. Otherwise it marks
     * the folder in the adapter, switches this.folder, empties the contact list and restarts
     * loading from the first page.
     */
    public void onFolderSelected(int position) {

        if (foldersAdapterRef.get().getCount() <= 0) {
            return;
        }

        if (position >= foldersAdapterRef.get().getCount()) {
            return;
        }

        closeSpinnerDropdown();

        ChatFolder selectedFolder = folders.get(position);

        foldersAdapterRef.get().setSelectedFolder(selectedFolder);

        this.folder = selectedFolder.getSysName();

        // Cleared before loadContacts because displayContacts passes each response to addItems on
        // whatever the adapter already holds.
        contactsAdapterRef.get().clear();

        loadContacts();

    }

    @Override
    public void onItemLongClick(Object value, int position) {
        onContactLongPress((ChatContact) value, position);
    }

    public void onContactLongPress(ChatContact contact, int position) {
        showContactActions(contact, position);
    }

    @Override
    public void onItemClick(Object value, int position) {
        selectContact((ChatContact) value, position);
    }

    public void openUserProfile(ChatContact contact, int position) {

        Log.e(TAG, "open user with name = " + contact.getName() + ", login = " + contact.getLogin());

        if (activityRef.get() != null) {
            NavigationUtils.openProfile((Context) activityRef.get(), contact.getLogin(), NavigationSource.chat);
        }
    }

    @Override
    public void onAdapterItemClick(Object value, int position) {
        onFolderClick((ChatFolder) value, position);
    }

    /**
     * The long-pressed contact and its adapter position are captured by both panel listeners, so a
     * move or delete later acts on that row index.
     */
    private void showContactActions(ChatContact contact, int position) {

        longPressPosition = position;

        LayoutInflater inflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuLayout = inflater.inflate(com.dating.mylove.R.layout.long_press_actions_panel, null);

        View moveContactPanel = ButterKnife.a(menuLayout, R.id.move_contact_panel);
        View deleteContactPanel = ButterKnife.a(menuLayout, R.id.delete_contact_panel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activityRef.get());

        builder.b(menuLayout);

        moveContactPanel.setOnClickListener(v -> {

            Log.e(TAG, "need move row");

            final List<String> spinnerArray = new ArrayList();
            final List<ChatFolder> folderList = new ArrayList();

            // Inside this initializer, folder is the field, the sys name of the shown folder. For
            // example, with inbox, trash and work plus the two action entries while inbox is
            // shown, the move spinner offers trash and work.
            List<String> skipped = new ArrayList<String>() {{
                add(folder);
                add("filter_folder_action");
                add("new_folder_action");
            }};

            for (ChatFolder folder : folders) {
                if (!skipped.contains(folder.getSysName())) {
                    folderList.add(folder);
                    // folderList and spinnerArray are filled together in the same order, so a
                    // position in one matches the other.
                    spinnerArray.add(foldersAdapterRef.get().getFolderTitle(folder));
                }
            }


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityRef.get(), com.dating.mylove.R.layout.spinner_text_left_item, spinnerArray);
            adapter.setDropDownViewResource(com.dating.mylove.R.layout.spinner_text_left_item);

            Spinner sItems = new Spinner(activityRef.get());
            sItems.setAdapter(adapter);
            sItems.setPadding(10, 10 , 10, 10);
            sItems.setGravity(Gravity.CENTER);

            AlertDialog.Builder builderInner = new AlertDialog.Builder(activityRef.get());

            builderInner.b(sItems);

            builderInner.a(true);
            builderInner.b(com.dating.mylove.R.string.cancel, null);
            // If only the current folder exists, the spinner is empty and Move does nothing.
            builderInner.a(com.dating.mylove.R.string.move, (dialog, which) -> {
                if (sItems.getSelectedItemPosition() >= 0) {
                    // The spinner position picks the folder at that index in folderList, and its
                    // sys name becomes the target of moveContact.
                    moveContact(contact, position, folderList.get(sItems.getSelectedItemPosition()).getSysName());
                }
            });

            builderInner.c();

            // contactActionsDialogRef is assigned below, before the panel can be clicked, so the
            // reference is set by the time this listener runs.
            contactActionsDialogRef.get().dismiss();

        });

        deleteContactPanel.setOnClickListener(v -> {

            Log.e(TAG, "need delete row");

            deleteContact(contact, position);

            contactActionsDialogRef.get().dismiss();

        });

        // The built dialog is kept only weakly; its dismiss listener schedules clearing of the
        // reference through handler.
        contactActionsDialogRef = new WeakReference<>(builder.b());
        contactActionsDialogRef.get().setOnDismissListener(dialog -> {
            handler.a(() -> contactActionsDialogRef.clear(), 200L);
        });

        contactActionsDialogRef.get().show();
    }

    /**
     * Deleting is a move into the folder with sys name trash, so it shares moveContact's progress
     * display, counter reload and row removal.
     */
    private void deleteContact(ChatContact contact, int position) {
        moveContact(contact, position, "trash");
    }

    private void startLoading() {
        loading = true;
    }

    final void stopLoading() {
        loading = false;
    }

    /**
     * Like onFolderSelected, it empties the list before loadContacts so rows from the old filter
     * do not mix with the new first page; tapping the current filter still reloads.
     */
    private void switchFilter(String newFilter) {

        this.filter = newFilter;

        if (this.contactsAdapterRef.get() != null) {
            this.contactsAdapterRef.get().clear();
        }

        loadContacts();

    }

    /**
     * The order matters. The weak references and disposables must exist before the helpers below
     * use them, configureActionBar creates folderSpinner and foldersAdapterRef before
     * loadFolderCounters fills them, and setupContacts creates the contacts adapter that
     * loadContacts and the receivers read.
     */
    @Override
    public void d(Bundle savedInstanceState) {

        super.d(savedInstanceState);

        handler = new WeakHandler();
        viewRef = new WeakReference<>(r());
        activityRef = new WeakReference<>(i());

        disposables = new CompositeDisposable();

        emptyListView.setVisibility(View.GONE);
        lostConnectionView.setVisibility(View.GONE);

        filter = "all";

        Bundle bundle = g();

        // When g() returns null the inbox folder is shown, and newInstance also falls back to
        // inbox for an empty name.
        if (bundle == null) {
            folder = "inbox";
        } else {
            folder = bundle.getString("folder");
        }

        configureActionBar();

        setupContacts();

        loadFolderCounters();

        loadContacts();

        subscribeReceivers();

    }

    /**
     * Both filter switches route to switchFilter. The contacts adapter starts with an empty list
     * and is given this fragment.
     */
    private void setupContacts() {

        filterAllView = switcherHolder.findViewById(R.id.messages_filter_all);
        filterOnlineView = switcherHolder.findViewById(R.id.messages_filter_online);

        filterAllView.setOnClickListener(v -> switchFilter("all"));
        filterOnlineView.setOnClickListener(v -> switchFilter("online"));

        contactsAdapterRef = new WeakReference<>(new ChatContactsAdapter(new ArrayList<>(), activityRef.get(), this));

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(contactsAdapterRef.get());

        setupRecyclerView();

    }

    /**
     * The ListPaginator subclass asks for the next page by handing lastContact to
     * contactsRequests. Before any non-empty page has arrived it hands in a new empty ChatContact,
     * which requestContacts sends without last_message_id when that contact's id is empty.
     */
    private void setupRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityRef.get());

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.a(new ListPaginator(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, View view) {

                // Requests that arrive while a page is pending are dropped, not queued.
                if (loading) {
                    return;
                }

                if (lastContact != null) {
                    contactsRequests.a_(lastContact);
                } else {
                    contactsRequests.a_(new ChatContact());
                }

            }
        });

    }

    /**
     * NavigationDrawerActivity is checked first and cast explicitly, but both branches call the
     * same setupActionBar. Any other host skips it, leaving folderSpinner and foldersAdapterRef
     * null.
     */
    private void configureActionBar() {

        if (activityRef.get() instanceof NavigationDrawerActivity) {
            setupActionBar((NavigationDrawerActivity) activityRef.get());
            return;
        }

        if (activityRef.get() instanceof ActionBarActivity) {
            setupActionBar((ActionBarActivity) activityRef.get());
        }

    }

    /**
     * Subscribes to two broadcasts, counter updates for one contact and connectivity changes, and
     * adds both subscriptions to disposables.
     */
    private void subscribeReceivers() {

        counterDisposable = RxReceivers
                .fromIntentFilter(new IntentFilter("ru.quavinia.android.activities.ChatContactsActivityFragment.UPDATE_CONTACT_COUNTERS"), activityRef.get())
                .a(o -> {

                    // Counter intents carry a login, a delta (default 0) and a folder extra.
                    final Intent intent = (Intent) o;

                    Log.e(TAG, "receive counters");

                    // The contact list is scanned on the main thread through the handler, so the
                    // scan never runs beside adapter changes and is dropped at teardown.
                    handler.a(() -> {

                        // position counts the rows scanned before the match. For example, a match
                        // on the third row gives 2; with no match it ends at the list size and
                        // contact stays null.
                        int position = 0;

                        String contactLogin = intent.getStringExtra("login");

                        int delta = intent.getIntExtra("delta", 0);

                        Iterator<ChatContact> iterator = contactsAdapterRef.get().getItems().iterator();

                        ChatContact contact = null;

                        while (iterator.hasNext()) {

                            ChatContact next = iterator.next();

                            // Logins are compared ignoring case, and only the first matching row
                            // gets the delta.
                            if (next.getLogin().equalsIgnoreCase(contactLogin)) {

                                next.addUnreadCount(delta);

                                contact = next;

                                break;

                            }

                            position ++;

                        }

                        // a null contact makes the list reload when the folder matches
                        final ChatContact foundContact = contact;
                        final int foundPosition = position;
                        final String folderName = intent.getStringExtra("folder");

                        updateContactFolder(foundContact, foundPosition, folderName);

                    }, 0L);

                });

        disposables.a(counterDisposable);

        Disposable connectionDisposable = RxReceivers
                .fromIntentFilter(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), activityRef.get())
                .a(o -> {

                    // Any connection type other than "No" counts as online. Only changes of state
                    // touch the views, so repeated broadcasts with the same state do nothing.
                    if (!ConnectionUtil.getConnectionType(activityRef.get()).equalsIgnoreCase("No")) {

                        if (!online) {
                            online = true;
                            lostConnectionView.setVisibility(View.GONE);
                            contactsContainerView.setVisibility(View.VISIBLE);
                            folderSpinner.setClickable(online);
                        }

                    } else {

                        if (online) {
                            online = false;
                            lostConnectionView.setVisibility(View.VISIBLE);
                            contactsContainerView.setVisibility(View.GONE);
                            // The open dropdown is closed before the spinner stops taking clicks.
                            closeSpinnerDropdown();
                            folderSpinner.setClickable(online);
                        }

                    }
                });

        disposables.a(connectionDisposable);

    }



    /* * * * */
    /* API REQUESTS */
    /* * * * */

    private PublishProcessor<ChatContact> contactsRequests = PublishProcessor.g();
    /**
     * Cursor for the next page: the last row of the latest non-empty response. An empty response
     * leaves it unchanged.
     */
    ChatContact lastContact;

    /**
     * Builds a new pipeline on contactsRequests whose function turns each handed-in ChatContact
     * into a requestContacts call. Each page's rows then go to displayContacts, and loading is
     * cleared.
     */
    private void loadContacts() {

        if (loadDisposable != null) {

            if (!loadDisposable.b()) {
                loadDisposable.a();
            }

        }

        loadDisposable = contactsRequests
                .d()
                .a(new Function<ChatContact, Publisher<List<ChatContact>>>() {
                    @Override
                    public Publisher<List<ChatContact>> a(ChatContact contact) throws Exception {

                        Log.e(TAG, "load contacts last contact = " + (contact.getLastMessageId() == null ? "empty" : contact.getLogin()));

                        return requestContacts(contact);

                    }
                })
                .a(AndroidSchedulers.a())
                .a(o -> {

                    List<ChatContact> contacts = (List<ChatContact>) o;

                    if (contacts.size() > 0) {
                        lastContact = contacts.get(contacts.size() - 1);
                    }

                    displayContacts(contacts);

                    stopLoading();

                }, o -> {

                    // loading is also cleared on error, so a failed page does not block later
                    // scroll loads.
                    stopLoading();

                    Log.e(TAG, "load contacts onError = " + ((Throwable) o).getLocalizedMessage());

                });

        // Handed in only after the pipeline above is built, so the first-page request goes through
        // the new pipeline.
        contactsRequests.a_(new ChatContact());
    }

    /**
     * Requests folder counts including empty folders. If n() holds, it replaces folders with the
     * result plus the two action entries, refills the spinner adapter and re-selects the stored
     * position. It runs at start, from the counter broadcast, and after each contact move and each
     * folder add, rename or delete.
     */
    final void loadFolderCounters() {

        Map<String, Object> params = new HashMap<>();
        params.put("with-empty-folders", true);

        String url = RequestUtil.buildUrl("messages/folders", "get-messages-count", params);

        Application.getInfoModelApi().getFolderCounters(url)
                .b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(o -> {

                    List<ChatFolder> folders = (List<ChatFolder>) o;

                    if (n()) {

                        // The field takes the response list and the action entries are then added
                        // to it, so folders and the adapter hold the same items in the same order.
                        ChatContactsActivityFragment.this.folders = folders;

                        addSystemFolders(folders);

                        foldersAdapterRef.get().clear();

                        ArrayAdapterHelper.addAll(foldersAdapterRef.get(), folders);

                        foldersAdapterRef.get().notifyDataSetChanged();

                        // A stored -1 maps to 0. For example, after a folder deletion the spinner
                        // selects position 0, and onItemSelected handles it because the stored
                        // position is -1.
                        int position = selectedFolderPosition > -1 ? selectedFolderPosition : 0;

                        folderSpinner.setSelection(position);

                    }

                }, o -> Log.e(TAG, "load folders onError = " + ((Throwable) o).getLocalizedMessage()));

    }

    /**
     * Sets loading, then builds the contact-list request from filter and folder as they are when
     * it runs. With a cursor id it sends last_message_id and unread as whether that contact has
     * unread messages; without one it sends unread as true. For example, a cursor with id m42 and
     * unread count 0 gives last_message_id=m42 and unread=false.
     */
    private Flowable<List<ChatContact>> requestContacts(ChatContact lastContact) {

        startLoading();

        Map<String, Object> params = new HashMap<>();

        params.put("filter", this.filter);
        params.put("folder", this.folder);

        if (!TextUtils.isEmpty(lastContact.getLastMessageId())) {

            params.put("last_message_id", lastContact.getLastMessageId());
            params.put("unread", lastContact.getUnreadCount() > 0);

        } else {
            params.put("unread", true);
        }

        String url = RequestUtil.buildUrl("messages/contact-list", null, params);

        return Application.getInfoModelApi().getContacts(url)
                .b(Schedulers.b())
                .a(AndroidSchedulers.a());
    }

    /**
     * Shows a moving progress state and sends the contact's login as a one-element JSON array
     * together with the target folder. A lambda calling loadFolderCounters sits in the chain
     * before the result handler. Both the result handler and the error handler hide the progress.
     */
    private void moveContact(final ChatContact contact, final int position, String folderName) {

        setProgressMessageRes(com.dating.mylove.R.string.moving);

        showProgress();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(contact.getLogin());

        Map<String, Object> params = new HashMap<>();

        params.put("contacts", jsonArray);
        params.put("folder", folderName);

        String url = RequestUtil.buildUrl("messages/contact-list", "contact-move", params);

        Application.getInfoModelApi().moveContacts(url)
                .b(Schedulers.b())
                .a(o -> loadFolderCounters())
                .a(AndroidSchedulers.a())
                .a(o -> {

                    ResultEmpty result = (ResultEmpty) o;

                    hideProgress();

                    if (result.isSuccess()) {

                        // position is the adapter index captured at the long press; the row is
                        // removed locally instead of reloading the list.
                        contactsAdapterRef.get().removeItem(position);

                        updateEmptyState();

                    } else if (result.getError() != null) {
                        ToastHelper.showError(activityRef.get(), result.getError().getMessage());
                    }

                }, o -> {
                    Log.e(TAG, "disposable onError = " + ((Throwable) o).getLocalizedMessage());
                    hideProgress();
                });
    }

    /**
     * Stores the folder sys name in a Bundle under the key folder, the same key d(Bundle) reads,
     * using inbox for a null or empty name.
     */
    public static ChatContactsActivityFragment newInstance(String folderName) {

        Bundle bundle = new Bundle();

        if (TextUtils.isEmpty(folderName)) {
            bundle.putString("folder", "inbox");
        } else {
            bundle.putString("folder", folderName);
        }

        ChatContactsActivityFragment fragment = new ChatContactsActivityFragment();
        fragment.g(bundle);

        return fragment;

    }

    /**
     * Runs after onClearTrashClick has shown the deleting progress. On success the whole list is
     * emptied locally and the empty view is shown.
     */
    final void clearTrash() {
        String url = RequestUtil.buildUrl("messages/contact-list", "clear-trash", null);

        Application.getInfoModelApi().clearTrash(url).b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(o -> {

                    ResultEmpty result = (ResultEmpty) o;

                    hideProgress();

                    if (result.isSuccess()) {

                        contactsAdapterRef.get().clear();

                        updateEmptyState();

                    } else if (result.getError() != null) {
                        ToastHelper.showError(activityRef.get(), result.getError().getMessage());
                    }

                }, o -> {
                    Log.e(TAG, "disposable onError = " + ((Throwable) o).getLocalizedMessage());
                    hideProgress();
                });
    }

    /**
     * Adds the page to the adapter, then switches between the list and the empty view before
     * notifying the adapter.
     */
    private void displayContacts(List<ChatContact> contacts) {

        if (contactsAdapterRef.get() != null) {

            contactsAdapterRef.get().addItems(contacts);

            updateEmptyState();

            if (this.contactsAdapterRef != null) {
                this.contactsAdapterRef.get().notifyDataSetChanged();
            }

        }

    }

    /* * * * */
    /* END */
    /* * * * */

    private void hideKeyboard(EditText editText) {
        // Focus is cleared before the soft keyboard is hidden for the field's window token.
        editText.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) activityRef.get().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * fate_users carries the checkbox from the remove dialog. On success, selectedFolderPosition
     * becomes -1 so that a following loadFolderCounters selects and loads position 0.
     */
    private void deleteFolder(String sysName, boolean needMoveContacts) {

        Map<String, Object> params = new HashMap<>();

        params.put("sys_name", sysName);
        params.put("fate_users", needMoveContacts);

        String url = RequestUtil.buildUrl("messages/folders", "folder-delete", params);

        Application.getInfoModelApi().deleteFolder(url)
                .a(o -> loadFolderCounters())
                .b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(o -> {

                    ResultEmpty result = (ResultEmpty) o;

                    if (result.isSuccess()) {

                        selectedFolderPosition = -1;

                        Log.e(TAG, "folder was removed successfully");

                    } else if (result.getError() != null) {
                        ToastHelper.showError(activityRef.get(), result.getError().getMessage());
                    }

                }, o -> Log.e(TAG, "remove folder onError = " + ((Throwable) o).getLocalizedMessage()));
    }

    /**
     * The folder already carries the new name set by the rename dialog and is sent with its sys
     * name. The reply is read as a ChatFolder for its success flag and error.
     */
    private void renameFolder(ChatFolder folder) {

        Map<String, Object> params = new HashMap<>();

        params.put("sys_name", folder.getSysName());
        params.put("folder_name", folder.getFolderName());

        String url = RequestUtil.buildUrl("messages/folders", "folder-rename", params);

        Application.getInfoModelApi().renameFolder(url)
                .a(o -> loadFolderCounters())
                .b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(o -> {

                    ChatFolder result = (ChatFolder) o;

                    if (result.isSuccess()) {

                        Log.e(TAG, "Folder added successfully");

                    } else if (result.getError() != null) {
                        ToastHelper.showError(activityRef.get(), result.getError().getMessage());
                    }

                }, o -> Log.e(TAG, "rename folder onError = " + ((Throwable) o).getLocalizedMessage()));
    }

    /**
     * Sends the name as trimmed by showAddFolderDialog. The reply is read as a ChatFolder, and a
     * lambda in the chain calls loadFolderCounters.
     */
    private void createFolder(String folderName) {

        Map<String, Object> params = new HashMap<>();
        params.put("folder_name", folderName);

        String url = RequestUtil.buildUrl("messages/folders", "folder-add", params);

        Application.getInfoModelApi().addFolder(url)
                .a(o -> loadFolderCounters())
                .b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .a(o -> {

                    ChatFolder result = (ChatFolder) o;

                    if (result.isSuccess()) {

                        Log.e(TAG, "Folder added successfully");

                    } else if (result.getError() != null) {
                        ToastHelper.showError(activityRef.get(), result.getError().getMessage());
                    }

                }, o -> Log.e(TAG, "create folder onError = " + ((Throwable) o).getLocalizedMessage()));
    }

    /**
     * Asks for confirmation only when the shown list has rows. Confirming shows the deleting
     * progress and calls clearTrash, whose handlers hide it again; with an empty list a message is
     * shown instead.
     */
    final void onClearTrashClick() {

        if (contactsAdapterRef.get().getItemCount() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

            builder.b(com.dating.mylove.R.string.confirm_clear_folder);
            builder.b(com.dating.mylove.R.string.cancel, null);
            builder.a(com.dating.mylove.R.string.ok, (dialog, which) -> {
                setProgressMessageRes(com.dating.mylove.R.string.deleting);
                showProgress();
                clearTrash();
            });

            builder.c();

        } else {
            ToastHelper.showMessage(activityRef.get(), a(com.dating.mylove.R.string.empty_list));
        }

    }

    /**
     * Afterwards exactly one of the list and the empty view is visible. Nothing changes once the
     * adapter reference has been cleared.
     */
    final void updateEmptyState() {

        if (contactsAdapterRef.get() == null) {
            return;
        }

        if (contactsAdapterRef.get().getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyListView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyListView.setVisibility(View.GONE);
        }

    }

    private void showAddFolderDialog() {

        // The dropdown is closed first because the add action was clicked inside it.
        closeSpinnerDropdown();

        final EditText edittext = new EditText(activityRef.get());

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

        builder.a(com.dating.mylove.R.string.add_folder);
        builder.b(edittext);
        builder.a(com.dating.mylove.R.string.ok, (dialog, which) -> {
            final String folderName = edittext.getText().toString().trim();
            createFolder(folderName);
            hideKeyboard(edittext);
        });

        builder.b(com.dating.mylove.R.string.cancel, null);

        builder.c();

    }

    /**
     * Reflectively calls Spinner's declared onDetachedFromWindow, which dismisses the dropdown
     * popup if it is showing. It runs only while the spinner is shown, and any reflection failure
     * is printed and ignored.
     */
    final void closeSpinnerDropdown() {

        if (folderSpinner != null && folderSpinner.isShown()) {

            try {

                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(folderSpinner);

            } catch(Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Item 0 opens a rename dialog filled with the current name. Item 1 opens a remove
     * confirmation whose checkbox, checked by default, becomes fate_users.
     */
    private void showFolderActions(final ChatFolder folder) {

        CharSequence[] actions = new String[]{
                j().getString(com.dating.mylove.R.string.rename),
                j().getString(com.dating.mylove.R.string.remove)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

        builder.b(com.dating.mylove.R.string.cancel, null);

        builder.a(actions, (dialog, which) -> {

            final EditText editText;

            switch (which) {

                case 0:
                    editText = new EditText(activityRef.get());
                    editText.setText(folder.getFolderName());
                    // Puts the cursor after the filled-in name.
                    editText.setSelection(folder.getFolderName().length());

                    AlertDialog.Builder renameBuilder = new AlertDialog.Builder(activityRef.get());

                    renameBuilder.b(editText);
                    renameBuilder.a(com.dating.mylove.R.string.folder_rename);
                    renameBuilder.b(com.dating.mylove.R.string.cancel, null);
                    renameBuilder.a(com.dating.mylove.R.string.ok, (dialog1, which1) -> {
                        // The new name is set on the same ChatFolder held in folders before
                        // renameFolder sends it.
                        folder.setFolderName(editText.getText().toString());
                        hideKeyboard(editText);
                        renameFolder(folder);
                    });

                    renameBuilder.c();

                    break;

                case 1:

                    LayoutInflater inflater = activityRef.get().getLayoutInflater();

                    View layout = inflater.inflate(com.dating.mylove.R.layout.confirm_with_one_checkbox, (ViewGroup) activityRef.get().findViewById(R.id.confirm_layout));

                    TextView textView = (TextView) ButterKnife.a(layout, R.id.text);

                    final CheckBox checkBox = (CheckBox) ButterKnife.a(layout, R.id.checkbox);

                    textView.setText(activityRef.get().getResources().getString(com.dating.mylove.R.string.confirm_delete_folder) + folder.getFolderName() + "\"?");

                    checkBox.setText(activityRef.get().getResources().getString(com.dating.mylove.R.string.move_contacts));

                    checkBox.setChecked(true);

                    AlertDialog.Builder removeBuilder = new AlertDialog.Builder(activityRef.get());

                    removeBuilder.b(layout);
                    removeBuilder.b(com.dating.mylove.R.string.cancel, (dialog12, which12) -> dialog.dismiss());
                    removeBuilder.a(com.dating.mylove.R.string.remove, (dialog13, which13) -> deleteFolder(folder.getSysName(), checkBox.isChecked()));

                    removeBuilder.b().show();

                    break;

            }

        });

        // Same weak-reference and delayed-clear pattern as the contact-actions dialog.
        folderActionsDialogRef = new WeakReference<>(builder.b());
        folderActionsDialogRef.get().setOnDismissListener(dialog -> {
            handler.a(() -> folderActionsDialogRef.clear(), 200L);
        });

        folderActionsDialogRef.get().show();

    }

    /**
     * Only a broadcast for the shown folder touches the list: a found row is updated in place at
     * its scanned position. Folder counters reload whichever folder the broadcast names, and a
     * broadcast without a folder extra leaves the list alone.
     */
    private void updateContactFolder(final ChatContact contact, int position, String newFolder) {

        if (this.folder.equalsIgnoreCase(newFolder)) {

            if (contact != null) {
                contactsAdapterRef.get().updateItem(position, contact);
            } else {
                contactsAdapterRef.get().clear();
                // Unlike onFolderSelected, this does not rebuild the pipeline; the empty contact
                // goes to the current one.
                contactsRequests.a_(new ChatContact());
            }

        }

        loadFolderCounters();

    }

    @Override
    public void s() {
        super.s();
    }

    @Override
    public void t() {
        super.t();
    }

    @Override
    public void e() {

        super.e();

        ButterKnife.a(this);

        // Clearing viewRef, activityRef and both adapter references after super.e() makes later
        // callbacks that call get() on them receive null.
        viewRef.clear();
        activityRef.clear();
        contactsAdapterRef.clear();
        foldersAdapterRef.clear();

        handler.a((Object) null);

        disposables.c();

        if (!loadDisposable.b()) {
            loadDisposable.a();
        }

        Log.e(TAG, "subscribes count = " + disposables.d());

    }

}
