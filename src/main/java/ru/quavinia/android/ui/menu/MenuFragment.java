/*
 * Builds the main menu screen: a vertical list of fixed rows that open other screens, count badges
 * on some rows, a bonus badge on the cash row, a stories carousel, a paid-features carousel, and
 * extra rows from the server configuration placed by their place strings. onCreateView binds the
 * views and click listeners, onViewCreated creates the carousel layout managers, and
 * onActivityCreated creates the view model, the row generator, the LiveData observers and the
 * repositories. onStart refreshes stories. onResume clears and restarts the Rx subscriptions and
 * network loads, and onStop clears them. The paid carousel uses either a small or a big adapter,
 * and whichever is set decides where VIP time and search position go.
 */
package ru.quavinia.android.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.EventObserver;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.SpacesItemDecoration;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.contest.CompetitionFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.views.CompetitionViewGenerator;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.MenuChatData;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Story;

public class MenuFragment extends NavigationFragment {

    /**
     * Row views bound in onCreateView; click listeners are set on several of them and cleared
     * again in onDestroyView.
     */
    private TextView myAccountView;
    private TextView searchView;
    private TextView sympathyView;
    private TextView favoritesView;
    private TextView notificationsView;
    private TextView helpView;
    private View settingsView;
    private TextView guestsView;
    private TextView guestsCounterView;
    private TextView messagesView;
    private TextView messagesCounterView;
    private TextView notificationsCounterView;
    private TextView cashView;
    private TextView cashCounterView;
    private RecyclerView paidFeaturesRecyclerView;

    /**
     * Container that extra configuration rows are inserted into; every insert index is counted
     * against its direct children, including rows inserted earlier.
     */
    private LinearLayout menuLayout;
    /**
     * These wrapper views are what getInsertIndex2 looks up for the guests, messages, cash and
     * notification anchors, because indexOfChild only finds direct children of menuLayout.
     */
    View messagesLayout;
    View guestsLayout;
    View cashLayout;
    View notificationLayout;
    /**
     * Hosts an embedded CompetitionFragment; when it is null, openChatMenuWebView only logs and
     * opens nothing.
     */
    FrameLayout webViewFrame;
    CompetitionViewGenerator competitionViewGenerator;
    private RecyclerView storiesRecyclerView;

    /**
     * Cleared at the start of onResume and in onStop, so repeated resumes do not stack duplicate
     * counter and bonus subscriptions.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private MenuViewModel viewModel;
    private MenuAdapter storiesAdapter;
    /**
     * paidAdapter and paidAdapterBig are swapped by showStories; code that updates them checks
     * paidAdapter first, so when both are set the small adapter gets the update.
     */
    private PaidMenuAdapter paidAdapter = null;
    private PaidMenuAdapterBig paidAdapterBig = null;
    private LinearLayoutManager storiesLayoutManager;
    LinearLayoutManager paidLayoutManager;
    /**
     * State shared by successive "index:" placements within one configuration pass; it is reset to
     * -1 and 0 before each pass.
     */
    int lastPlaceIndex;
    int placeShift;
    CompetitionFragment competitionFragment;

    private CounterRepository counterRepository;
    private UserInfoRepository userInfoRepository;
    private UtilRepository utilRepository;
    /**
     * Locale code captured when the view is created; onResume compares it with the stored
     * preference to detect a language change.
     */
    String langSymbol;

    private void observeBonusRate() {
        // distinctUntilChanged drops an emission equal to the previous one, and the filters drop
        // values that arrive while the fragment is detached or that have no amount, so only a
        // changed amount reaches the badge.
        disposables.add(utilRepository.observeBonus().distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter(bonus -> isAdded())
            .filter(bonus -> bonus != null)
            .filter(bonus -> bonus.getAmount() != null)
            .subscribe(bonus -> updateBonusBadge2(bonus.getAmount()), LogUtils::logException));
    }

