/*
 * Looks up the installed Android System WebView package's version once per process and then
 * returns the cached string.
 */
package ru.quavinia.android.ui

import android.content.pm.PackageManager

object WebViewHelper {
    private const val WebViewPackageName = "com.google.android.webview"
    private var cachedWebViewVersion: String? = null
    private var webViewVersionCached = false

    //only method required to avoid retrieving web view version repetitively
    fun getWebViewVersion(packageManager: PackageManager): String? {
        // The flag is separate from the value, so a missing package, cached as null, is not looked
        // up again.
        if (webViewVersionCached) return cachedWebViewVersion
        // The result is versionName followed by versionCode in parentheses, e.g. 120.0 (1234).
        cachedWebViewVersion = try {
            val packageInfo = packageManager.getPackageInfo(WebViewPackageName, 0)
            "" + packageInfo.versionName + " (" + packageInfo.versionCode + ")"
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            null
        }
        webViewVersionCached = true
        return cachedWebViewVersion
    }
}
