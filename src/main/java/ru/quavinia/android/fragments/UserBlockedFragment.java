/*
 * Shows the blocked users in two swipe-menu lists, switched by two filter buttons: one list holds
 * every loaded entry and the other holds only entries whose isOnline is true. Pages come from the
 * request manager as the user scrolls near the end of the visible list. Each page is appended
 * whole to the full adapter and filtered into the online adapter, so one request grows both lists
 * together. reloadUsers resets paging and bumps a generation counter that each listener captures,
 * so replies to earlier requests are dropped. A user is unblocked from the swipe menu item, or by
 * tapping an inaccessible row and choosing from a dialog; once the unblock request returns, the
 * list reloads.
 */
package ru.quavinia.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.activities.ProfileAlienActivity;
import ru.quavinia.android.object.BlockedUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.OnlineView;
import ru.quavinia.android.views.swipemenulistview.SwipeMenu;
import ru.quavinia.android.views.swipemenulistview.SwipeMenuCreator;
import ru.quavinia.android.views.swipemenulistview.SwipeMenuItem;
import ru.quavinia.android.views.swipemenulistview.SwipeMenuListView;

public class UserBlockedFragment extends ProgressFragment {

    SwipeMenuListView allUsersList;
    SwipeMenuListView onlineUsersList;
    /**
     * Both adapters are created in onCreateView and must exist before reloadUsers runs, because it
     * clears them without a null check.
     */
    private ArrayAdapter<BlockedUser> allUsersAdapter;
    private ArrayAdapter<BlockedUser> onlineUsersAdapter;

    /**
     * Next page to request. It starts at 1, is reset to 1 by reloadUsers and is incremented after
     * each reply that carries a users list.
     */
    private int page = 1;
    private int secondaryPage = 1;

    /**
     * True while the online list is the visible one. updateEmptyView reads it, and so does the
     * swipe menu handler, to choose which adapter a position indexes.
     */
    private boolean onlineFilter = false;
    /**
     * loading stops overlapping requests while one is pending; allLoaded stops paging after an
     * empty page or a reply without users.
     */
    private boolean loading = false;
    private boolean allLoaded = false;
    /**
     * Incremented by reloadUsers. A listener whose captured value no longer matches ignores its
     * reply, so a page requested before a reload is never appended to the cleared adapters.
     */
    private int requestGeneration = 0;

    private View filterAllButton;
    private View filterOnlineButton;
    private View emptyView;

    private boolean firstSpareFlag = false;
    private boolean secondSpareFlag = false;

    /**
     * Avatar display options use a 300 ms fade-in, RGB_565 bitmaps and power-of-two downsampling,
     * which keeps decoded avatars small.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().a((Drawable) null).a(true).b(true).c(true).displayer(new FadeInBitmapDisplayer(300)).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    private int unusedCounter = 0;

    /**
     * Each list needs its own inflated header, because an Android view can be attached to only one
     * parent.
     */
    private View createHeaderView() {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return mInflater.inflate(R.layout.list_header_seporator, null);
    }

    // грузим следующую страницу, если загрузка не идёт и ещё не всё загружено
    private void loadBlockedUsers() {
        // onScroll fires many times per fling, so this guard keeps at most one page request in
        // flight and none once paging has ended.
        if (loading || allLoaded) {
            return;
        }
        loading = true;
        Request request = new Request(238);
        // Page 1 sends no paging parameters. A later page sends page and a ps_page one lower; for
        // example, page 3 sends page=3 and ps_page=2.
        if (page > 1) {
            request.put("page", page);
            request.put("ps_page", page - 1);
        }
        // The listener is constructed here, so it captures the requestGeneration current at the
        // moment of the request.
        MyLoveRequestManager.getInstance(getActivity()).execute(request,
                new LoadBlockedUsersRequestListener(getActivity())
        );
    }

