/*
 * Drives a form that collects gender, birthday and a country, region and city, and sends them
 * through ConfirmationFormViewModel as either registration settings or, in phased registration,
 * update settings. Views are bound in onCreateView, listeners and birthday spinners are set up in
 * onViewCreated, and LiveData observers are attached in onActivityCreated, which runs afterwards
 * and relies on isPhaseReg having been read there. Location is picked through a cascade: each list
 * observer builds an adapter and passes on a saved id, a selection observer picks the matching
 * item, and the spinner listener hands the chosen id to the next level. The geo id and name fields
 * are shared by listeners, observers and GPS detection, read from AppPreferences when the view is
 * created and written back in onPause. Confirmation data from the server fills only fields that
 * are still unset.
 */
package ru.quavinia.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ab.TooltipsViewModel;
import ru.quavinia.android.ab.TooltipsViewModelFactory;
import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.GeoArrayAdapter;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.ui.login_phased.AddRegPhotoActivity;
import ru.quavinia.android.ui.login_phased.CustomAlertDialog;
import ru.quavinia.android.ui.login_phased.MainRegistrationFragment;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.GeoEntity;
import ru.quavinia.android.vo.GpsStatus;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;

public class ConfirmationFormFragment extends ProgressFragment {

    private static final SimpleDateFormat sBirthdayFormat = new SimpleDateFormat("d MMMM yyyy");
    /**
     * Fragment tag under which the non-phased location settings dialog is shown and later looked
     * up, so a second copy is not stacked on top of a visible one.
     */
    private static final String LOCATION_SETTINGS_DIALOG = "dialog_location_settings";

    // Views

    private ScrollView scrollView;
    private RadioGroup genderGroup;
    private RadioButton girlButton;
    private RadioButton boyButton;
    private View birthdayLayout;
    private Spinner daySpinner;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private View birthdayError;
    private ViewGroup geoInfoPanel;
    private TextView locationText;
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;
    private ProgressBar locationLoader;
    private TextView identifyLocationView;
    private Button submitButton;
    private ImageView indexLogo;
    private View supportView;
    // Dependencies

    private ConfirmationFormViewModel viewModel;
    /**
     * Scratch calendar used only to work out how many days the chosen month has; the month and
     * year listeners write into it and getActualMaximum reads it.
     */
    private Calendar birthCalendar = Calendar.getInstance();
    /**
     * Fixed when the fragment is constructed; only its year is read, to bound the year list.
     */
    private Calendar nowCalendar = Calendar.getInstance();
    private AppPreferences prefs;
    // Adapters

    private ArrayAdapter<ValName> dayAdapter;
    private ArrayAdapter<ValName> monthAdapter;
    private ArrayAdapter<ValName> yearAdapter;
    private GeoArrayAdapter<Country> countryAdapter;
    private GeoArrayAdapter<Region> regionAdapter;
    private GeoArrayAdapter<City> cityAdapter;

    // Values

    private String gender;
    /**
     * -1 means no country chosen. The three ids are loaded from prefs in onViewCreated, replaced
     * by spinner picks, GPS results or server data, and saved in onPause.
     */
    private long countryId = -1;
    private long regionId = -1;
    private long cityId = -1;
    private String countryName;
    private String cityName;
    /**
     * Set only by requestLocation2 and cleared by the GPS observer the first time it sees
     * DISABLED, so the settings dialog appears only for a location request the user started.
     */
    private boolean requestingLocation = false;
    /**
     * Null means the placeholder row is selected; validateForm refuses to submit while any of the
     * three birthday parts is null.
     */
    private Integer birthYear = null;
    private Integer birthMonth = null;
    private Integer birthDay = null;
    /**
     * Read from prefs in onViewCreated; it chooses between setUpdateSettings and
     * setRegistrationSettings, and which result LiveData feeds resourceObserver.
     */
    boolean isPhaseReg = false;

