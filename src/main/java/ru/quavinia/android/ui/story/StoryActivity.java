/*
 * Full-screen activity that shows the stories list starting at the story id passed by start(). It
 * hosts a StoryListFragment in R.id.content and is its OnCompleteListener: finishing a story moves
 * to the next page, and the activity closes when there is none. When the activity is recreated,
 * the fragment is found again in the fragment manager instead of being added a second time.
 */
package ru.quavinia.android.ui.story;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class StoryActivity extends BasicActivity implements StoryFragment.OnCompleteListener {

    private static final String TAG = StoryActivity.class.toString();

    private StoryListFragment storyListFragment;

    /**
     * The id travels as the "story_id" extra read in onCreate.
     */
    public static void start(Context from, final long storyId) {
        Intent intent = new Intent(from, StoryActivity.class);
        intent.putExtra("story_id", storyId);
        from.startActivity(intent);
    }

    @Override
    public void onPrevious() {
        storyListFragment.moveToPreviousPage();
    }

    @Override
    public void onCompleted() {
        if (!storyListFragment.moveToNextPage()) {
            // moveToNextPage returns false on the last page, so finishing the last story closes
            // the activity.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment is notified first, then default back handling goes on, which finishes the
        // activity unless something else takes the back press.
        storyListFragment.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_blank);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getResources().getBoolean(R.bool.only_portrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.d(TAG, "--------> onActivityCreated() - StoryActivity");
        storyListFragment = ((StoryListFragment) getSupportFragmentManager().findFragmentById(R.id.content));
        // Null only on the first creation; after a configuration change the fragment manager has
        // already restored the fragment.
        if (storyListFragment == null) {
            Log.d(TAG, "--------> create StoryFragment in StoryActivity");
            // -1 is used when the intent has no "story_id" extra.
            storyListFragment = StoryListFragment.Companion.newInstance(getIntent().getLongExtra("story_id", -1));
            ActivityUtils.addFragment(getSupportFragmentManager(),
                    R.id.content,
                    storyListFragment);
        }

    }

}
