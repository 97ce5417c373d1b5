/*
 * Each request LiveData is a switchMap over a trigger or input LiveData. Setting the input swaps
 * in a new repository LiveData and drops the old one, so results from a superseded request never
 * reach observers. The form observes the results, calls the setters on user action, and calls
 * clearSignupNav once a submit is handled. GPS takes two steps: clearGps starts a location
 * LiveData, and setLocation with a device fix asks the server for the city.
 */
package ru.quavinia.android.ui.login;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.api.vo.RegConfirmation;
import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.utils.AbsentLiveData;
import ru.quavinia.android.utils.LocationManagerLiveData;
import ru.quavinia.android.vo.CalendarDate;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.GpsStatus;
import ru.quavinia.android.vo.Location;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;

/**
 * The confirmation form's data (sex, birthday, place) and the geo lists that the profile and search
 * settings share with it. Each request runs when its input is set (the clear* calls set theirs
 * again, so the data is asked for anew) and only while its result is observed.
 */
public class ConfirmationFormViewModel extends ViewModel {

    private final RegistrationRepository registrationRepository;
    /**
     * The application context is kept so the ViewModel, which outlives the activity, does not hold
     * onto the activity. It is passed to each new location LiveData.
     */
    private final Context context;

    /**
     * Trigger values carry nothing. setValue(null) still dispatches, and the switchMap lambda
     * ignores the null it receives.
     */
    private final MutableLiveData<Object> countriesTrigger = new MutableLiveData<>();
    private final LiveData<Resource<List<Country>>> countries;
    /**
     * setValue always dispatches, so setting the same id again asks anew.
     */
    private final MutableLiveData<Long> regionsCountryId = new MutableLiveData<>();
    private final LiveData<Resource<List<Region>>> regions;
    private final MutableLiveData<Long> citiesRegionId = new MutableLiveData<>();
    private final LiveData<Resource<List<City>>> cities;

    // The chosen country, region and city ids, sent again when their list arrives so that the form
    // selects them in the new list.
    private final MutableLiveData<Long> dayOfBirth = new MutableLiveData<>();
    private final MutableLiveData<Long> yearOfBirth = new MutableLiveData<>();
    private final MutableLiveData<Long> monthOfBirth = new MutableLiveData<>();

    /**
     * A null FormInput means no submit is pending.
     */
    private final MutableLiveData<Object> confirmationTrigger = new MutableLiveData<>();
    private final LiveData<Resource<RegConfirmation>> regConfirmation;

    private final MutableLiveData<FormInput> registrationInput = new MutableLiveData<>();
    private final LiveData<Resource<Object>> registrationResult;
    private final MutableLiveData<FormInput> updateInput = new MutableLiveData<>();
    private final LiveData<Resource<Object>> updateResult;

    private final MutableLiveData<Object> gpsTrigger = new MutableLiveData<>();
    private final LiveData<Pair<GpsStatus, android.location.Location>> gpsStatus;
    private final MutableLiveData<android.location.Location> location = new MutableLiveData<>();
    private final LiveData<Resource<Location>> locationResult;

    public ConfirmationFormViewModel(RegistrationRepository registrationRepository, InfoGeoRepository geoRepository,
                                     Context context) {
        this.registrationRepository = registrationRepository;
        this.context = context.getApplicationContext();

        countries = Transformations.switchMap(countriesTrigger, o -> geoRepository.getCountries());
        regions = Transformations.switchMap(regionsCountryId, geoRepository::getRegions);
        cities = Transformations.switchMap(citiesRegionId, geoRepository::getCities);
        regConfirmation = Transformations.switchMap(confirmationTrigger, o -> registrationRepository.getConfirmation());
        // Registration (the confirmation form) and the phased registration's date and city stage.
        registrationResult = Transformations.switchMap(registrationInput, input -> input == null
                ? AbsentLiveData.create()
                : registrationRepository.saveRegistrationDate(input.gender, input.birthday, input.cityId));
        // This is the same pattern, but it calls saveCityDate for the phased registration's stage.
        updateResult = Transformations.switchMap(updateInput, input -> input == null
                ? AbsentLiveData.create()
                : registrationRepository.saveCityDate(input.gender, input.birthday, input.cityId));
        // Each trigger builds a fresh LocationManagerLiveData, so clearGps restarts the location
        // request rather than reusing the old one.
        gpsStatus = Transformations.switchMap(gpsTrigger, o -> new LocationManagerLiveData(null, this.context, 0, null));
        // The repository takes longitude first, then latitude. A null location makes this throw
        // once it is observed, so setLocation needs a real fix.
        locationResult = Transformations.switchMap(location, l -> registrationRepository.getCityByLocation(l.getLongitude(), l.getLatitude()));
    }

