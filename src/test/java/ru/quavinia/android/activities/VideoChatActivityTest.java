/*
 * Exercises the video chat screen through EventBus events instead of a camera. call prepares a
 * server, adds both users, logs in as the caller and starts the screen with the contact as an
 * extra. The tests read the WebView's last loaded URL, post close or block events on the default
 * bus and let pending work finish. They then check the server's record of open calls and blocks
 * and whether the screen is finishing. Every call to call reassigns server and logs in again, so
 * the last test switches the current user each time it starts a screen.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dating.mylove.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ru.quavinia.android.Screens;
import ru.quavinia.android.model.eventbus.videochat.VideoChatBlockEvent;
import ru.quavinia.android.model.eventbus.videochat.VideoChatCloseEvent;
import server.MyLoveServer;

/**
 * The video chat screen against the server stand-in, as far as it goes without a camera: the
 * call's page asked for and loaded, the call ended and the contact blocked from the events the
 * screen hears, and a call the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoChatActivityTest {

    private MyLoveServer server;

    /**
     * The login happens before the screen starts, so the call is opened as me, with contact taken
     * from the extra.
     */
    private VideoChatActivity call(String me, String contact) throws IOException {
        server = Screens.server();
        Screens.user(me, "secret", "Me");
        Screens.user(contact, "secret", "Contact");
        Screens.login(me, "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChatActivity.class).putExtra("contact", contact);
        return Screens.start(VideoChatActivity.class, intent);
    }

    @Test
    public void loadsTheCallPageAndEndsTheCallWhenTheCloseEventComes() throws IOException {
        VideoChatActivity activity = call("vanna", "vboris");
        WebView page = activity.findViewById(R.id.videochat_webview);
        // Only the shape of the URL is checked: a path ending in /videochat/ and digits, such as
        // .../videochat/42. The URL is also the assertion's message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches(".*/videochat/\\d+"));
        assertTrue(server.videoCallOpen("vanna", "vboris"));

        VideoChatCloseEvent close = new VideoChatCloseEvent();
        // The close event names the contact in message. After it is handled, the call between
        // vanna and vboris is no longer open on the server and the screen finishes.
        close.message = "vboris";
        EventBus.getDefault().post(close);
        Screens.settle();
        assertFalse(server.videoCallOpen("vanna", "vboris"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blocksTheContactWhenTheBlockEventComes() throws IOException {
        VideoChatActivity activity = call("vvera", "vgleb");
        VideoChatBlockEvent block = new VideoChatBlockEvent();
        block.userId = "vgleb";
        // The event names the contact in userId, and blocked set to true asks for a block. The
        // server then records vvera blocking vgleb.
        block.blocked = true;
        EventBus.getDefault().post(block);
        Screens.settle();
        assertTrue(server.videoBlocked("vvera", "vgleb"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aContactWhoRefusesVideoCallsClosesTheScreenWithTheServersWord() throws IOException {
        // vdina calls vegor first. Then vegor, now logged in, opens a call back and blocks vdina
        // through the event, which also finishes that screen.
        call("vdina", "vegor");
        Screens.login("vegor", "secret");
        VideoChatActivity refused = call("vegor", "vdina");
        VideoChatBlockEvent block = new VideoChatBlockEvent();
        block.userId = "vdina";
        block.blocked = true;
        EventBus.getDefault().post(block);
        Screens.settle();

        // vdina's new call is refused by the server. The screen shows the server's message as the
        // toast and closes.
        VideoChatActivity activity = call("vdina", "vegor");
        assertEquals("Пользователь не принимает видеозвонки", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(refused.isFinishing());
    }
}
