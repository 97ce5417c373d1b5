/*
 * Lets the user edit profile settings (display name, sex, birthday, country, region and city, one
 * check box and the app language) and submit them through MyLoveRequestManager. On view creation
 * it binds the widgets and sends request 243. That result fills profileSettings and the widgets,
 * and seeds the confirmation view model with the stored geo ids. The view model's country, region
 * and city lists arrive through LiveData observers, which refill the spinners and reselect the
 * stored ids; picking a country or region asks for the next level down. Saving copies the widget
 * state into profileSettings and sends request 245; on success the values go into preferences and
 * the activity finishes. A language switch takes effect at once by reloading the fragment, and is
 * reverted when the activity finishes without a successful save.
 */
package ru.quavinia.android.ui.settings.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.location.LocationServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.DeleteAccountActivity;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.GeoArrayAdapter;
import ru.quavinia.android.ui.login.ConfirmationFormViewModel;
import ru.quavinia.android.ui.login.ConfirmationFormViewModelFactory;
import ru.quavinia.android.ui.settings.EmailSettingsActivity;
import ru.quavinia.android.ui.settings.PasswordSettingsActivity;
import ru.quavinia.android.ui.settings.change_phone.ChangePhoneActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.GeoEntity;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.PhoneInfoSettings;
import ru.quavinia.android.vo.Region;

/**
 * The deprecation suppression covers ViewModelProviders, onActivityCreated, setHasOptionsMenu and
 * Configuration.locale, which are used below.
 */
@SuppressWarnings("deprecation")
public class ProfileSettingsFragment extends ProgressFragment {
    private final static String logTag = ProfileSettingsFragment.class.toString();

    /**
     * Null until the result of request 243 arrives. saveSettings returns early and the
     * change-phone click is ignored while it is null, but the select methods, the birthday code
     * and detectLocation read and write it directly, so they rely on the settings having loaded.
     */
    private ProfileSettings profileSettings;

    private View changeEmailView;
    private View changePhoneView;
    private View changePasswordView;
    private View deleteProfileView;
    private View changePhoneDivider;

    private ConstraintLayout russianOptionLayout;
    private ConstraintLayout englishOptionLayout;
    private ImageView russianImage;
    private ImageView englishImage;
    private LinearLayout languageLayout;
    private LinearLayout languageOptionsLayout;
    private TextView selectedLanguageText;

    private EditText nameInput;
    private TextView errorMessageView;
    private Spinner sexSpinner;
    private DatePicker birthdayPicker;
    private TextView birthdayDescription;
    private TextView regionDescription;
    private LinearLayout regionsSelectionPanel;
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;

    private CompoundButton hideUnconventionalCheck;
    private View identifyLocationView;

    /**
     * Built in onCreateView for the active language with the pattern d MMMM yyyy, so the birthday
     * label follows the current language; day 5 of month index 2 in year Y shows as "5 March Y" in
     * English.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Codes parallel to the sex_values labels shown in sexSpinner. A spinner position indexes
     * straight into this list, so both resource arrays must keep the same order and length.
     */
    private List<String> sexCodes;

    private ProfileSettingsViewModel profileViewModel;
    private ConfirmationFormViewModel confirmationViewModel;

    /**
     * Starts as an empty list rather than null so updatePlaceText and selectCountry can run before
     * the first country list arrives; regions and cities get their empty lists from bindViews.
     */
    private List<Country> countries = new ArrayList<>();
    private List<Region> regions;
    private List<City> cities;

    /**
     * Busy flag, set while the settings load and while a save is in flight. The load clears it
     * only when a city list arrives. Both save triggers skip saveSettings while it is true.
     */
    boolean saving = false;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Language currently chosen on screen; setLanguage writes it to preferences immediately,
     * before any save.
     */
    String langSymbol;
    /**
     * Kept on the instance rather than in the view, so an expanded language list stays expanded
     * when this instance's view is rebuilt.
     */
    boolean languageExpanded = false;
    /**
     * Language in effect when the screen was first created. restoreLocale reapplies it, and a
     * successful save moves it to langSymbol so nothing is reverted.
     */
    String oldLangSymbol = null;
    /**
     * Set by applyLanguage so the next onCreateView reads the language from the applied
     * configuration and onViewCreated loads the settings again; onViewCreated clears it.
     */
    boolean localeChanged = false;

    private UtilRepository utilRepository;