    /**
     * Holds one submit's values. A new object is built per submit, so resubmitting the same values
     * still fires.
     */
    private static final class FormInput {
        final String gender;
        final CalendarDate birthday;
        final long cityId;

        FormInput(String gender, CalendarDate birthday, long cityId) {
            this.gender = gender;
            this.birthday = birthday;
            this.cityId = cityId;
        }
    }

    public LiveData<Resource<List<Country>>> getCountries() {
        return countries;
    }

    public LiveData<Resource<List<Region>>> getRegions() {
        return regions;
    }

    public LiveData<Resource<List<City>>> getCities() {
        return cities;
    }

    /** Loads the countries again. */
    public void clearCountries() {
        // Like every setter here, this uses setValue, so it must be called on the main thread.
        countriesTrigger.setValue(null);
    }

    /** Loads the regions of the country. */
    public void setRegionId(Long countryId) {
        regionsCountryId.setValue(countryId);
    }

    /** Loads the cities of the region. */
    public void setCityId(Long regionId) {
        citiesRegionId.setValue(regionId);
    }

    /**
     * Example: setRegionAndCity(1L, 10L) requests the regions of country 1 and the cities of
     * region 10 together, as when a saved place is shown.
     */
    public void setRegionAndCity(Long countryId, Long regionId) {
        setRegionId(countryId);
        setCityId(regionId);
    }

    public LiveData<Long> getDayOfBirth() {
        return dayOfBirth;
    }

    /**
     * Only stores the value. No request follows, and observers of getDayOfBirth see it.
     */
    public void setDayOfBirth(Long countryId) {
        dayOfBirth.setValue(countryId);
    }

    public LiveData<Long> getYearOfBirth() {
        return yearOfBirth;
    }

    public void setYearOfBirth(Long regionId) {
        yearOfBirth.setValue(regionId);
    }

    public LiveData<Long> getMonthOfBirth() {
        return monthOfBirth;
    }

    public void setMonthOfBirth(Long cityId) {
        monthOfBirth.setValue(cityId);
    }

    public LiveData<Resource<RegConfirmation>> getRegConfirmation() {
        return regConfirmation;
    }

    /** Asks the server again for what it knows of the user (sex, birthday, place). */
    public void clearRegConfirmation() {
        confirmationTrigger.setValue(null);
    }

    public LiveData<Resource<Object>> getRegistrationResult() {
        return registrationResult;
    }

    /**
     * Each call starts a new save, even with the same values, and the result arrives through
     * getRegistrationResult.
     */
    public void setRegistrationSettings(String gender, CalendarDate birthday, long cityId) {
        registrationInput.setValue(new FormInput(gender, birthday, cityId));
    }

    public LiveData<Resource<Object>> getUpdateResult() {
        return updateResult;
    }

    /**
     * Same as the registration submit, but the result comes through getUpdateResult.
     */
    public void setUpdateSettings(String gender, CalendarDate birthday, long cityId) {
        updateInput.setValue(new FormInput(gender, birthday, cityId));
    }

    /** Forgets a finished submit, so that the form coming back does not move on again. */
    public void clearSignupNav() {
        // The null checks skip the switch when nothing is pending, so observers are not moved to a
        // new absent source for no reason.
        if (registrationInput.getValue() != null) registrationInput.setValue(null);
        if (updateInput.getValue() != null) updateInput.setValue(null);
    }

    public LiveData<Pair<GpsStatus, android.location.Location>> getGpsStatus() {
        return gpsStatus;
    }

    /** Asks the device for its location anew. */
    public void clearGps() {
        gpsTrigger.setValue(null);
    }

    /** Asks the server for the city at the device's location. */
    public void setLocation(android.location.Location location) {
        // Must be non-null. Each fix replaces the previous city request.
        this.location.setValue(location);
    }

    public LiveData<Resource<Location>> getLocationResult() {
        return locationResult;
    }
}
