/*
 * Loads a small SVG file through GlideApp as a PictureDrawable, with SvgSoftwareLayerSetter as the
 * listener. It checks that the image view ends up with a picture 40 pixels wide drawn on a
 * software layer. The file is written to the cache directory first. Glide decodes off the main
 * thread, so the test idles the main looper in a loop until the drawable arrives or ten seconds
 * pass.
 */
package ru.quavinia.android.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The popups' SVG images through the generated GlideApp: the app's module decodes them to a
 * picture, and the listener puts the view on a software layer to draw it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLoveGlideModuleTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void releaseGlide() {
        // Glide keeps one instance for the whole process. Tearing it down after each test stops
        // its caches and setup from carrying into the next test.
        Glide.tearDown();
    }

    @Test
    public void svgImageIsShownAsAPictureOnASoftwareLayer() throws Exception {
        File svg = new File(context.getCacheDir(), "suggest.svg");
        Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
                + "<rect width=\"40\" height=\"20\" fill=\"#e91e63\"/></svg>").getBytes(StandardCharsets.UTF_8));
        ImageView imageView = new ImageView(context);

        GlideRequests requests = GlideApp.with(context);
        // override(40, 20) asks for the SVG's own size, so the intrinsic width checked below is
        // 40.
        requests.as(PictureDrawable.class).listener(new SvgSoftwareLayerSetter()).override(40, 20).load(svg).into(imageView);

        // The deadline is 10000 ms. Each pass idles the main looper so Glide's result, posted
        // there, can reach the view, then sleeps 10 ms before checking again.
        long end = System.currentTimeMillis() + 10000;
        while (!(imageView.getDrawable() instanceof PictureDrawable) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(imageView.getDrawable() instanceof PictureDrawable);
        assertEquals(40, imageView.getDrawable().getIntrinsicWidth());
        assertEquals(View.LAYER_TYPE_SOFTWARE, imageView.getLayerType());
    }
}
