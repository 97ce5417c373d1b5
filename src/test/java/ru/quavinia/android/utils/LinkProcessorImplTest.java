/*
 * Checks that LinkProcessorImpl turns web paths into native screen launches: each path goes to
 * processPath, and the Intent started on top is compared by its component's class name. A path no
 * rule knows is expected to return false.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import ru.quavinia.android.ui.wallet.CashActivity;

/** The web app's links opened as the native screens they name. */
@RunWith(RobolectricTestRunner.class)
public class LinkProcessorImplTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen that the link opened on top (the code may stack the main screen below it). */
    private Intent opened(LinkProcessor links, boolean updateBackStack, String path) {
        links.processPath(updateBackStack, path, null);
        Intent top = shadowOf(app).getNextStartedActivity();
        // Empties the remaining launches, such as a main screen stacked below, so they are not
        // read as the next link's screen.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return top;
    }

    @Test
    public void eachLinkOpensItsScreen() throws ReflectiveOperationException {
        Screens.forgetLinkProcessor();
        LinkProcessor links = LinkProcessorImpl.getInstance(app);

        assertEquals(ChatActivity.class.getName(), opened(links, true, "/chat/maria/").getComponent().getClassName());
        Intent mutual = opened(links, true, "/sympathy/mutual/");
        assertEquals(SympathyListsActivity.class.getName(), mutual.getComponent().getClassName());
        // The mutual list is told apart by its type extra. The value here must be 2; 0 is the
        // default read back, so a missing extra fails the test.
        assertEquals(2, mutual.getIntExtra("type", 0));
        assertEquals(CashActivity.class.getName(), opened(links, true, "/cash/").getComponent().getClassName());

        // With updateBackStack false and an unknown path, processPath reports false. Nothing is
        // asserted about launches here.
        assertFalse(links.processPath(false, "/no/such/page/", null));
    }
}
