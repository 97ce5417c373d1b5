/*
 * Runs the registration step that follows a social-network login. It hands the OAuth code from its
 * arguments to a child OAuthFragment, takes the user's name, and submits it through
 * IndexViewModel. If the server asks for a check, it runs a reCAPTCHA or shows an image captcha.
 * On start it reads the install referrer for utm data and may log in by auth key. The views are
 * bound in onCreateView, listeners and the OAuth child are set up in onViewCreated, and the view
 * model, prefs and observers are set up in onActivityCreated. The submitting flag blocks double
 * submits and is reset on each path that ends an attempt.
 */
package ru.quavinia.android.ui.login_phased;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Annotation;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.activities.TermOfUseActivity;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.api.vo.CaptchaRecreate;
import ru.quavinia.android.api.vo.RegistrationError;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.DebouncedOnClickListener;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.login.IndexViewModel;
import ru.quavinia.android.ui.login_phased.oauth.OAuthFragment;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.BasicAuthorization;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.Captcha;
import ru.quavinia.android.vo.CaptchaData;
import ru.quavinia.android.vo.Registration;

/** ФРАГМЕНТ РЕГИСТРАЦИИ ЧЕРЕЗ СОЦ. СЕТЬ */

public class RegistrationSocialFragment extends ProgressFragment implements TextView.OnEditorActionListener {

    private static final String TAG = RegistrationPagerAdapter.class.toString();

    /**
     * These view references are bound in onCreateView and stay valid only while the fragment's
     * view exists.
     */
    Button submitButton;
    EditText usernameEdit;
    TextView nameErrorView;
    TextView termOfUseView;
    private ImageView captchaImage;
    private TextInputLayout captchaSolveLayout;
    private EditText captchaSolveEdit;
    private View captchaReloadView;
    private TextView userCountView;
    /**
     * Key of the image captcha on screen. updateCaptchaImage sets it and submitRegistration sends
     * it with the typed answer. It stays null until the server asks for an image captcha.
     */
    private String captchaKey = null;
    /**
     * Holds the connectivity subscription. It is cleared in onPause and onDestroyView and refilled
     * by observeConnectivity on each onResume, so at most one subscription is live while the
     * fragment is resumed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts false and changes only in the connectivity broadcast handler. validateName refuses to
     * submit while it is false.
     */
    private boolean networkConnected;

    /**
     * Set when a registration error carries needForce. The next submitRegistration then passes the
     * captcha code "t" to the view model, and the flag is cleared when a plain registration is
     * sent.
     */
    boolean needsCaptcha = false;

    /**
     * Double-submit guard. submitRegistration sets it, and it is reset by validation failure, an
     * empty captcha answer, the activate and image-captcha observers, a name-change error and
     * every connectivity broadcast.
     */
    boolean submitting = false;

    /**
     * Groups digits in threes by the default locale. For example, 1234567 shows as "1,234,567"
     * with an English locale.
     */
    DecimalFormat userCountFormat = new DecimalFormat("###,###,###");

    /**
     * Assigned in onActivityCreated, which runs before onStart reads it. startInstallReferrerCheck
     * also falls back to the singleton if it is still null.
     */
    private AppPreferences prefs; // будем записывать сюда данные с utm

    /**
     * Created in onActivityCreated. submitRegistration and the captcha handlers push inputs into
     * it, and its LiveData results drive the observers registered there.
     */
    private IndexViewModel viewModel;

    /**
     * Always hides nameErrorView first, then shows textView with the message. Every caller passes
     * nameErrorView, so it ends up visible with the new text. The name field's text watcher hides
     * it again on the next edit.
     */
    private void showFieldError(final View view, final TextView textView, final String message) {
        nameErrorView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(message);
    }

