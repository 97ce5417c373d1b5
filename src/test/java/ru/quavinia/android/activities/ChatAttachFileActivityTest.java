/*
 * Tests the chat attachment screen. setUp makes a fresh pair of users, signs in as the first and
 * starts the screen for the second, which opens a chooser at once. pick() answers that chooser
 * with a URI and settles; the tests then tap send and check the result code, the message extra
 * handed back and the messages the server stored between the two users. A cancelled chooser closes
 * the screen with RESULT_CANCELED, and a URI whose stream fails is refused with toasts and nothing
 * is sent.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import ru.quavinia.android.Screens;
import ru.quavinia.android.utils.AppPreferences;
import server.MyLoveServer;

/**
 * The chat's attachment screen: a picked picture uploaded to the contact (request 315 for a file,
 * 316 for a cloud photo's address) and the sent message handed back to the caller; a cancelled
 * pick closes it; a pick that can't be read is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachFileActivityTest {

    /**
     * Static so it keeps counting across this class's tests, giving each test new logins.
     */
    private static int round;
    private MyLoveServer server;
    private String me;
    private String contact;
    private long contactId;
    private ChatAttachFileActivity activity;
    private Intent chooser;

    @Before
    public void setUp() throws IOException {
        server = Screens.server();
        // The first test gets attanna1 and attmaria1, the second attanna2 and attmaria2, so
        // messages from an earlier test never count.
        me = "attanna" + ++round;
        contact = "attmaria" + round;
        Screens.user(me, "secret", "Anna");
        // Registered on the server directly because its id builds the avatar address; a repeated
        // login would throw here.
        contactId = server.registerUser(contact, "secret", "Maria");
        Screens.login(me, "secret");
        activity = Screens.start(ChatAttachFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatAttachFileActivity.class).putExtra("contact", contact));
        // the screen opens the picker at once
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    private void pick(Uri picked) {
        // The picked address travels as the result intent's data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Screens.settle();
    }

    private File picture() throws IOException {
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 40 PNG in the screen's cache folder is enough for a readable picture.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void sendAndExpectTheMessageBack() {
        activity.findViewById(R.id.send).performClick();
        // Waits until the screen finishes, which comes after the upload's reply.
        Screens.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra("message"));
        // Exactly one message must be stored, listed by the server as (photo).
        assertEquals(List.of("(photo)"), server.messages(me, contact));
    }

    @Test
    public void aPickedPictureIsUploadedAndHandedBack() throws IOException {
        pick(Uri.fromFile(picture()));
        sendAndExpectTheMessageBack();
    }

    @Test
    public void aCloudPhotoIsSentByItsAddress() {
        // An address on the local server, so the screen can send the photo by its URL.
        String avatar = AppPreferences.getInstance().getServerUrl() + "/img/avatar/" + contactId + "_180.png";
        // The encoded avatar address is the URI's last segment.
        pick(Uri.parse("content://com.google.android.apps.photos.content/-1/1/" + Uri.encode(avatar)));
        sendAndExpectTheMessageBack();
    }

    @Test
    public void aCancelledPickClosesTheScreen() {
        // A cancel carries no data, and the screen must finish without the looper being settled.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPickThatCantBeReadIsNotSent() {
        Uri unreadable = Uri.parse("content://ru.quavinia.nowhere/photo/1");
        // the provider fails to read it, as a picker's file that is gone
        shadowOf(activity.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        });
        pick(unreadable);
        assertEquals(activity.getString(R.string.incorrect_file_try_other), ShadowToast.getTextOfLatestToast());
        // After the refused pick there is no photo, so send asks for one and nothing reaches the
        // server.
        activity.findViewById(R.id.send).performClick();
        Screens.settle();
        assertEquals(activity.getString(R.string.choose_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.messages(me, contact).isEmpty());
    }
}
