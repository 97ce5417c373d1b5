/*
 * Hosts another user's profile, identified by a login extra and an optional source extra that are
 * passed to ProfileFragment. Back presses are forwarded to the fragment, which then decides how to
 * leave; without a fragment the activity handles back itself.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.ui.common.BasicActivity;

public class ProfileAlienActivity extends BasicActivity {

    /**
     * Built from the class's toString, so the tag carries the "class " prefix before the full
     * name.
     */
    private final String tag = ProfileAlienActivity.class.toString();

    public static Intent createIntent(Context context, String login, String source) {
        return new Intent(context, ProfileAlienActivity.class)
                .putExtra("login", login)
                .putExtra("source", source);

    }

    public static void start(Context context, String login, String source, Bundle options) {
        Intent start = createIntent(context, login, source);
        // options, such as a transition bundle, are passed through ContextCompat.startActivity.
        ContextCompat.startActivity(context, start, options);
    }

    public static void startForResult(Fragment fragment, String login, String source, int requestCode) {
        Context context = fragment.getContext();
        Intent start = createIntent(context, login, source);
        fragment.startActivityForResult(start, requestCode);
    }

    @Override
    public void onBackPressed() {
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        Log.d(tag, "-------------> onBackPressed()");
        // The fragment's own onBackPressed replaces the default behaviour; super runs only when no
        // fragment is present, followed by finishAfterTransition.
        if (profileFragment != null) {
            profileFragment.onBackPressed();
        } else {
            Log.e(tag, "--------------> onBackPressed FAILED ! ProfileFragment is null !");
            super.onBackPressed();
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (profileFragment == null) {
            Intent intent = getIntent();
            // Without a login extra no fragment is added and the container stays empty.
            if (intent != null && intent.hasExtra("login")) {
                String login = intent.getStringExtra("login");

                // A source extra picks newInstanceWithSource; otherwise the fragment is built from
                // the login alone.
                if (intent.hasExtra("source")) {
                    String source = intent.getStringExtra("source");
                    profileFragment = ProfileFragment.newInstanceWithSource(login, source);
                } else {
                    profileFragment = ProfileFragment.newInstance(login);
                }
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content, profileFragment);
                ft.commit();
            }
        }

        // Runs on every creation, including after recreation, so the object from
        // Realplexer.getInstance is handed this activity's current fragment manager.
        Realplexer.getInstance(this, getSupportFragmentManager()).setFragmentManager(getSupportFragmentManager());
    }
}
