/*
 * Shows the VIP privacy options as checkboxes, loads their current values from the server and
 * sends the edited values back. onCreateView binds the boxes and starts request 241.
 * GetVipSettingsRequestListener stores the returned VIPSetting and ticks the boxes. The accept
 * image in the action bar leads to onSaveClicked. A non-VIP user is first offered a purchase, and
 * either way the save ends in saveSettings, which copies the boxes into the same VIPSetting and
 * sends request 242. The requestInProgress flag is shared by the load, save, back and accept
 * paths, so none of them acts while a request is pending.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Registers as a BaseActivity back-press listener, so a back press reaches handleBackPress and can
 * be ignored while a request is pending.
 */
public class SettingsVIPEditFragment extends ProgressFragment implements BaseActivity.OnBackPressedListener {
    /**
     * These eight boxes are null until bindViews runs, and applySettingsToViews and saveSettings
     * both read them.
     */
    private CheckBox shadowForBoys;
    private CheckBox shadowForGirls;
    private CheckBox shadowMe;
    private CheckBox shadowZodiac;
    private CheckBox shadowForUnregistered;
    private CheckBox shadowVipStatus;
    private CheckBox shadowVisitCounter;
    private CheckBox shadowBigPhoto;

    /**
     * Set true just before each request and cleared by the listeners; while true, back press and
     * the accept image do nothing.
     */
    boolean requestInProgress = false;
    /**
     * Null until the first load reply arrives, and onSaveClicked and saveSettings do nothing while
     * it is null; saving mutates and sends this same object.
     */
    private VIPSetting vipSetting;

    public static SettingsVIPEditFragment newInstance() {
        SettingsVIPEditFragment settingsVIPEditFragment = new SettingsVIPEditFragment();
        return settingsVIPEditFragment;
    }