    /**
     * Creates both view models and attaches the observers here because they use
     * getViewLifecycleOwner, which exists only after the view has been created; the observers stop
     * with the view. The profile model drives the change-phone row, and the confirmation model
     * supplies the three geo levels.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ViewModelProvider.Factory profileViewModelFactory = Injection.provideProfileSettingsViewModelFactory();
        profileViewModel = ViewModelProviders.of(this, profileViewModelFactory).get(ProfileSettingsViewModel.class);

        profileViewModel.getPhoneInfoSettings().observe(getViewLifecycleOwner(), new Observer<CommandResponse<PhoneInfoSettings>>() {
            @Override
            public void onChanged(CommandResponse<PhoneInfoSettings> phoneSettingsResponse) {
                // An empty response, or one without data, leaves the row visibility as the layout
                // set it.
                if (phoneSettingsResponse == null) return;

                PhoneInfoSettings response = phoneSettingsResponse.getData();
                if (response == null) return;

                // The row and its divider are toggled together so no divider is left alone when
                // isAllowConfirmPhone is false.
                changePhoneView.setVisibility(response.isAllowConfirmPhone() ? View.VISIBLE : View.GONE);
                changePhoneDivider.setVisibility(response.isAllowConfirmPhone() ? View.VISIBLE : View.GONE);
            }
        });

        final ConfirmationFormViewModelFactory geoViewModelFactory = Injection.provideConfirmationFormViewModelFactory(getContext());
        confirmationViewModel = new ViewModelProvider(this, geoViewModelFactory).get(ConfirmationFormViewModel.class);
        confirmationViewModel.getCountries().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null && resource.data != null) {
                Log.d(logTag, "------------------> geoViewModel.getCountries().observe");
                // Replaces the whole list. selectCountry then rebuilds the adapter from it and
                // reselects the stored country id, and updatePlaceText runs last so the label
                // reflects the new selection.
                countries = resource.data;

                selectCountry();

                Log.d(logTag, "---------------> countryList:");
                for (Country country : countries) {
                    Log.d(logTag, "-----------> country = " + country.getName());
                }
                updatePlaceText();
            }
        });

        confirmationViewModel.getRegions().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null && resource.data != null) {
                Log.d(logTag, "------------------> geoViewModel.getRegions().observe");
                clearRegionList();
                regions = resource.data;

                selectRegion();

                Log.d(logTag, "---------------> regionList:");
                for (Region region : regions) {
                    Log.d(logTag, "-----------> region = " + region.getName());
                }
                updatePlaceText();
            }
        });

        confirmationViewModel.getCities().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null && resource.data != null) {
                Log.d(logTag, "------------------> geoViewModel.getCities().observe");
                // Cities come last in the chain started by bindSettingsToViews. The progress view
                // shown by loadProfileSettings2 and its saving flag are therefore released here,
                // not when the settings themselves arrive.
                hideProgress();
                saving = false;
                clearCityList();
                cities = resource.data;

                selectCity();

                Log.d(logTag, "---------------> regionList:");
                for (City city : cities) {
                    Log.d(logTag, "-----------> city = " + city.getName());
                }

                updatePlaceText();
            }
        });

        LocationServices.getFusedLocationProviderClient(getContext());

        // Repository used by detectLocation for the current-location lookup.
        utilRepository = Injection.provideUtilRepository(getContext());
    }

    /**
     * Request code 1 matches the one passed to PermissionUtils.checkAndRequest in onViewCreated. A
     * grant continues straight into detectLocation, while a refusal only shows a warning; other
     * codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 1:
            if (PermissionUtils.isGranted(grantResults)) {
                detectLocation();
            } else {
                ToastHelper.showWarning(getContext(), R.string.need_permission_location);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    /**
     * Only an AppCompatActivity has the support action bar that f3 customises; any other host
     * keeps its bar unchanged.
     */
    public void c3() {
        if (getActivity() instanceof AppCompatActivity) {
            f3((AppCompatActivity) getActivity());
        }
    }

