/*
 * Builds and runs a debug settings dialog where a tester picks the server URL, a debug session
 * value and one extra cookie, all read from and written back to the AppPreferences singleton.
 * showDebugDialog fills the fields from stored preferences, falling back to built-in defaults for
 * the URL and session, and on save validates the URL, sets or clears the debug session, rebuilds
 * the stored webview URL list as JSON, stores the cookie pair and notifies the caller. With
 * debugging enabled, setDebugCookies pushes the auth cookie string into the WebView CookieManager
 * for the chosen server URL.
 */
package ru.quavinia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.gson.Gson;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.R;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.WebviewUrl;
import ru.quavinia.android.widget.InstantAutoComplete;

/**
 * Класс хелпер дебаг диалоги
 */
class AppDebugHelper {

    private final static String TAG = AppDebugHelper.class.toString();
    private AppPreferences preferences;

    private AppDebugHelper() {
        this.preferences = AppPreferences.getInstance();
    }

    /**
     * These static accessors let the anonymous click listener in showDebugDialog reach this
     * instance's private state through AppDebugHelper.this.
     */
    static AppPreferences getPreferencesOf(AppDebugHelper helper) {
        return helper.preferences;
    }

    static String getServerUrlFor(AppDebugHelper helper) {
        return helper.getServerUrl();
    }

    static void applyDebugCookiesOf(AppDebugHelper helper) {
        helper.setDebugCookies();
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Falls back to a fixed session name when nothing is stored, so the dialog's session field is
     * never blank; the checkbox is decided separately from the raw stored value.
     */
    private String getXdebugSession() {
        if (TextUtils.isEmpty(preferences.getXdebugSession())) {
            return "PHPSTORM";
        }

        return preferences.getXdebugSession();
    }

    /**
     * An empty or unset stored URL yields the default host, which is also the URL setDebugCookies
     * registers cookies against.
     */
    private String getServerUrl() {
        if (TextUtils.isEmpty(preferences.getServerUrl())) {
            return "https://app.example";
        }

        return preferences.getServerUrl();
    }

    public static AppDebugHelper newInstance() {
        return new AppDebugHelper();
    }

    /**
     * Splits the CookieUtil.buildAuthCookie string on '&' and registers each piece on its own
     * against the current server URL; "a=1&b=2" gives two setCookie calls, "a=1" and "b=2", while
     * a string with no '&' gives one call with the whole string.
     */
    private void setDebugCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookiesString = CookieUtil.buildAuthCookie();
        Log.d(TAG, "-------> setDebugCookies");

        for (String cookie : Arrays.asList(cookiesString.split("&"))) {
            Log.d(TAG, "-------> cookieManager.setCookie #2");
            cookieManager.setCookie(getServerUrl(), cookie);
        }
    }

    /**
     * Replaces whatever was typed with the bare scheme and moves the caret after it, then requests
     * focus so the focus listener below can open the suggestion list.
     */
    private static void fillHttpPrefix(InstantAutoComplete inputAutocomplete, View view) {
        inputAutocomplete.setText("https://");
        inputAutocomplete.setSelection(inputAutocomplete.getText().length());
        inputAutocomplete.setFocusableInTouchMode(true);
        inputAutocomplete.requestFocus();
    }

    private static void doNothing(DialogInterface dialogInterface, int i) {

    }

    /**
     * При клике на "применить" делаем проверку на валидность
     * url
     */
    public boolean isValidUrl(String url) {
        if (url.isEmpty()) {
            return false;
        }
        char lastChartInUrl = url.charAt(url.length() - 1);
        //url валиден, только если оканчивается буквой
        return Character.isLetter(lastChartInUrl);
    }

