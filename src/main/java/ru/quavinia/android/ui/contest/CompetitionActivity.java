/*
 * Opens URLs whose host matches the configured domain in a CompetitionFragment inside this
 * activity, and hands any other URL to the system as a view intent. Callers use start or
 * startWithOptions, which build the intent through createIntent. onCreate reads the same extras
 * back, then either shows a toolbar titled from the intent or hides the app bar. It adds the
 * fragment only when the content container has none yet. Back presses go first to an attached
 * fragment that implements OnBackPressedListener.
 */
package ru.quavinia.android.ui.contest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Locale;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;

public class CompetitionActivity extends BaseActivity {

    private CompetitionFragment competitionFragment;

    /**
     * The host check picks the intent type. A host equal to the domain, or ending in a dot plus
     * the domain, opens this activity as single top with four extras. Any other host gets a plain
     * ACTION_VIEW intent.
     */
    public static Intent createIntent(Context context, String title, String sourceUrl, Boolean textAutoSizing, Boolean isHaveToolbar) {
        Uri uri = Uri.parse(sourceUrl);
        if (isInternalUri(uri)) {
            return new Intent(context, CompetitionActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(CompetitionFragment.EXTRA_TITLE, title)
                    .putExtra(CompetitionFragment.EXTRA_URL, sourceUrl)
                    .putExtra(CompetitionFragment.EXTRA_IS_TEXT_AUTO_SIZING, textAutoSizing)
                    .putExtra(CompetitionFragment.EXTRA_IS_HAVE_TOOLBAR, isHaveToolbar);
        } else {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(title);
        setSupportActionBar(toolbar);
        // The built-in title is turned off so the text appears only in the custom toolbar_title
        // view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * A URI with no host, such as a relative path, counts as internal. Both sides are lowercased
     * with Locale.ROOT so locale case rules cannot change the result. The dot in the suffix test
     * stops "xdomain" from matching the domain "domain", while "a.domain" still matches.
     */
    public static boolean isInternalUri(Uri uri) {
        final String authority = uri.getHost();
        final String host = AppPreferences.getInstance().getDomain();
        if (authority == null) {
            return true;
        }
        final String normalizedAuthority = authority.toLowerCase(Locale.ROOT);
        final String normalizedHost = host.toLowerCase(Locale.ROOT);
        return normalizedAuthority.equals(normalizedHost)
                || normalizedAuthority.endsWith("." + normalizedHost);
    }

    public static void start(Context context, String title, String sourceUrl) {
        // Both options are false here, so the fragment gets no toolbar and no text auto-sizing.
        context.startActivity(createIntent(context, title, sourceUrl, false, false));
    }

    public static void startWithOptions(Context context, String title, String sourceUrl, Boolean textAutoSizing, Boolean isHaveToolbar) {
        context.startActivity(createIntent(context, title, sourceUrl, textAutoSizing, isHaveToolbar));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.competition_activity_title);
    }

    @Override
    public void onBackPressed() {

        OnBackPressedListener childOnBackPressedListener = null;
        // Only the first matching fragment receives the event. When one exists,
        // super.onBackPressed is skipped, so that listener must close or pop the screen itself if
        // that is wanted.
        for(Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnBackPressedListener) {
                childOnBackPressedListener = (OnBackPressedListener) fragment;
                break;
            }
        }

        if (childOnBackPressedListener != null) {
            childOnBackPressedListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        String title = intent.getStringExtra(CompetitionFragment.EXTRA_TITLE);
        // A missing title becomes an empty string, so setupToolbar and newInstance never receive
        // null.
        title = title == null ? "" : title;
        Boolean isHaveToolbar = intent.getBooleanExtra(CompetitionFragment.EXTRA_IS_HAVE_TOOLBAR, false);

        // The toolbar or the hidden app bar is set up on every create, a restored one included.
        if (isHaveToolbar) {
            setupToolbar(title);
        } else {
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            appBarLayout.setVisibility(View.GONE);
        }
        // After recreation the fragment manager restores the fragment, so a non-null lookup
        // prevents adding a second copy on top of it.
        competitionFragment = (CompetitionFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (competitionFragment == null) {
            String url = intent.getStringExtra(CompetitionFragment.EXTRA_URL);
            url = url == null ? "" : url;
            // createIntent never sets EXTRA_USER, so for intents built by this class the login is
            // empty.
            String userLogin = intent.getStringExtra(CompetitionFragment.EXTRA_USER);
            userLogin = userLogin == null ? "" : userLogin;
            Boolean textAutoSizing = intent.getBooleanExtra(CompetitionFragment.EXTRA_IS_TEXT_AUTO_SIZING, false);

            competitionFragment = CompetitionFragment.newInstance(title, url, userLogin, textAutoSizing, isHaveToolbar);
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content,
                    competitionFragment);
        }
    }

    /**
     * Fragments implement this to take over back handling from the activity.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
