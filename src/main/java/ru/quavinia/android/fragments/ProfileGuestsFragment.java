/*
 * Shows the profile's guests as a list grouped under sticky date headers, with a header block
 * above it that holds day, week and month counters and a table of visit sources. onCreateView
 * resets the paging state and sends the first guests request. The scroll listener then asks for
 * more each time the last row is visible, and the loading and allLoaded flags decide whether a
 * request really goes out. LoadGuestsRequestListener shows the content, fills the counters and
 * source rows from the first response that carries them, keeps lastTmsUnix as the cursor for the
 * next page and appends the guests to the adapter. Row buttons send block and favorite requests,
 * and the action bar delete icon clears the list after the user confirms.
 */
package ru.quavinia.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.object.Guest;
import ru.quavinia.android.object.GuestsCounter;
import ru.quavinia.android.object.GuestsSource;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.Attributes;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HalfRightCoordinatorLayout;
import ru.quavinia.android.views.TimeView;
import com.xenione.libs.swipemaker.SwipeLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * ProgressFragment gets its progress and content views from getProgressViewId and
 * getContentViewId, and the guests listener calls showContent on each finished request.
 */
public class ProfileGuestsFragment extends ProgressFragment implements
        AdapterView.OnItemClickListener {

    /**
     * True from the moment a guests request is sent until its finish or error callback runs; it
     * stops onScroll, which can fire many times in a row, from starting overlapping page requests.
     */
    private boolean loading = false;
    /**
     * Set when a response carries an empty guests list, which ends paging; onCreateView and a
     * successful clear set it back to false.
     */
    private boolean allLoaded = false;
    /**
     * Значение last_tms_unix из последнего ответа сервера; передаётся в следующий запрос гостей.
     */
    private long lastTmsUnix;

    private StickyListHeadersListView guestsList;
    private GuestsUsersAdapter adapter;
    private TextView notifyView;

    /**
     * Null means the counters have not been received yet; only the first response that carries
     * them fills the header, and later responses leave it as it is.
     */
    private GuestsCounter counter;
    private TextView perDayText, perWeekText, perMonthText;
    /**
     * Same rule as counter: a null value lets the listener build the source rows once, so later
     * pages do not add duplicate rows to the table.
     */
    private List<GuestsSource> sources;
    private TableLayout sourcesTable;
    private View sourcesPanel;

    /**
     * RGB_565 stores two bytes per pixel instead of four, and power-of-two subsampling decodes
     * smaller bitmaps. A null loading image together with resetViewBeforeLoading blanks a recycled
     * avatar view, so the previous guest's photo does not show while the new one loads. New images
     * fade in over 150 ms.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null).resetViewBeforeLoading(true)
            .cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(150))
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    /**
     * Handles one guests page. It is created per request and writes straight into the fragment's
     * fields.
     */
    class LoadGuestsRequestListener extends DefaultRequestListener {

        public LoadGuestsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // The base handling runs first, and then the progress view is replaced by the list
            // content.
            super.onRequestFinished(request, resultData);
            showContent();

            if (counter == null) {
                counter = resultData.getParcelable("counter");
                if (counter != null) {
                    updateCounters();
                }
            }

            // A null sources list still shows the panel, but with no rows in it. An empty list
            // hides the panel, and a non-empty list shows it and adds one row per source.
            if (sources == null) {
                sources = resultData.getParcelableArrayList("sources");
                if (sources != null) {
                    if (sources.isEmpty()) {
                        sourcesPanel.setVisibility(View.GONE);
                    } else {
                        sourcesPanel.setVisibility(View.VISIBLE);
                        addSourceRows();
                    }
                } else {
                    sourcesPanel.setVisibility(View.VISIBLE);
                }
            }

            // Bundle.getLong returns 0 for a missing key, so a response without a cursor, or with
            // 0, keeps the previous one. Example: after a page that gave 500, a page reporting 0
            // still leaves 500 for the next request.
            if (resultData.getLong("last_tms_unix") != 0) {
                lastTmsUnix = resultData.getLong("last_tms_unix");
            }

            // An empty list marks the end of paging, but it is still passed to addGuests, so the
            // empty-state check runs. When the key is absent, allLoaded is left unchanged.
            if (resultData.containsKey("guests")) {
                ArrayList<Guest> guests = resultData.getParcelableArrayList("guests");
                allLoaded = guests.isEmpty();
                addGuests(guests);
            } else {
                updateEmptyState();
            }
            // Cleared last, so a scroll event that arrives while this response is being applied
            // cannot start a second request.
            loading = false;
        }

        /**
         * loading is reset here, so after a failed request scrolling can request the page again.
         */
        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            loading = false;
        }

        /**
         * Same reset for generic failures, so paging can retry instead of staying blocked.
         */
        @Override
        public void handleGenericError() {
            super.handleGenericError();
            loading = false;
        }
    }

    /**
     * Отправка запроса гостей на сервер.
     */
    private void requestGuests() {
        // The only gate on paging. A request is sent only when none is in flight and the server
        // has not yet returned an empty page.
        if (!loading && !allLoaded) {
            loading = true;
            Request request = new Request(236);

            // The first request has no cursor, because onCreateView sets lastTmsUnix to 0; each
            // later request carries the value from the last response that had one.
            if (lastTmsUnix != 0) {
                request.put("last_tms_unix", lastTmsUnix);
            }

            FragmentActivity activity = getActivity();
            MyLoveRequestManager.getInstance(activity).execute(request, new LoadGuestsRequestListener(activity));
        }
    }

    /**
     * Acts only when the adapter is missing or has no guests. It hides the list and shows the
     * notice, and this method never turns the list back on.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.isEmpty()) {
            guestsList.setVisibility(View.GONE);
            notifyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The base class looks these ids up in the inflated layout to switch between progress and
     * content.
     */
    @Override
    protected int getProgressViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    protected int getContentViewId() {
        return ru.quavinia.android.R.id.content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_guests, container, false);
        initViews(v);

        setupActionBar();

        // The fragment object can outlive its view, so the cursor, end flag, counters and sources
        // are reset here. That way the freshly inflated header and list are filled again from the
        // first response.
        lastTmsUnix = 0;
        allLoaded = false;
        counter = null;
        sources = null;
        requestGuests();
        notifyView = (TextView) v.findViewById(ru.quavinia.android.R.id.notify);

        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Does nothing when the host is neither of these activity types.
     */
    public void setupActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupActionBarView((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof AppCompatActivity) {
            setupActionBarView((AppCompatActivity) getActivity());
        }
    }

    /**
     * Replaces the action bar's up arrow and default title with a custom view holding the page
     * title and a delete icon that opens the clear confirmation.
     */
    public void setupActionBarView(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View actionBarView = LayoutInflater.from(
                activity).inflate(
                R.layout.action_bar_with_images,
                null);
        TextView tvActionBarTitle = (TextView) actionBarView
                .findViewById(ru.quavinia.android.R.id.action_bar_title);
        tvActionBarTitle.setText(getString(R.string.page_guests));

        ImageView menuItem = (ImageView) actionBarView.findViewById(ru.quavinia.android.R.id.second_image);
        menuItem.setImageResource(R.drawable.ic_delete);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        // The custom view is shown only after setDisplayShowCustomEnabled(true), so both calls are
        // needed.
        activity.getSupportActionBar().setCustomView(actionBarView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing when the list is empty. On confirmation it sends the clear request. Only after
     * that succeeds are the local rows dropped and allLoaded reset, so scrolling may fetch pages
     * again. The negative button's null listener just dismisses the dialog.
     */
    final void showClearDialog() {
        if (!adapter.isEmpty()) {
            final Activity activity = getActivity();
            new AlertDialog.Builder(activity).setTitle(R.string.confirm_clear_guests)
                    .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Request request = new Request(660);
                            MyLoveRequestManager.getInstance(activity).execute(request, new DefaultRequestListener(activity) {
                                @Override
                                public void onRequestFinished(Request request, Bundle resultData) {
                                    super.onRequestFinished(request, resultData);
                                    adapter.clear();
                                    allLoaded = false;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * The counter block is added as a list header view before the adapter is set, so it scrolls
     * with the guests and counts in totalItemCount. The adapter starts empty and is filled only by
     * addGuests.
     */
    public void initViews(View v) {
        guestsList = (StickyListHeadersListView) v.findViewById(ru.quavinia.android.R.id.guests_list);

        View counterView = View.inflate(getActivity(), R.layout.block_guests_counter, null);
        perDayText = (TextView) ButterKnife.findById(counterView, ru.quavinia.android.R.id.guests_per_day);
        perWeekText = (TextView) ButterKnife.findById(counterView, ru.quavinia.android.R.id.guests_per_week);
        perMonthText = (TextView) ButterKnife.findById(counterView, ru.quavinia.android.R.id.guests_per_month);
        sourcesPanel = ButterKnife.findById(counterView, ru.quavinia.android.R.id.panel_sources);
        sourcesTable = (TableLayout) ButterKnife.findById(counterView, ru.quavinia.android.R.id.guests_sources_value);
        guestsList.addHeaderView(counterView);

        guestsList.setOnItemClickListener(this);

        adapter = new GuestsUsersAdapter(getActivity(), new ArrayList<Guest>());
        guestsList.setAdapter(adapter);
        guestsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // The last row is visible when the last visible position plus one equals the total,
            // which includes the header view. Example: header plus 20 guests gives a total of 21,
            // so the request fires when position 20 is visible. Repeated calls at the same spot
            // are absorbed by the loading flag.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view != null) {
                    if (view.getLastVisiblePosition() + 1 == totalItemCount) {
                        requestGuests();
                    }
                }
            }
        });
    }

    /**
     * Sends the guest's login with the block request. On success it shows a toast whose wording
     * depends on the guest's gender, and the list itself is not changed. The activity is read
     * again in the callback and the toast is skipped if the fragment has been detached by then.
     */
    public void blockGuest(final Guest guest) {
        Request request = new Request(258);
        request.put("login", guest.getLogin());

        FragmentActivity activity = getActivity();
        MyLoveRequestManager.getInstance(activity).execute(request, new DefaultRequestListener(activity) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                boolean isMale = UserUtil.isMale(guest.getGender());
                FragmentActivity activity2 = getActivity();
                if (activity2 != null) {
                    if (isMale) {
                        ToastHelper.showInfo(activity2, getString(R.string.add_to_block_b, guest.getName()));
                    } else {
                        ToastHelper.showInfo(activity2, getString(R.string.add_to_block_g, guest.getName()));
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * The request type depends on the current favorite flag. The flag is flipped only after the
     * server confirms, so the toast text and the star redrawn by notifyDataSetChanged both show
     * the new state. A failed request leaves the flag untouched.
     */
    public void toggleFavorite(final Guest guest) {
        Request request;
        if (guest.isFavorite()) {
            request = new Request(257);
        } else {
            request = new Request(256);
        }
        request.put("login", guest.getLogin());

        FragmentActivity activity = getActivity();
        MyLoveRequestManager.getInstance(activity).execute(request, new DefaultRequestListener(activity) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                guest.setFavorite(!guest.isFavorite());

                boolean isMale = UserUtil.isMale(guest.getGender());
                FragmentActivity activity2 = getActivity();
                if (activity2 != null) {
                    if (guest.isFavorite()) {
                        if (isMale) {
                            ToastHelper.showInfo(activity2, getString(R.string.add_to_favorites_b, guest.getName()));
                        } else {
                            ToastHelper.showInfo(activity2, getString(R.string.add_to_favorites_g, guest.getName()));
                        }
                    } else {
                        if (isMale) {
                            ToastHelper.showInfo(activity2, getString(R.string.delete_from_favorites_b, guest.getName()));
                        } else {
                            ToastHelper.showInfo(activity2, getString(R.string.delete_from_favorites_g, guest.getName()));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The counter header row sits at the top of the list, and the null check covers a position
        // whose item is not a Guest.
        Guest guest = (Guest) parent.getItemAtPosition(position);

        if (guest != null && UserUtil.isAccessible(guest.getStatus())) {
        }
    }

    /**
     * Supplies guest rows and also their sticky headers. The StickyListHeaders list starts a new
     * header wherever getHeaderId changes between neighbouring rows, so the order of guests
     * decides the grouping.
     */
    class GuestsUsersAdapter extends ArrayAdapter<Guest> implements StickyListHeadersAdapter {

        private Resources resources;

        public GuestsUsersAdapter(Context context, ArrayList<Guest> guests) {
            super(context, R.layout.list_item_guest, guests);
            resources = getContext().getResources();
        }

        /**
         * Header views are recycled through a tag holder. The visit time is divided by 1000 before
         * formatting. Example: 1,500,000 becomes "1500".
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TimeView dateView;
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.grid_sticky_header_date, null);
                holder = new HeaderViewHolder();
                holder.timeView = (TimeView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // заголовок показывает дату визита
            Guest guest = getItem(position);
            dateView = holder.timeView;
            dateView.setFormat(3);
            dateView.setTime(Long.toString(guest.getVisitTime() / 1000));

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // All rows with the same visit day return the same id and share one date header.
            return ((Guest) getItem(position)).getVisitDay();
        }

        /**
         * A recycled view that already has a holder reuses it; otherwise the views are looked up
         * once and stored in the tag. Every listener is bound again on each call, because the same
         * view is reused for different guests and each listener captures the guest of this
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HalfRightCoordinatorLayout layout = (HalfRightCoordinatorLayout) convertView;

            // current user info
            final Guest guest = getItem(position);

            ViewHolder holder = null;
            if (layout != null && layout.getTag() != null) {
                holder = (ViewHolder) layout.getTag();
            } else {
                if (layout == null) {
                    layout = (HalfRightCoordinatorLayout) View.inflate(getContext(), R.layout.list_item_guest, null);
                }
                holder = new ViewHolder();
                holder.foregroundLayout = (SwipeLayout) layout.findViewById(ru.quavinia.android.R.id.foregroundView);
                holder.avatarView = (ImageView) layout.findViewById(ru.quavinia.android.R.id.avatar);
                holder.userNameView = (TextView) layout.findViewById(ru.quavinia.android.R.id.user_name);
                holder.userInfoView = (TextView) layout.findViewById(ru.quavinia.android.R.id.user_info);
                holder.onlineIndicator = (ImageView) layout.findViewById(ru.quavinia.android.R.id.online_indicator);
                holder.lastVisitView = (TimeView) layout.findViewById(ru.quavinia.android.R.id.last_visit);
                holder.blockButton = (ImageButton) layout.findViewById(ru.quavinia.android.R.id.block_action_button);
                holder.favoriteButton = (ImageButton) layout.findViewById(ru.quavinia.android.R.id.favorite_action_button);

                layout.setTag(holder);
            }

            // This one flag decides what a tap does, whether the name is struck through and
            // whether the real avatar may load.
            final boolean accessible = UserUtil.isAccessible(guest.getStatus());

            final ViewHolder holder2 = holder;
            holder.foregroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (accessible) {
                        NavigationUtils.openProfileFromSource(getActivity(), guest.getLogin(), NavigationSource.guests);
                    } else {
                        UserUtil.handleInaccessible(getActivity(), guest.getStatus());
                    }
                }
            });


            holder.userNameView.setText(guest.getName());

            holder.userInfoView.setText(((BaseUserInfo) guest).getShortInfo(getContext()));

            if (guest.isOnline()) {
                holder.onlineIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.onlineIndicator.setVisibility(View.GONE);
            }

            holder.lastVisitView.setFormat(2);
            holder.lastVisitView.setTimeWithPrefix(null, Long.toString(guest.getVisitTime()));

            // The text colour is the same in both branches; only the strike-through flag is added
            // or cleared, using bit operations that keep the other paint flags.
            if (accessible) {
                holder.userNameView.setPaintFlags(holder.userNameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.userNameView.setTextColor(resources.getColor(R.color.black));
            } else {
                holder.userNameView.setPaintFlags(holder.userNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.userNameView.setTextColor(resources.getColor(R.color.black));
            }

            String userLink = guest.getAvatarUrl();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // A real photo is loaded only for a reachable guest with a non-empty URL that
            // PhotosUtils allows. Otherwise the pending load for this recycled view is cancelled
            // so a late download cannot replace the placeholder. Gender "b" gets the male
            // placeholder and any other value gets the female one.
            if (accessible && !TextUtils.isEmpty(userLink) && PhotosUtils.canShowPhoto(guest)) {
                imageLoader.displayImage(userLink, holder.avatarView, avatarOptions);
            } else {
                imageLoader.cancelDisplayTask(holder.avatarView);
                if (guest.getGender().equals("b")) {
                    holder.avatarView.setImageResource(R.drawable.male);
                } else {
                    holder.avatarView.setImageResource(R.drawable.female);
                }
            }

            final ViewHolder holder3 = holder;

            holder.blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swiped row is slid back to its closed position before the block request
                    // is sent.
                    holder3.foregroundLayout.translateTo(0);
                    blockGuest(guest);
                }
            });

            // The star is redrawn from the flag on every bind, so the notifyDataSetChanged after
            // toggleFavorite refreshes it.
            if (guest.isFavorite()) {
                holder.favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
            } else {
                holder.favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_outline));
            }

            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same closing of the swipe before the favorite toggle as for the block
                    // button.
                    holder2.foregroundLayout.translateTo(0);
                    toggleFavorite(guest);
                }
            });

            return layout;
        }
    }

    /**
     * Caches the row's child views in the view tag, so getView avoids repeated findViewById calls
     * on recycled rows.
     */
    private static class ViewHolder {
        ImageView avatarView;
        TextView userNameView;
        TextView userInfoView;
        ImageView onlineIndicator;
        TimeView lastVisitView;
        ImageButton blockButton;
        ImageButton favoriteButton;
        SwipeLayout foregroundLayout;
    }

    /**
     * Same caching for sticky date headers, which hold only the time view.
     */
    private static class HeaderViewHolder {
        public TimeView timeView;
    }

    /**
     * ArrayAdapter.addAll exists from API 11, and older systems go through ArrayAdapterHelper
     * instead. The empty-state check then shows the notice if even the first page brought no
     * guests.
     */
    @TargetApi(11)
    private void addGuests(ArrayList<Guest> guests) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.addAll(guests);
        } else {
            ArrayAdapterHelper.addAll(adapter, guests);
        }

        adapter.notifyDataSetChanged();
        updateEmptyState();

    }

    /**
     * Each text view is checked for null before use; counter itself must already be set, as the
     * listener ensures before calling.
     */
    private void updateCounters() {
        if (perDayText != null) {
            perDayText.setText(Integer.toString(counter.getPerDay()));
        }
        if (perWeekText != null) {
            perWeekText.setText(Integer.toString(counter.getPerWeek()));
        }
        if (perMonthText != null) {
            perMonthText.setText(Integer.toString(counter.getPerMonth()));
        }
    }

    /**
     * Each source adds a delimiter row and then a data row, so two sources produce four table rows
     * with a delimiter first. The source name goes through I18n with the source attribute, and the
     * whole step is skipped if the fragment has no activity.
     */
    private void addSourceRows() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            for (GuestsSource source : sources) {

                TableRow delimiterRow = (TableRow) View.inflate(activity, R.layout.item_guest_source_delimiter, null);
                sourcesTable.addView(delimiterRow);

                TableRow sourceRow = (TableRow) View.inflate(activity, R.layout.item_guest_source, null);
                TextView sourceName = ButterKnife.findById(sourceRow, ru.quavinia.android.R.id.name);
                sourceName.setText(I18n.translate(Attributes.source, source.getName()));

                TextView sourcePerDay = ButterKnife.findById(sourceRow, ru.quavinia.android.R.id.per_day);
                sourcePerDay.setText(Integer.toString(source.getPerDay()));

                TextView sourcePerWeek = ButterKnife.findById(sourceRow, ru.quavinia.android.R.id.per_week);
                sourcePerWeek.setText(Integer.toString(source.getPerWeek()));

                TextView sourcePerMonth = ButterKnife.findById(sourceRow, ru.quavinia.android.R.id.per_month);
                sourcePerMonth.setText(Integer.toString(source.getPerMonth()));

                sourcesTable.addView(sourceRow);
            }
        }
    }
}
