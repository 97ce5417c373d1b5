/*
 * Checks GlideHelper's guards against loading images for a dead screen, and the header
 * BasicAuthorization builds. One activity is taken through its lifecycle to destruction, with the
 * same calls checked before and after.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The image loads' helpers: no load for a dead screen, and the Basic header of protected images.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideHelperTest {

    @Test
    public void imagesLoadOnlyForALiveScreen() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        assertTrue(GlideHelper.canLoadImages(activity));
        // A ContextThemeWrapper around the activity is judged like the activity itself, valid
        // while it lives and invalid after destroy; the application context is valid and null is
        // not.
        assertTrue(GlideHelper.isContextValid(new ContextThemeWrapper(activity, 0)));
        assertTrue(GlideHelper.isContextValid(RuntimeEnvironment.getApplication()));
        assertFalse(GlideHelper.isContextValid(null));

        // Pause, stop and destroy run in the order the lifecycle requires; afterwards neither
        // check allows a load.
        controller.pause().stop().destroy();
        assertFalse(GlideHelper.canLoadImages(activity));
        assertFalse(GlideHelper.isContextValid(new ContextThemeWrapper(activity, 0)));
    }

    @Test
    public void basicAuthorizationIsTheEncodedUserAndPassword() {
        // buildHeader must return this exact value: the Basic scheme, one space, then the token
        // for this user and password.
        assertEquals("Basic YWRtaW46c2VjcmV0", new BasicAuthorization("admin", "secret").buildHeader());
    }
}
