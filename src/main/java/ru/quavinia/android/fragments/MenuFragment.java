/*
 * Builds a side menu inside a Fragment. onCreateView inflates the layout, binds views through
 * ButterKnife and wires click listeners that open activities only when the connection type is not
 * "No". It then calls initLoaders, which sends request 901 to fill the bonus icon and the
 * competition panel. initLoaders also supplies loader id 1, whose counter rows feed the cash text
 * and three badges, and loader id 2, whose user info rows feed the name and avatar. Logout is
 * confirmed in a dialog, sends request 16 and then ends the local session whether the server call
 * succeeds or fails. initLoaders runs again from the s() override.
 */
package ru.quavinia.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.quavinia.android.activities.BlockedActivity;
import ru.quavinia.android.activities.BuyVipActivity;
import ru.quavinia.android.activities.CashActivity;
import ru.quavinia.android.activities.ChatContactsActivity;
import ru.quavinia.android.activities.CompetitionActivity;
import ru.quavinia.android.activities.FavoritesActivity;
import ru.quavinia.android.activities.FeedbackCategoriesActivity;
import ru.quavinia.android.activities.GuestsActivity;
import ru.quavinia.android.activities.HistoryActivity;
import ru.quavinia.android.activities.NotificationsActivity;
import ru.quavinia.android.activities.ProfileActivity;
import ru.quavinia.android.activities.SearchActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.activities.UpPositionActivity;
import ru.quavinia.android.database.contentprovider.CountersContentProvider;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.database.tables.CountersTable;
import ru.quavinia.android.database.tables.UserInfoTable;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.ConnectionUtil;

/**
 * The fragment's own LoaderCallbacks serve the counters loader. The user info loader uses a
 * separate anonymous callbacks object created in initLoaders.
 */
