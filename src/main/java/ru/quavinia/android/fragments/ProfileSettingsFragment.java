/*
 * Edits the profile settings of the user whose login AppPreferences holds. onCreateView builds the
 * form, then loadProfile fetches the stored settings and the profile's coordinates in one batch;
 * ProfileSettingsRequestListener fills the form, and fillForm asks for country, region and city
 * lists that LoadGeoInfoRequestListener loads into three linked spinners. Picking a country or
 * region replaces the lists below it and asks the server for new ones. The save icon runs
 * saveSettings, which copies the form into settings and sends it; SaveSettingsRequestListener then
 * updates preferences, the stored name and the gallery and closes the activity. The isSaving flag,
 * shared by all listeners, blocks saving and back presses while a request is pending.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.activities.PutOnMapActivity;
import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.database.contentprovider.GalleryContentProvider;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;

public class ProfileSettingsFragment extends ProgressFragment implements BaseActivity.OnBackPressedListener {
    /**
     * Formats the birthday label as day number, full month name and four-digit year, in the
     * default locale.
     */
    private static final SimpleDateFormat birthdayFormat = new SimpleDateFormat("d MMMM yyyy");
    /**
     * Null until the load result arrives, and saveSettings does nothing while it is null; its ids
     * are what the restore methods select and what the save request sends back.
     */
    ProfileSettings settings;
    /**
     * Parallel lists: the id at index i belongs to the name shown at spinner position i. These two
     * are only appended to, never replaced.
     */
    private List<String> countryIds = new ArrayList<>();
    private List<String> countryNames = new ArrayList<>();
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;
    /**
     * Region and city lists are parallel like the country lists but are replaced by new empty
     * lists on each reset, so a spinner must be handed the new list through fillSpinner before it
     * shows them.
     */
    private List<String> regionIds;
    private List<String> regionNames;
    private List<String> cityIds;
    private List<String> cityNames;
    private DatePicker birthdayPicker;
    private TextView regionDescription;
    private LinearLayout regionsPanel;
    private EditText nameField;
    private Spinner sexSpinner;
    /**
     * Coordinates from the profile result or from the map screen; passed to the map screen as its
     * starting point.
     */
    private double latitude;
    private double longitude;
    /**
     * This flag is also raised while loading. Back presses and the save button are ignored until a
     * load, geo or save listener clears it.
     */
    boolean isSaving = false;
    private TextView birthdayDescription;
    private CheckBox watermarkCheckBox;
    private CheckBox searchCheckBox;
    private CheckBox hideSexCheckBox;
    /**
     * Codes parallel to the sex_values names shown in sexSpinner: spinner position i maps to code
     * i.
     */
    private List<String> sexCodes;
    private TextView errorMessageView;

    @Override
    int getProgressViewId() {
        return R.id.progress;
    }

    @Override
    int getContentViewId() {
        return R.id.content;
    }

    public void setupActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupCustomActionBar((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof ActionBarActivity) {
            setupCustomActionBar((ActionBarActivity) getActivity());
        }
    }

    /**
     * Looks up the form views and wires the toggles and spinners; the three geo spinners start on
     * the current, initially empty lists, and their listeners chain country to region to city.
     */
    private void initViews(View rootView) {
        errorMessageView = (TextView) rootView.findViewById(R.id.settings_error_message_view);
        nameField = (EditText) rootView.findViewById(R.id.settings_name);
        sexSpinner = (Spinner) rootView.findViewById(R.id.settings_sex);
        birthdayDescription = (TextView)rootView.findViewById(R.id.birthday_descripton);
        regionDescription = (TextView)rootView.findViewById(R.id.region_description);
        regionsPanel = (LinearLayout)rootView.findViewById(R.id.regions_selection_panel);
        birthdayPicker = (DatePicker)rootView.findViewById(R.id.birthday);
        // Tapping the label refreshes it from the picker, then shows or hides the picker.
        birthdayDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBirthdayText();
                if (birthdayPicker.getVisibility() == View.GONE) {
                    birthdayPicker.setVisibility(View.VISIBLE);
                } else {
                    birthdayPicker.setVisibility(View.GONE);
                }
            }
        });
        regionDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regionsPanel.getVisibility() == View.GONE) {
                    regionsPanel.setVisibility(View.VISIBLE);
                } else {
                    regionsPanel.setVisibility(View.GONE);
                }
            }
        });
        // Names shown in sexSpinner; their order must match sex_codes for saveSettings to pick the
        // right code.
        ArrayList<String> sexValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(com.dating.mylove.R.array.sex_values)));
        fillSpinner(sexSpinner, sexValues);
        countrySpinner = (Spinner) rootView.findViewById(R.id.settings_country);
        fillSpinner(countrySpinner, countryNames);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stays negative until the first selection callback, which is not a user choice
            long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (lastId >= 0) {
                    String countryId = countryIds.get(countrySpinner.getSelectedItemPosition());
                    updateLocationText();
                    // An id of a single space empties both lower spinners locally instead of
                    // asking the server.
                    if (countryId.equalsIgnoreCase(" ")) {
                        resetCities(true);
                        resetRegions(true);
                    } else {
                        // The response replaces the region lists and reselects the saved region
                        // through restoreRegion.
                        MyLoveRequestManager.from(getActivity()).execute(createRegionsRequest(countryId), new LoadGeoInfoRequestListener(getActivity()));
                    }
                }
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        regionSpinner = (Spinner) rootView.findViewById(R.id.settings_region);
        resetRegions(true);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (lastId >= 0) {
                    // The old cities are dropped before the new region's list arrives, so a city
                    // of the previous region cannot stay selected.
                    resetCities(true);
                    String regionId = regionIds.get(regionSpinner.getSelectedItemPosition());
                    updateLocationText();
                    // An id of a single space leaves the city list empty and sends no request.
                    if (regionId.equalsIgnoreCase(" ")) {
                        return;
                    }
                    MyLoveRequestManager.from(getActivity()).execute(createCitiesRequest(regionId), new LoadGeoInfoRequestListener(getActivity()));
                }
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        citySpinner = (Spinner) rootView.findViewById(R.id.settings_city);
        resetCities(true);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the other two, this listener also acts on the first callback; it only
                // refreshes the summary label.
                String cityId = cityNames.get(citySpinner.getSelectedItemPosition());
                updateLocationText();
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        searchCheckBox = (CheckBox)rootView.findViewById(R.id.settings_is_search);
        watermarkCheckBox = (CheckBox)rootView.findViewById(R.id.settings_use_watermarks);
        hideSexCheckBox = (CheckBox)rootView.findViewById(R.id.settings_hide_sex_on_money);
    }

    /**
     * With affectOnView the spinner is rebound to the new empty lists; without it the spinner
     * keeps showing the old list until restoreRegion binds the new one.
     */
    private void resetRegions(boolean affectOnView) {
        regionIds = new ArrayList<>();
        regionNames = new ArrayList<>();
        if (affectOnView)
            fillSpinner(regionSpinner, regionNames);
    }

    /**
     * Sends two requests in one batch: type 243 returns the settings and type 210, keyed by the
     * stored login, returns the profile. The flag raised here is cleared by the geo listener once
     * fillForm's list requests answer, or by a failure.
     */
    private void loadProfile() {
        final Request request = new Request(210);
        request.put("login", AppPreferences.getInstance().getLogin());
        isSaving = true;
        showProgress();
        final Request settingsRequest = new Request(243);
        MyLoveRequestManager.from(getActivity()).execute(new Request[]{settingsRequest, request}, new ProfileSettingsRequestListener(getActivity()));
    }

    /**
     * Copies settings into the form and then requests the lists needed to show the saved location;
     * it must run only after settings is set, since it reads it throughout.
     */
    private void fillForm() {
        nameField.setText(settings.getName());
        // Puts the cursor after the last character of the name.
        nameField.setSelection(settings.getName().length());
        // A sex code missing from sexCodes leaves the spinner where it was.
        int sexIndex = sexCodes.indexOf(settings.getSex());
        if (sexIndex != -1) {
            sexSpinner.setSelection(sexIndex);
        }

        final Calendar calendar = Calendar.getInstance();
        // The year is read before the calendar is moved to the birthday, so the limits below are
        // relative to today.
        final int currentYear = calendar.get(Calendar.YEAR);
        // getBirthday is read here as milliseconds since the epoch.
        calendar.setTime(new Date(settings.getBirthday()));
        birthdayPicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Keeps the age between 16 and 85 years by year alone: if the current year is Y,
                // picking Y-10 is moved to Y-16 and Y-90 to Y-85, keeping month and day.
                int maxYear = currentYear - 16;
                int minYear = currentYear - 85;

                if (year > currentYear || year > maxYear) {
                    birthdayPicker.updateDate(maxYear, monthOfYear, dayOfMonth);
                } else if (year < minYear) {
                    birthdayPicker.updateDate(minYear, monthOfYear, dayOfMonth);
                } else {
                    updateBirthdayText();
                }
            }
        });
        updateBirthdayText();

        // The checkbox means visible in search, the opposite of the stored searchHidden flag.
        searchCheckBox.setChecked(!settings.isSearchHidden());
        watermarkCheckBox.setChecked(settings.isUseWatermarks());
        hideSexCheckBox.setChecked(settings.isHideSexOnMoney());

        // One batch holds countries for the device language, regions of the saved country and
        // cities of the saved region, so all three spinners can be restored without user input.
        List<Request> textRequests = new ArrayList<>();

        String lang = Locale.getDefault().getLanguage();
        Request countryRequest = new Request(56);
        countryRequest.put("lang", lang);
        textRequests.add(countryRequest);
        textRequests.add(createRegionsRequest(Integer.toString(settings.getCountryId())));
        textRequests.add(createCitiesRequest(Integer.toString(settings.getRegionId())));
        MyLoveRequestManager.from(getActivity()).execute(textRequests, new LoadGeoInfoRequestListener(getActivity()));
    }

    /**
     * Builds a type 57 request for the regions of one country, named in the device language.
     */
    private Request createRegionsRequest(String countryId) {
        String lang = Locale.getDefault().getLanguage();
        return buildRegionsRequest(countryId, lang);
    }

    private Request buildRegionsRequest(String countryId, String lang) {
        Request countryRequest = new Request(57);
        countryRequest.put("lang", lang);
        countryRequest.put("country", countryId);
        return countryRequest;
    }

    /**
     * Empties the region lists without rebinding the spinner; used just before new region data is
     * added and bound by restoreRegion.
     */
    private void clearRegions() {
        resetRegions(false);
    }

    /**
     * Same as resetRegions, for the city lists.
     */
    private void resetCities(boolean affectOnView) {
        cityIds = new ArrayList<>();
        cityNames = new ArrayList<>();
        if (affectOnView)
            fillSpinner(citySpinner, cityNames);
    }

    /**
     * Builds a type 58 request for the cities of one region, named in the device language.
     */
    private Request createCitiesRequest(String regionId) {
        String lang = Locale.getDefault().getLanguage();
        return buildCitiesRequest(regionId, lang);
    }

    private Request buildCitiesRequest(String regionId, String lang) {
        Request countryRequest = new Request(58);
        countryRequest.put("lang", lang);
        countryRequest.put("region", regionId);
        return countryRequest;
    }

    private void clearCities() {
        resetCities(false);
    }

    /**
     * Bound by the injector to btn_change_location. Opens the map screen with request code 1,
     * which onActivityResult matches; it reads settings, so it needs the settings already loaded.
     */
    public void changeLocation() {
        startActivityForResult(new Intent(getActivity(), PutOnMapActivity.class)
                .putExtra("city", settings.getCityId())
                .putExtra("lat", latitude)
                .putExtra("lng", longitude), 1);
    }

    /**
     * Builds the label from the picker's current date; the time of day from now is kept in the
     * calendar but the format does not show it.
     */
    void updateBirthdayText() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, birthdayPicker.getYear());
        calendar.set(Calendar.MONTH, birthdayPicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, birthdayPicker.getDayOfMonth());
        birthdayDescription.setText(birthdayFormat.format(calendar.getTime()));
    }

    /**
     * Shows the most specific chosen place: city, else region, else country, else the empty value.
     * A spinner position of -1 or a name equal to the empty_value string, ignoring case, both
     * count as unset; e.g. with the city unset and region set to a name, that region name is
     * shown.
     */
    void updateLocationText() {
        String emptyValue = getString(com.dating.mylove.R.string.empty_value);
        String country = getString(com.dating.mylove.R.string.empty_value);
        String region = getString(com.dating.mylove.R.string.empty_value);
        String city = getString(com.dating.mylove.R.string.empty_value);
        if (countrySpinner.getSelectedItemPosition() != -1) {
            country = countryNames.get(countrySpinner.getSelectedItemPosition());
        }
        if (regionSpinner.getSelectedItemPosition() != -1) {
            region = regionNames.get(regionSpinner.getSelectedItemPosition());
        }
        if (citySpinner.getSelectedItemPosition() != -1) {
            city = cityNames.get(citySpinner.getSelectedItemPosition());
        }
        if (city.equalsIgnoreCase(emptyValue)) {
            if (region.equalsIgnoreCase(emptyValue)) {
                if (country.equalsIgnoreCase(emptyValue)) {
                    regionDescription.setText(emptyValue);
                } else {
                    regionDescription.setText(country);
                }
            } else {
                regionDescription.setText(region);
            }
        } else {
            regionDescription.setText(city);
        }
    }

    /**
     * sexCodes is read before any load result can reach fillForm, and ButterKnife attaches the
     * location button's click binding after loadProfile has already started the requests.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.dating.mylove.R.layout.fragment_settings_profile, container, false);
        sexCodes = Arrays.asList(getResources().getStringArray(com.dating.mylove.R.array.sex_codes));
        setupActionBar();
        initViews(rootView);
        loadProfile();
        e(true);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void handleBackPress() {
        // Ignored while loading or saving, or when detached from an activity.
        if (isSaving || getActivity() == null) {
            return;
        }

        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        latitude = data.getDoubleExtra("lat", 0);
                        longitude = data.getDoubleExtra("lng", 0);
                    }
                    break;
            }
        }
    }

    /**
     * Replaces the action bar with a custom view titled with the profile settings string, whose
     * image with id second_image shows an accept icon and saves on tap.
     */
    public void setupCustomActionBar(ActionBarActivity activity) {
        activity.getSupportActionBar().a(false);
        activity.getSupportActionBar().c(false);
        View customActionBarView = LayoutInflater.from(activity).inflate(com.dating.mylove.R.layout.action_bar_with_images, null);
        ((TextView) customActionBarView.findViewById(R.id.action_bar_title)).setText(getString(com.dating.mylove.R.string.settings_profile));
        ImageView firstImage = (ImageView) customActionBarView.findViewById(R.id.second_image);
        firstImage.setImageResource(com.dating.mylove.R.drawable.ic_action_accept);
        firstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a pending load or save are dropped, so no second save request is
                // sent meanwhile.
                if (!isSaving) {
                    saveSettings();
                }
            }
        });
        activity.getSupportActionBar().setCustomView(customActionBarView);
        activity.getSupportActionBar().d(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * The adapter holds the given list object, so after a list field is replaced the spinner keeps
     * showing the old list until this is called again.
     */
    public void fillSpinner(Spinner spinner, List<String> values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), com.dating.mylove.R.layout.spinner_text_right_item, values);
        adapter.setDropDownViewResource(com.dating.mylove.R.layout.spinner_text_right_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the save request; success updates local data and closes the screen, failure shows
     * the server's message and leaves the form open.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {
        public SaveSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestStarted() {
            super.onRequestStarted();
            showProgress();
            isSaving = true;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            showContent();
            isSaving = false;
            super.onRequestFinished(request, resultData);
            // Local preferences change only after the server accepted the settings; saveSettings
            // already wrote searchHidden before sending.
            AppPreferences preferences = AppPreferences.getInstance();
            preferences.setName(settings.getName());
            preferences.setCityId(settings.getCityId());
            preferences.setSearchHidden(settings.isSearchHidden());
            preferences.setRegionId(settings.getRegionId());
            preferences.setCountryId(settings.getCountryId());
            ToastHelper.showMessage(getActivity(), com.dating.mylove.R.string.settings_was_changed);
            Activity activity = getActivity();
            // If the fragment is detached by now, the gallery refresh, stored name, result and
            // finish are all skipped.
            if (activity != null) {
                // Type 6 asks for the gallery again; UpdateGalleryRequestListener rewrites the
                // local gallery table from its result.
                Request updatePhotosRequest = new Request(6);
                MyLoveRequestManager.from(getActivity()).execute(updatePhotosRequest, new UpdateGalleryRequestListener(getActivity()));

                ContentValues nameValue = new ContentValues();
                nameValue.put("value", settings.getName());
                // Updates the value column of the row whose type is name in the user info
                // provider.
                activity.getContentResolver().update(UserInfoContentProvider.contentUri, nameValue, "type = ?", new String[]{"name"});
                // RESULT_OK tells the caller the settings changed before the screen closes.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void onRequestFailed(Request request, Bundle resultData) {
            super.onRequestFailed(request, resultData);
            showContent();
            isSaving = false;
            String errorMessage = resultData.getString("error_message");
            errorMessageView.setText(errorMessage);
            errorMessageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the two load results apart by request type.
     */
    class ProfileSettingsRequestListener extends DefaultRequestListener {
        public ProfileSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            switch (request.getRequestType()) {
                case 243:
                    settings = resultData.getParcelable("settings");
                    // fillForm needs settings, so it runs only after this assignment; it sends the
                    // list requests whose listener later clears the flag.
                    fillForm();
                    break;
                case 210:
                    Profile profile = resultData.getParcelable("profile");
                    // The profile's coordinates seed the map screen; this branch leaves the flag
                    // to the geo listener.
                    latitude = profile.getLatitude();
                    longitude = profile.getLongitude();
                    break;
            }

        }

        @Override
        public void onRequestFailed(Request request, Bundle resultData) {
            // A failed load hides the progress and clears the flag, so the form becomes usable
            // even without settings; saveSettings still returns early while settings is null.
            super.onRequestFailed(request, resultData);
            showContent();
            isSaving = false;
        }
    }

    class UpdateGalleryRequestListener extends DefaultRequestListener {
        UpdateGalleryRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            ArrayList<PhotoGallery> photos = resultData.getParcelableArrayList("photos");
            if (photos != null) {
                ContentValues[] array = new ContentValues[photos.size()];

                int i = 0;
                for (PhotoGallery g : photos) {
                    ContentValues itemValues = new ContentValues();
                    itemValues.put("_id", g.getId());
                    itemValues.put("login", g.getLogin());
                    itemValues.put("avatar_100", g.getAvatar100());
                    itemValues.put("avatar_180", g.getAvatar180());
                    itemValues.put("som", 0);
                    array[i] = itemValues;
                    i++;
                }

                context.getContentResolver().delete(GalleryContentProvider.contentUri, null, null);
                context.getContentResolver().bulkInsert(GalleryContentProvider.contentUri, array);
            }
        }
    }

    /**
     * Loads country, region and city lists from any of the three list requests. The switch falls
     * through, so a type 56 result also applies region and city data if its bundle has those keys,
     * and a 57 result also applies city data; each block runs only when both its id and name keys
     * are present.
     */
    class LoadGeoInfoRequestListener extends DefaultRequestListener {
        public LoadGeoInfoRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // Every list result hides the progress and clears the flag, so the form unlocks when
            // the first list answers.
            showContent();
            isSaving = false;
            switch (request.getRequestType()) {
                case 56:
                    if (resultData.containsKey("country_ids_additional") && resultData.containsKey("country_names_additional")) {
                        // Countries are appended to the existing lists rather than replacing them.
                        countryIds.addAll(resultData.getStringArrayList("country_ids_additional"));
                        countryNames.addAll(resultData.getStringArrayList("country_names_additional"));
                        restoreCountry();
                    }
                case 57:
                    if (resultData.containsKey("region_ids_additional") && resultData.containsKey("region_names_additional")) {
                        // The region lists are emptied first so the new ids and names stay aligned
                        // by index; restoreRegion then binds and reselects.
                        clearRegions();
                        regionIds.addAll(resultData.getStringArrayList("region_ids_additional"));
                        regionNames.addAll(resultData.getStringArrayList("region_names_additional"));
                        restoreRegion();
                    }
                case 58:
                    if (resultData.containsKey("city_ids_additional") && resultData.containsKey("city_names_additional")) {
                        clearCities();
                        cityIds.addAll(resultData.getStringArrayList("city_ids_additional"));
                        cityNames.addAll(resultData.getStringArrayList("city_names_additional"));
                        restoreCity();
                    }
                    break;
            }
            // Refreshed after every result, since the selected names may have changed.
            updateLocationText();
        }
    }

    /**
     * Binds the country list and selects the saved country: the id is turned into text, e.g. 7
     * becomes "7", and looked up in countryIds; if absent, the spinner keeps its current position.
     * Skipped when the spinner is missing or the fragment is detached.
     */
    public void restoreCountry() {
        if (countrySpinner == null || getActivity() == null)
            return;
        fillSpinner(countrySpinner, countryNames);
        String countryId = Integer.toString(settings.getCountryId());
        if (countryId != null && !countryId.equalsIgnoreCase("")) {
            int index = countryIds.indexOf(countryId);
            if (index != -1) {
                countrySpinner.setSelection(index);
            }
        }
    }

    /**
     * Same as restoreCountry, for the city list and the saved city id.
     */
    public void restoreCity() {
        if (citySpinner == null || getActivity() == null)
            return;
        fillSpinner(citySpinner, cityNames);

        String cityId = Integer.toString(settings.getCityId());
        if (!TextUtils.isEmpty(cityId)) {
            int index = cityIds.indexOf(cityId);
            if (index != -1) {
                citySpinner.setSelection(index);
            }
        }
    }

    /**
     * Same as restoreCountry, for the region list and the saved region id.
     */
    public void restoreRegion() {
        if (regionSpinner == null || getActivity() == null)
            return;
        fillSpinner(regionSpinner, regionNames);
        String regionId = Integer.toString(settings.getRegionId());
        if (!TextUtils.isEmpty(regionId)) {
            int index = regionIds.indexOf(regionId);
            if (index != -1) {
                regionSpinner.setSelection(index);
            }
        }
    }


    /**
     * Copies the form into settings and sends it; nothing happens before the settings have loaded.
     */
    private void saveSettings() {
        if (settings != null) {
            if (errorMessageView.getVisibility() == View.VISIBLE) {
                errorMessageView.setVisibility(View.GONE);
            }
            settings.setName(nameField.getText().toString());

            // City, region and country must each have a selection, checked in that order; the
            // first missing one shows an error toast and stops before anything is sent, though the
            // name is already copied into settings by then.
            int cityIndex = citySpinner.getSelectedItemPosition();

            if (cityIndex < 0) {
                ToastHelper.showError(getActivity(), "Не выбран город");
                return;
            }

            int regionIndex = regionSpinner.getSelectedItemPosition();

            if (regionIndex < 0) {
                ToastHelper.showError(getActivity(), "Не выбран регион");
                return;
            }

            int countryIndex = countrySpinner.getSelectedItemPosition();

            if (countryIndex < 0) {
                ToastHelper.showError(getActivity(), "Не выбрана страна");
                return;
            }

            // Ids are parsed from the text lists at the selected positions, e.g. a city at
            // position 2 whose id is "15" stores 15.
            settings.setCityId(Integer.parseInt(cityIds.get(cityIndex)));
            settings.setRegionId(Integer.parseInt(regionIds.get(regionIndex)));
            settings.setCountryId(Integer.parseInt(countryIds.get(countryIndex)));
            // The sex spinner position picks the code at the same index.
            settings.setSex(sexCodes.get(sexSpinner.getSelectedItemPosition()));

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, birthdayPicker.getYear());
            calendar.set(Calendar.MONTH, birthdayPicker.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, birthdayPicker.getDayOfMonth());
            // The birthday is stored as text in the format ProfileSettings defines.
            settings.setBirthday(ProfileSettings.BIRTHDAY_FORMAT.format(calendar.getTimeInMillis()));

            settings.setUseWatermarks(watermarkCheckBox.isChecked());
            // searchHidden is the inverse of the visible-in-search checkbox; it and hideSexOnMoney
            // go to preferences now, before the server answers.
            settings.setSearchHidden(!searchCheckBox.isChecked());
            AppPreferences.getInstance().setSearchHidden(!searchCheckBox.isChecked());
            settings.setHideSexOnMoney(hideSexCheckBox.isChecked());
            AppPreferences.getInstance().setHideSexOnMoney(settings.isHideSexOnMoney());

            // Type 245 carries the whole settings object.
            Request saveRequest = new Request(245);
            saveRequest.put("settings", settings);
            showProgress();
            isSaving = true;
            MyLoveRequestManager.from(getActivity()).execute(saveRequest, new SaveSettingsRequestListener(getActivity()){
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    if (settings.isHideSexOnMoney()) {
                        getActivity().getContentResolver().delete(GalleryContentProvider.contentUri, "som = ?", new String[]{"1"});
                    }
                }
            });
        }
    }
}