    private void observeCounters() {
        // Each emission is a list of counters sent to the view that matches each key; errors go to
        // Crashlytics and end this subscription until the next onResume subscribes again.
        disposables.add(counterRepository.getCounters()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(counters -> {
                for (Counter counter : counters) {
                    TextView counterView = null;
                    switch (counter.key) {
                        case "guests":
                            counterView = guestsCounterView;
                            break;
                        case "messages":
                            counterView = messagesCounterView;
                            break;
                        case "notifications":
                            counterView = notificationsCounterView;
                            break;
                        // Cash is written straight to its view and never goes through
                        // showCounterValue, so its text is set and its visibility untouched even
                        // for a count of 0.
                        case "cash":
                            Resources resources = cashCounterView.getResources();
                            // The count is both the plural selector and the format argument, so a
                            // count of 1 picks the singular form and a count of 5 picks the plural
                            // form for 5.
                            CharSequence counterText = resources.getQuantityString(R.plurals.coins, counter.count, counter.count);
                            cashCounterView.setText(counterText);
                            break;
                        default:
                            // Unknown keys are only logged and leave counterView null, so no view
                            // changes for them.
                            FirebaseCrashlytics.getInstance().log("3 ) MenuFragment: " + String.format("Found unexpected type: %s", counter.key));
                            break;
                    }
                    // counterView is still null here for cash and unknown keys, which were handled
                    // or skipped above.
                    if (null != counterView) {
                        showCounterValue(counterView, counter.count);
                    }
                }
            }, FirebaseCrashlytics.getInstance()::recordException));
    }

    /**
     * Turns a bonus multiplier into an end drawable on the cash row: rates 2 to 5 pick the
     * matching badge, for example 3 gives ic_menu_bonus_x3. A rate of 1 or less leaves
     * bonusContour null and so removes any badge.
     */
    private void updateBonusBadge2(int rate) {
        Log.d("MenuFragment", "--------> updateBonusBadge() rate = " + rate + " (MenuFragment)");
        VectorDrawableCompat bonusContour = null;
        if (rate > 1) {
            boolean isDrawableBonus = false;
            int bonusID = 0;
            switch (rate) {
                case 2:
                    bonusID = R.drawable.ic_menu_bonus_x2;
                    isDrawableBonus = true;
                    break;
                case 3:
                    bonusID = R.drawable.ic_menu_bonus_x3;
                    isDrawableBonus = true;
                    break;
                case 4:
                    bonusID = R.drawable.ic_menu_bonus_x4;
                    isDrawableBonus = true;
                    break;
                case 5:
                    bonusID = R.drawable.ic_menu_bonus_x5;
                    isDrawableBonus = true;
                    break;
                default:
                    // Unsupported rate: keep the current badge
                    return;
            }
            if (isDrawableBonus) {
                Log.d("MenuFragment", "-----------> setDrawableBonus() true");
                // VectorDrawableCompat loads the vector resource; the null theme means theme
                // attributes in the drawable are not resolved against the fragment's theme.
                bonusContour = VectorDrawableCompat.create(getResources(), bonusID, null);
            }
        } else {
            Log.e("MenuFragment", "-----------> setDrawableBonus() false");
        }
        // Only the end slot is set and start, top and bottom are passed as null, so any drawable
        // already in those slots is removed; the end slot falls on the right in left-to-right
        // layouts and on the left in right-to-left ones.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(cashView, null, null, bonusContour, null);
    }

    /**
     * Passes the search position to whichever paid adapter exists: the interval when the flag is
     * true, otherwise 0. The interval may be null, since the view model observer passes
     * pair.second unchanged. Nothing happens while neither adapter has been created.
     */
    private void applyPaidMenuValue(Integer interval, boolean value) {
        if (paidAdapter != null) {
            paidAdapter.setUpPosition(value ? interval : Integer.valueOf(0));
        } else if (paidAdapterBig != null) {
            paidAdapterBig.setUpPosition(value ? interval : Integer.valueOf(0));
        }
    }

