/*
 * Shows the user's chat contacts as a paged list split into folders, with a search-by-contact
 * mode, an "all" or "online" filter, folder create, rename and delete dialogs, and per-contact
 * moves between folders. User actions go through selectFolder and searchContacts, which set the
 * folder and query on ContactsViewModel, and then reloadContacts starts a refresh. The LiveData
 * observers registered in onActivityCreated push pages into ContactsAdapter and update the folder
 * title, the empty-state views and the swipe-refresh spinner. Fields such as currentFolder,
 * currentItem, selectedIndex and scrollToTop are shared by the dialogs and the observers, and
 * static flags let each observer react only to an operation this screen started. onCreateView must
 * bind the views and labels before onActivityCreated builds the view model, adapter and observers,
 * and the dialogs read the folders list that updateFolders fills.
 */
package ru.quavinia.android.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.badoo.mobile.util.WeakHandler;
import com.dating.mylove.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.ui.common.EventObserver;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.navigation.NavigationViewModel;
import ru.quavinia.android.ui.navigation.NavigationViewModelFactory;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.Resource;

public class ChatContactsActivityFragment extends GalleryFragment implements ContactsAdapter.ContactOnClickListener {

    /**
     * Used as the log tag and also as the fragment tag of the clear-folder QuestionDialog.
     */
    private static final String TAG = "ChatContactsActivityFr";

    /*layouts*/
    private LinearLayout cancelSearchLayout;
    private ConstraintLayout searchLayout;
    private ConstraintLayout foldersLayout;
    private RecyclerView recyclerView2;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager2;

    /*buttons*/
    private AppCompatImageView editFolderButton;
    private AppCompatImageView deleteChatsButton;
    private ImageView emptyImage;
    private ImageView clearTextButton;
    private ImageView filterButton;

    /*views*/
    private TextView selectedFolderText;
    private TextView emptyListText;

    private ContactsAdapter contactsAdapter;
    /**
     * Created in onActivityCreated; onDestroyView removes every callback and message still queued
     * on it.
     */
    private WeakHandler searchHandler;
    private ContactsViewModel contactsViewModel;
    /**
     * Holds whichever add or rename dialog was opened last; the rename and create observers
     * dismiss it through this field when they succeed.
     */
    private Dialog folderActionDialog;
    private EditText folderNameEdit;
    /**
     * Replaced with a new adapter each time the folder list dialog or the move picker opens.
     */
    private ArrayAdapter folderAdapter;

    /**
     * Written by setEmptyVisible from the disk thread after each count; showClearFolderDialog
     * reads it to refuse clearing a folder counted as empty.
     */
    private boolean emptyListVisible;
    /**
     * Static, so it survives recreation of the fragment's view. onDestroyView sets it for the
     * online filter, for search, and after moves out of a non-inbox folder. onActivityCreated uses
     * it to choose hide-empty and scroll behaviour, and the paged observer clears it once the view
     * model reports more pages.
     */
    public static boolean needReload = true;
    /**
     * Rename in progress: the rename dialog's buttons ignore taps while it is true, and the folder
     * resource observer only reacts while it is true. onCreateView resets it, but it does not
     * reset the other two flags.
     */
    private static boolean editingFolder = false;
    /**
     * Creation in progress: set by the add dialog's save button and cleared by the folder-by-name
     * observer on success or error. It blocks a second save or a cancel in the meantime.
     */
    private static boolean creatingFolder = false;
    /**
     * Removal in progress: set by the rename dialog's delete button; the remove-folder observer
     * ignores results while it is false.
     */
    private static boolean removingFolder = false;
    /**
     * Filled from string resources in onCreateView. The folder dialogs find their special rows by
     * comparing a row's label against these three strings, so onCreateView must run before any
     * dialog opens.
     */
    private static String addFolderLabel ;
    private static String searchByContactLabel;
    private static String cancelLabel;

    private boolean showClearMenu = false;
    /**
     * Position of the chosen row in the folder list dialog. Row 0 is the search row, so
     * updateFolders subtracts one to get the index into folders.
     */
    private int selectedIndex = 0;
    /**
     * The edit field that currently owns the keyboard; onPause, onStop and onDestroyView hide the
     * keyboard through it, and hideKeyboard resets it to null.
     */
    private EditText focusedEdit = null;
    /**
     * One-shot request to jump to the first row. The submitList override and updateFolders read
     * it, scroll to position 0 and clear it. The paged observer overwrites it from the current
     * scroll position before each new list.
     */
    private boolean scrollToTop = false;
    /**
     * The folder list row standing for the shown folder. Its label is used as title text, and its
     * folder is what the rename and delete actions work on.
     */
    private ItemChatContactsActivity currentItem;
    /**
     * Folder whose contacts are shown. Its system name keys the empty-state count and picture, and
     * it is the source folder for the block, trash and favorite toggles.
     */
    private Folder currentFolder = null;
    /**
     * True until the first folder list arrives and again after onDestroyView. While it is true the
     * segmented control ignores changes, so updateFolders can check the "all" radio without
     * starting a reload.
     */
    boolean isLoading = true;
    EditText searchEdit;

    /**
     * Target folder chosen in the move dialog. Opening the dialog sets a default, the picker
     * replaces it, and save consumes it and resets it to null.
     */
    ItemChatContactsActivity pendingMoveItem = null;
    /**
     * Together with networkLoading, lets the spinner stop only after the one-second timer has
     * fired and data has arrived. Example: if data arrives at 300 ms, the observer clears
     * networkLoading but refreshPending is still false, so the timer task stops the spinner at
     * 1000 ms. If data arrives at 1500 ms, the task at 1000 ms only sets refreshPending, and the
     * observer stops the spinner when the data lands.
     */
    boolean refreshPending = false;
    boolean networkLoading = false;
    /**
     * Set in onActivityCreated and cleared in onDestroyView; keyboard hiding, the layout manager
     * and contact clicks reach the activity through it.
     */
    private WeakReference<Activity> activityRef;
    private RadioButton allChatsRadio;
    private RadioButton onlineChatsRadio;
    private RadioGroup segmentGroup;
    /**
     * Latest folder list delivered by the view model; an empty list until the first result. Dialog
     * rows and title lookups are built from it.
     */
    private List<Folder> folders;
    /**
     * Kept in fields so a second tap while a dialog is showing does not open another one; the
     * picker writes the chosen folder title into moveDialog's text field.
     */
    Dialog moveDialog, folderListDialog;
    /**
     * A new Timer is made for each refresh; the task cancels the timer once it has run.
     */
    Timer refreshTimer;
    /**
     * Set when a contact move succeeds; onDestroyView reads it to decide whether the next view
     * must reload.
     */
    boolean folderMoved = false;
    /**
     * True until the first page batch that reports more data; after that, later batches ask the
     * view model to hide empty entries.
     */
    boolean firstLoad = true;

