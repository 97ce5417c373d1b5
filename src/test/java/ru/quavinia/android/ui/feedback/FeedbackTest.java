/*
 * Covers help: choosing a category, sending a message as a signed-in user or without a session,
 * and sending a photo confirmation. Helpers write a small PNG to use as the picked image, find
 * list rows, read the last feedback the server received, and submit the form. Every submit,
 * whether it fails validation or succeeds, ends in a toast, so submit waits for a new one.
 * Assertions then compare the latest toast and the server's record of sent feedback.
 */
package ru.quavinia.android.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import ru.quavinia.android.Screens;
import ru.quavinia.android.object.FeedbackCategory;
import server.MyLoveServer;

/** Help: the categories, a message sent with or without a photo and a session, and the photo confirmation. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static File picture(Activity activity) throws Exception {
        File picture = new File(activity.getCacheDir(), "feedback.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 40 by 40 bitmap saved as PNG; PNG is lossless, so the quality of 100 has no
            // effect. Every call overwrites the same cache file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The list's row that shows the text. */
    static android.view.View row(RecyclerView list, String text) {
        android.view.View view = Screens.find(list, text);
        while (view.getParent() != list) view = (android.view.View) view.getParent();
        return view;
    }

    private static JsonObject lastSent(MyLoveServer server) {
        List<JsonObject> sent = server.feedbackSent();
        // Returns null when nothing has been sent yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static void submit(Activity activity) {
        // The toast count is taken before the click, so a toast left over from an earlier step
        // does not end the wait.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.submit).performClick();
        Screens.until(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void aSignedInUserGetsTheFormWithoutNameAndAddressAndTheMessageGoesWithAPhoto() throws Exception {
        Screens.user("fedor", "secret", "Fedor");
        Screens.login("fedor", "secret");
        MyLoveServer server = Screens.server();
        FeedbackCategoriesActivity categories = Screens.start(FeedbackCategoriesActivity.class,
                FeedbackCategoriesActivity.createIntent(RuntimeEnvironment.getApplication()));
        RecyclerView list = categories.findViewById(R.id.feedback_groups);
        // Categories load asynchronously, so the wait lasts until the adapter has rows.
        Screens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, "A payment did not arrive").performClick();
        Intent form = shadowOf(categories).getNextStartedActivityForResult().intent;
        assertEquals(FeedbackSendActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("20", ((FeedbackCategory) form.getParcelableExtra("category")).getTitle());

        // the login marked the session as signed in: no name or address is asked for
        FeedbackSendActivity send = Screens.start(FeedbackSendActivity.class, form);
        assertEquals(android.view.View.GONE, send.findViewById(R.id.noauth_form).getVisibility());
        int before = server.feedbackSent().size();
        submit(send);
        assertEquals(send.getString(R.string.input_message_text), ShadowToast.getTextOfLatestToast());
        // With no message, only a toast appears and nothing reaches the server.
        assertEquals(before, server.feedbackSent().size());

        // The storage permission is granted before the click, so the click records the picker
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        send.findViewById(R.id.photo).performClick();
        Intent picker = shadowOf(send).getNextStartedActivityForResult().intent;
        // Delivers the PNG's file URI as the picker's result, as a picked image would be.
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(send))));
        // Lets the form finish handling the picked image before the message is typed.
        Screens.settle();
        ((EditText) send.findViewById(R.id.message)).setText("Paid on Monday, 100 coins");
        submit(send);
        Screens.until(send::isFinishing);

        JsonObject sent = lastSent(server);
        assertEquals("A payment did not arrive", sent.get("category_name").getAsString());
        assertEquals("Paid on Monday, 100 coins", sent.get("message").getAsString());
        // A positive file size shows that the photo went along, and a positive user_id shows that
        // the signed-in user went along.
        assertTrue(sent.get("file_size").getAsInt() > 0);
        assertTrue(sent.get("user_id").getAsLong() > 0);
        assertEquals(send.getString(R.string.feedback_was_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTurnedFormKeepsTheTypedMessage() throws Exception {
        Screens.user("fedya", "secret", "Fedya");
        Screens.login("fedya", "secret");
        ActivityController<FeedbackSendActivity> form = Robolectric.buildActivity(FeedbackSendActivity.class,
                FeedbackSendActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("category_id", "20")).setup();
        Screens.settle();
        ((EditText) form.get().findViewById(R.id.message)).setText("Paid on Monday");

        // recreate rebuilds the activity as a configuration change would, so the message must come
        // back through the saved state.
        form.recreate();
        Screens.settle();
        assertEquals("Paid on Monday", ((EditText) form.get().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void withoutASessionTheFormAsksForANameAndAnAddress() throws Exception {
        MyLoveServer server = Screens.server();
        // Built by hand because no categories screen runs before this form.
        FeedbackCategory category = new FeedbackCategory();
        category.setTitle("10");
        category.setDescription("I cannot log in");
        category.setHint("Tell us what happens when you log in");
        category.setCode("textarea");
        FeedbackSendUnauthActivity send = Screens.start(FeedbackSendUnauthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackSendUnauthActivity.class).putExtra("category", category));
        ((EditText) send.findViewById(R.id.message)).setText("The password is refused");

        // Each submit stops at the first field that fails: a missing address, then a malformed
        // one, then a missing name; only when all pass does the message go.
        submit(send);
        assertEquals(send.getString(R.string.input_email), ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.email)).setText("not-an-address");
        submit(send);
        assertEquals(send.getString(R.string.input_correct_email), ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.email)).setText("guest@example.com");
        submit(send);
        assertEquals(send.getString(R.string.input_your_name), ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.login)).setText("Guest");
        submit(send);
        Screens.until(send::isFinishing);
        JsonObject sent = lastSent(server);
        assertEquals("guest@example.com", sent.get("email").getAsString());
        assertEquals("Guest", sent.get("uname").getAsString());
        // Without a session, the message is sent with user_id 0.
        assertEquals(0, sent.get("user_id").getAsLong());
    }

    @Test
    public void aConfirmationPhotoIsSentAndItsStatusShown() throws Exception {
        Screens.user("fbgleb", "secret", "Gleb");
        Screens.login("fbgleb", "secret");
        MyLoveServer server = Screens.server();
        PhotoConfirmationActivity activity = Screens.start(PhotoConfirmationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoConfirmationActivity.class).putExtra("category_id", "83"));

        submit(activity);
        // Submitting before choosing a photo only shows choose_photo.
        assertEquals(activity.getString(R.string.choose_photo), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an app that answers ACTION_IMAGE_CAPTURE, so the photo click has a camera to
        // offer.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.findViewById(R.id.photo).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result is delivered to the intent that the click started, with the same PNG as the
        // picked file.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(activity))));
        submit(activity);
        assertEquals(activity.getString(R.string.feedback_was_sent), ShadowToast.getTextOfLatestToast());
        // Category 83 is sent under the name Confirm my photos.
        assertEquals("Confirm my photos", lastSent(server).get("category_name").getAsString());

        // The server approves the photo, and a fresh screen then loads the new status.
        server.moderateVerifyPhoto("fbgleb", true);
        PhotoConfirmationActivity again = Screens.start(PhotoConfirmationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoConfirmationActivity.class).putExtra("category_id", "83"));
        TextView status = again.findViewById(R.id.accept);
        Screens.until(() -> status.getText().toString().endsWith(again.getString(R.string.photo_has_been_verified)));
    }
}
