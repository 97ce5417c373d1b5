/*
 * Inflates its form into the base layout's content view, loads the current settings and only then
 * enables Save. save parses both ages and builds a new SympathySettings that copies every other
 * field from the loaded one. On success it shows a toast, sets RESULT_OK and finishes; errors only
 * show a message and leave the screen open.
 */
package ru.quavinia.android.ui.sympathy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.Injection;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySettings;

/**
 * Whom the sympathy page offers: the age range (the place and targets are kept as they are);
 * saved to the server, and the caller told by RESULT_OK.
 */
public class SympathySettingsActivity extends BaseActivity {

    private SympathyRepository repository;
    /**
     * The last settings loaded successfully; their place and target fields are carried into each
     * save.
     */
    private SympathySettings settings;
    private EditText ageFromView;
    private EditText ageToView;

    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), SympathySettingsActivity.class), requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.sympathy_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_sympathy_settings, findViewById(R.id.content), true);
        ageFromView = findViewById(R.id.age_from);
        ageToView = findViewById(R.id.age_to);
        View saveButton = findViewById(R.id.apply);
        // Stays disabled until a successful load, because save reads fields of settings; a failed
        // load leaves it off.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(v -> save());

        repository = Injection.provideSympathyRepository();
        repository.getSettings().observe(this, result -> {
            if (result == null || result.status == Resource.Status.LOADING) {
                return;
            }
            if (result.status == Resource.Status.SUCCESS && result.data != null) {
                settings = result.data;
                // A null age shows as an empty field, which save then refuses until it is filled
                // in.
                ageFromView.setText(settings.getAgeFrom() == null ? "" : String.valueOf(settings.getAgeFrom()));
                ageToView.setText(settings.getAgeTo() == null ? "" : String.valueOf(settings.getAgeTo()));
                saveButton.setEnabled(true);
            } else {
                ToastHelper.showError(this, result.message == null ? getString(R.string.error_connection) : result.message);
            }
        });
    }

    private void save() {
        Integer ageFrom = parseAge(ageFromView);
        Integer ageTo = parseAge(ageToView);
        // Both ages must be present and digits only; otherwise a toast is shown and no request is
        // sent.
        if (ageFrom == null || ageTo == null) {
            ToastHelper.showError(this, R.string.age_required);
            return;
        }
        SympathySettings changed = new SympathySettings(ageFrom, ageTo, settings.getPlaceCountry(), settings.getPlaceRegion(),
                settings.getPlaceCity(), settings.getPlaceMetro(), settings.getStarget(), settings.getTarget());
        // Each tap observes a fresh LiveData. LOADING and null are ignored, so the screen stays
        // open until SUCCESS or ERROR arrives.
        repository.updateSettings(changed).observe(this, result -> {
            if (result == null) {
                return;
            }
            if (result.status == Resource.Status.SUCCESS) {
                ToastHelper.showToastRes(this, R.string.settings_was_changed);
                setResult(Activity.RESULT_OK);
                finish();
            } else if (result.status == Resource.Status.ERROR) {
                ToastHelper.showError(this, result.message == null ? getString(R.string.error_connection) : result.message);
            }
        });
    }

    private static Integer parseAge(EditText view) {
        // The text is trimmed first, so " 25 " parses as 25. A sign or a decimal point fails
        // isDigitsOnly and yields null, as with "-5" or "25.5".
        String text = view.getText().toString().trim();
        return TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text) ? null : Integer.valueOf(text);
    }
}
