package ru.quavinia.android.ui.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.quavinia.android.ui.common.BasicActivity;

/**
 * The main screen: its tabs are guests (0), home (1: search or sympathy, as the stored home page
 * says), messages (2) and the menu (4), each kept alive in the fragment manager under its tab
 * number and shown when its tab is selected.
 */
public class NavigationActivity extends BasicActivity {

    static final String EXTRA_TAB = "tab";
    static final String EXTRA_PROFILE = "open_profile";

    public static final int TAB_GUESTS = 0;
    public static final int TAB_HOME = 1;
    public static final int TAB_MESSAGES = 2;
    public static final int TAB_MENU = 4;

    private BottomNavigationView tabsView;
    private int currentTab = -1;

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

        tabsView = findViewById(R.id.bottom_navigation);
        tabsView.setOnItemSelectedListener(item -> {
            showTab(tabOf(item));
            return true;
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB, currentTab);
    }

    private void handleIntent(Intent intent, boolean fresh) {
        int tab = fresh || currentTab < 0 ? intent.getIntExtra(EXTRA_TAB, TAB_HOME) : currentTab;
        selectTab(tab);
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
        transaction.commitNow();
        currentTab = tab;
    }

    /** The fragment of each tab; null while the tab's screen is not part of the build. */
    protected Fragment createTabFragment(int tab) {
        return null;
    }

    private void openWebUri(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
            // nothing can show it; the main screen stays
        }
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
