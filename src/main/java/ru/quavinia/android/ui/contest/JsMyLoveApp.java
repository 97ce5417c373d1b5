/*
 * Bridges JavaScript running in a WebView to the hosting fragment, so a page can close itself,
 * share a link or show a toast. Each exposed method works through the single fragment reference
 * passed to the constructor. clearFragment drops that reference, and every bridge method reads it.
 * close picks its action from the runtime type of the fragment. share builds a plain-text send
 * intent and hands it to IntentChooserBuilder.
 */
package ru.quavinia.android.ui.contest;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.MessagesChatFragment;
import ru.quavinia.android.ui.profile.ProfileFragment;
import ru.quavinia.android.utils.IntentChooserBuilder;
import ru.quavinia.android.utils.ToastHelper;

public class JsMyLoveApp {

    /**
     * Class.toString() prefixes the name with "class ", so log lines are tagged with that full
     * string.
     */
    private static final String logTag = JsMyLoveApp.class.toString();
    private Fragment fragment;

    public JsMyLoveApp(Fragment fragment) {
        Fragment newVariable = fragment;
        this.fragment = newVariable;
    }

    public void clearFragment() {
        fragment = null;
    }

    @JavascriptInterface
    public void close() {
        Log.d(logTag, "------------> js: close()");
        // Nothing happens when the fragment is detached, apart from the log line, because the
        // branches below reach into its views or its activity.
        if (fragment.isAdded()) {
            Log.d(logTag, "---------> fragment isAdded");
            // Checks run from the most specific host to the least; any other fragment type falls
            // through to finishing the whole host activity.
            if (fragment instanceof MessagesChatFragment) {
                Log.d(logTag, "---------> call fragment.closeWebView");
                ((MessagesChatFragment) fragment).goBack();
            } else if (fragment instanceof CompetitionFragment) {
                ((CompetitionFragment) fragment).closeWebView();
            } else if (fragment instanceof ProfileFragment) {
                ((ProfileFragment) fragment).hideCompetitionFragment();
            } else {
                fragment.getActivity().finish();
            }
        } else {
            Log.d(logTag, "---------> fragment NOT isAdded !");
        }
    }

    @JavascriptInterface
    public void share(String url, String onSuccess, String onFailure) {
        Log.d(logTag, "----------> js:  share()"
                + " url (Object) = " + url
                + " | onSuccess = " + onSuccess
                + " | onFailure = " + onFailure);
        // A null url makes the call do nothing, so no chooser opens and no callback names are
        // stored.
        if (url != null) {
            String targetTitle = fragment.getContext().getString(R.string.share_link);
            // Only a CompetitionFragment host receives the two callback strings; for other hosts
            // they are logged and dropped.
            if (fragment instanceof CompetitionFragment) {
                ((CompetitionFragment) fragment).setJsCallbackName(onSuccess);
                ((CompetitionFragment) fragment).setTitleText(onFailure);
            }
            // The shared payload is the url alone, as EXTRA_TEXT with an empty subject, and the
            // chooser title comes from the share_link string resource.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            PackageManager pm = fragment.getActivity().getPackageManager();
            IntentChooserBuilder.createShareChooser(fragment, sendIntent, pm, url, targetTitle, false);
        }

    }

    @JavascriptInterface
    public void showError(String errorMessage) {
        // The three toast methods differ only in which ToastHelper style they call, and all use
        // the fragment's context.
        ToastHelper.showError(fragment.getContext(), errorMessage);
    }

    @JavascriptInterface
    public void showSuccess(String successMessage) {
        ToastHelper.showSuccess(fragment.getContext(), successMessage);
    }

    @JavascriptInterface
    public void showInfo(String infoMessage) {
        ToastHelper.showToast(fragment.getContext(), infoMessage);
    }
}
