/*
 * Screen that edits the chat filter through three DataDroid requests sent with
 * MyLoveRequestManager. onCreate binds the boxes and age fields and calls load, whose answer fills
 * the views through show. save builds a new FilterSetting from the views and sends it, and reset
 * sends its request and then calls load again. The loaded filter is kept in a field so that save
 * can carry over the values this screen does not edit.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.object.FilterSetting;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Who may write to the user (messages/filter): the chat filter that the contacts and folders lists
 * open. Loads it (800), saves the boxes and ages (801) and resets it (802). FilterSetting keeps the
 * filter's fields under its own names, as ChatFilterSettingsReader fills them: onlineOnly is sex_b,
 * withPhoto sex_g, newOnly searched_b, verifiedOnly searched_g, hidden with_photo, notifications
 * after_gift, showOnMap after_sympathy, premium block_comments; the place ids stay as loaded.
 */
public class ChatFilterActivity extends BaseActivity {

    /**
     * The last filter the server returned or this screen saved; null before load finishes or when
     * the answer has none, in which case save sends -1 for each place id.
     */
    private FilterSetting filter;
    private CheckBox sexB, sexG, searchedB, searchedG, withPhoto, afterGift, afterSympathy, blockComments;
    private EditText ageFrom, ageTo;

    @Override
    protected String getScreenTitle() {
        return getString(R.string.chat_filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_filter);
        sexB = findViewById(R.id.filter_sex_b);
        sexG = findViewById(R.id.filter_sex_g);
        searchedB = findViewById(R.id.filter_searched_b);
        searchedG = findViewById(R.id.filter_searched_g);
        withPhoto = findViewById(R.id.filter_with_photo);
        afterGift = findViewById(R.id.filter_after_gift);
        afterSympathy = findViewById(R.id.filter_after_sympathy);
        blockComments = findViewById(R.id.filter_block_comments);
        ageFrom = findViewById(R.id.filter_age_from);
        ageTo = findViewById(R.id.filter_age_to);
        // The buttons work as soon as the screen shows, even before the load answer has arrived.
        findViewById(R.id.filter_save).setOnClickListener(v -> save());
        findViewById(R.id.filter_reset).setOnClickListener(v -> reset());
        load();
    }

    private void load() {
        MyLoveRequestManager.getInstance(this).execute(new Request(800), new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // A missing "filter" key sets the field to null and leaves the views as they were.
                filter = resultData.getParcelable("filter");
                if (filter != null) {
                    show(filter);
                }
            }
        });
    }

    /**
     * Copies each FilterSetting getter onto its box as the class comment pairs them, and writes
     * the ages as plain numbers, e.g. 18 becomes "18".
     */
    private void show(FilterSetting f) {
        sexB.setChecked(f.isOnlineOnly());
        sexG.setChecked(f.isWithPhoto());
        searchedB.setChecked(f.isNewOnly());
        searchedG.setChecked(f.isVerifiedOnly());
        withPhoto.setChecked(f.isHidden());
        afterGift.setChecked(f.isNotifications());
        afterSympathy.setChecked(f.isShowOnMap());
        blockComments.setChecked(f.isPremium());
        ageFrom.setText(String.valueOf(f.getMinAge()));
        ageTo.setText(String.valueOf(f.getMaxAge()));
    }

    private void save() {
        // Only emptiness is checked; the texts then go to Integer.parseInt as they are.
        if (TextUtils.isEmpty(ageFrom.getText()) || TextUtils.isEmpty(ageTo.getText())) {
            ToastHelper.showError(this, R.string.chat_filter_age_required);
            return;
        }
        // The three place ids are not shown on this screen, so they come back unchanged from the
        // loaded filter: minDistance as country, maxDistance as region and sortType as city.
        int country = filter == null ? -1 : filter.getMinDistance();
        int region = filter == null ? -1 : filter.getMaxDistance();
        int city = filter == null ? -1 : filter.getSortType();
        FilterSetting edited = new FilterSetting(Integer.parseInt(ageFrom.getText().toString()),
                Integer.parseInt(ageTo.getText().toString()), sexB.isChecked(), sexG.isChecked(),
                searchedB.isChecked(), searchedG.isChecked(), country, region, city, afterGift.isChecked(),
                withPhoto.isChecked(), afterSympathy.isChecked(), blockComments.isChecked());
        Request request = new Request(801);
        request.put("filter", edited);
        MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // The field takes the edited values only once the request has finished; the
                // confirmation toast then shows and the screen closes.
                filter = edited;
                ToastHelper.showToastRes(ChatFilterActivity.this, R.string.data_has_been_changed);
                finish();
            }
        });
    }

    private void reset() {
        MyLoveRequestManager.getInstance(this).execute(new Request(802), new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // Loads again with request 800 so that the views show the values the server holds
                // after the reset.
                load();
            }
        });
    }
}
