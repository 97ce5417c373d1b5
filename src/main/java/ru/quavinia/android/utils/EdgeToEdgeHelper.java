/*
 * Makes an activity's window draw behind the status and navigation bars and reports the resulting
 * insets to a listener. enableEdgeToEdge2 attaches applyWindowInsets to the content view, sets the
 * window up edge-to-edge by a route that depends on the API level, and then asks for a fresh
 * insets pass. Each pass merges bar and cutout insets, keeps the last values it saw, and calls the
 * listener only when the bars or the keyboard state change. topInset and bottomInset are written
 * during those passes for the getters. The static restoreSystemBars reverses the window settings
 * and detaches the insets listener.
 */
package ru.quavinia.android.utils;

import compat.LayoutParamsCompat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class EdgeToEdgeHelper {

    /**
     * Class.toString() yields "class " followed by the fully qualified name, and that text is the
     * log tag.
     */
    private static final String TAG = EdgeToEdgeHelper.class.toString();
    /**
     * Last merged bar-and-cutout insets. It stays null until the first insets pass, so that first
     * pass always counts as a change.
     */
    private Insets previousSystemBars2 = null;
    /**
     * Last IME insets sent to the listener. Null forces the first report.
     */
    private Insets previousImeInsets = null;
    InsetsChangeListener listener;
    /**
     * Set by enableEdgeToEdge2 and never cleared in this class; the static restoreSystemBars
     * cannot reach it.
     */
    boolean enabled;
    /**
     * Keyboard visibility at the last onImeInsetsChanged call. A flip in visibility alone is
     * enough to report again.
     */
    private boolean imeVisible;

    public interface InsetsChangeListener {
        /**
         * navWidth and navHeight are the width and height of the IME insets rectangle. navWidth
         * becomes the display width when the IME is visible but its insets have no horizontal
         * extent.
         */
        void onImeInsetsChanged(Insets imeInsets, int navWidth, int navHeight, boolean imeVisible);
        /**
         * Receives the merged bar and cutout insets, and only while the keyboard is hidden.
         */
        void onInsetsChanged2(Insets navigationBars);
    }

    public EdgeToEdgeHelper(InsetsChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The insets listener is attached before the window flags change, so any pass those changes
     * cause goes through applyWindowInsets, as does the pass requested at the end.
     */
    public void enableEdgeToEdge2(Activity activity) {
        Log.d(TAG, "----------> enableEdgeToEdge()" );
        Window window = activity.getWindow();
        enabled = true;
        View content = activity.findViewById(android.R.id.content);
        content.setOnApplyWindowInsetsListener(
                (v, windowInsets) -> applyWindowInsets(activity, v, windowInsets));
        // From API 30 the window itself stops fitting system windows. Older versions get the same
        // layout from the decor-view visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // Short-edges mode lets content extend into a cutout, which is why applyWindowInsets
            // folds cutout insets into the bar insets.
            LayoutParamsCompat.setCutoutMode(window.getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Adjust-resize sends keyboard changes through the same insets listener.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Turning off contrast enforcement stops the system from putting a scrim behind the
        // transparent navigation bar.
        if (Build.VERSION.SDK_INT >= 29) {
            window.setNavigationBarContrastEnforced(false);
        }
        // Forces an insets pass now, so the listener gets its first values without waiting for a
        // layout change.
        content.requestApplyInsets();
    }

    /**
     * Larger of the previous and current top (or bottom) inset at the last bar change. Both stay 0
     * until the first pass.
     */
    int topInset = 0;
    int bottomInset = 0;

    /**
     * Static, so it changes only the window and leaves every helper's stored insets and enabled
     * flag as they are. It clears more window flags than enableEdgeToEdge2 sets.
     */
    public static void restoreSystemBars(Activity activity) {
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        }

        int flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        window.clearFlags(flags);

        View content = activity.findViewById(android.R.id.content);
        // With the listener removed, applyWindowInsets no longer runs and the helper's listener
        // gets no further calls.
        content.setOnApplyWindowInsetsListener(null);

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, activity.getWindow().getDecorView());
        if (controller != null) {
            controller.show(WindowInsetsCompat.Type.systemBars());
            controller.setSystemBarsBehavior(0);
        }

        // Bars go from transparent to opaque black.
        activity.getWindow().setStatusBarColor(Color.BLACK);
        activity.getWindow().setNavigationBarColor(Color.BLACK);
    }

    /**
     * Runs on each insets dispatch to the content view. It returns the view's default handling of
     * the insets after removing the left and right bar-and-cutout amounts, and leaves top and
     * bottom for the listener to handle.
     */
    private WindowInsets applyWindowInsets(Activity activity, View view, WindowInsets insets) {
        WindowInsetsCompat windowInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, view);
        Insets targetBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets mandatoryBars = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());

        // Takes the larger of the bar and cutout inset on each side. For example, bars (0, 80, 0,
        // 48) and cutout (0, 96, 0, 0) give (0, 96, 0, 48).
        Insets systemBars = Insets.of(
                Math.max(targetBars.left, mandatoryBars.left),
                Math.max(targetBars.top, mandatoryBars.top),
                Math.max(targetBars.right, mandatoryBars.right),
                Math.max(targetBars.bottom, mandatoryBars.bottom));

        boolean isImeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());

        Log.d("EdgeToEdge", "---------> systemBars.top = " + systemBars.top + " | systemBars.bottom = " + systemBars.bottom + " | isImeVisible = " + isImeVisible);
        Log.d("EdgeToEdge", "---------> previousSystemBars = " + previousSystemBars2);

        if (previousSystemBars2 == null || !previousSystemBars2.equals(systemBars)) {
            Log.d(TAG, "-----------> set previousSystemBars = systemBars");
            // Uses the larger of the old and new edge. If the top goes from 96 to 80, topInset
            // stays 96, while previousSystemBars2 moves to 80; a later change to 60 then gives 80.
            topInset = Math.max(previousSystemBars2 == null ? 0 : previousSystemBars2.top, systemBars.top);
            bottomInset = Math.max(previousSystemBars2 == null ? 0 : previousSystemBars2.bottom, systemBars.bottom);
            previousSystemBars2 = systemBars;
            // A change made while the keyboard is up is recorded but not reported. Since
            // previousSystemBars2 already holds it, it is reported only if the bars change again.
            if (!isImeVisible) {
                Log.d("EdgeToEdge", "---------> onInsetsChanged() call ### systemBars.top = " + systemBars.top + " | systemBars.bottom = " + systemBars.bottom);
                listener.onInsetsChanged2(systemBars);
            }
        };

        Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
        // Reports when the IME insets differ or when visibility flips, which covers a hide that
        // leaves the inset values the same.
        if (previousImeInsets == null || !imeInsets.equals(previousImeInsets) || isImeVisible != imeVisible) {
            int width = imeInsets.right - imeInsets.left;
            int height = imeInsets.bottom - imeInsets.top;
            // Example: a visible keyboard with insets (0, 0, 0, 900) gives width 0, which is
            // replaced by the display width, while height stays 900.
            if (isImeVisible && width == 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Display display = activity.getWindowManager().getDefaultDisplay();
                display.getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
            }
            listener.onImeInsetsChanged(imeInsets, width, height, isImeVisible);
            previousImeInsets = imeInsets;
            imeVisible = isImeVisible;
        }

        // inset() subtracts only left and right, so the view still sees the full top and bottom
        // insets.
        return view.onApplyWindowInsets(windowInsets.inset(systemBars.left, 0, systemBars.right, 0).toWindowInsets());
    }

    /**
     * Returns 0 until the first insets pass after enableEdgeToEdge2.
     */
    public int getBottomInset() {
        return bottomInset;
    }

    public int getTopInset() {
        return topInset;
    }

    /**
     * Null before the first insets pass.
     */
    public Insets getPreviousSystemBars2() {
        Log.d(TAG, "-------------> getPreviousSystemBars() previousSystemBars = " + previousSystemBars2);
        return previousSystemBars2;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
