/*
 * Tests ActivityUtils on bare FragmentActivity instances: adding and replacing fragments in a
 * container with a back stack, converting dp to pixels, and resolving and setting the UI language.
 * Each test builds its own activity, so nothing is shared between them. The language test puts
 * back the default Locale it changes.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The fragment transactions of the screens, the dp sizes and the UI language.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void fragmentsGoIntoTheContainerAndBackRestoresTheReplacedOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment first = new Fragment();
        Fragment second = new Fragment();

        ActivityUtils.addFragment(fragments, android.R.id.content, first);
        // Pending transactions are run now so the check sees the added fragment.
        fragments.executePendingTransactions();
        assertTrue(ActivityUtils.isCurrentFragment(activity, first));

        // true puts the replacement on the back stack, which is what lets the pop below bring the
        // first fragment back.
        ActivityUtils.replaceFragment(fragments, android.R.id.content, second, true);
        fragments.executePendingTransactions();
        assertSame(second, fragments.findFragmentById(android.R.id.content));
        assertTrue(ActivityUtils.isCurrentFragment(activity, second));
        assertFalse(ActivityUtils.isCurrentFragment(activity, first));

        fragments.popBackStackImmediate();
        // Main looper work left by the pop is run before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, fragments.findFragmentById(android.R.id.content));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAreScaledByTheScreenDensity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // xxhdpi is a density of 3, so 10 dp is 30 px and 2.5 dp is 7.5 px, which comes out as 8.
        assertEquals(30, ActivityUtils.dpToPx(activity, 10));
        assertEquals(8, ActivityUtils.dpToPx(activity, 2.5f));
    }

    @Test
    @Config(qualifiers = "uk")
    public void languageOfAUserOrOfTheDeviceIsResolvedToAnAppLanguage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With the device set to Ukrainian, kk resolves to ru and de to en; null falls back to the
        // device language, which also gives ru.
        assertEquals("ru", ActivityUtils.resolveLanguage(activity, "kk"));
        assertEquals("en", ActivityUtils.resolveLanguage(activity, "de"));
        assertEquals("ru", ActivityUtils.resolveLanguage(activity, null));

        Locale deviceLocale = Locale.getDefault();
        try {
            ActivityUtils.setLocale(activity, "de");
            assertEquals("de", ActivityUtils.getLocale(activity));
        } finally {
            // The default Locale is put back even if the assertion fails, so later tests see the
            // device locale.
            Locale.setDefault(deviceLocale);
        }
    }
}
