package ru.quavinia.android.ui.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.fragment.NavHostFragment;

import com.dating.mylove.R;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.NavigationListener;
import ru.quavinia.android.ui.menu.MenuFragmentDirections;
import ru.quavinia.android.ui.search.MainSearchFragment;
import ru.quavinia.android.ui.search.MainSympathyFragment;
import ru.quavinia.android.ui.visitors.VisitorsFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.vo.Counter;

/**
 * The main screen: its tabs are guests (0), home (1: search or sympathy, as the stored home page
 * says), messages (2) and the menu (4), each kept alive in the fragment manager under its tab
 * number and shown when its tab is selected. The tabs carry the counters' badges (new guests,
 * unread messages, notifications), and the realtime channel runs while the screen is shown.
 */
public class NavigationActivity extends CometActivity implements NavigationListener {

    static final String EXTRA_TAB = "tab";
    static final String EXTRA_PROFILE = "open_profile";

    public static final int TAB_GUESTS = 0;
    public static final int TAB_HOME = 1;
    public static final int TAB_MESSAGES = 2;
    public static final int TAB_MENU = 4;

    private BottomNavigationView tabsView;
    private int currentTab = -1;
    private NavigationViewModel viewModel;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static Intent createIntent(Context context, int tab) {
        return new Intent(context, NavigationActivity.class).putExtra(EXTRA_TAB, tab);
    }

    /** The intent that a back stack starts with: the main screen on that tab. */
    public static Intent createTabIntent(Context context, int tab) {
        return createIntent(context, tab);
    }

    /** The main screen on the menu tab, with the user's own profile open on it. */
    public static Intent createProfileIntent(Context context) {
        return createIntent(context, TAB_MENU).putExtra(EXTRA_PROFILE, true);
    }

    public static void start(Context context, int tab) {
        context.startActivity(createIntent(context, tab));
    }

