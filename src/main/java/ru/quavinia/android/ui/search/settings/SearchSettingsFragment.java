/*
 * Lets the user edit search filters and send them to the server, using two panels switched by
 * toolbar radios: a simple panel and a VIP panel of checkbox groups, yes/no spinners and
 * height/weight ranges. Settings are fetched with Request(8) through MyLoveRequestManager, and the
 * response fills searchSettings and, on first load, the simple-panel views. Country, region and
 * city lists arrive through ConfirmationFormViewModel LiveData, each with a -1 placeholder at
 * index 0. Both panels save with Request(15), carrying a query-style key=value&... string in
 * SETTINGS_FIELD. The VIP panel is built the first time its radio is chosen, and its checkboxes
 * are created on worker threads.
 */
package ru.quavinia.android.ui.search.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.segmented.SegmentedGroup;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ab.TooltipsViewModel;
import ru.quavinia.android.ab.TooltipsViewModelFactory;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.search.settings.Interest;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.GeoArrayAdapter;
import ru.quavinia.android.ui.login.ConfirmationFormViewModel;
import ru.quavinia.android.ui.login.ConfirmationFormViewModelFactory;
import ru.quavinia.android.ui.search.SearchFragment;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.views.ExpandablePanel;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.GeoEntity;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.widget.AppCheckBox;

public class SearchSettingsFragment extends ProgressFragment {

    /**
     * Age spinner position p means age 16 + p, so position 0 is 16 and position 64 is 80;
     * saveSearchSettings adds this offset and applySettingsToViews subtracts it.
     */
    private static final Integer AGE_MIN = 16;
    private static final Integer AGE_COUNT = 65;

    private static final String TAG = SearchSettingsFragment.class.toString();

    /**
     * Filled by the static initializer with 16..80 and shared by both age spinners, so an index
     * into it equals a spinner position.
     */
    private static final Integer[] ageValues = new Integer[AGE_COUNT];

    /**
     * Static, so every instance shares it; set by loadTargetOptions and indexed by targetSpinner
     * position in saveSearchSettings and applySettingsToViews. Every list assigned to it ends with
     * the blank code, which applySettingsToViews selects when the stored target is unknown.
     */
    private static List<String> targetCodes;
    /**
     * Codes sent as starget and indexed by goalSpinner position; position 0 is the blank code, and
     * the order has to follow the dating_goal label array.
     */
    private static final List<String> starTargetCodes = new ArrayList<String>() {{
        add(" ");
        add("l");
        add("f");
        add("s");
    }};

    /**
     * Heights 140..210 and weights 40..130 as strings; the spinners put a doesn't-matter label in
     * front, so position k > 0 stands for 140 + k - 1 or 40 + k - 1.
     */
    private static final ArrayList<String> heightValues;
    private static final ArrayList<String> weightValues;

    private Spinner modeSpinner;
    /**
     * Mode labels; positions 0 to 3 are read as all, online, newbly and recently when saving and
     * restoring.
     */
    private ArrayList<String> modeLabels = new ArrayList<>();
    // age
    private Spinner ageToSpinner;
    private Spinner ageFromSpinner;

    private Spinner targetSpinner;
    /**
     * Filled by loadTargetOptions; positions must line up with targetCodes, because saving reads
     * the code at the selected label's position.
     */
    private ArrayList<String> targetLabels = new ArrayList<>();
    private Spinner goalSpinner;
    private ArrayList<String> goalLabels = new ArrayList<>();

    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;

    private TooltipsViewModel tooltipsViewModel;
    private ConfirmationFormViewModel confirmationFormViewModel;

    private RadioButton simpleRadio;
    /**
     * Also the anchor that the VIP tooltip balloon is shown under from the Timer callback.
     */
    RadioButton vipRadio;
    private View vipPanel;
    private View simplePanel;
    private CheckBox birthdayCheckBox;
    private CheckBox withPhotoCheckBox;
    private View interestLayout;
    private Spinner interestSpinner;
    private ArrayAdapter<Interest> interestAdapter;
    private Button clearVipButton;

    private TextView goalText;

    private TextView zodiacText;
    private TextView yearEastText;
    private TextView marriedText;
    private TextView childrenText;
    private TextView habitationText;
    private TextView appearanceText;
    private TextView autoText;
    private TextView animalsText;

    private TextView constitutionText;
    private TextView hairText;
    private TextView eyeColorText;
    private TextView heightText, weightText;

    private TextView incomeText;
    private TextView languagesText;
    private TextView educationText;

    private TextView religionText;
    private TextView sociotypeText;

    private TextView addictionText;
    private Spinner addictionSmokingSpinner, addictionDrinkSpinner, addictionDrugSpinner, addictionGamblingSpinner;

    private Spinner heightFromSpinner, heightToSpinner;
    private Spinner weightFromSpinner, weightToSpinner;

    /**
     * Collects every checkbox built by populateCheckboxPanel once its group is done;
     * applyVipSettings walks it and uses each tag as the setting key.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();

    /**
     * Id of the interest last chosen in the interest spinner; an empty id means no interest
     * filter, and saveSearchSettings then sends by_interest with an empty value.
     */
    private String selectedInterestId = "";
    /**
     * Interest id passed through newInstanceForInterest; when set it overrides the stored interest
     * in applySettingsToViews. It stays null when the argument is absent or 0.
     */
    private String argInterestId = null;

    /**
     * Geo lists behind the three place spinners, each starting with a -1 placeholder.
     * updatePlaceLabel reads them by spinner position, so a list and its bound adapter can differ
     * until the restore methods rebind.
     */
    private List<Country> countries = new ArrayList<>();
    private ArrayList<Region> regions = new ArrayList<>();
    private ArrayList<City> cities = new ArrayList<>();

    /**
     * Maps String.valueOf(value-layout id) to that group's summary TextView; filled by
     * bindExpandTextViews and read by the checkbox, range and addiction label code.
     */
    private HashMap<String, TextView> valueViews = new HashMap<>();
    /**
     * True while the VIP panel is showing; it picks confirmVipSave or saveSearchSettings when the
     * user applies.
     */
    private boolean vipMode = false;
    /**
     * Taken from searchSettings.isPhotoOnly(); decides whether a VIP save goes straight through or
     * opens the purchase dialog.
     */
    private boolean vipActive;
    /**
     * Parsed from searchSettings.getPurpose() in buildVipSettings2; it supplies the initial state
     * of every VIP control.
     */
    private JSONObject vipSettingsJson;
    /**
     * Codes switched on through checkbox listeners, sent as code=on; uncheckedKeys holds codes
     * switched off and sent as code= with an empty value. Both are guarded by the lock on
     * checkedKeys, because listeners fire on the worker thread that builds checkboxes and on the
     * main thread.
     */
    private List<String> checkedKeys;
    private List<String> uncheckedKeys;

    /**
     * Codes for the yes/no spinners, indexed by spinner position; the adapters show
     * yes_no_empty_values, so both arrays must keep the same order and length.
     */
    private List<String> yesNoCodes;
    /**
     * Comes from the settings response; when true, loadTargetOptions offers the full target list
     * whatever the gender and interests.
     */
    private boolean userIsAchtung = false;
    private boolean showHivSearch = false;
    private CompoundButton hivPositive;
    private View hivLayout;
    /**
     * Set in onDestroy; checkbox-building threads check it and stop creating views for a destroyed
     * fragment.
     */
    boolean destroyed = false;

    private View agePickerLayout;
    private View placePickerLayout;

    private TextView ageText;
    private TextView placeText;

    /**
     * Last settings received from the server. It is null until the first Request(8) response, so
     * early readers either return (buildVipSettings2) or fall into a catch (the restore methods).
     */
    private SearchSettings searchSettings;

    static {
        // Builds the fixed tables once per class load: ages 16..80, heights 140..210 and weights
        // 40..130, all inclusive.
        for (int i = 0; i < AGE_COUNT; i++) {
            ageValues[i] = AGE_MIN + i;
        }

        heightValues = new ArrayList<String>();
        weightValues = new ArrayList<String>();

        for (int i = 140; i <= 210; i++) heightValues.add(Integer.toString(i));
        for (int i = 40; i <= 130; i++) weightValues.add(Integer.toString(i));
    }

    /**
     * Created in onResume and cleared in onPause, so it is registered only while the fragment is
     * resumed.
     */
    private BroadcastReceiver reloadReceiver;

    public static Fragment newInstance() {
        return new SearchSettingsFragment();
    }

    /**
     * An id of 0 reads back as no argument in onCreate, so it cannot preselect an interest.
     */
    public static Fragment newInstanceForInterest(long interestId) {
        Fragment instance = new SearchSettingsFragment();
        Bundle args = new Bundle();
        args.putLong("interest_id", interestId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getProgressViewId() {
        return R.id.content;
    }

    @Override
    protected int getContentViewId() {
        return R.id.progress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the interest argument is read; 0 is both the default for a missing key and the
        // value mapped to null, so applySettingsToViews falls back to the stored interest.
        Bundle bundle = getArguments();
        if (bundle != null) {
            long arg = bundle.getLong("interest_id", 0L);
            argInterestId = arg != 0L ? String.valueOf(arg) : null;
        }

        AppPreferences.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_settings, container, false);

        setupToolbar(view);

        // The radios must be found before setupPickers below, because loadSearchSettings disables
        // them until the settings response arrives.
        simpleRadio = view.findViewById(R.id.simple_settings);
        vipRadio = view.findViewById(R.id.vip_settings);

        simplePanel = view.findViewById(R.id.panel_simple_settings);
        vipPanel = view.findViewById(R.id.panel_vip_settings);

        // Each radio gets its own listener instance; the VIP one also dismisses the tooltip
        // balloon, which records the tooltip as shown.
        simpleRadio.setOnClickListener(new FilterButtonOnClickListener(false));
        vipRadio.setOnClickListener(new FilterButtonOnClickListener(true) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                dismissBalloon();
            }
        });

