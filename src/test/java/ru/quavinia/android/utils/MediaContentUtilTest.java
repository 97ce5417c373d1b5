/*
 * Tests two parts of MediaContentUtil. The first is calculateInSampleSize, fed only the outWidth
 * and outHeight that a bounds-only decode fills in. The second is path lookup: a file URI yields
 * its path, while a content URI with no file gives null from getPath and is copied into the cache
 * directory by getPathAlternative.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A picked picture's file and the sampling of a large picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaContentUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void largePicturesAreSampledByPowersOfTwoDownToTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 against 300x300 gives 8. That leaves 500x375, still at least the request,
        // while 16 would give 250x187, below it.
        assertEquals(8, MediaContentUtil.calculateInSampleSize(options, 300, 300));
        options.outWidth = 640;
        options.outHeight = 480;
        // 640x480 against 300x300 gives 1, since halving once would leave a height of 240, under
        // 300.
        assertEquals(1, MediaContentUtil.calculateInSampleSize(options, 300, 300));
        // A request larger than the picture never enlarges it: the factor stays 1.
        assertEquals(1, MediaContentUtil.calculateInSampleSize(options, 1000, 1000));
    }

    @Test
    public void aPictureWithoutAFilePathIsCopiedIntoTheCache() throws Exception {
        assertEquals("/sdcard/DCIM/photo.jpg", MediaContentUtil.getPath(context, Uri.parse("file:///sdcard/DCIM/photo.jpg")));

        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        // A gallery content URI has no file path for getPath to return.
        assertNull(MediaContentUtil.getPath(context, picked));
        byte[] picture = "picture bytes".getBytes(StandardCharsets.UTF_8);
        // Robolectric's content resolver now serves these bytes when the picked URI is opened.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));

        String copy = MediaContentUtil.getPathAlternative(context, picked);
        // The copy is a file directly under the cache directory and holds the same bytes.
        assertEquals(context.getCacheDir(), new File(copy).getParentFile());
        assertEquals("picture bytes", new String(Files.readAllBytes(new File(copy).toPath()), StandardCharsets.UTF_8));
    }
}