    /**
     * The same layout is used for the closed spinner and for its drop-down rows.
     */
    public static <T extends GeoEntity> GeoArrayAdapter<T> createGeoAdapter(Context context, List<T> objects) {
        GeoArrayAdapter<T> spinnerArrayAdapter = new GeoArrayAdapter<T>(context, R.layout.spinner_reg_right_item, objects);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_reg_right_item);
        return spinnerArrayAdapter;
    }

    /**
     * Gender goes into the arguments only when non-empty; onCreate reads it back, so an empty
     * string ends up as a null gender.
     */
    public static ConfirmationFormFragment newInstance(String gender) {
        ConfirmationFormFragment fragment = new ConfirmationFormFragment();
        Log.d("RegistrationForm", "------------------------> ConfirmationFormFragment.newInstance()");
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(gender)) {
            args.putString("arg_gender", gender);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posted to scrollView so the scroll and shake run after pending layout, when view.getBottom()
     * holds a laid-out value.
     */
    private void shakeToView(final View view) {
        scrollView.post(() -> {
            scrollView.scrollTo(0, view.getBottom());
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }

    /**
     * Blocks a second submission while a request is running; resourceObserver clears it when a
     * non-LOADING status arrives.
     */
    boolean submitting = false;

    /**
     * A repeated tap during a request returns at once. After validation the progress overlay is
     * shown and the view model call is made; the outcome arrives later in resourceObserver.
     */
    private void submitForm() {
        if (submitting) return;
        if (validateForm()) {
            submitting = true;
            showProgressMessage(getString(R.string.login_in_progress));
            // birthMonth holds a Calendar month constant from populateMonths, counted from zero,
            // so a March birthday is passed as 2. cityId goes as it stands, -1 when none was
            // chosen.
            CalendarDate calendarDate = new CalendarDate(birthYear, birthMonth, birthDay);
            if (isPhaseReg)
                viewModel.setUpdateSettings(gender, calendarDate, cityId);
            else
                viewModel.setRegistrationSettings(gender, calendarDate, cityId);
        }
    }

    /**
     * Checks gender first and then the three birthday parts, reporting only the first failure.
     * Example: gender set but day left on its placeholder gives a shaken birthday block, a visible
     * birthdayError and false.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(gender)) {
            // genderGroup is not an EditText, so showFieldError reports this error as a toast
            // rather than an inline error.
            showFieldError(genderGroup, getString(R.string.sex_require));
            return false;
        } else if (birthYear == null || birthMonth == null || birthDay == null) {
            shakeToView(birthdayLayout);
            birthdayError.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Row 0 is always the placeholder (value null), so it is drawn in text_color4 and every real
     * value in text_color2, both in the closed spinner and in the drop-down list.
     */
    private ArrayAdapter<ValName> createValNameAdapter(Context context, List<ValName> objects) {
        ArrayAdapter<ValName> spinnerArrayAdapter = new ArrayAdapter<ValName>(context, R.layout.spinner_text_left_item_without_padding, objects) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The layouts used here are expected to produce a TextView at the root, since the
                // result is cast directly.
                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextColor(ContextCompat.getColor(tv.getContext(),
                        position == 0 ? R.color.text_color4 : R.color.text_color2));
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextColor(ContextCompat.getColor(tv.getContext(),
                        position == 0 ? R.color.text_color4 : R.color.text_color2));
                return v;
            }
        };
        // The closed spinner uses the layout without padding passed above, while drop-down rows
        // use this one.
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        return spinnerArrayAdapter;
    }

    /**
     * Moves each spinner to the row whose value equals the stored birthday part, by linear search;
     * a null part, or a value that has no row, leaves that spinner where it is.
     */
    private void restoreBirthdaySelection() {
        if (birthYear != null) {
            for (int i = 0; i < yearAdapter.getCount(); i++) {
                ValName valName = yearAdapter.getItem(i);
                if (valName != null && birthYear.equals(valName.value)) {
                    yearSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (birthMonth != null) {
            for (int i = 0; i < monthAdapter.getCount(); i++) {
                ValName valName = monthAdapter.getItem(i);
                if (valName != null && birthMonth.equals(valName.value)) {
                    monthSpinner.setSelection(i);
                    break;
                }
            }
        }
        if (birthDay != null) {
            for (int i = 0; i < dayAdapter.getCount(); i++) {
                ValName valName = dayAdapter.getItem(i);
                if (valName != null && birthDay.equals(valName.value)) {
                    daySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * EditText fields get an inline error and focus; any other view gets a toast. In both cases
     * the form scrolls to the view and shakes it, posted after layout like shakeToView.
     */
    private void showFieldError(final View view, final String error) {
        scrollView.post(() -> {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setError(error);
                editText.requestFocus();
            } else {
                ToastHelper.show(getActivity(), error);
            }
            scrollView.scrollTo(0, view.getBottom());
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
        });
    }


    /**
     * Handles the result of a submit. A status of ERROR with extra 9 forces logout and returns
     * before the progress is touched; any other final status ends the submitting state, and
     * SUCCESS moves to the next step.
     */
    private Observer<Resource<Object>> resourceObserver = new Observer<Resource<Object>>() {
        @Override
        public void onChanged(Resource<Object> resource) {
            if (resource == null) return;
            if (resource.status == Resource.Status.ERROR && resource.extra == 9) {
                AnalyticsUtils.trackEvent("forced_logout");
                AuthHelper.forceLogout(getViewContext(), resource.message);
                return;
            }
            // LOADING keeps the overlay up; SUCCESS and ERROR both clear submitting, so the user
            // can submit again after an error.
            if (resource.status != Resource.Status.LOADING) {
                submitting = false;
                dismissProgress();
            }

            switch (resource.status) {
                case SUCCESS:
                    // The gender is saved to preferences only once the server has accepted it.
                    AppPreferences.getInstance().setGender(gender);
                    // Phased registration moves to phase 5 inside MainRegistrationFragment;
                    // otherwise the host activity is replaced by the add-photo screen.
                    if (isPhaseReg) {
                        AnalyticsUtils.trackEvent("view_reg_screen_enterBirthday");
                        MainRegistrationFragment.goToPhase(5, null);
                    } else
                        openAddPhotoScreen();
                    break;
                case ERROR:
                    Toast errorToast;
                    // The error code is preferred over the message when both are present.
                    if (resource.errorCode != null) {
                        errorToast = Toast.makeText(getViewContext(), resource.errorCode, Toast.LENGTH_LONG);
                    } else {
                        errorToast = Toast.makeText(getViewContext(), resource.message, Toast.LENGTH_LONG);
                    }
                    errorToast.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records the registration state in prefs, hides the keyboard, finishes the host activity and
     * starts AddRegPhotoActivity with the chosen gender. finish() only schedules the activity's
     * end, so the context is still usable for the start call that follows.
     */
    public void openAddPhotoScreen() {
        android.util.Log.d("RegistrationForm", "------------> openAddPhotoScreen");
        prefs.setRegistrationPhaseScreen(111);
        prefs.setRegistrationCompleted(false);
        prefs.setRegistrationStatus(101);
        AppViewsHelper.hideKeyboard(getActivity());
        getActivity().finish();
        AddRegPhotoActivity.start(getViewContext(), gender);
    }

    void openFeedbackScreen() {
        getActivity().startActivity(FeedbackCategoriesUnauthActivity.createIntent(getActivity()));
    }

    /**
     * Adjusts the form for phased registration by hiding the logo and relabelling the submit
     * button; it also sets isPhaseReg, which onViewCreated has already set to true before calling
     * it.
     */
    private void initPhaseRegistration() {
        android.util.Log.d("RegistrationForm", "------------------> initPhaseReg()");
        indexLogo.setVisibility(View.GONE);
        isPhaseReg = true;
        submitButton.setText(R.string.continue_operation);
    }

    /**
     * Spinner row pairing a numeric value with its visible text; ArrayAdapter draws rows through
     * toString, so the label is what appears. A null value marks the placeholder row.
     */
    private class ValName {
        private final Integer value;
        private final String label;

        ValName(Integer value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Request code 1 is the one identifyLocationView passes to checkAndRequestLocation2; a grant
     * starts the location request and a refusal only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (PermissionUtils.isGranted(grantResults)) {
                requestLocation2();
            } else {
                showToast(R.string.need_permission_location);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The confirmation and the countries are asked for anew each time the form comes up.
        viewModel.clearRegConfirmation();
        viewModel.clearCountries();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.trackYandexMetricaEvent("screen_view", Param.create("screen_name", "confirmation"));
        viewModel.clearSignupNav();
    }

    /**
     * Runs before onActivityCreated, so everything read here, above all isPhaseReg and the saved
     * geo ids, is already in place when the observers are attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("RegistrationForm", "------------------------------> ConfirmationFormFragment.onViewCreated()");

        // The prefs instance is kept in a field because onPause writes the geo selection back
        // through it.
        prefs = AppPreferences.getInstance();
        if (!prefs.isPhaseReg())
            supportView.setVisibility(View.GONE);

        // Restoring the ids and names saved in onPause lets a recreated view keep the location
        // chosen before; -1 or empty values leave the cascade to fall back to first items.
        countryId = prefs.getCountryId();
        countryName = prefs.getCountryName();

        regionId = prefs.getRegionId();

        cityId = prefs.getCityId();
        cityName = prefs.getCityName();

        // Must be set here because onActivityCreated, which runs after this method, uses it to
        // choose between getUpdateResult and getRegistrationResult.
        isPhaseReg = prefs.isPhaseReg();
        Log.d("RegistrationForm", "------------------> isPhaseReg = " + isPhaseReg);

        if (isPhaseReg) {
            initPhaseRegistration();
        }

        // Listeners

        // Gender
        genderGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            // The radio ids map to the codes "b" and "g"; any other id leaves gender as it was.
            if (id == R.id.gender_boy) {
                gender = "b";
            } else if (id == R.id.gender_girl) {
                gender = "g";
            }
        });

        // Spinners

        populateDays(31);
        // Days were filled with 31 entries just above, before any month is known; months and years
        // are built once here and never rebuilt.
        populateMonths();
        populateYears();

        // Spinners

        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the chosen day, or null for the placeholder, and hides the birthday error
            // once a real day is picked.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ValName valName = (ValName) parent.getSelectedItem();
                ConfirmationFormFragment.this.birthDay = valName.value;
                if (birthDay != null) {
                    birthdayError.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a month recalculates the day count and refills the day list. Day 1 is
                // set before the month so a lenient Calendar cannot roll over: sitting on the 31st
                // and switching to February would otherwise become early March and report 31 days
                // instead of 28 or 29.
                ValName valName = (ValName) parent.getSelectedItem();
                ConfirmationFormFragment.this.birthMonth = valName.value;
                if (birthMonth != null) {
                    birthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    birthCalendar.set(Calendar.MONTH, birthMonth);
                    birthdayError.setVisibility(View.GONE);
                } else {
                    // For the placeholder month, January is used, so the day list goes back to 31
                    // entries.
                    birthCalendar.set(Calendar.MONTH, 0);
                }
                // Uses whatever year birthCalendar holds at this moment: February gives 29 days
                // for a leap year such as 2000 and 28 for 2001.
                int dayCount = birthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                populateDays(dayCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the year, updates birthCalendar and hides the error; unlike the month
                // listener it does not refill the day list.
                ValName valName = (ValName) parent.getSelectedItem();
                ConfirmationFormFragment.this.birthYear = valName.value;
                if (birthYear != null) {
                    birthCalendar.set(Calendar.YEAR, birthYear);
                    birthdayError.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Location
        updateCityLabel();

        // Toggles the panel holding the three geo spinners; expanded lives in this listener, so it
        // starts collapsed each time the view is created.
        locationText.setOnClickListener(new View.OnClickListener() {
            private boolean expanded;

            @Override
            public void onClick(View v) {
                if (!expanded) {
                    expanded = true;
                    AnimationUtil.expand(geoInfoPanel);
                } else {
                    expanded = false;
                    AnimationUtil.collapse(geoInfoPanel);
                }
            }
        });
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Country id and name are stored before the view model call so that the regions
                // step and the values saved in onPause match what is on screen.
                countryId = ((Country) countrySpinner.getSelectedItem()).getGeoId();
                countryName = ((Country) countrySpinner.getSelectedItem()).getName();

                android.util.Log.d("RegistrationForm", "onItemSelected: CountryId=" + countryId);
                viewModel.setRegionId(countryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the id is kept for a region; no region name is stored or shown in the
                // label.
                regionId = ((Region) regionSpinner.getSelectedItem()).getGeoId();

                android.util.Log.d("RegistrationForm", "onItemSelected: RegionId=" + regionId);
                viewModel.setCityId(regionId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city pick is the last step of the cascade: it stores id and name and
                // refreshes the label, with no further view model call.
                cityId = ((City) citySpinner.getSelectedItem()).getGeoId();
                cityName = ((City) citySpinner.getSelectedItem()).getName();

                android.util.Log.d("RegistrationForm", "onItemSelected: CityId=" + cityId);
                updateCityLabel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Request code 1 here must match the one handled in onRequestPermissionsResult.
        identifyLocationView.setOnClickListener(v -> {
            android.util.Log.d("RegistrationForm", "----------------> identifyLocationView.onClick()");
            checkAndRequestLocation2(1);
        });

        // Submit
        submitButton.setOnClickListener(v -> submitForm());

        // Builds a comma-separated list of short codes for the installed messaging apps it checks
        // and sets it as an analytics user property, for example "tg,wa" when two are found;
        // nothing is set when none are.
        PackageManager pm = getViewContext().getPackageManager();
        List<String> apps = new ArrayList<>();
        if (AndroidUtils.isPackageInstalled("com.viber.voip", pm)) {
            apps.add("vi");
        }
        if (AndroidUtils.isPackageInstalled("org.telegram.messenger", pm)) {
            apps.add("tg");
        }
        if (AndroidUtils.isPackageInstalled("com.whatsapp", pm)) {
            apps.add("wa");
        }
        if (AndroidUtils.isPackageInstalled("com.vkontakte.android", pm)) {
            apps.add("vk");
        }

        if (apps.size() > 0)
            AnalyticsUtils.setUserProperty("apps", TextUtils.join(",", apps));

        supportView.setOnClickListener(v -> openFeedbackScreen());
    }

    /**
     * Marks the request as started so the GPS observer may show the settings dialog, clears the
     * view model's GPS state and tells the user to wait; the result comes back through the
     * getGpsStatus observer.
     */
    public void requestLocation2() {
        android.util.Log.d("RegistrationForm", "--------------------> requestLocation()");
        requestingLocation = true;
        viewModel.clearGps();
        Toast.makeText(getViewContext(), R.string.wait, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the placeholder plus values 1 to dayCount, so 30 gives 31 rows. The first call
     * creates and sets the adapter; later calls refill it with change notification turned off
     * during clear and addAll, then send a single notifyDataSetChanged.
     */
    public void populateDays(int dayCount) {
        List<ValName> daySource = new ArrayList<>();
        daySource.add(new ValName(null, getString(R.string.day)));
        for (int i = 1; i <= dayCount; i++) {
            daySource.add(new ValName(i, String.valueOf(i)));
        }
        if (dayAdapter == null) {
            dayAdapter = createValNameAdapter(daySpinner.getContext(), daySource);
            daySpinner.setAdapter(dayAdapter);
        } else {
            dayAdapter.setNotifyOnChange(false);
            dayAdapter.clear();
            dayAdapter.addAll(daySource);
            dayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows "country, city" when a city name exists, with the country part left out when its name
     * is empty, or the placeholder city text in the unselected colour. isAdded guards the
     * getResources calls, since observers and GPS results can call this at any time.
     */
    void updateCityLabel() {
        if (isAdded()) {
            if (!TextUtils.isEmpty(cityName)) {

                List<String> geo = new ArrayList<>();
                if (!TextUtils.isEmpty(countryName)) {
                    geo.add(countryName);
                }
                geo.add(cityName);

                locationText.setText(TextUtils.join(", ", geo));
                locationText.setTextColor(getResources().getColor(R.color.text_selected_color));
            } else {
                locationText.setText(R.string.city);
                locationText.setTextColor(getResources().getColor(R.color.text_unselected_color));
            }
        }
    }

    /**
     * Values are Calendar month constants counted from JANUARY, so the row labelled with the third
     * month name carries 2; this is the form birthCalendar.set(Calendar.MONTH) and
     * restoreBirthdaySelection expect. Names come from the default locale.
     */
    public void populateMonths() {
        List<ValName> monthSource = new ArrayList<>();
        monthSource.add(new ValName(null, getString(R.string.month)));
        String[] months = new DateFormatSymbols().getMonths();
        for (int i = 0; i < months.length; i++) {
            monthSource.add(new ValName(Calendar.JANUARY + i, months[i]));
        }
        monthAdapter = createValNameAdapter(monthSpinner.getContext(), monthSource);
        monthSpinner.setAdapter(monthAdapter);
    }

    /**
     * Lists years newest first, from ten years before the current year back to eighty years before
     * it: with current year Y the rows are Y-10 down to Y-80, 71 years plus the placeholder.
     */
    public void populateYears() {
        List<ValName> yearSource = new ArrayList<>();
        yearSource.add(new ValName(null, getString(R.string.year)));
        int thisYear = nowCalendar.get(Calendar.YEAR);
        int startYear = thisYear - 80;
        for (int i = thisYear - 10; i >= startYear; i--) {
            yearSource.add(new ValName(i, String.valueOf(i)));
        }
        yearAdapter = createValNameAdapter(yearSpinner.getContext(), yearSource);
        yearSpinner.setAdapter(yearAdapter);
    }

    /**
     * The text is set before the overlay is shown so it never appears with stale text.
     */
    protected void showProgressMessage(String message) {
        setProgressText(message);
        showProgress();
    }

    /**
     * A trusted gender hides the radio group entirely; either way, a known gender checks the
     * matching button, using UserUtil.isMale to choose between the two.
     */
    public void applyGenderState(boolean trust) {
        genderGroup.setVisibility(trust ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(gender)) {
            RadioButton btn = UserUtil.isMale(gender) ? boyButton : girlButton;
            btn.setChecked(true);
        }
    }

    /**
     * Creates the view models and attaches every observer to the view lifecycle, so they stop when
     * the view is destroyed and are attached again when it is recreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("RegistrationForm", "-------------------------> ConfirmationFormFragment.onActivityCreated()");

        TooltipsViewModelFactory tooltipsViewModelFactory = Injection.provideTooltipsViewModelFactory();
        TooltipsViewModel tooltipsViewModel = new ViewModelProvider(this, tooltipsViewModelFactory)
                                                      .get(TooltipsViewModel.class);

        // Scoped to this fragment, so the view model and its LiveData survive configuration
        // changes while the fragment does.
        viewModel = ViewModelProviders.of(this, Injection.provideConfirmationFormViewModelFactory(getViewContext()))
                            .get(ConfirmationFormViewModel.class);

        // The loader shows while the list is LOADING. Each non-null list replaces the country
        // adapter and then passes the current countryId to setDayOfBirth; the getDayOfBirth
        // observer is where a country id becomes a selection.
        viewModel.getCountries().observe(getViewLifecycleOwner(), countries -> {
            if (countries != null) {
                locationLoader.setVisibility(countries.status == Resource.Status.LOADING ? View.VISIBLE : View.GONE);
                if (countries.data != null) {
                    countryAdapter = createGeoAdapter(getViewContext(), countries.data);
                    countrySpinner.setAdapter(countryAdapter);

                    viewModel.setDayOfBirth(countryId);
                }
            }
        });

        // Same pattern one level down: a new region list replaces the adapter, then the current
        // regionId goes to setYearOfBirth, which the getYearOfBirth observer turns into a
        // selection.
        viewModel.getRegions().observe(getViewLifecycleOwner(), regions -> {
            if (regions != null) {
                locationLoader.setVisibility(regions.status == Resource.Status.LOADING ? View.VISIBLE : View.GONE);
                if (regions.data != null) {

                    android.util.Log.d("RegistrationForm", "onActivityCreated: viewModel.getRegions()" + regions.data);

                    regionAdapter = createGeoAdapter(getViewContext(), regions.data);
                    regionSpinner.setAdapter(regionAdapter);
                    viewModel.setYearOfBirth(regionId);
                }
            }
        });

        // Last level: a new city list replaces the adapter and the current cityId goes to
        // setMonthOfBirth, handled by the getMonthOfBirth observer.
        viewModel.getCities().observe(getViewLifecycleOwner(), cities -> {
            if (cities != null) {
                locationLoader.setVisibility(cities.status == Resource.Status.LOADING ? View.VISIBLE : View.GONE);
                if (cities.data != null) {

                    android.util.Log.d("RegistrationForm", "onActivityCreated: viewModel.getCities()" + cities.data);

                    cityAdapter = createGeoAdapter(getViewContext(), cities.data);
                    citySpinner.setAdapter(cityAdapter);
                    viewModel.setMonthOfBirth(cityId);
                }
            }
        });

        // The lambda parameter shadows the countryId field; the field is reached as
        // this.countryId. A known id whose item is found is selected and the method returns.
        // Otherwise, after any reset to the first row, when no region is known the first country's
        // item id is taken and regions are requested for it.
        viewModel.getDayOfBirth().observe(getViewLifecycleOwner(), countryId -> {
            if (countryAdapter == null) return;

            if (countryId == null || countryId == -1) {
                if (countrySpinner.getCount() > 0) {
                    countrySpinner.setSelection(0);
                }
            } else {
                for (int i = 0; i < countryAdapter.getCount(); i++) {
                    if (countryAdapter.getItemId(i) == countryId) {
                        countrySpinner.setSelection(i);
                        return;
                    }
                }
            }

            if (this.regionId == -1) {
                if (countryAdapter != null && countryAdapter.getCount() > 0) {
                    this.countryId = countryAdapter.getItemId(0);
                    viewModel.setRegionId(this.countryId);
                }
            }
        });

        // Like the country step: the null or -1 test uses the parameter, but the search compares
        // item ids with the regionId field. If nothing matches and no city is known, the first
        // region's id is taken and cities are requested for it.
        viewModel.getYearOfBirth().observe(getViewLifecycleOwner(), regionId -> {
            if (regionAdapter == null) return;

            if (regionId == null || regionId == -1) {
                if (regionSpinner.getCount() > 0) {
                    regionSpinner.setSelection(0);
                }
            } else {
                for (int i = 0; i < regionAdapter.getCount(); i++) {
                    if (regionAdapter.getItemId(i) == this.regionId) {
                        regionSpinner.setSelection(i);
                        return;
                    }
                }
            }

            if (this.cityId == -1) {
                if (regionAdapter.getCount() > 0) {
                    this.regionId = regionAdapter.getItemId(0);
                    viewModel.setCityId(this.regionId);
                }
            }
        });

        // Selects the city whose item id equals the cityId field, or the first city when none is
        // known; the parameter is not read. A city not in the list leaves the selection as it is.
        viewModel.getMonthOfBirth().observe(getViewLifecycleOwner(), cityId -> {
            if (cityAdapter == null) return;

            if (this.cityId == -1) {
                if (citySpinner.getCount() > 0) {
                    citySpinner.setSelection(0);
                }
            } else {
                for (int i = 0; i < cityAdapter.getCount(); i++) {
                    if (cityAdapter.getItemId(i) == this.cityId) {
                        citySpinner.setSelection(i);
                        break;
                    }
                }
            }
        });

        // Prefills the form from the server's confirmation data. Extra 9 on an error forces
        // logout, as in resourceObserver. Every field is filled only while still unset, so
        // arguments, prefs and the user's picks win over server values.
        viewModel.getRegConfirmation().observe(getViewLifecycleOwner(), result -> {
            if (result == null)
                return;

            if (result.status == Resource.Status.ERROR && result.extra == 9) {
                AnalyticsUtils.trackEvent("forced_logout");
                AuthHelper.forceLogout(getViewContext(), result.message);
                return;
            }

            RegConfirmation value = result.data;
            if (value != null) {
                if (gender == null)
                    gender = value.getGender();
                CalendarDate birthday = value.getBirthday();
                if (birthday != null) {
                    // Each birthday part is taken separately, so a day the user already picked
                    // survives while a missing year is filled from the server; the spinners are
                    // then moved to match.
                    if (birthYear == null)
                        birthYear = birthday.getYear();
                    if (birthMonth == null)
                        birthMonth = birthday.getMonth();
                    if (birthDay == null)
                        birthDay = birthday.getDay();
                    restoreBirthdaySelection();
                }
                // Country id and name are replaced only when no city is known, while the region is
                // replaced only when no region is known. Example: with a saved city, server
                // country and city are ignored but an unset region is still filled.
                if (cityId == -1) {
                    countryId = value.getCountryId() != null ? value.getCountryId() : -1;
                    countryName = value.getGeoNames().getCountryName();
                }
                if (regionId == -1) {
                    regionId = value.getRegionId() != null ? value.getRegionId() : -1;
                }
                if (cityId == -1) {
                    this.cityId = value.getCityId() != null ? value.getCityId() : -1;

                    cityName = value.getGeoNames().getCityName();
                }
                // The group is hidden or shown according to the server's trust flag, and the label
                // is refreshed because the geo names may have just changed.
                boolean trustGender = value.getGenderTrust();
                applyGenderState(trustGender);
                updateCityLabel();
            }
        });

        (isPhaseReg ? viewModel.getUpdateResult() : viewModel.getRegistrationResult()).observe(getViewLifecycleOwner(), resourceObserver);

        // Geolocation

        viewModel.getGpsStatus().observe(getViewLifecycleOwner(), gpsStatisLocationPair -> {
            // The pair carries a GPS status and a location. DISABLED with a pending user request
            // opens a dialog leading to location settings, consuming the request; DISABLED without
            // one only shows a toast. Any other status with a location passes it to setLocation.
            if (gpsStatisLocationPair == null) {
                return;
            }
            android.util.Log.d("RegistrationForm", "--------------> viewModel.getLocation():");
            if (gpsStatisLocationPair.first == GpsStatus.DISABLED) {
                if (requestingLocation) {
                    requestingLocation = false;
                    android.util.Log.d("RegistrationForm", "-----------------> GpsStatus.DISABLED");
                    // The tag lookup keeps a second non-phased dialog from being shown while one
                    // is already attached.
                    DialogFragment locationDialog = (DialogFragment) getFragmentManager().findFragmentByTag(LOCATION_SETTINGS_DIALOG);
                    if (locationDialog == null) {
                        android.util.Log.d("RegistrationForm", "---------------> create ConfirmDialog");
                        // The phased flow uses CustomAlertDialog shown on the activity, the other
                        // flow uses ConfirmDialog added under the fragment tag; both offer
                        // location settings and a cancel that shows the failure toast.
                        if (AppPreferences.getInstance().isPhaseReg()) {
                            CustomAlertDialog dlgAlert = new CustomAlertDialog();
                            dlgAlert.setTitle(R.string.need_turn_on_geolocation);
                            dlgAlert.setOk(R.string.settings, v -> {
                                // This action opens the system screen for location sources.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 2);
                            });
                            dlgAlert.setCancel(R.string.cancel, v -> Toast.makeText(getViewContext(), R.string.error_determine_location, Toast.LENGTH_LONG).show());
                            dlgAlert.show(getActivity());
                        } else {
                            ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                            confirmDialog.setMessageId(R.string.need_turn_on_geolocation);
                            confirmDialog.setPositiveButton(R.string.settings, v -> {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 2);
                            });
                            confirmDialog.setNegativeButton(R.string.cancel, v -> Toast.makeText(getViewContext(), R.string.error_determine_location, Toast.LENGTH_LONG).show());
                            confirmDialog.show(getFragmentManager(), LOCATION_SETTINGS_DIALOG);
                        }
                        android.util.Log.d("RegistrationForm", "---------------> show ConfirmDialog");
                    }
                } else {
                    android.util.Log.d("RegistrationForm", "----------------> Couldn't determine location");
                    Toast.makeText(getViewContext(), R.string.error_determine_location, Toast.LENGTH_LONG).show();
                }
            } else if (gpsStatisLocationPair.second != null) {
                android.util.Log.d("RegistrationForm", "--------------> requestNearbyCity | gpsStatisLocationPair.second = " + gpsStatisLocationPair.second.toString());
                viewModel.setLocation(gpsStatisLocationPair.second);
            }
        });

        // Applies a resolved location: all five geo fields are overwritten, the label is refreshed
        // at once from the resolved names, and setRegionAndCity is given the country and region
        // ids.
        viewModel.getLocationResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null)
                return;
            ru.quavinia.android.vo.Location value = result.data;
            Toast toast;
            // The toast takes, in order, the resolved location text, the result message, the error
            // code, or the generic failure string.
            if (value != null) {
                countryId = value.getCountryId();
                regionId = value.getRegionId();
                cityId = value.getCityId();
                countryName = value.getCountryName();
                cityName = value.getCityName();
                viewModel.setRegionAndCity(countryId, regionId);

                updateCityLabel();

                toast = Toast.makeText(getViewContext(), getString(R.string.format_your_location, value.toString()), Toast.LENGTH_LONG);
            } else if (!TextUtils.isEmpty(result.message)) {
                toast = Toast.makeText(getViewContext(), result.message, Toast.LENGTH_LONG);
            } else if (result.errorCode != null) {
                toast = Toast.makeText(getViewContext(), result.errorCode, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(getViewContext(), R.string.error_determine_location, Toast.LENGTH_LONG);
            }
            toast.show();
        });
    }

    /**
     * Runs before any view exists, so a gender passed in the arguments is already set when
     * confirmation data arrives and is not replaced by the server's.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            gender = args.getString("arg_gender");
        }
    }

    /**
     * When checkAndRequest returns true, location is requested at once; the same requestCode is
     * the one onRequestPermissionsResult checks before calling requestLocation2 after a grant.
     */
    public void checkAndRequestLocation2(int requestCode) {
        android.util.Log.d("RegistrationForm", "-----------------> checkAndRequestLocation() | requestCode = " + requestCode);
        if (PermissionUtils.checkAndRequest(this, requestCode,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestLocation2();
        }
    }

    /**
     * Only inflates the layout and binds views; listeners and data are set up later in
     * onViewCreated and onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confirmation, container, false);

        android.util.Log.d("RegistrationForm", "------------------------> ConfirmationFormFragment.onCreateView()");

        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        genderGroup = (RadioGroup) v.findViewById(R.id.gender_group);
        girlButton = (RadioButton) v.findViewById(R.id.gender_girl);
        boyButton = (RadioButton) v.findViewById(R.id.gender_boy);

        birthdayLayout = v.findViewById(R.id.birthday_layout);
        daySpinner = (Spinner) v.findViewById(R.id.birthday_day);
        monthSpinner = (Spinner) v.findViewById(R.id.birthday_month);
        yearSpinner = (Spinner) v.findViewById(R.id.birthday_year);
        birthdayError = v.findViewById(R.id.birthday_error);
        LinearLayout locationPanel = (LinearLayout) v.findViewById(R.id.location_panel);
        geoInfoPanel = (ViewGroup) v.findViewById(R.id.geo_info_panel);
        locationText = (TextView) v.findViewById(R.id.location);
        countrySpinner = (Spinner) v.findViewById(R.id.location_country);
        regionSpinner = (Spinner) v.findViewById(R.id.location_region);
        citySpinner = (Spinner) v.findViewById(R.id.location_city);
        locationLoader = (ProgressBar) v.findViewById(R.id.location_loader);
        identifyLocationView = (TextView) v.findViewById(R.id.identify_location);
        submitButton = (Button) v.findViewById(R.id.submit);
        indexLogo = (ImageView) v.findViewById(R.id.index_logo);
        supportView = v.findViewById(R.id.support);

        return v;
    }

    /**
     * Returns the fragment's context, which is null once the fragment is detached from its host.
     */
    private Context getViewContext() {
        return getContext();
    }

    public void showToast(int resId) {
        ToastHelper.show(getViewContext(), resId);
    }

    /**
     * Saves the geo ids and names on every pause so onViewCreated can restore the same location
     * when the view is created again.
     */
    @Override
    public void onPause() {
        super.onPause();
        prefs.setCountryId(countryId);
        prefs.setCountryName(countryName);

        prefs.setRegionId(regionId);

        prefs.setCityId(cityId);
        prefs.setCityName(cityName);
    }
}