        setupPickers(view);
        // Runs after setupToolbar, so its setDisplayShowHomeEnabled(false) overrides the true set
        // there, and the custom title view with the accept icon takes over.
        setupActionBarIfActivity();
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Installs the layout's toolbar as the action bar with a back arrow. The host is cast without
     * a check, so a host that is not an AppCompatActivity throws ClassCastException here.
     */
    private void setupToolbar(final View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        SegmentedGroup radioGroup = toolbar.findViewById(R.id.tab_settings);
        ViewCompat.setPaddingRelative(radioGroup, 0, 0,
                view.getResources().getDimensionPixelSize(R.dimen.base_24dp), 0);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Clamps both positions into 0..64 before indexing ageValues, so the -1 a spinner reports with
     * nothing selected shows as 16. Example: positions 2 and 14 give "18 - 30".
     */
    void updateAgeLabel() {
        int rawAgeFrom = ageFromSpinner.getSelectedItemPosition();
        int rawAgeTo = ageToSpinner.getSelectedItemPosition();

        int ageFrom = Math.min(
                Math.max(0, rawAgeFrom),
                ageValues.length - 1
        );

        int ageTo = Math.min(
                Math.max(0, rawAgeTo),
                ageValues.length - 1
        );

        ageFrom = ageValues[ageFrom];
        ageTo = ageValues[ageTo];
        ageText.setText(ageFrom + " - " + ageTo);
    }

    /**
     * Shows the most specific place chosen: a real city beats a region, which beats a country.
     * Placeholders (geo id -1) are skipped, and if all three levels are placeholders or missing
     * the empty_value string is shown.
     */
    void updatePlaceLabel() {
        if (!isAdded() || getActivity() == null) return;
        String placeLabel = getString(R.string.empty_value);

        Country country = null;
        Region region = null;
        City city = null;

        // Positions are checked against list sizes because resetRegions and resetCities swap a
        // list without rebinding its spinner, so a position may not fit the current list; an
        // out-of-range position leaves that level null.
        int spinnerPos = countrySpinner.getSelectedItemPosition();
        if (spinnerPos >= 0 && spinnerPos < countries.size())
            country = countries.get(countrySpinner.getSelectedItemPosition());

        spinnerPos = regionSpinner.getSelectedItemPosition();
        if (spinnerPos >= 0 && spinnerPos < regions.size())
            region = regions.get(regionSpinner.getSelectedItemPosition());

        spinnerPos = citySpinner.getSelectedItemPosition();
        if (spinnerPos >= 0 && spinnerPos < cities.size())
            city = cities.get(citySpinner.getSelectedItemPosition());

        if (city != null && city.getGeoId() != -1) {
            placeText.setText(city.getName());
        } else if (region != null && region.getGeoId() != -1) {
            placeText.setText(region.getName());
        } else if (country != null && country.getGeoId() != -1) {
            placeText.setText(country.getName());
        } else {
            placeText.setText(placeLabel);
        }
    }

    /**
     * Shared by both age spinners, so a change to either end refreshes the age summary.
     */
    AdapterView.OnItemSelectedListener ageSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateAgeLabel();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The same right-aligned item layout is used for the closed and drop-down views; spinner
     * positions equal indices into values.
     */
    public void setupAgeSpinner(Spinner spinner, Integer[] values) {
        ArrayAdapter adapter = new ArrayAdapter<Integer>(getActivity(), R.layout.spinner_text_right_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Chooses target labels and the matching static targetCodes from the stored gender and
     * interests, then appends target, goal and mode labels to the instance lists. It runs from
     * setupPickers before the settings request, so on the first view creation userIsAchtung still
     * holds its initial false.
     */
    void loadTargetOptions() {
        if (!isAdded()) return;
        if (getActivity() == null) return;

        String[] targetValues = null;
        String[] goalValues = getResources().getStringArray(R.array.dating_goal);
        // Default codes b, w and blank; they stay in use when a branch below picks the full
        // search_target_values list.
        ArrayList<String> targetCodesVar = new ArrayList<String>() {{
            add("b");
            add("w");
            add(" ");
        }};

        Set<String> interestsSet = AppPreferences.getInstance().getInterests();

        if (!userIsAchtung) {
            // Gender "b": no interests gives w and blank; more than one interest gives w, b and
            // blank; a single interest_girl gives w and blank; any other single interest keeps the
            // three default codes.
            if (AppPreferences.getInstance().getGender().equalsIgnoreCase("b")) {
                if (interestsSet == null || interestsSet.isEmpty()) {
                    targetValues = getResources().getStringArray(R.array.search_boy_target_values);
                    targetCodesVar = new ArrayList<String>() {{
                        add("w");
                        add(" ");
                    }};
                    targetCodes = targetCodesVar;
                } else if (interestsSet.size() > 1) {
                    targetValues = getResources().getStringArray(R.array.search_bi_target_values);
                    targetCodesVar = new ArrayList<String>() {{
                        add("w");
                        add("b");
                        add(" ");
                    }};
                    targetCodes = targetCodesVar;
                } else if (interestsSet.size() == 1) {
                    if (interestsSet.contains("interest_girl")) {
                        targetValues = getResources().getStringArray(R.array.search_boy_target_values);
                        targetCodesVar = new ArrayList<String>() {{
                            add("w");
                            add(" ");
                        }};
                    } else {
                        targetValues = getResources().getStringArray(R.array.search_target_values);
                    }
                    targetCodes = targetCodesVar;
                }
            } else {
                // Any other gender mirrors this: no interests gives b and blank; several give w, b
                // and blank; a single interest_girl keeps the default codes; any other single
                // interest gives b and blank.
                if (interestsSet == null || interestsSet.isEmpty()) {
                    targetValues = getResources().getStringArray(R.array.search_girl_target_values);
                    targetCodesVar = new ArrayList<String>() {{
                        add("b");
                        add(" ");
                    }};
                    targetCodes = targetCodesVar;
                } else if (interestsSet.size() > 1) {
                    targetValues = getResources().getStringArray(R.array.search_bi_target_values);
                    targetCodesVar = new ArrayList<String>() {{
                        add("w");
                        add("b");
                        add(" ");
                    }};
                    targetCodes = targetCodesVar;
                } else if (interestsSet.size() == 1) {
                    if (interestsSet.contains("interest_girl")) {
                        targetValues = getResources().getStringArray(R.array.search_target_values);
                    } else {
                        targetValues = getResources().getStringArray(R.array.search_girl_target_values);
                        targetCodesVar = new ArrayList<String>() {{
                            add("b");
                            add(" ");
                        }};
                    }
                    targetCodes = targetCodesVar;
                }
            }
        } else {
            // This branch always uses the full list with the default codes b, w and blank.
            targetValues = getResources().getStringArray(R.array.search_target_values);
            targetCodes = targetCodesVar;
        }

        // The lists are appended to, not replaced, so they grow each time this runs on the same
        // instance.
        targetLabels.addAll(Arrays.asList(targetValues));
        goalLabels.addAll(Arrays.asList(goalValues));

        String[] modes = getResources().getStringArray(R.array.search_mode_values);
        Collections.addAll(modeLabels, modes);
    }

    /**
     * Binds the simple-panel spinners to their label and geo lists. The geo listeners chain: a
     * country passes its id to setRegionId and a region passes its id to setCityId, and the
     * LiveData observers in onViewCreated rebuild the lists.
     */
    public void setupSearchSpinners(View view) {
        modeSpinner = view.findViewById(R.id.settings_mode);
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text_right_item,
                modeLabels);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        modeSpinner.setAdapter(spinnerArrayAdapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ageToSpinner = view.findViewById(R.id.age_to);
        ageFromSpinner = view.findViewById(R.id.age_from);
        setupAgeSpinner(ageToSpinner, ageValues);
        setupAgeSpinner(ageFromSpinner, ageValues);
        ageToSpinner.setOnItemSelectedListener(ageSelectionListener);
        ageFromSpinner.setOnItemSelectedListener(ageSelectionListener);

        targetSpinner = view.findViewById(R.id.settings_target);
        spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text_right_item,
                targetLabels);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        targetSpinner.setAdapter(spinnerArrayAdapter);

        countrySpinner = view.findViewById(R.id.settings_country);
        GeoArrayAdapter countryAdapter = createGeoAdapter(getContext(), countries);
        countrySpinner.setAdapter(countryAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Holds the previous item id, starting at -1, so a repeat delivery of the same item
            // does not trigger another load.
            long last = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (id != last) {
                    Long countryId = ((Country) parent.getSelectedItem()).getGeoId();
                    updatePlaceLabel();
                    // The placeholder country clears both lower levels and rebinds their spinners
                    // to placeholder-only lists; a real country hands its id to the view model.
                    if (countryId == -1) {
                        loadCityPlaceholder(true);
                        loadRegionPlaceholder(true);
                    } else {
                        confirmationFormViewModel.setRegionId(countryId);
                    }
                }

                last = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        regionSpinner = view.findViewById(R.id.settings_region);
        GeoArrayAdapter regionAdapter = createGeoAdapter(getContext(), regions);
        regionSpinner.setAdapter(regionAdapter);

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long last = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (id != last) {
                    Long regionId = ((Region) parent.getSelectedItem()).getGeoId();
                    updatePlaceLabel();
                    // The placeholder region clears only the city level; a real region's id goes
                    // to setCityId.
                    if (regionId == -1) {
                        loadCityPlaceholder(true);
                    } else {
                        confirmationFormViewModel.setCityId(regionId);
                    }
                }

                last = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner = view.findViewById(R.id.settings_city);
        GeoArrayAdapter cityAdapter = createGeoAdapter(getContext(), cities);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long last = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the label depends on the city, so nothing is loaded here.
                if (id != last) {
                    updatePlaceLabel();
                }

                last = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        goalSpinner = view.findViewById(R.id.settings_goal);
        spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text_right_item,
                goalLabels);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        goalSpinner.setAdapter(spinnerArrayAdapter);

        withPhotoCheckBox = view.findViewById(R.id.with_photo);
    }

    /**
     * tooltipsViewModel is created in onViewCreated, which runs before onStart, so it is set here;
     * the result comes back through the showVipSettingsTooltip2 observer.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "-----------> SearchSettingsFragment.onStart()");
        tooltipsViewModel.checkVipSearchTooltip2();
    }

    @Override
    public void onStop() {
        super.onStop();
        // If a balloon is on screen, dismissing it here also records the tooltip as shown.
        dismissBalloon();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hivLayout = view.findViewById(R.id.hiv_layout);
        hivPositive = view.findViewById(R.id.hiv_positive);

        // Countries
        ConfirmationFormViewModelFactory factory = Injection.provideConfirmationFormViewModelFactory(getContext());
        // Scoped to this fragment; the three observers below all use the view lifecycle, so they
        // stop when the view is destroyed.
        confirmationFormViewModel = new ViewModelProvider(this, factory)
                .get(ConfirmationFormViewModel.class);

        // Each non-null emission rebuilds the country list with the placeholder at index 0,
        // rebinds the spinner through restoreCountrySelection and reselects the saved country.
        confirmationFormViewModel.getCountries().observe(getViewLifecycleOwner(), it -> {
            if (it != null && it.data != null) {
                countries = new ArrayList<>();
                countries.add(new Country(-1L, getString(R.string.empty_value), true, -1));
                countries.addAll(it.data);

                restoreCountrySelection();
                updatePlaceLabel();
                showProgress();
            }
        });

        // Regions
        confirmationFormViewModel.getRegions().observe(getViewLifecycleOwner(), it -> {
            if (it != null && it.data != null) {
                // resetRegions installs a placeholder-only list without touching the spinner; the
                // fresh list then replaces it before restoreRegionSelection rebinds the adapter.
                resetRegions();

                regions = new ArrayList<>();
                regions.add(new Region(-1L, getString(R.string.empty_value), -1L, true, -1));
                regions.addAll(it.data);

                restoreRegionSelection();
                updatePlaceLabel();
                showProgress();
            }
        });

        // Cities
        confirmationFormViewModel.getCities().observe(getViewLifecycleOwner(), it -> {
            if (it != null && it.data != null) {
                // Same sequence for cities; restoreCitySelection rebinds the spinner to the new
                // list.
                resetCities();

                cities = new ArrayList<>();
                cities.add(new City(-1L, getString(R.string.empty_value), -1L, true, -1));
                cities.addAll(it.data);

                restoreCitySelection();
                updatePlaceLabel();
                showProgress();
            }
        });

        // TooltipsViewModel
        TooltipsViewModelFactory factory1 = Injection.provideTooltipsViewModelFactory();
        tooltipsViewModel = new ViewModelProvider(this, factory1).get(TooltipsViewModel.class);

        // A true emission builds and schedules a balloon only if none exists yet. A false one
        // dismisses it without calling setVipSearchTooltipShown, unlike dismissBalloon.
        tooltipsViewModel.showVipSettingsTooltip2().observe(getViewLifecycleOwner(), isShow -> {
            if (isShow == null) return;

            Log.d(TAG, "--------> showUpProfileTooltip.observe: isShow = " + isShow);

            if (isShow) {
                if (balloon == null) {
                    Balloon.Builder builder = new Balloon.Builder(getContext());
                    builder.setArrowSize(10);
                    builder.setArrowOrientation(ArrowOrientation.TOP);
                    builder.setArrowVisible(true);
                    builder.setWidthRatio(1f);
                    builder.setTextSize(16f);
                    builder.setArrowPosition(0.7f);
                    builder.setCornerRadius(9.0f);
                    builder.setMarginLeft(17);
                    builder.setMarginRight(17);
                    builder.setPaddingRight(15);
                    builder.setPaddingLeft(15);
                    builder.setText(getString(R.string.vip_settings_tooltip));
                    builder.setTextColor(ContextCompat.getColor(getContext(), R.color.tooltip_text));
                    builder.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tooltip_background));
                    // Tapping the tooltip opens the VIP purchase screen, and setDismissWhenClicked
                    // closes the balloon.
                    builder.setOnBalloonClickListener(v -> BuyVipActivity.start(getContext()));
                    builder.setBalloonAnimation(BalloonAnimation.ELASTIC);
                    builder.setLifecycleOwner(this);
                    builder.setDismissWhenClicked(true);
                    this.balloon = builder.build();

                    // The balloon is shown on the main thread 300 ms later, scheduled from a Timer,
                    // anchored to the VIP radio button.
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            AppExecutors.getInstance().getMainThread().execute(() -> {
                                // The balloon may be dismissed and nulled during the 300 ms delay;
                                // in that case nothing is shown.
                                if (balloon != null) {
                                    balloon.showAlignBottom(vipRadio);
                                }
                            });
                        }
                    };
                    timer.schedule(task, 300);
                }
            } else {
                if (balloon != null) {
                    balloon.dismiss();
                    balloon = null;
                }
            }
        });
    }

    /**
     * Leaves the action bar alone when the host is not an AppCompatActivity.
     */
    public void setupActionBarIfActivity() {
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Replaces the title with a custom view whose accept icon saves the current panel: VIP goes
     * through confirmVipSave and simple through saveSearchSettings, the same routing as the apply
     * menu item.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater li = LayoutInflater.from(activity);
        View action = li.inflate(R.layout.action_bar_with_images, null);
        ((TextView) action.findViewById(R.id.action_bar_title)).setText(getString(R.string.search_settings_title));
        ImageView acceptImage = action.findViewById(R.id.second_image);
        acceptImage.setImageResource(R.drawable.ic_action_accept);
        acceptImage.setOnClickListener(v -> {
            if (vipMode) {
                confirmVipSave();
            } else {
                saveSearchSettings();
            }
        });

        activity.getSupportActionBar().setCustomView(action);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Sets up the simple panel: picker toggles, an interest spinner holding one placeholder, empty
     * region and city lists, target labels, spinners, and finally the settings request with
     * setDefaults true. The order matters because setupSearchSpinners binds adapters to the lists
     * and labels prepared just before it.
     */
    public void setupPickers(View view) {
        showContent();
        if (!isAdded())
            return;

        vipMode = false; // default mode is simple
        ageText = view.findViewById(R.id.age_picker_text);
        agePickerLayout = view.findViewById(R.id.age_picker_layout);
        placePickerLayout = view.findViewById(R.id.place_picker_layout);
        // Refreshes the age summary and toggles the age pickers between GONE and VISIBLE.
        ageText.setOnClickListener(v -> {
            updateAgeLabel();
            agePickerLayout.setVisibility(
                    agePickerLayout.getVisibility() == View.GONE ?
                            View.VISIBLE : View.GONE);
                });
        placeText = view.findViewById(R.id.place_picker_text);
        placeText.setOnClickListener(v ->
                placePickerLayout.setVisibility(
                        placePickerLayout.getVisibility() == View.GONE ?
                                View.VISIBLE : View.GONE));

        // interest selection
        birthdayCheckBox = view.findViewById(R.id.birthday);

        interestLayout = view.findViewById(R.id.interest_layout);
        interestSpinner = view.findViewById(R.id.settings_interest);
        // Starts with a single empty interest, so the spinner has an item before the real list is
        // installed in applySettingsToViews.
        interestAdapter = new ArrayAdapter<Interest>(interestSpinner.getContext(),
                R.layout.spinner_text_right_item,
                new Interest[]{new Interest("", getString(R.string.empty_value), "")});
        interestAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        interestSpinner.setAdapter(interestAdapter);
        interestSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection overwrites selectedInterestId; the placeholder gives the empty
                // id, which switches the interest filter off on save.
                Interest selectedInterest = (Interest) parent.getSelectedItem();
                selectedInterestId = selectedInterest.getInterestId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        resetRegions();
        resetCities();

        loadTargetOptions();

        setupSearchSpinners(view);

        loadSearchSettings(true);
    }

    /**
     * Only an existing balloon is dismissed and recorded as shown; nulling the field lets a later
     * true emission build a new one.
     */
    final void dismissBalloon() {
        if (this.balloon != null) {
            balloon.dismiss();
            balloon = null;
            tooltipsViewModel.setVipSearchTooltipShown();
        }
    }

    /**
     * The balloon currently built, or null; the delayed Timer callback reads it on the main
     * thread.
     */
    Balloon balloon;

    /**
     * Rebinds the region spinner to the current regions list and selects the item whose adapter id
     * equals the id stored in searchSettings.getRegion(). A null searchSettings or an unparsable
     * value lands in the catch and leaves -1, so no selection is made.
     */
    public void restoreRegionSelection() {
        if (regionSpinner == null || !isAdded()) return;

        GeoArrayAdapter adapter = createGeoAdapter(getContext(), regions);
        regionSpinner.setAdapter(adapter);

        long regionToSelect = -1;
        try {
            regionToSelect = Long.parseLong(searchSettings.getRegion());
        } catch (Exception ignored) {

        }

        if (regionToSelect == -1) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == regionToSelect) {
                regionSpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Same pattern for cities, with the stored id read from searchSettings.getLookingFor().
     */
    public void restoreCitySelection() {
        if (regionSpinner == null || !isAdded()) return;

        GeoArrayAdapter adapter = createGeoAdapter(getContext(), cities);
        citySpinner.setAdapter(adapter);

        long cityToSelect = -1;
        try {
            cityToSelect = Long.parseLong(searchSettings.getLookingFor());
        } catch (Exception ignored) {

        }

        if (cityToSelect == -1) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == cityToSelect) {
                citySpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Same pattern for countries, with the stored id read from searchSettings.getRelation(); an id
     * that matches no item leaves the new adapter's default selection.
     */
    public void restoreCountrySelection() {
        if (regionSpinner == null || !isAdded()) return;

        GeoArrayAdapter adapter = createGeoAdapter(getContext(), countries);
        countrySpinner.setAdapter(adapter);

        long countryToSelect = -1;
        try {
            countryToSelect = Long.parseLong(searchSettings.getRelation());
        } catch (Exception ignored) {

        }

        if (countryToSelect == -1) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == countryToSelect) {
                countrySpinner.setSelection(i);
                return;
            }
        }
    }

    private void resetRegions() {
        loadRegionPlaceholder(false);
    }

    /**
     * Replaces the region list with only the -1 placeholder. With fromView true it also rebinds
     * the spinner; otherwise the spinner keeps its old adapter until restoreRegionSelection
     * rebinds it.
     */
    private void loadRegionPlaceholder(boolean fromView) {
        if (!isAdded()) return;
        regions = new ArrayList<Region>() {{
            add(new Region(-1L, getString(R.string.empty_value), -1L, true, -1));
        }};

        if (!fromView) return;

        GeoArrayAdapter adapter = createGeoAdapter(getContext(), regions);
        regionSpinner.setAdapter(adapter);
    }

    private void resetCities() {
        loadCityPlaceholder(false);
    }

    /**
     * City counterpart of loadRegionPlaceholder, with the same fromView rule.
     */
    private void loadCityPlaceholder(boolean fromView) {
        if (!isAdded()) return;
        cities = new ArrayList<City>() {{
            add(new City(-1L, getString(R.string.empty_value), -1L, true, -1));
        }};

        if (!fromView) return;

        GeoArrayAdapter adapter = createGeoAdapter(getContext(), cities);
        citySpinner.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the host activity without saving; apply routes to the same save as
        // the accept icon.
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                Activity activity = getActivity();
                activity.finish();
                return true;
            case R.id.apply:
                if (vipMode) {
                    confirmVipSave();
                } else {
                    saveSearchSettings();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A broadcast with this action refetches settings with setDefaults false, which refreshes
        // searchSettings and the flags but leaves the views unchanged.
        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadSearchSettings(false);
            }
        };

        getActivity().registerReceiver(reloadReceiver,
                new IntentFilter("ru.quavinia.android.fragment.SearchSettingsFragment.RELOAD_SETTINGS_ACTION"));
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; without it the receiver would outlive the
        // resumed state, and each resume would add another registration.
        if (reloadReceiver != null) {
            getActivity().unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        super.onPause();
    }

    /**
     * Disables both panel radios until GetSearchSettingsRequestListener re-enables them, so the
     * VIP panel cannot be built while searchSettings is still null. If queuing the request throws,
     * the error is only logged and the radios stay disabled.
     */
    public void loadSearchSettings(boolean setDefaults) {
        if (isAdded()) {
            vipRadio.setEnabled(false);
            simpleRadio.setEnabled(false);
        }

        try {
            MyLoveRequestManager.getInstance(getActivity()).execute(new Request(8), new GetSearchSettingsRequestListener(getActivity(), setDefaults));
        } catch (Exception exc) {
            LogUtils.logExceptionWithString(exc, "error", "network 1");
        }
    }

    /**
     * Serialises the simple panel into one query-style string and sends it as Request(15). Example
     * with mode position 1, age positions 4 and 14, no interest and only country 7:
     * online=on&newbly=&recently=&searchme=&birthday=&hiv=&by_interest=&age_from=20&age_to=30&target=w&starget=
     * &place_country=7&place_region=&place_city=.
     */
    public void saveSearchSettings() {
        Request request = new Request(15);

        StringBuilder settingsBuild = new StringBuilder();

        int mode = modeSpinner.getSelectedItemPosition();
        // With nothing selected (position -1), the four mode keys are left out; position 0 sends
        // all of them empty.
        if (mode >= 0) {
            settingsBuild.append("online");
            settingsBuild.append("=");
            settingsBuild.append(mode == 1 ? "on" : "");
            settingsBuild.append("&");

            settingsBuild.append("newbly");
            settingsBuild.append("=");
            settingsBuild.append(mode == 2 ? "on" : "");
            settingsBuild.append("&");

            settingsBuild.append("recently");
            settingsBuild.append("=");
            settingsBuild.append(mode == 3 ? "on" : "");
            settingsBuild.append("&");

            settingsBuild.append("searchme");
            settingsBuild.append("=");
            settingsBuild.append("");
            settingsBuild.append("&");
        }

        settingsBuild.append("birthday");
        settingsBuild.append("=");
        settingsBuild.append(birthdayCheckBox.isChecked() ? "on" : "");
        settingsBuild.append("&");

        settingsBuild.append("hiv");
        settingsBuild.append("=");
        settingsBuild.append(hivPositive.isChecked() ? "on" : "");
        settingsBuild.append("&");

        // The interest filter is sent only while its row is on screen and a real interest is
        // chosen; otherwise by_interest is sent empty and the interest key is omitted.
        if (interestLayout.isShown() && !TextUtils.isEmpty(selectedInterestId)) {
            settingsBuild.append("by_interest");
            settingsBuild.append("=");
            settingsBuild.append("on");
            settingsBuild.append("&");
            settingsBuild.append("interest");
            settingsBuild.append("=");
            settingsBuild.append(selectedInterestId);
        } else {
            settingsBuild.append("by_interest");
            settingsBuild.append("=");
            settingsBuild.append("");
        }
        settingsBuild.append("&");

        settingsBuild.append("age_from");
        settingsBuild.append("=");
        // Position plus AGE_MIN turns back into an age; for example, position 4 sends 20.
        settingsBuild.append(ageFromSpinner.getSelectedItemPosition() + AGE_MIN);
        settingsBuild.append("&");

        settingsBuild.append("age_to");
        settingsBuild.append("=");
        settingsBuild.append(ageToSpinner.getSelectedItemPosition() + AGE_MIN);
        settingsBuild.append("&");

        settingsBuild.append("target");
        settingsBuild.append("=");
        // Both code lists are indexed by spinner position, so the label arrays must keep the same
        // order as the codes.
        settingsBuild.append(targetCodes.get(targetSpinner.getSelectedItemPosition()));
        settingsBuild.append("&");

        settingsBuild.append("starget");
        settingsBuild.append("=");
        settingsBuild.append(starTargetCodes.get(goalSpinner.getSelectedItemPosition()));
        settingsBuild.append("&");

        settingsBuild.append("place_country");
        settingsBuild.append("=");

        // A placeholder (geo id -1) or an empty spinner sends an empty value for that level.
        Country country = (Country) countrySpinner.getSelectedItem();
        if (country != null && country.getGeoId() != -1) {
            settingsBuild.append(country.getGeoId());
        } else {
            settingsBuild.append("");
        }

        settingsBuild.append("&");
        settingsBuild.append("place_region");
        settingsBuild.append("=");

        Region region = (Region) regionSpinner.getSelectedItem();
        if (region != null && region.getGeoId() != -1) {
            settingsBuild.append(region.getGeoId());
        } else {
            settingsBuild.append("");
        }

        settingsBuild.append("&");
        settingsBuild.append("place_city");
        settingsBuild.append("=");

        City city = (City) citySpinner.getSelectedItem();
        if (city != null && city.getGeoId() != -1) {
            settingsBuild.append(city.getGeoId());
        } else {
            settingsBuild.append("");
        }

        request.put("SETTINGS_FIELD", settingsBuild.toString());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSearchSettingsRequestListener(getActivity()));
    }

    /**
     * Pushes the fetched searchSettings into the simple-panel views and requests regions and
     * cities for the stored country and region. Fields are read under their own getter names:
     * activity filter for mode, employment for target, sort-by for goal, relation and region for
     * geo ids, the filter flag for birthday, search text for HIV, smoking for interest, and
     * meeting place for the photo flag.
     */
    public void applySettingsToViews() {
        // An unknown mode string selects position 0.
        int modePos = Arrays.asList("all", "online", "newbly", "recently").indexOf(searchSettings.getActivityFilter());
        modeSpinner.setSelection(modePos==-1?0:modePos);

        // An unknown target code selects the last position, which holds the blank code.
        int targetPos = targetCodes.indexOf(searchSettings.getEmployment());
        targetSpinner.setSelection(targetPos==-1?targetCodes.size() - 1:targetPos);

        // Stored ages map back to positions by subtracting 16, so age 30 becomes position 14.
        ageToSpinner.setSelection(searchSettings.getAgeTo() - AGE_MIN);
        ageFromSpinner.setSelection(searchSettings.getAgeFrom() - AGE_MIN);

        clampAgeSelection();

        updateAgeLabel();
        // The goal changes only when the stored code is one of starTargetCodes.
        int starTargetPos = starTargetCodes.indexOf(searchSettings.getSortBy());
        if (starTargetPos > -1) {
            goalSpinner.setSelection(starTargetPos);
        }

        List<Request> requests = new ArrayList<>();

        String lang = Locale.getDefault().getLanguage();
        Request countryRequest = new Request(56);
        countryRequest.put("lang", lang);
        requests.add(countryRequest);

        String regionId = searchSettings.getRelation();
        // A non-blank stored country id requests its regions, and a non-blank region id requests
        // its cities; the observers then rebuild the lists and restore the saved selections.
        if(!TextUtils.isEmpty(regionId.trim())) {
            confirmationFormViewModel.setRegionId(Long.valueOf(regionId));
        }
        String cityId = searchSettings.getRegion();
        if(!TextUtils.isEmpty(cityId.trim())) {
            confirmationFormViewModel.setCityId(Long.valueOf(cityId));
        }
        birthdayCheckBox.setChecked(searchSettings.isFilterEnabled());
        // The HIV row follows the flag from the latest response; the checkbox is on only when the
        // stored value is exactly "on".
        hivLayout.setVisibility(showHivSearch ? View.VISIBLE : View.GONE);
        hivPositive.setChecked("on".equals(searchSettings.getSearchText()));
        // An interest passed as an argument overrides the stored one.
        selectedInterestId = argInterestId == null ? searchSettings.getSmoking() : argInterestId;

        List<Interest> interestList = new ArrayList<>();

        interestList.add(new Interest("", getString(R.string.empty_value), ""));
        interestList.addAll(searchSettings.getInterests());

        int spinnerInitPos = 0;

        // The stored interest is looked up only when an argument was given or isDirty() reports
        // true; otherwise, or when nothing matches, the spinner starts on the empty placeholder at
        // position 0.
        if (argInterestId != null || searchSettings.isDirty()) {
            for (int i = 0; i < interestList.size(); i++) {
                Interest interest = interestList.get(i);
                if (selectedInterestId.equals(interest.getInterestId())) {
                    spinnerInitPos = interestList.indexOf(interest);
                    break;
                }
            }
        }

        interestAdapter = new ArrayAdapter<Interest>(interestSpinner.getContext(),
                R.layout.spinner_text_right_item,
                interestList);
        interestAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        interestSpinner.setAdapter(interestAdapter);
        interestSpinner.setSelection(spinnerInitPos);
        // The row shows only when at least one real interest follows the placeholder; for example,
        // two interests give a list of three and a visible row.
        interestLayout.setVisibility(interestList.size() > 1 ? View.VISIBLE : View.GONE);
        // Any non-empty meeting-place value checks the with-photo box.
        withPhotoCheckBox.setChecked(!TextUtils.isEmpty(searchSettings.getMeetingPlace()));
        confirmationFormViewModel.clearCountries();
    }

    /**
     * A negative position becomes 0, and a position greater than the array length is pulled back
     * to the last index. Called right after positions are set from stored ages.
     */
    private void clampAgeSelection() {
        int ageFrom = ageFromSpinner.getSelectedItemPosition();
        int ageTo = ageToSpinner.getSelectedItemPosition();

        if (ageFrom<0) ageFrom = 0; else if (ageFrom>ageValues.length) ageFrom = ageValues.length - 1;
        if (ageTo<0) ageTo = 0; else if (ageTo>ageValues.length) ageTo = ageValues.length - 1;

        ageFromSpinner.setSelection(ageFrom);
        ageToSpinner.setSelection(ageTo);
    }

    /**
     * Builds the adapter for any geo list with one item layout for the closed and drop-down views;
     * static, so it uses no fragment state.
     */
    public static <T extends GeoEntity> GeoArrayAdapter<T> createGeoAdapter(Context context, List<T> entities) {
        GeoArrayAdapter<T> adapter = new GeoArrayAdapter<>(
                context,
                R.layout.spinner_reg_right_item,
                entities);
        adapter.setDropDownViewResource(R.layout.spinner_reg_right_item);

        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 comes from the purchase started in confirmVipSave; on success, settings
        // are refetched without resetting views, so vipActive is re-read from the response. Code 1
        // only forwards RESULT_OK to the host.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getActivity().setResult(Activity.RESULT_OK);
                    break;
                case 3:
                    loadSearchSettings(false);
                    break;
            }
        }
    }

