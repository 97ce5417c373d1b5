/*
 * Hosts ProfilePropertyEditFragment for editing a profile's properties. start flattens the Profile
 * into separate extras, and onCreate reads them back under the same keys to build the fragment on
 * first creation. The keys differ from the getters they come from, so both methods must change
 * together.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.fragments.ProfilePropertyEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.ui.common.BaseActivity;

public class ProfilePropertyEditActivity extends BaseActivity {
    /**
     * Copies the movies into a new ArrayList, so the data extra is an empty list rather than null
     * when the profile has none. The sports list is passed as is and may be null.
     */
    public static void start(Fragment fragment, Profile profile, String login, int requestCode) {
        ArrayList<String> movies = new ArrayList<>();
        if (profile.getMovies() != null) {
            for (String movie : profile.getMovies()) {
                movies.add(movie);
            }
        }

        Intent intent = new Intent(fragment.getContext(), ProfilePropertyEditActivity.class);
        // Key mapping used by onCreate: data holds movies, animals holds sports, other holds
        // music, animal_other holds games, firm holds age, model holds income.
        intent.putStringArrayListExtra("data", movies);
        intent.putStringArrayListExtra("animals", profile.getSports());
        intent.putExtra("other", profile.getMusic());
        intent.putExtra("animal_other", profile.getGames());
        intent.putExtra("login", login);
        intent.putExtra("firm", profile.getAge());
        intent.putExtra("model", profile.getIncome());

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override protected String getTitleText() {
        return getString(R.string.edit_properties);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // This puts the fragment in place on first creation only; after recreation the restored one is kept.
        if (savedInstanceState != null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Arguments follow newInstance's order: the two lists, the two strings, the login, then
        // the two ints. getIntExtra yields 0 when a key is missing or was not stored as an int.
        ProfilePropertyEditFragment fragment = ProfilePropertyEditFragment.newInstance(
                intent.getStringArrayListExtra("data"),
                intent.getStringArrayListExtra("animals"),
                intent.getStringExtra("other"),
                intent.getStringExtra("animal_other"),
                intent.getStringExtra("login"),
                intent.getIntExtra("firm", 0),
                intent.getIntExtra("model", 0));
        ft.replace(R.id.content, fragment);
        ft.commit();
    }
}
