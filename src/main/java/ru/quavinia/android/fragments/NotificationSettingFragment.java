/*
 * Shows and edits the user's notification settings. When the view is created, it requests the
 * settings asynchronously; the load listener stores the reply, marks it loaded and copies it into
 * the spinners and checkboxes. The accept icon in the custom action bar writes the widgets back
 * into the same settings object and into local preferences, then sends a save request whose
 * success closes the host activity. The block and unblock buttons send a separate request and, on
 * success, switch the screen between its blocked and unblocked layouts. Spinner positions and
 * server option codes are linked by index through optionCodes.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;

public class NotificationSettingFragment extends ProgressFragment {
  private Spinner newMessagesSpinner;
  /**
   * Codes in the same order as the notify_options labels shown in both spinners, so a spinner
   * position is used directly as an index into this list.
   */
  private List<String> optionCodes;
  private Spinner newPhotoSpinner;

  private CheckBox newUsersCheckBox;
  private CheckBox newVisitorsCheckBox;
  private CheckBox newBirthdaysCheckBox;
  private CheckBox newBonusesCheckBox;
  private CheckBox newGiftsCheckBox;

  private CheckBox vibroCheckBox;
  private CheckBox soundCheckBox;

  private Button blockAllButton;
  private Button unblockButton;
  private TextView notifyText;
  private LinearLayout newMessageSpinnerPanel;
  private LinearLayout newCommentsSpinnerPanel;
  private LinearLayout notifySettingsPanel;

  private AppPreferences appPreferences;
  /**
   * Null until the load request succeeds; saveSettings edits and resends this same object.
   */
  private NotificationSettings settings;

  /**
   * Set only by the load listener; it gates saving so that settings is never read while it is
   * still null.
   */
  private boolean settingsLoaded = false;

  /**
   * Fire-and-forget: the result arrives later in LoadNotifySettingsRequestListener, which fills
   * the views.
   */
  private void loadSettings() {
    // request type 246: load notification settings
    Request request = new Request(246);
    MyLoveRequestManager.getInstance(getActivity()).execute(request, new LoadNotifySettingsRequestListener(getActivity()));
  }

  /**
   * Must run after the widgets are bound in onCreateView. Vibration and sound come from local
   * preferences, the rest from the loaded server settings, and the blocked flag decides which
   * controls are visible.
   */
  private void applySettingsToViews() {
    resetState();
    selectOption(newMessagesSpinner, settings.getNewMessagesOptions());
    selectOption(newPhotoSpinner, settings.getNewPhotoOptions());

    newUsersCheckBox.setChecked(settings.isNewUsers());
    newVisitorsCheckBox.setChecked(settings.isNewVisitors());
    newBirthdaysCheckBox.setChecked(settings.isNewBirthdays());
    newBonusesCheckBox.setChecked(settings.isNewBonuses());
    newGiftsCheckBox.setChecked(settings.isNewGifts());

    vibroCheckBox.setChecked(appPreferences.isVibroEnabled());
    soundCheckBox.setChecked(appPreferences.isSoundEnabled());

    setBlockedState(settings.isBlocked());
  }

  private void saveSettings() {
    // Tapping accept before the load finishes does nothing, since settings would still be null.
    if (settingsLoaded) {
      settings.setNewMessagesOption(getSelectedOption(newMessagesSpinner));
      settings.setNewPhotoOption(getSelectedOption(newPhotoSpinner));

      settings.setNewUsers(newUsersCheckBox.isChecked());
      settings.setNewBirthdays(newBirthdaysCheckBox.isChecked());
      settings.setNewVisitors(newVisitorsCheckBox.isChecked());
      settings.setNewBonuses(newBonusesCheckBox.isChecked());
      settings.setNewGifts(newGiftsCheckBox.isChecked());

      // Vibration and sound are kept only in local preferences and are not put into the request.
      appPreferences.setVibroEnabled(vibroCheckBox.isChecked());
      appPreferences.setSoundEnabled(soundCheckBox.isChecked());

      // request type 247: save notification settings
      Request request = new Request(247);
      // The whole settings object is sent, including any fields the screen does not edit.
      request.put("settings", settings);
      MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSettingsRequestListener(getActivity()));
    }
  }

  private void setupButtonListeners() {
    // Blocking goes through a confirmation dialog, while unblocking below sends its request at
    // once.
    blockAllButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.settings_notify_block_all);
        builder.setView(View.inflate(getActivity(), R.layout.dialog_unsubscribe_text, null));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // request type 248: block or unblock e-mails
            Request request = new Request(248);
            request.put("block_email", true);
            // The listener is given true so that, on success, the screen switches to the blocked
            // layout.
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new BlockEmailsRequestListener(true, getActivity()));
          }
        });
        // Cancel only closes the dialog; no request is sent.
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
          }
        });
        builder.show();
      }
    });
    unblockButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Request request = new Request(248);
        request.put("block_email", false);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new BlockEmailsRequestListener(false, getActivity()));
      }
    });
  }

  private String getSelectedOption(Spinner spinner) {
    // Maps the position back to a code by index; for example, the third label, at position 2,
    // saves the third code.
    return optionCodes.get(spinner.getSelectedItemPosition());
  }

  private void selectOption(Spinner spinner, String option) {
    // A code not present in optionCodes gives -1 and leaves the spinner's current selection as it
    // is.
    int pos = optionCodes.indexOf(option);
    if (pos > -1) {
      spinner.setSelection(pos);
    }
  }

  /**
   * Ids of the progress and content views inside this fragment's layout, supplied to the base
   * class.
   */
  @Override
  int getProgressViewId() {
    return ru.quavinia.android.R.id.progress;
  }

  @Override
  int getContentViewId() {
    return ru.quavinia.android.R.id.content;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_settings_notification, container, false);

    appPreferences = AppPreferences.getInstance();
    // Read before the load starts so that selectOption can resolve codes when the reply arrives.
    optionCodes = Arrays.asList(getResources().getStringArray(R.array.notify_options_codes));
    notifySettingsPanel = (LinearLayout) fragmentView.findViewById(ru.quavinia.android.R.id.notify_settings_panel);
    newMessageSpinnerPanel = (LinearLayout) fragmentView.findViewById(ru.quavinia.android.R.id.new_message_spinner_panel);
    newCommentsSpinnerPanel = (LinearLayout) fragmentView.findViewById(ru.quavinia.android.R.id.new_comments_spinner_panel);
    notifyText = (TextView) fragmentView.findViewById(ru.quavinia.android.R.id.notify);
    initSpinners(fragmentView);

    newUsersCheckBox = (CheckBox) fragmentView.findViewById(ru.quavinia.android.R.id.settings_new_users);
    newVisitorsCheckBox = (CheckBox) fragmentView.findViewById(ru.quavinia.android.R.id.settings_new_visitors);
    newBirthdaysCheckBox = (CheckBox) fragmentView.findViewById(ru.quavinia.android.R.id.settings_new_birthdays);
    newBonusesCheckBox = (CheckBox) fragmentView.findViewById(ru.quavinia.android.R.id.settings_new_bonuses);
    newGiftsCheckBox = (CheckBox) fragmentView.findViewById(ru.quavinia.android.R.id.settings_new_gifts);

    vibroCheckBox = (CheckBox) fragmentView.findViewById(ru.quavinia.android.R.id.settings_vibro);
    soundCheckBox = (CheckBox) fragmentView.findViewById(ru.quavinia.android.R.id.settings_sound);

    blockAllButton = (Button) fragmentView.findViewById(ru.quavinia.android.R.id.settings_notify_block);
    unblockButton = (Button) fragmentView.findViewById(ru.quavinia.android.R.id.settings_notify_unblock);

    updateActionBar();

    // The load is asynchronous, so every widget above is bound first; its listener writes to them
    // when the result comes back.
    loadSettings();
    setupButtonListeners();
    // Content is shown at once without waiting for the load, so the widgets show their defaults
    // until the reply arrives.
    setContentShown(true);

    return fragmentView;
  }

  public void updateActionBar() {
    // Both branches end in the same setup method; any other kind of host activity gets no custom
    // action bar.
    if (getActivity() instanceof NavigationDrawerActivity) {
      setupCustomActionBar((NavigationDrawerActivity) getActivity());
    } else if (getActivity() instanceof ActionBarActivity) {
      setupCustomActionBar((ActionBarActivity) getActivity());
    }
  }

  /**
   * Builds a custom view holding the screen title and an accept icon and hands it to the object
   * returned by g().
   */
  public void setupCustomActionBar(ActionBarActivity activity) {
    activity.g().a(false);
    activity.g().c(false);
    View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);

    TextView title = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
    title.setText(getString(R.string.settings_notification));

    ImageView imageView = (ImageView) view.findViewById(ru.quavinia.android.R.id.second_image);
    imageView.setImageResource(R.drawable.ic_action_accept);
    // This icon is the only caller of saveSettings.
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveSettings();
      }
    });

    activity.g().a(view);
    activity.g().d(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }


  public void initSpinners(View fragmentView) {
    // Copied into an ArrayList because Arrays.asList is fixed-size; the one list is then shared by
    // both spinners' adapters.
    List<String> values = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.notify_options)));
    newMessagesSpinner = (Spinner) fragmentView.findViewById(ru.quavinia.android.R.id.settings_new_messages);
    fillSpinner(newMessagesSpinner, values);
    newPhotoSpinner = (Spinner) fragmentView.findViewById(ru.quavinia.android.R.id.settings_new_photo);
    fillSpinner(newPhotoSpinner, values);
  }

  public void fillSpinner(Spinner spinner, List<String> values) {
    // The closed spinner and its drop-down rows use the same item layout.
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text_right_item, values);
    dataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
    spinner.setAdapter(dataAdapter);
  }

  /**
   * Blocked shows the notice text and the unblock button and hides the other listed controls;
   * unblocked does the reverse. The vibration and sound checkboxes are not touched here.
   */
  public void setBlockedState(boolean isBlocked) {
    if (isBlocked) {
      notifyText.setVisibility(View.VISIBLE);
      blockAllButton.setVisibility(View.GONE);
      newUsersCheckBox.setVisibility(View.GONE);
      newVisitorsCheckBox.setVisibility(View.GONE);
      newBirthdaysCheckBox.setVisibility(View.GONE);
      newBonusesCheckBox.setVisibility(View.GONE);
      newGiftsCheckBox.setVisibility(View.GONE);
      newMessageSpinnerPanel.setVisibility(View.GONE);
      newCommentsSpinnerPanel.setVisibility(View.GONE);
      unblockButton.setVisibility(View.VISIBLE);
    } else {
      notifyText.setVisibility(View.GONE);
      blockAllButton.setVisibility(View.VISIBLE);
      newUsersCheckBox.setVisibility(View.VISIBLE);
      newVisitorsCheckBox.setVisibility(View.VISIBLE);
      newBirthdaysCheckBox.setVisibility(View.VISIBLE);
      newBonusesCheckBox.setVisibility(View.VISIBLE);
      newGiftsCheckBox.setVisibility(View.VISIBLE);
      newMessageSpinnerPanel.setVisibility(View.VISIBLE);
      newCommentsSpinnerPanel.setVisibility(View.VISIBLE);
      unblockButton.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  class SaveSettingsRequestListener extends DefaultRequestListener {

    public SaveSettingsRequestListener(Context context) {
      super(context);
    }

    @Override
    public void onRequestStart() {
      super.onRequestStart();
    }

    @Override
    public void onRequestSuccess(Request request, Bundle resultData) {
      super.onRequestSuccess(request, resultData);
      // On success it shows a toast and then finishes the host activity, leaving the screen; the
      // null check skips finishing when the fragment is no longer attached.
      ToastHelper.show(getActivity(), R.string.settings_was_changed);
      Activity activity = getActivity();
      if (activity != null) {
        activity.finish();
      }
    }
  }

  class LoadNotifySettingsRequestListener extends DefaultRequestListener {
    public LoadNotifySettingsRequestListener(Context context) {
      super(context);
    }

    @Override
    public void onRequestSuccess(Request request, Bundle resultData) {
      super.onRequestSuccess(request, resultData);
      // Order matters: settings and the loaded flag are set before applySettingsToViews reads
      // them, and from this point saving is allowed.
      settings = (NotificationSettings) resultData.getParcelable("settings");
      settingsLoaded = true;
      applySettingsToViews();
    }
  }

  class BlockEmailsRequestListener extends DefaultRequestListener {
    /**
     * Which layout to switch to when the request succeeds; nothing in this class changes the
     * screen on failure.
     */
    private boolean blockAll;

    public BlockEmailsRequestListener(boolean blockAll, Context context) {
      super(context);
      this.blockAll = blockAll;
    }

    @Override
    public void onRequestSuccess(Request request, Bundle resultData) {
      super.onRequestSuccess(request, resultData);
      // Only the views change here; the blocked flag inside settings is not updated.
      setBlockedState(blockAll);
    }
  }
}