    /**
     * The notice tracks the visible list. With the full list empty it shows only when the filter
     * is off, so an empty online filter then shows nothing. With the full list non-empty it shows
     * only when the filter is on and the online list is empty.
     */
    private void updateEmptyView() {
        if (allUsersAdapter == null || allUsersAdapter.getCount() == 0) {
            if (onlineFilter) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (onlineUsersAdapter == null || onlineUsersAdapter.getCount() == 0) {
                if (onlineFilter) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @TargetApi(11)
    private void addAllUsers(ArrayList<BlockedUser> items) {
        if (allUsersAdapter != null) {

            if (Build.VERSION.SDK_INT >= 11) {
                allUsersAdapter.addAll(items);
            } else {
                ArrayAdapterHelper.addAll(allUsersAdapter, items);
            }

            allUsersAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    @TargetApi(11)
    private void addOnlineUsers(ArrayList<BlockedUser> items) {
        if (onlineUsersAdapter != null) {

            if (Build.VERSION.SDK_INT >= 11) {
                onlineUsersAdapter.addAll(items);
            } else {
                ArrayAdapterHelper.addAll(onlineUsersAdapter, items);
            }

            onlineUsersAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }


    /**
     * Handles the reply to one page request and writes the paging state back into the fragment.
     */
    class LoadBlockedUsersRequestListener extends DefaultRequestListener {

        /**
         * Initialised when the listener is constructed, in loadBlockedUsers, and compared with the
         * fragment's counter when the reply arrives.
         */
        private final int generation = requestGeneration;

        public LoadBlockedUsersRequestListener(Context context) {
            super(context);
        }

        /**
         * Returns a new list of only the online entries, in their original order; the input list
         * is left unchanged.
         */
        private ArrayList<BlockedUser> filterOnline(ArrayList<BlockedUser> v) {
            ArrayList<BlockedUser> _ar = new ArrayList<>();
            for (BlockedUser bu : v) {
                if (bu.isOnline()) {
                    _ar.add(bu);
                }
            }
            return _ar;
        }

        @Override
        public void a(Request request, Bundle resultData) {
            super.a(request, resultData);
            // For a stale reply, loading is left alone, because reloadUsers already reset it and
            // may have started a newer request that still owns it.
            if (generation != requestGeneration) {
                return;
            }
            // Switches the ProgressFragment from its progress view to the content view.
            showContent();
            if (resultData.containsKey("users")) {
                ArrayList<BlockedUser> users = resultData.getParcelableArrayList("users");

                ArrayList<BlockedUser> onlineUsers = filterOnline(users);

                // The page advances even when the page is empty, but allLoaded then blocks further
                // requests. A reply with 20 users on page 2 leaves page 3 next and paging open; a
                // reply with 0 users ends paging.
                page++;
                allLoaded = users.isEmpty();
                addAllUsers(users);
                addOnlineUsers(onlineUsers);

            } else {
                // A bundle without "users" ends paging. The empty appends still run so that the
                // empty notice is refreshed.
                allLoaded = true;
                addAllUsers(new ArrayList<BlockedUser>());
                addOnlineUsers(new ArrayList<BlockedUser>());
            }
            // Cleared only after the adapters are filled, so the next onScroll can ask for the
            // following page.
            loading = false;
        }

        /**
         * A failed page (a connection or server error) frees the loader, so the next scroll asks
         * for the same page again.
         */
        @Override
        public void handleGenericError() {
            if (generation == requestGeneration) {
                loading = false;
            }
        }
    }

    @Override
    int getProgressId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    int getContentId() {
        return ru.quavinia.android.R.id.content;
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (view != null) {
                // Loads when the last visible position is more than totalItemCount minus 10; the
                // count includes the header row. With a header plus 30 users, totalItemCount is
                // 31, so a load starts once position 22 is visible. Both lists share this
                // listener, and one request fills both adapters.
                if (view.getLastVisiblePosition() > totalItemCount - 10) {
                    loadBlockedUsers();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_blocked, container,
                false);

        filterAllButton = v.findViewById(ru.quavinia.android.R.id.blocked_filter_all);
        filterOnlineButton = v.findViewById(ru.quavinia.android.R.id.blocked_filter_online);
        // Each button is given the filter value, the list to show and the list to hide.
        filterAllButton.setOnClickListener(new FilterButtonOnClickListener(false,
                ru.quavinia.android.R.id.users_list,
                ru.quavinia.android.R.id.users_list_online));
        filterOnlineButton.setOnClickListener(new FilterButtonOnClickListener(true,
                ru.quavinia.android.R.id.users_list_online,
                ru.quavinia.android.R.id.users_list));

        //список со всеми, меню со списком всех
        allUsersList = (SwipeMenuListView) v
                .findViewById(ru.quavinia.android.R.id.users_list);
        allUsersList.addHeaderView(createHeaderView());

        //список с онлайн, меню со списком онлайн
        onlineUsersList = (SwipeMenuListView) v
                .findViewById(ru.quavinia.android.R.id.users_list_online);
        onlineUsersList.addHeaderView(createHeaderView());

        // Restores the visible list from onlineFilter, which keeps its value across view
        // re-creation while the fragment instance lives.
        if (onlineFilter) {
            allUsersList.setVisibility(View.GONE);
            onlineUsersList.setVisibility(View.VISIBLE);
        } else {
            allUsersList.setVisibility(View.VISIBLE);
            onlineUsersList.setVisibility(View.GONE);
        }

        emptyView = v.findViewById(ru.quavinia.android.R.id.notify);

        allUsersList.setOnScrollListener(scrollListener);
        onlineUsersList.setOnScrollListener(scrollListener);

        // A drawer host gets setupDrawerActionBar, and any other ActionBarActivity gets the custom
        // title bar; other hosts are left unchanged.
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupDrawerActionBar((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof ActionBarActivity) {
            setupActionBar((ActionBarActivity) getActivity());
        }

        // The adapters start empty and are filled by reloadUsers below.
        allUsersAdapter = new BlockedUsersAdapter(getActivity(), new ArrayList<BlockedUser>());
        allUsersList.setAdapter(allUsersAdapter);

        onlineUsersAdapter = new BlockedUsersAdapter(getActivity(), new ArrayList<BlockedUser>());
        onlineUsersList.setAdapter(onlineUsersAdapter);

        allUsersList.setMenuCreator(swipeMenuCreator);
        allUsersList.setOnSwipeListener(swipeListener);
        allUsersList.setOnMenuItemClickListener(menuItemClickListener);

        onlineUsersList.setMenuCreator(swipeMenuCreator);
        onlineUsersList.setOnSwipeListener(swipeListener);
        onlineUsersList.setOnMenuItemClickListener(menuItemClickListener);

        // Runs after both adapters are attached, since reloadUsers clears them and the reply
        // appends to them.
        reloadUsers();

        return v;
    }

    /**
     * Starts over from page 1. The generation bump makes any pending reply ignored, and resetting
     * loading lets the fresh request start even if an old one is still in flight.
     */
    public void reloadUsers() {
        page = 1;
        allLoaded = false;
        loading = false;
        requestGeneration++;
        allUsersAdapter.clear();
        onlineUsersAdapter.clear();
        loadBlockedUsers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the row click that opens a profile. A RESULT_OK return from it
        // reloads the list; every other result goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: // возврат из профиля пользователя
                    reloadUsers();
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the action bar contents with a custom layout whose title is the page_blocked
     * string.
     */
    public void setupActionBar(ActionBarActivity activity) {
        activity.getSupportActionBar().a(false);
        activity.getSupportActionBar().c(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        TextView title = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(a(R.string.page_blocked));

        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().d(true);
    }

    /**
     * Binds one blocked user per row and sets the row's tap action from the user's status.
     */
    class BlockedUsersAdapter extends ArrayAdapter<BlockedUser> {

        public BlockedUsersAdapter(Context context, ArrayList<BlockedUser> items) {
            super(context, R.layout.list_item_blocked, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BlockedUser user = getItem(position);
            ViewHolder holder;
            // A recycled view that has no tag gets a new holder but is not inflated again.
            if (convertView == null || convertView.getTag() == null) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.list_item_blocked, null);
                }
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.avatar);
                holder.userName = (TextView) convertView
                        .findViewById(ru.quavinia.android.R.id.user_name);
                holder.userInfo = (TextView) convertView
                        .findViewById(ru.quavinia.android.R.id.user_info);
                holder.onlineView = (OnlineView) convertView
                        .findViewById(ru.quavinia.android.R.id.user_online);
                holder.onlineIndicator = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.online_indicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Accessibility drives three things: strike-through on the name, whether the photo
            // loads, and whether a tap opens the profile or the unblock dialog.
            boolean isAccessible = UserUtil.isAccessible(user.getStatus());

            holder.userName.setText(user.getName());
            if (isAccessible) {
                holder.userName.setTextColor(getResources().getColor(R.color.black));
                // The flag is cleared explicitly because a recycled row may still carry
                // strike-through from an inaccessible user bound earlier.
                holder.userName.setPaintFlags(holder.userName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.userName.setTextColor(getResources().getColor(R.color.black));
                holder.userName.setPaintFlags(holder.userName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            holder.userInfo.setText(user.getInfoText(getContext()));

            // Online rows show only the indicator. Other rows show OnlineView with the user's sex
            // and last-seen text.
            if (user.isOnline()) {
                holder.onlineIndicator.setVisibility(View.VISIBLE);
                holder.onlineView.setVisibility(View.GONE);
            } else {
                holder.onlineIndicator.setVisibility(View.GONE);
                holder.onlineView.setVisibility(View.VISIBLE);
                holder.onlineView.setSex(user.getSex());
                holder.onlineView.setOnline(user.isOnline());
                holder.onlineView.setText(user.getLastSeen());
            }

            String photoUrl = user.getPhotoUrl();
            // The photo loads only for an accessible user with a non-empty URL that PhotosUtils
            // allows. Otherwise any pending load on the recycled ImageView is cancelled, so a late
            // image cannot replace the default avatar.
            if (isAccessible && !TextUtils.isEmpty(photoUrl) && PhotosUtils.canShowPhoto(user)) {
                ImageLoader.getInstance().displayImage(photoUrl, holder.avatar, displayOptions);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.avatar);

                holder.avatar.setImageResource(UserUtil.getDefaultAvatar(user.getSex()));
            }

            if (isAccessible) {
                // A new listener is set on every bind, because a recycled row may now show a
                // different user.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ProfileAlienActivity.class)
                                .putExtra("login", user.getLogin())
                                .putExtra("source", NavigationSource.empty);
                        // Request code 1 is the one onActivityResult answers with a reload.
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUnblockDialog(user);
                    }
                });
            }
            return convertView;
        }
    }

    private static class ViewHolder {

        ImageView avatar;
        TextView userName;
        TextView userInfo;
        OnlineView onlineView;
        ImageView onlineIndicator;
    }

    /**
     * Builds one menu item, 200 px wide with a delete icon. It sits at index 0, the index
     * menuItemClickListener maps to unblockUser.
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
            openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.background_main)));
            openItem.setWidth(200);
            openItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(openItem);
        }
    };

    SwipeMenuListView.OnSwipeListener swipeListener = new SwipeMenuListView.OnSwipeListener() {

        @Override
        public void onSwipeStart(int position) {

        }

        @Override
        public void onSwipeEnd(int position) {

        }
    };

    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

            // Reads from the adapter of the visible list, passing the menu position straight to
            // getItem.
            final BlockedUser user = onlineFilter ? onlineUsersAdapter.getItem(position) : allUsersAdapter.getItem(position);

            switch (index) {
                case 0:
                    unblockUser(user);
                    break;
            }

            return false;
        }
    };

    /**
     * Sends request 259 with the login. When it returns, shows a toast with the user's name,
     * worded by the user's sex, then reloads. If the fragment has no activity by then, neither the
     * toast nor the reload happens.
     */
    public void unblockUser(final BlockedUser user) {
        Request request = new Request(259);
        request.put("login", user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void a(Request request, Bundle resultData) {
                super.a(request, resultData);
                boolean isMan = UserUtil.isMale(user.getSex());
                final FragmentActivity activity = UserBlockedFragment.this.getActivity();
                if (activity != null) {
                    if (isMan) {
                        ToastHelper.showToast(activity, UserBlockedFragment.this.getString(R.string.delete_from_block_b, user.getName()));
                    } else {
                        ToastHelper.showToast(activity, UserBlockedFragment.this.getString(R.string.delete_from_block_g, user.getName()));
                    }
                    reloadUsers();
                }
            }
        });
    }

    /**
     * Shows one Unblock choice under the user_deleted title, and choice 0 unblocks the user. The
     * cancel button has a null listener, so it only dismisses the dialog. Nothing is shown for a
     * null user or a detached fragment.
     */
    private void showUnblockDialog(final BlockedUser user) {
        if (user != null && getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(a(R.string.user_deleted));
            builder.setItems(new CharSequence[]{a(R.string.unblock)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    unblockUser(user);
                                    break;
                                }
                            }
                        }
                    }
            );
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    @Override
    public void t() {
        super.t();
    }

    /**
     * Switches between the two lists on a filter button tap.
     */
    class FilterButtonOnClickListener implements View.OnClickListener {

        private boolean showOnline;
        private int listId;
        private int hideListId;

        FilterButtonOnClickListener(boolean showOnline, int listId, int hideListId) {
            this.showOnline = showOnline;
            this.listId = listId;
            this.hideListId = hideListId;
        }

        @Override
        public void onClick(View v) {
            // The flag changes even when the root view is gone. The empty notice stays hidden
            // until the next reply calls updateEmptyView, and clearing allLoaded lets scrolling
            // the newly shown list request another page.
            onlineFilter = showOnline;
            View root = getView();
            if (root != null) {
                root.findViewById(hideListId).setVisibility(View.GONE);
                ((ListView) root.findViewById(listId)).setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                allLoaded = false;
            }
        }
    }
}
