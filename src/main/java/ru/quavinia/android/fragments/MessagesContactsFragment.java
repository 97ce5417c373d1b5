/*
 * Shows the chat contacts of one message folder, with an action-bar spinner to switch folders and
 * dialogs to add, rename, remove or clear folders and to move contacts between them. onCreate
 * picks currentFolder from the arguments, then the host intent, then inbox; onCreateView builds
 * the list and, through setupActionBar, the spinner and trash delete button, then requests the
 * folder list. Picking a folder runs selectFolder, which stores a new Folder made from it in
 * currentFolder and calls reloadContacts; loadContacts then fetches pages one at a time, using the
 * last loaded contact as the cursor, and ContactsRequestListener appends each page. The folders
 * list is shared by the spinner adapter and the folder listeners, and pendingContactsListener
 * ensures that only the newest contacts request counts. setupActionBar must run before
 * folderSpinner, deleteButton or foldersAdapter are used.
 */
package ru.quavinia.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.activities.ChatFilterActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.message.ProgressManager;
import ru.quavinia.android.object.Contact;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.OnlineView;
import com.xenione.libs.swipemaker.SwipeLayout;

/**
 * BaseFragment supplies the showProgress, hideProgress and setProgressMessageRes calls used by the
 * clear-folder dialog; showProgress2 and hideProgress2 below are this class's own content/progress
 * toggle.
 */
public class MessagesContactsFragment extends BaseFragment {

    /**
     * Sys names of the four built-in folders plus the two pseudo entries that addSpecialFolders
     * appends to the spinner. getFolderTitle and buildFolderView match these same strings,
     * ignoring case.
     */
    private static final ArrayList<String> systemFolderNames = new ArrayList<String>() {{
            add("inbox");
            add("favorites");
            add("trash");
            add("black");
            add("new_folder_action");
            add("filter_folder_action");
    }};

    /**
     * Avatar loading options: resetViewBeforeLoading blanks a recycled row's image before the new
     * load, results are cached in memory and on disk, images fade in over 150 ms, RGB_565 uses 2
     * bytes per pixel instead of the 4 of ARGB_8888, and decoding subsamples by powers of two.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(150))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
    /**
     * Folder whose contacts are listed. Its sys name goes into each contacts request, decides
     * whether the trash delete button shows, and marks chats opened from the black folder as
     * banned. selectFolder replaces it, and so does a rename of the selected folder.
     */
    public Folder currentFolder;
    private View contentView;
    private ProgressBar progressBar;
    private Spinner folderSpinner;
    private ImageView deleteButton;
    private ContactsArrayAdapter contactsAdapter;
    private FoldersArrayAdapter foldersAdapter;
    private BroadcastReceiver contactCountersReceiver;

    /**
     * Recomputed in reloadContacts, and read when initActionBar first shows deleteButton, which is
     * visible only for the trash folder.
     */
    private boolean isTrashFolder;
    /**
     * loadingContacts allows only one page request at a time, and allContactsLoaded stops paging
     * after an empty page. reloadContacts resets both.
     */
    private boolean loadingContacts, allContactsLoaded;
    /**
     * Listener of the newest contacts request. ContactsRequestListener compares itself to this
     * field and drops responses from older requests.
     */
    private ContactsRequestListener pendingContactsListener;
    /**
     * Set while a folder list request is in flight so that loadFolders does not start another. The
     * listener clears it, and moves reset it first so their refresh is not skipped.
     */
    private boolean foldersLoading;
    private ListView contactsList;
    private View emptyNotifyView;

    /**
     * Loaded contacts by user id across all pages, so removeContact can find the adapter's own
     * instance from just an id. Cleared on reload.
     */
    private Map<String, Contact> contactsById = new HashMap<>();
    /**
     * Last contact of the latest non-empty page, used as the cursor for the next page. Null means
     * the next request fetches the first page.
     */
    private Contact lastContact;
    private View allFilterView, onlineFilterView;
    private boolean onlineFilter = false;
    /**
     * Blocks a second move request from the move dialog until the first one succeeds or fails.
     */
    private boolean movingContact = false;
    /**
     * Spinner position last handled by onItemSelected. -1 forces the next selection to be handled
     * even at an unchanged position, and FoldersLoadedRequestListener then selects position 0.
     */
    int selectedFolderIndex;
    /**
     * Folders shown in the spinner, seeded in onCreate with currentFolder alone. The same list
     * object is passed to FoldersArrayAdapter, so clearing or filling that adapter changes this
     * list as well.
     */
    ArrayList<Folder> folders;

    /**
     * Shows the empty notice instead of the list when there are no contacts. A null adapter counts
     * as empty, and the header added in onCreateView is not part of contactsAdapter, so it never
     * keeps the list visible on its own.
     */
    private void updateEmptyView() {
        if (contactsAdapter == null || contactsAdapter.isEmpty()) {
            contactsList.setVisibility(View.GONE);
            emptyNotifyView.setVisibility(View.VISIBLE);
        }
        else {
            contactsList.setVisibility(View.VISIBLE);
            emptyNotifyView.setVisibility(View.GONE);
        }
    }

