/*
 * Base for screens that show a left navigation drawer. A subclass calls setContentView with a
 * layout holding drawer_layout, left_drawer and content_frame. That override enables the home
 * button and calls registerNetworkReceiver, which sets the title and builds the drawer toggle. The
 * home button then opens or closes the drawer, and drawer menu choices restart the main navigation
 * screen.
 */
package ru.quavinia.android.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.NavigationListener;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public abstract class NavigationDrawerActivity extends BaseActivity implements NavigationListener {

    /**
     * The drawer views and the toggle stay null until setContentView runs, which is why later
     * callbacks check for null.
     */
    private DrawerLayout drawerLayout;
    private View leftDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private View contentFrame;
    private CharSequence pageTitle;

    boolean drawerReady = false;

    private void registerNetworkReceiver() {
        // getScreenTitle is called here during setContentView, so a subclass must be able to give
        // its title at that point.
        pageTitle = getScreenTitle();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(pageTitle);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, com.dating.mylove.R.string.drawer_open,
                com.dating.mylove.R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Invalidating the options menu when the drawer opens or closes makes the action
                // bar rebuild its menu for the new drawer state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }

        };
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle exists only after setContentView, so a configuration change that arrives
        // earlier is ignored.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean drawer = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Toggle the left drawer from the home button
                if(drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        drawerLayout.openDrawer(leftDrawer);
                    }
                }
                // The home item is always consumed here, even when no drawer layout was found.
                drawer = true;
                break;
            default:
                drawer = super.onOptionsItemSelected(item);
                break;
        }
        return drawer;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // syncState runs after the activity's saved state is restored, so the toggle indicator
            // matches whether the drawer is open.
            drawerToggle.syncState();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ActionBar actionBar = getSupportActionBar();
        contentFrame = findViewById(R.id.content_frame);
        // result is not used
        getResources().getBoolean(com.dating.mylove.R.bool.is_phone);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The title and drawer setup has to run after the layout is inflated, because it looks up
        // views inside that layout.
        registerNetworkReceiver();
    }

    /**
     * The drawer menu's shortcuts open the main screen where NavigationActivity.onNavigate would
     * show them: 0 the sympathy page, 1 the search page (both on the home tab), 2 messages.
     */
    @Override
    public void onNavigate(int destinationID) {
        NavigationActivity.start(this, NavigationActivity.storeShortcutPage(destinationID));
    }

    @Override
    public void onFragmentStart(NavigationFragment fragment) {
        // the drawer's menu keeps the screen's own action bar
    }
}