    /** The list opened on a folder (ChatContactsActivity opens the inbox); the tab opens the inbox. */
    public static ChatContactsActivityFragment newInstance(String folder) {
        // The folder system name is stored under the "folder" key; onActivityCreated falls back to
        // "inbox" when the key or the arguments are absent.
        ChatContactsActivityFragment fragment = new ChatContactsActivityFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    public ChatContactsActivityFragment() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                String status = data.getString("status");
                String searchInput = data.getString("searchInput");
                if (status != null && searchInput != null && status.equals("DONE")) searchContacts(searchInput);
            }
        };
    }

    /**
     * Entry point for every full refresh: swipe-to-refresh, search, the segment filter, navigation
     * events and the paged observer. It refreshes the contact listing and the folder list, then
     * starts the spinner timer, so the spinner shows until both the timer and the data have
     * arrived.
     */
    private void reloadContacts() {
        contactsViewModel.setHideEmpty(true);
        contactsViewModel.refreshListing();
        contactsViewModel.triggerFolderRefresh();
        scheduleRefreshTimeout();
    }

    /**
     * An empty query returns to the inbox with a blank active folder. Any other text becomes the
     * active-folder value and the list switches to the "search" pseudo-folder. Example: "ann"
     * calls setActiveFolder("ann") and selects Folder("search"), whose system name becomes the
     * adapter and view model query. needReload is raised so the paged observer may reload once
     * more.
     */
    final void searchContacts(String query) {
        needReload = true;
        emptyListText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        Folder folder;
        if (query.length() == 0) {
            contactsViewModel.setActiveFolder("");
            folder = new Folder("inbox", "inbox", 0 , 0);
        } else {
            contactsViewModel.setActiveFolder(query);
            folder = new Folder("search", "search", 0 , 0);
        }
        selectFolder(folder);
        reloadContacts();
    }

    /**
     * Switches the view model filter to "all" and reloads only when a folder is current;
     * scrollToTop makes the next delivered page start at the top.
     */
    private void showAllChats2() {
        Log.d(TAG, "-------------> showAllChats() clicked | isLoading = " + isLoading);
        if (contactsViewModel != null) {
            scrollToTop = true;
            contactsViewModel.setFolderSysName("all");
            reloadCurrentFolder();
        }
    }

    /**
     * Opens the folder chooser. Its rows are the search row, one row per known folder, "add
     * folder" and "cancel". The click handler checks cancel first, then add, then search, and
     * treats anything else as a real folder.
     */
    private void showFolderListDialog() {
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.list_folders_chat);
        if (dialog.getWindow() != null)         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView listView = dialog.findViewById(R.id.list_folders_view);
        folderAdapter = new FolderListAdapter(requireContext(), R.layout.item_list_folders_chat, buildFolderItems(false));
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Special rows are matched by label text because they carry no folder.
            ItemChatContactsActivity item = (ItemChatContactsActivity) parent.getItemAtPosition(position);
            String placementName = item.label;
            // Row 0 is always the search row here. The previous current row's folder is switched
            // to the search pseudo-folder before currentItem moves to the tapped row further down.
            if (position == 0) {
                currentFolder = new Folder("search", "search", 0, 0);
                currentItem.setFolder(currentFolder);
            }
            // Cancel closes the dialog. If search text was typed, it is cleared and the list goes
            // back to the inbox.
            if (cancelLabel.equals(placementName)) {
                dismissDialog(dialog);
                if (searchEdit.getText().length() > 0) {
                    searchEdit.setText("");
                    searchContacts("");
                }
                return;
            }

            // The add row closes this chooser before opening the create dialog, so only one dialog
            // is on screen.
            if (addFolderLabel.equals(placementName)) {
                dismissDialog(dialog);
                showAddFolderDialog();
                return;
            }

            // Reached for the search row and for any folder row, so the rename dialog and the
            // title updates afterwards act on the row the user picked.
            currentItem = item;

            /*hide list views*/
            emptyListText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            editFolderButton.setVisibility(View.GONE);
            deleteChatsButton.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);

            // Search mode shows the search bar, titles the list as the common folder, and selects
            // the inbox from the loaded folders, or a new inbox Folder when none is loaded. It
            // then focuses the search field.
            if (searchByContactLabel.equals(placementName)) {
                searchLayout.setVisibility(View.VISIBLE);
                selectedFolderText.setText(requireContext().getString(R.string.folder_common));
                selectedIndex = 0;
                dismissDialog(dialog);
                Folder inboxFolder = findInboxFolder();
                if (inboxFolder == null) inboxFolder = new Folder("inbox", "inbox", 0 , 0);
                selectFolder(inboxFolder);
                // requestFocus returns false when the field cannot take focus; in that case the
                // keyboard is not shown and no search action listener is attached.
                if (searchEdit.requestFocus()) {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
                    if (getContext() != null) {
                        searchEdit.setText("");
                        showKeyboard();
                        focusedEdit = searchEdit;
                    }
                    // The keyboard's search action runs the query and hides the keyboard; other
                    // editor actions return false so the default handling still runs.
                    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                searchContacts(searchEdit.getText().toString());
                                hideKeyboard(searchEdit);
                                return true;
                            }
                            return false;
                        }
                    });

                }

                return;
            }

            // Stored so updateFolders can find this folder again after a folder list refresh,
            // using position minus one.
            selectedIndex = position;
            // System folders (inbox, black, favorites, trash) only get selected, and trash also
            // offers the delete-chats button.
            selectedFolderText.setText(item.getLabel());

            /*system folders; the trash folder also shows the delete chats button*/
            if (isSystemFolder(item.getFolder().getSystemName())) {
                selectFolder(item.folder);
                if (item.getFolder().getSystemName().equals("trash")) {
                    deleteChatsButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Custom folders can be renamed or removed, so the edit button is shown for them.
                editFolderButton.setVisibility(View.VISIBLE);
                selectFolder(item.folder);
            }
            dismissDialog(dialog);
        });
        dialog.show();
    }

    private void showMoveFolderPicker(Contact contact) {
        // Does nothing while the picker is already showing.
        if (folderListDialog == null || !folderListDialog.isShowing()) {
            folderListDialog = new Dialog(requireContext());
            folderListDialog.setContentView(R.layout.list_folders_chat);
            if (folderListDialog.getWindow() != null) folderListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ListView listView = folderListDialog.findViewById(R.id.list_folders_view);
            // Passing true builds a list of only the folders plus cancel, with no search or add
            // rows.
            folderAdapter = new FolderListAdapter(requireContext(), R.layout.item_list_folders_chat, buildFolderItems(true));
            listView.setAdapter(folderAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                ItemChatContactsActivity item = (ItemChatContactsActivity) parent.getItemAtPosition(position);
                String placementName = item.label;
                // A folder pick writes its title into the move dialog and becomes pendingMoveItem,
                // but only while that dialog is still showing. Cancel, or a closed move dialog,
                // leaves pendingMoveItem as it was.
                if (!cancelLabel.equals(placementName)) {
                    if (moveDialog != null && moveDialog.isShowing()) {
                        TextView edit = moveDialog.findViewById(R.id.edit_text_folder_name);
                        edit.setText(titleForFolder(item.folder));
                        pendingMoveItem = item;
                    }
                }
                dismissDialog(folderListDialog);
            });
            folderListDialog.show();
        }
    }

    /**
     * Same flow as showAllChats2 with the "online" filter; onDestroyView later treats this filter
     * as needing a reload.
     */
    private void showOnlineChats2() {
        Log.d(TAG, "-------------> showOnlineChats() clicked | isLoading = " + isLoading);
        if (contactsViewModel != null) {
            scrollToTop = true;
            contactsViewModel.setFolderSysName("online");
            reloadCurrentFolder();
        }
    }

    /**
     * Reads getContext() directly, so it needs the fragment to be attached. toggleSoftInput flips
     * the keyboard state rather than only opening it.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The folder's system name is also passed to the adapter as its search query and keys the
     * shown list. The list jumps to the top on the next page it receives.
     */
    private void selectFolder(Folder folder) {
        contactsAdapter.setSearchQuery(folder.getSystemName());
        contactsViewModel.setHideEmpty(true);
        contactsViewModel.setCurrentFolder(folder);
        contactsViewModel.setSearchQuery(folder.getSystemName());
        currentFolder = folder;
        emptyListText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        scrollToTop = true;
    }

    /**
     * The count runs on the disk executor so the query stays off the main thread; setEmptyVisible
     * then posts the view changes back to the main thread. The refresh-state observer calls it
     * whenever a refresh is no longer running.
     */
    private void refreshEmptyState() {
        AppExecutors.getInstance().getDiskIO().execute(() -> {
            int contacts = contactsViewModel.getCountContacts(currentFolder.getSystemName());
            boolean emptyVisible = contacts == 0;
            setEmptyVisible(emptyVisible);
        });
    }

    /**
     * Does nothing before onActivityCreated has set a current folder.
     */
    private void reloadCurrentFolder() {
        if (currentFolder != null) reloadContacts();
    }

    /**
     * Asks for confirmation only when the last count found contacts; the positive button calls
     * resetMoveContact, whose progress is reported by the current-folder resource observer.
     */
    private void showClearFolderDialog() {
        if (!emptyListVisible) {
            QuestionDialog dlg = QuestionDialog.createDialog();
            dlg.setMessageId(R.string.confirm_clear_folder);
            dlg.setNegativeButton(R.string.cancel, null);
            dlg.setPositiveButton(R.string.ok, v -> contactsViewModel.resetMoveContact());
            dlg.show(getChildFragmentManager(), TAG);
        } else {
            ToastHelper.showToast(activityRef.get(), getString(R.string.empty_list));
        }
    }

    /**
     * The flag is written on the calling thread, which is the disk thread from refreshEmptyState.
     * The views change later on the main thread, where the picture is chosen from the folder
     * current at that moment.
     */
    private void setEmptyVisible(boolean visible) {
        emptyListVisible = visible;
        if (visible) AppExecutors.getInstance().getMainThread().execute(() -> {
            int imgId = getEmptyListImage(currentFolder.getSystemName());
            emptyImage.setImageResource(imgId);
            emptyImage.setVisibility(View.VISIBLE);
            emptyListText.setVisibility(View.VISIBLE);
        });
        else AppExecutors.getInstance().getMainThread().execute(() -> {
            emptyListText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
        });
    }

    /*empty list picture for the given folder, inbox picture by default*/
    private int getEmptyListImage(String sysName) {
        switch (sysName) {
            case "favorites":
                return R.drawable.empty_favorites;
            case "trash":
                return R.drawable.empty_delete;
            case "black":
                return R.drawable.empty_block;
            default:
                return R.drawable.empty_inbox;
        }
    }

    /**
     * Single helper for closing the folder dialogs.
     */
    private void dismissDialog(Dialog dlg) {
        dlg.dismiss();
    }

    /**
     * Observer for the folder list. A null result or null data leaves the previous list and titles
     * unchanged.
     */
    private void updateFolders(Resource<List<Folder>> result) {
        if (result == null) return;
        List<Folder> folderList = result.data;
        if (folderList == null) return;
        Log.d(TAG, "--------------------> updateFolderAdapter()");
        folders = folderList;
        // Converts the dialog position back to a folder index by skipping the search row. Example:
        // position 3 gives index 2, and position 0 (search or start) gives 0.
        int selectedFolderIndex = selectedIndex > 0 ? selectedIndex - 1 : 0;
        // "inbox" is the placeholder label set at start and after a folder removal; it is replaced
        // by the localized title of the folder at the computed index.
        if (currentItem.getLabel().equals("inbox") && folderList.size() > 0) {
            if (selectedFolderIndex < folderList.size()) currentItem.setLabel(titleForFolder(folderList.get(selectedFolderIndex)));
        }
        selectedFolderText.setVisibility(View.VISIBLE);
        // Guards against a shorter list, for example index 4 after a deletion left three folders,
        // in which case the title is kept as it is.
        if (selectedFolderIndex < folderList.size()) {
            /*updating folder title*/
            currentItem.setFolder(currentFolder);
            // While the search bar shows typed text, the title reads as search results instead of
            // a folder name.
            if (searchLayout.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0)
                selectedFolderText.setText(R.string.search_results);
            else selectedFolderText.setText(titleForFolder(currentItem.getFolder()));
        }
        if (scrollToTop){
            recyclerView2.scrollToPosition(0);
            scrollToTop = false;
        }
        // On the first list, the "all" radio is checked. The segment listener still sees isLoading
        // as true and returns, so no second reload starts; the flag is cleared right after.
        if (isLoading) {
            allChatsRadio.setChecked(true);
        }
        isLoading = false;
    }

    /**
     * Clears focus before hiding the keyboard through the field's window token, then forgets
     * focusedEdit. It goes through activityRef to reach the input method service.
     */
    final void hideKeyboard(EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        focusedEdit = null;
    }

    /**
     * Reuses the folder action layout with its delete button relabelled as cancel.
     */
    private void showAddFolderDialog() {
        folderActionDialog = new Dialog(requireContext());
        folderActionDialog.setContentView(R.layout.action_folder_chat);
        if (folderActionDialog.getWindow() != null) folderActionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button saveButton = folderActionDialog.findViewById(R.id.btn_save_folder);
        Button deleteButton = folderActionDialog.findViewById(R.id.btn_delete_folder);
        deleteButton.setText(R.string.cancel);
        folderNameEdit = folderActionDialog.findViewById(R.id.edit_text_folder_name);

        saveButton.setOnClickListener(v -> {
            // The guard stays raised until the folder-by-name observer reports success or error,
            // which blocks double submission and blocks cancel in between.
            if (creatingFolder) return;
            creatingFolder = true;
            // The trimmed name is sent; the dialog only closes when the creation succeeds.
            contactsViewModel.queryFolder(folderNameEdit.getText().toString().trim());
            hideKeyboard(folderNameEdit);
        });

        deleteButton.setOnClickListener(v -> {
            if (creatingFolder) return;
            folderActionDialog.dismiss();
        });
        folderActionDialog.show();
    }

    /**
     * Prefilled with the current row label and with the cursor placed after its last character.
     */
    private void showEditFolderDialog() {
        folderActionDialog = new Dialog(requireContext());
        folderActionDialog.setContentView(R.layout.action_folder_chat);
        if (folderActionDialog.getWindow() != null) folderActionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button saveButton = folderActionDialog.findViewById(R.id.btn_save_folder);
        Button deleteButton = folderActionDialog.findViewById(R.id.btn_delete_folder);
        folderNameEdit = folderActionDialog.findViewById(R.id.edit_text_folder_name);
        folderNameEdit.setText(String.valueOf(currentItem.getLabel()));
        folderNameEdit.setSelection(currentItem.getLabel().length());
        saveButton.setOnClickListener(v -> {
            if (editingFolder) return;
            editingFolder = true;
            // Sends a Folder that keeps the current system name and carries the new display name.
            // The folder resource observer applies the result and closes the dialog.
            contactsViewModel.selectFolder(new Folder(currentFolder.getSystemName(), String.valueOf(folderNameEdit.getText()), 0, 0));
            hideKeyboard(folderNameEdit);
        });

        // Delete switches the list to the inbox first, then asks for removal of the current row's
        // folder. removingFolder lets the removal observer handle the result.
        deleteButton.setOnClickListener(v -> {
            if (editingFolder) return;
            selectedIndex = 0;
            Folder inboxFolder = new Folder("inbox", "inbox", 0 , 0);
            selectFolder(inboxFolder);
            scrollToTop = true;
            removingFolder = true;
            contactsViewModel.removeFolder(currentItem.getFolder().getSystemName(), true);
            folderActionDialog.dismiss();
        });
        folderActionDialog.show();
    }

    /**
     * Example with folders inbox, favorites and work: the chooser gets search, inbox title,
     * favorites, work, add, cancel (six rows, so position 2 is favorites and index 1 in
     * updateFolders). The move picker gets inbox title, favorites, work, cancel.
     */
    private ArrayList<ItemChatContactsActivity> buildFolderItems(boolean forMovePicker) {
        ArrayList<ItemChatContactsActivity> items = new ArrayList<>();
        for (Folder folder : folders) {
            String title = titleForFolder(folder);
            items.add(new ItemChatContactsActivity(title, folder));
        }
        if (!forMovePicker) {
            items.add(0, new ItemChatContactsActivity(searchByContactLabel));
            items.add(new ItemChatContactsActivity(addFolderLabel));
        }
        items.add(new ItemChatContactsActivity(cancelLabel));
        return items;
    }

    /**
     * Returns null when the list is empty or holds no inbox, and callers then build their own
     * inbox Folder.
     */
    private Folder findInboxFolder() {
        for (Folder folder : folders) {
            if (folder.getSystemName().equals("inbox")) return folder;
        }
        return null;
    }

    /**
     * Needs activityRef for the layout manager, so onActivityCreated sets that reference first.
     */
    private void setupRecycler() {
        // submitList is overridden so a pending scrollToTop applies only after the new page list
        // has been handed to the adapter.
        contactsAdapter = new ContactsAdapter(GlideApp.with(this), this) {
            @Override
            public void submitList(PagedList<ContactAndLastMessage> list) {
                super.submitList(list);
                if (scrollToTop){
                    recyclerView2.scrollToPosition(0);
                    scrollToTop = false;
                }
            }
        };
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setAdapter(contactsAdapter);
        layoutManager2 = new LinearLayoutManager(activityRef.get());
        recyclerView2.setLayoutManager(layoutManager2);
        recyclerView2.addItemDecoration(new PaddingDividerItemDecorator(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Exactly four names count as system folders; null counts as not system.
     */
    private boolean isSystemFolder(String folderName) {
        if (folderName == null) return false;
        return folderName.equals("inbox") || folderName.equals("black") || folderName.equals("favorites") || folderName.equals("trash");
    }

    /**
     * Draws the rows of both folder dialogs: the cancel row in the settings colour, every other
     * row in the primary colour.
     */
    static class FolderListAdapter extends ArrayAdapter<ItemChatContactsActivity> {
        private final Context context;
        private final List<ItemChatContactsActivity> items;

        public FolderListAdapter(Context context, int textViewResourceId, List<ItemChatContactsActivity> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }

        @SuppressLint("ResourceAsColor")
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_folders_chat, parent, false);
            TextView textView = view.findViewById(R.id.folder_name);
            ItemChatContactsActivity item = items.get(position);
            Log.d(TAG, "-----------> getView() item.placementName = " + item.getLabel() + " | position = " + position + " | BTN_CANCEL = " + cancelLabel);
            // The cancel row is recognised by comparing its label with the static cancelLabel, so
            // that label must already be loaded.
            if (item.getLabel() != null && item.getLabel().equals(cancelLabel)) {
                Log.d(TAG, "-----------------> setColorGray");
                textView.setTextColor(ContextCompat.getColor(context, R.color.settings_color));
            } else {
                Log.d(TAG, "-----------------> setColorPrimary");
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
            textView.setText(item.getLabel());
            return view;
        }

    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.clear);
        item.setVisible(showClearMenu);
    }

    @Override
    public void onStop() {
        // Hides the keyboard held by a focused edit field when the screen stops.
        super.onStop();
        if (focusedEdit != null) {
            hideKeyboard(focusedEdit);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The navigation view model is scoped to the activity, so its events come from outside
        // this fragment.
        NavigationViewModelFactory navFactory = Injection.provideNavigationViewModelFactory(getContext());
        NavigationViewModel navigationViewModel = ViewModelProviders.of(getActivity(), navFactory).get(NavigationViewModel.class);
        navigationViewModel.getNavigationEvent().observe(getViewLifecycleOwner(), new EventObserver<>(navigationType -> {
            Log.d(TAG, "--------------> getClickMessage()");
            // Skips the reload while a swipe refresh is already running, so the spinner timer is
            // not started twice.
            if (!swipeRefresh.isRefreshing())  reloadContacts();
            // Posted so the jump to the top runs after the current layout pass.
            recyclerView2.post(() -> recyclerView2.scrollToPosition(0));
            return null;
        }));

        // Scoped to this fragment, so the state it holds lasts only as long as the fragment.
        contactsViewModel = ViewModelProviders.of(this, Injection.provideContactsViewModelFactory()).get(ContactsViewModel.class);
        contactsViewModel.getFolderList().observe(getViewLifecycleOwner(), this::updateFolders);

        // Each new page batch ends the loading state. If the timer has already fired, the spinner
        // stops here instead of in the timer task.
        contactsViewModel.getPagedContacts().observe(getViewLifecycleOwner(), pagedList -> {
            networkLoading = false;
            if (refreshPending) {
                swipeRefresh.setRefreshing(false);
                contactsAdapter.setNetworkState(NetworkState.SUCCESS);
            }
            Log.d(TAG, "---------> checkScrollToUp: getContactList() needScrollToUp = " + scrollToTop);
            // scrollToTop is recomputed from the scroll position before the new list. It is true
            // only when the first row was fully visible, so a user already at the top keeps seeing
            // new top rows, and a scrolled list stays where it is.
            int firstItemPosition = layoutManager2.findFirstCompletelyVisibleItemPosition();
            scrollToTop = firstItemPosition == 0;
            contactsAdapter.replaceContacts(pagedList);
            // Runs only when the view model reports more data. A still-raised needReload with
            // nothing more to load triggers one more full reload. Later batches ask for empty
            // entries to be hidden, and both one-shot flags are cleared.
            if (contactsViewModel.hasMore()) {
                if (needReload && !contactsViewModel.canLoadMore()) reloadContacts();
                if (!needReload && !firstLoad) contactsViewModel.setHideEmpty(true);
                firstLoad = false;
                needReload = false;
            }
        });

        // Success and failure both end the loading state; while the timer has fired, they also
        // stop the spinner and pass the state to the adapter.
        contactsViewModel.getNetworkState().observe(getViewLifecycleOwner(), newNetworkState -> {
            if (newNetworkState.getStatus() == NetworkState.Status.SUCCESS) {
                networkLoading = false;
                if (refreshPending) {
                    swipeRefresh.setRefreshing(false);
                    contactsAdapter.setNetworkState(newNetworkState);
                }
            } else if (newNetworkState.getStatus() == NetworkState.Status.FAILED) {
                networkLoading = false;
                if (refreshPending) {
                    swipeRefresh.setRefreshing(false);
                    contactsAdapter.setNetworkState(newNetworkState);
                }
            }
            // On failure, an error code other than -1 is looked up as a string resource id and
            // shown.
            if (newNetworkState.getStatus() == NetworkState.Status.FAILED && newNetworkState.getErrorCode() != -1) {
                String error = getResources().getString(newNetworkState.getErrorCode());
                ToastHelper.showError(requireContext(), error);
            }
        });

        // The adapter gets each refresh state unless the spinner is showing. A failure ends
        // loading and shows the generic connection error.
        contactsViewModel.getRefreshState().observe(getViewLifecycleOwner(), networkState -> {
            if (!swipeRefresh.isRefreshing()) contactsAdapter.setNetworkState(networkState);
            if (networkState.getStatus() == NetworkState.Status.FAILED) {
                networkLoading = false;
                if (refreshPending) {
                    swipeRefresh.setRefreshing(false);
                    contactsAdapter.setNetworkState(networkState);
                }
                String error = getResources().getString(R.string.error_connection_error);
                ToastHelper.showError(requireContext(), error);
            }
            // Once a refresh is no longer running, the empty state is recounted for the current
            // folder.
            if (networkState.getStatus() != NetworkState.Status.RUNNING) refreshEmptyState();
        });

        // Handles rename results only while editingFolder is raised. adapter.refreshItems still
        // runs for every emission, including ignored ones.
        contactsViewModel.getFolderResource().observe(getViewLifecycleOwner(), folderResource -> {
            if (folderResource != null && editingFolder) {
                switch (folderResource.status) {
                    case SUCCESS:
                        editingFolder = false;
                        Folder folder = contactsViewModel.getCurrentFolder();
                        // Both names must come back from the view model; if either is missing, the
                        // rename only shows an error and the dialog still closes.
                        if (folder.getFolderName() == null || folder.getSystemName() == null) {
                            if (folder.getFolderName() == null) Log.e(TAG, "------------> folder_name is null !");
                            if (folder.getSystemName() == null) Log.e(TAG, "------------> sys_name is null !");
                            ToastHelper.showErrorRes(requireContext(), R.string.error_unavaliable);
                        } else {
                            selectedFolderText.setText(folder.getFolderName());
                            currentItem.setLabel(folder.getFolderName());
                            if (currentItem.getFolder() != null) {
                                currentItem.getFolder().setFolderName(folder.getFolderName());
                                currentItem.getFolder().setSystemName(folder.getSystemName());
                            } else {
                                currentItem.setFolder(folder);
                            }
                            // The current row, the title and currentFolder all end up pointing at
                            // the same renamed folder.
                            currentFolder = currentItem.getFolder();
                            // Every loaded contact gets the new system name, so later row actions
                            // pass the right source folder; the same list is then handed back to
                            // the adapter so rows redraw.
                            final PagedList<ContactAndLastMessage> list = contactsAdapter.getCurrentList();
                            if (list != null) {
                                for (ContactAndLastMessage contactAndLastMessage : list) {
                                    Contact contact = contactAndLastMessage.contact;
                                    if (contact != null) contact.setSysName(folder.getSystemName());
                                }
                            }
                            contactsAdapter.replaceContacts(list);
                        }
                        // Reached on success whatever the name check gave, so the rename dialog
                        // always closes after a successful reply.
                        folderActionDialog.dismiss();
                        break;
                    case ERROR:
                        editingFolder = false;
                        Toast toast;
                        // Toast text comes from errorCode when present, otherwise from the
                        // message.
                        if (folderResource.errorCode != null) toast = Toast.makeText(getContext(), folderResource.errorCode, Toast.LENGTH_LONG);
                        else toast = Toast.makeText(getContext(), folderResource.message, Toast.LENGTH_LONG);
                        toast.show();
                    default:
                        break;
                }
            }
            contactsAdapter.refreshItems();
        });

        // Progress for contact moves: loading shows a "moving" indicator, and success records
        // folderMoved for onDestroyView.
        contactsViewModel.getContactResource().observe(getViewLifecycleOwner(), folderResource -> {
            if (folderResource == null) return;
            switch (folderResource.status) {
                case LOADING:
                    setProgressMessage(R.string.moving);
                    showProgress();
                    break;
                case SUCCESS:
                    dismissProgress();
                    folderMoved = true;
                    break;
                case ERROR:
                    Toast toast;
                    if (folderResource.errorCode != null) toast = Toast.makeText(getContext(), folderResource.errorCode, Toast.LENGTH_LONG);
                    else toast = Toast.makeText(getContext(), folderResource.message, Toast.LENGTH_LONG);
                    toast.show();
                    dismissProgress();
                default:
                    break;
            }
        });

        // Removal results count only while removingFolder is set. Statuses other than success and
        // error return before the shared steps below.
        contactsViewModel.getRemoveFolderResult().observe(getViewLifecycleOwner(), folderResource -> {
            if (folderResource == null || !removingFolder) {
                return;
            }
            // The error branch also switches back to the inbox, because the delete button already
            // selected the inbox before the request.
            switch (folderResource.status) {
                case SUCCESS:
                    Log.d(TAG, "-----------> getRemoveFolder() SUCCESS");
                    removingFolder = false;
                    break;
                case ERROR:
                    Log.d(TAG, "-----------> getRemoveFolder() ERROR");
                    removingFolder = false;
                    Toast toast;
                    if (folderResource.errorCode != null) toast = Toast.makeText(getContext(), folderResource.errorCode, Toast.LENGTH_LONG);
                    else toast = Toast.makeText(getContext(), folderResource.message, Toast.LENGTH_LONG);
                    toast.show();
                    selectedIndex = 0;
                    Folder inboxFolder = new Folder("inbox", "inbox", 0 , 0);
                    selectFolder(inboxFolder);
                    scrollToTop = true;
                    break;
                default:
                    return;
            }
            // Both success and error end with the inbox title, the edit button hidden and a folder
            // list refresh, so the title and list match the server again.
            currentItem.setLabel("inbox");
            selectedFolderText.setText(titleForSysName("inbox"));
            editFolderButton.setVisibility(View.GONE);
            contactsViewModel.triggerFolderRefresh();
        });

        // Progress for clearing a folder through resetMoveContact, with a "deleting" indicator.
        contactsViewModel.getCurrentFolderResource().observe(getViewLifecycleOwner(), folderResource -> {
            if (folderResource == null) return;
            switch (folderResource.status) {
                 case LOADING:
                    setProgressMessage(R.string.deleting);
                    showProgress();
                    break;
                 case SUCCESS:
                     dismissProgress();
                     break;
                 case ERROR:
                     Toast toast;
                     if (folderResource.errorCode != null) toast = Toast.makeText(getContext(), folderResource.errorCode, Toast.LENGTH_LONG);
                     else toast = Toast.makeText(getContext(), folderResource.message, Toast.LENGTH_LONG);
                     toast.show();
                     dismissProgress();
                default:
                    break;
            }
        });

        // Creation results count only while creatingFolder is set; any other status leaves the
        // flag raised.
        contactsViewModel.getFolderByNameResource().observe(getViewLifecycleOwner(), folderResource -> {
            if (folderResource == null || !creatingFolder) return;
            switch (folderResource.status) {
                case ERROR:
                    creatingFolder = false;
                    if (folderResource.message != null && !TextUtils.isEmpty(folderResource.message)) {
                        // When the message is non-empty and extra equals 15, the folder list is
                        // also refreshed before the error toast.
                        if (folderResource.extra == 15) contactsViewModel.triggerFolderRefresh();
                    }
                    Toast toast2;
                    if (folderResource.errorCode != null) toast2 = Toast.makeText(getContext(), folderResource.errorCode, Toast.LENGTH_LONG);
                    else toast2 = Toast.makeText(getContext(), folderResource.message, Toast.LENGTH_LONG);
                    toast2.show();
                    break;
                // Success closes the add dialog and confirms; this observer does not refresh the
                // folder list itself.
                case SUCCESS:
                    creatingFolder = false;
                    dismissDialog(folderActionDialog);
                    ToastHelper.showToast(requireContext(), requireContext().getResources().getString(R.string.folder_created));
                default:
                    break;
            }
        });

        // Made here rather than in the constructor so it belongs to the current view's life.
        searchHandler = new WeakHandler();
        activityRef = new WeakReference<>(getActivity());

        /*hiding list views*/
        emptyListText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);

        /*choosing the first activated folder in item list ('Все чаты')*/
        folders = new ArrayList<>();
        // Placed after activityRef is set, because setupRecycler builds the layout manager from
        // it.
        setupRecycler();
        String folderSysName = "all";
        contactsViewModel.setFolderSysName(folderSysName);
        // The start folder comes from the "folder" argument, with "inbox" as the default.
        String startFolder = getArguments() != null ? getArguments().getString("folder", "inbox") : "inbox";
        currentFolder = new Folder(startFolder, startFolder, 0 , 0);
        // The "inbox" label is a placeholder that updateFolders replaces with a localized title.
        currentItem = new ItemChatContactsActivity("inbox", currentFolder);
        // A pending reload also means the next list should hide empty entries and open at the top.
        boolean needScrollToUp = needReload;
        contactsViewModel.setHideEmpty(needScrollToUp);
        scrollToTop = needScrollToUp;
        // Starts loading the start folder's contacts, then requests the folder list, which feeds
        // updateFolders.
        contactsViewModel.searchContacts(currentFolder.getSystemName());
        contactsViewModel.triggerFolderRefresh();

    }

    /**
     * Shows the spinner at once and arms a one-second timer. Either the timer task or a data
     * observer stops the spinner, whichever runs second (see refreshPending).
     */
    public void scheduleRefreshTimeout() {
        networkLoading = true;
        swipeRefresh.setRefreshing(true);
        refreshPending = false;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Marks that the minimum spinner time has passed, so observers that run later may
                // stop the spinner.
                refreshPending = true;
                // Runs on the Timer thread, so the view changes are posted to the main thread.
                if (!networkLoading && swipeRefresh.isRefreshing()) {
                    AppExecutors.getInstance().getMainThread().execute(() -> {
                        swipeRefresh.setRefreshing(false);
                        contactsAdapter.setNetworkState(NetworkState.SUCCESS);
                    });
                }
                // Stops the timer thread after this single run.
                refreshTimer.cancel();
            }
        };
        refreshTimer = new Timer();
        refreshTimer.schedule(task, 1000);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_contacts, menu);
    }

    /**
     * Lookup order: localized names for inbox and black, then the loaded folders, then the current
     * row's folder, and last the current folder's own name. Example: before any list has loaded,
     * "favorites" matches nothing and returns currentFolder's name.
     */
    public String titleForSysName(String sysName) {
        if ("inbox".equalsIgnoreCase(sysName)) return requireContext().getString(R.string.folder_common);
        if ("black".equalsIgnoreCase(sysName)) return requireContext().getString(R.string.folder_black);
        for (Folder folder : folders) {
            if (folder.getSystemName().equals(sysName)) return folder.getFolderName();
        }
        // Covers a folder that is no longer in the list, such as one just renamed or removed.
        if (currentItem != null && currentItem.getFolder() != null && currentItem.getFolder().getSystemName() != null && currentItem.getFolder().getSystemName().equals(sysName))
            return currentItem.getFolder().getFolderName();
        return currentFolder.getFolderName();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_chat_contacts, container, false);
        Log.d(TAG, "----------------------> onCreateView()");
        // Resets per-view state that the previous view may have changed; needReload and the create
        // and remove flags are static and are not reset here.
        selectedIndex = 0;
        editingFolder = false;
        folderMoved = false;
        firstLoad = true;
        /*initializing views*/
        emptyListText = view.findViewById(R.id.empty_list);
        emptyImage = view.findViewById(R.id.empty_image_view);
        recyclerView2 = view.findViewById(R.id.chat_contacts_recycler_view);
        swipeRefresh = view.findViewById(R.id.refresh_view);
        searchLayout = view.findViewById(R.id.layout_search_contacts);

        foldersLayout = view.findViewById(R.id.layout_folders);
        cancelSearchLayout = view.findViewById(R.id.layout_cancel_search_contacts);
        editFolderButton = view.findViewById(R.id.layout_image_edit_folder);
        deleteChatsButton = view.findViewById(R.id.layout_image_delete_chats);
        clearTextButton = view.findViewById(R.id.image_view_clear_text);
        searchEdit = view.findViewById(R.id.edit_text_search_contacts);
        selectedFolderText = view.findViewById(R.id.selected_folder_text);
        filterButton = view.findViewById(R.id.chat_filter);
        selectedFolderText.setText(R.string.folder_common);
        // The labels are loaded before any dialog can open, because dialogs and FolderListAdapter
        // compare rows against them.
        addFolderLabel = requireActivity().getResources().getString(R.string.add_folder);
        cancelLabel = requireActivity().getResources().getString(R.string.cancel);
        searchByContactLabel = requireActivity().getResources().getString(R.string.search_by_contact);
        segmentGroup = view.findViewById(R.id.segmented);
        // Ignores changes while the fragment is not added or while the first folder list is still
        // loading.
        segmentGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (!isAdded()) {
                return;
            }
            switch (checkedId) {
                case R.id.all_chats:
                    if (isLoading) return;
                    showAllChats2();
                    break;
                case R.id.online_chats:
                    if (isLoading) return;
                    showOnlineChats2();
                    break;
            }
        });
        allChatsRadio = view.findViewById(R.id.all_chats);
        onlineChatsRadio = view.findViewById(R.id.online_chats);
        // An empty StateListDrawable removes the radio circle, leaving only the segment styling.
        allChatsRadio.setButtonDrawable(new StateListDrawable());
        onlineChatsRadio.setButtonDrawable(new StateListDrawable());
        // Hides the keyboard of any focused field before opening the chooser.
        foldersLayout.setOnClickListener(v -> {
            if (focusedEdit != null) hideKeyboard(focusedEdit);
            showFolderListDialog();
        });
        // Any focus change shows the cancel-search control and hides the keyboard of the
        // previously focused field; gaining focus opens the keyboard again.
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            int visible = hasFocus ? View.VISIBLE : View.GONE;
            cancelSearchLayout.setVisibility(View.VISIBLE);
            if (focusedEdit != null) hideKeyboard(focusedEdit);
            if (visible == View.VISIBLE) showKeyboard();
        });
        // Leaves search mode: hides the search bar, shows the folder header, clears the text and
        // returns to the inbox with selectedIndex 0.
        cancelSearchLayout.setOnClickListener((v -> {
            cancelSearchLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            foldersLayout.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            selectedIndex = 0;
            searchContacts("");
            hideKeyboard(searchEdit);
        }));
        // Clears the typed text but stays in search mode while showing the inbox.
        clearTextButton.setOnClickListener(v -> {
            searchEdit.setText("");
            searchContacts("");
        });
        // The rename dialog works on currentItem, so it depends on a folder row having been
        // chosen.
        editFolderButton.setOnClickListener(v -> {
            showEditFolderDialog();
        });
        deleteChatsButton.setOnClickListener(v -> {
            showClearFolderDialog();
        });
        // Same navigation as the filter menu item.
        filterButton.setOnClickListener(v -> Navigation.findNavController(requireView()).navigate(R.id.action_main_сhats_to_chatFilterFragment));
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        // A swipe runs the same full reload as search and filter changes, including the spinner
        // timer.
        swipeRefresh.setOnRefreshListener(this::reloadContacts);

        setHasOptionsMenu(true);
        initViews(view);
        AndroidUtils.applyRootInsets(view, R.id.root_layout);
        return view;
    }

    /**
     * Inbox and black get localized titles; other folders use their own name, and the "search"
     * pseudo-folder is titled as the common folder.
     */
    public String titleForFolder(Folder folder) {
        String name;
        if ("inbox".equalsIgnoreCase(folder.getSystemName()))
            name = requireContext().getString(R.string.folder_common);
        else if ("black".equalsIgnoreCase(folder.getSystemName()))
            name = requireContext().getString(R.string.folder_black);
        else {
            for (Folder folder1 : folders) {
                if (folder1.getSystemName().equals(folder.getSystemName()))
                    return folder.getFolderName();
            }
            name = folder.getFolderName();
        }
        // The "search" name is replaced here, after the other checks, so the search pseudo-folder
        // never shows its raw system name.
        if (folder.getSystemName().equals("search"))
            name = requireContext().getString(R.string.folder_common);
        return name;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "-----------> onDestroyView()");
        // Raised again so the next view's first folder list checks the "all" radio without
        // triggering a reload.
        isLoading = true;
        activityRef.clear();
        searchHandler.removeCallbacksAndMessages(null);
        showClearMenu = false;
        if (focusedEdit != null) hideKeyboard(focusedEdit);
        // The next view must reload when the online filter or search was active, or when a contact
        // was moved while a folder other than inbox or search was shown.
        if (contactsViewModel.getFolderSysName().equals("online") || currentFolder.getSystemName().equals("search")) needReload = true;
        else if (folderMoved && !currentFolder.getSystemName().equals("inbox") && !currentFolder.getSystemName().equals("search"))
            needReload = true;
    }

    @Override
    public void onContactClick(Contact contact) {
        // Ignores clicks once the activity reference has been cleared.
        if (activityRef.get() == null) return;
        NavigationUtils.openChatForContact(activityRef.get(), ChatContact.fromContact(contact));
    }

     @Override
     public void onBlockToggle(Contact contact) {
        // Toggles between black and inbox from the contact's own folder; the source folder passed
        // is the one on screen.
        if ("black".equals(contact.getSysName())) {
            contactsViewModel.moveContact(contact, currentFolder.getSystemName(), "inbox", currentFolder);
            ToastHelper.showRemovedFromBlacklist(getContext(), contact.getName(), contact.getSex());
        } else {
            contactsViewModel.moveContact(contact, currentFolder.getSystemName(), "black", currentFolder);
            ToastHelper.showAddedToBlacklist(getContext(), contact.getName(), contact.getSex());
        }
     }

    @Override
    public void onMoveToFolder(Contact contact) {
        // Does nothing while a move dialog is already showing.
        if (moveDialog == null || !moveDialog.isShowing()) {
            moveDialog = new Dialog(requireContext());
            moveDialog.setContentView(R.layout.action_move_to_folder);
            if (moveDialog.getWindow() != null)
                moveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button saveButton = moveDialog.findViewById(R.id.btn_save_folder);
            TextView editText = moveDialog.findViewById(R.id.edit_text_folder_name);
            // Falls back to the contact's own folder title only when no current folder is set.
            String folderTitle = titleForSysName(contact.getSysName());
            if (currentFolder != null) {
                // Default target: favorites when viewing the inbox, otherwise the inbox.
                if (currentFolder.getSystemName().equals("inbox")) pendingMoveItem = new ItemChatContactsActivity("favorites", new Folder("favorites", titleForSysName("favorites"), 0, 0));
                else pendingMoveItem = new ItemChatContactsActivity("inbox", new Folder("inbox", titleForSysName("inbox"), 0, 0));
                folderTitle = pendingMoveItem.getFolder().getFolderName();
            }
            editText.setText(folderTitle);
            // Tapping the folder field opens the picker, which can replace pendingMoveItem.
            editText.setOnClickListener(v -> showMoveFolderPicker(contact));
            saveButton.setOnClickListener(v -> {
                if (pendingMoveItem != null) {
                    // Only moves when the target differs from the contact's folder, and uses the
                    // contact's folder, not the shown one, as the source; the confirmation toast
                    // appears in both cases.
                    if (!pendingMoveItem.folder.getSystemName().equals(contact.getSysName()))
                        contactsViewModel.moveContact(contact, contact.getSysName(), pendingMoveItem.folder.getSystemName(), currentFolder);
                    ToastHelper.showMovedToFolder(requireContext(), contact.getName(), contact.getSex(), titleForSysName(pendingMoveItem.folder.getSystemName()));
                    pendingMoveItem = null;
                }
                moveDialog.dismiss();
            });
            moveDialog.show();
        }
    }

    @Override
    public void onArchiveToggle(Contact contact) {
        // Toggles between trash and inbox, taking the source from the folder on screen.
        if ("trash".equals(contact.getSysName())) {
            contactsViewModel.moveContact(contact, currentFolder.getSystemName(), "inbox", currentFolder);
            ToastHelper.showRestoredFromTrash(getContext(), contact.getName(), contact.getSex());
        } else {
            contactsViewModel.moveContact(contact, currentFolder.getSystemName(), "trash", currentFolder);
            ToastHelper.showMovedToTrash(getContext(), contact.getName(), contact.getSex());
        }
    }

    @Override
    public void onFavoriteToggle(Contact contact) {
        // Toggles between favorites and inbox, taking the source from the folder on screen.
        if ("favorites".equals(contact.getSysName())) {
            contactsViewModel.moveContact(contact, currentFolder.getSystemName(), "inbox", currentFolder);
            ToastHelper.showRemovedFromFavorites(getContext(), contact.getName(), contact.getSex());
        } else {
            contactsViewModel.moveContact(contact, currentFolder.getSystemName(), "favorites", currentFolder);
            ToastHelper.showAddedToFavorites(getContext(), contact.getName(), contact.getSex());
        }
    }


    /**
     * One row of the folder dialogs: display text plus its folder. The search, add and cancel rows
     * have a null folder.
     */
    static class ItemChatContactsActivity {
        private String label;
        private Folder folder;

        ItemChatContactsActivity(String label) {
            this.label = label;
            this.folder = null;
        }

        ItemChatContactsActivity(String label, Folder folder) {
            this.label = label;
            this.folder = folder;
        }

        public Folder getFolder() {
            return folder;
        }

        String getLabel() {
            return label;
        }

        public void setFolder(Folder folder) {
            this.folder = folder;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The menu's clear item uses the same confirmation as the delete-chats button.
            case R.id.clear:
                showClearFolderDialog();
                return true;
            case R.id.menu_filter:
                Navigation.findNavController(requireView()).navigate(R.id.action_main_сhats_to_chatFilterFragment);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Hides the keyboard held by a focused edit field when the fragment pauses.
        super.onPause();
        if (focusedEdit != null) {
            hideKeyboard(focusedEdit);
        }
    }
}