public class MenuFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    TextView name;

    ImageView avatar;

    View search;

    View guests;

    View favorites;

    View messages;

    TextView competition;

    View blocked;

    View notifications;

    View ratingUp;

    View extendVip;

    TextView cashCounter;

    View competitionPanel;

    TextView support;

    View settings;

    View logout;

    View history;

    ImageView hasBonus;

    TextView guestsCounter;

    TextView messagesCounter;

    TextView notificationsCounter;

    private String logTag = this.getClass().getSimpleName();
    /**
     * Set to true or false by each request 901 result, depending on whether the result contains
     * competition_title.
     */
    boolean competitionVisible;

    /**
     * Opens a fixed activity class from a stored context, building its own intent with task flags
     * rather than going through openActivity.
     */
    private static class OpenTabClickListener implements View.OnClickListener {

        private final Class activityClass;
        private final Context context;

        public OpenTabClickListener(final Context context, final Class activityClass) {
            this.activityClass = activityClass;
            this.context = context;
        }

        void showErrorDialog(String message) {
            AlertDialog.Builder bld = new AlertDialog.Builder(context);
            bld.setMessage(message);
            bld.setPositiveButton(context.getResources().getString(R.string.ok), null);
            bld.create().show();
        }

        @Override
        public void onClick(final View v) {
            // Any connection type other than "No", compared ignoring case, counts as online.
            // Offline clicks show a one-button dialog instead of navigating.
            if (!ConnectionUtil.getConnectionType(context).equalsIgnoreCase("No")) {
                if (context != null) {
                    final Intent intent = new Intent(context, activityClass);
                    // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK clears the existing
                    // task, so the started activity becomes its only activity and Back does not
                    // return to the screen holding this menu.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            } else {
                showErrorDialog(context.getResources().getString(R.string.error_network_connection_menu));
            }

        }
    }

    /**
     * Nothing to release here, because onLoadFinished reads the cursor rows immediately and never
     * keeps the cursor.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loaderCursor) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(final int i, final Bundle b) {
        // Ignores the id and bundle and loads every row and every listed column of the counters
        // table, with no selection or sort order. It is reached only for id 1, the one loader
        // supplied with this fragment as callbacks.
        return new CursorLoader(i(), CountersContentProvider.contentUri, CountersTable.columns, null, null, null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_menu, container, false);

        // Must run before any listener is attached, because the view fields it fills are still
        // null until then.
        ButterKnife.inject(this, root);

        // Avatar and name both open the profile. Like the other OpenTabClickListener targets, they
        // clear the current task.
        avatar.setOnClickListener(new OpenTabClickListener(i(), ProfileActivity.class));
        name.setOnClickListener(new OpenTabClickListener(i(), ProfileActivity.class));
        search.setOnClickListener(new OpenTabClickListener(i(), SearchActivity.class));
        guests.setOnClickListener(new OpenTabClickListener(i(), GuestsActivity.class));
        favorites.setOnClickListener(new OpenTabClickListener(i(), FavoritesActivity.class));
        blocked.setOnClickListener(new OpenTabClickListener(i(), BlockedActivity.class));
        notifications.setOnClickListener(new OpenTabClickListener(i(), NotificationsActivity.class));
        history.setOnClickListener(new OpenTabClickListener(i(), HistoryActivity.class));
        settings.setOnClickListener(new OpenTabClickListener(i(), SettingsActivity.class));
        support.setOnClickListener(new OpenTabClickListener(i(), FeedbackCategoriesActivity.class));

        // The three counter views are not injected, so they are looked up by id here instead. The
        // ids come from ru.quavinia.android.R, not the com.dating.mylove.R used for the layout.
        guestsCounter = (TextView) ButterKnife.findById(root, ru.quavinia.android.R.id.menu_guests_counter);
        messagesCounter = (TextView) ButterKnife.findById(root, ru.quavinia.android.R.id.menu_messages_counter);
        notificationsCounter = (TextView) ButterKnife.findById(root, ru.quavinia.android.R.id.menu_notifications_counter);

        // Logout goes through a confirmation dialog instead of acting on the first tap.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                confirmLogout();
            }
        });
        // These targets use openActivity, which starts the activity without task flags, so Back
        // returns to this screen.
        cashCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(CashActivity.class);
            }
        });
        ratingUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UpPositionActivity.class);
            }
        });
        messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ChatContactsActivity.class);
            }
        });
        extendVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP screen is opened through BuyVipActivity.start after the same connection
                // check. The error dialog appears only when n() is true.
                if (!ConnectionUtil.getConnectionType(i()).equalsIgnoreCase("No") && i() != null)
                    BuyVipActivity.start(i());
                else {
                    if (n())
                        showErrorDialog(j().getString(R.string.error_network_connection_menu));

                }
            }
        });

        // Runs on every view creation, so request 901 is sent again each time the menu view is
        // rebuilt.
        initLoaders();
        return root;
    }

    /**
     * When offline, it skips the confirmation and shows only the network error. When online, the
     * dialog's logout button sends the request, and Cancel dismisses with no action.
     */
    final void confirmLogout() {
        if (!ConnectionUtil.getConnectionType(i()).equalsIgnoreCase("No")) {
            AlertDialog.Builder bld = new AlertDialog.Builder(i());
            bld.setTitle(R.string.confirm_exit);
            bld.setPositiveButton(R.string.page_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // request type 16: logout on the server
                    Request request = new Request(16);
                    // AuthHelper.logout runs in both the error and the success callback, so the
                    // local session ends even if the server request fails. The only exception is
                    // when i() is null, in which case just an error line is logged.
                    MyLoveRequestManager.getInstance(i())
                            .execute(request, new DefaultRequestListener(i()) {
                                @Override
                                public void onError() {
                                    super.onError();
                                    if (i() == null)
                                        logError("Empty activity");
                                    else
                                        AuthHelper.logout(i());
                                }

                                @Override
                                public void a(final Request request, final Bundle resultData) {
                                    super.a(request, resultData);
                                    if (i() == null)
                                        logError("Empty activity");
                                    else
                                        AuthHelper.logout(i());
                                }
                            });
                }
            });
            bld.setNegativeButton(R.string.cancel, null);
            bld.show();
        } else
            showErrorDialog(j().getString(R.string.error_network_connection_menu));
    }

    /**
     * Sends one request and updates two independent parts of the menu from its result bundle. A
     * missing bonus_coef key leaves hasBonus untouched, while a missing competition_title hides
     * and clears the competition.
     */
    private void updateMenuState() {
        // request type 901: bonus coefficient and competition info for the menu
        Request request = new Request(901);
        MyLoveRequestManager.getInstance(i())
                .execute(request, new DefaultRequestListener(i()) {
                    @Override
                    public void a(final Request request, final Bundle resultData) {
                        super.a(request, resultData);
                        // UI changes are skipped and only logged when i() is null or n() is false.
                        if (i() == null || !n())
                            logError("Empty activity");
                        else {

                            if (resultData.containsKey("bonus_coef"))
                            {
                                // The default of 1 applies only when the key is present but does
                                // not hold a double, since containsKey was already checked.
                                final double coef = resultData.getDouble("bonus_coef", 1);
                                // Only a coefficient above 1 shows the icon, and only 2, 3 and 4
                                // choose a drawable. For example, 2.5 makes hasBonus visible with
                                // whatever image it already had, and 1 or 0.5 hides it.
                                if (coef > 1f)
                                {
                                    // The overload that takes a Theme is called only from
                                    // Lollipop, API 21, onward, where it exists. Older versions
                                    // use the single-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    {
                                        // Exact double comparison is used, so 2.0 matches but a
                                        // value such as 2.0000001 matches none of the three.
                                        if (coef == 2)
                                            hasBonus.setImageDrawable(j().getDrawable(R.drawable.bonus_2, i().getTheme()));
                                        else if (coef == 3)
                                            hasBonus.setImageDrawable(j().getDrawable(R.drawable.bonus_3, i().getTheme()));
                                        else if (coef == 4)
                                            hasBonus.setImageDrawable(j().getDrawable(R.drawable.bonus_4, i().getTheme()));
                                    } else
                                    {
                                        if (coef == 2)
                                            hasBonus.setImageDrawable(j().getDrawable(R.drawable.bonus_2));
                                        else if (coef == 3)
                                            hasBonus.setImageDrawable(j().getDrawable(R.drawable.bonus_3));
                                        else if (coef == 4)
                                            hasBonus.setImageDrawable(j().getDrawable(R.drawable.bonus_4));
                                    }
                                    hasBonus.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    hasBonus.setVisibility(View.GONE);
                                }
                            }

                            if (resultData.containsKey("competition_title")) {
                                final String title = resultData.getString("competition_title");
                                final String url = resultData.getString("competition_url");

                                // Title and URL are stored before the URL is parsed, so they are
                                // saved even when no id can be taken from the path.
                                AppPreferences.getInstance().setCompetitionTitle(title);
                                AppPreferences.getInstance().setCompetitionUrl(url);

                                // The id is updated only for a path with exactly one segment. A
                                // path of "/123" stores "123", while "/c/123" has two segments and
                                // leaves any earlier stored id in place.
                                final List<String> pathSegments = Uri.parse(url).getPathSegments();
                                if (pathSegments.size() == 1) {
                                    final String id = pathSegments.get(0);
                                    AppPreferences.getInstance().setCompetitionId(id);
                                }

                                competitionVisible = true;
                                if (competitionVisible) {
                                    competitionPanel.setVisibility(View.VISIBLE);
                                    competition.setVisibility(View.VISIBLE);
                                    competition.setText(title);
                                    // The listener captures this response's title and URL and
                                    // checks the connection at click time, not when the response
                                    // arrived.
                                    competition.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!ConnectionUtil.getConnectionType(i()).equalsIgnoreCase("No"))
                                                CompetitionActivity.start(i(), title, url);
                                            else {
                                                String message = j().getString(R.string.error_network_connection_menu);
                                                showErrorDialog(message);
                                            }
                                        }
                                    });
                                } else {
                                    competition.setVisibility(View.GONE);
                                    competitionPanel.setVisibility(View.GONE);
                                }
                            } else {
                                // Without a competition_title, the stored competition is cleared
                                // and both competition views are hidden.
                                competitionVisible = false;
                                AppPreferences.getInstance().clearCompetition();
                                competition.setVisibility(View.GONE);
                                competitionPanel.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Runs updateMenuState first, then passes id 1 with this fragment as callbacks for the
     * counters and id 2 with an anonymous callbacks object for user info.
     */
    private void initLoaders() {
        updateMenuState();
        q().a(1, null, this);

        q().a(2, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(i(), UserInfoContentProvider.contentUri, UserInfoTable.columns, null, null, null);
            }

            @Override
            public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
                // Each row carries a "type" and a "value". Only "name" and "avatar" rows change
                // the UI. If several rows share a type, the last one read wins.
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();
                    while (!data.isAfterLast()) {
                        final String type = data.getString(data.getColumnIndex("type"));
                        final String value = data.getString(data.getColumnIndex("value"));

                        switch (type) {
                            case "name":
                                name.setText(value);
                                break;

                            case "avatar":

                                // A null or empty avatar value falls back to the default avatar
                                // resource chosen from the stored gender instead of loading an
                                // image.
                                if (!TextUtils.isEmpty(value))
                                    ImageLoader.a().displayImage(value, avatar);
                                else
                                    avatar.setImageResource(UserUtil.getDefaultAvatarResource(AppPreferences.getInstance().getGender()));
                                break;
                            default:
                                break;
                        }
                        data.moveToNext();
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });
    }

    /**
     * A positive value is formatted by NumberUtil and shown. Zero or a negative value hides the
     * view only when hideZero is true, and otherwise leaves its text and visibility as they were.
     * For example, a count of 0 with hideZero true makes the badge GONE.
     */
    private void setCounter(final TextView counter, final int value, final boolean hideZero) {
        if (value > 0) {
            counter.setText(String.valueOf(NumberUtil.format(value)));
            counter.setVisibility(View.VISIBLE);
        } else if (hideZero)
            counter.setVisibility(View.GONE);
    }

    /**
     * The intent carries no flags, unlike OpenTabClickListener. When the check fails, the error
     * dialog is shown only if n() is true.
     */
    private void openActivity(final Class activityClass) {
        if (!ConnectionUtil.getConnectionType(i()).equalsIgnoreCase("No") && i() != null) {
            final Intent intent = new Intent(i(), activityClass);
            a(intent);
        } else {
            if (n()) {
                showErrorDialog(j().getString(R.string.error_network_connection_menu));
            }
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loaderCursor, final Cursor data) {
        // Each row carries a "type" and a "count". The cash count is written into the
        // page_cash_string text and shown even when it is zero. The guests, messages and
        // notifications counts go through setCounter and hide at zero.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            while (!data.isAfterLast()) {
                final String type = data.getString(data.getColumnIndex("type"));
                final int count = data.getInt(data.getColumnIndex("count"));

                // Reset to null for every row, so cash rows and rows of unknown type never reach
                // setCounter.
                TextView counterTextView = null;

                switch (type) {
                    case "cash":
                        String value = NumberUtil.format(count);
                        cashCounter.setText(a(R.string.page_cash_string, value));
                        break;
                    case "guests":
                        counterTextView = guestsCounter;
                        break;
                    case "messages":
                        counterTextView = messagesCounter;
                        break;
                    case "notifications":
                        counterTextView = notificationsCounter;
                        break;
                    default:
                        // An unrecognized type is only logged at debug level, and the loop moves
                        // on to the next row.
                        Log.d("MenuFragment", String.format("Found unexpected type: %s", type));
                        break;
                }
                if (counterTextView != null)
                    setCounter(counterTextView, count, true);
                data.moveToNext();
            }
        }
    }

    /**
     * A single OK button with a null listener, so tapping it simply dismisses the dialog.
     */
    void showErrorDialog(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(i());
        bld.setMessage(message);
        bld.setPositiveButton(j().getString(R.string.ok), null);
        bld.create().show();
    }

    /**
     * Logs at error level under the class's simple name, always adding the same fixed prefix to
     * the message.
     */
    void logError(final String message) {
        Log.e(logTag, "MyLove Purchase Error: " + message);
    }

    /**
     * Each call to s() runs the superclass s() first and then repeats initLoaders, which resends
     * request 901 and passes both loader ids again.
     */
    @Override
    public void s() {
        super.s();
        initLoaders();
    }
}