    /**
     * Inserts one configuration row into menuLayout. Items whose place is "page" (any case) are
     * skipped here. The index is worked out before the view is built, and the same index is passed
     * to the generator. The index parameter is only logged.
     */
    private void addAdditionalMenuItem2(final MenuChatData menuItem, int index) {
        Log.d("MenuFragment", "----------> addAdditionalMenuItem() menuItem.title = " + menuItem.getTitle() +
                " | place = " + menuItem.getPlace() + " | index = " + index);

        Log.d("MenuFragment", "------------> menuLinearLayout.getChildCount() = " + menuLayout.getChildCount());
        if (!menuItem.getPlace().equalsIgnoreCase("page")) {
            int menuItemIndex = getInsertIndex2(menuItem.getPlace());
            Log.d("MenuFragment", "------------> menuItemIndex = " + menuItemIndex);
            // The click handler keeps a reference to menuItem, so each row opens its own title and
            // URL.
            ConstraintLayout btnAdditionalMenu = competitionViewGenerator.createMenuLayout(menuItem, view -> openChatMenuWebView(menuItem), false, menuItemIndex, true);
            menuLayout.addView(btnAdditionalMenu, menuItemIndex);
        }
    }

    /**
     * Opens a configured row's page. An offline connection (type "No") shows a toast. An item
     * whose web view data carries a bundle opens inside webViewFrame, and any other item starts
     * CompetitionActivity.
     */
    private void openChatMenuWebView(MenuChatData menuItem) {
        Log.d("MenuFragment", "------------> chatMenuWebViewClicked() title = " + menuItem.getTitle() + " | url = " + menuItem.getUrl());
        if (webViewFrame != null) {
            Log.d("MenuFragment", "------------> click open webView SUCCESSFUL");

            if (!ConnectionUtil.getConnectionType(getContext()).equalsIgnoreCase("No")) {

                if (menuItem.getWebView() != null && menuItem.getWebView().getBundle() != null) {
                    webViewFrame.setVisibility(View.VISIBLE);
                    // The new fragment is stored in competitionFragment for handleBackPress and
                    // closeWebViewFrame2, and is given its data and layout frame before it is
                    // handed to replaceFragment.
                    competitionFragment = CompetitionFragment.newInstance(menuItem.getTitle(), menuItem.getUrl(), "", true, true);
                    competitionFragment.setMenuChatData2(menuItem);
                    competitionFragment.applyLayout(webViewFrame);
                    ActivityUtils.replaceFragment(getParentFragmentManager(), webViewFrame.getId(), competitionFragment, null);
                }

                else {
                    CompetitionActivity.start(getActivity(), menuItem.getTitle(), menuItem.getUrl());
                }

            } else {
                ToastHelper.showToastRes(getContext(), R.string.error_network_connection_menu);
            }
        }
        else {
            Log.e("MenuFragment", "------------> click open webView ERROR webViewFrame is null !");
        }
    }

    /**
     * Returns the text after the first colon, for example "after:cash" gives "cash"; with no
     * colon, indexOf gives -1 and the whole string is returned.
     */
    private String extractPlaceArgument(String place) {
        return place.substring(place.indexOf(":") + 1);
    }

    /**
     * "index:3" gives 3. "index:", "index:x" and "index:-2" give -1, because isNumeric rejects the
     * minus sign and the empty check is needed since isNumeric returns true for "". A digit string
     * beyond int range makes parseInt throw.
     */
    private int parseIndexArgument(String place) {
        String strIndex = place.substring(place.indexOf(":") + 1);
        return !strIndex.isEmpty() && isNumeric(strIndex) ? Integer.parseInt(strIndex) : -1;
    }

