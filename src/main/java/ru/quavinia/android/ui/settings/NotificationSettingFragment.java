/*
 * Lets the user edit push, email, vibration and sound notification options and send them to the
 * server. Each onStart reads vibration and sound from AppPreferences, fetches the Firebase
 * instance token to load push options, and loads email options through an Rx repository; the
 * results fill the spinners and checkboxes. Spinner positions translate to server codes through
 * codeValues. The apply item dims the controls and calls saveSettings; SaveSettingsRequestListener
 * finishes the activity on success and deletes the token and saves again when the server reports a
 * wrong push token.
 */
package ru.quavinia.android.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Injection;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.EmailNotifySettings;
import ru.quavinia.android.vo.EmailStatus;
import ru.quavinia.android.vo.SettingsNotifyEmail;
import ru.quavinia.android.widget.AppCheckBox;

/**
 * The show, hide and reveal hooks inherited from ProgressFragment are overridden below to toggle
 * the apply item and to lock or unlock the controls.
 */
public class NotificationSettingFragment extends ProgressFragment
{
	private static final String LOG_TAG = NotificationSettingFragment.class.getSimpleName();

	private TextView toolbarTitle;
	private View confirmEmailPanel;
	private TextView emailHeaderView;
	private TextView emailMessageView;
	private TextView emailLinkView;
	private Button resendEmailButton;
	private CompoundButton emailSwitch;
	private CompoundButton pushSwitch;
	private View pushPanel;
	private View pushNotifyView;
	private LinearLayout emailPanel;
	private TextView emailNotifyLabel;
	private AppPreferences preferences;
	private SettingsRepository settingsRepository;

	private Spinner messagesPushSpinner;
	private Spinner sympathyPushSpinner;
	private Spinner photoPushSpinner;
	private Spinner surprisePushSpinner;

	private Spinner messagesEmailSpinner;
	private Spinner sympathyEmailSpinner;
	private Spinner photoEmailSpinner;
	private Spinner surpriseEmailSpinner;

	/**
	 * Server codes for the options, loaded in onCreate. A spinner's selected position indexes this
	 * list, so it needs at least as many entries as optionLabels.
	 */
	private List<String> codeValues;
	/**
	 * Labels fed to every spinner adapter: position i displays optionLabels[i] and saves
	 * codeValues[i], so both arrays must keep the same order.
	 */
	private List<String> optionLabels;

	private CheckBox newUsersPushCheck;
	private CheckBox newVisitorsPushCheck;
	private CheckBox birthdaysPushCheck;
	private CheckBox bonusesPushCheck;
	private CheckBox giftsPushCheck;

	private CheckBox newUsersEmailCheck;
	private CheckBox newVisitorsEmailCheck;
	private CheckBox birthdaysEmailCheck;
	private CheckBox bonusesEmailCheck;
	private CheckBox giftsEmailCheck;

	private CheckBox vibroCheck;
	private CheckBox soundCheck;

	private AppSchedulers schedulers;
	private EmailNotifySettings emailSettings;
	/**
	 * Read by onPrepareOptionsMenu to show the apply item and pick the title inset; showProgress
	 * sets it true and showContent sets it false.
	 */
	private boolean contentShown = false;
	/**
	 * Becomes true only after email settings were applied while attached. Until then
	 * saveNotificationSettings sends nothing, so initial spinner positions are not posted as the
	 * user's choice.
	 */
	private boolean settingsLoaded = false;
	/**
	 * Holds the negation of getNeedConfirmEmail(). When true, the email switch is usable and email
	 * options are saved. When false, the confirmation panel is shown instead.
	 */
	private boolean emailNotVerified = false;
	/**
	 * Holds the email-settings subscription. onStop clears it so a late result is dropped, and
	 * clear() leaves the container reusable for the next onStart.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Restores full opacity and interaction to vibration, sound, the push switch, its hint and
	 * each direct child of the push panel; email widgets are left as they are.
	 */
	private void enableSettingsControls() {
		setViewEnabledAlpha(true, 1f, vibroCheck);
		setViewEnabledAlpha(true, 1f, soundCheck);

		setViewEnabledAlpha(true, 1f, pushSwitch);
		setViewEnabledAlpha(true, 1f, pushNotifyView);
		// The cast requires push_notification_panel to be a LinearLayout. Only direct children are
		// visited, and setViewEnabledAlpha leaves nested layouts unchanged.
		LinearLayout settingsPanel = (LinearLayout) pushPanel;
		for (int i = 0; i < settingsPanel.getChildCount(); i++) {
			setViewEnabledAlpha(true, 1f, settingsPanel.getChildAt(i));
		}
	}