    /**
     * Receives the Request(8) result and ignores it once the fragment is detached; setDefaults
     * decides whether the views are reset to the fetched values or only the stored fields are
     * refreshed.
     */
    class GetSearchSettingsRequestListener extends DefaultRequestListener {
        private boolean setDefaults;

        private GetSearchSettingsRequestListener(Context context, boolean setDefaults) {
            super(context);
            this.setDefaults = setDefaults;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            if (!isAdded() || getActivity() == null) return;
            // Re-enabled whatever setDefaults is, undoing the disable in loadSearchSettings.
            vipRadio.setEnabled(true);
            simpleRadio.setEnabled(true);

            searchSettings = resultData.getParcelable("search_settings_additional");
            userIsAchtung = resultData.getBoolean("user_is_achtung");
            showHivSearch = resultData.getBoolean("show_hiv_search");
            // Refreshed on every response, including reloads after a purchase or a reload
            // broadcast.
            vipActive = searchSettings.isPhotoOnly();

            if (setDefaults) {
                applySettingsToViews();
            }
        }
    }

    /**
     * Handles the simple-panel save: it shows a confirmation, returns RESULT_OK, finishes the host
     * and resets SearchFragment's search state and options.
     */
    class SaveSearchSettingsRequestListener extends DefaultRequestListener {

        SaveSearchSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            Activity activity = getActivity();
            if (activity != null) {
                ToastHelper.showMessage(activity, R.string.settings_was_changed);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

                SearchFragment.resetSearch();
                SearchFragment.searchOptions.reset();
            }
        }

        @Override
        public void handleGenericError() {
            super.handleGenericError();
        }
    }

    // vip

    public void buildVipSettings2(View view) {
        // Returns without effect until the settings have arrived. It marks VIP mode, parses the
        // stored JSON and prepares yesNoCodes and the key lists before building the panel, because
        // the spinner and checkbox setup reads all of them.
        if (!isAdded() || searchSettings == null)
            return;

        vipMode = true;

        try {
            vipSettingsJson = new JSONObject(searchSettings.getPurpose());
            vipActive = searchSettings.isPhotoOnly();
        } catch (JSONException exc) {
            // Malformed JSON surfaces as an IllegalArgumentException that is not caught here, so
            // the click that built the panel throws.
            throw new IllegalArgumentException("Incorrect vip settings format");
        }

        yesNoCodes = Arrays.asList(getResources().getStringArray(R.array.yes_no_empty_codes));

        checkedKeys = new LinkedList<>();
        uncheckedKeys = new LinkedList<>();

        setupVipPanel(view);
    }

    private void setupVipPanel(View view) {
        // Must run first: the populateCheckboxPanel threads and the range and addiction labels
        // look up summary views in valueViews.
        bindExpandTextViews(view); // all views (not buttons) and other elements associated with expandable panels

        // Each call builds one group, pairing labels from the first array with codes from the
        // second by index.
        populateCheckboxPanel(view, R.id.value_goal, R.array.target_values, R.array.search_target_codes, R.id.panel_goal);
        populateCheckboxPanel(view, R.id.value_zodiac, R.array.zodiac_values, R.array.search_zodiac_codes, R.id.panel_zodiac);
        populateCheckboxPanel(view, R.id.value_year_east, R.array.search_year_east_values, R.array.search_year_east_codes, R.id.panel_year_east);
        populateCheckboxPanel(view, R.id.value_married, R.array.search_married_values, R.array.search_married_codes, R.id.panel_married);

        populateCheckboxPanel(view, R.id.value_children, R.array.search_children_values, R.array.search_children_codes, R.id.panel_children);
        populateCheckboxPanel(view, R.id.value_constitution, R.array.search_constitution_values, R.array.search_constitution_codes, R.id.panel_constitution);
        setupHeightSpinners(view);
        setupWeightSpinners(view);
        populateCheckboxPanel(view, R.id.value_appearance, R.array.search_appearance_values, R.array.search_appearance_codes, R.id.panel_appearance);

        populateCheckboxPanel(view, R.id.value_income, R.array.search_income_values, R.array.search_income_codes, R.id.panel_income);
        populateCheckboxPanel(view, R.id.value_education, R.array.search_education_values, R.array.search_education_codes, R.id.panel_education);

        populateCheckboxPanel(view, R.id.value_hair, R.array.search_hair_values, R.array.search_hair_codes, R.id.panel_hair);
        populateCheckboxPanel(view, R.id.value_eye_color, R.array.search_eye_color_values, R.array.search_eye_color_codes, R.id.panel_eye_color);

        populateCheckboxPanel(view, R.id.value_religion, R.array.search_religion_values, R.array.search_religion_codes, R.id.panel_religion);
        populateCheckboxPanel(view, R.id.value_sociotype, R.array.search_sociotype_values, R.array.search_sociotype_codes, R.id.panel_sociotype);

        populateCheckboxPanel(view, R.id.value_habitation, R.array.search_habitation_values, R.array.search_habitation_codes, R.id.panel_habitation);
        populateCheckboxPanel(view, R.id.value_animals, R.array.search_animals_values, R.array.search_animals_codes, R.id.panel_animals);

        setupAddictionSpinners(view);
        populateCheckboxPanel(view, R.id.value_languages, R.array.search_languages_values, R.array.search_languages_codes, R.id.panel_languages);
        populateCheckboxPanel(view, R.id.value_auto, R.array.search_auto_values, R.array.search_auto_codes, R.id.panel_auto);

        clearVipButton = view.findViewById(R.id.clear_vip_settings);
        // Clearing asks the server for defaults and applies them instead of resetting controls
        // locally.
        clearVipButton.setOnClickListener(v -> {
            resetVipSettings();
        });
    }

    /**
     * Sends Request(907) and applies the returned new_settings map to the VIP controls; a missing
     * map only shows the toast. Exceptions while applying are logged rather than propagated, a
     * generic error shows a connection-error toast, and a detached fragment ignores the result.
     */
    private void resetVipSettings() {
        Request request = new Request(907);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                if (getActivity() == null || !isAdded()) return;

                super.onRequestFinished(request, resultData);

                try {
                    FirebaseCrashlytics.getInstance().log("3 ) Reset VIP settings: start");

                    Map<String, String> newSettings = (Map<String, String>) resultData.getSerializable("new_settings");

                    if (newSettings != null) {
                        applyVipSettings(newSettings);
                    }

                    Toast.makeText(SearchSettingsFragment.this.getContext(), R.string.vip_settings_reset, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().log("3 ) Reset VIP settings: done");
                } catch (Exception exc) {
                    LogUtils.logExceptionWithString(exc, "error", exc.toString());
                }
            }

            @Override
            public void handleGenericError() {
                super.handleGenericError();

                ToastHelper.showError(SearchSettingsFragment.this.getContext(), R.string.error_connection);
            }
        });
    }

    /**
     * True only for the exact, case-sensitive value "on"; missing or empty keys are false.
     */
    private static boolean isOn(Map<String, String> settings, String key) {
        String setting = settings.get(key);
        return !TextUtils.isEmpty(setting) && setting.equals("on");
    }

    /**
     * Returns the position of the setting's code in yesNoCodes, treating a missing or empty value
     * as the empty code; returns -1 when the code is not listed, and callers then keep the current
     * selection.
     */
    private int indexOfSetting(Map<String, String> settings, String key) {
        String setting = settings.get(key);
        if (TextUtils.isEmpty(setting))
            setting = "";

        int settingIdx = -1;
        for (int idx = 0; idx < yesNoCodes.size(); idx++) {
            if (yesNoCodes.get(idx).equals(setting))
                return idx;
        }

        return settingIdx;
    }

    /**
     * Writes tag=code&, using the spinner's tag as the parameter name; the selected position has
     * to be a valid index into yesNoCodes.
     */
    private void appendSpinnerParam(Spinner spinner, StringBuilder out) {
        out.append(spinner.getTag().toString());
        out.append("=");
        out.append(yesNoCodes.get(spinner.getSelectedItemPosition()));
        out.append("&");
    }

    /**
     * Position 0 is the doesn't-matter entry and sends an empty value; position k sends k +
     * valueOffset - 1, so height position 31 sends 170.
     */
    private void appendRangeParam(Spinner spinner, StringBuilder out, String paramName, int valueOffset) {
        int idx = spinner.getSelectedItemPosition();
        out.append(paramName);
        out.append("=");
        if (idx > 0) {
            out.append((idx + valueOffset - 1));
        } else {
            out.append("");
        }
        out.append("&");
    }

    /**
     * Builds the VIP string: with_photos, every code switched through a checkbox listener, the
     * four yes/no spinners and the two ranges, then sends it as Request(15). The string starts and
     * ends with &, as in
     * &with_photos=on&CODE=on&...&height_from=170&height_to=&weight_from=&weight_to=&.
     */
    private void saveVipSettings() {
        StringBuilder vipSettings = new StringBuilder();
        vipSettings.append("&");

        vipSettings.append("with_photos");
        vipSettings.append("=");
        vipSettings.append(withPhotoCheckBox.isChecked() ? "on" : "");
        vipSettings.append("&");

        // Locked because checkbox listeners can still be changing the lists from a worker thread.
        synchronized (checkedKeys) {
            for (String key : checkedKeys) {
                vipSettings.append(key);
                vipSettings.append("=");
                vipSettings.append("on");
                vipSettings.append("&");
            }

            for (String key : uncheckedKeys) {
                vipSettings.append(key);
                vipSettings.append("=");
                vipSettings.append("");
                vipSettings.append("&");
            }
        }

        appendSpinnerParam(addictionSmokingSpinner, vipSettings);
        appendSpinnerParam(addictionDrugSpinner, vipSettings);
        appendSpinnerParam(addictionDrinkSpinner, vipSettings);
        appendSpinnerParam(addictionGamblingSpinner, vipSettings);

        appendRangeParam(heightFromSpinner, vipSettings, "height_from", 140);
        appendRangeParam(heightToSpinner, vipSettings, "height_to", 140);
        appendRangeParam(weightFromSpinner, vipSettings, "weight_from", 40);
        appendRangeParam(weightToSpinner, vipSettings, "weight_to", 40);

        Request request = new Request(15);
        request.put("SETTINGS_FIELD", vipSettings.toString());
        // On completion it confirms, returns RESULT_OK and finishes the host; unlike the simple
        // save, it does not reset SearchFragment.
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                if (getActivity()== null) return;

                super.onRequestFinished(request, resultData);
                FirebaseCrashlytics.getInstance().log("3 ) SAVE_SETTINGS: done");
                ToastHelper.showMessage(getActivity(), R.string.settings_was_changed);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }

            @Override
            public void handleGenericError() {
                super.handleGenericError();
            }
        });
    }

    /**
     * Applies a server-provided map to the VIP controls. Checkboxes change through setChecked, so
     * their listeners keep checkedKeys, uncheckedKeys and the summaries in step, and the next save
     * sends these values.
     */
    private void applyVipSettings(Map<String, String> newSettings) {
        for (CheckBox checkBox : checkBoxes) {
            boolean shouldBeChecked = isOn(newSettings, (String) checkBox.getTag());
            if (shouldBeChecked && !checkBox.isChecked()) {
                checkBox.setChecked(true);
            } else if (!shouldBeChecked && checkBox.isChecked()) {
                checkBox.setChecked(false);
            }
        }

        boolean withPhotos = isOn(newSettings, "with_photos");
        withPhotoCheckBox.setChecked(withPhotos);

        applyHeightSettings(newSettings);
        applyWeightSettings(newSettings);
        int value;

        // A code missing from yesNoCodes leaves that spinner as it was.
        value = indexOfSetting(newSettings, (String) addictionSmokingSpinner.getTag());
        if (value >= 0)
            addictionSmokingSpinner.setSelection(value);

        value = indexOfSetting(newSettings, (String) addictionDrugSpinner.getTag());
        if (value >= 0)
            addictionDrugSpinner.setSelection(value);

        value = indexOfSetting(newSettings, (String) addictionDrinkSpinner.getTag());
        if (value >= 0)
            addictionDrinkSpinner.setSelection(value);

        value = indexOfSetting(newSettings, (String) addictionGamblingSpinner.getTag());
        if (value >= 0)
            addictionGamblingSpinner.setSelection(value);
    }

    /**
     * Maps stored heights back to positions with value - 140 + 1, so 170 gives 31; an empty value
     * selects doesn't matter, and values that would give a negative position are ignored.
     */
    private void applyHeightSettings(Map<String, String> newSettings) {
        int value;

        String newSetting = newSettings.get("height_from");
        if (!TextUtils.isEmpty(newSetting)) {
            value = Integer.parseInt(newSetting) - 140 + 1;
            if (value > -1)
                heightFromSpinner.setSelection(value);
        } else {
            heightFromSpinner.setSelection(0);
        }

        newSetting = newSettings.get("height_to");
        if (!TextUtils.isEmpty(newSetting)) {
            value = Integer.parseInt(newSetting) - 140 + 1;
            if (value > -1)
                heightToSpinner.setSelection(value);
        } else {
            heightToSpinner.setSelection(0);
        }
    }

    /**
     * Same mapping with offset 40, so 75 gives position 36.
     */
    private void applyWeightSettings(Map<String, String> newSettings) {
        int value;

        String newSetting = newSettings.get("weight_from");
        if (!TextUtils.isEmpty(newSetting)) {
            value = Integer.parseInt(newSetting) - 40 + 1;
            if (value > -1)
                weightFromSpinner.setSelection(value);
        } else {
            weightFromSpinner.setSelection(0);
        }

        newSetting = newSettings.get("weight_to");
        if (!TextUtils.isEmpty(newSetting)) {
            value = Integer.parseInt(newSetting) - 40 + 1;
            if (value > -1)
                weightToSpinner.setSelection(value);
        } else {
            weightToSpinner.setSelection(0);
        }
    }

    /**
     * Builds one checkbox group on a new thread: it reads labels and codes, creates a checkbox per
     * pair, checks those marked on in vipSettingsJson and posts each box to the main thread for
     * adding to the layout. A final post records the boxes in checkBoxes and writes the initial
     * summary.
     */
    private void populateCheckboxPanel(View parent, int cId, int valuesResId, int codesResId, int panelId) {
        if (!isAdded() || getActivity() == null) return;
        // 10 dp converted to pixels, falling back to 10 raw pixels if the parent has no context.
        final int padding = (parent.getContext() != null) ? NumberUtil.dpToPx(parent.getContext(), 10.0F) : 10;
        final int textColor = getResources().getColor(R.color.profile_field_value);

        // check boxes are built off the main thread and attached to the layout on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stops before any work if the fragment was destroyed before the thread started.
                if (destroyed) return;
                final LinearLayout layout = parent.findViewById(cId);
                final TextView valueView = valueViews.get(String.valueOf(cId));
                final ExpandablePanel expandablePanel = parent.findViewById(panelId);
                final String[] values = getResources().getStringArray(valuesResId);
                final String[] codes = getResources().getStringArray(codesResId);
                final List<CheckBox> loadedCheckboxes = new LinkedList<>();

                // A length mismatch is reported, and only the shorter length is used, so every box
                // gets both a label and a code.
                if (values.length != codes.length) {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("values: " + values.length + ", codes: " + codes.length));
                }

                int load = Math.min(values.length, codes.length);
                StringBuilder valueBuilder = new StringBuilder();

                for (int idx = 0; idx < load; idx++) {
                    // After destruction the remaining entries are skipped, but the final post
                    // below still runs with the boxes already built.
                    if (destroyed) continue;
                    final CheckBox checkBox = new AppCheckBox(
                            new ContextThemeWrapper(getContext(), R.style.AppWidget_CompoundButton),
                            null,
                            R.style.AppWidget_CompoundButton);

                    checkBox.setTextColor(textColor);
                    checkBox.setPadding(padding, padding, padding, padding);
                    final String checkCode = codes[idx];
                    // The tag holds the code, which serves as the setting key in applyVipSettings
                    // and in the checked and unchecked lists.
                    checkBox.setTag(checkCode);
                    checkBox.setText(values[idx]);
                    loadedCheckboxes.add(checkBox);

                    // A state change moves the code between checkedKeys and uncheckedKeys,
                    // rebuilds the group summary from all its boxes as comma-separated labels, and
                    // posts it to the main thread; an empty summary hides the view.
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            synchronized (checkedKeys) {
                                checkedKeys.add(buttonView.getTag().toString());
                                uncheckedKeys.remove(buttonView.getTag().toString());
                            }
                        } else {
                            synchronized (checkedKeys) {
                                checkedKeys.remove(buttonView.getTag().toString());
                                uncheckedKeys.add(buttonView.getTag().toString());
                            }
                        }
                        final StringBuilder valueViewBuilder = new StringBuilder();
                        for (CheckBox otherCheckbox : loadedCheckboxes) {
                            if (otherCheckbox.isChecked()) {
                                if (valueViewBuilder.toString().length() == 0) {
                                    valueViewBuilder.append(otherCheckbox.getText());
                                } else {
                                    valueViewBuilder.append(", " + otherCheckbox.getText());
                                }
                            }

                        }

                        AppExecutors.getInstance().getMainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (valueViewBuilder.toString().length() != 0) {
                                    valueView.setText(valueViewBuilder.toString());
                                    valueView.setVisibility(View.VISIBLE);
                                } else {
                                    valueView.setText("");
                                    valueView.setVisibility(View.GONE);
                                }
                            }
                        });
                    });

                    try {
                        // setChecked runs after the listener is attached, so codes that start on
                        // also enter checkedKeys and are resent on save. The match with "on"
                        // ignores case.
                        if (vipSettingsJson.has(checkCode) && "on".equalsIgnoreCase(vipSettingsJson.getString(checkCode))) {
                            checkBox.setChecked(true);
                            valueBuilder.append(valueBuilder.toString().length() == 0 ? values[idx] : ", " + values[idx]);
                        }
                    } catch (JSONException exc) {
                        FirebaseCrashlytics.getInstance().log("6 ) VIP_SETTINGS: " + exc.getMessage());
                    }

                    AppExecutors.getInstance().getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            layout.addView(checkBox);
                            if (expandablePanel != null && expandablePanel.getIsExpanded()) {
                                Log.d(TAG, "------------> expandablePanel.makeExpand() #1 | checkBox.getText() = " + checkBox.getText().toString());
                                expandablePanel.expand();
                            }
                        }
                    });
                }

                // Only after this post runs does applyVipSettings see this group's boxes.
                AppExecutors.getInstance().getMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        checkBoxes.addAll(loadedCheckboxes);
                        layout.invalidate();
                        if (valueView != null && valueBuilder.toString().length() != 0) {
                            valueView.setText(valueBuilder.toString());
                            valueView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * With VIP active the settings are saved directly; otherwise a dialog offers the purchase
     * (request code 3, handled in onActivityResult) or, on cancel, resets the VIP settings to
     * server defaults.
     */
    private void confirmVipSave() {
        if (vipActive) {
            saveVipSettings();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.vip_status_buy_notification);
            builder.setPositiveButton(R.string.buy_vip_status, (dialog, which) -> {
                BuyVipActivity.startForResult(this, 3);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                resetVipSettings();
            });
            builder.show();
        }
    }

    /**
     * Hides each group's summary view and registers it under its value-layout id, the key that
     * populateCheckboxPanel, updateRangeLabel and updateAddictionLabel use to find it.
     */
    private void bindExpandTextViews(View view) {
        goalText = view.findViewById(R.id.expand_goal_text);
        goalText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_goal), goalText);

        zodiacText = view.findViewById(R.id.expand_zodiac_text);
        zodiacText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_zodiac), zodiacText);

        yearEastText = view.findViewById(R.id.expand_year_east_text);
        yearEastText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_year_east), yearEastText);

        marriedText = view.findViewById(R.id.expand_married_text);
        marriedText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_married), marriedText);

        childrenText = view.findViewById(R.id.expand_children_text);
        childrenText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_children), childrenText);

        constitutionText = view.findViewById(R.id.expand_constitution_text);
        constitutionText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_constitution), constitutionText);

        heightText = view.findViewById(R.id.expand_height_text);
        heightText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_height), heightText);

        weightText = view.findViewById(R.id.expand_weight_text);
        weightText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_weight), weightText);

        appearanceText = view.findViewById(R.id.expand_appearance_text);
        appearanceText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_appearance), appearanceText);

        incomeText = view.findViewById(R.id.expand_income_text);
        incomeText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_income), incomeText);

        educationText = view.findViewById(R.id.expand_education_text);
        educationText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_education), educationText);

        hairText = view.findViewById(R.id.expand_hair_text);
        hairText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_hair), hairText);

        eyeColorText = view.findViewById(R.id.expand_eye_color_text);
        eyeColorText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_eye_color), eyeColorText);

        religionText = view.findViewById(R.id.expand_religion_text);
        religionText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_religion), religionText);

        sociotypeText = view.findViewById(R.id.expand_sociotype_text);
        sociotypeText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_sociotype), sociotypeText);

        habitationText = view.findViewById(R.id.expand_habitation_text);
        habitationText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_habitation), habitationText);

        animalsText = view.findViewById(R.id.expand_animals_text);
        animalsText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_animals), animalsText);

        addictionText = view.findViewById(R.id.expand_addiction_text);
        addictionText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_addiction), addictionText);

        languagesText = view.findViewById(R.id.expand_languages_text);
        languagesText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_languages), languagesText);

        autoText = view.findViewById(R.id.expand_auto_text);
        autoText.setVisibility(View.GONE);
        valueViews.put(String.valueOf(R.id.value_auto), autoText);
    }

    private void setupAddictionSpinners(View view) {
        addictionSmokingSpinner = view.findViewById(R.id.spinner_addiction_smoking);
        addictionDrinkSpinner = view.findViewById(R.id.spinner_addiction_drink);
        addictionDrugSpinner = view.findViewById(R.id.spinner_addiction_drug);
        addictionGamblingSpinner = view.findViewById(R.id.spinner_addiction_gambling);

        // Attached before the adapters and initial selections are set, so the addiction summary
        // refreshes when those selections are delivered.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateAddictionLabel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        addictionSmokingSpinner.setOnItemSelectedListener(listener);
        addictionDrinkSpinner.setOnItemSelectedListener(listener);
        addictionDrugSpinner.setOnItemSelectedListener(listener);
        addictionGamblingSpinner.setOnItemSelectedListener(listener);

        setupYesNoSpinner(addictionSmokingSpinner);
        setupYesNoSpinner(addictionDrinkSpinner);
        setupYesNoSpinner(addictionDrugSpinner);
        setupYesNoSpinner(addictionGamblingSpinner);
    }

    /**
     * Lists, one per line, each habit whose spinner is not at position 2, with a yes or no suffix
     * for positions 0 and 1; if all four are at position 2 the summary is hidden.
     */
    public void updateAddictionLabel() {
        if (!isAdded()) return;

        TextView valueView = valueViews.get(String.valueOf(R.id.value_addiction));
        valueView.setText("");
        StringBuilder valueBuilder = new StringBuilder();

        int smokingPos = addictionSmokingSpinner.getSelectedItemPosition();
        int drinkPos = addictionDrinkSpinner.getSelectedItemPosition();
        int drugPos = addictionDrugSpinner.getSelectedItemPosition();
        int gamblingPos = addictionGamblingSpinner.getSelectedItemPosition();

        valueBuilder.append(smokingPos != 2 ? getResources().getString(R.string.addiction_smoking) + yesNoSuffix(smokingPos) + "\n" : "");
        valueBuilder.append(drinkPos != 2 ? getResources().getString(R.string.addiction_drink) + yesNoSuffix(drinkPos) + "\n" : "");
        valueBuilder.append(drugPos != 2 ? getResources().getString(R.string.addiction_drug) + yesNoSuffix(drugPos) + "\n" : "");
        valueBuilder.append(gamblingPos != 2 ? getResources().getString(R.string.addiction_gambling) + yesNoSuffix(gamblingPos) : "");

        if (valueBuilder.toString().length() != 0) {
            valueView.setText(valueBuilder.toString());
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 reads as yes and 1 as no; any other position adds nothing.
     */
    public String yesNoSuffix(int pos) {
        switch (pos) {
            case 0:
                return " - " + getString(R.string.yes);
            case 1:
                return " - " + getString(R.string.no);
            default:
                return "";
        }
    }

    /**
     * Binds the yes/no labels and selects the position of the code stored in vipSettingsJson under
     * the spinner's tag. An absent key makes getString throw and goes through the catch; absent,
     * empty and unknown codes all select the last position.
     */
    private void setupYesNoSpinner(Spinner spinner) {
        ArrayAdapter<String> addictionAdapter = new ArrayAdapter<String>(
                spinner.getContext(),
                R.layout.spinner_text_left_item,
                getResources().getStringArray(R.array.yes_no_empty_values)
        );

        spinner.setAdapter(addictionAdapter);

        String spinnerTag = spinner.getTag().toString();

        int selectedPos;
        try {
            String value = vipSettingsJson.getString(spinnerTag);
            if (!vipSettingsJson.has(spinnerTag) || TextUtils.isEmpty(value)) {
                selectedPos = yesNoCodes.size() - 1;
            } else {
                int position = yesNoCodes.indexOf(value);
                if (position > -1) {
                    selectedPos = position;
                } else {
                    selectedPos = yesNoCodes.size() - 1;
                }
            }
        } catch (JSONException exc) {
            FirebaseCrashlytics.getInstance().log("6 ) VIP_SETTINGS: " + exc.getMessage());
            selectedPos = yesNoCodes.size() - 1;
        }

        spinner.setSelection(selectedPos);
    }

    /**
     * Both spinners share one adapter: doesn't matter, then labelled weights 40..130, so position
     * k > 0 means 40 + k - 1. Initial positions come from vipSettingsJson; missing or empty values
     * leave the adapter's first entry.
     */
    private void setupWeightSpinners(View view) {
        weightFromSpinner = view.findViewById(R.id.weight_from);
        weightToSpinner = view.findViewById(R.id.weight_to);
        String dimensionLabel = getString(R.string.weight_dimentions);
        List<String> weightValuesLabeled = new ArrayList<String>() {{
            add(getString(R.string.doesnt_matter));
        }};
        for (String weightValue : weightValues) {
            weightValuesLabeled.add(String.format("%s %s", weightValue, dimensionLabel));
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text_right_item,
                weightValuesLabeled);
        weightFromSpinner.setAdapter(spinnerArrayAdapter);
        weightToSpinner.setAdapter(spinnerArrayAdapter);

        // One listener serves both ends and always reads both current positions, so either change
        // redraws the full range summary.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRangeLabel(weightFromSpinner.getSelectedItemPosition(),
                        weightToSpinner.getSelectedItemPosition(),
                        weightValuesLabeled, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        weightFromSpinner.setOnItemSelectedListener(listener);
        weightToSpinner.setOnItemSelectedListener(listener);

        // Set initial from vip settings
        int selectedFromPos;
        int selectedToPos;

        try {
            if (vipSettingsJson.has("weight_from") && !TextUtils.isEmpty(vipSettingsJson.getString("weight_from"))) {
                int spinnerPos = Integer.parseInt(vipSettingsJson.getString("weight_from"));
                selectedFromPos = spinnerPos - 40 + 1;
                if (selectedFromPos > -1)
                    weightFromSpinner.setSelection(selectedFromPos);
            }

            if (vipSettingsJson.has("weight_to") && !TextUtils.isEmpty(vipSettingsJson.getString("weight_to"))) {
                int spinnerPos = Integer.parseInt(vipSettingsJson.getString("weight_to"));
                selectedToPos = spinnerPos - 40 + 1;
                if (selectedToPos > -1)
                    weightToSpinner.setSelection(selectedToPos);
            }
        } catch (JSONException exc) {
            FirebaseCrashlytics.getInstance().log("6 ) VIP_SETTINGS: " + exc.getMessage());
        }
    }

    /**
     * Same as the weight spinners but with heights 140..210; a stored 180 gives position 41.
     */
    private void setupHeightSpinners(View view) {
        heightFromSpinner = view.findViewById(R.id.height_from);
        heightToSpinner = view.findViewById(R.id.height_to);
        String dimensionLabel = getString(R.string.height_dimentions);
        List<String> heightValuesLabeled = new ArrayList<String>() {{
            add(getString(R.string.doesnt_matter));
        }};
        for (String heightValue : heightValues) {
            heightValuesLabeled.add(String.format("%s %s", heightValue, dimensionLabel));
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text_right_item,
                heightValuesLabeled);
        heightFromSpinner.setAdapter(spinnerArrayAdapter);
        heightToSpinner.setAdapter(spinnerArrayAdapter);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRangeLabel(heightFromSpinner.getSelectedItemPosition(),
                        heightToSpinner.getSelectedItemPosition(),
                        heightValuesLabeled, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        heightFromSpinner.setOnItemSelectedListener(listener);
        heightToSpinner.setOnItemSelectedListener(listener);

        // Set initial from vip settings
        int selectedFromPos;
        int selectedToPos;

        try {
            if (vipSettingsJson.has("height_from") && !TextUtils.isEmpty(vipSettingsJson.getString("height_from"))) {
                int spinnerPos = Integer.parseInt(vipSettingsJson.getString("height_from"));
                selectedFromPos = spinnerPos - 140 + 1;
                if (selectedFromPos > -1)
                    heightFromSpinner.setSelection(selectedFromPos);
            }

            if (vipSettingsJson.has("height_to") && !TextUtils.isEmpty(vipSettingsJson.getString("height_to"))) {
                int spinnerPos = Integer.parseInt(vipSettingsJson.getString("height_to"));
                selectedToPos = spinnerPos - 140 + 1;
                if (selectedToPos > -1)
                    heightToSpinner.setSelection(selectedToPos);
            }
        } catch (JSONException exc) {
            FirebaseCrashlytics.getInstance().log("6 ) VIP_SETTINGS: " + exc.getMessage());
        }
    }

    /**
     * Both positions at 0 hide the summary; only a from value uses format_from, only a to value
     * uses format_until, and both show "from - to" built from the labelled strings.
     */
    public void updateRangeLabel(int pos1, int pos2, List<String> rangeValues, boolean isWeight) {
        TextView valueView = isWeight ? valueViews.get(String.valueOf(R.id.value_weight)) : valueViews.get(String.valueOf(R.id.value_height));

        String fromValue = rangeValues.get(pos1);
        String toValue = rangeValues.get(pos2);

        if (pos1 == 0 && pos2 == 0) {
            valueView.setVisibility(View.GONE);
            return;
        }

        if (pos1 != 0 && pos2 == 0) {
            valueView.setText(getString(R.string.format_from, fromValue));
        } else if (pos1 == 0 && pos2 != 0) {
            valueView.setText(getString(R.string.format_until, toValue));
        } else {
            valueView.setText("" + fromValue + " - " + toValue);
        }
        valueView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Stops checkbox-building threads at their next check of the flag.
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Its own vipMode is the mode this radio stands for and is copied into the fragment's field on
     * each click. vipBuilt belongs to the listener, and listeners are recreated in onCreateView,
     * so the VIP panel is built at most once per view.
     */
    class FilterButtonOnClickListener implements View.OnClickListener {
        private boolean vipBuilt = false; // no need to rebuild
        private boolean vipMode;

        FilterButtonOnClickListener(boolean vipMode) {
            this.vipMode = vipMode;
        }

        @Override
        public void onClick(View v) {
            SearchSettingsFragment.this.vipMode = vipMode;

            if (vipMode) {
                Log.d(TAG, "-----------> vipSettings clicked() ");
                if (!vipBuilt) {
                    Log.d(TAG, "-----------------> buildVipSettings()");
                    buildVipSettings2(getView());
                    vipBuilt = true;
                }
                showVipSettings();
            } else {
                showSimpleSettings();
            }
        }
    }

    private void showVipSettings() {
        simplePanel.setVisibility(View.GONE);
        vipPanel.setVisibility(View.VISIBLE);
    }

    private void showSimpleSettings() {
        vipMode = false;
        vipPanel.setVisibility(View.GONE);
        simplePanel.setVisibility(View.VISIBLE);
    }
}
