/*
 * Stand-in for MediaLoader (not served by any registry), the media cache that the stories' podcast
 * player plays through. getProxyUrl hands back the cached copy once it is on disk; until then the
 * player streams the original URL while a background copy is written to the app's cache.
 */
package com.vincan.medialoader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaLoader {

    private static MediaLoader instance;

    private final File cacheDir;
    private final Set<String> loading = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "media");
    }

    public static synchronized MediaLoader getInstance(Context context) {
        if (instance == null) {
            instance = new MediaLoader(context.getApplicationContext());
        }
        return instance;
    }

    /** The cached file's URI when the media is on disk, else the URL itself (and it is cached meanwhile). */
    public synchronized String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.isFile()) {
            return Uri.fromFile(file).toString();
        }
        if (loading.add(url)) {
            executor.execute(() -> download(url, file));
        }
        return url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).isFile();
    }

    private File cacheFile(String url) {
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private void download(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (!part.renameTo(file)) {
                part.delete();
            }
        } catch (IOException e) {
            part.delete();
        } finally {
            synchronized (this) {
                loading.remove(url);
            }
        }
    }
}
