/*
 * Shows a competition page in a fragment, or sends links outside the portal to another app. start
 * parses the link: an internal one opens this screen with SINGLE_TOP and the title and URL as
 * extras, and any other one goes out as an ACTION_VIEW intent. onCreate adds the fragment only on
 * a fresh start, and onNewIntent swaps in a new one when this screen is already on top. Back
 * presses go first to any fragment that implements OnBackPressedListener.
 */
package ru.quavinia.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.CompetitionFragment;
import ru.quavinia.android.utils.ActivityUtils;

public class CompetitionActivity extends NavigationDrawerActivity {

    /**
     * Holds the fragment built from the latest intent. Only onCreate on a fresh start and
     * onNewIntent assign it.
     */
    private CompetitionFragment competitionFragment;

    @Override
    protected String getScreenTitle() {
        return getString(R.string.competition_activity_title);
    }

    @Override
    public void onBackPressed() {
        // Takes the first attached fragment that implements the listener. When one exists, the
        // default back action is skipped entirely, so that fragment decides whether the screen
        // closes.
        CompetitionActivity.OnBackPressedListener onBackPressedListener = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CompetitionActivity.OnBackPressedListener) {
                onBackPressedListener = (CompetitionActivity.OnBackPressedListener) fragment;
                break;
            }
        }

        if (onBackPressedListener != null) {
            onBackPressedListener.handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent intent = getIntent();
        String title = intent.getStringExtra("competition_title");
        // A missing extra becomes an empty string, so the fragment never gets null. start never
        // sets user_login, so a screen opened through it gets an empty login.
        if (title == null) {
            title = "";
        }
        String sourceUrl = intent.getStringExtra("source_url");
        if (sourceUrl == null) {
            sourceUrl = "";
        }
        String userLogin = intent.getStringExtra("user_login");
        if (userLogin == null) {
            userLogin = "";
        }
        // On recreation from saved state the restored fragment is kept.
        if (savedInstanceState == null) {
            competitionFragment = CompetitionFragment.newInstance(title, sourceUrl, userLogin);
            ActivityUtils.addFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, competitionFragment);
        }
    }

    /** A new internal link for this screen on top (SINGLE_TOP) replaces the one shown. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest link rather than the one that
        // first started the activity.
        setIntent(intent);
        String title = intent.getStringExtra("competition_title");
        String sourceUrl = intent.getStringExtra("source_url");
        String userLogin = intent.getStringExtra("user_login");
        competitionFragment = CompetitionFragment.newInstance(title == null ? "" : title,
                sourceUrl == null ? "" : sourceUrl, userLogin == null ? "" : userLogin);
        ActivityUtils.replaceFragment(getSupportFragmentManager(), ru.quavinia.android.R.id.content, competitionFragment);
    }

    @Deprecated
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CompetitionActivity.class);
        return intent;
    }

    public static void start(Activity activity, String title, String sourceUrl) {
        // For example, a link whose host is Shop.portal.example opens inside the app, while a link
        // to any other host is passed to whichever app handles ACTION_VIEW.
        Uri uri = Uri.parse(sourceUrl);
        if(isInternalUrl(uri)) {
            activity.startActivity(new Intent(activity, CompetitionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("competition_title", title)
                    .putExtra("source_url", sourceUrl));
        } else
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // Relative links (no host) are treated as internal too
    public static boolean isInternalUrl(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return true;
        }
        // Lower-casing with Locale.ROOT makes the match ignore case under any device locale. The
        // host must be the bare domain or end with the dotted suffix, so myportal.example fails
        // both checks.
        String normalizedHost = host.toLowerCase(java.util.Locale.ROOT);
        return normalizedHost.equals("portal.example") || normalizedHost.endsWith(".portal.example");
    }

    public interface OnBackPressedListener {
        void handleBackPress();
    }
}
