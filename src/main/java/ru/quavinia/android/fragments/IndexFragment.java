/*
 * Runs the sign-in screen: a login tab, a registration tab with name, email, gender, birthday and
 * a country/region/city picker, social sign-in buttons, and a settings dialog opened by tapping
 * the logo five times. d(Bundle) sets up in this order: restore the saved tab and birthday, wire
 * the spinner listeners, subscribe the three location chains, restore location, then listen for
 * connectivity changes. Location state is kept in selectedCountry/Region/City plus parallel id and
 * name lists that are reloaded from AppPreferences. Spinner picks feed countrySelections and
 * regionSelections, and a geo-IP result feeds geoLocated; each starts requests that save data and
 * refill the lower spinners. Login and registration send Request objects through
 * MyLoveRequestManager, and the inner listeners hide progress and pass results to AuthHelper.
 */
package ru.quavinia.android.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.vk.sdk.VKSdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import ru.quavinia.android.activities.AuthWebActivity;
import ru.quavinia.android.activities.FeedbackCategoriesUnauthActivity;
import ru.quavinia.android.activities.ProfileActivity;
import ru.quavinia.android.activities.TermOfUseActivity;
import ru.quavinia.android.api.model.AppDataApi;
import ru.quavinia.android.model.data.CityData;
import ru.quavinia.android.model.data.CountryData;
import ru.quavinia.android.model.data.GeoIPData;
import ru.quavinia.android.model.data.RegionData;
import ru.quavinia.android.model.data.RegistrationData;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.EmailUtils;