    /**
     * Replaces the default title with a custom view that holds the profile title and an accept
     * image. The image starts saveSettings unless a load or save is running. The activity must
     * have a support action bar.
     */
    public void f3(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(activity);

        // Inflated with a null parent because it is handed to the action bar as its custom view
        // rather than added to a layout here.
        View mCustomView = mInflater.inflate(R.layout.action_bar_with_images, null);
        ((TextView) mCustomView.findViewById(R.id.action_bar_title)).setText(getString(R.string.profile));

        ImageView profileSettingsState = mCustomView.findViewById(R.id.second_image);
        profileSettingsState.setImageResource(R.drawable.ic_action_accept);
        profileSettingsState.setOnClickListener(view -> {
            if (!saving) {
                saveSettings();
            }
        });

        activity.getSupportActionBar().setCustomView(mCustomView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * The menu appears only because onCreateView calls setHasOptionsMenu(true); its apply item
     * does the same as the accept image in the action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    /**
     * Order matters here. Language and date format are fixed first because bindViews calls
     * setLanguage with langSymbol. The row views are looked up before c3 and bindViews. bindViews
     * runs before loadProfileSettings2 because the load result is written into the bound widgets.
     * The date picker is customised only after bindViews has assigned it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_settings_profile, container, false);

        // After applyLanguage the configuration already carries the new locale, so the language is
        // read from it; otherwise the stored preference decides. Both branches build the same date
        // pattern for the chosen language.
        if (getContext() != null && localeChanged) {
            langSymbol = getContext().getResources().getConfiguration().locale.getLanguage();
            dateFormat = new SimpleDateFormat("d MMMM yyyy", getContext().getResources().getConfiguration().locale);
        } else {
            langSymbol = AppPreferences.getInstance().getLangSymbol();
            dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale(langSymbol));
        }

        // Set only on the first creation of this instance, so reloads after a language switch keep
        // the language the screen was opened with.
        if (oldLangSymbol == null) {
            oldLangSymbol = AppPreferences.getInstance().getLangSymbol();
        }
        Log.i(logTag, "-----------> langSymbol = " + langSymbol);

        changeEmailView = result.findViewById(R.id.change_email);
        changePhoneView = result.findViewById(R.id.change_phone);
        changePhoneDivider = result.findViewById(R.id.change_phone_divider);
        changePasswordView = result.findViewById(R.id.change_password);
        deleteProfileView = result.findViewById(R.id.delete_profile);
        identifyLocationView = result.findViewById(R.id.identify_location);

        // Read once per view; bindSettingsToViews and saveSettings map between spinner positions
        // and these codes.
        sexCodes = Arrays.asList(getResources().getStringArray(R.array.sex_codes));

        c3();

        bindViews(result);

        loadProfileSettings2();

        setHasOptionsMenu(true);

        if (result.getContext() != null) {
            customizeDatePicker(birthdayPicker, result.getContext().getResources().getStringArray(R.array.short_months));
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The home item is consumed without any action. The apply item shares the saving guard with
     * the action-bar accept image, so a second tap during a request sends nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(logTag, "------------> onOptionsItemSelected item.getItemId = " + item.getItemId());
        switch (item.getItemId()) {
        case android.R.id.home:
            Log.d(logTag, "---------------> home button pressed");
            return true;
        case R.id.apply:
            if (!saving) {
                saveSettings();
            }
            Log.d(logTag, "---------------> home button pressed");
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clearing the disposables drops any location lookup still running, so its callback never
     * touches a paused fragment. The locale is restored only when the activity is finishing, not
     * on an ordinary pause such as opening a sub-screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();

        if (getActivity() != null && getActivity().isFinishing()) {
            Log.d(logTag, "-----------------> onPause.destroy()");
            restoreLocale();
        }
    }

    /**
     * Copies the widget state into profileSettings and sends request 245 with it under the key
     * settings. The checks run city, then region, then country, so with all three unselected only
     * the missing-city toast appears. A position of -1 means the spinner has nothing selected, for
     * example after resetCityList leaves it empty; no request is sent then.
     */
    private void saveSettings() {
        if (profileSettings == null) {
            return;
        }
        // Any server error shown by a previous attempt is hidden before the new attempt.
        if (errorMessageView.getVisibility() == View.VISIBLE) {
            errorMessageView.setVisibility(View.GONE);
        }

        profileSettings.setDisplayName(nameInput.getText().toString());

        int newCityNumber = citySpinner.getSelectedItemPosition();
        if (newCityNumber < 0) {
            ToastHelper.showError(getActivity(), R.string.error_no_city);
            return;
        }

        int newRegionNumber = regionSpinner.getSelectedItemPosition();
        if (newRegionNumber < 0) {
            ToastHelper.showError(getActivity(), R.string.error_no_region);
            return;
        }

        int newCountryNumber = countrySpinner.getSelectedItemPosition();
        if (newCountryNumber < 0) {
            ToastHelper.showError(getActivity(), R.string.error_no_country);
            return;
        }

        // Each selected entity's geo id goes to the field its select method reads back: the city
        // id to setUpdatedAt, the region id to setLastVisitTime and the country id to
        // setExpiresAt.
        profileSettings.setUpdatedAt(cities.get(newCityNumber).getGeoId());
        profileSettings.setLastVisitTime(regions.get(newRegionNumber).getGeoId());
        profileSettings.setExpiresAt(countries.get(newCountryNumber).getGeoId());

        // The sex spinner position indexes sexCodes directly, which relies on sex_values and
        // sex_codes sharing the same order.
        profileSettings.setAvatarUrl(sexCodes.get(sexSpinner.getSelectedItemPosition()));


        // The check box value is written to preferences now, before the request has completed.
        profileSettings.setVerified(hideUnconventionalCheck.isChecked());
        AppPreferences.getInstance().setVerified(profileSettings.isVerified());


        // Progress and the saving flag are set just before the request is sent.
        // SaveSettingsRequestListener clears both in each of the three callbacks it overrides.
        Request request = new Request(245);
        request.put("settings", profileSettings);
        profileSettings.setCity(langSymbol);
        showProgress();
        saving = true;

        final MyLoveRequestManager manager = MyLoveRequestManager.getInstance(getActivity());
        manager.execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    /**
     * Shows the chosen language, marks its option and writes it to preferences at once. A reload
     * happens only when refresh is requested and the symbol actually changes, so tapping Russian
     * while langSymbol is ru only updates the marks. Any symbol other than en is shown as Russian.
     */
    private void setLanguage(String langSymb, boolean refresh) {
        refresh = refresh && !langSymbol.equals(langSymb);
        langSymbol = langSymb;

        AppPreferences.getInstance().setLangSymbol(langSymbol);

        if (langSymbol.equals("en")) {
            selectedLanguageText.setText("English");
            russianImage.setVisibility(View.GONE);
            englishImage.setVisibility(View.VISIBLE);
        } else {
            selectedLanguageText.setText("Русский");
            russianImage.setVisibility(View.VISIBLE);
            englishImage.setVisibility(View.GONE);
        }
        if (refresh) {
            applyLanguage();
        }
    }

    /**
     * Inner class so its callbacks can reach the fragment's progress view, saving flag, error view
     * and fields when request 245 ends.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {

        public SaveSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestCustomError(final Request request, final Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            hideProgress();
            saving = false;
            String errorMessage = resultData.getString("error_message");
            errorMessageView.setText(errorMessage);
            errorMessageView.setVisibility(View.VISIBLE);
        }

        /**
         * On success the saved values go into preferences and oldLangSymbol moves to the saved
         * language. restoreLocale, which runs when the finishing activity pauses, therefore
         * reapplies the new language instead of reverting it. The activity then closes with
         * RESULT_OK.
         */
        @Override
        public void onRequestFinished(final Request request, final Bundle resultData) {
            hideProgress();
            saving = false;
            super.onRequestFinished(request, resultData);

            final AppPreferences appPreferences = AppPreferences.getInstance();

            appPreferences.setUserName(profileSettings.getDisplayName());
            appPreferences.setLegacyVisible(profileSettings.isLegacyVisible());
            appPreferences.setLangSymbol(langSymbol);
            oldLangSymbol = langSymbol;

            ToastHelper.showSuccess(getActivity(), R.string.settings_was_changed);

            final Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        /**
         * Only releases the progress view and the saving flag, so the user can press save again.
         */
        @Override
        public void handleGenericError() {
            super.handleGenericError();
            hideProgress();
            saving = false;

        }
    }

    /**
     * Undoes an unsaved language switch: when the on-screen language differs from the one at
     * entry, the entry value goes back into preferences. Whenever oldLangSymbol is set, the entry
     * locale is reapplied and I18n is initialised again, even if nothing changed.
     */
    private void restoreLocale() {
        Log.d(logTag, "------------> onDestroy: currLangSymbol = " + langSymbol + " | oldLangSymbol = " + oldLangSymbol);
        if (oldLangSymbol != null) {
            if (!langSymbol.equals(oldLangSymbol)) {
                Log.d(logTag, "---------------> AppPreferences.setOldLangSymbol = " + oldLangSymbol);
                AppPreferences.getInstance().setLangSymbol(oldLangSymbol);
            }
            if (getContext() != null) {
                ActivityUtils.applyLocale(getContext(), oldLangSymbol);
            }
            if (getContext() != null) {
                I18n.init(getContext());
                Log.d(logTag, "------------> I18n init successfully");
            } else {
                Log.e(logTag, "--------------> I18n init error: getActivity() is null !");
            }
        }
    }

    /**
     * Applies the on-screen language to the context, then sets localeChanged before reloading, so
     * the rebuilt view reads its language from the new configuration.
     */
    private void applyLanguage() {
        if (getContext() != null) {
            ActivityUtils.applyLocale(getContext(), langSymbol);
        }
        localeChanged = true;
        refreshFragmentView();
    }

    // Replaces the month names shown by the picker through reflection on its private members.
    private void customizeDatePicker(Object datePicker, final String[] shortMonths) {
        // getDeclaredFields sees only fields declared on that exact class, not inherited ones. If
        // the picker has a field named mDelegate, that field's value becomes the target and its
        // fields are scanned instead; otherwise the picker's own fields are used.
        try {
            Field[] fields = datePicker.getClass().getDeclaredFields();

            Log.d(logTag, "-----------> initPicker()");

            for (final Field field : fields) {
                if (field.getName().equals("mDelegate")) {
                    field.setAccessible(true);
                    datePicker = field.get(datePicker);

                    fields = datePicker.getClass().getDeclaredFields();

                    break;
                }
            }

            // Any field with one of these names gets the supplied array, and the object held in
            // the matching spinner field gets it through its setDisplayedValues method.
            for (final Field field : fields) {
                if (field.getName().equals("mAmPmStrings") || field.getName().equals("mShortMonths")) {
                    field.setAccessible(true);
                    field.set(datePicker, shortMonths);
                }
                if (field.getName().equals("mAmPmSpinner") || field.getName().equals("mMonthSpinner")) {
                    field.setAccessible(true);
                    final Object obj = field.get(datePicker);

                    // The method is looked up on the object's runtime class with a String array
                    // parameter; if it is not found, the exception lands in the catch below.
                    final Method m = obj.getClass().getDeclaredMethod("setDisplayedValues", String[].class);
                    m.setAccessible(true);

                    m.invoke(obj, (Object) shortMonths);
                }
            }

            // Calls only the first matching refresh method found, so the spinners redraw with the
            // new labels.
            for (final Method method : datePicker.getClass().getDeclaredMethods()) {
                if (method.getName().equals("updateAmPmControl") || method.getName().equals("updateSpinners")) {
                    method.setAccessible(true);
                    method.invoke(datePicker);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is only logged, and the picker keeps its default month names.
            Log.e(logTag, e.getMessage(), e);
        }
    }

    /**
     * Looks up the widgets and wires their listeners. The select methods do nothing while their
     * spinner field is still null, so geo lists that arrive before this call are not shown. The
     * region and city spinners start with empty adapters.
     */
    private void bindViews(final View result) {
        errorMessageView = result.findViewById(R.id.settings_error_message_view);
        nameInput = result.findViewById(R.id.settings_name);

        sexSpinner = result.findViewById(R.id.settings_sex);

        birthdayDescription = result.findViewById(R.id.birthday_descripton);
        regionDescription = result.findViewById(R.id.region_description);
        regionsSelectionPanel = result.findViewById(R.id.regions_selection_panel);
        birthdayPicker = result.findViewById(R.id.birthday);

        // Each tap refreshes the label from the picker, which also stores the birthday in
        // profileSettings, and then opens or closes the picker.
        birthdayDescription.setOnClickListener(view -> {
            updateBirthdayText();
            birthdayPicker.setVisibility(birthdayPicker.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });

        regionDescription.setOnClickListener(view -> regionsSelectionPanel.setVisibility(regionsSelectionPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));

        final List<String> sexValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sex_values)));
        fillTextSpinner(sexSpinner, sexValues);

        countrySpinner = result.findViewById(R.id.settings_country);
        fillGeoSpinner(countrySpinner, countries);

        // previousId starts at -1, so the selection callback a Spinner delivers after it first
        // gets an adapter is only recorded, not acted on. Later picks trigger a load of the next
        // level.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long previousId = -1;
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (previousId >= 0) {
                    final Long countryId = ((GeoEntity) parent.getSelectedItem()).getGeoId();

                    updatePlaceText();


                    // An entry whose geo id is -1 empties both lower lists. Any other id is passed
                    // to setRegionId, the same call reloadGeoData makes with the stored country
                    // id.
                    if (countryId == -1) {
                        resetCityList(true);
                        resetRegionList(true);
                    } else {
                        confirmationViewModel.setRegionId(countryId);
                    }
                }
                previousId = id;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        regionSpinner = result.findViewById(R.id.settings_region);
        resetRegionList(true);

        // Uses the same first-callback skip as the country spinner. The city list is emptied on
        // every real pick, and cities are then requested for any region whose geo id is not -1.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long previousId = -1;
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (previousId >= 0) {
                    resetCityList(true);
                    final Long regionId = ((GeoEntity) parent.getSelectedItem()).getGeoId();

                    updatePlaceText();

                    if (regionId != -1) {
                        confirmationViewModel.setCityId(regionId);
                    }
                }
                previousId = id;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        citySpinner = result.findViewById(R.id.settings_city);
        resetCityList(true);
        // City picks need no further loading; only the place label follows them.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                updatePlaceText();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        hideUnconventionalCheck = result.findViewById(R.id.hide_unconventional_dating);

        languageLayout = result.findViewById(R.id.language_layout);
        languageOptionsLayout = result.findViewById(R.id.language_options_layout);
        selectedLanguageText = result.findViewById(R.id.selected_language_text_view);
        russianOptionLayout = result.findViewById(R.id.language_option_russian_layout);
        englishOptionLayout = result.findViewById(R.id.language_option_english_layout);
        russianImage = result.findViewById(R.id.language_option_russian_image);
        englishImage = result.findViewById(R.id.language_option_english_image);

        // The expanded state lives on the instance, so a view rebuilt by a language switch shows
        // the list open or closed as it was.
        if (languageExpanded) {
            languageOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            languageOptionsLayout.setVisibility(View.GONE);
        }

        // refresh is false here, so binding the current language never triggers a reload.
        setLanguage(langSymbol, false);

        languageLayout.setOnClickListener(view -> {
            languageExpanded = !languageExpanded;
            if (languageExpanded) {
                languageOptionsLayout.setVisibility(View.VISIBLE);
            } else {
                languageOptionsLayout.setVisibility(View.GONE);
            }
        });

        // setLanguage compares against langSymbol, so tapping the option already in use only
        // redraws the marks.
        russianOptionLayout.setOnClickListener(view -> setLanguage("ru", true));

        englishOptionLayout.setOnClickListener(view -> setLanguage("en", true));
    }

    /**
     * Rebuilds the city adapter from the current list and selects the first entry whose geo id
     * equals the id stored through setUpdatedAt. With -1 stored or no match, the spinner keeps the
     * new adapter's default selection. Does nothing before bindViews has run or while the fragment
     * is detached.
     */
    public void selectCity() {
        if (citySpinner != null  && getActivity() != null) {
            fillGeoSpinner(citySpinner, cities);
            final long cityId = profileSettings.getUpdatedAt();
            if (cityId != -1) {
                for (int i = 0; i < cities.size(); ++i) {
                    if (cities.get(i).getGeoId() == cityId) {
                        citySpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same search as selectCity, against the country id stored through setExpiresAt.
     */
    public void selectCountry() {
        if (countrySpinner != null  && getActivity() != null) {
            fillGeoSpinner(countrySpinner, countries);
            final long countryId = profileSettings.getExpiresAt();
            if (countryId != -1) {
                for (int i = 0; i < countries.size(); ++i) {
                    if (countries.get(i).getGeoId() == countryId) {
                        countrySpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same search as selectCity, against the region id stored through setLastVisitTime.
     */
    public void selectRegion() {
        if (regionSpinner != null && getActivity() != null) {
            fillGeoSpinner(regionSpinner, regions);
            final long regionId = profileSettings.getLastVisitTime();
            if (regionId != -1) {
                for (int i = 0; i < regions.size(); ++i) {
                    if (regions.get(i).getGeoId() == regionId) {
                        regionSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the same right-aligned item layout for the closed spinner and for its drop-down list.
     */
    public void fillTextSpinner(Spinner spinner, List<String> strings) {
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_right_item, strings);
        adapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Always puts a fresh empty list in the field. With refill the spinner also gets a new empty
     * adapter, so its selection becomes -1 and saveSettings will not send until a city is loaded
     * and chosen.
     */
    private void resetCityList(final boolean refill) {
        cities = new ArrayList<>();
        if (refill) {
            fillGeoSpinner(citySpinner, cities);
        }
    }
    /**
     * Replaces only the field; the observer that calls this fills the spinner itself through
     * selectCity.
     */
    private void clearCityList() {
        resetCityList(false);
    }

    /**
     * Same as resetCityList, for the region level.
     */
    private void resetRegionList(final boolean refill) {
        regions = new ArrayList<>();
        if (refill) {
            fillGeoSpinner(regionSpinner, regions);
        }
    }

    private void clearRegionList() {
        resetRegionList(false);
    }

    /**
     * Installs a new adapter on every call, which resets the spinner's selection; callers reselect
     * afterwards where needed.
     */
    private <T extends GeoEntity> void fillGeoSpinner(Spinner spinner, final List<T> geoEntityList) {
        ArrayAdapter<GeoEntity> adapter;
        adapter = new GeoArrayAdapter(spinner.getContext(), R.layout.spinner_reg_right_item, geoEntityList);
        adapter.setDropDownViewResource(R.layout.spinner_reg_right_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Shows the most specific level that is selected: city, else region, else country, else the
     * empty placeholder. A level counts as unselected when its position lies outside its current
     * list or its geo id is -1. For example, an empty city list (position -1) with a region that
     * has a real id gives the region's name.
     */
    void updatePlaceText() {
        Log.d(logTag, "---------------> setPlaceStringValue()");
        Country country = countrySpinner.getSelectedItemPosition() < 0 || countrySpinner.getSelectedItemPosition() >= countries.size()
                ? null : countries.get(countrySpinner.getSelectedItemPosition());
        Region region = regionSpinner.getSelectedItemPosition() < 0 || regionSpinner.getSelectedItemPosition() >= regions.size()
                ? null : regions.get(regionSpinner.getSelectedItemPosition());
        final City city = citySpinner.getSelectedItemPosition() < 0 || citySpinner.getSelectedItemPosition() >= cities.size()
                ? null : cities.get(citySpinner.getSelectedItemPosition());

        if (city == null || city.getGeoId() == -1) {
            if (region == null || region.getGeoId() == -1) {
                if (country == null || country.getGeoId() == -1) {
                    regionDescription.setText(R.string.empty_value);
                } else {
                    regionDescription.setText(country.getName());
                    Log.d(logTag, "--------------> regionPickerText.setText() = " + country.getName());
                }
            } else {
                regionDescription.setText(region.getName());
                Log.d(logTag, "--------------> regionPickerText.setText() = " + region.getName());
            }
        } else {
            regionDescription.setText(city.getName());
            Log.d(logTag, "--------------> regionPickerText.setText() = " + city.getName());
        }
    }

    /**
     * Builds a Calendar from now with the picker's year, month and day (both count months from 0),
     * formats it with dateFormat for the label, and then stores the same date in profileSettings.
     */
    void updateBirthdayText() {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, birthdayPicker.getYear());
        cal.set(Calendar.MONTH, birthdayPicker.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, birthdayPicker.getDayOfMonth());
        Log.d(logTag, "-------------------> birthdayPickerText.setText = " + dateFormat.format(cal.getTime()));
        birthdayDescription.setText(dateFormat.format(cal.getTime()));

        storeBirthday();
    }

    /**
     * Only the date fields are set, so the time of day stays at the moment of the call; the stored
     * string uses ProfileSettings.legacyDateFormat rather than the display dateFormat.
     */
    private void storeBirthday() {
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, birthdayPicker.getYear());
        cal.set(Calendar.MONTH, birthdayPicker.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, birthdayPicker.getDayOfMonth());
        profileSettings.setBirthDate(ProfileSettings.legacyDateFormat.format(cal.getTimeInMillis()));
    }

    /**
     * Sets the title again in the newly applied language, then hands the fragment found in the
     * content container to ActivityUtils.reloadFragment in a new transaction.
     */
    private void refreshFragmentView() {
        Log.d(logTag, "-------------> updateFragmentView()");
        if (getActivity() != null) {
            Log.i(logTag, "-----------> fragment view updated successfully");

            getActivity().setTitle(getActivity().getString(R.string.settings_profile));

            final Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content);
            ActivityUtils.reloadFragment(getActivity().getSupportFragmentManager().beginTransaction(), currentFragment);
        } else {
            Log.e(logTag, "-----------> fragment view update error, getActivity() is null !");
        }
    }

    /**
     * Sets the saving flag and shows progress before sending, so neither save trigger fires while
     * the load runs. The flag is cleared when the city list arrives.
     */
    private void loadProfileSettings2() {
        saving = true;
        showProgress();
        Log.d(logTag, "----------------> loadProfileSettings()");
        final MyLoveRequestManager manager = MyLoveRequestManager.getInstance(getActivity());
        final Request[] requests = {
                new Request(243)
        };

        manager.executeRequests(requests, new ProfileSettingsRequestListener(getActivity()));
    }

    /**
     * Acts only on results of request type 243: it reads the settings parcelable from them and
     * pushes it into the widgets.
     */
    class ProfileSettingsRequestListener extends DefaultRequestListener {

        public ProfileSettingsRequestListener(final Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(final Request request, final Bundle resultData) {
            super.onRequestFinished(request, resultData);
            if (request.getRequestType() == 243) {
                profileSettings = resultData.getParcelable("settings");
                bindSettingsToViews();
                Log.d(logTag, "---------> requestFinished() REQUEST_SETTINGS_PROFILE_GET");
            }
        }
    }

    /**
     * Fills each widget from the loaded settings and ends by starting the geo reload, whose
     * observers select the stored country, region and city as their lists arrive.
     */
    private void bindSettingsToViews() {
        nameInput.setText(profileSettings.getDisplayName());
        // Puts the cursor after the loaded name.
        nameInput.setSelection(profileSettings.getDisplayName().length());

        int selectedSexIndex = sexCodes.indexOf(profileSettings.getAvatarUrl());
        // An unknown code leaves the spinner's current selection unchanged.
        if (selectedSexIndex != -1) {
            sexSpinner.setSelection(selectedSexIndex);
        }

        // currentYear is read before defDate is moved to the stored time, so the limits below use
        // this year.
        final Calendar defDate = Calendar.getInstance();
        final int currentYear = defDate.get(Calendar.YEAR);
        // The picker starts at the millisecond value from getCreatedAt.
        defDate.setTime(new Date(profileSettings.getCreatedAt()));
        birthdayPicker.init(defDate.get(Calendar.YEAR), defDate.get(Calendar.MONTH), defDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Birth years are held between currentYear-85 and currentYear-16. With current
                // year Y, a pick of Y-10 snaps to Y-16 and a pick of Y-90 snaps to Y-85.
                // updateDate fires this listener again with the clamped year, which then reaches
                // the else branch and updates the label.
                final int maxYear = currentYear - 16;
                final int minYear = currentYear - 85;
                if (year > currentYear || year > maxYear) {
                    birthdayPicker.updateDate(maxYear, monthOfYear, dayOfMonth);
                } else if (year < minYear) {
                    birthdayPicker.updateDate(minYear, monthOfYear, dayOfMonth);
                } else {
                    updateBirthdayText();
                }
            }
        });
        // Runs once here so the label and the stored birthday match the starting date before any
        // change is made.
        updateBirthdayText();

        hideUnconventionalCheck.setChecked(profileSettings.isVerified());

        reloadGeoData();
    }

    /**
     * Calls clearCountries, then passes the stored country id to setRegionId and the stored region
     * id to setCityId, the same calls the spinners make. The geo observers then refill and
     * reselect each spinner. detectLocation also calls this after it overwrites those ids.
     */
    private void reloadGeoData() {
        confirmationViewModel.clearCountries();
        confirmationViewModel.setRegionId(profileSettings.getExpiresAt());
        confirmationViewModel.setCityId(profileSettings.getLastVisitTime());
    }

    /**
     * The lint permission check is suppressed because both callers reach this only after
     * checkAndRequest returns true or the permission result reports a grant.
     */
    @SuppressLint("MissingPermission")
    private void detectLocation() {
        // Runs the lookup on the io scheduler and delivers the result on the main thread; it is
        // kept in disposables so onPause can cancel it.
        disposables.add(utilRepository.getCurrentLocation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationResponse -> {

            final Location location = locationResponse.getData();
            final ErrorApi<Object> error = locationResponse.getError();

            // isAdded guards against the fragment having been detached while the lookup ran. The
            // ids found replace the stored city, region and country ids, and reloadGeoData then
            // reselects them in the spinners.
            if (location != null && isAdded()) {
                profileSettings.setUpdatedAt(location.getCityId());
                profileSettings.setLastVisitTime(location.getRegionId());
                profileSettings.setExpiresAt(location.getCountryId());
                reloadGeoData();
                Toast.makeText(
                        getContext(),
                        getString(R.string.format_your_location, location.toString()),
                        Toast.LENGTH_LONG
                ).show();
            } else if (error != null) {
                // Reached when the first branch does not apply and the response carries an error,
                // whose message is shown; a response with neither a location nor an error shows
                // nothing.
                Toast.makeText(
                        getContext(),
                        error.getMessage(),
                        Toast.LENGTH_LONG
                ).show();
            }
        }, throwable -> {
            // A failed stream shows a generic message, and the throwable is logged.
            Toast.makeText(
                    getContext(),
                    R.string.error_determine_location,
                    Toast.LENGTH_LONG
            ).show();

            LogUtils.logException(throwable);
        }));
    }

    /**
     * Refreshes the phone info on every start so the change-phone row follows the current state.
     */
    @Override
    public void onStart() {
        super.onStart();
        profileViewModel.refresh();
    }

    /**
     * Click listeners are attached here because the rows were looked up in onCreateView. When the
     * view was rebuilt by a language switch, localeChanged is reset and the settings are loaded
     * again.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changeEmailView.setOnClickListener(view1 -> EmailSettingsActivity.start(getContext()));

        changePhoneView.setOnClickListener(view12 -> {
            if (profileSettings == null) return;
            ChangePhoneActivity.Companion.start(getContext());
        });

        changePasswordView.setOnClickListener(view13 -> PasswordSettingsActivity.start(getContext()));

        deleteProfileView.setOnClickListener(view14 -> DeleteAccountActivity.Companion.start(getContext()));

        identifyLocationView.setOnClickListener(view15 -> {
            // A true result goes straight to detectLocation; otherwise the grant arrives through
            // onRequestPermissionsResult with the same request code 1.
            if (PermissionUtils.checkAndRequest(this, 1, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                detectLocation();
            }
        });

        if (localeChanged) {
            localeChanged = false;
            loadProfileSettings2();
        }
    }

    @Override
    protected int getProgressViewId() {
        return R.id.progress;
    }

    @Override
    protected int getContentViewId() {
        return R.id.content;
    }
}