    /**
     * Maps a place string to an index in menuLayout. "top" and "bottom" are compared ignoring
     * case. The other forms are found with case-sensitive contains, tested in the order after,
     * before, index. Anything else leaves element empty, so the row goes to index 0.
     */
    private int getInsertIndex2(String place) {
        Log.d("MenuFragment", "-----------> getInsertIndex() place = " + place);
        if (place.equalsIgnoreCase("top")) {
            return 0;
        } else if (place.equalsIgnoreCase("bottom")) {
            return menuLayout.getChildCount();
        } else {
            int childElementIndex = 0;
            int menuItemIndex;
            boolean isAfter = false;
            String element = "";

            if (place.contains("after")) {
                element = extractPlaceArgument(place);
                isAfter = true;

            } else if (place.contains("before")) {
                element = extractPlaceArgument(place);

            } else if (place.contains("index")) {
                // Items in one pass come in reverse list order. The first "index:" item sets
                // lastPlaceIndex. A later item with a larger index raises placeShift and is moved
                // down by it: with 2 handled first and then 5, the second gets 5 + 1 = 6. An item
                // with a smaller or equal index keeps its own value.
                int contestIndex = parseIndexArgument(place);

                // When the first parsed index is -1, lastPlaceIndex stays -1, so the next "index:"
                // item is again treated as the first.
                if (lastPlaceIndex == -1) {
                    lastPlaceIndex = contestIndex;
                    Log.d("MenuFragment", "---------- placeIndex #1 = " + lastPlaceIndex);
                } else {
                    if (contestIndex > lastPlaceIndex) {
                        lastPlaceIndex = contestIndex;
                        ++placeShift;
                        contestIndex = lastPlaceIndex + placeShift;
                        Log.d("MenuFragment", "---------- placeIndex #2 = " + contestIndex);
                    } else {
                        Log.d("MenuFragment", "---------- placeIndex #3 = " + contestIndex);
                    }
                }
                // Clamps to the valid range: negative values give 0 (childElementIndex is still 0
                // here), and values past the child count append; with 4 children, 6 becomes 4.
                return contestIndex >= 0 ? contestIndex > menuLayout.getChildCount() ? menuLayout.getChildCount() : contestIndex : childElementIndex;
            }

            // indexOfChild returns -1 when the view is not a direct child of menuLayout. "after"
            // then yields 0, and "before" yields -1, which is clamped to 0.
            switch (element) {
                case "my_account":
                    childElementIndex = menuLayout.indexOfChild(myAccountView);
                    break;
                case "search":
                    childElementIndex = menuLayout.indexOfChild(searchView);
                    break;
                case "sympathy":
                    childElementIndex = menuLayout.indexOfChild(sympathyView);
                    break;
                case "guests":
                    childElementIndex = menuLayout.indexOfChild(guestsLayout);
                    break;
                case "help":
                    childElementIndex = menuLayout.indexOfChild(helpView);
                    break;
                case "messages":
                    childElementIndex = menuLayout.indexOfChild(messagesLayout);
                    Log.d("MenuFragment", "-----------> get for 'messages' childElementIndex = " + childElementIndex);
                    break;
                // The anchor name here is the singular "notification", unlike the counter key
                // "notifications".
                case "notification":
                    childElementIndex = menuLayout.indexOfChild(notificationLayout);
                    break;
                case "settings":
                    childElementIndex = menuLayout.indexOfChild(settingsView);
                    break;
                case "favorites":
                    childElementIndex = menuLayout.indexOfChild(favoritesView);
                    break;
                case "cash":
                    childElementIndex = menuLayout.indexOfChild(cashLayout);
                    Log.d("MenuFragment", "-----------> get for 'cash' childElementIndex = " + childElementIndex);
                    break;
            }

            if (isAfter) {
                // Places the row directly below the anchor: cash at child 6 gives 7.
                menuItemIndex = childElementIndex + 1;

            } else {
                // For "before:X" the insert index is X's own index, so X at child 4 gives 4 and
                // X moves down one slot. If the element name is not matched, childElementIndex
                // stays 0. Then "after" gives 1 and "before" gives 0.
                menuItemIndex = childElementIndex;
            }
            Log.d("MenuFragment", "------------> element = " + element + " | childElementIndex = " + childElementIndex + " | menuItemIndex = " + (menuItemIndex<0 ? 0 : menuItemIndex) + " | isAfter = " + isAfter);
            return menuItemIndex<0 ? 0 : menuItemIndex;
        }
    }

    /**
     * Checks whether each carousel shows its first item fully before the new data is shown, so the
     * check reflects where the user had scrolled. findFirstCompletelyVisibleItemPosition gives -1
     * (NO_POSITION) when no item is fully visible, for example on an empty list, and that counts
     * as not at the start.
     */
    private void resetStoriesScroll(Resource<List<Story>> stories) {
        boolean resetScrollStories = storiesLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
        boolean resetScrollPaidStories = paidLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;

        // Data is shown for any status when present, for example cached items while loading, but
        // the scroll back is limited to SUCCESS.
        if (stories.data != null) {
            showStories(stories.data);
        }

        if (resetScrollStories && (stories.status == Resource.Status.SUCCESS)) {
            // Posting 100 ms later lets the RecyclerView lay out the items just submitted before
            // the smooth scroll starts.
            storiesRecyclerView.postDelayed(() -> storiesRecyclerView.smoothScrollToPosition(0), 100);
        }

        if (resetScrollPaidStories && (stories.status == Resource.Status.SUCCESS)) {
            paidFeaturesRecyclerView.postDelayed(() -> paidFeaturesRecyclerView.smoothScrollToPosition(0), 100);
        }
    }

