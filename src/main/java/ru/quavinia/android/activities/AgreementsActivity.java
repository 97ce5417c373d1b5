/*
 * Shows a list of agreement pages and opens the one the user taps. onCreate first builds five
 * agreement addresses from the app_mobile_domain string resource, then sets up the toolbar and the
 * list's layout manager, and last fills the list with rows that each pair a localized title with
 * one address. Tapping a row passes that row's key and value to
 * CompetitionActivity.startWithOptions. Back, from either the button or the toolbar's up arrow,
 * just finishes the activity.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.settings.SettingsDataAdapter;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;

public class AgreementsActivity extends BaseActivity implements OnRecyclerViewClickCallback<SettingsData> {
    RecyclerView recyclerView;
    TextView titleView;
    private ArrayList<SettingsData> settingsItems;
    private SettingsDataAdapter adapter;

    /**
     * The five address fields are filled in onCreate and read once by populateItems, so they must
     * be set before that call.
     */
    private String termsUrl;
    private String privacyUrl;
    private String chatUrl;
    private String paymentUrl;
    private String photoRulesUrl;

    /**
     * Vertical linear list; setHasFixedSize tells RecyclerView that adapter changes do not alter
     * the list view's own size, so it can skip measuring itself again on such changes.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Builds exactly five rows in a fixed order: terms, privacy, photo rules, chat, payment. Each
     * row takes the address field's value at the moment of this call, so a field still null here
     * stays null in its row. The divider decoration is added on every call.
     */
    private void populateItems() {
        settingsItems = new ArrayList<>();
        settingsItems.add(new SettingsData(
                getString(R.string.title_activity_term_of_use), termsUrl));
        settingsItems.add(new SettingsData(
                getString(R.string.settings_agreements_policy), privacyUrl));
        settingsItems.add(new SettingsData(
                getString(R.string.settings_agreements_photo_rules), photoRulesUrl));
        settingsItems.add(new SettingsData(
                getString(R.string.settings_agreements_chat), chatUrl));
        settingsItems.add(new SettingsData(
                getString(R.string.settings_agreements_payment), paymentUrl));

        adapter = new SettingsDataAdapter(settingsItems, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(this, 1));

        recyclerView.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Set title
        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getTitleText());
        // Adds end-side padding of base_72dp to the title; relative padding means the gap is on
        // the right in left-to-right layouts and on the left in right-to-left ones.
        ViewCompat.setPaddingRelative(titleView, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        // The toolbar must be installed as the action bar first, so that the settings below apply
        // to this toolbar.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // The built-in title is hidden because the custom toolbar_title view shows it.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Plain launch with no extras and no result; the activity builds its addresses itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AgreementsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_agreements);
    }

    @Override
    public void onItemClick(SettingsData item, int position) {
        // The row came from populateItems, where each row was built from a title string and an
        // address; both fields go to CompetitionActivity together with two true flags.
        CompetitionActivity.startWithOptions(this, item.key, item.value, true, true);
    }

    void logMessage(String message) {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            recyclerView = findViewById(R.id.agreements_recycler_view);

            // Each address is the https scheme, then the domain string, then a fixed agreement
            // path with the action=simple query. Only the path segment differs between the five
            // addresses.
            termsUrl = String.format("https://%s%s",
                    getString(R.string.app_mobile_domain), "/agreement/main/?action=simple");

            privacyUrl = String.format("https://%s%s",
                    getString(R.string.app_mobile_domain), "/agreement/privacy/?action=simple");

            chatUrl = String.format("https://%s%s",
                    getString(R.string.app_mobile_domain), "/agreement/chat/?action=simple");

            paymentUrl = String.format("https://%s%s",
                    getString(R.string.app_mobile_domain), "/agreement/pay/?action=simple");

            photoRulesUrl = String.format("https://%s%s",
                    getString(R.string.app_mobile_domain), "/agreement/photo/?action=simple");

            // Order matters: the address fields above must exist before populateItems copies them
            // into rows, and setupToolbar reads getTitleText for the toolbar title.
            setupToolbar();

            setupRecyclerView();

            populateItems();

        } catch (InflateException ing) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is routed to onBackPressed, so it behaves the same as the back
        // button and finishes this activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logMessage("WebView is Destroyed");
    }
}
