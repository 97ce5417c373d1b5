/*
 * Drives a sign-up screen that collects name, email, gender, birthday and a country, region and
 * city choice, then sends them as one registration request. On view creation it asks for a
 * location guessed from the IP address. That listener stores the guessed ids and sends a batch of
 * list requests, and LoadGeoDataRequestListener routes their results by request type into the
 * three spinners, preselecting the guessed entries. Later spinner picks chain further requests
 * from country to regions to cities, with ids and names kept in parallel lists whose indexes match
 * spinner positions. The birthday lives in three fields set by the date dialog and kept across
 * recreation through the saved-instance bundle.
 */
package ru.quavinia.android.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.quavinia.android.activities.TermOfUseActivity;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.EmailUtils;

public class RegistrationFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * The pattern gives the day without padding, the full month name in the default locale, and a
     * four-digit year.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");

    /**
     * These ten fields are assigned by RegistrationFragment$$ViewInjector during onCreateView and
     * are null before that and after its reset, which is why they are package-private.
     */
    Spinner countrySpinner;

    Spinner regionSpinner;

    Spinner citySpinner;

    EditText nameEditText;

    EditText emailEditText;

    RadioGroup genderGroup;

    TextView birthdayText;

    TextView geoInfoText;

    TextView emailErrorText;

    TextView nameErrorText;

    private DatePickerDialog datePickerDialog;

    /**
     * Birth date parts. birthMonth is 1-based, so picker month 0 is stored as 1. All three are set
     * together, so a null birthYear means no date has been chosen.
     */
    private Integer birthYear;
    private Integer birthMonth;
    private Integer birthDay;

    /**
     * Index 0 holds the " " placeholder id, matching the empty-value name at the same index in
     * countryNames, and choosing it clears region and city. onCreateView replaces both lists with
     * the same placeholder.
     */
    private List<String> countryIds = new ArrayList<String>() {{add(" ");}};
    private List<String> countryNames;

    /**
     * Ids reported for the IP location. The update*Spinner methods use them to preselect the
     * matching row once the lists arrive.
     */
    private String cityId;
    private String regionId;
    private String countryId;

    /**
     * Ids and names are kept index-aligned so a spinner position selects its id.
     * resetRegionSpinner and resetCitySpinner replace these lists rather than clearing them.
     */
    private List<String> regionIds;
    private List<String> regionNames;

    private List<String> cityIds;
    private List<String> cityNames;

    private AppPreferences appPreferences;

    /**
     * Set to true before the first email check is sent, so that check runs at most once per
     * fragment instance, even if the address is edited afterwards.
     */
    private boolean emailChecked = false;

    /**
     * Starts the location chain. The result is handled in GetGeoByIPRequestListener, not here.
     */
    private void requestGeoByIp() {
        MyLoveRequestManager.getInstance(i()).execute(new Request(59),
                new GetGeoByIPRequestListener(i()));
    }

    class GetGeoByIPRequestListener extends DefaultRequestListener {

        public GetGeoByIPRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            String[] values = new String[] {
                    resultData.getString("country_name"),
                    resultData.getString("region_name"),
                    resultData.getString("city_name")
            };
            // Shows the three names in one line in the order country, region, city, separated by
            // ", ".
            geoInfoText.setText(TextUtils.join(", ", values));
            countryId = resultData.getString("country_id");
            regionId = resultData.getString("region_id");
            cityId = resultData.getString("city_id");

            // The three requests go out as one batch: countries in the device language, regions of
            // the IP country, and cities of the IP region. This fills all three spinners without
            // waiting for the user to pick anything.
            List<Request> requests = new ArrayList<>();
            String locale = Locale.getDefault().getLanguage();
            Request countryRequest = new Request(56);
            countryRequest.put("lang", locale);
            requests.add(countryRequest);
            requests.add(buildRegionsRequest(countryId, locale));
            requests.add(buildCitiesRequest(regionId, locale));
            // The whole batch reports to one LoadGeoDataRequestListener, which tells the replies
            // apart by request type.
            MyLoveRequestManager.getInstance(RegistrationFragment.this.i()).execute(requests,
                    new LoadGeoDataRequestListener(RegistrationFragment.this.i()));
        }
    }

    class LoadGeoDataRequestListener extends DefaultRequestListener {

        public LoadGeoDataRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // A null result bundle leaves every list untouched.
            if (resultData == null) {
                return;
            }
            // Dispatch is on request type: 56 fills countries, 57 fills regions and 58 fills
            // cities. Any other type is ignored.
            switch (request.getRequestType()) {
                case 56:
                    // Country results are appended without a reset, so the placeholder stays at
                    // index 0 and ids and names stay aligned. Both keys must be present or nothing
                    // changes.
                    if (resultData.containsKey("country_ids_additional") &&
                            resultData.containsKey("country_names_additional")) {
                        countryIds.addAll(resultData.getStringArrayList("country_ids_additional"));
                        countryNames.addAll(resultData.getStringArrayList("country_names_additional"));
                        updateCountrySpinner();
                    }
                    break;
                case 57:
                    if (resultData.containsKey("region_ids_additional") &&
                            resultData.containsKey("region_names_additional")) {
                        // Unlike countries, regions and cities are replaced before the new entries
                        // are added, so a new country's regions never mix with the previous
                        // country's.
                        resetRegions();
                        regionIds.addAll(resultData.getStringArrayList("region_ids_additional"));
                        regionNames.addAll(resultData.getStringArrayList("region_names_additional"));
                        updateRegionSpinner();
                    }
                    break;
                case 58:
                    if (resultData.containsKey("city_ids_additional") &&
                            resultData.containsKey("city_names_additional")) {
                        resetCities();
                        cityIds.addAll(resultData.getStringArrayList("city_ids_additional"));
                        cityNames.addAll(resultData.getStringArrayList("city_names_additional"));
                        updateCitySpinner();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the region lists without touching the adapter. The updateRegionSpinner call that
     * follows sets an adapter over the new lists.
     */
    private void resetRegions() {
        resetRegionSpinner(false);
    }

    private void resetCities() {
        resetCitySpinner(false);
    }

    /**
     * Validation runs in the order name, email, gender, birthday. The first missing value shows
     * its toast and returns before anything is sent.
     */
    private void submitRegistration() {
        Request request = new Request(3);
        String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastHelper.showToast(i(), R.string.name_require);
            return;
        }
        request.put("name", name);

        String email = emailEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastHelper.showToast(i(), R.string.email_require);
            return;
        }
        request.put("email", email);

        // getCheckedRadioButtonId returns -1 when nothing is checked, and the lookup then yields
        // null. The tag of the checked button is the value sent as gender.
        View radio = genderGroup.findViewById(genderGroup.getCheckedRadioButtonId());
        if (radio != null)
        {
            request.put("gender", radio.getTag().toString());
        }
        else {
            ToastHelper.showToast(i(), R.string.sex_require);
            return;
        }

        // Only the year is tested because onDateSet and the restore path always set all three
        // parts together.
        if (birthYear == null) {
            ToastHelper.showToast(i(), R.string.birthday_require);
            return;
        }
        request.put("birthday_year", birthYear);
        request.put("birthday_month", birthMonth);
        request.put("birthday_day", birthDay);

        // City is optional: an empty spinner reports -1. Otherwise the position indexes cityIds,
        // because cityNames, the adapter's data, is aligned with it.
        int cityIdPosition = citySpinner.getSelectedItemPosition();
        if (cityIdPosition > -1) {
            request.put("city", cityIds.get(cityIdPosition));
        }

        // A stored pid is used when present. When it is null or empty, the literal default is sent
        // instead.
        String pid = appPreferences.getPid();
        if (!TextUtils.isEmpty(pid))
            request.put("pid", pid);
        else
            request.put("pid", "default:site.example");

        // Progress is shown before the request starts and hidden in both the error and the success
        // callbacks.
        setProgressMessageRes(R.string.registration_action);
        showProgress();
        MyLoveRequestManager.getInstance(i()).execute(request, new DefaultRequestListener(i()) {

            @Override
            public void onRequestError() {
                super.onRequestError();
                hideProgress();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                hideProgress();
                AuthHelper.saveAuth(RegistrationFragment.this.i(), resultData);
            }

            @Override
            public void onValidationErrors(Map<String, Object> errors) {
                super.onValidationErrors(errors);
                // Stops when i() yields null, so the views and resources below are not touched.
                if (RegistrationFragment.this.i() == null) {
                    return;
                }
                // For each field, a present key shows the server's message and turns the text red.
                // An absent key hides the error and restores black, so a resubmission clears
                // errors that no longer apply.
                if (errors.containsKey("email")) {
                    emailErrorText.setText(errors.get("email").toString());
                    emailErrorText.setVisibility(View.VISIBLE);
                    emailEditText.setTextColor(getResources().getColor(R.color.red));
                }
                else {
                    emailErrorText.setVisibility(View.GONE);
                    emailEditText.setTextColor(getResources().getColor(R.color.black));
                }

                if (errors.containsKey("name")) {
                    nameErrorText.setText(errors.get("name").toString());
                    nameErrorText.setVisibility(View.VISIBLE);
                    nameEditText.setTextColor(getResources().getColor(R.color.red));
                }
                else {
                    nameErrorText.setVisibility(View.GONE);
                    nameEditText.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
    }

    /**
     * Calendar months are 0-based, hence birthMonth - 1: birthMonth 1 becomes calendar month 0,
     * January. The time of day stays at the current time, but the pattern does not print it.
     */
    private void updateBirthdayText() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, birthDay);
        calendar.set(Calendar.MONTH, birthMonth - 1);
        calendar.set(Calendar.YEAR, birthYear);
        birthdayText.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Builds the region list request for a country. Its result is handled by the region branch of
     * LoadGeoDataRequestListener.
     */
    private Request buildRegionsRequest(String countryId, String locale) {
        Request regionRequest = new Request(57);
        regionRequest.put("lang", locale);
        regionRequest.put("country", countryId);
        return regionRequest;
    }

    /**
     * Always creates fresh, empty id and name lists. With showSpinner true, the spinner also gets
     * an adapter over the empty names, so it shows no rows.
     */
    private void resetRegionSpinner(boolean showSpinner) {
        regionIds = new ArrayList<>();
        regionNames = new ArrayList<>();
        if (showSpinner)
            regionSpinner.setAdapter(new ArrayAdapter<String>(i(), android.R.layout.simple_spinner_dropdown_item,
                    regionNames));
    }

    private Request buildRegionsRequestForCountry(String countryId) {
        return buildRegionsRequest(countryId, Locale.getDefault().getLanguage());
    }

    private Request buildCitiesRequest(String regionId, String locale) {
        Request citiesRequest = new Request(58);
        citiesRequest.put("lang", locale);
        citiesRequest.put("region", regionId);
        return citiesRequest;
    }

    /**
     * Works like resetRegionSpinner, but for cities. Callers that refill the lists right
     * afterwards pass false and let updateCitySpinner set the adapter.
     */
    private void resetCitySpinner(boolean showSpinner) {
        cityIds = new ArrayList<>();
        cityNames = new ArrayList<>();
        if (showSpinner)
            citySpinner.setAdapter(new ArrayAdapter<String>(i(), android.R.layout.simple_spinner_dropdown_item,
                    cityNames));
    }

    private Request buildCitiesRequestForRegion(String regionId) {
        return buildCitiesRequest(regionId, Locale.getDefault().getLanguage());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout uses the container for its layout params but is not attached to it.
        final View rootView = inflater.inflate(R.layout.fragment_registration, container, false);
        appPreferences = AppPreferences.getInstance();
        // Views must be injected before the account prefill and listener setup below use them.
        ButterKnife.inject(this, rootView);

        // Prefills the email with the first device account name that passes
        // EmailUtils.isValidEmail. The loop stops at the first match.
        AccountManager accountManager = AccountManager.get(i());
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            if (!TextUtils.isEmpty(account.name) && EmailUtils.isValidEmail(account.name)) {
                emailEditText.setText(account.name);
                break;
            }
        }

        // Restoring needs all three keys, which onSaveInstanceState writes only together. The
        // dialog then opens on the restored date, with the month turned back to 0-based.
        if (savedInstanceState != null && savedInstanceState.containsKey("year")
                && savedInstanceState.containsKey("month") && savedInstanceState.containsKey("day")) {
            birthYear = savedInstanceState.getInt("year");
            birthMonth = savedInstanceState.getInt("month");
            birthDay = savedInstanceState.getInt("day");
            datePickerDialog = new DatePickerDialog(i(), this, birthYear, birthMonth - 1, birthDay);
            updateBirthdayText();
        }
        else {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // With no saved date, the dialog starts on January 1 of the year eighteen years before
            // the current one.
            datePickerDialog = new DatePickerDialog(i(), this, year - 18, 0, 1);
        }

        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        // Set here, before requestGeoByIp, because country results are appended to these lists
        // rather than replacing them.
        countryIds = new ArrayList<String>() {{add(" ");}};
        countryNames = new ArrayList<String>() {{add(getString(R.string.empty_value));}};

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Skips the first selection callback, fired when the adapter is set
            private long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (lastId >= 0) {
                        // The placeholder id clears the region and city spinners. Any real id
                        // sends a region request whose result replaces the region list.
                        String countryId = countryIds.get(countrySpinner.getSelectedItemPosition());
                        if (countryId.equalsIgnoreCase(" ")) {
                            resetCitySpinner(true);
                            resetRegionSpinner(true);
                        }
                        else {
                            MyLoveRequestManager.getInstance(i()).execute(buildRegionsRequestForCountry(countryId),
                                    new LoadGeoDataRequestListener(i()));
                        }
                    }
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Skips the first selection callback, fired when the adapter is set
            private long lastId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any later region pick first empties the cities, so a stale city list never stays
                // under a different region. A placeholder id then stops before any request is
                // sent.
                if (lastId >= 0) {
                    resetCitySpinner(true);
                    String regionId = regionIds.get(regionSpinner.getSelectedItemPosition());
                    if (regionId.equalsIgnoreCase(" ")) {
                        return;
                    }
                    MyLoveRequestManager.getInstance(i()).execute(buildCitiesRequestForRegion(regionId), new LoadGeoDataRequestListener(i()));
                }
                lastId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Gives the region and city spinners empty adapters and non-null lists before any geo
        // response can reach them.
        resetRegionSpinner(true);
        resetCitySpinner(true);

        geoInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the location line reveals the geo panel and hides the line itself.
                rootView.findViewById(ru.quavinia.android.R.id.geo_info_panel).setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
            }
        });
        // Called after the lists and spinners are ready, because its response chain writes into
        // them.
        requestGeoByIp();

        rootView.findViewById(ru.quavinia.android.R.id.registration_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        rootView.findViewById(ru.quavinia.android.R.id.term_of_use_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(i(), TermOfUseActivity.class));
            }
        });

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when focus leaves a non-empty field and no check has run yet.
                if (!hasFocus && !emailChecked && !TextUtils.isEmpty(emailEditText.getText())) {
                    emailChecked = true;
                    Request request = new Request(616);
                    request.put("email", emailEditText.getText().toString());
                    MyLoveRequestManager.getInstance(i()).execute(request, new DefaultRequestListener(i()) {
                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            // A null nameEditText means the injector's reset has cleared the
                            // views, so the response is dropped.
                            if (nameEditText == null) {
                                return;
                            }
                            // A non-empty email in the result replaces what the user typed.
                            String availableEmail = resultData.getString("email");
                            if (!TextUtils.isEmpty(availableEmail)) {
                                emailEditText.setText(availableEmail);
                            }
                        }

                        @Override
                        public void onValidationErrors(Map<String, Object> errors) {
                            super.onValidationErrors(errors);
                            if (RegistrationFragment.this.i() == null) {
                                return;
                            }
                            // Handles the email error the same way as after submission, but leaves
                            // the name error alone.
                            if (errors.containsKey("email")) {
                                emailErrorText.setText(errors.get("email").toString());
                                emailErrorText.setVisibility(View.VISIBLE);
                                emailEditText.setTextColor(getResources().getColor(R.color.red));
                            }
                            else {
                                emailErrorText.setVisibility(View.GONE);
                                emailEditText.setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                    });
                }
            }
        });

        return rootView;
    }

    /**
     * Returns early when the views are not bound or i() yields null. Otherwise it sets a new
     * adapter over countryNames, then selects the IP country if its id is found in countryIds.
     */
    public void updateCountrySpinner() {
        if (countrySpinner == null || i() == null) {
            return;
        }

        countrySpinner.setAdapter(new ArrayAdapter<String>(i(), android.R.layout.simple_spinner_dropdown_item,
                countryNames));

        String countryId = this.countryId;
        if (countryId != null && !countryId.equalsIgnoreCase("")) {
            int countryPosition = countryIds.indexOf(countryId);
            if (countryPosition != -1) {
                countrySpinner.setSelection(countryPosition);
            }
        }
        // The stored id is replaced with the placeholder, so later calls do not select the IP
        // country again.
        this.countryId = " ";
    }

    public void updateRegionSpinner() {
        if (regionSpinner == null || i() == null) {
            return;
        }

        regionSpinner.setAdapter(new ArrayAdapter<String>(i(), android.R.layout.simple_spinner_dropdown_item,
                regionNames));

        String regionId = this.regionId;
        // An id missing from regionIds leaves the adapter's default selection in place.
        if (!TextUtils.isEmpty(regionId)) {
            int regionPosition = regionIds.indexOf(regionId);
            if (regionPosition != -1) {
                regionSpinner.setSelection(regionPosition);
            }
        }
        this.regionId = " ";
    }

    public void updateCitySpinner() {
        if (citySpinner == null || i() == null) {
            return;
        }

        citySpinner.setAdapter(new ArrayAdapter<String>(i(), android.R.layout.simple_spinner_dropdown_item,
                cityNames));

        // cityId is not reset after use, so every city list load tries to select the IP city
        // again.
        String cityId = this.cityId;
        if (!TextUtils.isEmpty(cityId)) {
            int cityPosition = cityIds.indexOf(cityId);
            if (cityPosition != -1) {
                citySpinner.setSelection(cityPosition);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the date only when all three parts are set, matching the all-or-nothing check in
        // onCreateView.
        if (birthYear != null && birthMonth != null && birthDay != null) {
            outState.putInt("year", birthYear);
            outState.putInt("month", birthMonth);
            outState.putInt("day", birthDay);
        }
    }

    /**
     * Called by datePickerDialog after the user sets a date, since the fragment was passed as its
     * listener.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        birthYear = year;
        // DatePicker months are 0-based, so picking month 0 stores birthMonth 1.
        birthMonth = month + 1;
        birthDay = day;
        updateBirthdayText();
    }
}