    private void loadSettings() {
        // The flag is raised before the request starts, so a back press or save tap during the
        // load is ignored from the first moment.
        requestInProgress = true;
        showProgress();
        // request type 241: load the VIP settings
        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(241), new GetVipSettingsRequestListener(getActivity()));
    }

    /**
     * A box is ticked only when its own flag and isVipSupport are both true: with vipVisitors true
     * and vipSupport false, shadowForBoys shows unticked, and a later save would write false back
     * into vipVisitors.
     */
    private void applySettingsToViews() {
        // VIPSetting keeps each option under the field its operations fill: shadow_b in vipVisitors,
        // shadow_g in vipLikes, is_invisible in vipMessages, hide_zodiac in vipGuests, hide_vcard in
        // vipHighlight, hide_vip in vipHideOnline, hide_visitors_count in vipPriority, hide_big_photo
        // in vipNoAds, and whether the user is VIP (the reply's interval) in vipSupport.
        shadowForBoys.setChecked(vipSetting.isVipVisitors() && vipSetting.isVipSupport());
        shadowForGirls.setChecked(vipSetting.isVipLikes() && vipSetting.isVipSupport());
        shadowMe.setChecked(vipSetting.isVipMessages() && vipSetting.isVipSupport());
        shadowZodiac.setChecked(vipSetting.isVipGuests() && vipSetting.isVipSupport());
        shadowForUnregistered.setChecked(vipSetting.isVipHighlight() && vipSetting.isVipSupport());
        shadowVipStatus.setChecked(vipSetting.isVipHideOnline() && vipSetting.isVipSupport());
        shadowVisitCounter.setChecked(vipSetting.isVipPriority() && vipSetting.isVipSupport());
        shadowBigPhoto.setChecked(vipSetting.isVipNoAds() && vipSetting.isVipSupport());
    }

    /**
     * Only a VIP user saves straight away; anyone else gets a dialog first, and if vipSetting has
     * not loaded yet the tap does nothing.
     */
    private void onSaveClicked() {
        if (vipSetting != null) {
            if (vipSetting.isVipSupport()) {
                saveSettings();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.vip_status_buy_notification);
                // Request code 1 here must match the case in onActivityResult, which saves once
                // the purchase screen returns RESULT_OK.
                builder.setPositiveButton(R.string.buy_vip_status, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BuyVipActivity.startForResult(SettingsVIPEditFragment.this, 1);
                    }
                });
                // Cancel still saves the current box states, so declining the purchase does not
                // discard the edit.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSettings();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Copies each box into the matching VIPSetting field, using the same pairing as
     * applySettingsToViews, then sends the whole object; the progress view and flag are set before
     * the request is issued.
     */
    private void saveSettings() {
        if (vipSetting != null) {
            showProgress();
            requestInProgress = true;
            vipSetting.setVipVisitors(shadowForBoys.isChecked());
            vipSetting.setVipLikes(shadowForGirls.isChecked());
            vipSetting.setVipMessages(shadowMe.isChecked());
            vipSetting.setVipGuests(shadowZodiac.isChecked());
            vipSetting.setVipHighlight(shadowForUnregistered.isChecked());
            vipSetting.setVipHideOnline(shadowVipStatus.isChecked());
            vipSetting.setVipPriority(shadowVisitCounter.isChecked());
            vipSetting.setVipNoAds(shadowBigPhoto.isChecked());
            // request type 242: save the VIP settings
            Request request = new Request(242);
            // Sent under the same "settings" key that the load reply is read from.
            request.put("settings", vipSetting);
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveVipSettingsRequestListener(getActivity()));
        }
    }

    private void bindViews(View view) {
        shadowForBoys = (CheckBox) view.findViewById(ru.quavinia.android.R.id.shadow_for_boys);
        shadowForGirls = (CheckBox) view.findViewById(ru.quavinia.android.R.id.shadow_for_girls);
        shadowMe = (CheckBox) view.findViewById(ru.quavinia.android.R.id.shadow_me);
        shadowZodiac = (CheckBox) view.findViewById(ru.quavinia.android.R.id.shadow_zodiac);
        shadowForUnregistered = (CheckBox) view.findViewById(ru.quavinia.android.R.id.shadow_for_unregistered);
        shadowVipStatus = (CheckBox) view.findViewById(ru.quavinia.android.R.id.shadow_vip_status);
        shadowVisitCounter = (CheckBox) view.findViewById(ru.quavinia.android.R.id.shadow_visit_counter);
        shadowBigPhoto = (CheckBox) view.findViewById(ru.quavinia.android.R.id.shadow_big_photo);
    }

    @Override
    protected int getProgressViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    protected int getContentViewId() {
        return ru.quavinia.android.R.id.content;
    }

    /**
     * The NavigationDrawerActivity check comes first; any other AppCompatActivity takes the second
     * branch, and any other host leaves the action bar untouched.
     */
    public void setupActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupActionBarWithImages((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof AppCompatActivity) {
            setupActionBarWithImages((AppCompatActivity) getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_vip, container, false);

        // Views are bound before the load is issued, so the checkboxes already exist when the
        // reply arrives.
        setupActionBar();
        bindViews(view);
        loadSettings();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void handleBackPress() {
        // Finishes the whole host activity rather than popping the fragment, and ignores the press
        // while a load or save is running.
        if (!requestInProgress) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the buy screen being closed without purchase, saves
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    saveSettings();
                    break;
            }
        }
    }

    /**
     * Replaces the home icon and title with a custom view whose accept image is the only save
     * trigger; a tap is dropped while a request is pending.
     */
    public void setupActionBarWithImages(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because the action bar takes ownership through setCustomView
        // below.
        View view = inflater.inflate(R.layout.action_bar_with_images, null);


        TextView title = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getString(R.string.settings_vip));

        ImageView secondButton = (ImageView) view.findViewById(ru.quavinia.android.R.id.second_image);
        secondButton.setImageResource(R.drawable.ic_action_accept);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!requestInProgress) {
                    onSaveClicked();
                }
            }
        });

        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the load reply: it hides the progress view, clears the flag, then fills the boxes
     * from the returned settings.
     */
    class GetVipSettingsRequestListener extends DefaultRequestListener {

        public GetVipSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            hideProgress();
            requestInProgress = false;
            // The reply bundle carries the settings as a Parcelable under "settings", the same key
            // the save request uses.
            vipSetting = (VIPSetting) resultData.getParcelable("settings");
            applySettingsToViews();
        }

        @Override
        public void onRequestCustomError(Request request, Bundle data) {
            super.onRequestCustomError(request, data);
            // On this error path only the flag is cleared, so back and save respond again.
            requestInProgress = false;
        }
    }

    /**
     * Handles the save reply: on success the host activity is closed with RESULT_OK; on any error
     * the progress view is hidden and the user stays on the screen.
     */
    private class SaveVipSettingsRequestListener extends DefaultRequestListener {

        public SaveVipSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            hideProgress();
            requestInProgress = false;
            // The toast depends on isVipSupport as loaded; nothing in this fragment reloads the
            // settings after a purchase.
            if (vipSetting.isVipSupport()) {
                ToastHelper.show(context, R.string.settings_was_changed);
            }
            Activity activity = getActivity();
            // getActivity can be null if the fragment was detached before the reply arrived, and
            // then the result and finish are skipped.
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle data) {
            super.onRequestCustomError(request, data);
            // Hides the progress view and clears the flag so the user can retry the save.
            hideProgress();
            requestInProgress = false;
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            super.onRequestConnectionError(request, statusCode);
            // Same cleanup as the other error paths, so a network failure leaves the screen
            // usable.
            hideProgress();
            requestInProgress = false;
        }

        @Override
        public void onRequestDataError(Request request) {
            super.onRequestDataError(request);
            // Same cleanup when the reply data is unusable.
            hideProgress();
            requestInProgress = false;
        }
    }
}
