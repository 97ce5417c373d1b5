/*
 * Registers a decoder that turns an InputStream into a PictureDrawable by parsing it as SVG and
 * recording it once into a Picture. The registry uses it only for loads that ask for
 * PictureDrawable as the resource class. A stream that fails to parse becomes an IOException, so
 * Glide reports a failed load instead of crashing.
 */
package ru.quavinia.android.glide;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.module.AppGlideModule;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's Glide module: Glide's annotation processor makes GlideApp and GlideRequests from it.
 * The popups and the competition menu load their images as PictureDrawable (they are SVG), so
 * SVG streams are decoded to PictureDrawable here.
 */
@GlideModule
public final class MyLoveGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append places this decoder after any decoder already registered for the same pair, so
        // those get the first try.
        registry.append(InputStream.class, PictureDrawable.class, new SvgDecoder());
    }

    /** An SVG document drawn once into a Picture. */
    static final class SvgDecoder implements ResourceDecoder<InputStream, PictureDrawable> {

        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            // Accepts every stream without looking inside it; data that is not SVG shows up only
            // when decode fails.
            return true;
        }

        @Override
        public Resource<PictureDrawable> decode(@NonNull InputStream source, int width, int height,
                                                @NonNull Options options) throws IOException {
            try {
                SVG svg = SVG.getFromInputStream(source);
                // The requested width and height are not used here; the Picture is recorded
                // without them.
                return new SimpleResource<>(new PictureDrawable(svg.renderToPicture()));
            } catch (SVGParseException e) {
                // Wrapping the parse error keeps decode within its declared IOException and keeps
                // the parse error as the cause.
                throw new IOException("Cannot load SVG from stream", e);
            }
        }
    }
}