    /**
     * Returns true only if every character is a digit, so "12" passes and "-1" or "1a" fail. An
     * empty string passes because the loop never runs. Character.isDigit also accepts non-ASCII
     * digits, which Integer.parseInt accepts too.
     */
    public static boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends request type 209 through the shared request manager. The result's "user" parcelable
     * updates the user repository: the avatar only while the fragment still has a context, while
     * the search flag and place are stored in any case.
     */
    private void loadUserInfo() {
        Request requestUserInfoByGUID = new Request(209);

        MyLoveRequestManager manager = MyLoveRequestManager.getInstance(getActivity());
        manager.execute(requestUserInfoByGUID, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                UserOwner user = resultData.getParcelable("user");
                if (user != null) {
                    Context context = MenuFragment.this.getContext();
                    if (context != null) {
                        userInfoRepository.setAvatar(user.getAvatar180());
                    }
                    userInfoRepository.setInSearch(user.isInSearch());
                    // The repository's place value is taken from the user's views count.
                    userInfoRepository.setPlace(user.getViewsCount());
                }
            }
        });
    }

    /**
     * Requests VIP status (type 275) and sends the "interval" result to whichever paid adapter
     * exists. A missing key sends 0. When neither adapter exists yet, the result is dropped until
     * the next onResume asks again.
     */
    private void loadVipStatus() {
        List<Request> requests = new LinkedList<>();
        requests.add(new Request(275));
        try {
            MyLoveRequestManager.getInstance(getActivity()).execute(requests, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    // The callback can arrive after the fragment has been detached; isAdded stops
                    // it from touching adapters in that case.
                    if (isAdded()) {
                        switch (request.getRequestType()) {
                            case 275:
                                if (resultData.containsKey("interval")) {
                                    if (paidAdapter != null) {
                                        paidAdapter.setVipRemainingTime(resultData.getInt("interval"));
                                    } else if (paidAdapterBig != null) {
                                        // The big adapter takes the same interval value through
                                        // setVipCardDays.
                                        paidAdapterBig.setVipCardDays(resultData.getInt("interval"));
                                    }
                                } else {
                                    if (paidAdapter != null) {
                                        paidAdapter.setVipRemainingTime(0);
                                    } else if (paidAdapterBig != null) {
                                        paidAdapterBig.setVipCardDays(0);
                                    }
                                }
                                break;
                        }
                    }
                }

                @Override
                public void onRequestCustomError(Request request, Bundle resultData) {
                    super.onRequestCustomError(request, resultData);
                    // Server-side errors are only recorded in Crashlytics; no message is shown to
                    // the user.
                    FirebaseCrashlytics.getInstance().log("6 ) GetVIP status error: " + resultData.getString("error_message"));
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while submitting the request; results and errors that
            // arrive later go through the listener.
            LogUtils.logException(e);
        }
    }

    /**
     * A positive count is written and shown, for example 3 gives "3". Zero or a negative count
     * hides the view with GONE and leaves its old text in place.
     */
    private void showCounterValue(TextView counterView, int counterValue) {
        int visibility = counterValue > 0 ? View.VISIBLE : View.GONE;
        if (visibility == View.VISIBLE) {
            String value = String.valueOf(counterValue);
            counterView.setText(value);
        }
        counterView.setVisibility(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing before resubscribing keeps only one set of counter and bonus subscriptions
        // alive after repeated resumes.
        disposables.clear();

        loadVipStatus();
        loadUserInfo();
        observeCounters();
        observeBonusRate();

        if (getContext() != null) {
            String oldLangSymbol = langSymbol;
            String currentLangSymbol = AppPreferences.getInstance().getLocale();
            Log.d("MenuFragment", "----------> onResume() oldLangSymbol = " + oldLangSymbol + " | currentLangSymbol = " + currentLangSymbol);

            // The early return comes after the loads and subscriptions above, so they run on every
            // resume whether or not the language changed.
            if (oldLangSymbol == null || oldLangSymbol.equals(currentLangSymbol)) {
                Log.e("MenuFragment", "----------> lang update not need");
                return;
            }

            if (getActivity() != null) {

                if (getContext() != null) {
                    ActivityUtils.setLocale(getContext(), currentLangSymbol);
                }
                // langSymbol is updated before the refresh, so a later resume with the same locale
                // takes the early return.
                langSymbol = currentLangSymbol;

                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                Log.d("MenuFragment", "-------------> updateFragment success");
                // Refreshing the fragment through a transaction rebuilds its view, so its texts
                // are read again in the new locale.
                ActivityUtils.refreshFragment(fragmentTransaction, this);

                viewModel.refreshVisitors();

            } else {
                Log.e("MenuFragment", "-------------> updateFragment err: getActivity() is null !");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; the result arrives through the getStories observer set up in
        // onActivityCreated.
        viewModel.refreshStories();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends only the Rx subscriptions. Request-manager calls are not tied to disposables, so
        // their listeners check isAdded or the context instead.
        disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout managers are created once per view here, after onCreateView has bound the
        // lists, and are attached in showStories. The decorations are added to lists that
        // onCreateView has just created, so they are added once per list.
        storiesLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        paidLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        storiesRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.base_20dp), 0, 1, false, true));
        paidFeaturesRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.base_20dp), 0, 1, false, true));
    }

    /**
     * competitionFragment is set only by openChatMenuWebView, so this needs an embedded page to
     * have been opened first.
     */
    public void closeWebViewFrame2() {
        Log.d("MenuFragment", "------------> closeWebViewFrame()");
        competitionFragment.closeWebView();
        Log.d("MenuFragment", "------------> finish WebView");
    }

    public boolean handleBackPress() {
        // Reports true only when an embedded fragment exists and says its web view is open; it
        // does not close anything itself.
        return null != competitionFragment && competitionFragment.isWebViewOpen();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the configuration observer below, which needs it to build inserted rows.
        competitionViewGenerator = new CompetitionViewGenerator(getContext());
        // not compact: a row's badge stands at the row's end, not right after its title
        competitionViewGenerator.setAlignBundleToMenu(false);

        Context context = getContext();

        // The view model is scoped to this fragment and keeps its data across view rebuilds, such
        // as the refresh done when the language changes.
        viewModel = ViewModelProviders.of(this, Injection.provideViewModelFactory()).get(MenuViewModel.class);
        // When the profile event fires, a toast is shown and the user info is loaded again so the
        // repository picks up the new state.
        viewModel.getProfileEvent().observe(getViewLifecycleOwner(), new EventObserver<>(resource -> {
            ToastHelper.showToastRes(getContext(), R.string.your_profile_in_search);
            loadUserInfo();
            return null;
        }));

        viewModel.getSearchAndPlace().observe(getViewLifecycleOwner(), pair -> {
            // first is the search flag and second the position; a missing flag skips the update.
            if (pair == null || pair.first == null) {
                return;
            }
            applyPaidMenuValue(pair.second == null ? null : pair.second, pair.first);
        });

        viewModel.getStories().observe(getViewLifecycleOwner(), stories -> {
            if (stories == null) {
                return;
            }
            Log.d("MenuFragment", "------------> getStories().observe");
            resetStoriesScroll(stories);
        });

        // Visitors and stories both go through resetStoriesScroll, so either list refreshes both
        // carousels.
        viewModel.getVisitors().observe(getViewLifecycleOwner(), stories -> {
            if (stories == null) {
                return;
            }
            Log.d("MenuFragment", "-----------> getUpdatedStories().observe");
            resetStoriesScroll(stories);
        });

        // Bound to the view lifecycle, so a rebuilt view gets the latest configuration again and
        // its rows are inserted into the new, empty menuLayout.
        Application.getInstance().getUtilConfiguration().observe(getViewLifecycleOwner(), utilResponse -> {
            if (utilResponse == null) {
                return;
            }
            if (utilResponse.getData() != null) {
                Log.d("MenuFragment", "-----------> observe utilConfiguration SUCCESS");
                List<MenuChatData> menuChatDataList = utilResponse.getData().getMenu();
                if (menuChatDataList != null && menuChatDataList.size() > 0) {
                    lastPlaceIndex = -1;
                    placeShift = 0;
                    // Items are inserted from last to first. With two "top" items A then B, B goes
                    // to 0 first, then A goes to 0 above it, which keeps the list order.
                    for (int i = menuChatDataList.size() - 1; i >= 0; i--) {
                        addAdditionalMenuItem2(menuChatDataList.get(i), i);
                    }
                }

            } else if (utilResponse.getError() != null) {

                if (utilResponse.getError().getMessage() != null) {
                    Log.d("MenuFragment", "-----------> observe utilConfiguration ERROR msg = " + utilResponse.getError().getMessage());

                } else {
                    Log.d("MenuFragment", "-----------> observe utilConfiguration ERROR");
                }
            }
        });

        // Assigned here, before onResume first runs in the fragment lifecycle, since the loads and
        // subscriptions started in onResume use them.
        counterRepository = Injection.provideCounterRepository();
        userInfoRepository = Injection.provideUserInfoRepository();
        utilRepository = Injection.provideUtilRepository(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_menu, container, false);

        // Recorded with each new view, including the view rebuilt after a language change.
        langSymbol = AppPreferences.getInstance().getLocale();

        storiesRecyclerView = v.findViewById(R.id.header);
        paidFeaturesRecyclerView = v.findViewById(R.id.headerPaidFeatures);

        v.findViewById(R.id.contest_layout);
        myAccountView = v.findViewById(R.id.my_account);
        searchView = v.findViewById(R.id.search);
        sympathyView = v.findViewById(R.id.sympathy);
        guestsView = v.findViewById(R.id.guests);
        guestsCounterView = v.findViewById(R.id.menu_guests_counter);
        helpView = v.findViewById(R.id.help);
        messagesView = v.findViewById(R.id.messages);
        messagesCounterView = v.findViewById(R.id.menu_messages_counter);
        settingsView = v.findViewById(R.id.settings);
        favoritesView = v.findViewById(R.id.favorites);
        notificationsView = v.findViewById(R.id.notifications);
        notificationsCounterView = v.findViewById(R.id.menu_notifications_counter);
        cashView = v.findViewById(R.id.cash);
        cashCounterView = v.findViewById(R.id.cash_counter);
        menuLayout = v.findViewById(R.id.menu_linear_layout);
        messagesLayout = v.findViewById(R.id.messages_layout);
        guestsLayout = v.findViewById(R.id.guests_layout);
        cashLayout = v.findViewById(R.id.cash_layout);
        notificationLayout = v.findViewById(R.id.notification_layout);
        webViewFrame = v.findViewById(R.id.web_view_frame);

        myAccountView.setOnClickListener(view -> {
            // Without a stored login, the tap does nothing.
            if (AppPreferences.getInstance().getLogin() != null) {
                MenuFragmentDirections.ActionMainMenuToProfile action = MenuFragmentDirections.actionMainMenuToProfile(AppPreferences.getInstance().getLogin());
                Navigation.findNavController(view).navigate(action);
            }
        });

        searchView.setOnClickListener(view -> {
            // Search and sympathy store a selected tab before navigating; search stores tab 1 and
            // navigates to 1, while sympathy stores tab 2 and navigates to 0.
            AppPreferences.getInstance().setSelectedTab(1);
            navigateTo(1);
        });

        sympathyView.setOnClickListener(view -> {
            AppPreferences.getInstance().setSelectedTab(2);
            navigateTo(0);
        });

        messagesView.setOnClickListener(view -> navigateTo(2));

        guestsView.setOnClickListener(view -> {
            NavDirections visitorsAction = MenuFragmentDirections.actionMainMenuToVisitorsFragment();
            // Uses the fragment's root view rather than the tapped view to find the navigation
            // controller.
            Navigation.findNavController(getView()).navigate(visitorsAction);
        });

        cashLayout.setOnClickListener(view -> CashActivity.start(this));

        favoritesView.setOnClickListener(view -> Navigation.findNavController(view).navigate(R.id.action_main_menu_to_category));

        notificationsView.setOnClickListener(view -> Navigation.findNavController(view).navigate(R.id.action_main_menu_to_notifications));

        settingsView.setOnClickListener(view -> {
            if (getContext() != null) {
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
            }
        });

        helpView.setOnClickListener(v1 -> FeedbackCategoriesActivity.start(v1.getContext()));

        AndroidUtils.applyRootPadding(v, R.id.root_layout);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the click listeners set in onCreateView on these views; their lambdas capture
        // the fragment.
        myAccountView.setOnClickListener(null);
        searchView.setOnClickListener(null);
        guestsView.setOnClickListener(null);
        favoritesView.setOnClickListener(null);
        notificationsView.setOnClickListener(null);
        settingsView.setOnClickListener(null);
        helpView.setOnClickListener(null);
    }

    /**
     * Setup {@link RecyclerView} or hide it depending on the stories.
     *
     */
    public void showStories(List<Story> stories) {
        // stories must not be null; the caller passes it only after checking. A non-empty list
        // shows both carousels with the small paid adapter placed under the stories. An empty list
        // hides the stories and switches to the big adapter.
        if (stories.size() > 0) {
            storiesRecyclerView.setVisibility(View.VISIBLE);
            paidFeaturesRecyclerView.setVisibility(View.VISIBLE);
            // The stories and small paid adapters are kept once created, so later emissions reuse
            // them.
            if (storiesAdapter == null) {
                storiesAdapter = new MenuAdapter(new MenuStoryListener(this));
            }
            if (paidAdapter == null) {
                paidAdapter = new PaidMenuAdapter(() -> viewModel.refresh());
            }
            storiesRecyclerView.setLayoutManager(storiesLayoutManager);
            storiesRecyclerView.setAdapter(storiesAdapter);
            storiesAdapter.submitStories(stories, viewModel.getMaxStories());
            paidFeaturesRecyclerView.setLayoutManager(paidLayoutManager);
            paidFeaturesRecyclerView.setAdapter(paidAdapter);
            Resources resources = getResources();
            // Converts 65 dp to pixels for the minimum height, for example 130 px at density 2.0;
            // the cast drops any fraction.
            float height77 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, resources.getDisplayMetrics());
            float dimensionTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.getDisplayMetrics());

            ConstraintLayout.LayoutParams paramsPaid = (ConstraintLayout.LayoutParams) paidFeaturesRecyclerView.getLayoutParams();
            paramsPaid.topMargin = (int) dimensionTopMargin;
            // Anchors the paid list to the bottom of the stories list, with the 20 dp top margin
            // below it.
            paramsPaid.topToBottom = R.id.header;
            paidFeaturesRecyclerView.setLayoutParams(paramsPaid);
            paidFeaturesRecyclerView.setMinimumHeight((int) height77);
        } else {
            Log.d("MenuFragment", "-------> show only paid stories");
            storiesRecyclerView.setVisibility(View.GONE);
            paidFeaturesRecyclerView.setVisibility(View.VISIBLE);
            // Dropping the small adapter sends later search-position and VIP updates to
            // paidAdapterBig, which is rebuilt on each empty emission.
            paidAdapter = null;
            paidAdapterBig = new PaidMenuAdapterBig(() -> viewModel.refresh(), getContext());
            Resources resources = getResources();
            // Taller minimum height for the big cards: 165 dp is 495 px at density 3.0.
            float height160 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165f, resources.getDisplayMetrics());
            float dimensionTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.getDisplayMetrics());

            ConstraintLayout.LayoutParams paramsPaid = (ConstraintLayout.LayoutParams) paidFeaturesRecyclerView.getLayoutParams();
            paramsPaid.topMargin = (int) dimensionTopMargin;
            paidFeaturesRecyclerView.setLayoutParams(paramsPaid);
            paidFeaturesRecyclerView.setMinimumHeight((int) height160);
            paidFeaturesRecyclerView.setAdapter(paidAdapterBig);
            paidFeaturesRecyclerView.setLayoutManager(paidLayoutManager);
        }
        paidFeaturesRecyclerView.invalidate();
    }
}