    public void showDebugDialog(Context context, Action onSaveChangesCallback, SettingsChangeListener settingsChangeListener, Activity activity) {
        AlertDialog.Builder debugDialog = new AlertDialog.Builder(context);
        debugDialog.setTitle(R.string.action_settings);

        View innerLayoutView = View.inflate(context, R.layout.dialog_app_settings, null);

        final InstantAutoComplete inputAutocomplete = (InstantAutoComplete) innerLayoutView.findViewById(R.id.server_name_url);
        final EditText editXdebug = (EditText) innerLayoutView.findViewById(R.id.xdebug_value);
        final CheckBox checkDebug = (CheckBox) innerLayoutView.findViewById(R.id.debug_value);
        final EditText editCookieName = (EditText) innerLayoutView.findViewById(R.id.cookie_name);
        final EditText editCookieValue = (EditText) innerLayoutView.findViewById(R.id.cookie_value);
        final Button fillHttpPrefix = (Button) innerLayoutView.findViewById(R.id.reset_to_factory);

        final TextView buildVersion = (TextView) innerLayoutView.findViewById(R.id.build_version);

        final String serverUrl = getServerUrl();
        final String debugCookie = getXdebugSession();

        fillHttpPrefix.setOnClickListener((v) -> fillHttpPrefix(inputAutocomplete, v));
        // Suggestions for the URL field come from a string array resource, shown through a plain
        // one-line list item layout.
        String[] cachedUrls = context.getResources().getStringArray(R.array.debug_server_urls);
        final ArrayAdapter<String> aa = new ArrayAdapter<>(innerLayoutView.getContext(),
                                                           android.R.layout.simple_list_item_1,
                                                           cachedUrls);

        inputAutocomplete.setAdapter(aa);
        inputAutocomplete.setFilterText("https://");
        inputAutocomplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            private static void showDropdown(View v) {
                InstantAutoComplete inputAutocomplete = (InstantAutoComplete) v;
                inputAutocomplete.refreshFilter();
                inputAutocomplete.showDropDown();
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(AppDebugHelper.getTag(), "----------> inputAutocomplete.hasFocuse = " + hasFocus);
                // Only gaining focus opens the dropdown, and the instanceof check guards the cast
                // inside showDropdown.
                if (hasFocus && v instanceof InstantAutoComplete) {
                    AppExecutors.create()
                            .getMainThread()
                            .execute(() -> showDropdown(v));
                }
            }
        });

        buildVersion.setText("Build: 4161, Version Code: 1092006, Version: 3.0.0");

        if (!TextUtils.isEmpty(serverUrl)) {
            inputAutocomplete.setText(serverUrl);
        }

        if (!TextUtils.isEmpty(debugCookie)) {
            editXdebug.setText(debugCookie);
        }

        Pair<String, String> storedCookie = preferences.getDebugCookie();

        if (storedCookie != null) {
            editCookieName.setText(storedCookie.first);
            editCookieValue.setText(storedCookie.second);
        }

        // The checkbox follows the raw stored session, so with nothing stored it stays unchecked
        // even though the field shows the default name.
        if (!TextUtils.isEmpty(preferences.getXdebugSession())) {
            checkDebug.setChecked(true);
        }

        debugDialog.setView(innerLayoutView);
        debugDialog.setNegativeButton(R.string.cancel, null);
        // A placeholder listener; the real save handler is attached to the button after show(),
        // replacing the one AlertDialog installs, so a tap with an invalid URL leaves the dialog
        // open instead of dismissing it.
        debugDialog.setPositiveButton(R.string.save, (dialogInterface, i) -> doNothing(dialogInterface, i));

        final AlertDialog alertDialogBuilder = debugDialog.create();
        // show() has to come first, because getButton returns null until the dialog has been
        // shown.
        alertDialogBuilder.show();
        alertDialogBuilder.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String debugCookie = editXdebug.getText().toString();
                        String url = inputAutocomplete.getText().toString();
                        boolean isRealUrl = isValidUrl(url);

                        Log.d(getTag(), "----------> url = '" + url + "'");
                        Log.d(getTag(), "----------> isValidUrl = " + isRealUrl);

                        if (isRealUrl) {
                            Log.d(getTag(), "--------> checkDebug.isChecked() = " + checkDebug.isChecked());

                            // Checked with an empty session field stores nothing and sets no
                            // cookies, yet the URL is still saved below; unchecked clears the
                            // stored debug cookies.
                            if (checkDebug.isChecked()) {
                                if (!TextUtils.isEmpty(debugCookie)) {
                                    getPreferencesOf(AppDebugHelper.this).setXdebugSession(debugCookie);
                                    // setDebugCookies reads getServerUrl, so the new url is
                                    // stored before it runs.
                                    getPreferencesOf(AppDebugHelper.this).setServerUrl(url);
                                    applyDebugCookiesOf(AppDebugHelper.this);
                                }
                            } else {
                                Log.d(getTag(), "---------> clear debug cookies");
                                getPreferencesOf(AppDebugHelper.this).clearDebugCookies();
                            }

                            // Every valid save stores the URL, whether or not debugging is on.
                            getPreferencesOf(AppDebugHelper.this).setServerUrl(url);

                            List<WebviewUrl> urlsList = new ArrayList<>();

                            urlsList.add(new WebviewUrl(getServerUrlFor(AppDebugHelper.this) + "/system/webview/", 0));

                            String resultJson = new Gson().toJson(urlsList);

                            AppPreferences.getInstance().setWebviewUrls(resultJson);

                            String cookieName = editCookieName.getText()
                                    .toString();
                            String cookieValue = editCookieValue.getText()
                                    .toString();

                            // The cookie pair is stored as typed, including empty strings.
                            getPreferencesOf(AppDebugHelper.this).setDebugCookie(cookieName, cookieValue);

                            // A failing callback is only printed, so the settings listener and the
                            // dismiss below still run.
                            if (onSaveChangesCallback != null) {
                                try {
                                    onSaveChangesCallback.run();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            settingsChangeListener.onSettingsChanged(url);
                            alertDialogBuilder.dismiss();
                        } else {
                            // An invalid URL only shows a toast; nothing is saved and the dialog
                            // stays open for correction.
                            ToastHelper.showShortToast(context, "Server URL is invalid !");
                        }
                    }
                });
    }

    public interface SettingsChangeListener {
        void onSettingsChanged(String url);
    }
}