public class IndexFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, CalendarView.OnDateChangeListener {
	/**
	 * Formats the birthday as the day number, the full month name in the default locale, and the
	 * four-digit year.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");
	/**
	 * Permission scopes passed to the SDK login in vkAuth.
	 */
	private static final String[] vkScopes = new String[]{"notify", "photos", "email", "nohttps"};
	View scrollView;
	ImageView logoView;
	View controlsContainer;
	View loginPanel;
	View registrationPanel;
	EditText loginLogin;
	EditText loginPassword;
	TextView passwordQuestion;
	RadioButton loginTabButton;
	RadioButton regTabButton;
	Spinner country;
	Spinner region;
	Spinner city;
	TextView errorMessageView;
	View logoPlaceholder;
	Button termOfUseAgreement;
	EditText signupName;
	EditText signupEmail;
	RadioGroup signupGenderGroup;
	RadioButton signupGenderMale;
	RadioButton signupGenderFemale;
	TextView signupBirthday;
	TextView signupLocation;
	View signupLocationPanel;
	ImageView signupLocationArrow;
	View geoPanel;
	ProgressBar geoPanelLoader;
	/**
	 * Region and country ids picked in the spinners are pushed onto these two processors. They
	 * start subscribeRegionChain and subscribeCountryChain respectively.
	 */
	private final PublishProcessor<String> regionSelections = PublishProcessor.create();
	private final PublishProcessor<String> countrySelections = PublishProcessor.create();
	/**
	 * Receives the country id from a valid geo-IP response and starts subscribeGeoChain.
	 */
	final PublishProcessor<String> geoLocated = PublishProcessor.create();
	/**
	 * Default text for the email dialog. After a failed social login it is filled from the first
	 * device account with a valid email, and it is overwritten by whatever the user types in the
	 * dialog.
	 */
	private String accountEmail = "";
	/**
	 * Captured when the fragment is created. onDateSet and onSelectedDayChange read only its year.
	 */
	private Calendar calendar = Calendar.getInstance();
	private CompositeDisposable disposables;
	private boolean locationExpanded;
	/**
	 * Null until a date is picked or restored. onDateSet sets all three together. birthMonth is
	 * 1-based, unlike Calendar.MONTH.
	 */
	private Integer birthYear;
	private Integer birthMonth;
	private Integer birthDay;
	/**
	 * Updated only by the connectivity handler. While false, country and region picks are ignored
	 * and both forms refuse to submit.
	 */
	boolean networkAvailable;
	/**
	 * Holds "b" or "g" from the gender radio group. It stays null until a button is checked, and
	 * validateRegistration rejects null.
	 */
	String gender;
	int adminTapCount;
	/**
	 * Built in d(Bundle), so chooseBirthday must not run before setup.
	 */
	private DatePickerDialog birthdayDialog;
	/**
	 * Tracks the pending geo-IP lookup so requestGeoInfo can dispose an unfinished one before
	 * starting another.
	 */
	Disposable geoDisposable;
	Disposable countrySubscription;
	Disposable regionSubscription;
	Disposable geoSubscription;
	/**
	 * These are ids, not spinner positions. The listeners compare them case-insensitively with
	 * picked ids, and the refresh methods look them up in the id lists.
	 */
	String selectedCountry;
	String selectedRegion;
	String selectedCity;
	/**
	 * Each ids list is parallel to its names list, and the spinner shows the names list. One
	 * spinner position therefore indexes both lists.
	 */
	private List<String> countryIds;
	private List<String> countryNames;
	private List<String> regionIds;
	private List<String> regionNames;
	private List<String> cityIds;
	private List<String> cityNames;
	/**
	 * Assigned in d(Bundle). Every method that reads prefs depends on setup having run.
	 */
	AppPreferences prefs;
	/**
	 * Starting through the fragment sends the result to this fragment's onActivityResult with the
	 * same code. The social buttons use code 2.
	 */
	private void launchForResult(Context context, Class<?> activityClass, int code) {
		Intent intent = new Intent(context, activityClass);
		startActivityForResult(intent, code);
	}
	/**
	 * Only loginPanel or registrationPanel as activePanel changes anything; any other view just
	 * hides the error. The order differs by branch: for login, the outgoing panel starts its
	 * animation before it is hidden. For registration, the incoming panel is made visible before
	 * its animation starts.
	 */
	private void switchPanel(View activePanel, View inactivePanel) {
		hideError();
		if (activePanel == loginPanel) {
			Animation moveLeftAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.move_left);
			Animation moveRightAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.move_right);
			inactivePanel.startAnimation(moveRightAnimation);
			inactivePanel.setVisibility(View.GONE);
			activePanel.setVisibility(View.VISIBLE);
			activePanel.startAnimation(moveLeftAnimation);
		} else if (activePanel == registrationPanel) {
			activePanel.setVisibility(View.VISIBLE);
			Animation leftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
			Animation rightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
			activePanel.startAnimation(leftIn);
			inactivePanel.startAnimation(rightOut);
			inactivePanel.setVisibility(View.GONE);
		}
	}
	/**
	 * Deferred with scrollView.post so it runs after the current event is handled. An EditText
	 * gets an inline error and focus. Any other view, such as the gender group or the birthday
	 * text, gets a toast instead. In both cases scrollView scrolls to v.getBottom() and the view
	 * shakes.
	 */
	private void showFieldError(final View v, final String msg) {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				if (v instanceof EditText) {
					EditText editText = (EditText) v;
					editText.setError(msg);
					editText.requestFocus();
				} else {
					ToastHelper.showToast(getActivity(), msg);
				}
				scrollView.scrollTo(0, v.getBottom());
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
			}
		});
	}
	/**
	 * Serves both the gender suggestion and the email fix. A successful result with an email only
	 * rewrites the email field, even if it also has a gender. Otherwise a gender checks the
	 * matching radio button, which fires the group listener and sets gender. A success with
	 * neither is logged, and so is a failure.
	 */
	private void applyRegistration(RegistrationData data) {
		if (data.isSuccess()) {
			if (data.hasEmail()) {
				signupEmail.setText(data.getEmail());
			} else if (data.hasGender()) {
				if (UserUtil.isMale(data.getGender())) {
					signupGenderMale.setChecked(true);
				} else {
					signupGenderFemale.setChecked(true);
				}
			} else {
				Log.e("IndexFragment", "empty result = " + data.getErrorMessage(getActivity()));
			}
		} else {
			Log.e("IndexFragment", " receive error = " + data.getError().getMessage());
		}
	}
	/**
	 * Each connectivity broadcast re-reads the connection state. A lost connection shows a toast.
	 * A live one reruns restoreLocation, which reloads state from prefs and may start a new geo-IP
	 * lookup.
	 */
	private void subscribeConnectivity() {
		Disposable connectivityDisposable = RxReceivers.fromBroadcast(new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), getActivity())
			.a(new Consumer() {
				@Override
				public void accept(Object intent) throws Exception {
					networkAvailable = ConnectionUtil.isConnected(getActivity());
					if (!networkAvailable) {
						ToastHelper.showErrorToast(getActivity(), getString(R.string.error_network));
					} else {
						restoreLocation();
					}
				}
			});
		disposables.a(connectivityDisposable);
	}
	/**
	 * Falls back to a fixed default only when prefs hold null. An empty stored string is returned
	 * as it is.
	 */
	final String getAdminApiUrl() {
		return prefs.getApiUrl() == null ? "https://api.service.example" : prefs.getApiUrl();
	}
	/**
	 * Same fallback rule as the URL: a fixed default when no debug session is stored.
	 */
	final String getAdminSessionKey() {
		return prefs.getDebugSession() == null ? "PHPSTORM" : prefs.getDebugSession();
	}
	/**
	 * Replaces both lists with new empty ones and shows them, so the city spinner stays empty
	 * until refreshCitySpinner reloads it from prefs.
	 */
	final void resetCitySpinner() {
		cityIds = new ArrayList<String>();
		cityNames = new ArrayList<String>();
		setSpinnerItems(city, cityNames);
	}
	/**
	 * Empties the region spinner the same way, until refreshRegionSpinner reloads it.
	 */
	final void resetRegionSpinner() {
		regionIds = new ArrayList<String>();
		regionNames = new ArrayList<String>();
		setSpinnerItems(region, regionNames);
	}
	private void setupSpinnerListeners() {
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Starts at 0, so a selection reported at position 0 before any change is ignored.
			// Example: the user picks position 3 while online, so id = countryIds[3]; lastPosition
			// becomes 3. If the device is offline, lastPosition is not updated, so the same pick
			// is processed once the network returns.
			int lastPosition;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (lastPosition != position && networkAvailable) {
					String selectedCountryId = countryIds.get(country.getSelectedItemPosition());
					// An empty id, or the id already selected (ignoring case), emits nothing. So
					// when refreshCountrySpinner selects selectedCountry, the chain does not
					// restart.
					if (!TextUtils.isEmpty(selectedCountryId) && !selectedCountryId.equalsIgnoreCase(selectedCountry)) {
						// Clearing selectedRegion makes the region listener treat the next region
						// pick as new.
						selectedRegion = null;
						selectedCountry = selectedCountryId;
						prefs.setCountryId(selectedCountry);
						countrySelections.onNext(selectedCountry);
					}
					lastPosition = position;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Same guard as for countries. lastPosition is kept across region list reloads.
			int lastPosition;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (lastPosition != position && networkAvailable) {
					String selectedRegionId = regionIds.get(region.getSelectedItemPosition());
					if (!TextUtils.isEmpty(selectedRegionId) && !selectedRegionId.equalsIgnoreCase(selectedRegion)) {
						selectedCity = null;
						selectedRegion = selectedRegionId;
						prefs.setRegionId(selectedRegion);
						regionSelections.onNext(selectedRegion);
					}
					lastPosition = position;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Has no position or network guard. Every city selection, including one made by
		// refreshCitySpinner, stores the id in prefs and updates the label.
		city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedCity = cityIds.get(city.getSelectedItemPosition());
				// An empty id still overwrites selectedCity but leaves prefs and the label
				// unchanged.
				if (!TextUtils.isEmpty(selectedCity)) {
					prefs.setCityId(selectedCity);
					updateCityLabel();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * With a saved location the spinners refill from prefs and no request is made. Otherwise a
	 * geo-IP lookup seeds the selection and, through geoLocated, loads all three lists.
	 */
	private void initLocation() {
		if (prefs.isLocationSaved()) {
			refreshCountrySpinner();
			refreshRegionSpinner();
			refreshCitySpinner();
		} else {
			requestGeoInfo();
		}
	}
	private void requestGeoInfo() {
		// Disposes an unfinished earlier lookup so that only the latest response writes the
		// selection.
		if (geoDisposable != null && !geoDisposable.isDisposed()) {
			geoDisposable.dispose();
		}
		geoDisposable = AppDataApi.getGeoIp()
			.a(new Consumer<GeoIPData>() {
				@Override
				public void accept(GeoIPData geoResponse) throws Exception {
					if (geoResponse.isValid()) {
						GeoIPData.Geo geo = geoResponse.getGeo();
						// A missing id at any level falls back to "1", which is stored in prefs
						// like a real id.
						selectedCountry = geo.getCountryId() == null ? "1" : geo.getCountryId();
						prefs.setCountryId(selectedCountry);
						selectedRegion = geo.getRegionId() == null ? "1" : geo.getRegionId();
						prefs.setRegionId(selectedRegion);
						selectedCity = geo.getCityId() == null ? "1" : geo.getCityId();
						prefs.setCityId(selectedCity);
						prefs.setCityName(geo.getCityName());
						signupLocation.setText(geo.getCityName());
						// A PublishProcessor drops items that have no subscriber. d(Bundle) calls
						// subscribeSelections before restoreLocation, so the geo chain is already
						// listening when this fires.
						geoLocated.onNext(selectedCountry);
					} else {
						// An invalid response is only logged. The selection and prefs keep their
						// earlier values.
						Log.e("IndexFragment", geoResponse.getError().getMessage());
					}
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
				}
			});
	}
	/**
	 * Wraps a request publisher and rewrites only onError. The error is printed, the loader is
	 * hidden, and the downstream subscriber is completed instead of failed. Subscription, items
	 * and completion pass straight through.
	 */
	private <T> Publisher<T> skipErrors(final Publisher<T> source) {
		return new Publisher<T>() {
			@Override
			public void subscribe(final Subscriber<? super T> s) {
				source.subscribe(new Subscriber<T>() {
					@Override
					public void onSubscribe(Subscription sub) {
						s.onSubscribe(sub);
					}
					@Override
					public void onNext(T t) {
						s.onNext(t);
					}
					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
						geoPanelLoader.setVisibility(View.INVISIBLE);
						s.onComplete();
					}
					@Override
					public void onComplete() {
						s.onComplete();
					}
				});
			}
		};
	}
	/**
	 * Each chain must be subscribed before its processor emits, since a PublishProcessor delivers
	 * nothing to later subscribers.
	 */
	private void subscribeSelections() {
		subscribeGeoChain();
		subscribeCountryChain();
		subscribeRegionChain();
	}
	/**
	 * Geo chain: country list, then regions for selectedCountry, then cities for selectedRegion.
	 * Each step saves its data and refreshes its spinner before the next request runs. A failed
	 * request is printed and skipped, so the chain keeps serving later emissions.
	 */
	private void subscribeGeoChain() {
		geoSubscription = geoLocated.d()
			.b(new Consumer<String>() {
				@Override
				public void accept(String countryId) throws Exception {
					// Stores the emitted country id as the selection that the region request below
					// reads.
					selectedCountry = countryId;
					geoPanelLoader.setVisibility(View.VISIBLE);
				}
			})
			.a(new Function<String, Publisher<CountryData>>() {
				@Override
				public Publisher<CountryData> apply(String countryId) throws Exception {
					return skipErrors(AppDataApi.getCountries());
				}
			})
			.b(new Consumer<CountryData>() {
				@Override
				public void accept(CountryData countryData) throws Exception {
					// save() runs before the refresh, and refreshCountrySpinner reloads its lists
					// from prefs rather than from countryData. The same save-then-refresh order is
					// used at every level below.
					countryData.save();
					refreshCountrySpinner();
				}
			})
			.a(new Function<CountryData, Publisher<RegionData>>() {
				@Override
				public Publisher<RegionData> apply(CountryData countryData) throws Exception {
					// Regions are requested for selectedCountry; nothing in countryData is used.
					return skipErrors(AppDataApi.getRegions(selectedCountry));
				}
			})
			.b(new Consumer<RegionData>() {
				@Override
				public void accept(RegionData regionData) throws Exception {
					regionData.save();
					// The region selection now comes from the response and replaces any geo-IP
					// region id. The city request below reads it.
					selectedRegion = regionData.getSelectedId();
					refreshRegionSpinner();
				}
			})
			.a(new Function<RegionData, Publisher<CityData>>() {
				@Override
				public Publisher<CityData> apply(RegionData regionData) throws Exception {
					return skipErrors(AppDataApi.getCities(selectedRegion));
				}
			})
			.b(new Consumer<CityData>() {
				@Override
				public void accept(CityData cityData) throws Exception {
					cityData.save();
					selectedCity = cityData.getSelectedId();
					// The loader is hidden here once cities arrive. If a step fails, skipErrors
					// hides it instead.
					geoPanelLoader.setVisibility(View.INVISIBLE);
					refreshCitySpinner();
				}
			})
			.a(AndroidSchedulers.mainThread())
			.a(new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
				}
			})
			.f();
		disposables.a(geoSubscription);
	}
	/**
	 * Runs the region and city steps of the geo chain, started by a country pick instead of
	 * geo-IP. The region spinner is emptied first, so the old country's regions are not shown
	 * while loading.
	 */
	private void subscribeCountryChain() {
		countrySubscription = countrySelections.d()
			.b(new Consumer<String>() {
				@Override
				public void accept(String s) throws Exception {
					resetRegionSpinner();
					geoPanelLoader.setVisibility(View.VISIBLE);
				}
			})
			.a(new Function<String, Publisher<RegionData>>() {
				@Override
				public Publisher<RegionData> apply(String s) throws Exception {
					// Uses the emitted id directly; the country listener has already copied it
					// into selectedCountry and prefs.
					return skipErrors(AppDataApi.getRegions(s));
				}
			})
			.b(new Consumer<RegionData>() {
				@Override
				public void accept(RegionData regionData) throws Exception {
					regionData.save();
					selectedRegion = regionData.getSelectedId();
					refreshRegionSpinner();
				}
			})
			.a(new Function<RegionData, Publisher<CityData>>() {
				@Override
				public Publisher<CityData> apply(RegionData regionData) throws Exception {
					return skipErrors(AppDataApi.getCities(selectedRegion));
				}
			})
			.b(new Consumer<CityData>() {
				@Override
				public void accept(CityData cityData) throws Exception {
					cityData.save();
					selectedCity = cityData.getSelectedId();
					geoPanelLoader.setVisibility(View.INVISIBLE);
					refreshCitySpinner();
				}
			})
			.a(AndroidSchedulers.mainThread())
			.a(new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
				}
			})
			.f();
		disposables.a(countrySubscription);
	}
	/**
	 * Started by a region pick, and only cities reload. The city spinner is emptied first.
	 */
	private void subscribeRegionChain() {
		regionSubscription = regionSelections.d()
			.b(new Consumer<String>() {
				@Override
				public void accept(String id) throws Exception {
					resetCitySpinner();
					geoPanelLoader.setVisibility(View.VISIBLE);
				}
			})
			.a(new Function<String, Publisher<CityData>>() {
				@Override
				public Publisher<CityData> apply(String id) throws Exception {
					// Uses the emitted id directly; the region listener has already copied it into
					// selectedRegion.
					return skipErrors(AppDataApi.getCities(id));
				}
			})
			.b(new Consumer<CityData>() {
				@Override
				public void accept(CityData cityData) throws Exception {
					cityData.save();
					selectedCity = cityData.getSelectedId();
					geoPanelLoader.setVisibility(View.INVISIBLE);
					refreshCitySpinner();
				}
			})
			.a(AndroidSchedulers.mainThread())
			.a(new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
				}
			})
			.f();
		disposables.a(regionSubscription);
	}
	/**
	 * All three birth fields must be non-null, because unboxing null throws. birthMonth is
	 * 1-based, so birthMonth 3 sets Calendar.MONTH to 2 (March). The values are also written to
	 * prefs so restoreFormState can rebuild the label, and the text turns black to replace the
	 * placeholder look.
	 */
	private void updateBirthdayView() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, birthDay);
		c.set(Calendar.MONTH, birthMonth - 1);
		c.set(Calendar.YEAR, birthYear);
		prefs.setBirthDay(birthDay);
		prefs.setBirthMonth(birthMonth);
		prefs.setBirthYear(birthYear);
		signupBirthday.setText(dateFormat.format(c.getTime()));
		signupBirthday.setTextColor(Color.BLACK);
	}
	/**
	 * Checks run in order, and only the first failure is reported: empty login, then empty
	 * password, then no network. The password is not trimmed, so a password made only of spaces
	 * passes.
	 */
	private boolean validateLogin(String login, String password) {
		boolean valid = false;
		if (TextUtils.isEmpty(login)) {
			loginLogin.setError(getString(R.string.login_require));
			showFieldError(loginLogin, getString(R.string.login_require));
		} else if (TextUtils.isEmpty(password)) {
			showFieldError(loginPassword, getString(R.string.password_require));
		} else if (!networkAvailable) {
			ToastHelper.showErrorToast(getActivity(), getString(R.string.error_network));
		} else {
			valid = true;
		}
		return valid;
	}
	/**
	 * Checks run in order: name, email, gender, birth year, network. Only birthYear is checked of
	 * the three date parts, because onDateSet sets them together.
	 */
	private boolean validateRegistration(String email, String name) {
		boolean valid = false;
		if (TextUtils.isEmpty(name)) {
			showFieldError(signupName, getString(R.string.name_require));
		} else if (TextUtils.isEmpty(email)) {
			showFieldError(signupEmail, getString(R.string.email_require));
		} else if (TextUtils.isEmpty(gender)) {
			showFieldError(signupGenderGroup, getString(R.string.sex_require));
		} else if (birthYear == null) {
			showFieldError(signupBirthday, getString(R.string.birthday_require));
		} else if (!networkAvailable) {
			ToastHelper.showErrorToast(getActivity(), getString(R.string.error_network));
		} else {
			hideError();
			valid = true;
		}
		return valid;
	}
	// When the social login fails, asks for an e-mail and retries with it
	private void loginWithSocial(final String code, final String service) {
		showProgress(getString(R.string.login_in_progress));
		// The email retry in showEmailDialog uses the same request code and keys, plus an email
		// key.
		Request request = new Request(700);
		request.put("code", code);
		request.put("service", service);
		request.put("mobile", true);
		MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity(), false) {
			@Override
			public void onRequestSuccess(Request request, Bundle resultData) {
				super.onRequestSuccess(request, resultData);
				hideProgress();
				ServerLogger.logAuth(service);
				AuthHelper.handleAuthResult(getActivity(), resultData);
			}
			@Override
			public void onRequestError() {
				super.onRequestError();
				hideProgress();
				FragmentActivity activity = getActivity();
				if (activity != null) {
					// Takes the first device account whose name is a valid email as the dialog's
					// default. If none is found, accountEmail keeps its previous value.
					for (Account account : AccountManager.get(activity).getAccounts()) {
						if (!TextUtils.isEmpty(account.name) && EmailUtils.isValid(account.name)) {
							accountEmail = account.name;
							break;
						}
					}
				}
				showEmailDialog(code, service);
			}
		});
	}
	/**
	 * The locationExpanded flag, not the panel's actual height, decides the direction. The panel
	 * animates to 120 or to 0, and the arrow turns to 180 or 0 degrees to match.
	 */
	void onLocationPanelClick() {
		if (!locationExpanded) {
			locationExpanded = true;
			AnimationUtil.animateHeight(getActivity(), geoPanel, 120);
			AnimationUtil.rotate(getActivity(), signupLocationArrow, 180f);
		} else {
			locationExpanded = false;
			AnimationUtil.animateHeight(getActivity(), geoPanel, 0);
			AnimationUtil.rotate(getActivity(), signupLocationArrow, 0f);
		}
	}
	@Override
	protected void hideProgress() {
		super.hideProgress();
	}
	/**
	 * Reloads every location field from prefs before initLocation, so the listeners and refresh
	 * methods index lists that match prefs. The label is set only when a city name is saved and
	 * the view is bound. It runs at setup and again whenever connectivity is back.
	 */
	public void restoreLocation() {
		if (!TextUtils.isEmpty(prefs.getCityName()) && signupLocation != null) {
			signupLocation.setText(prefs.getCityName());
		}
		selectedCountry = prefs.getCountryId();
		selectedRegion = prefs.getRegionId();
		selectedCity = prefs.getCityId();
		countryIds = prefs.getCountryIds();
		regionIds = prefs.getRegionIds();
		cityIds = prefs.getCityIds();
		countryNames = prefs.getCountryNames();
		regionNames = prefs.getRegionNames();
		cityNames = prefs.getCityNames();
		initLocation();
	}
	public void restoreFormState() {
		// Stored tabs 0 and 100 both open the login tab, and 0 is rewritten as 100. 101 opens
		// registration, and any other value leaves the panels alone. performClick goes through the
		// injected listeners, which call showLoginTab or showRegistrationTab.
		if (prefs.getIndexTab() == 0) {
			loginTabButton.performClick();
			prefs.setIndexTab(100);
		} else if (prefs.getIndexTab() == 100) {
			loginTabButton.performClick();
			prefs.setIndexTab(100);
		} else if (prefs.getIndexTab() == 101) {
			regTabButton.performClick();
			prefs.setIndexTab(101);
		}
		// -1 marks an unset part. The label is rebuilt only when all three parts are present.
		// Example: if day and month are saved but the year is -1, counter is 2 and no text is set.
		int counter = 0;
		if (prefs.getBirthDay() != -1) {
			birthDay = prefs.getBirthDay();
			counter++;
		}
		if (prefs.getBirthMonth() != -1) {
			birthMonth = prefs.getBirthMonth();
			counter++;
		}
		if (prefs.getBirthYear() != -1) {
			birthYear = prefs.getBirthYear();
			counter++;
		}
		if (counter == 3) {
			updateBirthdayView();
		}
	}
	void updateCityLabel() {
		if (n()) {
			// Shows the most specific non-empty name: city, else region, else country, else the
			// hint in the hint color. A spinner position of -1 counts as empty. Only a city name
			// is saved to prefs.
			String topHint = getResources().getString(R.string.signup_city);
			String item = country.getSelectedItemPosition() != -1 ? countryNames.get(country.getSelectedItemPosition()) : null;
			String region = this.region.getSelectedItemPosition() != -1 ? regionNames.get(this.region.getSelectedItemPosition()) : null;
			String city = this.city.getSelectedItemPosition() != -1 ? cityNames.get(this.city.getSelectedItemPosition()) : null;
			if (TextUtils.isEmpty(city)) {
				if (TextUtils.isEmpty(region)) {
					if (TextUtils.isEmpty(item)) {
						signupLocation.setText(topHint);
						signupLocation.setTextColor(getResources().getColor(R.color.index_text_color));
					} else {
						signupLocation.setText(item);
						signupLocation.setTextColor(getResources().getColor(R.color.black));
					}
				} else {
					signupLocation.setText(region);
					signupLocation.setTextColor(getResources().getColor(R.color.black));
				}
			} else {
				signupLocation.setText(city);
				prefs.setCityName(city);
				signupLocation.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	void showLoginTab() {
		switchPanel(loginPanel, registrationPanel);
		saveTab(100);
		// Refills the last saved login and puts the cursor after its last character.
		String login = prefs.getLogin();
		if (!TextUtils.isEmpty(login)) {
			loginLogin.setText(login);
			loginLogin.setSelection(login.length());
		}
	}
	void showRegistrationTab() {
		switchPanel(registrationPanel, loginPanel);
		saveTab(101);
	}
	/**
	 * The dialog reports the picked date to onDateSet, which validates and stores it.
	 */
	void chooseBirthday() {
		birthdayDialog.show();
	}
	void submitLogin() {
		hideError();
		// The login is trimmed, but the password is sent as typed. Progress appears only after
		// validation passes, and LoginRequestListener hides it again.
		String login = loginLogin.getText().toString().trim();
		String password = loginPassword.getText().toString();
		if (!validateLogin(login, password)) {
			return;
		}
		Request loginRequest = new Request(2);
		loginRequest.put("login", login);
		loginRequest.put("password", password);
		showProgress(getString(R.string.login_in_progress));
		MyLoveRequestManager.getInstance(getActivity()).execute(loginRequest, new LoginRequestListener(getActivity()));
	}
	void openFeedbackWithoutAuth() {
		getActivity().startActivity(FeedbackCategoriesUnauthActivity.createIntent(getActivity()));
	}
	public void hideError() {
		errorMessageView.setVisibility(View.GONE);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fields stay null until this binding. ButterKnife.reset in e() nulls them again.
		View content = inflater.inflate(R.layout.fragment_index, container, false);
		ButterKnife.inject(this, content);
		return content;
	}
	void showTermOfUseAgreement() {
		startActivity(TermOfUseActivity.createIntent(getActivity()));
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. Code 1 opens the profile and finishes the host activity. Code
		// 2 is the web auth result started by the social buttons; its code and service extras
		// drive loginWithSocial.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				FragmentActivity activity = getActivity();
				if (activity != null) {
					startActivity(new Intent(activity, ProfileActivity.class));
					activity.finish();
				}
				break;
			case 2:
				String code = data.getStringExtra("code");
				String type = data.getStringExtra("service");
				loginWithSocial(code, type);
				break;
			}
		}
	}
	/**
	 * Each call installs a new ArrayAdapter over the given list, with the same row layout for the
	 * closed view and the dropdown.
	 */
	public void setSpinnerItems(Spinner spinner, List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
			R.layout.spinner_reg_right_item, items);
		adapter.setDropDownViewResource(R.layout.spinner_reg_right_item);
		spinner.setAdapter(adapter);
	}
	/**
	 * Nothing is shown once the fragment is detached. The typed text is saved to accountEmail
	 * before it is validated, so an invalid entry shows the error and reopens the dialog prefilled
	 * with that entry. This repeats until the email is valid or the user cancels. A server
	 * rejection of a valid email shows the error without reopening.
	 */
	public void showEmailDialog(final String code, final String service) {
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			final EditText emailEditText = new EditText(activity);
			emailEditText.setText(accountEmail);
			new AlertDialog.Builder(getActivity())
				.setTitle(R.string.input_email)
				.setView(emailEditText)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						accountEmail = emailEditText.getText().toString();
						if (EmailUtils.isValid(accountEmail)) {
							showProgress(getString(R.string.registration_action));
							Request request = new Request(700);
							request.put("code", code);
							request.put("service", service);
							request.put("mobile", true);
							request.put("email", accountEmail);
							MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
								@Override
								public void onRequestError() {
									super.onRequestError();
									hideProgress();
									showError(getString(R.string.incorrect_email));
								}
								@Override
								public void onRequestSuccess(Request request, Bundle resultData) {
									super.onRequestSuccess(request, resultData);
									hideProgress();
									ServerLogger.logAuth(service);
									AuthHelper.handleAuthResult(getActivity(), resultData);
								}
							});
						} else {
							showError(getString(R.string.incorrect_email));
							showEmailDialog(code, service);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null).show();

		}
	}
	/**
	 * Only the Done action on the password field submits, and submitLogin runs after the keyboard
	 * is hidden. The method returns true for every action, even unmatched ones, so the field never
	 * falls back to its default IME handling.
	 */
	protected boolean onEditorAction(EditText text, int actionId, KeyEvent event) {
		if (text.getId() == ru.quavinia.android.R.id.login_password && actionId == EditorInfo.IME_ACTION_DONE) {
			AppViewsHelper.hideKeyboardAndRun(text, new Runnable() {
				@Override
				public void run() {
					submitLogin();
				}
			});
		}
		return true;
	}
	void submitRegistration() {
		// The email and name are sent untrimmed. The email is saved in prefs before the request is
		// sent.
		String email = signupEmail.getText().toString();
		String name = signupName.getText().toString();
		hideError();
		if (!validateRegistration(email, name)) {
			return;
		}
		showProgress(getString(R.string.registration_action));
		prefs.setRegistrationEmail(email);
		Request registrationRequest = new Request(3);
		registrationRequest.put("name", name);
		registrationRequest.put("email", email);
		registrationRequest.put("gender", gender);
		registrationRequest.put("birthday_year", birthYear.intValue());
		registrationRequest.put("birthday_month", birthMonth.intValue());
		registrationRequest.put("birthday_day", birthDay.intValue());
		// The city id is taken from the spinner's current position. With nothing selected (-1), no
		// city key is sent.
		int cityId = city.getSelectedItemPosition();
		if (cityId > -1) {
			registrationRequest.put("city", cityIds.get(cityId));
		}
		String partnerId = prefs.getPartnerId();
		// Without a stored partner id, a fixed default pid is sent.
		if (!TextUtils.isEmpty(partnerId)) {
			registrationRequest.put("pid", partnerId);
		} else {
			registrationRequest.put("pid", "default:service.example");
		}
		MyLoveRequestManager.getInstance(getActivity()).execute(registrationRequest, new RegistrationRequestListener(getActivity()));
	}
	void vkAuth() {
		// Unlike the other social buttons, this goes through the SDK and stores no social service
		// key.
		VKSdk.login(getActivity(), vkScopes);
	}
	void mailAuth() {
		// Stores the service key, then opens the web auth activity with code 2. The result comes
		// back through onActivityResult.
		prefs.setSocialService("mr");
		launchForResult(getActivity(), AuthWebActivity.class, 2);
	}
	void odnoklassnikiAuth() {
		prefs.setSocialService("ok");
		launchForResult(getActivity(), AuthWebActivity.class, 2);
	}
	void facebookAuth() {
		prefs.setSocialService("fb");
		launchForResult(getActivity(), AuthWebActivity.class, 2);
	}
	void googlePlusAuth() {
		prefs.setSocialService("gp");
		launchForResult(getActivity(), AuthWebActivity.class, 2);
	}
	public void refreshCountrySpinner() {
		// Does nothing when the view is unbound or the fragment is detached, so chain results that
		// arrive after e() are dropped. The selection is restored only if selectedCountry is in
		// the new id list. Unlike region and city, there is no fallback to position 0.
		if (country != null && getActivity() != null) {
			countryIds = prefs.getCountryIds();
			countryNames = prefs.getCountryNames();
			setSpinnerItems(country, countryNames);
			if (!TextUtils.isEmpty(selectedCountry)) {
				int index = countryIds.indexOf(selectedCountry);
				if (index != -1) {
					country.setSelection(index);
				}
			}
		}
	}
	public void refreshRegionSpinner() {
		if (region != null && getActivity() != null) {
			regionIds = prefs.getRegionIds();
			regionNames = prefs.getRegionNames();
			setSpinnerItems(region, regionNames);
			// An empty selectedRegion selects position 0. A selection that matches selectedRegion
			// makes the region listener emit nothing.
			if (!TextUtils.isEmpty(selectedRegion)) {
				int index = regionIds.indexOf(selectedRegion);
				if (index != -1) {
					region.setSelection(index);
				}
			} else {
				region.setSelection(0);
			}
		}
	}
	public void refreshCitySpinner() {
		if (city != null && getActivity() != null) {
			cityIds = prefs.getCityIds();
			cityNames = prefs.getCityNames();
			setSpinnerItems(city, cityNames);
			// The city listener has no matching guard, so a selection made here also saves the
			// city id and updates the label.
			if (!TextUtils.isEmpty(selectedCity)) {
				int index = cityIds.indexOf(selectedCity);
				if (index != -1) {
					city.setSelection(index);
				}
			} else {
				city.setSelection(0);
			}
		}
	}
	void saveTab(int tabIndex) {
		prefs.setIndexTab(tabIndex);
	}
	protected void showProgress(String message) {
		// The message is set before the dialog is shown, so the dialog opens with the new text.
		setProgressMessage(message);
		showProgressDialog();
	}
	protected boolean onEditorNameAction(EditText text, int actionId, KeyEvent event) {
		// Acts on the Next action only when the name has at least two characters. Because true is
		// always returned, the IME does not move focus itself. The 200 ms post moves it to the
		// email field with the cursor at the end. Meanwhile the server's gender suggestion for the
		// name is applied through applyRegistration.
		if (text.getId() == ru.quavinia.android.R.id.signup_name && actionId == EditorInfo.IME_ACTION_NEXT) {
			if (text.getText().toString().length() > 1) {
				text.postDelayed(new Runnable() {
					@Override
					public void run() {
						signupEmail.requestFocus();
						signupEmail.setSelection(signupEmail.getText().toString().length());
					}
				}, 200);
				AppDataApi.suggestGender(text.getText().toString())
					.a(new Consumer<RegistrationData>() {
						@Override
						public void accept(RegistrationData registrationData) throws Exception {
							applyRegistration(registrationData);
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							throwable.printStackTrace();
						}
					});
			}
		}
		return true;
	}
	protected boolean onEditorRegAction(EditText text, int actionId, KeyEvent event) {
		// Acts on the Done action only when the email has at least two characters. After the
		// keyboard is hidden, the current text is sent for correction, and a successful result
		// with an email rewrites the field.
		if (text.getId() == ru.quavinia.android.R.id.signup_email && actionId == EditorInfo.IME_ACTION_DONE) {
			if (signupEmail.getText().toString().length() > 1) {
				AppViewsHelper.reset();
				AppViewsHelper.hideKeyboardAndRun(text, new Runnable() {
					@Override
					public void run() {
						AppDataApi.fixEmail(signupEmail.getText().toString())
							.a(new Consumer<RegistrationData>() {
								@Override
								public void accept(RegistrationData registrationData) throws Exception {
									applyRegistration(registrationData);
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) throws Exception {
									throwable.printStackTrace();
								}
							});
					}
				});
			}
		}
		return true;
	}
	@Override
	public void d(Bundle savedInstanceState) {
		// Order matters. prefs and disposables must exist before anything reads them. The spinner
		// listeners and chains are set up before restoreLocation, so its geo-IP result and spinner
		// refreshes have subscribers.
		super.d(savedInstanceState);
		d(true);
		prefs = AppPreferences.getInstance();
		disposables = new CompositeDisposable();
		restoreFormState();
		setupSpinnerListeners();
		subscribeSelections();
		restoreLocation();
		subscribeConnectivity();
		AccountManager am = AccountManager.get(getActivity());
		Account[] accounts = am.getAccounts();
		// Prefills the email from the first account that passes looksLikeEmail. The social-login
		// fallback uses the stricter-named isValid instead.
		for (Account ac : accounts) {
			if (!TextUtils.isEmpty(ac.name) && EmailUtils.looksLikeEmail(ac.name)) {
				signupEmail.setText(ac.name);
				break;
			}
		}
		Calendar c = Calendar.getInstance();
		// The dialog opens on month 0, day 1 of the year sixteen years back. The max date is
		// today's day and month in that year at 23:59:59.999, so the latest pickable birthday is
		// exactly sixteen years ago.
		int year = c.get(Calendar.YEAR) - 16;
		birthdayDialog = new DatePickerDialog(
			getActivity(), this, year, 0, 1);
		c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		c.set(Calendar.MONTH, c.get(Calendar.MONTH));
		c.set(Calendar.YEAR, year);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		birthdayDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
		signupGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to the gender code sent with registration. Any other id
				// leaves gender unchanged.
				if (checkedId == ru.quavinia.android.R.id.gender_boy) {
					gender = "b";
				} else if (checkedId == ru.quavinia.android.R.id.gender_girl) {
					gender = "g";
				}
			}
		});
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are counted without a time limit. Each fifth tap opens the dialog and
				// resets the count.
				adminTapCount++;
				if (adminTapCount == 5) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Настройки");
					View urlInputView = View.inflate(getActivity(), R.layout.dialog_admin_settings_edit, null);
					final EditText urlInput = (EditText) ButterKnife.findById(urlInputView, ru.quavinia.android.R.id.input);
					final EditText sessionInput = (EditText) ButterKnife.findById(urlInputView, ru.quavinia.android.R.id.input_debug_session);
					final CheckBox checkSession = (CheckBox) ButterKnife.findById(urlInputView, ru.quavinia.android.R.id.check_debug_session);
					// The inputs are prefilled with the stored URL and session, or with their
					// defaults.
					String url = getAdminApiUrl();
					String key = getAdminSessionKey();
					if (!TextUtils.isEmpty(url)) {
						urlInput.setText(url);
						urlInput.setSelection(url.length());
					}
					if (!TextUtils.isEmpty(key)) {
						sessionInput.setText(key);
						sessionInput.setSelection(key.length());
					}
					builder.setView(urlInputView);
					builder.setNegativeButton(R.string.cancel, null);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String url = urlInput.getText().toString();
							String key = sessionInput.getText().toString();
							boolean newSession = checkSession.isChecked();
							boolean isEmptyUrl = TextUtils.isEmpty(url);
							boolean isEmptyKey = TextUtils.isEmpty(key);
							// An empty URL keeps the stored one. The checkbox decides the session:
							// unchecked clears it, checked with an empty key keeps the stored one,
							// and checked with a key stores that key.
							if (!isEmptyUrl) {
								prefs.setApiUrl(url);
							}
							if (newSession) {
								if (!isEmptyKey) {
									prefs.setDebugSession(key);
								}
							} else {
								prefs.clearDebugSession();
							}
						}
					});
					builder.show();
					adminTapCount = 0;
				}
			}
		});
	}
	public void showError(String message) {
		errorMessageView.setVisibility(View.VISIBLE);
		errorMessageView.setText(message);
	}
	@Override
	public void e() {
		super.e();
		// Nulls the view fields first; the listeners stay on the old views. geoDisposable is never
		// passed to disposables, so it is disposed here on its own.
		ButterKnife.reset(this);
		disposables.c();
		if (geoDisposable != null) {
			geoDisposable.dispose();
		}
	}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Rejects years more than 80 before calendar's year. With that year Y, Y-80 is accepted,
		// while Y-81 shows the toast and keeps the previous birthday. monthOfYear is 0-based, so 1
		// is added.
		int ageAllowed = calendar.get(Calendar.YEAR) - 80;
		if (year < ageAllowed) {
			ToastHelper.showToast(getActivity(), "Вам должно быть меньше 80 лет!");
		} else {
			birthYear = year;
			birthMonth = monthOfYear + 1;
			birthDay = dayOfMonth;
			updateBirthdayView();
		}
	}
	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		// With Y as calendar's year, the three conditions reduce to year < Y-96. Y-97 shows the
		// toast and Y-96 does not; nothing is stored either way.
		int ageAllowed = calendar.get(Calendar.YEAR) - 16;
		if (year <= ageAllowed && year <= ageAllowed - 16 && year < ageAllowed - 80) {
			ToastHelper.showToast(getActivity(), "Вам должно быть меньше 80 лет!");
		}
	}
	@Override
	public void s() {
		super.s();
	}
	/**
	 * Every outcome hides progress, and success hands the result to AuthHelper.
	 */
	class RegistrationRequestListener extends DefaultRequestListener {
		RegistrationRequestListener(Context context) {
			super(context);
		}
		@Override
		public void onRequestError() {
			super.onRequestError();
			hideProgress();
		}
		@Override
		public void onRequestSuccess(Request request, Bundle resultData) {
			super.onRequestSuccess(request, resultData);
			hideProgress();
			ServerLogger.logAuth("registration");
			AuthHelper.handleAuthResult(getActivity(), resultData);
		}
		@Override
		public void onValidationErrors(Map<String, Object> errors) {
			super.onValidationErrors(errors);
			hideProgress();
			// Field errors are shown only while the fragment is attached. An email error also
			// clears the email that submitRegistration saved.
			if (getActivity() != null) {
				if (errors.containsKey("name")) {
					showFieldError(signupName, errors.get("name").toString());
				}
				if (errors.containsKey("email")) {
					prefs.clearRegistrationEmail();
					showFieldError(signupEmail, errors.get("email").toString());
				}
			}
		}
	}
	/**
	 * Success skips super and is handled only while the fragment is attached. onRequestFinished
	 * hides progress as well.
	 */
	class LoginRequestListener extends DefaultRequestListener {
		LoginRequestListener(Context context) {
			super(context);
		}
		@Override
		public void onRequestError() {
			super.onRequestError();
			hideProgress();
		}
		@Override
		public void onRequestSuccess(Request request, Bundle resultData) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				hideProgress();
				ServerLogger.logLogin("app");
				AuthHelper.handleAuthResult(activity, resultData);
			}
		}
		@Override
		public void onValidationErrors(Map<String, Object> errors) {
			super.onValidationErrors(errors);
			hideProgress();
			// Unlike the registration listener, this shows field errors without checking that the
			// fragment is attached.
			if (errors.containsKey("login")) {
				showFieldError(loginLogin, errors.get("login").toString());
			}
			if (errors.containsKey("password")) {
				showFieldError(loginPassword, errors.get("password").toString());
			}
		}
		@Override
		public void onRequestFinished(Request request, Bundle resultData) throws NullPointerException {
			super.onRequestFinished(request, resultData);
			hideProgress();
		}
	}
}