    /**
     * NavigationDrawerActivity is tested first. Both branches call the same initActionBar, so any
     * AppCompatActivity will work. Any other host gets no spinner, and onCreateView then fails on
     * folderSpinner.
     */
    private void setupActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            initActionBar(((NavigationDrawerActivity) getActivity()));
        }
        else if (getActivity() instanceof AppCompatActivity) {
            initActionBar(((AppCompatActivity)getActivity()));
        }
    }

    /**
     * Hides the content and shows the bar. onCreateView calls this, and only the folder and
     * contacts listeners call hideProgress2, so the content stays hidden until one of them
     * responds.
     */
    private void showProgress2() {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress2() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    // build Header ---
    private View createHeaderView() {
        // Inflated without a parent because addHeaderView takes a detached view.
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.list_header_seporator, null);
    }
    // end build Header ---

    private void loadFolders() {
        // Skips the call while a folder request is still running. The response arrives in
        // FoldersLoadedRequestListener, which reads the folderMessagesCount list.
        if (!foldersLoading) {
            foldersLoading = true;
            Request request = new Request(303);
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new FoldersLoadedRequestListener(getActivity()));
        }
    }

    /**
     * Reached only through deleteButton, which is visible only in the trash folder. After
     * confirmation it sends a request with no parameters and, on success, empties the list locally
     * instead of fetching it again.
     */
    private void showClearFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_clear_folder);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setProgressMessageRes(R.string.deleting);
                showProgress();
                Request request = new Request(314);
                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void handleGenericError() {
                        super.handleGenericError();
                        hideProgress();
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        // The shown contacts are removed locally; no new contacts request follows.
                        contactsAdapter.clear();
                        contactsAdapter.notifyDataSetChanged();
                        updateEmptyView();
                        hideProgress();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Spinner has no public way to dismiss its drop-down, so this calls its protected
     * onDetachedFromWindow by reflection, which dismisses the popup if it is showing. Any failure,
     * such as the method not being found, is only printed. It is called before dialogs open and
     * when a folder is chosen, so the drop-down does not stay above them.
     */
    private void closeSpinnerDropDown() {
        if(folderSpinner != null) {
            try {
                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(folderSpinner);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for a folder name and sends it as folder_name exactly as typed, even when empty. On
     * success the returned folder, read from the folders key, is wrapped in a one-item list for
     * applyFolderAction's add case.
     */
    private void showAddFolderDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_folder);

        final EditText nameInput = new EditText(getActivity());
        builder.setView(nameInput);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameInput.getText().toString();
                nameInput.setText(name);

                Request request = new Request(304);
                request.put("folder_name", name);
                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);

                        Folder newFolder = resultData.getParcelable("folders");
                        ArrayList<Folder> folderList = new ArrayList<Folder>();
                        folderList.add(newFolder);
                        applyFolderAction(folderList, FolderAction.add);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();

    }

    /**
     * Stores the folder under the folder argument. onCreate checks this key before folderName, so
     * it wins if both are present.
     */
    public static MessagesContactsFragment newInstanceForFolder(Folder folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        MessagesContactsFragment fragment = new MessagesContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Offers every built-in folder except the current one, then appends user folders once request
     * 302 answers, again leaving out the current folder. From favorites, for example, the spinner
     * starts with inbox, trash and black. At least three entries are always present, so a
     * selection exists when Move is pressed. The dialog is shown before the second request, so
     * user folders appear in the open spinner when they arrive.
     */
    private void showMoveDialog(final Contact contact) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A Folder built from currentFolder when the dialog opens. It filters the late-arriving
        // folders even if currentFolder is replaced in the meantime.
        final Folder folder = new Folder(currentFolder);
        ArrayList<Folder> foldersList = new ArrayList<Folder>();

        if(!"inbox".equalsIgnoreCase(currentFolder.getSysName())) {
            foldersList.add(new Folder("inbox", getString(R.string.folder_common)));
        }

        if(!"favorites".equalsIgnoreCase(currentFolder.getSysName())) {
            foldersList.add(new Folder("favorites", getString(R.string.folder_favorites)));
        }

        if(!"trash".equalsIgnoreCase(currentFolder.getSysName())) {
            foldersList.add(new Folder("trash", getString(R.string.folder_trash)));
        }

        if(!"black".equalsIgnoreCase(currentFolder.getSysName())) {
            foldersList.add(new Folder("black", getString(R.string.folder_black)));
        }

        final Spinner spinner = new Spinner(getActivity());
        // ArrayAdapter labels each row with the item's toString(), so the Folder objects supply
        // their own text.
        final ArrayAdapter<Folder> adapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_left_item, foldersList );
        adapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        spinner.setAdapter(adapter);
        spinner.setPadding(10, 10, 10, 10);
        spinner.setGravity(Gravity.CENTER);

        builder.setView(spinner);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A second Move press while a request is in flight does nothing.
                if (!movingContact) {
                    movingContact = true;

                    Folder newFolder = (Folder)spinner.getSelectedItem();

                    Request request = new Request(301);
                    request.put("folder", newFolder.getSysName());
                    // The contacts to move travel as a string array of user ids inside a nested
                    // bundle; only this one contact is sent.
                    String[] contactIds = new String[]{contact.getUser().getId()};
                    Bundle contactsBundle = new Bundle();
                    contactsBundle.putStringArray("contacts", contactIds);
                    request.put("bundle_contacts", contactsBundle);

                    MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                        @Override
                        public void handleGenericError() {
                            super.handleGenericError();
                            movingContact = false;
                            ProgressManager.getInstance(getActivity()).hide();
                        }

                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                        public void onRequestFinished(Request request, Bundle resultData) {
                            // Skipped once the fragment is detached. On success the row is dropped
                            // locally and the folder list is reloaded, since counts change.
                            // foldersLoading is cleared first so that a request still flagged in
                            // flight does not make loadFolders skip the reload.
                            if (getActivity() != null) {
                                movingContact = false;
                                removeContact(contact.getUser().getId());
                                foldersLoading = false;
                                loadFolders();
                            }
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();

        // Fetches the user folders after the dialog is shown; the listener adds them straight into
        // the dialog's adapter.
        Request request = new Request(302);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                ArrayList<Folder> list = resultData.getParcelableArrayList("folders");

                for(Folder f : list) {
                    if(!f.getSysName().equalsIgnoreCase(folder.getSysName())) {
                        adapter.add(f);
                    }
                }
            }
        });
    }

    /**
     * onCreate turns this into a new Folder with the given sys name and the common folder title.
     */
    public static MessagesContactsFragment newInstanceForFolderName(String folderName) {
        Bundle args = new Bundle();
        args.putString("folderName", folderName);
        MessagesContactsFragment fragment = new MessagesContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Requests the next page when the list nears its end. loadContacts itself ignores calls during
     * a request or after the last page.
     */
    class ContactsScrollChangeListener implements AbsListView.OnScrollListener {
        boolean enabled;

        ContactsScrollChangeListener(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view != null) {
                // Positions and totalItemCount include the header row. With 1 header and 30
                // contacts, totalItemCount is 31, and loading starts once the last visible
                // position is above 21. With fewer than 10 rows in total, the test holds whenever
                // any row is visible.
                boolean loadMore = view.getLastVisiblePosition() > totalItemCount - 10;
                if (loadMore) {
                    loadContacts();
                }
            }
        }
    }

    /**
     * Sets the all/online filter and reloads from the first page. A tap on the filter already in
     * force also reloads.
     */
    class FilterButtonOnClickListener implements View.OnClickListener {
        private boolean online;

        FilterButtonOnClickListener(boolean onlineFilterValue) {
            this.online = onlineFilterValue;
        }

        @Override
        public void onClick(View v) {
            onlineFilter = online;
            reloadContacts();
        }
    }

    /**
     * ArrayAdapter.addAll(Collection) exists only from API 11, so older devices go through
     * ArrayAdapterHelper. Does nothing before onCreateView has created the adapter.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addContacts(ArrayList<Contact> contacts) {
        if (contactsAdapter != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ArrayAdapterHelper.addAll(contactsAdapter, contacts);
            }
            else {
                contactsAdapter.addAll(contacts);
            }
            contactsAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * Sends the same move request as the move dialog, with trash as the target. On success it
     * drops the row and reloads folder counts, as a move does.
     */
    private void moveToTrash(final Contact contact) {
        Request trashRequest = new Request(301);
        trashRequest.put("folder", "trash");
        String[] contactIds = new String[]{contact.getUser().getId()};
        Bundle contactsBundle = new Bundle();
        contactsBundle.putStringArray("contacts", contactIds);
        trashRequest.put("bundle_contacts", contactsBundle);

        MyLoveRequestManager.getInstance(getActivity()).execute(trashRequest, new DefaultRequestListener(getActivity()) {
            @Override
            public void handleGenericError() {
                super.handleGenericError();
                ProgressManager.getInstance(getActivity()).hide();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            public void onRequestFinished(Request request, Bundle resultData) {
                if (getActivity() != null) {
                    removeContact(contact.getUser().getId());
                    foldersLoading = false;
                    loadFolders();
                }
            }
        });
    }

    /**
     * Looks up the adapter's instance by user id. An id not in contactsById yields null, which
     * matches no row, so only the refresh happens.
     */
    private void removeContact(String contactId) {
        Contact contact = contactsById.get(contactId);
        contactsAdapter.removeItem(contact);
        contactsAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * add expects a one-item list holding the new folder; rename expects the old folder followed
     * by the renamed one.
     */
    enum FolderAction {
        add,
        rename
    }

    /**
     * Edit menu for a user folder row: item 0 renames, item 1 removes. The spinner drop-down is
     * closed first so it does not cover the dialogs.
     */
    private void showFolderOptions(final Folder folder) {
        closeSpinnerDropDown();
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setItems(new CharSequence[]{getString(R.string.rename), getString(R.string.remove)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0: {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setTitle(R.string.folder_rename);

                        final EditText editText = new EditText(getActivity());
                        editText.setText(folder.getName());
                        // Puts the cursor after the current name so that typing appends to it.
                        editText.setSelection(folder.getName().length());
                        dialogBuilder.setView(editText);
                        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = editText.getText().toString();
                                editText.setText(name);

                                Request renameRequest = new Request(306);
                                renameRequest.put("sys_name", folder.getSysName());
                                renameRequest.put("folder_name", name);
                                MyLoveRequestManager.getInstance(getActivity()).execute(renameRequest, new DefaultRequestListener(getActivity()) {
                                    @Override
                                    public void onRequestFinished(Request request, Bundle resultData) {
                                        super.onRequestFinished(request, resultData);
                                        // The server's renamed folder is read from the folders key
                                        // and placed after the old one, in the order
                                        // applyFolderAction expects.
                                        Folder newFolder = resultData.getParcelable("folders");

                                        ArrayList<Folder> folderList = new ArrayList<Folder>();
                                        folderList.add(folder);
                                        folderList.add(newFolder);
                                        applyFolderAction(folderList, FolderAction.rename);
                                    }
                                });
                            }
                        });

                        dialogBuilder.setNegativeButton(R.string.cancel, null);

                        dialogBuilder.show();

                        break;
                    }
                    case 1: {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View checkboxLayout = inflater.inflate(R.layout.confirm_with_one_checkbox, (ViewGroup) getActivity().findViewById(ru.quavinia.android.R.id.confirm_layout));
                        ((TextView) checkboxLayout.findViewById(ru.quavinia.android.R.id.text)).setText(getString(R.string.confirm_delete_folder) + folder.getName() + "\"?");

                        final CheckBox box = (CheckBox) checkboxLayout.findViewById(ru.quavinia.android.R.id.checkbox);
                        box.setText(R.string.move_contacts);
                        // Checked by default, so unless the user clears it the request is sent
                        // with fate_users true.
                        box.setChecked(true);
                        dialogBuilder.setView(checkboxLayout);

                        dialogBuilder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Request removeRequest = new Request(305);
                                removeRequest.put("sys_name", folder.getSysName());
                                removeRequest.put("fate_users", box.isChecked());

                                MyLoveRequestManager.getInstance(getActivity()).execute(removeRequest, new DefaultRequestListener(getActivity()) {
                                    @Override
                                    public void onRequestFinished(Request request, Bundle resultData) {
                                        // When onItemSelected next fires after the folder reload,
                                        // -1 makes it reload contacts even at an unchanged
                                        // position, so the removed folder's list is not kept.
                                        selectedFolderIndex = -1;
                                        loadFolders();
                                    }
                                });
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                        break;
                    }
                }
            }
        });
        dlg.setNegativeButton(R.string.cancel, null);
        dlg.show();

    }

    /**
     * Builds the list, filter buttons and action bar, then requests folders and registers the
     * counter-update receiver. Order matters: setupActionBar creates folderSpinner, deleteButton
     * and foldersAdapter, which the setSelection below, the folder listener and reloadContacts all
     * use.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_messages_contacts, container, false);
        Log.d("onCreateView", " -> MessagesContactsFragment" +toString());

        progressBar = (ProgressBar)root.findViewById(ru.quavinia.android.R.id.progress);
        contentView = root.findViewById(ru.quavinia.android.R.id.content);
        emptyNotifyView = root.findViewById(ru.quavinia.android.R.id.empty_notify);
        // The content stays hidden until a contacts response or a folder error calls
        // hideProgress2.
        showProgress2();

        setupActionBar();


        allFilterView = root.findViewById(ru.quavinia.android.R.id.messages_filter_all);
        onlineFilterView = root.findViewById(ru.quavinia.android.R.id.messages_filter_online);
        allFilterView.setOnClickListener(new FilterButtonOnClickListener(false));
        onlineFilterView.setOnClickListener(new FilterButtonOnClickListener(true));



        contactsList = (ListView)root.findViewById(ru.quavinia.android.R.id.contacts);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        contactsList.addHeaderView(createHeaderView());
        contactsList.setVisibility(View.VISIBLE);
        // Within this class, loadContacts is called only from this listener's onScroll and from
        // reloadContacts. The initial selection at index 0 does not reload, because
        // selectedFolderIndex already equals 0.
        contactsList.setOnScrollListener(new ContactsScrollChangeListener(false));
        contactsAdapter = new ContactsArrayAdapter(getActivity(), new ArrayList<Contact>());
        contactsList.setAdapter(contactsAdapter);

        loadFolders();
        // selectedFolderIndex is 0 after onCreate, matching currentFolder, which is the only entry
        // folders holds before the folder list arrives.
        folderSpinner.setSelection(selectedFolderIndex);

        // On the counters broadcast, restarts the contact list from its first page and refreshes
        // folder counts.
        contactCountersReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadContacts();
                loadFolders();
            }
        };
        // Registered here and again in onResume; onDestroy unregisters it.
        getActivity().registerReceiver(contactCountersReceiver, new IntentFilter("com.dating.mylove.fragment.MessagesContactsFragment.UPDATE_CONTACT_COUNTERS"));
        setHasOptionsMenu(true);
        return root;
    }

    /**
     * Restarts paging from scratch. A page still in flight is dropped when it returns.
     */
    public void reloadContacts() {
        {
            // Resetting loadingContacts and the cursor first lets the loadContacts call below pass
            // its guard and request the first page.
            loadingContacts = false;
            contactsById.clear();
            lastContact = null;
            contactsAdapter.clear();
            allContactsLoaded = false;
            // The folder may have changed, so the trash flag and the delete button are recomputed.
            // deleteButton must already exist from initActionBar.
            isTrashFolder = "trash".equalsIgnoreCase(currentFolder.getSysName());
            deleteButton.setVisibility(isTrashFolder ? View.VISIBLE : View.GONE);
            loadContacts();
        }
    }

    /**
     * Sends one page request for currentFolder. The first page carries unread true and no
     * last_message_id; later pages carry the last loaded contact's message id and whether that
     * contact has unread messages. For example, if the previous page ended with a contact whose
     * unread count is 0, the next request has unread false.
     */
    public void loadContacts() {
        if (!loadingContacts && !allContactsLoaded) {
            loadingContacts = true;

            Request request = new Request(300);
            request.put("folder", currentFolder.getSysName());
            if (onlineFilter) {
                request.put("filter", "online");
            }
            if (lastContact != null) {
                request.put("last_message_id", lastContact.getLastMessageId());
                request.put("unread", lastContact.getUnreadCount() > 0);
            }
            else {
                request.put("unread", true);
            }
            // A new listener for each request, stored so that responses from earlier requests are
            // recognised and ignored.
            pendingContactsListener = new ContactsRequestListener(getActivity());
            MyLoveRequestManager.getInstance(getActivity()).execute(request, pendingContactsListener);
        }
    }

    /**
     * Request code 3 is the chat opened from a contact row. An OK result from it is absorbed with
     * no further action; everything else goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The folder comes from these sources in order: the folder argument, the folderName argument,
     * the host intent's folder extra, its folderName extra, and finally inbox. If arguments exist
     * but hold neither key, currentFolder stays null, which the trash check below allows for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("folder")) {
                currentFolder = getArguments().getParcelable("folder");
            } else if (getArguments().containsKey("folderName")) {
                String folderName = getArguments().getString("folderName");

                currentFolder = new Folder();
                currentFolder.setSysName(folderName);
                currentFolder.setName(getString(R.string.folder_common));
            }
        } else if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("folder")) {
            // the folders screen sends the tapped folder itself
            currentFolder = getActivity().getIntent().getParcelableExtra("folder");
        } else if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("folderName")) {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.hasExtra("folderName")) {
                String folderName = intent.getStringExtra("folderName");

                currentFolder = new Folder();
                currentFolder.setSysName(folderName);
                currentFolder.setName(getString(R.string.folder_common));
            }
        } else {
            currentFolder = new Folder();
            currentFolder.setSysName("inbox");
            currentFolder.setName(getString(R.string.folder_common));
        }

        // Seeds the spinner with currentFolder alone so it has an entry before the folder list
        // arrives; index 0 points at that entry.
        folders = new ArrayList<Folder>();
        folders.add(currentFolder);
        selectedFolderIndex = 0;

        if (currentFolder != null) {
            isTrashFolder = "trash".equalsIgnoreCase(currentFolder.getSysName());
        }
    }

    /**
     * Replaces the action bar content with a custom view that holds the folder spinner and the
     * clear-folder button. foldersAdapter is built over the shared folders list, so later folder
     * loads reuse that list.
     */
    public void initActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);

        View customNavigationView = LayoutInflater.from(activity).inflate(R.layout.action_bar_spinner, null);

        folderSpinner = (Spinner)customNavigationView.findViewById(ru.quavinia.android.R.id.action_bar_spinner_view);
        deleteButton = (ImageView)customNavigationView.findViewById(ru.quavinia.android.R.id.action_image_view);
        deleteButton.setImageResource(R.drawable.ic_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearFolderDialog();
            }
        });
        // Uses isTrashFolder as set in onCreate, because this runs before any reload.
        deleteButton.setVisibility(isTrashFolder ? View.VISIBLE : View.GONE);

        foldersAdapter = new FoldersArrayAdapter(getActivity(), R.layout.list_item_folder_spinner, folders);
        folderSpinner.setAdapter(foldersAdapter);
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Acts only on a new position, or after selectedFolderIndex was set to -1. The
                // index is stored after onFolderSelected has reloaded contacts for the chosen
                // folder.
                if (selectedFolderIndex != i || selectedFolderIndex == -1) {
                    foldersAdapter.notifyDataSetChanged();
                    onFolderSelected(i);
                    selectedFolderIndex = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        activity.getSupportActionBar().setCustomView(customNavigationView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Fields are package-private so that the ButterKnife injector in this package can assign them;
     * the constructor fills them from a row view.
     */
    static class FolderHolder {
        TextView folderName;

        TextView folderMessageInd;

        ImageView folderEditButton;

        ImageView folderCategoryImage;

        public FolderHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Appends the add-folder and filter pseudo entries after the server folders. Their new count
     * of zero keeps buildFolderView's new-message indicator hidden, and buildFolderView gives them
     * their own click handlers and icons.
     */
    public void addSpecialFolders(ArrayList<Folder> folders) {
        Folder newFolder = new Folder();
        newFolder.setSysName("new_folder_action");
        newFolder.setName(getString(R.string.add_folder));
        newFolder.setTotalCount(0);
        newFolder.setNewCount(0);

        Folder filterFolder = new Folder();

        filterFolder.setSysName("filter_folder_action");
        filterFolder.setName(getString(R.string.chat_filter));
        filterFolder.setTotalCount(0);
        filterFolder.setNewCount(0);

        folders.add(newFolder);
        folders.add(filterFolder);
    }

    /**
     * For add, a folder not yet in folders (compared by equals) is appended. For rename,
     * currentFolder becomes the renamed folder when the old one sits at the selected index. In
     * both cases the adapter is notified and the folder list is requested again, which loadFolders
     * skips while another folder request is running.
     */
    public void applyFolderAction(ArrayList<Folder> folderList, FolderAction action) {
        switch(action) {
            case add: {
                Folder newFolder = folderList.get(0);
                if (!folders.contains(newFolder)) {
                    folders.add(newFolder);
                    foldersAdapter.add(newFolder);
                }
                break;
            }
            case rename: {
                if (folders.indexOf(folderList.get(0)) == selectedFolderIndex) {
                    currentFolder = folderList.get(1);
                }
                break;
            }
        }

        foldersAdapter.notifyDataSetChanged();

        loadFolders();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Folder list for the action bar spinner: getView draws the closed spinner, and
     * getDropDownView draws each row of the open list.
     */
    public class FoldersArrayAdapter extends ArrayAdapter<Folder> implements SpinnerAdapter {
        LayoutInflater inflater;
        ArrayList<Folder> folders;

        public FoldersArrayAdapter(Activity activity, int folderSpinner, ArrayList<Folder> folders) {
            super(activity, folderSpinner, folders);
            inflater = activity.getLayoutInflater();
            this.folders = folders;
        }

        @Override
        public int getCount() {
            // Counts the folders list kept here, which is the same list passed to the ArrayAdapter
            // constructor.
            return folders.size();
        }

        /**
         * The closed spinner always shows currentFolder's title, whatever position i is, with the
         * indicator, icon and edit button hidden.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FolderHolder holder = null;

            if (view == null) {
                view = inflater.inflate(R.layout.list_item_folder_spinner, viewGroup, false);
                holder = new FolderHolder(view);
                view.setTag(holder);
            } else {
                holder = (FolderHolder) view.getTag();
            }

            holder.folderCategoryImage.setVisibility(View.GONE);
            holder.folderEditButton.setVisibility(View.GONE);
            holder.folderName.setText(getFolderTitle(currentFolder));
            holder.folderName.setGravity(4);
            holder.folderMessageInd.setVisibility(View.GONE);
            return view;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            return buildFolderView(position, view, viewGroup);
        }

        /**
         * Row for the open drop-down. Shows a new-message indicator when the folder's new count is
         * above 0, an edit button only for user folders, and an icon for the two pseudo entries.
         */
        public View buildFolderView(final int position, View view, ViewGroup viewGroup) {
            FolderHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_folder_spinner, viewGroup, false);
                holder = new FolderHolder(view);
                view.setTag(holder);
            } else {
                holder = (FolderHolder) view.getTag();
            }

            final Folder folder = folders.get(position);

            holder.folderCategoryImage.setVisibility(View.GONE);
            holder.folderMessageInd.setVisibility(folder.getNewCount() > 0 ? View.VISIBLE : View.GONE);
            holder.folderName.setText(getFolderTitle(folder));

            // The row's own click listener takes the tap, so selection is handled here. For
            // another folder whose position is already the spinner's selection, setSelection would
            // not report a change, so onFolderSelected is called directly; otherwise setSelection
            // goes through onItemSelected. Choosing the current folder only closes the drop-down.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!folder.getSysName().equalsIgnoreCase(currentFolder.getSysName())) {
                        if (position == folderSpinner.getSelectedItemPosition()) {
                            onFolderSelected(position);
                        }
                        else {
                            folderSpinner.setSelection(position);
                        }
                    }
                    else {
                        closeSpinnerDropDown();
                    }
                }
            });

            // The four built-in folders cannot be edited, so their edit button is hidden.
            if ("inbox".equalsIgnoreCase(folder.getSysName())) {
                holder.folderEditButton.setVisibility(View.GONE);
            } else if ("favorites".equalsIgnoreCase(folder.getSysName())) {
                holder.folderEditButton.setVisibility(View.GONE);
            } else if ("trash".equalsIgnoreCase(folder.getSysName())) {
                holder.folderEditButton.setVisibility(View.GONE);
            } else if ("black".equalsIgnoreCase(folder.getSysName())) {
                holder.folderEditButton.setVisibility(View.GONE);
            }
            else if ("new_folder_action".equalsIgnoreCase(folder.getSysName())) {
                holder.folderEditButton.setVisibility(View.GONE);
                view.setOnClickListener(addFolderClickListener);
                holder.folderCategoryImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));
                holder.folderCategoryImage.setVisibility(View.VISIBLE);
            }
            else if("filter_folder_action".equalsIgnoreCase(folder.getSysName())) {
                holder.folderEditButton.setVisibility(View.GONE);
                view.setOnClickListener(filterClickListener);
                holder.folderCategoryImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_filter));
                holder.folderCategoryImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.folderEditButton.setVisibility(View.VISIBLE);
            }

            // Reachable only where the button is visible, that is, for user folders.
            holder.folderEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFolderOptions(folder);
                }
            });
            return view;
        }
    }

    /**
     * Closes the drop-down, then asks for the new folder's name.
     */
    View.OnClickListener addFolderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeSpinnerDropDown();
            showAddFolderDialog();
        }
    };

    /**
     * Closes the drop-down and opens the chat filter screen without changing the spinner
     * selection.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeSpinnerDropDown();
            Intent intent = new Intent(getActivity(), ChatFilterActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Unregisters the counter receiver. Any exception, such as unregistering a receiver that is
     * not registered or a null activity, is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(contactCountersReceiver != null) {
                getActivity().unregisterReceiver(contactCountersReceiver);
                contactCountersReceiver = null;
            }
        }
        catch(Exception ignored) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(contactCountersReceiver != null && getActivity() != null) {
            getActivity().registerReceiver(contactCountersReceiver, new IntentFilter("com.dating.mylove.fragment.MessagesContactsFragment.UPDATE_CONTACT_COUNTERS"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Maps the built-in sys names to localized titles, ignoring case; for example, sysName TRASH
     * gives folder_trash. Any other folder shows its server-supplied name.
     */
    public String getFolderTitle(Folder folder) {
        if ("inbox".equalsIgnoreCase(folder.getSysName())) {
            return getString(R.string.folder_common);
        } else if ("favorites".equalsIgnoreCase(folder.getSysName())) {
            return getString(R.string.folder_favorites);
        } else if ("trash".equalsIgnoreCase(folder.getSysName())) {
            return getString(R.string.folder_trash);
        } else if ("black".equalsIgnoreCase(folder.getSysName())) {
            return getString(R.string.folder_black);
        } else if ("new_folder_action".equalsIgnoreCase(folder.getSysName())) {
            return getString(R.string.add_folder);
        } else if ("filter_folder_action".equalsIgnoreCase(folder.getSysName())) {
            return getString(R.string.chat_filter);
        } else {
            return folder.getName();
        }
    }

    /**
     * Ignores positions outside the adapter, including any call while the adapter is empty.
     */
    public void onFolderSelected(int position) {
        if (foldersAdapter.getCount() > 0 && position < foldersAdapter.getCount()) {
            Folder selectedFolder = foldersAdapter.getItem(position);

            selectFolder(selectedFolder);
        }
    }

    /**
     * Closes the drop-down, stores a new Folder built from the chosen one as currentFolder, and
     * restarts the contact list.
     */
    public void selectFolder(Folder folder) {
        closeSpinnerDropDown();
        currentFolder = new Folder(folder);
        reloadContacts();
    }

    /**
     * Handles the folder list response. On success it never calls hideProgress2; the content view
     * appears when contacts arrive.
     */
    private class FoldersLoadedRequestListener extends DefaultRequestListener {

        public FoldersLoadedRequestListener(Context context) {
            super(context);
        }

        @Override
        public void handleGenericError() {
            super.handleGenericError();
            // On failure the content is shown and the flag is cleared, so a later loadFolders can
            // retry.
            hideProgress2();
            foldersLoading = false;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            if (getActivity() != null && resultData != null) {
                ArrayList<Folder> loadedFolders = resultData.getParcelableArrayList("folderMessagesCount");
                addSpecialFolders(loadedFolders);
                // After a folder removal set the index to -1, this falls back to the first folder.
                int selection = selectedFolderIndex > -1 ? selectedFolderIndex : 0;
                // Clearing the adapter also empties the shared folders list, which is then
                // refilled from the response. Five server folders, for example, give seven spinner
                // rows, the last two being the add and filter entries.
                foldersAdapter.clear();
                ArrayAdapterHelper.addAll(foldersAdapter, loadedFolders);
                foldersAdapter.notifyDataSetChanged();
                // Reapplies the remembered position after the list contents change.
                folderSpinner.setSelection(selection);
                foldersLoading = false;
            }
        }
    }

    /**
     * Applies a contacts page to the list, but only when it belongs to pendingContactsListener.
     */
    private class ContactsRequestListener extends DefaultRequestListener {

        public ContactsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // Responses to requests superseded by reloadContacts are ignored, so a slow old page
            // cannot mix into the new folder's list.
            if (this != pendingContactsListener) {
                return;
            }
            hideProgress2();
            if (resultData != null) {
                ArrayList<Contact> contacts = resultData.getParcelableArrayList("contacts");
                for (Contact contact: contacts) {
                    contactsById.put(contact.getUser().getId(), contact);
                }
                // A non-empty page moves the cursor to its last contact; isEmpty is false in this
                // branch, so paging continues. An empty page ends paging and clears the cursor,
                // and adding an empty list still refreshes the empty notice.
                if (contacts.size() > 0) {
                    lastContact = contacts.get(contacts.size() - 1);
                    allContactsLoaded = contacts.isEmpty();
                    addContacts(contacts);
                }
                else {
                    lastContact = null;
                    allContactsLoaded = true;
                    addContacts(new ArrayList<Contact>());
                }
            }
            // Cleared even when resultData is null, so the next scroll can try again.
            loadingContacts = false;
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            hideProgress2();
            super.onRequestCustomError(request, resultData);
            // Shows the server's "error_message" from the failure bundle. loadingContacts is
            // reset for the current request.
            String errorMessage = resultData.getString("error_message");
            ToastHelper.showError(getActivity(), errorMessage);
            // Only the newest request may clear the flag, so a stale error cannot unlock loading
            // while a newer request is running.
            if (this == pendingContactsListener) {
                loadingContacts = false;
            }
        }

        @Override
        public void handleGenericError() {
            super.handleGenericError();
            // A stale request neither hides progress nor touches the flag.
            if (this == pendingContactsListener) {
                hideProgress2();
                loadingContacts = false;
            }
        }
    }

    /**
     * Fields are package-private for the ButterKnife injector in this package.
     */
    static class ViewHolder {
        ImageView avatar;
        CheckBox checkbox;
        TextView nameAge;
        OnlineView lastSeen;
        SwipeLayout foregroundPanel;
        ImageView onlineIndicator;
        TextView unreadCount;
        ImageButton blockedAction;
        ImageButton favoriteAction;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Raw ArrayAdapter holding Contact objects; contactsById keeps the same instances so rows can
     * be removed by id.
     */
    private class ContactsArrayAdapter extends ArrayAdapter {
        LayoutInflater inflater;

        public ContactsArrayAdapter(Activity activity, ArrayList<Contact> contacts) {
            super(activity, R.layout.list_item_contact, contacts);
            inflater = activity.getLayoutInflater();
        }

        public void removeItem(Contact contact) {
            super.remove(contact);
        }

        /**
         * remove(Object) delegates to removeItem, which calls super.remove, so the override does
         * not recurse.
         */
        @Override
        public void remove(Object contact) {
            removeItem((Contact)contact);
        }

        /**
         * Binds a new or recycled row. Each view state is set both ways, because a recycled row
         * keeps whatever the previous contact left.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;

            if (view == null) {
                view = inflater.inflate(R.layout.list_item_contact, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            final Contact contact = (Contact) getItem(position);
            // Contacts whose status is not available get a struck-through, greyed name, a default
            // avatar and no profile link.
            final boolean isEnabled = UserUtil.isAvailable(contact.getStatus());

            List<String> nameAgeItems = new LinkedList<String>();
            nameAgeItems.add(contact.getUser().getName());
            nameAgeItems.add(PluralHelper.getPluralString(getActivity(), R.plurals.ages, contact.getUser().getAge()));
            // Name and the plural age string, joined with a comma.
            holder.nameAge.setText(TextUtils.join(", ", nameAgeItems));
            if (isEnabled) {
                holder.nameAge.setPaintFlags(holder.nameAge.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {
                holder.nameAge.setPaintFlags(holder.nameAge.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Online users show only the indicator; others show the last-seen view, set from sex
            // and last-seen text.
            if (contact.getUser().isOnline()) {
                holder.onlineIndicator.setVisibility(View.VISIBLE);
                holder.lastSeen.setVisibility(View.GONE);
            }
            else {
                holder.onlineIndicator.setVisibility(View.GONE);
                holder.lastSeen.setVisibility(View.VISIBLE);
                holder.lastSeen.setSex(contact.getUser().getSex());
                holder.lastSeen.setOnline(contact.getUser().isOnline());
                holder.lastSeen.setText(contact.getUser().getLastSeen());
            }

            if (isEnabled) {
                holder.nameAge.setTextColor(getResources().getColor(R.color.list_user_name));
            }
            else {
                holder.nameAge.setTextColor(getResources().getColor(R.color.list_user_deleted));
            }

            int unread = contact.getUnreadCount();
            if (unread > 0) {
                holder.unreadCount.setText(NumberUtil.formatCount(unread));
                holder.unreadCount.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                holder.unreadCount.setVisibility(View.INVISIBLE);
            }


            final String avatarUrl = contact.getUser().getAvatarUrl();
            // The avatar's tag holds the URL it shows. A matching tag means no reload, which
            // avoids flicker when a row is rebound to the same contact.
            if (holder.avatar.getTag() != null && holder.avatar.getTag().equals(avatarUrl))
            {
                // the same avatar is already shown
            }
            else
            {
                // Cancels any load still running for this recycled view before starting another or
                // setting the default.
                ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
                if (isEnabled && !TextUtils.isEmpty(avatarUrl) && PhotosUtils.isValidAvatar(contact.getUser())) {
                    ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            ImageView imageView = (ImageView) view;
                            imageView.setImageBitmap(bitmap);
                            imageView.invalidate();
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                    // Tagged when the load starts, so a rebind with the same URL is skipped.
                    holder.avatar.setTag(avatarUrl);
                }
                else {
                    ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
                    holder.avatar.setImageResource(UserUtil.getDefaultAvatar(contact.getUser().getSex()));
                    // A null tag makes sure the next contact bound to this view loads its avatar.
                    holder.avatar.setTag(null);
                }
            }

            // Final copy so that the click listeners can reach the holder.
            final ViewHolder viewHolder = holder;
            holder.favoriteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both swipe actions slide the panel back first. favoriteAction opens the move
                    // dialog, and blockedAction moves the contact to trash.
                    viewHolder.foregroundPanel.translateTo(0);
                    showMoveDialog(contact);
                }
            });
            holder.blockedAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.foregroundPanel.translateTo(0);
                    moveToTrash(contact);
                }
            });



            if (isEnabled) {
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationUtils.openProfileFromSource(getContext(), contact.getUser().getId(), NavigationSource.chat);
                    }
                });
            }
            else {
                // Removes a listener that a previous, available contact left on a recycled row.
                holder.avatar.setOnClickListener(null);
            }

            // A recycled row may still be swiped open, so its panel is slid back.
            if (holder.foregroundPanel.getTranslationX() != 0) {
                holder.foregroundPanel.translateTo(0);
            }
            holder.foregroundPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zeroes the local unread count before opening the chat, so the badge is gone
                    // when the list redraws.
                    contact.setUnreadCount(0);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // the chat reads the contact by its login (ChatActivity.createIntent)
                    intent.putExtra("deeplink", contact.getLogin());
                    intent.putExtra("videochat_enabled", contact.isVideochatEnabled());
                    // Chats opened from the black folder are flagged as banned.
                    intent.putExtra("banned", "black".equalsIgnoreCase(currentFolder.getSysName()));
                    // Request code 3 is the one onActivityResult recognises.
                    startActivityForResult(intent, 3);
                }
            });

            return view;
        }
    }
}
