package ru.quavinia.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.activities.DeleteAccountActivity;
import ru.quavinia.android.activities.NotificationSettingsActivity;
import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;

/**
 * Settings screen: the list of the settings screens; a row opens its screen.
 */
public class SettingsActivity extends BaseActivity implements OnRecyclerViewClickCallback<SettingsData> {

    public static void start(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.requireContext(), SettingsActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the base class (toolbar and content frame) is initialised first.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new PaddingDividerItemDecorator(this, RecyclerView.VERTICAL));
        // The order of these entries is the order of the rows on screen.
        ArrayList<SettingsData> items = new ArrayList<>();
        items.add(new SettingsData(getString(R.string.settings_notification), NotificationSettingsActivity.class));
        items.add(new SettingsData(getString(R.string.settings_privacy), PrivacySettingsActivity.class));
        items.add(new SettingsData(getString(R.string.settings_email), EmailSettingsActivity.class));
        items.add(new SettingsData(getString(R.string.settings_password), PasswordSettingsActivity.class));
        items.add(new SettingsData(getString(R.string.settings_delete), DeleteAccountActivity.class));
        list.setAdapter(new SettingsDataAdapter(items, this));
        ((android.view.ViewGroup) findViewById(R.id.content)).addView(list);
    }

    @Override
    public void onItemClick(SettingsData item, int position) {
        startActivity(new Intent(this, item.activityClass));
    }
}
