/*
 * Builds the main settings screen: onCreateView inflates the layout, swaps the host's action bar
 * title for a custom view, sets up the RecyclerView, fills it with seven entries that each pair a
 * title string with an activity class, and starts a geo-IP request. The fragment itself is the
 * adapter's click callback, so a tap or a double tap on an entry starts that entry's activity,
 * while a long tap does nothing. The geo request only writes the three geo fields, and
 * recyclerView must be set by setupRecyclerView before populateSettings uses it.
 */
package ru.quavinia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dating.mylove.R;
import com.vk.sdk.VKUIHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ru.quavinia.android.activities.AgreementsActivity;
import ru.quavinia.android.activities.DeleteAccountActivity;
import ru.quavinia.android.ui.settings.EmailSettingsActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.activities.NotificationSettingsActivity;
import ru.quavinia.android.ui.settings.PasswordSettingsActivity;
import ru.quavinia.android.activities.ProfileSettingsActivity;
import ru.quavinia.android.activities.VipSettingsActivity;
import ru.quavinia.android.ui.settings.SettingsDataAdapter;
import ru.quavinia.android.api.model.AppDataApi;
import ru.quavinia.android.model.data.GeoIPData;
import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;

/**
 * Фрагмент с основными настройками
 */
public class SettingsFragment extends Fragment implements OnRecyclerViewClickCallback {
    //Адаптер элементов отображения настроек
    private SettingsDataAdapter settingsAdapter;
    //Элементы настроек
    private ArrayList<SettingsData> settingsItems;

    /**
     * Geo ids written by loadGeoData on a valid reply; they stay null until one arrives.
     */
    String geoCountry;
    String geoCity;
    String geoRegion;
    //Элемент контрола списка
    private RecyclerView recyclerView;

    /**
     * Subscription of the latest geo request, kept so the next call can dispose it before
     * subscribing again.
     */
    Disposable disposable;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public SettingsFragment() {
    }

    private void loadGeoData() {
        // Disposing an earlier, unfinished request first means only the newest reply can write the
        // geo fields.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The second consumer handles request errors, so a failure only prints its stack trace
        // instead of reaching RxJava's global error handler.
        disposable = AppDataApi.getGeoIp().subscribe(data -> {
            if (data.isValid()) {
                GeoIPData.Geo geo = data.getGeo();
                // Each field receives its matching getter: city gets the city id and
                // country gets the country id; any missing id becomes "1".
                geoCity = geo.getCityId() == null ? "1" : geo.getCityId();
                geoRegion = geo.getRegionId() == null ? "1" : geo.getRegionId();
                geoCountry = geo.getCountryId() == null ? "1" : geo.getCountryId();
            } else {
                // On an invalid reply the error is only logged and the geo fields keep whatever
                // they held before.
                Log.e("IndexFragment", data.getError().getMessage());
            }
        }, throwable -> {
            throwable.printStackTrace();
        });
    }

    /**
     * Заполнить элементы формы данными настроек
     */
    private void populateSettings() {
        // getString needs an attached context, so when the fragment is not added the list and
        // adapter are left as they were.
        if(isAdded()) {
            // A new list is built on every call, so running this twice does not duplicate entries.
            settingsItems = new ArrayList<>();
            settingsItems.add(new SettingsData(getString(R.string.settings_vip), VipSettingsActivity.class));
            settingsItems.add(new SettingsData(getString(R.string.settings_profile), ProfileSettingsActivity.class));
            settingsItems.add(new SettingsData(getString(R.string.settings_notification), NotificationSettingsActivity.class));
            settingsItems.add(new SettingsData(getString(R.string.settings_email), EmailSettingsActivity.class));
            settingsItems.add(new SettingsData(getString(R.string.settings_password), PasswordSettingsActivity.class));
            settingsItems.add(new SettingsData(getString(R.string.settings_agreements), AgreementsActivity.class));
            settingsItems.add(new SettingsData(getString(R.string.settings_delete), DeleteAccountActivity.class));

            //Создаем адаптер и устанавливаем его для RecyclerView
            settingsAdapter = new SettingsDataAdapter(settingsItems, this);
            // The adapter gets this fragment as its callback, which routes clicks back to
            // onItemClick, onItemLongClick and onItemDoubleClick.
            recyclerView.setAdapter(settingsAdapter);
        }
    }

    /**
     * Установить компоненты для RecyclerView
     *
     * @param view Корневой view фрагмента
     */
    private void setupRecyclerView(View view) {
        // The layout manager takes the application context from VKUIHelper rather than from this fragment.
        LinearLayoutManager llm = new LinearLayoutManager(VKUIHelper.getApplicationContext());
        recyclerView = (RecyclerView) view.findViewById(ru.quavinia.android.R.id.settings_recycler_view);
        recyclerView.setLayoutManager(llm);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The action bar is set before the list, and setupRecyclerView must run before
        // populateSettings, which calls setAdapter on recyclerView.
        initActionBar();
        setupRecyclerView(view);
        populateSettings();
        loadGeoData();
        return view;
    }

    /**
     * Both branches call the same AppCompatActivity overload; a host that is not an
     * AppCompatActivity keeps its action bar unchanged.
     */
    public void initActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupActionBar((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    public void setupActionBar(AppCompatActivity activity) {
        // The home icon and built-in title are hidden so only the custom view with the page title
        // is shown.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View customView = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        TextView tvTitleName = (TextView) customView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        tvTitleName.setText(getString(R.string.page_settings));
        activity.getSupportActionBar().setCustomView(customView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onItemClick(Object obj, int position) {
        // The cast assumes the adapter only reports SettingsData items; any other object throws
        // ClassCastException.
        SettingsData data = (SettingsData) obj;
        // A tap opens the activity class stored in the item.
        openSettingsScreen(data, position);
    }

    /**
     * Открыть экран настроек
     * @param data элемент настроек для открытия
     * @param position номер открываемого окна в списке
     */
    public void openSettingsScreen(SettingsData data, int position) {
        //Открываем экран настроек
        startActivity(new Intent(getActivity(), data.activityClass));
    }

    @Override
    public void onItemLongClick(Object obj, int position) {
        SettingsData data = (SettingsData) obj;
        onSettingsItemLongClick(data, position);
    }

    /**
     * Клик длительный по элементу настроек
     */
    public void onSettingsItemLongClick(SettingsData data, int position) {
    }

    @Override
    public void onItemDoubleClick(Object obj, int position) {
        // A double tap opens the same screen as a single tap.
        SettingsData data = (SettingsData) obj;
        openSettingsScreen(data, position);
    }

    /**
     * Двойной клик на элемент списка настроек
     */
    public void onSettingsItemDoubleClick(SettingsData data, int position) {
    }
}
