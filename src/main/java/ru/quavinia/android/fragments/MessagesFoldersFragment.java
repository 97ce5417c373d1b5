/*
 * Shows the user's message folders in a list with total and unread counters, and lets the user
 * open, add, rename and remove folders. The folder list comes from request 303 sent through
 * MyLoveRequestManager. FoldersLodedRequestListener refills both the adapter and the folderCounts
 * map from the response. A broadcast receiver adjusts folderCounts between reloads, and
 * FoldersArrayAdapter reads that map each time it draws a row. Add, rename and remove go out as
 * requests 304, 306 and 305 from dialogs. After add or rename the whole list is fetched again,
 * while a finished remove only drops the row locally.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.activities.ChatFilterActivity;
import ru.quavinia.android.activities.MessagesContactsActivity;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.NumberUtil;

/**
 * The fragment is its own click and long-click listener for the folder list. A tap opens the
 * folder, and a long press offers rename or remove for non-system folders.
 */
public class MessagesFoldersFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView folderList;
    private BroadcastReceiver folderCountReceiver;
    private FoldersArrayAdapter adapter = null;
    /**
     * Keyed by folder sysName. The first value is the total count and the second is the unread
     * count. The folder-list response and the broadcast receiver write it, and getView reads it. A
     * row whose sysName has no entry hides its whole counters block.
     */
    private Map<String, Pair<Integer, Integer>> folderCounts = new HashMap<String, Pair<Integer, Integer>>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onItemClick uses to open a folder's contacts screen. Only an
        // OK result for it triggers a refetch, so changes made there show up in the list and
        // counters.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadFolders();
                    break;
            }
        }

    }

    /**
     * Handles the folder-list response. It rebuilds the adapter items and the counters map
     * together, so the two stay in step.
     */
    public class FoldersLodedRequestListener extends DefaultRequestListener {
        public FoldersLodedRequestListener(Context _context) {
            super(_context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            // With null resultData, or once the fragment has left its activity, the list and
            // counters are left as they were.
            if (resultData != null && isAdded()) {
                ArrayList<Folder> folders = resultData.getParcelableArrayList("folderMessagesCount");

                // Both are emptied before the refill. A folder missing from the new response loses
                // its row and its counters rather than keeping stale values.
                folderCounts.clear();
                adapter.clear();

                for (Folder folder : folders) {
                    // System folders get their localized title as the display name before reaching
                    // the adapter. The remove dialog later reads this name for its message.
                    folder.setName(getFolderTitle(folder));
                    // For example, a folder with sysName "inbox", total 12 and unread 3 is stored
                    // as "inbox" → (12, 3).
                    folderCounts.put(folder.getSysName(), new Pair<Integer, Integer>(folder.getTotalCount(), folder.getUnreadCount()));
                }

                ArrayAdapterHelper.addAll(adapter, folders);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The response arrives asynchronously in FoldersLodedRequestListener. This runs from
     * onViewCreated, onResume, onActivityResult and after add or rename finish. On first display
     * it therefore runs twice: once from onViewCreated and once from onResume.
     */
    private void loadFolders() {
        Request r = new Request(303);
        MyLoveRequestManager.getInstance(getActivity()).execute(r, new FoldersLodedRequestListener(getActivity()));
    }


    /**
     * The typed text is sent unchanged as "folder_name" in request 304. When the request finishes,
     * the full list is fetched again instead of inserting a row locally, so the new folder's
     * sysName and counters come from the server.
     */
    private void showAddFolderDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(R.string.add_folder);

        final EditText editText = new EditText(getActivity());

        alert.setView(editText);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = editText.getText().toString();
                editText.setText(value);

                Request r = new Request(304);
                r.put("folder_name", value);
                MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);

                        // Runs after DefaultRequestListener's own handling through the super call.
                        loadFolders();
                    }
                });
            }
        });

        alert.setNegativeButton(R.string.cancel, null);

        alert.show();

    }


    /**
     * Takes no arguments, because the fragment needs no setup state.
     */
    public static MessagesFoldersFragment newInstance() {
        MessagesFoldersFragment fragment = new MessagesFoldersFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages_folders, container, false);

        getActivity().registerReceiver(folderCountReceiver, new IntentFilter("com.dating.mylove.fragment.MessagesFoldersFragment.UPDATE_FOLDER_COUNTERS"));


        // The custom bar is set only when the host is an AppCompatActivity, since it goes through
        // the support action bar.
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called; both only
        // delegate to the superclass.
        setHasOptionsMenu(true);

        return view;
    }


    /**
     * Matches four system sysNames ignoring case, so "TRASH" also gets the folder_trash string.
     * Any other folder keeps the name it already carries.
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
        } else {
            return folder.getName();
        }

    }

    /**
     * Replaces the home and up affordances with a custom bar: a title, a filter icon that opens
     * ChatFilterActivity, and a "new" icon that opens the add-folder dialog. The support action
     * bar must exist on the activity.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);

        View actionBar = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);

        ((TextView) actionBar.findViewById(ru.quavinia.android.R.id.action_bar_title)).setText(getString(R.string.my_folders));

        ImageView mFirstImage = (ImageView) actionBar.findViewById(ru.quavinia.android.R.id.first_image);
        mFirstImage.setImageResource(R.drawable.ic_action_filter1);
        mFirstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChatFilterActivity.class));
            }
        });

        ImageView mSecondImage = (ImageView) actionBar.findViewById(ru.quavinia.android.R.id.second_image);
        mSecondImage.setImageResource(R.drawable.ic_action_new);
        mSecondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFolderDialog();
            }
        });

        activity.getSupportActionBar().setCustomView(actionBar);
        // The custom view set above is only displayed once this flag is on.
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        folderList = (ListView) view.findViewById(ru.quavinia.android.R.id.folders);
        folderList.setOnItemClickListener(this);
        folderList.setOnItemLongClickListener(this);

        // The adapter must exist before loadFolders at the end of this method. The response
        // listener calls adapter.clear() without a null check.
        adapter = new FoldersArrayAdapter(getActivity(), new ArrayList<Folder>());
        folderList.setAdapter(adapter);

        // Each broadcast carries a folder sysName under "folder" and a signed "delta", which
        // defaults to 0. A positive delta raises both total and unread. A zero or negative delta
        // changes only unread. For example, (10, 4) with delta 2 becomes (12, 6), and with delta
        // -3 becomes (10, 1).
        folderCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String mail_directory = intent.getStringExtra("folder");
                int delta = intent.getIntExtra("delta", 0);

                if (folderCounts != null) {
                    if (folderCounts.containsKey(mail_directory)) {
                        Pair<Integer, Integer> counts = folderCounts.get(mail_directory);
                        if (delta > 0) {
                            folderCounts.put(mail_directory, new Pair<Integer, Integer>(counts.first + delta, counts.second + delta));
                        } else {
                            folderCounts.put(mail_directory, new Pair<Integer, Integer>(counts.first, counts.second + delta));
                        }
                    } else {
                        // For a folder with no entry yet, delta 2 creates (2, 2). Delta -3 creates
                        // (3, 0), because the total takes the absolute value.
                        if (delta > 0) {
                            folderCounts.put(mail_directory, new Pair<Integer, Integer>(delta, delta));
                        } else {
                            folderCounts.put(mail_directory, new Pair<Integer, Integer>(Math.abs(delta), 0));
                        }
                    }

                    // Redraws the rows so getView picks up the changed map entry.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // The action string must match the one used by whoever sends the counter broadcast.
        getActivity().registerReceiver(folderCountReceiver, new IntentFilter("com.dating.mylove.fragment.MessagesFoldersFragment.UPDATE_FOLDER_COUNTERS"));

        loadFolders();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroyView() {
        // The receiver is unregistered and nulled, so a repeated call skips the unregister. Any
        // exception from unregistering is caught and ignored, so view teardown carries on.
        super.onDestroyView();


        try {
            if (folderCountReceiver != null) {
                getActivity().unregisterReceiver(folderCountReceiver);
                folderCountReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Folder folder = (Folder) parent.getItemAtPosition(position);

        Intent intent = new Intent(getActivity(), MessagesContactsActivity.class);
        // The Folder goes to MessagesContactsActivity as the "folder" extra. Request code 1 is
        // what onActivityResult checks before reloading.
        intent.putExtra("folder", folder);

        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Folder folder = (Folder) parent.getItemAtPosition(position);

        // Stays false for the four system folders, so the list treats their long press as
        // unhandled. For other folders it becomes true, and the options menu opens.
        boolean result = false;

        // system folders can be neither renamed nor removed
        if (folder.getSysName().equals("inbox") || folder.getSysName().equals("favorites") || folder.getSysName().equals("black") || folder.getSysName().equals("trash")) {
        } else {
            result = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Item order matters: index 0 is rename and index 1 is remove, matching the switch
            // cases below.
            builder.setItems(new CharSequence[]{getString(R.string.rename), getString(R.string.remove)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setTitle(R.string.folder_rename);

                            final EditText editText = new EditText(getActivity());
                            // The field starts with the folder's current display name so the user
                            // can edit it.
                            editText.setText(folder.getName());
                            alert.setView(editText);

                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String value = editText.getText().toString();
                                    editText.setText(value);

                                    // The folder is identified by sys_name and the new text goes
                                    // as folder_name. On finish the list is reloaded, which brings
                                    // the new name.
                                    Request r = new Request(306);
                                    r.put("sys_name", folder.getSysName());
                                    r.put("folder_name", value);
                                    MyLoveRequestManager.getInstance(getActivity()).execute(r, new DefaultRequestListener(getActivity()) {
                                        @Override
                                        public void onRequestFinished(Request request, Bundle resultData) {
                                            super.onRequestFinished(request, resultData);
                                            loadFolders();
                                        }
                                    });
                                }
                            }
                            );

                            alert.setNegativeButton(R.string.cancel, null);

                            alert.show();
                            break;
                        case 1:
                            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                            LayoutInflater adbInflater = getActivity().getLayoutInflater();
                            View eulaLayout = adbInflater.inflate(R.layout.confirm_with_one_checkbox, (ViewGroup) getActivity().findViewById(ru.quavinia.android.R.id.confirm_layout));

                            TextView text = (TextView) eulaLayout.findViewById(ru.quavinia.android.R.id.text);
                            // The message is the resource string followed by the folder's display
                            // name, a closing quote and a question mark.
                            text.setText(getString(R.string.confirm_delete_folder) + folder.getName() + "\"?");

                            final CheckBox box = (CheckBox) eulaLayout.findViewById(ru.quavinia.android.R.id.checkbox);
                            box.setText(R.string.move_contacts);
                            // The box starts checked. Its state is sent as "fate_users" with the
                            // remove request.
                            box.setChecked(true);


                            adb.setView(eulaLayout);

                            adb.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only onRequestFinished changes the list, by removing this
                                    // Folder object from the adapter. The list is not reloaded, so
                                    // folderCounts keeps its entry for the removed sysName.
                                    Request r = new Request(305);
                                    r.put("sys_name", folder.getSysName());
                                    r.put("fate_users", box.isChecked());
                                    MyLoveRequestManager.getInstance(getActivity()).execute(r, new RequestManager.RequestListener() {
                                        @Override
                                        public void onRequestDataError(Request request) {

                                        }

                                        @Override
                                        public void onRequestConnectionError(Request request, int currentProgress) {

                                        }

                                        @Override
                                        public void onRequestFinished(Request request, Bundle resultData) {
                                            adapter.remove(folder);
                                        }

                                        @Override
                                        public void onRequestCustomError(Request request, Bundle resultData) {
                                            if (resultData != null) {
                                                String errorMessage = resultData.getString("error_message");
                                            }
                                        }
                                    });


                                }
                            });

                            adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog ad = adb.create();
                            ad.show();
                            break;
                    }

                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }


        return result;
    }

    /**
     * Refetching on every resume refreshes the counters after returning from any other screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadFolders();
    }

    /**
     * Rows are bound through a ViewHolder, and the title is recomputed with getFolderTitle on each
     * bind. The counters come from folderCounts rather than from the Folder object.
     */
    public class FoldersArrayAdapter extends ArrayAdapter<Folder> {
        public FoldersArrayAdapter(Activity context, ArrayList<Folder> folders) {
            super(context, R.layout.list_item_messages_folder, folders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Its child views are
            // looked up once and kept in the tag for later reuse.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_messages_folder, null);

                viewHolder = new ViewHolder();
                viewHolder.folderName = (TextView) convertView.findViewById(ru.quavinia.android.R.id.folder_name);
                viewHolder.counts = (LinearLayout) convertView.findViewById(ru.quavinia.android.R.id.counts);
                viewHolder.countTotal = (TextView) convertView.findViewById(ru.quavinia.android.R.id.count_total);
                viewHolder.countUnread = (TextView) convertView.findViewById(ru.quavinia.android.R.id.count_unread);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Folder folder = getItem(position);
            viewHolder.folderName.setText(getFolderTitle(folder));

            if (folderCounts.containsKey(folder.getSysName())) {
                Pair<Integer, Integer> counts = folderCounts.get(folder.getSysName());

                // The total shows only when the folder allows it and its count is above zero. The
                // unread count shows whenever it is above zero. For example, (0, 5) with showTotal
                // hides the total, shows "5" for unread and keeps the counters block visible.
                if (folder.isShowTotal()) {
                    if (counts.first > 0) {
                        viewHolder.countTotal.setText(NumberUtil.formatCount(counts.first));
                        viewHolder.countTotal.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.countTotal.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.countTotal.setVisibility(View.GONE);
                }

                if (counts.second > 0) {
                    viewHolder.countUnread.setText(NumberUtil.formatCount(counts.second));
                    viewHolder.countUnread.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.countUnread.setVisibility(View.GONE);
                }
                viewHolder.counts.setVisibility(View.VISIBLE);
            } else {
                viewHolder.counts.setVisibility(View.GONE);
            }


            return convertView;
        }
    }

    /**
     * Holds the four child views of a folder row, so recycled rows skip repeated findViewById
     * calls.
     */
    static private class ViewHolder {
        public TextView folderName;
        public LinearLayout counts;
        public TextView countTotal;
        public TextView countUnread;
    }
}
