/*
 * Static helpers only; the private constructor keeps the class from being instantiated. Each
 * fragment helper builds and commits its own transaction, except reloadFragment, which commits the
 * one it is given. The size helpers read display metrics and window insets. setLocale changes both
 * the context's resources and the default locale, and resolveLanguage maps a language through
 * LangHelper. Several methods are aliases that only forward to another helper.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;
import java.util.Locale;

/**
 * Helpers of the screens: fragment transactions into a container, sizes in pixels, the UI
 * language, and the developer app.
 */
public final class ActivityUtils {

    /** The developers' companion app; the screens open it only when it is installed. */
    private static final String DEV_APP_PACKAGE = "com.dating.dev";

    private ActivityUtils() {
    }

    // fragments

    public static void addFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        addFragment(fragmentManager, containerId, fragment, null);
    }

    public static void addFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String tag) {
        // commit only schedules the transaction, so the fragment is not yet in the manager when
        // this returns.
        fragmentManager.beginTransaction().add(containerId, fragment, tag).commit();
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        addFragment(fragmentManager, containerId, fragment, null);
    }

    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        // Goes through the boolean overload with false, so this adds no tag and no back stack
        // entry.
        replaceFragment(fragmentManager, containerId, fragment, false);
    }

    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String tag) {
        // The tagged form never adds to the back stack.
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    /** With addToBackStack, Back brings the fragment that was there before. */
    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            // The entry has no name, so it can only be popped in order, not by name.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        // A null fragment is ignored and no transaction is started.
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /** Builds the fragment's view again (e.g. in a new language), in the given transaction. */
    public static void reloadFragment(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            // Detaching and attaching in one transaction keeps the same fragment instance but
            // tears down and rebuilds its view. The caller must not commit this transaction again.
            transaction.detach(fragment).attach(fragment).commit();
        }
    }

    public static void refreshFragment(FragmentTransaction transaction, Fragment fragment) {
        reloadFragment(transaction, fragment);
    }

    /** The fragment added last to the activity is the one on top, the one the user sees. */
    public static boolean isCurrentFragment(FragmentActivity activity, Fragment fragment) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Compares by identity, and a manager with no fragments gives false.
        return !fragments.isEmpty() && fragments.get(fragments.size() - 1) == fragment;
    }

    // sizes

    public static int dpToPx(Context context, float dp) {
        // The result is rounded: 16dp at density 2.0 gives 32px, and 15dp at density 1.5 gives
        // 22.5, which rounds to 23.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The height of the status bar over the activity's window; 0 before the window has insets. */
    public static int getTopOffset(Activity activity) {
        // A null activity or a missing window gives 0 instead of throwing.
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(decorView);
        return insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
    }

    // language

    /** The language that the context's resources are in, e.g. "ru". */
    public static String getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Only the first locale of the list counts, and only its language code, without the
        // country.
        return configuration.getLocales().get(0).getLanguage();
    }

    /** Puts the context's resources (and the default locale) in the given language. */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String language) {
        // An empty or null language leaves both the resources and the default locale as they are.
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language);
        // The default locale is changed too, so formatting that uses the default locale follows
        // the new language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Works on a copy, so the live configuration changes only through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Only this context's Resources are updated; other contexts keep their language until they
        // are updated too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void applyLocale(Context context, String language) {
        setLocale(context, language);
    }

    /** The UI language for a user's language ("uk" gives "ru"); without one, for the context's. */
    public static String resolveLanguage(Context context, String language) {
        return LangHelper.resolveLanguage(TextUtils.isEmpty(language) ? getLocale(context) : language);
    }

    // developer app

    public static void openDevApp(Activity activity) {
        // getLaunchIntentForPackage gives null when the package is not installed or has no launch
        // activity, and then nothing opens.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(DEV_APP_PACKAGE);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void openDevScreen(Activity activity) {
        // This and openDebugActivity only forward to openDevApp.
        openDevApp(activity);
    }

    public static void openDebugActivity(Activity activity) {
        openDevApp(activity);
    }
}
