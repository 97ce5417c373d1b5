/*
 * Builds a descriptive User-Agent string from the OS release, default locale, device, build id,
 * and this app's package name and version. getUserAgent caches the first string built and returns
 * it for the life of the process. getProductToken returns a separate fixed name/build-number token
 * and needs no context.
 */
package ru.quavinia.android.utils.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public final class UserAgentUtils {
    private static String userAgent;

    public static String getProductToken(){
        return String.format("%s/%s", "ExampleAppAndroid", Integer.valueOf(4329));
    }

    public static String buildUserAgent(Context context) {
        StringBuilder builder = new StringBuilder();

        // Example result: android os = 13; locale = en_US; device = generic; Build/TQ3A; package =
        // com.example.app/12(1.2); build_num = 4329. The device and Build parts are left out when
        // empty.
        builder.append(
                String.format(
                        "android os = %s",
                        Build.VERSION.RELEASE)
        );

        builder.append(
                String.format(
                        "; locale = %s",
                        Locale.getDefault().toString())
        );

        String devicename = Build.DEVICE;
        if (!TextUtils.isEmpty(devicename)) {
            builder.append(
                    String.format(
                            "; device = %s",
                            devicename)
            );
        }

        String buildId = Build.ID;
        if (!TextUtils.isEmpty(buildId)) {
            builder.append(
                    String.format(
                            "; Build/%s;",
                            buildId)
            );
        }

        String packageName = context.getPackageName();
        // These defaults apply when the package lookup fails: the version code then prints as /0
        // and the version name is left out.
        int versionCode = 0;
        String versionName = null;

        try {
            PackageInfo packageInfo = context.
                    getPackageManager()
                    .getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) { /* noop */ }

        if (!TextUtils.isEmpty(packageName)) {
            builder.append(
                    String.format(
                            " package = %s",
                            packageName)
            );
        }

        builder.append(
                String.format(
                        "/%s",
                        versionCode)
        );

        if (!TextUtils.isEmpty(versionName)) {
            builder.append(
                    String.format(
                            "(%s)",
                            versionName)
            );
        }

        builder.append("; build_num = ");
        // The same build number as in getProductToken, written in directly rather than read from
        // the package.
        builder.append(4329);

        return builder.toString();
    }

    /**
     * Synchronized on the class, so concurrent first calls build the string only once. Later calls
     * return the cached string whatever context they pass, but a null context still throws.
     */
    public synchronized static String getUserAgent(Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        } else if (UserAgentUtils.userAgent == null) {
            UserAgentUtils.userAgent = buildUserAgent(context);
        }

        return UserAgentUtils.userAgent;
    }
}
