package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.dating.mylove.R;

import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.utils.AppPreferences;

/**
 * Base activity class for main screens.
 * <p>
 * Provides some common behaviour (Toolbar initialization, Up navigation).
 */
public abstract class BaseActivity extends BasicActivity {

    private ProgressBar progressBar;
    private TextView toolbarTitle;

    /**
     * Subclasses may swap the layout, but it must still contain toolbar, progress and
     * toolbar_title, which onCreate looks up.
     */
    protected int getContentLayout() {
        return R.layout.activity_with_toolbar;
    }

    protected abstract String getTitleText();

    public void setTitlePadding(boolean withToolbar, boolean withBottomPadding) {
        // The start inset leaves room for the toolbar's navigation icon. The end inset is wider
        // when bottom padding is requested.
        int start = withToolbar ? getResources().getDimensionPixelSize(R.dimen.base_56dp) : 0;
        int end = getResources().getDimensionPixelSize(
                withBottomPadding ? R.dimen.base_72dp : R.dimen.base_16dp
        );
        ViewCompat.setPaddingRelative(toolbarTitle, start, 0, end, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentLayout());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // the title is shown in toolbar_title (setTitle below), not as the toolbar's own title too
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressBar = findViewById(R.id.progress);
        toolbarTitle = findViewById(R.id.toolbar_title);
        // Goes through the override below, so toolbarTitle must already be found at this point.
        setTitle(getTitleText());

        if (AppPreferences.getInstance().isLoggedIn()) {
            // Only rebinds a Realplexer that is already running, so its dialogs use this
            // activity's fragment manager. It is never started here.
            if (Realplexer.isRunning()) {
                Realplexer realplexer = Realplexer.getInstance(this, getSupportFragmentManager());
                realplexer.setFragmentManager(getSupportFragmentManager());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply finishes the activity instead of navigating to a parent.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom title view instead of the action bar title. A fragment restored
        // after a rotation calls this before onCreate has found the view; onCreate then sets it.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }
}