	/**
	 * Same set of views as enableSettingsControls, dimmed to 35% opacity and made non-interactive;
	 * revealContent calls it.
	 */
	private void disableSettingsControls() {
		setViewEnabledAlpha(false, 0.35f, vibroCheck);
		setViewEnabledAlpha(false, 0.35f, soundCheck);

		setViewEnabledAlpha(false, 0.35f, pushSwitch);
		setViewEnabledAlpha(false, 0.35f, pushNotifyView);
		LinearLayout settingsPanel = (LinearLayout) pushPanel;
		for (int i = 0; i < settingsPanel.getChildCount(); i++) {
			setViewEnabledAlpha(false, 0.35f, settingsPanel.getChildAt(i));
		}
	}

	/**
	 * Turns a spinner position into its server code, e.g. position 2 returns codeValues.get(2). A
	 * spinner with no selection reports -1, for which get throws.
	 */
	private String getSpinnerValue(Spinner spinner) {
		return codeValues.get(spinner.getSelectedItemPosition());
	}

	/**
	 * Installs the layout's toolbar as the action bar, so the host must be an AppCompatActivity.
	 * The built-in title is hidden in favour of toolbarTitle, whose end padding
	 * onPrepareOptionsMenu adjusts.
	 */
	private void setupToolbar(View rootView) {
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.settings_notification);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
	}

	/**
	 * Runs first on every start. It syncs both panels to the switches' current states and reads
	 * vibration and sound locally; push and email values arrive later from the two remote loads.
	 */
	private void loadPreferences(){
		setPushPanelVisible(pushSwitch.isChecked());

		vibroCheck.setChecked(preferences.isVibrationEnabled());
		soundCheck.setChecked(preferences.isSoundEnabled());

		updateEmailPanel(emailSwitch.isChecked());
	}

	/**
	 * Fetches on the IO scheduler and handles the result on the main one. The fields emailSettings
	 * and emailNotVerified are stored even when detached. Every outcome calls showProgress while
	 * attached, so the apply item appears whether data came, was null, or failed.
	 */
	private void loadEmailSettings() {
		disposables.add(settingsRepository.getNotifyEmail()
				.subscribeOn(schedulers.getIoScheduler())
				.observeOn(schedulers.getMainScheduler())
				.subscribe(result -> {
					SettingsNotifyEmail settings = result.getData();

					if (settings != null) {
						emailSettings = settings.getNotifySettings();
						EmailStatus status = settings.getEmailStatus();
						// This must be set before applyEmailSettings below, because that method
						// calls updateEmailPanel, which branches on this flag.
						emailNotVerified = !settings.getNeedConfirmEmail();
						// The fragment may have been detached while the request ran; UI is touched
						// only while isAdded() holds.
						if (isAdded()) {
							showProgress();

							if (status != null) {
								showEmailStatus(status);
							}
							applyEmailSettings(emailSettings);
							settingsLoaded = true;
						}
					} else if (isAdded())
						showProgress();

				}, throwable -> {
					if (isAdded())
						showProgress();
					LogUtils.logException(throwable);
				}));
	}

	/**
	 * Gets the token asynchronously and posts it to read push options. On success, while attached,
	 * hideContent unlocks the controls and the returned "settings" parcelable fills the push
	 * widgets. On a custom error every push checkbox is checked and stored options are resent.
	 */
	private void registerPushToken() {
		Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
		task.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				Request request = new Request(450);
				request.put("push_token", instanceIdResult.getToken());

				MyLoveRequestManager.getInstance(getActivity())
						.execute(request, new DefaultRequestListener(getActivity()) {

							@Override
							public void onRequestFinished(Request request, Bundle data) {
								super.onRequestFinished(request, data);
								if (isAdded()) {
									hideContent();
									NotificationSettings settings = data.getParcelable("settings");
									applyPushSettings(settings);
								}
							}

							@Override
							public void onRequestCustomError(Request request, Bundle resultData)
									throws NullPointerException {
								setAllPushOptionsChecked();
								Log.d(LOG_TAG, "-----------> setPushSettings #0");
								// sendPushSettings replays values from AppPreferences, not the
								// checkboxes just set above; passing true lets a wrong-token error
								// delete the token.
								sendPushSettings(instanceIdResult.getToken(), true);
							}
						});
			}
		});
	}

	public static Fragment newInstance() {
		return new NotificationSettingFragment();
	}

	/**
	 * Sends only the token and the unsubscribe action. The action is also recorded in preferences
	 * so sendPushSettings can replay it, and success finishes the activity through
	 * SaveSettingsRequestListener.
	 */
	private void unsubscribePush(boolean checkWrongPush) {
		Request request = new Request(451);
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(authResult -> {
			request.put("push_token", authResult.getToken());
			request.put("push_action", "unsubscribe");
			preferences.setPushAction("unsubscribe");
			MyLoveRequestManager.getInstance(getActivity())
					.execute(request, new SaveSettingsRequestListener(getActivity(), checkWrongPush));
		});
	}

	/**
	 * Uses the default listener only, so this result neither closes the screen nor triggers a
	 * token retry.
	 */
	private void setBlockEmail(boolean block) {
		Request request = new Request(248);
		request.put("block_email", block);
		MyLoveRequestManager.getInstance(getActivity())
				.execute(request, new DefaultRequestListener(getActivity()));
	}

	/**
	 * Vibration and sound are stored locally first, then push is subscribed or unsubscribed
	 * according to the switch. The retry path in SaveSettingsRequestListener also calls this, from
	 * a worker thread and with checkWrongPush false.
	 */
	private void saveSettings(boolean checkWrongPush) {
		preferences.setVibrationEnabled(vibroCheck.isChecked());
		preferences.setSoundEnabled(soundCheck.isChecked());

		if (pushSwitch.isChecked())
			subscribePush(checkWrongPush);
		else
			unsubscribePush(checkWrongPush);

		if (emailNotVerified) {
			if (emailSwitch.isChecked())
				saveNotificationSettings();

			// Null emailSettings counts as unchanged. Otherwise the block flag is the inverse of
			// the switch, e.g. loaded subscribed and switch now off gives setBlockEmail(true).
			boolean emailActivationChanged = emailSettings != null && emailSettings.isSubscribed() != emailSwitch.isChecked();
			if (emailActivationChanged)
				setBlockEmail(!emailSwitch.isChecked());
		}
	}

	/**
	 * Reads the email widgets into NotificationSettings, e.g. newUsers to EmailLikes and birthdays
	 * to PushLikes. applyPushSettings reads the same fields in the same pairing, so changes to one
	 * mapping must be mirrored in the other. The save always runs with retry on.
	 */
	private void saveNotificationSettings() {
		if (settingsLoaded) {
			NotificationSettings notificationSettings = new NotificationSettings();
			notificationSettings.setMessageSound(getSpinnerValue(messagesEmailSpinner));
			notificationSettings.setLikeSound(getSpinnerValue(sympathyEmailSpinner));
			notificationSettings.setGuestSound(getSpinnerValue(photoEmailSpinner));
			notificationSettings.setChatSound(getSpinnerValue(surpriseEmailSpinner));
			notificationSettings.setEmailLikes(newUsersEmailCheck.isChecked());
			notificationSettings.setPushLikes(birthdaysEmailCheck.isChecked());
			notificationSettings.setEmailMessages(newVisitorsEmailCheck.isChecked());
			notificationSettings.setPushGuests(bonusesEmailCheck.isChecked());
			notificationSettings.setPushMessages(giftsEmailCheck.isChecked());

			Request request = new Request(247);
			request.put("settings", notificationSettings);

			MyLoveRequestManager.getInstance(getActivity())
					.execute(request, new SaveSettingsRequestListener(getActivity(), true));
		}
	}

	/**
	 * Once the token arrives, each spinner code and checkbox state goes into both the request and
	 * AppPreferences, so sendPushSettings can later replay the last subscribed values.
	 */
	private void subscribePush(final boolean checkWrongPush)
	{
		Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
		task.addOnSuccessListener(authResult -> {

			Request request = new Request(451);
			request.put("push_token", authResult.getToken());
			request.put("push_action", "subscribe");
			preferences.setPushAction("subscribe");

			request.put("push_message", getSpinnerValue(messagesPushSpinner));
			preferences.setPushMessage(getSpinnerValue(messagesPushSpinner));

			request.put("push_sympathy", getSpinnerValue(sympathyPushSpinner));
			preferences.setPushSympathy(getSpinnerValue(sympathyPushSpinner));

			request.put("push_comment_photo", getSpinnerValue(photoPushSpinner));
			preferences.setPushCommentPhoto(getSpinnerValue(photoPushSpinner));

			request.put("push_surprise", getSpinnerValue(surprisePushSpinner));
			preferences.setPushSurprise(getSpinnerValue(surprisePushSpinner));

			request.put("push_visitors", newVisitorsPushCheck.isChecked());
			preferences.setPushVisitors(newVisitorsPushCheck.isChecked());

			request.put("push_peoples", newUsersPushCheck.isChecked());
			preferences.setPushPeoples(newUsersPushCheck.isChecked());

			request.put("push_birthday", birthdaysPushCheck.isChecked());
			preferences.setPushBirthday(birthdaysPushCheck.isChecked());

			request.put("push_site_bonus", bonusesPushCheck.isChecked());
			preferences.setPushSiteBonus(bonusesPushCheck.isChecked());

			request.put("push_site_gift", giftsPushCheck.isChecked());
			preferences.setPushSiteGift(giftsPushCheck.isChecked());

			MyLoveRequestManager.getInstance(getActivity())
					.execute(request, new SaveSettingsRequestListener(getActivity(), checkWrongPush));
		});

		// If the token cannot be obtained, no request is sent; the error is logged and, while
		// attached, a toast is shown.
		task.addOnFailureListener(e -> {
			if (isAdded()) {
				ServerLogger.logError("savePushSettings: " + e.getMessage());
				Toast.makeText(getContext(), R.string.set_push_settings_failure, Toast.LENGTH_SHORT).show();
			}
			LogUtils.logException(e);
		});
	}

	/**
	 * Alpha, clickability and enabled state always change together. Checkbox, switch, spinner and
	 * text view are handled; any other view type is left unchanged.
	 */
	private void setViewEnabledAlpha(boolean enabled, float alpha, View view) {
		if (view instanceof AppCheckBox) {
			AppCheckBox checkBox = (AppCheckBox) view;
			checkBox.setAlpha(alpha);
			checkBox.setClickable(enabled);
			checkBox.setEnabled(enabled);
		} else if(view instanceof androidx.appcompat.widget.SwitchCompat) {
			SwitchCompat switchCompat = (SwitchCompat) view;
			switchCompat.setAlpha(alpha);
			switchCompat.setClickable(enabled);
			switchCompat.setEnabled(enabled);
		} else if(view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			spinner.setAlpha(alpha);
			spinner.setClickable(enabled);
			spinner.setEnabled(enabled);
		} else if(view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setAlpha(alpha);
			textView.setClickable(enabled);
			textView.setEnabled(enabled);
		}
	}

	/**
	 * Replays the push values last stored in AppPreferences with the given token, ignoring the
	 * widgets. Only a custom error is acted on; the other callbacks do nothing. Exceptions while
	 * sending, such as requireActivity() throwing when detached, go to Crashlytics.
	 */
	private void sendPushSettings(final String token, boolean checkWrongPush) {

		Log.d(LOG_TAG, "-----------> setPushSettings #2 | checkWrongPush = " + checkWrongPush);

		AppPreferences preferences = AppPreferences.getInstance();

		Request request = new Request(451);
		request.put("push_token", token);
		request.put("push_action", preferences.getPushAction());
		request.put("push_message", preferences.getPushMessage());
		request.put("push_sympathy", preferences.getPushSympathy());
		request.put("push_comment_photo", preferences.getPushCommentPhoto());
		request.put("push_surprise", preferences.getPushSurprise());
		request.put("push_peoples", preferences.getPushPeoples());
		request.put("push_visitors", preferences.getPushVisitors());
		request.put("push_birthday", preferences.getPushBirthday());
		request.put("push_site_bonus", preferences.getPushSiteBonus());
		request.put("push_site_gift", preferences.getPushSiteGift());

		try {
			MyLoveRequestManager.getInstance(requireActivity())
					.execute(request, new RequestManager.RequestListener()
					{
						@Override
						public void onRequestConnectionError(Request request, int responseCode) {
						}

						@Override
						public void onRequestCustomError(Request request, Bundle resultData) {
							try {
								String error = resultData.getString("errors");
								JSONObject jsonObject = new JSONObject(error);
								// get throws JSONException when the key is absent, so this line is
								// the test for a wrong-token error; without the key the reset
								// below is skipped.
								jsonObject.get("notify_push_wrong");
								Log.d(LOG_TAG, "---------> notify_push_wrong#2");
								if (checkWrongPush) {
									// deleteInstanceId blocks, so it runs on a worker thread. The
									// following getInstanceId asks Firebase for a new ID and
									// ignores the result.
									new Thread(() -> {
										try {
											Log.d(LOG_TAG, "-------> drop dead token#2");
											FirebaseInstanceId.getInstance().deleteInstanceId(); // drop token
											FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> { });
										} catch (IOException e) {
											e.printStackTrace();
										}
									}).start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onRequestFinished(Request request, Bundle resultData) {
						}

						@Override
						public void onRequestDataError(Request request) {
						}
					});

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Selects the position of the given code in codeValues. An unknown or null code leaves the
	 * current selection, e.g. position 0 on a freshly built spinner.
	 */
	private void selectSpinnerValue(Spinner spinner, String value) {
		int index = codeValues.indexOf(value);
		if (index > -1)
			spinner.setSelection(index);
	}

	/**
	 * Turns the push switch on and ticks all five push checkboxes; the four spinners keep their
	 * selections.
	 */
	private void setAllPushOptionsChecked() {
		pushSwitch.setChecked(true);
		setPushPanelVisible(true);
		newUsersPushCheck.setChecked(true);
		newVisitorsPushCheck.setChecked(true);
		birthdaysPushCheck.setChecked(true);
		bonusesPushCheck.setChecked(true);
		giftsPushCheck.setChecked(true);
	}

	/**
	 * Shows exactly one of the two views: true shows the options panel and hides the push hint,
	 * false does the reverse.
	 */
	private void setPushPanelVisible(boolean visible) {
		pushNotifyView.setVisibility(visible ? View.GONE : View.VISIBLE);
		pushPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills the confirmation panel. Other statuses show the status message, or no text, as the
	 * header, plus a button that opens EmailSettingsActivity. The link listener is attached only
	 * when a confirm URL exists.
	 */
	private void showEmailStatus(EmailStatus status) {
		// statuses 0 and 5 show the confirmation prompt
		if ("0".equals(status.getStatus()) || "5".equals(status.getStatus())) {
			resendEmailButton.setVisibility(View.GONE);
			emailHeaderView.setText(getResources().getString(R.string.confirm_email_header));
			emailMessageView.setVisibility(View.VISIBLE);
			emailMessageView.setText(getResources().getString(R.string.confirm_email_description));
			if (!android.text.TextUtils.isEmpty(status.getConfirmUrl())) {
				emailLinkView.setOnClickListener(view -> {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https:%s", status.getConfirmUrl()))));
					} catch (android.content.ActivityNotFoundException e) {
						ToastHelper.showError(getContext(), R.string.message_email_app_not_founded);
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				});
			}
		} else {
			emailHeaderView.setText(!android.text.TextUtils.isEmpty(status.getMessage()) ? status.getMessage() : null);
			emailMessageView.setVisibility(View.GONE);
			resendEmailButton.setVisibility(View.VISIBLE);
			resendEmailButton.setText(getString(R.string.settings_email));
			resendEmailButton.setOnClickListener(clickedView ->
					EmailSettingsActivity.start(getContext())
			);
		}

		// With an address, the link view shows it. Without one, both the message and the link are
		// hidden, overriding what the first branch set.
		if (!TextUtils.isEmpty(status.getEmail())) {
			emailLinkView.setVisibility(View.VISIBLE);
			emailLinkView.setText(getResources().getString(R.string.current_email_with_param, status.getEmail()));
		}
		else {
			emailMessageView.setVisibility(View.GONE);
			emailLinkView.setVisibility(View.GONE);
		}
	}

	/**
	 * The switch is set first, but updateEmailPanel is still called directly because setChecked
	 * fires the listener only when the state actually changes.
	 */
	private void applyEmailSettings(EmailNotifySettings settings) {
		emailSwitch.setChecked(settings.isSubscribed());
		updateEmailPanel(settings.isSubscribed());

		selectSpinnerValue(messagesEmailSpinner, settings.getNotifyMessage());
		selectSpinnerValue(sympathyEmailSpinner, settings.getNotifySympathy());
		selectSpinnerValue(photoEmailSpinner, settings.getNotifyCommentPhoto());
		selectSpinnerValue(surpriseEmailSpinner, settings.getNotifySurprise());

		newUsersEmailCheck.setChecked(settings.isNotifyPeoples());
		newVisitorsEmailCheck.setChecked(settings.isNotifyVisitors());
		birthdaysEmailCheck.setChecked(settings.isNotifyBirthday());
		bonusesEmailCheck.setChecked(settings.isNotifySiteBonus());
		giftsEmailCheck.setChecked(settings.isNotifySiteGift());
	}

	/**
	 * The switch is on when isPushGifts() is false, e.g. true turns push off and shows the hint.
	 * Settings must be non-null; registerPushToken passes the parcelable unchecked.
	 */
	private void applyPushSettings(NotificationSettings notificationSettings) {
		pushSwitch.setChecked(!notificationSettings.isPushGifts());
		setPushPanelVisible(!notificationSettings.isPushGifts());

		selectSpinnerValue(messagesPushSpinner, notificationSettings.getMessageSound());
		selectSpinnerValue(sympathyPushSpinner, notificationSettings.getLikeSound());
		selectSpinnerValue(photoPushSpinner, notificationSettings.getGuestSound());
		selectSpinnerValue(surprisePushSpinner, notificationSettings.getChatSound());

		newUsersPushCheck.setChecked(notificationSettings.isEmailLikes());
		newVisitorsPushCheck.setChecked(notificationSettings.isEmailMessages());
		birthdaysPushCheck.setChecked(notificationSettings.isPushLikes());
		bonusesPushCheck.setChecked(notificationSettings.isPushGuests());
		giftsPushCheck.setChecked(notificationSettings.isPushMessages());
	}

	/**
	 * Runs after each invalidateOptionsMenu. With contentShown true, apply is visible and the
	 * title gets 16dp end padding; otherwise apply is hidden and the title gets 72dp.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.apply).setVisible(contentShown);

		int toolbarInset = getResources().getDimensionPixelSize(contentShown
				? R.dimen.base_16dp
				: R.dimen.base_72dp);
		ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, toolbarInset, 0);
	}

	/**
	 * All three loads run on every start, so returning from EmailSettingsActivity re-reads the
	 * email status. Only the Rx load is tied to disposables.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadPreferences();
		registerPushToken();
		loadEmailSettings();
	}

	@Override
	public void onStop() {
		super.onStop();
		disposables.clear();
	}

	@Override
	protected int getProgressViewId() {
		return R.id.content;
	}

	@Override
	protected int getContentViewId() {
		return R.id.progress;
	}

	/**
	 * Besides the base behaviour, sets contentShown and refreshes the menu so the apply item
	 * shows; getActivity() is null-checked because this may run after the fragment leaves its
	 * activity.
	 */
	@Override
	protected void showProgress() {
		super.showProgress();
		contentShown = true;
		Activity activity = getActivity();
		if (activity != null)
			activity.invalidateOptionsMenu();
	}

	/**
	 * Unlocks the controls dimmed by revealContent; this happens after push options load and after
	 * a failed save.
	 */
	@Override
	protected void hideContent() {
		super.hideContent();
		enableSettingsControls();
	}

	/**
	 * Clears contentShown and refreshes the menu, which hides the apply item again.
	 */
	@Override
	public void showContent() {
		super.showContent();
		contentShown = false;
		Activity activity = getActivity();
		if (activity != null)
			activity.invalidateOptionsMenu();
	}

	/**
	 * Dims and locks the controls; the apply action calls this before saving.
	 */
	@Override
	protected void revealContent() {
		super.revealContent();
		disableSettingsControls();
	}

	/**
	 * The code and label arrays are read here, before onCreateView builds spinner adapters from
	 * optionLabels. setHasOptionsMenu makes the two menu callbacks run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		schedulers = Injection.provideAppSchedulers();
		settingsRepository = Injection.provideSettingsRepository();
		preferences = AppPreferences.getInstance();
		codeValues = Arrays.asList(getResources().getStringArray(R.array.notify_options_codes));
		optionLabels = Arrays.asList(getResources().getStringArray(R.array.notify_options));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.apply_menu, menu);
	}

	/**
	 * Binds every widget and wires both switches so toggling them shows or hides their panels.
	 * setupToolbar runs first because onPrepareOptionsMenu pads toolbarTitle.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings_notification, container, false);

		setupToolbar(rootView);

		pushSwitch = (CompoundButton) rootView.findViewById(R.id.push_switch);
		pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setPushPanelVisible(isChecked));
		pushNotifyView = rootView.findViewById(R.id.push_notify);

		pushPanel = rootView.findViewById(R.id.push_notification_panel);
		newUsersPushCheck = (CheckBox) rootView.findViewById(R.id.push_settings_new_users);
		newVisitorsPushCheck = (CheckBox) rootView.findViewById(R.id.push_settings_new_visitors);
		birthdaysPushCheck = (CheckBox) rootView.findViewById(R.id.push_settings_new_birthdays);
		bonusesPushCheck = (CheckBox) rootView.findViewById(R.id.push_settings_new_bonuses);
		giftsPushCheck = (CheckBox) rootView.findViewById(R.id.push_settings_new_gifts);

		messagesPushSpinner = (Spinner) rootView.findViewById(R.id.push_settings_new_messages);
		setupSpinner(messagesPushSpinner, optionLabels);
		sympathyPushSpinner = (Spinner) rootView.findViewById(R.id.push_settings_new_sympathy);
		setupSpinner(sympathyPushSpinner, optionLabels);
		photoPushSpinner = (Spinner) rootView.findViewById(R.id.push_settings_new_photo);
		setupSpinner(photoPushSpinner, optionLabels);
		surprisePushSpinner = (Spinner) rootView.findViewById(R.id.push_settings_new_surprise);
		setupSpinner(surprisePushSpinner, optionLabels);

		vibroCheck = (CheckBox) rootView.findViewById(R.id.settings_vibro);
		soundCheck = (CheckBox) rootView.findViewById(R.id.settings_sound);

		confirmEmailPanel = rootView.findViewById(R.id.confirm_email_notification);
		emailHeaderView = confirmEmailPanel.findViewById(R.id.info_header);
		emailMessageView = confirmEmailPanel.findViewById(R.id.info_message);
		emailLinkView = confirmEmailPanel.findViewById(R.id.email_link);
		resendEmailButton = confirmEmailPanel.findViewById(R.id.resend_email);

		emailSwitch = (CompoundButton) rootView.findViewById(R.id.email_switch);
		emailSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateEmailPanel(isChecked));
		emailNotifyLabel = rootView.findViewById(R.id.email_notify);

		emailPanel = (LinearLayout) rootView.findViewById(R.id.email_notification_panel);
		newUsersEmailCheck = (CheckBox) rootView.findViewById(R.id.email_settings_new_users);
		newVisitorsEmailCheck = (CheckBox) rootView.findViewById(R.id.email_settings_new_visitors);
		birthdaysEmailCheck = (CheckBox) rootView.findViewById(R.id.email_settings_new_birthdays);
		bonusesEmailCheck = (CheckBox) rootView.findViewById(R.id.email_settings_new_bonuses);
		giftsEmailCheck = (CheckBox) rootView.findViewById(R.id.email_settings_new_gifts);

		messagesEmailSpinner = (Spinner) rootView.findViewById(R.id.email_settings_new_messages);
		setupSpinner(messagesEmailSpinner, optionLabels);
		sympathyEmailSpinner = (Spinner) rootView.findViewById(R.id.email_settings_new_sympathy);
		setupSpinner(sympathyEmailSpinner, optionLabels);
		photoEmailSpinner = (Spinner) rootView.findViewById(R.id.email_settings_new_photo);
		setupSpinner(photoEmailSpinner, optionLabels);
		surpriseEmailSpinner = (Spinner) rootView.findViewById(R.id.email_settings_new_surprise);
		setupSpinner(surpriseEmailSpinner, optionLabels);

		return rootView;
	}

	/**
	 * Uses the same left-aligned row layout for the closed spinner and its drop-down; positions
	 * follow the order of the source list.
	 */
	public void setupSpinner(Spinner target, List<String> source)
	{
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_left_item, source);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_left_item);
		target.setAdapter(spinnerAdapter);
	}

	/**
	 * When emailNotVerified is true, the switch is usable and isChecked picks the options panel or
	 * the hint label. When false, the switch is disabled and the confirmation panel replaces the
	 * options regardless of isChecked. The false branch is also what shows before email settings
	 * load.
	 */
	public void updateEmailPanel(boolean isChecked) {
		if (emailNotVerified) {
			emailSwitch.setEnabled(true);
			emailPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			emailNotifyLabel.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			confirmEmailPanel.setVisibility(View.GONE);
		}
		else {
			emailSwitch.setEnabled(false);
			emailPanel.setVisibility(View.GONE);
			emailNotifyLabel.setVisibility(View.VISIBLE);
			confirmEmailPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Home finishes the activity without saving. Apply locks the controls and saves with
	 * wrong-token retry enabled; the screen closes only from SaveSettingsRequestListener on
	 * success.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				getActivity().finish();
				return true;
			}
			case R.id.apply:
				revealContent();
				saveSettings(true);
				return true;
		}

		return super.onOptionsItemSelected(item);
    }

	/**
	 * Shared result handler for push and email option saves. A wrong-token error with retry
	 * allowed deletes the token and saves again. Any other custom error unlocks the controls, runs
	 * the default handling and shows the server's "error_message".
	 */
	class SaveSettingsRequestListener extends DefaultRequestListener{

		private boolean retryOnWrongPush;
		private final Context errorContext;

		public SaveSettingsRequestListener(Context context, boolean retryOnWrongPush) {
			super(context);
			this.retryOnWrongPush = retryOnWrongPush;
			this.errorContext = context;
		}

		@Override
		public void onRequestCustomError(Request request, Bundle resultData)
				throws NullPointerException {
			Log.e(LOG_TAG, "SaveSettingsRequestListener onRequestCustomError");

			try {
				String error = null;
				error = resultData.getString("errors");
				JSONObject jsonObject = new JSONObject(error);
				jsonObject.get("notify_push_wrong");

				// the server rejected the push token: drop it and save once more
				if (retryOnWrongPush) {
					// The worker thread is needed because deleteInstanceId blocks.
					// saveSettings(false) resends push with retry off, so a second wrong-token
					// error there takes the else branch. Exceptions in this thread are swallowed.
					new Thread(() -> {
						try {
							FirebaseInstanceId.getInstance().deleteInstanceId(); // drop token
							saveSettings(false);
						} catch (Exception e) {
						}
					}).start();
				}
				else {
					hideContent();

					super.onRequestCustomError(request, resultData);

					final String errorMsg = resultData.getString("error_message");
					ToastHelper.showError(errorContext, errorMsg);
				}

			} catch (JSONException e) {
				// Reached when the errors text is not a JSON object or has no notify_push_wrong
				// key; it is handled like the no-retry case.
				hideContent();

				e.printStackTrace();
				super.onRequestCustomError(request, resultData);
				final String errorMsg = resultData.getString("error_message");
				ToastHelper.showError(errorContext, errorMsg);
			}
		}

		/**
		 * Shows a success toast and closes the host activity while it is still attached. Push and
		 * email saves each use this listener, so whichever succeeds first ends the screen.
		 */
		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			super.onRequestFinished(request, resultData);
			ToastHelper.showSuccess(getActivity(), R.string.settings_was_changed);
			Activity activity = getActivity();
			if (activity != null)
				activity.finish();
		}

		@Override
		public void handleGenericError() {
			super.handleGenericError();
		}
	}
}