    /** After a login or registration: the main screen replaces the whole task. */
    public static void startWithTab(Activity activity, int tab) {
        activity.startActivity(createIntent(activity, tab)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /** The main screen, and over it the web page that could not be shown natively. */
    public static void startWithWebUri(Context context, Uri uri) {
        context.startActivity(createIntent(context, TAB_HOME).setData(uri));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        viewModel = ViewModelProviders.of(this, Injection.provideNavigationViewModelFactory(this)).get(NavigationViewModel.class);

        tabsView = findViewById(R.id.bottom_navigation);
        tabsView.setOnItemSelectedListener(item -> {
            showTab(tabOf(item));
            return true;
        });
        // a second tap on the messages tab brings its list back to the newest
        tabsView.setOnItemReselectedListener(item -> {
            if (tabOf(item) == TAB_MESSAGES) {
                viewModel.sendNavigationEvent();
            }
        });

        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(EXTRA_TAB, -1);
        }
        handleIntent(getIntent(), savedInstanceState == null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        disposables.add(Injection.provideCounterRepository().getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCounters, Throwable::printStackTrace));
    }

    @Override
    protected void onPause() {
        super.onPause();
        disposables.clear();
    }

    /** The badges: new guests on the guests tab, unread messages, notifications on the menu. */
    private void showCounters(List<Counter> counters) {
        for (Counter counter : counters) {
            switch (counter.key) {
                case "guests":
                    showBadge(R.id.tab_guests, counter.count);
                    break;
                case "messages":
                    showBadge(R.id.tab_messages, counter.count);
                    break;
                case "notifications":
                    showBadge(R.id.tab_menu, counter.count);
                    break;
                default:
                    break;
            }
        }
    }

    private void showBadge(int itemId, int count) {
        if (count > 0) {
            BadgeDrawable badge = tabsView.getOrCreateBadge(itemId);
            badge.setNumber(count);
            badge.setVisible(true);
        } else {
            tabsView.removeBadge(itemId);
        }
    }

    public BadgeDrawable getBadge(int tab) {
        return tabsView.getBadge(itemOf(tab));
    }

    /** The menu's shortcuts: 0 the sympathy page, 1 the search page (both on the home tab), 2 messages. */
    @Override
    public void onNavigate(int destinationID) {
        int page = AppPreferences.getInstance().getHomeScreenPage();
        int tab = storeShortcutPage(destinationID);
        if (AppPreferences.getInstance().getHomeScreenPage() != page) {
            Fragment home = getSupportFragmentManager().findFragmentByTag(tagOf(TAB_HOME));
            if (home != null) {
                getSupportFragmentManager().beginTransaction().remove(home).commitNow();
            }
            if (currentTab == TAB_HOME) {
                currentTab = -1;
            }
        }
        selectTab(tab);
    }

    /** The tab that a menu shortcut opens; a home page's shortcut also stores its page (2 sympathy, 1 search) as the home page. */
    public static int storeShortcutPage(int destinationID) {
        if (destinationID == TAB_MESSAGES) {
            return TAB_MESSAGES;
        }
        AppPreferences.getInstance().setHomeScreenPage(destinationID == 0 ? 2 : 1);
        return TAB_HOME;
    }

    @Override
    public void onFragmentStart(NavigationFragment fragment) {
        // the shown tab keeps its own toolbar; nothing to follow here
    }

    /** Up on a screen that a tab opened in its place is Back, as on the other screens (activities.base.BaseActivity). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB, currentTab);
    }

    private void handleIntent(Intent intent, boolean fresh) {
        int tab = fresh || currentTab < 0 ? intent.getIntExtra(EXTRA_TAB, TAB_HOME) : currentTab;
        selectTab(tab);
        if (fresh && intent.getBooleanExtra(EXTRA_PROFILE, false)) {
            ((NavHostFragment) getSupportFragmentManager().findFragmentByTag(tagOf(TAB_MENU))).getNavController()
                    .navigate(R.id.profile, MenuFragmentDirections.actionMainMenuToProfile(AppPreferences.getInstance().getLogin()).getArguments());
        }
        if (fresh && intent.getData() != null) {
            openWebUri(intent.getData());
        }
    }

    /** Selects the tab (an unknown number selects home) as if the user had tapped it. */
    public void selectTab(int tab) {
        int itemId = itemOf(tab);
        if (tabsView.getSelectedItemId() == itemId && currentTab == tab) {
            return;
        }
        tabsView.setSelectedItemId(itemId);
        showTab(tabOf(tabsView.getMenu().findItem(itemId)));
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void showTab(int tab) {
        if (tab == currentTab && getSupportFragmentManager().findFragmentByTag(tagOf(tab)) != null) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().startsWith("tab_")) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagOf(tab));
        if (fragment == null) {
            fragment = createTabFragment(tab);
            if (fragment != null) {
                transaction.add(R.id.nav_content, fragment, tagOf(tab));
            }
        } else {
            transaction.show(fragment);
        }
        // the shown tab's navigation host takes Back, so a screen opened in its place goes back to the tab's start
        transaction.setPrimaryNavigationFragment(fragment);
        transaction.commitNow();
        currentTab = tab;
    }

    /**
     * The fragment of each tab: guests and history, the home page (search or sympathy, as the
     * stored home page says), the messages' contacts on the inbox with the chat filter that they
     * open, and the menu with the screens it opens in place (each tab's navigation graph).
     */
    protected Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_GUESTS:
                return new VisitorsFragment();
            case TAB_HOME:
                return AppPreferences.getInstance().getHomeScreenPage() == 2 ? new MainSympathyFragment() : new MainSearchFragment();
            case TAB_MESSAGES:
                return NavHostFragment.create(R.xml.nav_chats);
            default:
                return NavHostFragment.create(R.xml.nav_menu);
        }
    }

    private void openWebUri(Uri uri) {
        NavigationUtils.openInChrome(this, uri);
    }

    private static String tagOf(int tab) {
        return "tab_" + tab;
    }

    private static int itemOf(int tab) {
        switch (tab) {
            case TAB_GUESTS:
                return R.id.tab_guests;
            case TAB_MESSAGES:
                return R.id.tab_messages;
            case TAB_MENU:
                return R.id.tab_menu;
            default:
                return R.id.tab_home;
        }
    }

    private static int tabOf(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tab_guests) {
            return TAB_GUESTS;
        } else if (id == R.id.tab_messages) {
            return TAB_MESSAGES;
        } else if (id == R.id.tab_menu) {
            return TAB_MENU;
        }
        return TAB_HOME;
    }
}
