/*
 * Loads the two privacy flags once in onCreate and shows them with the switch listeners detached.
 * Any later change sends both current values in one request. While a load or save is in flight,
 * both switches are disabled and the progress view is shown. On an error answer or a network
 * failure, show restores the switch the user touched to its former state, again without firing the
 * listener. All requests go into one CompositeDisposable, which is cleared when the activity is
 * destroyed.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.dating.mylove.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ru.quavinia.android.Injection;
import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Privacy settings (settings/privacy): whether the user is shown in search, and incognito (the
 * photos blurred for others). Each switch is saved as soon as it changes; a refused save puts it
 * back.
 */
public class PrivacySettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private SettingsRepository repository;
    private CompoundButton inSearchSwitch;
    private CompoundButton blurPhotoSwitch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacySettingsActivity.class));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_settings_privacy;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_privacy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = Injection.provideSettingsRepository();
        inSearchSwitch = findViewById(R.id.privacy_in_search);
        blurPhotoSwitch = findViewById(R.id.privacy_blur_photo);
        // The switches stay off until the server values arrive, so a touch can't send default
        // values; they are enabled only after a load that carries a result.
        setSwitchesEnabled(false);
        disposables.add(repository.getPrivacy()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getResult() == null) {
                        ToastHelper.showError(this, response.getError() != null
                                ? response.getError().getMessage() : getString(R.string.error_data_error));
                        return;
                    }
                    // The listeners are first attached here, inside show, and only after the
                    // loaded values are set, so filling in the switches doesn't trigger a save.
                    show(response.getResult().getInSearch(), response.getResult().getBlurPhoto());
                    setSwitchesEnabled(true);
                }, error -> ToastHelper.showError(this, R.string.error_network_connection_menu)));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Both switches are read after the change, so the request carries the full state and not
        // just the flipped one.
        boolean inSearch = inSearchSwitch.isChecked(), blurPhoto = blurPhotoSwitch.isChecked();
        setSwitchesEnabled(false);
        disposables.add(repository.setNotifications(inSearch, blurPhoto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    setSwitchesEnabled(true);
                    if (response.getError() != null) {
                        // Only the switch that raised the event is inverted. For example, turning
                        // inSearch on gives inSearch=true and blurPhoto=false, and a failed save
                        // then shows (false, false).
                        show(button == inSearchSwitch ? !inSearch : inSearch, button == blurPhotoSwitch ? !blurPhoto : blurPhoto);
                        ToastHelper.showError(this, response.getError().getMessage());
                    }
                }, error -> {
                    setSwitchesEnabled(true);
                    show(button == inSearchSwitch ? !inSearch : inSearch, button == blurPhotoSwitch ? !blurPhoto : blurPhoto);
                    ToastHelper.showError(this, R.string.error_network_connection_menu);
                }));
    }

    private void show(boolean inSearch, boolean blurPhoto) {
        // setChecked fires onCheckedChanged, so the listeners are removed around it; otherwise
        // each restore would send another save.
        inSearchSwitch.setOnCheckedChangeListener(null);
        blurPhotoSwitch.setOnCheckedChangeListener(null);
        inSearchSwitch.setChecked(inSearch);
        blurPhotoSwitch.setChecked(blurPhoto);
        inSearchSwitch.setOnCheckedChangeListener(this);
        blurPhotoSwitch.setOnCheckedChangeListener(this);
    }

    private void setSwitchesEnabled(boolean enabled) {
        inSearchSwitch.setEnabled(enabled);
        blurPhotoSwitch.setEnabled(enabled);
        // The progress view is visible exactly while the switches are disabled.
        findViewById(R.id.progress).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Disposes pending requests so that no callback touches the views after destroy.
        disposables.clear();
        super.onDestroy();
    }
}
