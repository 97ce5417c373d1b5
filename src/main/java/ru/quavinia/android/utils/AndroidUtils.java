/*
 * Static helpers over platform state: location, installed packages, night mode, settings screens,
 * media permissions, window insets, the keyboard, screen size classes and the device name. Most
 * read the context's configuration or display metrics. applyRootInsets and applyRootPadding
 * install an insets listener that pads the root again on each dispatch of insets. prepareContext
 * makes sure AppPreferences has an instance before a screen reads its settings.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.location.LocationManagerCompat;
import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class AndroidUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device without the location service counts as having location off.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // NameNotFoundException means the package is not installed or this app cannot see it,
            // and both give false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDarkTheme(Context context) {
        // The mask keeps only the night bits of uiMode. An undefined night mode gives false, like
        // night mode off.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Prepares an activity before its views are set. */
    public static void setupActivity(Activity activity) {
        prepareContext(activity);
    }

    /** Makes the app's settings readable from this context, also before the app's start ran. */
    public static void prepareContext(Context context) {
        if (AppPreferences.getInstance() == null) {
            // Uses the application context, so the preferences do not keep the activity alive. An
            // existing instance is left as it is.
            AppPreferences.init(context.getApplicationContext());
        }
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        // Opens this app's details page through a package: URI; the return arrives in
        // onActivityResult with requestCode.
        activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)), requestCode);
    }

    public static void openLocationSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    public static void requestMediaPermission(Activity activity, int requestCode) {
        // From API 33, the separate image and video permissions are requested; older versions ask
        // for external storage.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"}
                : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** The device's maker and model, e.g. "HUAWEI P30"; the model alone when it already names the maker. */
    /** Pads the layout with this id inside view by the system bars' insets (a screen drawn edge to edge). */
    public static void applyRootInsets(View view, int rootId) {
        View root = view.findViewById(rootId);
        // Without a view with that id, no listener is installed.
        if (root != null) {
            ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
                // Pads all four sides by the system window insets, replacing the root's own
                // padding. The insets are returned unconsumed, so child views still receive them.
                v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                return insets;
            });
        }
    }

    /** Hides the soft keyboard that the view's window shows. */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The screen's diagonal in inches. */
    public static float getScreenInches(Activity activity) {
        DisplayMetrics metrics = getDisplayMetrics(activity);
        // Width and height are in inches, using each axis's own dpi. 1080px at 400 xdpi is 2.7in,
        // 2340px at 400 ydpi is 5.85in, and the diagonal is about 6.44in.
        double width = metrics.widthPixels / (double) metrics.xdpi, height = metrics.heightPixels / (double) metrics.ydpi;
        return (float) Math.sqrt(width * width + height * height);
    }

    /** A screen of 4.45 inches or less. */
    public static boolean isSmallScreen(Activity activity) {
        return getScreenInches(activity) <= 4.45f;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison ignores case. A maker "X" with model "x 10" gives "x 10", and with model
        // "10" gives "X 10".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /** Pads the screen's root (the view with rootId inside view) by the system bars, so content stays clear of them. */
    public static void applyRootPadding(View view, int rootId) {
        // The given view may itself be the root.
        View root = view.getId() == rootId ? view : view.findViewById(rootId);
        if (root == null) {
            return;
        }
        // The original padding is read once, so each dispatch adds the insets to it rather than to
        // padding added before.
        int left = root.getPaddingLeft(), top = root.getPaddingTop(), right = root.getPaddingRight(), bottom = root.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The left, top and right sides grow by the bars' insets, while the bottom keeps only
            // its original padding.
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom);
            return insets;
        });
        // Asks for an insets dispatch now, so the listener runs even when the window dispatched
        // its insets before it was set.
        ViewCompat.requestApplyInsets(root);
    }

    /** A short screen (under 600dp high), where the login forms drop their bottom margins. */
    public static boolean isCompactScreen(Activity activity) {
        return activity.getResources().getConfiguration().screenHeightDp < 600;
    }

    public static boolean isScreenSmall(Activity activity) {
        // Only the small size class matches; normal and larger screens give false.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isScreenBig(Activity activity) {
        // Large and xlarge both count, as the test is greater than or equal.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