    /**
     * Puts the error on the captcha input layout and focuses the field. It then asks
     * MainRegistrationFragment to scroll to the bottom so the captcha area is in view, and plays
     * the shake animation on the field.
     */
    private void showCaptchaError(final TextInputLayout layout, final View view, final String message) {
        layout.setErrorEnabled(true);
        layout.setError(message);
        view.requestFocus();
        MainRegistrationFragment.scrollToBottom();
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_animation));
    }

    /********        FABRIC        *********/
    // передаём аргументы в фрагмент.

    public static RegistrationSocialFragment newInstance(String authCode, String authState, String authService) {

        // The three values go under the same keys that handleOauthArguments reads back. A null or
        // empty value makes that method skip the OAuth request.
        Bundle bundle = new Bundle();

        bundle.putString("authCode", authCode);
        bundle.putString("authState", authState);
        bundle.putString("authService", authService);

        RegistrationSocialFragment fragment = new RegistrationSocialFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /********        REQUEST OAUTH BY CODE        *********/
    // запрос оаутха с кодом, который приходит после авторизации в соц. сети

    // принимаем аргументы, которые прислал соц.сети
    private void handleOauthArguments() {

        // Called at the end of onViewCreated, after oauthFragment exists. requestOauthByCode
        // forwards to that child and only logs an error when it is null.
        Bundle bundle = getArguments();

        Log.d(TAG, "----------> handleOauthArguments() RegSocial");

        if (bundle != null) {

            // теперь запрашиваем Оаут
            final String authCode = bundle.getString("authCode");
            final String authState = bundle.getString("authState");
            final String authService = bundle.getString("authService");

            // All three must be non-empty. If any is missing, nothing is requested and only an
            // error is logged.
            if (!TextUtils.isEmpty(authCode) && !TextUtils.isEmpty(authState) && !TextUtils.isEmpty(authService)) { // если все данные пришли

                Log.d(TAG, "---------> authCode received");
                Log.d(TAG, "---------> authState = " + authState);
                Log.d(TAG, "---------> authService = " + authService);

                requestOauthByCode(authCode, authState, authService);

            } else {
                Log.e(TAG, "---------> authCode || authState || authService is null !");
            }

        } else {
            Log.e(TAG, "---------> arguments is null !");
        }

    }

    /********        UI FUNCTIONS        *********/

    /** прячет поля, связанные с капчей */
    private void hideCaptchaViews() {
        // Called from onCreateView so the captcha area starts hidden. All four views are toggled
        // together because isCaptchaVisible looks only at the image.
        captchaImage.setVisibility(View.GONE);
        captchaSolveLayout.setVisibility(View.GONE);
        captchaReloadView.setVisibility(View.GONE);
        captchaSolveEdit.setVisibility(View.GONE);
    }

    /** отображает поля, связанные с капчей */
    private void showCaptchaViews() {
        // Used when the activate result reports an "image" captcha type.
        captchaImage.setVisibility(View.VISIBLE);
        captchaSolveLayout.setVisibility(View.VISIBLE);
        captchaReloadView.setVisibility(View.VISIBLE);
        captchaSolveEdit.setVisibility(View.VISIBLE);
    }

    /** логгируем префикс телефона */
    private void logInitPhonePrefix(String prefix) {
        Log.d(TAG, "-------------> initPhonePrefix = " + prefix);
    }

    /** проверяет, отображена ли капча */
    private boolean isCaptchaVisible() {
        // The image's visibility works as the flag that makes submitRegistration send a typed
        // captcha answer instead of a plain registration.
        return captchaImage.getVisibility() == View.VISIBLE;
    }

    /********        AUTH BY TOKEN        *********/

    /** вход по auth_key */
    private void loginByAuthKey(final Activity activity, final String authKey) {

        // Shows progress, then sends request 19 with the auth_key through the request manager.
        // Every listener callback dismisses progress only if the fragment is still attached,
        // because the reply can arrive after it was removed.
        showProgress(getString(R.string.login_in_progress));

        final Request request = new Request(19);

        request.put("auth_key", authKey);

        MyLoveRequestManager.getInstance(activity).execute(request, new DefaultRequestListener(activity, false) {

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                // The server's error_message is shown as a toast using the activity captured at
                // call time.
                super.onRequestCustomError(request, resultData);

                final String errorMessage = resultData.getString("error_message");
                ToastHelper.show(activity, errorMessage);

                // The stored referrer auth is cleared on a custom error as well as on success. A
                // generic error leaves it in place.
                prefs.clearReferrerAuth();

                // если фрагмент пока не закрыли
                if (isAdded()) {
                    dismissProgress();
                }

            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);

                // A successful login is logged to the server and to analytics with the method
                // "utm".
                ServerLogger.logSignUp("utm");

                // Uses the activity passed in rather than getActivity(), so the auth result is
                // still handled if this fragment has been detached by then.
                AuthHelper.handleAuthResult(activity, resultData);
                // логируем успешный вход.
                AnalyticsUtils.trackEvent("login", Param.create("method", "utm"));
                prefs.clearReferrerAuth();

                // если фрагмент пока не закрыли
                if (isAdded()) {
                    dismissProgress();
                }

            }

            @Override
            public void handleGenericError() {
                // Only dismisses progress. Unlike the other two callbacks, it does not clear the
                // referrer auth.
                super.handleGenericError();

                // если фрагмент пока не закрыли
                if (isAdded()) {
                    dismissProgress();
                }
            }
        });

    }

    /********        TRACKING & OBSERVER & UTM-PARSER        *********/

    /** подписка на изменения состояния сети */
    private void observeConnectivity() {

        // Each connectivity broadcast recomputes networkConnected and resets submitting. Called
        // from onResume and cleared in onPause.
        final Disposable networkObserver = RxReceivers.observeBroadcast(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), getActivity())
                .subscribe(intent -> {
                            networkConnected = ConnectionUtil.isConnected(getActivity());
                            // Resetting the guard here lets the user tap submit again after the
                            // network state changes, even if an earlier attempt never finished.
                            submitting = false;

                            if (!networkConnected) {
                                ToastHelper.showLong(getActivity(), R.string.error_network);
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        }
                );

        // Added to the composite so onPause and onDestroyView can clear it. Without that, every
        // onResume would stack another receiver.
        disposables.add(networkObserver);
    }

    /** проверка активации приглашений*/
    private void startInstallReferrerCheck() {

        // Started from onStart on every start while the user is not logged in. Results arrive
        // asynchronously in the listener below.
        final InstallReferrerClient referrerClient = InstallReferrerClient
                .newBuilder(getActivity())
                .build();

        Log.d(TAG, "-----------> tryAuthByToken() #2");

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                Log.d(TAG, "-------------> onInstallReferrerSetupFinished()");

                // Only OK reads and stores referrer data. Every other response code is just
                // logged, the referrer is not marked checked, and endConnection is not called on
                // those paths.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        Log.d(TAG, "------------------------> InstallReferrerResponse.OK");

                        try {

                            // The referrer string is a URL query such as
                            // utm_source=a&utm_content=..., and it is stored unchanged as the
                            // referrer.
                            final ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            final String utmSource = referrerDetails.getInstallReferrer();

                            if (prefs == null) {
                                prefs = AppPreferences.getInstance();
                            }

                            // сохраняем

                            prefs.setReferrer(utmSource);
                            // The install-begin timestamp is stored as install time and the
                            // referrer-click timestamp as last launch, both in seconds as returned
                            // by ReferrerDetails.
                            prefs.setInstallTime(referrerDetails.getInstallBeginTimestampSeconds());
                            prefs.setLastLaunch(referrerDetails.getReferrerClickTimestampSeconds());

                            // отслеживание трафика

                            AnalyticsUtils.sendTrafficAttribution2(utmSource, referrerDetails.getInstallBeginTimestampSeconds(), referrerDetails.getReferrerClickTimestampSeconds());

                            // парсим

                            final Uri uri = new Uri.Builder().encodedQuery(utmSource).build();

                            // pid, если есть

                            final String urlPid = uri.getQueryParameter("utm_source");
                            // The referrer string was set as the encoded query of an empty Uri so
                            // getQueryParameter decodes it. For example,
                            // utm_source=abc&utm_content=%7B%22pid%22%3A%22x%22%7D gives
                            // utm_source "abc" and utm_content {"pid":"x"}. A present utm_source
                            // becomes the source.
                            if (urlPid != null) {
                                prefs.setSource(urlPid);
                            }

                            // проверка обычного приглашения

                            final String urlUtmContent = uri.getQueryParameter("utm_content");

                            // utm_content must be a JSON object. If it is not, the JSONException
                            // below skips the remaining keys, but the referrer is still marked
                            // checked.
                            if (urlUtmContent != null) {

                                final JSONObject object = new JSONObject(urlUtmContent);

                                // A pid here overwrites the source taken from utm_source because
                                // it is written second. In the example above, the source ends as
                                // "x".
                                if (object.has("pid")) {
                                    prefs.setSource(object.getString("pid"));
                                }

                                if (object.has("login")) {
                                    prefs.setLogin(object.getString("login"));
                                }

                                if (object.has("auth")) {

                                    final String authKey = object.getString("auth");

                                    // An empty auth value is ignored. A non-empty one starts
                                    // loginByAuthKey, which then runs independently of this
                                    // callback.
                                    if (!TextUtils.isEmpty(authKey)) {
                                        loginByAuthKey(getActivity(), authKey);
                                    }

                                }

                            }

                        } catch (RemoteException e) {
                            // After either exception, control falls through to setReferrerChecked
                            // and endConnection, so an unreadable referrer is still marked
                            // checked.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached for every OK response, whether or not parsing succeeded.
                        prefs.setReferrerChecked();

                        // End the connection
                        referrerClient.endConnection();
                        break;
                    // The remaining response codes only log. Nothing is stored and the connection
                    // is left as it is.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Log.d(TAG, "------------------------> InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        Log.d(TAG, "------------------------> InstallReferrerResponse.SERVICE_UNAVAILABLE");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        Log.d(TAG, "------------------------> InstallReferrerResponse.DEVELOPER_ERROR");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                        Log.d(TAG, "------------------------> InstallReferrerResponse.SERVICE_DISCONNECTED");
                        break;
                }
            }

            // A dropped service connection is ignored, and no reconnect is attempted.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

    }

    /** обновляет изображение капчи
     * @param captchaKey параметр, который пригодится для отправки ответа */
    private void updateCaptchaImage(final String captchaKey, final Uri uri) {
        // The key passed here is kept in captchaKey so the answer typed later can be sent with it.
        Log.d(TAG, "-----------> updateCaptchaImage() | image(uri) = " + uri);

        this.captchaKey = captchaKey;

        final String imageUrl = uri.toString();

        // The captcha image is fetched through Glide with a Basic Authorization header added to
        // the request.
        final LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
        headersBuilder.addHeader(
                "Authorization", new BasicAuthorization("admin", "<PASSWORD>"));
        final LazyHeaders headers = headersBuilder.build();

        // Disk and memory caching are both off, so every call downloads the image again rather
        // than showing a cached copy of an earlier captcha.
        GlideApp.with(this)
                .load(new GlideUrl(imageUrl, headers))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(captchaImage);

        // The reload click is rebound on each update. The lambda captures the parameter passed to
        // this call, so a reload always asks for the key of the image last loaded.
        captchaReloadView.setOnClickListener(view -> viewModel.reloadCaptcha(captchaKey));
    }

    /**
     * Returns true only when the name is non-empty and the network is marked connected. An empty
     * name shows the field error, and no network shows a toast. Both failures reset submitting,
     * so, for example, an empty name lets the next tap try again.
     */
    private boolean validateName(String name) {
        if (TextUtils.isEmpty(name)) {
            showFieldError(usernameEdit, nameErrorView, getString(R.string.name_require));
        } else if (!networkConnected) {
            ToastHelper.showText(getActivity(), getString(R.string.error_network));
        } else {
            return true;
        }
        // Reached only on the two failure branches, because success returns above.
        submitting = false;
        return false;
    }

    /********        ACTIVITY LIFECYCLE        *********/

    @Override public void onResume() {
        super.onResume();
        // Paired with the clear in onPause, so connectivity is observed only while the fragment is
        // resumed.
        observeConnectivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.logMessage(null);
        // считаем открытие главного экрана (фрагмента)
        AnalyticsUtils.trackYandexMetricaEvent("screen_view", Param.create("screen_name", "login"));

        // prefs is non-null here because onActivityCreated runs before onStart.
        if (!prefs.isLoggedIn()) { // если не зареген
            startInstallReferrerCheck();
        }

    }

    // когда вьюха загружена и готова
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup colored term of use text with link spans
        final SpannableString text = new SpannableString(getText(R.string.term_of_use_agree));
        // term_of_use_agree is a string resource with annotation tags. Each annotation whose key
        // is action and whose value is terms or privacy gets a clickable span over the same
        // character range.
        final Annotation[] spans = text.getSpans(0, text.length(), Annotation.class);
        for (Annotation span : spans) {
            // Annotations with other keys are left as plain text.
            if (span.getKey().equals("action")) { // обрабатываем только аннотации action
                ClickableSpan clickableSpan; // принимает ответ при нажатии
                // "terms" opens TermOfUseActivity with 1 and "privacy" opens it with 2. Any other
                // value is skipped.
                switch (span.getValue()) {
                    case "terms":
                        clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                TermOfUseActivity.start(widget.getContext(), 1);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Both link spans keep the default link colour from super and
                                // force an underline.
                                ds.setUnderlineText(true);
                            }
                        };
                        break;
                    case "privacy":
                        clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                TermOfUseActivity.start(widget.getContext(), 2);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true);
                            }
                        };
                        break;
                    // continue skips setSpan, which would otherwise be reached with clickableSpan
                    // unassigned.
                    default: continue;
                }
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either
                // edge. Here the text is never edited, so the span covers exactly the annotated
                // range.
                text.setSpan(clickableSpan, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        termOfUseView.setText(text);
        // Without LinkMovementMethod the TextView would not deliver touches to the ClickableSpans.
        termOfUseView.setMovementMethod(LinkMovementMethod.getInstance());

        // Taps closer together than the debounce interval of 500 produce one call. submitting is a
        // second guard for taps that get through.
        submitButton.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {
                submitRegistration();
            }
        });

        // Only IME Done submits and consumes the event. Other actions return false so the default
        // handling runs.
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() { // обработчик нажатия на клаве на Enter
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    submitRegistration();
                    return true;
                }
                return false;
            }
        });

        // прячем хинт при вводе
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any edit hides the name error, including the setText done when focus leaves.
                nameErrorView.setVisibility(View.GONE);
            }

        });

        // переделываем в прописные первую букву, когда уводим фокус
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                Log.d(TAG, "------------> onFocusChange() v.hasFocus() = " + v.hasFocus());

                // Runs when focus leaves the field. An empty name is left alone.
                if(!v.hasFocus()) { // когда уводим фокус

                    final String username = usernameEdit.getText().toString();

                    if (username.length() > 0) { // если не нуль

                        final String newUsername = capitalizeFirst(username);

                        // setText fires the text watcher, so leaving the field also hides any name
                        // error.
                        usernameEdit.setText(newUsername);
                        // Without this, setText would put the cursor at the start.
                        usernameEdit.setSelection(newUsername.length()); // ставим курсор в конец

                    }

                }
            }
        });

        // фрагмент Оаута
        oauthFragment = new OAuthFragment();
        // Lets the OAuth child drive this fragment's progress display, with the login-in-progress
        // text.
        oauthFragment.setHideProgressListener(new OAuthFragment.HideProgressInterface() {
            @Override
            public void hideProgress() {
                dismissProgress();
            }

            @Override
            public void showProgress() {
                RegistrationSocialFragment.this.showProgress(getString(R.string.login_in_progress));
            }
        });

        // Added through the parent fragment manager into oauth_frame from this layout. It must be
        // in place before handleOauthArguments forwards the code.
        ActivityUtils.addFragment(getParentFragmentManager(), oauthFrame.getId(), oauthFragment, null);

        // начинаем логинить
        handleOauthArguments();
    }

    /** переделываем в прописные первую букву
     * @param str исходная строка */
    public String capitalizeFirst(String str) {

        // Uppercases only the first character and returns empty input unchanged. For example,
        // "anna" becomes "Anna" and "aNNA" becomes "ANNA".
        if (str.length() > 0) {
            final StringBuilder newStr = new StringBuilder(str);

            if(newStr.length() > 0)
                newStr.setCharAt(0, Character.toUpperCase(newStr.charAt(0)));

            str = newStr.toString();
        }

        return str;
    }

    /**
     * Recreated in every onViewCreated and null before the first one. requestOauthByCode and
     * onActivityResult check for null.
     */
    OAuthFragment oauthFragment;

    /**
     * Bound in onCreateView and used only for its id when adding the OAuth child.
     */
    FrameLayout oauthFrame;

    /** ЕСЛИ ВЫЗЫВАЕТСЯ РАНЬШЕ ONVIEWCREATE, ТО НЕ РАБОТАЕТ !!! */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance, and with it fields such as captchaKey, needsCaptcha and submitting,
        // across configuration changes.
        setRetainInstance(true);

        // Get the ViewModel.
        viewModel = ViewModelProviders.of(this, Injection.provideIndexViewModelFactory()).get(IndexViewModel.class);

        // end registration
        viewModel.getActivateResult().observe(getViewLifecycleOwner(), response -> {
            // Reset before the null check, so even an empty result frees the submit button.
            submitting = false;
            if (response == null) {
                return;
            }

            final Registration registration = response.getResult();
            final ErrorApi error = response.getError();

            // On success the auth is saved and the user id stored. The name is stored as read from
            // the field when the response arrives, then phase 1 opens and the registration comet
            // starts on the returned channel.
            if (null != registration) {
                Log.d(TAG, "----------------> registrationByPhone SUCCESS");
                AuthHelper.saveAuth(registration);
                AppPreferences.getInstance().setUserId(registration.getUserId());
                AppPreferences.getInstance().setUserName(usernameEdit.getText().toString());

                MainRegistrationFragment.goToPhase(1, null);
                Log.d(TAG, "--------------> startComet() #1");
                Realplexer.startRegComet(getContext(), getParentFragmentManager(), registration.getCometChannel());
            } else if (error != null) {
                Log.d(TAG, "----------------> registrationByPhone ERROR | error = " + error);
                // get the error data
                final RegistrationError errorData = (RegistrationError) error.getData();

                // With the default code, errorData's type picks the captcha flow: recaptcha or
                // image. Any other type falls through to dismissing progress.
                if (error.getCode().equals(ErrorApi.DEFAULT_CODE)) {
                    if (errorData.getType().equals("recaptcha")) {
                        // reCAPTCHA challenge
                        final Task<SafetyNetApi.RecaptchaTokenResponse> task =
                                SafetyNet.getClient(getContext())
                                        .verifyWithRecaptcha(errorData.getCaptcha().getKey());

                        // verification process
                        task.addOnSuccessListener(recaptchaTokenResponse -> {
                            // Indicates communication with reCAPTCHA service was
                            // successful.
                            final String userResponseToken = recaptchaTokenResponse.getTokenResult();

                            // The token and the error's uid go to the view model. The
                            // getCaptchaCheckResult observer then decides whether to activate.
                            Log.d(TAG,"------------------> captcha SUCCESS");

                            viewModel.setCaptchaAnswer(errorData.getUid(), userResponseToken);
                        });

                        // Every failure is logged to the server. Only an ApiException also shows
                        // the toast asking the user to solve the reCAPTCHA.
                        task.addOnFailureListener(e -> {
                            Log.d(TAG,"------------------> captcha ERROR");

                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                apiException.getStatusCode();
                                ToastHelper.show(getContext(), R.string.need_solve_recaptcha);
                            }

                            ServerLogger.logToServer(5, TAG, "reCAPTCHA " + e.getMessage());
                        });
                    } else if (errorData.getType().equals("image")) {
                        // show image captcha
                        showCaptchaViews();

                        // Shows the captcha area and marks it with an error. The error's uid
                        // becomes the key sent with the user's answer.
                        showCaptchaError(captchaSolveLayout, captchaSolveEdit, getString(R.string.solve_captcha));
                        updateCaptchaImage(errorData.getUid(), errorData.getCaptcha().getUrl());
                    }
                } else {
                    // Other codes report field errors. A name error goes under the name field, and
                    // needForce arms needsCaptcha. Without data, the message is shown, or a
                    // generic connection error when the message is empty.
                    if (errorData != null) {
                        Log.d(TAG, "------------> error.data = " + errorData.toString());

                        if (errorData.getName() != null) {
                            showFieldError(usernameEdit, nameErrorView, errorData.getName());
                        }

                        // The flag is only armed here. It takes effect on the next
                        // submitRegistration.
                        if (errorData.getNeedForce() != null && errorData.getNeedForce()) {
                            needsCaptcha = true;
                        }
                    } else if (!TextUtils.isEmpty(error.getMessage())) {
                        ToastHelper.show(getContext(), error.getMessage());
                    } else {
                        ToastHelper.show(getContext(),R.string.error_connection_error);
                    }
                }
            }
            // Runs for every non-null response. Progress is hidden even while a reCAPTCHA task
            // started above is still pending.
            dismissProgress();
        });

        // recreate captcha
        viewModel.getCaptchaRecreateResult().observe(getViewLifecycleOwner(), response -> {
            // Only an image type reloads the picture and rebinds the reload key. Other types are
            // ignored.
            if (response != null && response.data != null) {
                final CaptchaData captchaData = ((CaptchaRecreate) response.data).getData();

                if (captchaData.getType().equals("image")) {
                    updateCaptchaImage(captchaData.getUid(), captchaData.getCaptcha().getUrl());
                }
            }
        });

        // solve recaptcha
        viewModel.getCaptchaCheckResult().observe(getViewLifecycleOwner(), response -> {
            // A successful check shows progress and calls triggerActivate, whose result returns
            // through the activate observer. A failed check only shows a toast and leaves
            // submitting as it was.
            if (response != null && response.data != null) {
                final Captcha captchaData = (Captcha) response.data;

                if (captchaData.isSuccessful()) {
                    showProgress(getString(R.string.registration_action));
                    Log.d(TAG, "-----------------> registration after recaptcha");
                    viewModel.triggerActivate();
                } else {
                    ToastHelper.show(getContext(),R.string.fail_captcha);
                }
            }
        });

        // solve image captcha
        viewModel.getCaptchaResult().observe(getViewLifecycleOwner(), response -> {
            // Reset first so the user can resubmit whatever the outcome.
            submitting = false;

            if (response != null && response.data != null) {
                final Captcha captchaData = (Captcha) response.data;

                if (captchaData.isSuccessful()) {
                    Log.d(TAG, "-----------------> registration after image captcha");
                    showProgress(getString(R.string.registration_action));
                    viewModel.triggerActivate();
                } else {
                    showCaptchaError(captchaSolveLayout, captchaSolveEdit, getString(R.string.fail_captcha));
                    // A wrong answer shows the failure error and loads the new captcha the
                    // response carries, under its new uid.
                    updateCaptchaImage(captchaData.getData().getUid(), captchaData.getData().getCaptcha().getUrl());
                }
            }
        });

        // The cached count is shown at once, and the network result below replaces it when it
        // arrives.
        userCountView.setText(userCountFormat.format(AppPreferences.getInstance().getTotalUsersCount()));

        // observe result
        Application.getApi().getTotalUserCount().observe(getViewLifecycleOwner(), response -> {
            // The untyped JSON result arrives as a Gson LinkedTreeMap. Anything else is only
            // logged.
            if (response.getResult() != null) {

                Log.d(TAG, "--------------> getTotalUsersCount SUCCESS | response = " + response.toString());

                if(response.getResult() instanceof LinkedTreeMap) {

                    final LinkedTreeMap data = (LinkedTreeMap)response.getResult();

                    final String totalString;

                    if((data.containsKey("total_users") && data.get("total_users") != null)) {
                        // total_users is read as a string and parsed. For example, "1234567" is
                        // stored as 1234567 and shown as "1,234,567".
                        totalString = (String)data.get("total_users");

                        final long totalUsersCount = Long.parseLong(totalString);

                        Log.d(TAG, "------------> totalUsersCount = " + totalUsersCount);

                        AppPreferences.getInstance().setTotalUsersCount(totalUsersCount);
                        userCountView.setText(userCountFormat.format(totalUsersCount));
                    } else {
                        Log.e(TAG, "------------> totalUsersCount = null #2");
                    }

                } else {
                    Log.e(TAG, "-------------------> response.getResult() not instanceof LinkedTreeMap !");
                }

            } else if (response.getError() != null) { // если ошибка
                Log.d(TAG, "--------------> getTotalUsersCount error = " + response.getError().getMessage());
            }
        });

        // change name for existing user

        viewModel.getCommandResult().observe(getViewLifecycleOwner(), response -> {
            // This handles the name change for an existing user. Success stores the name from the
            // field and opens phase 1.
            if (response.getResult() != null) {
                AppPreferences.getInstance().setUserName(usernameEdit.getText().toString());
                MainRegistrationFragment.goToPhase(1, null);
            } else if (response.getError() != null) {
                submitting = false;
                // Error code 9 forces a logout with the server message. Other errors with a
                // message show it under the name field.
                if(response.getError().getCode() == 9) {
                    AuthHelper.forceLogout(getContext(), response.getError().getMessage());
                } else {
                    if (response.getError().getMessage() != null) {
                        showFieldError(usernameEdit, nameErrorView, response.getError().getMessage());
                        Log.e(TAG, "--------------> changeName() error ! msg = " + response.getError().getMessage());
                    } else {
                        Log.e(TAG, "--------------> changeName() unknown error ! code = " + response.getError().getCode());
                    }
                }
            }
        });

        // Assigned after the observers. onStart, submitRegistration and the referrer check read it
        // later.
        prefs = AppPreferences.getInstance();

        prefs.setSelectedTab(101);
        logInitPhonePrefix(prefs.getPhonePrefix());

        // проверяем, не запускали ли страницу с заполненным полем для имени
        final boolean needClearNickName = prefs.isNeedClearNickName();

        // When the flag is set and a stored name exists, the field is refilled and the flag is
        // cleared. With no stored name, the flag stays set.
        if (needClearNickName) {
            final String oldUsername = prefs.getUserName();

            if (oldUsername != null) {
                usernameEdit.setText(oldUsername);
                usernameEdit.setSelection(usernameEdit.getText().length()); // ставим курсор в конец
                // Cleared only after the field is filled, so the refill happens once.
                prefs.setNeedClearNickName(false);
            }
        }

    }

    /** запрос оаутха по коду */
    public void requestOauthByCode(final String authCode, final String authState, final String authService) {

        Log.d(TAG, "-----------> requestOauthByCode (RegistrationSocialFragment)");

        // The three trailing arguments are always null from this fragment. If the child is not yet
        // created, nothing is requested.
        if(oauthFragment != null) {
            oauthFragment.requestOAuthByCode2(authCode, authState, authService, null, null, null);
        } else {
            Log.e(TAG, "----------> oauthFragment is null #2");
        }
    }

    /** *********************************************************************************************************************************************************************************************************
     *  ************************************************************************        PROGRESS OVERRIDE        **********************************************************************************************
     *  *********************************************************************************************************************************************************************************************************/

    /** запускает и устанавливает текст */
    protected void showProgress(String progressText) {
        // The text must be set before showProgress(), so the dialog opens with it.
        setProgressText(progressText);
        showProgress();
    }

    /** **********************************************************************************************************************************************************************************************************
     *  ********************************************************************************        TextView.OnEditorActionListener        ***************************************************************************
     *  ********************************************************************************************************************************************************************************************************** */

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // For username_edittext, Done sends the name to the view model or shows the name-required
        // error, and consumes the event either way. Other views or actions return false.
        switch (v.getId()) {
            case R.id.username_edittext:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String username = usernameEdit.getText().toString();

                    if (!TextUtils.isEmpty(username)) {
                        viewModel.setName(username);
                    } else {
                        showFieldError(usernameEdit, nameErrorView, getString(R.string.name_require));
                    }
                    // Returns true even when the name is empty, so the keyboard action is
                    // consumed.
                    return true;
                }
                break;
        }

        return false;
    }

    /** **********************************************************************************************************************************************************************************************************
     *  *****************************************************************************        LIFECYCLE        ***************************************************************************************************
     *  **********************************************************************************************************************************************************************************************************/

    @Override
    public void onDestroyView() {
        super.onDestroyView(); // сначала родительское
        Log.d(TAG, "---------------------> onDestroyView() RegistrationFragment");
        // clear() disposes the subscriptions but, unlike dispose(), leaves the composite usable
        // for the next onResume.
        disposables.clear();
    }

    /** **********************************************************************************************************************************************************************************************************
     *  *************************************************************        ОТПРАВКА РЕГИСТРАЦИИ с проверками        ********************************************************************************************************
     *  ********************************************************************************************************************************************************************************************************** */

    void submitRegistration() {

        // A second call while an attempt is pending does nothing until some path resets
        // submitting.
        if (!submitting) { // если запрос на активацию не находится в отработке

            submitting = true;

            // Stored cookie credentials decide the path: without them, a registration or captcha
            // answer is sent; with them, only a name change is sent.
            final boolean isLoggedIn = CookieUtil.hasCredentials(AppPreferences.getInstance());
            // The name is capitalized before sending even if the field never lost focus. For
            // example, "anna" is sent as "Anna".
            final String username = capitalizeFirst(usernameEdit.getText().toString());
            final String pass = prefs.getPid();
            // The stored pid is the password, or a fixed fallback string when pid is empty.
            final String password = TextUtils.isEmpty(pass) ? "default:site.example" : pass;

            // send by viewmodel
            viewModel.setName(username);
            // The name and password reach the view model before validation, so they are set even
            // when validateName then fails.
            viewModel.setPassword(password);

            if (needsCaptcha) {
                // Sent only after a needForce error has armed needsCaptcha.
                viewModel.setCaptchaCode("t");
            }

            // validate
            if (validateName(username)) {
                if (!isLoggedIn) { // если не залогинен

                    // если есть капча, обрабатываем её
                    if (isCaptchaVisible()) {
                        // An empty answer shows the solve-captcha error and frees the guard,
                        // without calling the view model.
                        if (TextUtils.isEmpty(captchaSolveEdit.getText())) {
                            showCaptchaError(captchaSolveLayout, captchaSolveEdit, getString(R.string.solve_captcha));
                            submitting = false;
                        } else {
                            Log.d(TAG, "----------------> viewModel.solveCaptcha ()");
                            // The typed answer goes with captchaKey. The getCaptchaResult observer
                            // handles the reply and activates on success.
                            viewModel.setCaptchaVerify(captchaKey, captchaSolveEdit.getText().toString());
                        }
                    } else {
                        // отправляем обычную регистрацию по имени
                        needsCaptcha = false;
                        // needsCaptcha is cleared just before this. The reply comes back through
                        // the getActivateResult observer, which dismisses progress.
                        showProgress(getString(R.string.registration_action));

                        viewModel.triggerActivate();
                    }
                } else { // если залогинен
                    // Progress is not shown on this path. The getCommandResult observer handles
                    // the reply.
                    viewModel.setCommandName(username);
                }
            }

        }
    }

    /** **********************************************************************************************************************************************************************************************************
     *  ***********************************************************************************        LIFECYCLE        ************************************************************************************************
     *  ********************************************************************************************************************************************************************************************************** */

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "----------------> onCreateView() RegistrationFragment");

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_index_social_registration, container, false);

        submitButton = (Button) v.findViewById(R.id.submit_registration);
        usernameEdit = (EditText) v.findViewById(R.id.username_edittext);
        nameErrorView = (TextView) v.findViewById(R.id.nameErrorTextView);
        termOfUseView = (TextView) v.findViewById(R.id.term_of_use);
        userCountView = (TextView) v.findViewById(R.id.textCounterTitle);

        captchaImage = (ImageView) v.findViewById(R.id.captcha_image);
        captchaSolveLayout = (TextInputLayout) v.findViewById(R.id.captcha_solve_layout);
        captchaReloadView = v.findViewById(R.id.captcha_reload);
        captchaSolveEdit = (EditText) v.findViewById(R.id.captcha_solve);

        oauthFrame = (FrameLayout) v.findViewById(R.id.oauth_frame);

        nameErrorView.setVisibility(View.GONE);

        // The captcha area starts hidden and is shown only when the server asks for an image
        // captcha.
        hideCaptchaViews();

        return v;
    }

    /** **********************************************************************************************************************************************************************************************************
     *  ******************************************************************************        LIFECYCLE FRAGMENT        *******************************************************************************************
     *  ********************************************************************************************************************************************************************************************************** */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "-------------> onActivityResult(): RegistrationFragment");

        // Activity results are passed on to oauthFragment so its callbacks run. Nothing else is
        // handled here.
        if(oauthFragment != null) { // тогда выполнится колбэк
            oauthFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with observeConnectivity in onResume, so broadcasts are not handled while paused.
        disposables.clear();
    }
}
