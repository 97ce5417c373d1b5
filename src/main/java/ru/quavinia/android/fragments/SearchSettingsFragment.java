/*
 * Drives a search-filter screen with two panels: a basic panel of age, target, goal, place and
 * photo filters, and a VIP panel of checkbox groups plus range and yes/no spinners. setupViews
 * binds the basic controls and fetches the saved settings; that reply fills the views and starts
 * country, region and city list requests, and one shared listener fills parallel id and name lists
 * and then reveals the content. The VIP panel is built only on the first tap of its radio button,
 * from JSON carried in the saved settings, and toggled checkbox keys collect in two shared lists.
 * The accept icon in the custom action bar posts either the basic query or the VIP query as one
 * settings string, and a successful save closes the host activity with RESULT_OK.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.activities.BuyVipActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Представление для окна фильтрации/поиска
 */
public class SearchSettingsFragment extends ProgressFragment {

    // Simple settings views
    private RadioButton simpleSettingsRadio;
    private RadioButton vipSettingsRadio;
    /**
     * The two panels are swapped by showSimplePanel and showVipPanel, each of which hides one and
     * shows the other.
     */
    private View simplePanel;
    private View vipPanel;
    /**
     * Shows the chosen ages as "from - to"; tapping it refreshes that text and toggles
     * agePickerLayout.
     */
    private TextView agePickerText;
    private TextView placePickerText;
    private View agePickerLayout;
    private View placePickerLayout;
    /**
     * Both age spinners list ageValues, so a position p stands for the age minAge + p.
     */
    private Spinner ageToSpinner;
    private Spinner ageFromSpinner;
    /**
     * Its positions map through targetCodes when saving and restoring, so its labels must line up
     * with that list.
     */
    private Spinner targetSpinner;
    /**
     * The country, region and city spinners wrap name lists that run parallel to id lists, and
     * position 0 is always the empty placeholder.
     */
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private Spinner citySpinner;
    /**
     * Positions map through targetStatusCodes in both directions.
     */
    private Spinner goalSpinner;
    private CheckBox withPhotosCheckBox;

    // Vip settings view objects
    private TextView goalExpandText;
    /**
     * Each of these labels summarises one VIP group under its header; it starts hidden and is
     * shown once the group has a selection. bindExpandTexts also registers it in expandTextViews.
     */
    private TextView zodiacExpandText;
    private TextView yearEastExpandText;
    private TextView marriedExpandText;
    private TextView moneySupportExpandText;
    private TextView childrenExpandText;
    private TextView constitutionExpandText;
    private TextView heightExpandText;
    private TextView weightExpandText;
    private TextView appearanceExpandText;
    private TextView hairExpandText;
    private TextView eyeColorExpandText;
    private TextView religionExpandText;
    private TextView sociotypeExpandText;
    private TextView habitationExpandText;
    private TextView addictionExpandText;
    /**
     * The four addiction spinners keep their JSON key and query key in their view tag, and their
     * positions map through yesNoCodes.
     */
    private Spinner smokingSpinner;
    private Spinner drinkSpinner;
    private Spinner drugSpinner;
    private Spinner gamblingSpinner;
    private TextView autoExpandText;
    private TextView breastExpandText;
    private TextView dickExpandText;
    private TextView exciteExpandText;
    /**
     * Range spinners: position 0 means no limit, and a position n > 0 stands for heightValues[n -
     * 1] or weightValues[n - 1].
     */
    private Spinner heightFromSpinner;
    private Spinner heightToSpinner;
    private Spinner weightToSpinner;
    private Spinner weightFromSpinner;

    // Selection helper values
    private static List<String> targetCodes;
    /**
     * Codes for the addiction spinners, loaded from a resource in loadVipSettings. A spinner
     * position is used directly as an index into this list when saving, and restoring looks the
     * saved code up here.
     */
    private List<String> yesNoCodes;
    /**
     * Checkbox keys switched on since the VIP panel was built, including the ones restored from
     * the saved JSON. All groups share this list, so each key must be unique across groups.
     */
    private List<String> selectedVipKeys;
    /**
     * Keys switched off. Checking a box moves its key from this list to selectedVipKeys and
     * unchecking moves it back, so a key sits in at most one of the two lists.
     */
    private List<String> unselectedVipKeys;

    // VIP state
    private JSONObject vipSettingsJson;
    /**
     * Read from the saved settings in loadVipSettings; when false, saving the VIP panel first
     * offers a purchase.
     */
    private boolean hasVip;

    // Content views
    private Button clearButton;

    /**
     * Set only between onStart and onStop; onStop nulls it so that the receiver is unregistered
     * just once.
     */
    private BroadcastReceiver reloadReceiver;

    /**
     * Decides which save the accept icon runs. The radio listeners and loadVipSettings set it,
     * while showSimplePanel and setupViews clear it.
     */
    private boolean isVipMode = false;
    /**
     * Settings from the last fetch; null until GetSearchSettingsRequestListener stores the first
     * reply, and loadVipSettings skips its work while it is null.
     */
    private SearchSettings searchSettings;

    /**
     * Goal codes indexed by goal spinner position, so position 0 sends a single space. The
     * dating_goal labels in goalNames must follow the same order.
     */
    private static final List<String> targetStatusCodes = new ArrayList<String>() {{
        add(" ");
        add("l");
        add("f");
        add("s");
    }};

    /**
     * Together with ageCount this gives ages 16 through 80, i.e. 16 + 64.
     */
    private static final Integer minAge = 16;
    private static final Integer ageCount = 65;
    private static final Integer[] ageValues = new Integer[ageCount];
    /**
     * Height and weight options as strings, filled once in the static block below.
     */
    private static final ArrayList<String> heightValues;
    private static final ArrayList<String> weightValues;

    /**
     * Display names, parallel to countryIds; setupViews creates this list with the placeholder as
     * its first entry.
     */
    private List<String> countryNames;
    /**
     * Parallel to regionNames; resetRegions rebuilds both lists together.
     */
    private List<String> regionIds;
    private List<String> cityIds;
    /**
     * Labels for the target spinner, appended by initTargetOptions in the same order as
     * targetCodes.
     */
    private ArrayList<String> targetNames = new ArrayList<>();
    private ArrayList<String> goalNames = new ArrayList<>();
    /**
     * Begins with an empty id at index 0 to pair with the placeholder name that setupViews puts
     * first in countryNames; country replies are appended after it.
     */
    private List<String> countryIds = new ArrayList<String>() {
        {
            add("");
        }
    };
    private List<String> regionNames;
    private List<String> cityNames;

    /**
     * Summary labels keyed by the string form of a VIP group's container id, so that
     * fillCheckboxGroup, updateRangeText and updateAddictionSummary can each find the label for
     * their group. bindExpandTexts fills this map and must run before them.
     */
    private HashMap<String, TextView> expandTextViews = new HashMap<>();


    static {
        // ageValues[0] is 16 and ageValues[64] is 80.
        for (int i = 0; i < ageCount; ++i) {
            ageValues[i] = minAge + i;
        }

        heightValues = new ArrayList();
        weightValues = new ArrayList();

        // Heights 140 to 210 inclusive make 71 strings; setupHeightSpinners adds a "doesn't
        // matter" entry in front, so each height's spinner position is its index + 1.
        for (int i = 140; i <= 210; i++) {
            heightValues.add(Integer.toString(i));
        }
        // Weights 40 to 130 inclusive make 91 strings, again shifted by one position in the
        // spinner.
        for (int i = 40; i <= 130; i++) {
            weightValues.add(Integer.toString(i));
        }
    }

    /**
     * Type 57 is also the case under which LocationInformationRequestListener reads the region id
     * and name lists from a reply.
     */
    private Request buildRegionRequest(String selectedCountryId, String locale) {
        Request request = new Request(57);
        request.put("lang", locale);
        request.put("country", selectedCountryId);
        return request;
    }

    /**
     * Uses the device's language code, the same value applySettingsToViews sends with its batch.
     */
    private Request buildRegionRequestLocale(String selectedCountryId) {
        String locale = Locale.getDefault().getLanguage();
        return buildRegionRequest(selectedCountryId, locale);
    }

    /**
     * Type 58 matches the city branch of LocationInformationRequestListener.
     */
    private Request buildCityRequest(String selectedRegionId, String locale) {
        Request request = new Request(58);
        request.put("lang", locale);
        request.put("region", selectedRegionId);
        return request;
    }

    private Request buildCityRequestLocale(String selectedRegionId) {
        String locale = Locale.getDefault().getLanguage();
        return buildCityRequest(selectedRegionId, locale);
    }

    /**
     * Fills container with checkboxes and sets click listener.
     * The click listener updates the summary text registered for viewId.
     *
     * @param view the parent view
     * @param viewId id of container to fill
     * @param optionNameResourceId array of checkbox names
     * @param optionKeysResourceId array of checkbox tags used to construct result object. See method {@link #saveVipSettings}
     */
    private void fillCheckboxGroup(View view, int viewId, int optionNameResourceId, int optionKeysResourceId) {
        // getResources and View.inflate need an attached fragment, so nothing is built while the
        // fragment is detached.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        LinearLayout container = (LinearLayout) view.findViewById(viewId);
        // Null if bindExpandTexts registered no label for viewId; the summary update after the
        // loop checks for that.
        final TextView summary = expandTextViews.get(String.valueOf(viewId));
        String[] optionNames = getResources().getStringArray(optionNameResourceId);
        String[] optionKeys = getResources().getStringArray(optionKeysResourceId);

        // Names or keys beyond the shorter array get no checkbox; for example, 5 names and 4 keys
        // give 4 boxes.
        final int optionCount = Math.min(optionNames.length, optionKeys.length);

        // The listener below walks only this list, so each group's summary counts only its own
        // boxes.
        final List<CheckBox> checkBoxes = new LinkedList<>();
        StringBuilder visitedOptionsBuilder = new StringBuilder();

        for (int i = 0; i < optionCount; i++) {
            final CheckBox checkBox = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);

            String option = optionKeys[i];

            // The tag is the key both in the saved JSON and in the query that saveVipSettings
            // builds.
            checkBox.setTag(option);
            checkBox.setText(optionNames[i]);

            checkBoxes.add(checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The bookkeeping runs on every toggle, whether it comes from the user or from
                    // the restore below.
                    if (isChecked) {
                        selectedVipKeys.add(buttonView.getTag().toString());
                        unselectedVipKeys.remove(buttonView.getTag().toString());
                    }
                    else {
                        selectedVipKeys.remove(buttonView.getTag().toString());
                        unselectedVipKeys.add(buttonView.getTag().toString());
                    }

                    // Rebuilds the label from the checked boxes in list order, joined by a comma
                    // and a newline; checked boxes A and B give "A,\nB", and no checked box hides
                    // the label.
                    StringBuilder visibleactiveSelectionBuilder = new StringBuilder();

                    for (CheckBox result : checkBoxes) {

                        if (result.isChecked()) {
                            if (visibleactiveSelectionBuilder.toString().length() == 0) {
                                visibleactiveSelectionBuilder.append(result.getText());
                            } else {
                                visibleactiveSelectionBuilder.append(",\n" + result.getText());
                            }
                        }
                    }

                    if (visibleactiveSelectionBuilder.toString().length() != 0) {
                        summary.setText(visibleactiveSelectionBuilder.toString());
                        summary.setVisibility(View.VISIBLE);
                    } else {
                        summary.setText("");
                        summary.setVisibility(View.GONE);
                    }
                }
            });

            // The restore runs after the listener is attached, so setChecked(true) also runs it.
            // The key therefore lands in selectedVipKeys and saveVipSettings will send it as on
            // again. Any stored value other than on, in any letter case, leaves the box unchecked.
            try {
                if (vipSettingsJson.has(option) && "on".equalsIgnoreCase(vipSettingsJson.getString(option))) {
                    checkBox.setChecked(true);

                    if (visitedOptionsBuilder.toString().length() == 0) {
                        visitedOptionsBuilder.append(optionNames[i]);
                    } else {
                        visitedOptionsBuilder.append("\n" + optionNames[i]);
                    }
                }
            } catch (JSONException ex) {
                // A JSON error is only logged; the box is still added unchecked and the loop goes
                // on with the next option.
                Log.e("VIP_SETTINGS", ex.getMessage());
            }

            container.addView(checkBox);
        }

        container.invalidate();

        // The text built here joins restored names with plain newlines and replaces whatever the
        // listener wrote during the restore.
        if (summary != null && visitedOptionsBuilder.toString().length() != 0) {
            summary.setText(visitedOptionsBuilder.toString());
            summary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the saved code for an addiction spinner whose tag is the JSON key.
     * JSONObject.getString throws for an absent key, so an absent key, an empty value or a code
     * not in yesNoCodes each end on the last position of yesNoCodes.
     */
    private void restoreSpinnerSelection( Spinner spinner) {
        String spinnerTag = spinner.getTag().toString();

        try {
            String savedValue = vipSettingsJson.getString( spinnerTag );
            if (vipSettingsJson.has( spinnerTag ) && !TextUtils.isEmpty( savedValue )) {
                int selected = yesNoCodes.indexOf( savedValue );
                if (selected > -1) {
                    spinner.setSelection( selected );
                }
                else {
                    spinner.setSelection( yesNoCodes.size() - 1 );
                }
            }
            else {
                spinner.setSelection( yesNoCodes.size() - 1 );
            }
        } catch (JSONException ex) {
            Log.e("VIP_SETTINGS", ex.getMessage());
            spinner.setSelection( yesNoCodes.size() - 1 );
        }
    }

    /**
     * Writes tag=code&, where code is yesNoCodes at the spinner's position. The spinner entries
     * must therefore be in the same order as yesNoCodes, and the spinner must have a selection.
     */
    private void appendSpinnerValue( Spinner spinner, StringBuilder result ) {
        int selected = spinner.getSelectedItemPosition();

        String spinnerTag = spinner.getTag().toString();
        String value = yesNoCodes.get(selected);

        result.append(spinnerTag).append( "=" ).append( value ).append( "&" );
    }

    /**
     * Turns a range position back into the number as selected + offset - 1; height position 31
     * with offset 140 gives height_from=170&. Position 0, or -1 when nothing is selected, writes
     * an empty value.
     */
    private void appendOffsetSpinnerValue( Spinner spinner, StringBuilder result, String spinnerTag, int offset ) {
        int selected = spinner.getSelectedItemPosition();

        // position 0 means "doesn't matter"
        if (selected > 0) {
            String value = Integer.toString(selected + offset - 1);
            result.append( spinnerTag ).append( "=" ).append( value ).append( "&" );
        }
        else {
            result.append( spinnerTag ).append( "=" ).append( "" ).append( "&" );
        }
    }

    /**
     * Serves the clear button and the cancel choice of the purchase prompt. The addiction and
     * range spinners still send their current values, and on success the screen stays open and
     * returns to the basic panel.
     */
    private void saveSimpleSettings() {
        // The selected keys are cleared along with those toggled off earlier; both lists stay as
        // they are for later saves.
        List<String> clearedVipKeys = new LinkedList<>(unselectedVipKeys);
        clearedVipKeys.addAll(selectedVipKeys);

        StringBuilder saveVipSettingsQueryBuilder = new StringBuilder();

        for (String key : clearedVipKeys) {
            // Each key is sent with an empty value, for example k=&, whether it was last checked
            // or unchecked.
            saveVipSettingsQueryBuilder.append(key).append("=").append("").append("&");
        }

        appendSpinnerValue( smokingSpinner,   saveVipSettingsQueryBuilder );
        appendSpinnerValue( drugSpinner,      saveVipSettingsQueryBuilder );
        appendSpinnerValue( drinkSpinner,     saveVipSettingsQueryBuilder );
        appendSpinnerValue( gamblingSpinner,  saveVipSettingsQueryBuilder );

        // The offsets are the first entries of heightValues and weightValues, which makes this the
        // inverse of the restore in setupHeightSpinners and setupWeightSpinners.
        appendOffsetSpinnerValue( heightFromSpinner, saveVipSettingsQueryBuilder, "height_from", 140   );
        appendOffsetSpinnerValue( heightToSpinner,   saveVipSettingsQueryBuilder, "height_to",   140   );

        appendOffsetSpinnerValue( weightFromSpinner, saveVipSettingsQueryBuilder, "weight_from", 40   );
        appendOffsetSpinnerValue( weightToSpinner,   saveVipSettingsQueryBuilder, "weight_to",   40   );

        // Uses the same request type and SETTINGS_FIELD key as submitSearchSettings and
        // saveVipSettings.
        Request request = new Request(15);

        request.put("SETTINGS_FIELD", saveVipSettingsQueryBuilder.toString());

        MyLoveRequestManager trackerRequestManager = MyLoveRequestManager.getInstance(getActivity());

        trackerRequestManager.execute(request, new DefaultRequestListener(getActivity()) {

            @Override
            public void onRequestStarted() {
                super.onRequestStarted();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // The reply can arrive after the fragment has left its activity, in which case
                // nothing is touched.
                if (getActivity() == null) {
                    return;
                }

                super.onRequestFinished(request, resultData);

                Log.d("SAVE_SETTINGS", "done");

                showSimplePanel();

                // Re-checks the basic radio so that it matches the panel that was just shown.
                simpleSettingsRadio.setChecked(true);
            }
        });
    }

    /**
     * Positions past the last age are pulled back to it, negative ones to the first.
     */
    private void clampAgeSpinners() {
        int ageFrom = ageFromSpinner.getSelectedItemPosition();
        int ageTo = ageToSpinner.getSelectedItemPosition();

        if (ageFrom < 0) {
            ageFrom = 0;
        }
        else if (ageFrom >= ageValues.length) {
            ageFrom = ageValues.length - 1;
        }

        if (ageTo < 0) {
            ageTo = 0;
        }
        else if (ageTo >= ageValues.length) {
            ageTo = ageValues.length - 1;
        }

        // Writing the clamped positions back keeps later index lookups inside ageValues; for
        // example, a position of 74 becomes 64, which is age 80.
        ageFromSpinner.setSelection(ageFrom);
        ageToSpinner.setSelection(ageTo);
    }

    /**
     * Rebuilds only the lists. Callers that need the spinner changed call refreshRegionSpinner
     * afterwards, and setupViews calls this before regionSpinner exists.
     */
    private void resetRegionSpinner() {
        resetRegions(false);
    }

    private void resetCitySpinner() {
        resetCities(false);
    }

    /**
     * Without VIP, the dialog either starts the purchase screen with request code 3, which
     * onActivityResult answers by re-checking the VIP radio, or on cancel saves with every
     * checkbox key cleared.
     */
    private void confirmVipSave() {
        if (hasVip) {
            saveVipSettings();
        }
        else {
            AlertDialog.Builder confirm = new AlertDialog.Builder(getActivity());

            confirm.setMessage(R.string.vip_status_buy_notification);

            confirm.setPositiveButton(R.string.buy_vip_status, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BuyVipActivity.startForResult(SearchSettingsFragment.this, 3);
                }
            });

            confirm.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    saveSimpleSettings();
                }
            });

            confirm.show();
        }
    }

    /**
     * Builds k=on& for each selected key and k=& for each unselected one, followed by the
     * addiction and range pairs, e.g. "k1=on&k2=&...height_from=170&height_to=&". Every pair, the
     * last one included, ends with &.
     */
    private void saveVipSettings() {

        StringBuilder saveVipSettingsQueryBuilder = new StringBuilder();

        for (String key : selectedVipKeys) {
            saveVipSettingsQueryBuilder.append(key).append("=").append("on").append("&");
        }

        for (String key : unselectedVipKeys) {
            saveVipSettingsQueryBuilder.append(key).append("=").append("").append("&");
        }

        appendSpinnerValue( smokingSpinner,   saveVipSettingsQueryBuilder );
        appendSpinnerValue( drugSpinner,      saveVipSettingsQueryBuilder );
        appendSpinnerValue( drinkSpinner,     saveVipSettingsQueryBuilder );
        appendSpinnerValue( gamblingSpinner,  saveVipSettingsQueryBuilder );
        
        appendOffsetSpinnerValue( heightFromSpinner, saveVipSettingsQueryBuilder, "height_from", 140   );
        appendOffsetSpinnerValue( heightToSpinner,   saveVipSettingsQueryBuilder, "height_to",   140   );

        appendOffsetSpinnerValue( weightFromSpinner, saveVipSettingsQueryBuilder, "weight_from", 40   );
        appendOffsetSpinnerValue( weightToSpinner,   saveVipSettingsQueryBuilder, "weight_to",   40   );

        Request request = new Request(15);

        request.put("SETTINGS_FIELD", saveVipSettingsQueryBuilder.toString());

        MyLoveRequestManager trackerRequestManager = MyLoveRequestManager.getInstance(getActivity());

        trackerRequestManager.execute(request, new DefaultRequestListener(getActivity()) {

            @Override
            public void onRequestStarted() {
                super.onRequestStarted();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // Returns without a toast or a result when the fragment is no longer attached.
                if (getActivity() == null) {
                    return;
                }

                super.onRequestFinished(request, resultData);

                Log.d("SAVE_SETTINGS", "done");

                // On success the screen closes with RESULT_OK, the same way as after a basic save.
                ToastHelper.show(getActivity(), R.string.settings_was_changed);

                Activity activity = getActivity();

                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Also clears isVipMode, so the accept icon runs the basic save afterwards.
     */
    private void showSimplePanel() {
        isVipMode = false;
        vipPanel.setVisibility(View.GONE);
        simplePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves isVipMode alone; FilterButtonOnClickListener sets it before calling this.
     */
    private void showVipPanel() {
        simplePanel.setVisibility(View.GONE);
        vipPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Binds controlls to views
     *
     * @param view the parent view
     */
    private void bindViews(View view) {
        // Must come first, because every later group looks its summary label up in
        // expandTextViews.
        bindExpandTexts(view);

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_goal,
                R.array.target_values,
                R.array.search_target_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_zodiac,
                R.array.zodiac_values,
                R.array.search_zodiac_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_year_east,
                R.array.search_year_east_values,
                R.array.search_year_east_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_married,
                R.array.search_married_values,
                R.array.search_married_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_money_support,
                R.array.search_money_support_values,
                R.array.search_money_support_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_children,
                R.array.search_children_values,
                R.array.search_children_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_constitution,
                R.array.search_constitution_values,
                R.array.search_constitution_codes
        );

        // The range spinners restore from vipSettingsJson as well, so loadVipSettings must already
        // have parsed it.
        setupHeightSpinners(view);
        setupWeightSpinners(view);

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_appearance,
                R.array.search_appearance_values,
                R.array.search_appearance_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_hair,
                R.array.search_hair_values,
                R.array.search_hair_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_eye_color,
                R.array.search_eye_color_values,
                R.array.search_eye_color_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_religion,
                R.array.search_religion_values,
                R.array.search_religion_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_sociotype,
                R.array.search_sociotype_values,
                R.array.search_sociotype_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_habitation,
                R.array.search_habitation_values,
                R.array.search_habitation_codes
        );

        // Restoring these spinners reads yesNoCodes, which loadVipSettings loads before calling
        // bindViews.
        setupAddictionSpinners(view);

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_auto,
                R.array.search_auto_values,
                R.array.search_auto_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_breast,
                R.array.search_breast_values,
                R.array.search_breast_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_dick,
                R.array.search_dick_values,
                R.array.search_dick_codes
        );

        fillCheckboxGroup(view,
                ru.quavinia.android.R.id.value_excite,
                R.array.search_excite_values,
                R.array.search_excite_codes
        );

        clearButton = (Button) view.findViewById(ru.quavinia.android.R.id.clear_vip_settings);

        // Clearing goes through saveSimpleSettings, so every key touched since the panel was built
        // is sent empty.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSimpleSettings();
            }
        });
    }

    /**
     * Every label starts hidden and is registered under String.valueOf of its group's container
     * id. Height, weight and addiction have no checkbox group, but their labels are still found
     * under value_height, value_weight and value_addiction.
     */
    private void bindExpandTexts(View view) {
        goalExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_goal_text);
        goalExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_goal), goalExpandText);

        zodiacExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_zodiac_text);
        zodiacExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_zodiac), zodiacExpandText);

        yearEastExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_year_east_text);
        yearEastExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_year_east), yearEastExpandText);

        marriedExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_married_text);
        marriedExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_married), marriedExpandText);

        moneySupportExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_money_support_text);
        moneySupportExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_money_support), moneySupportExpandText);

        childrenExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_children_text);
        childrenExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_children), childrenExpandText);

        constitutionExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_constitution_text);
        constitutionExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_constitution), constitutionExpandText);

        heightExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_height_text);
        heightExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_height), heightExpandText);

        weightExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_weight_text);
        weightExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_weight), weightExpandText);

        appearanceExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_appearance_text);
        appearanceExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_appearance), appearanceExpandText);

        hairExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_hair_text);
        hairExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_hair), hairExpandText);

        eyeColorExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_eye_color_text);
        eyeColorExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_eye_color), eyeColorExpandText);

        religionExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_religion_text);
        religionExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_religion), religionExpandText);

        sociotypeExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_sociotype_text);
        sociotypeExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_sociotype), sociotypeExpandText);

        habitationExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_habitation_text);
        habitationExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_habitation), habitationExpandText);

        addictionExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_addiction_text);
        addictionExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_addiction), addictionExpandText);

        autoExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_auto_text);
        autoExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_auto), autoExpandText);

        breastExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_breast_text);
        breastExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_breast), breastExpandText);

        dickExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_dick_text);
        dickExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_dick), dickExpandText);

        exciteExpandText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_excite_text);
        exciteExpandText.setVisibility(View.GONE);
        expandTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_excite), exciteExpandText);
    }

    private void setupHeightSpinners(View view) {
        final TextView expandHeightText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_height);
        heightFromSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.height_from);
        heightToSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.height_to);
        final String dimension = getString(R.string.height_dimentions);

        // 72 entries: "doesn't matter" first, then each height followed by its unit.
        final List<String> heights = new ArrayList<String>() {{
            add(getString(R.string.doesnt_matter));
        }};

        for (String value : heightValues) {
            heights.add(String.format("%s %s", value, dimension));
        }

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, heights);

        // Both spinners share one adapter, so a position means the same height in each.
        heightFromSpinner.setAdapter(adapter);
        heightToSpinner.setAdapter(adapter);

        // A change in either spinner recomputes the label from both positions.
        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateRangeText(heightFromSpinner.getSelectedItemPosition(),
                        heightToSpinner.getSelectedItemPosition(),
                        heights,
                        false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };

        heightFromSpinner.setOnItemSelectedListener(itemSelectedListener);
        heightToSpinner.setOnItemSelectedListener(itemSelectedListener);

        try {
            if (vipSettingsJson.has("height_from") && !TextUtils.isEmpty(vipSettingsJson.getString("height_from"))) {

                // The inverse of appendOffsetSpinnerValue: a saved 170 gives 170 - 140 + 1 = 31. A
                // value that yields a negative index is skipped, leaving the spinner where it was.
                int selectedIndex = Integer.parseInt(vipSettingsJson.getString("height_from")) - 140 + 1;

                if (selectedIndex > -1) {
                    heightFromSpinner.setSelection(selectedIndex);
                }
            }

            if (vipSettingsJson.has("height_to") && !TextUtils.isEmpty(vipSettingsJson.getString("height_to"))) {

                int selectedIndex = Integer.parseInt(vipSettingsJson.getString("height_to")) - 140 + 1;

                if (selectedIndex > -1) {
                    heightToSpinner.setSelection(selectedIndex);
                }
            }

        } catch (JSONException ex) {
            Log.e("VIP_SETTINGS", ex.getMessage());
        }
    }

    private void setupWeightSpinners(View view) {
        final TextView expandWeightText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_weight);
        weightFromSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.weight_from);
        weightToSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.weight_to);
        final String dimension = getString(R.string.weight_dimentions);

        // 92 entries: "doesn't matter" followed by the 91 weights with their unit.
        final List<String> weights = new ArrayList<String>() {{
            add(getString(R.string.doesnt_matter));
        }};

        for (String value : weightValues) {
            weights.add(String.format("%s %s", value, dimension));
        }

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, weights);

        weightFromSpinner.setAdapter(adapter);
        weightToSpinner.setAdapter(adapter);

        // Passes true so that updateRangeText writes to the weight label.
        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateRangeText(weightFromSpinner.getSelectedItemPosition(),
                        weightToSpinner.getSelectedItemPosition(),
                        weights,
                        true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };

        weightFromSpinner.setOnItemSelectedListener(itemSelectedListener);
        weightToSpinner.setOnItemSelectedListener(itemSelectedListener);

        try {
            if (vipSettingsJson.has("weight_from") && !TextUtils.isEmpty(vipSettingsJson.getString("weight_from"))) {

                // A saved 60 gives 60 - 40 + 1 = 21, the position of "60" after the leading entry.
                int selectedIndex = Integer.parseInt(vipSettingsJson.getString("weight_from")) - 40 + 1;

                if (selectedIndex > -1) {
                    weightFromSpinner.setSelection(selectedIndex);
                }
            }

            if (vipSettingsJson.has("weight_to") && !TextUtils.isEmpty(vipSettingsJson.getString("weight_to"))) {

                int selectedIndex = Integer.parseInt(vipSettingsJson.getString("weight_to")) - 40 + 1;

                if (selectedIndex > -1) {
                    weightToSpinner.setSelection(selectedIndex);
                }
            }
        } catch (JSONException ex) {
            Log.e("VIP_SETTINGS", ex.getMessage());
        }
    }

    private void setupAddictionSpinners(View view) {
        TextView expandAddictionText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_addiction);

        smokingSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_smoking);
        drinkSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_drink);
        drugSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_drug);
        gamblingSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_gambling);

        // One listener serves all four spinners, because the summary is always rebuilt from all
        // four positions.
        AdapterView.OnItemSelectedListener addictionSpinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateAddictionSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };

        smokingSpinner.setOnItemSelectedListener(addictionSpinnerSelectionListener);
        drinkSpinner.setOnItemSelectedListener(addictionSpinnerSelectionListener);
        drugSpinner.setOnItemSelectedListener(addictionSpinnerSelectionListener);
        gamblingSpinner.setOnItemSelectedListener(addictionSpinnerSelectionListener);

        // The listener is attached before these selections are made.
        restoreSpinnerSelection( smokingSpinner );
        restoreSpinnerSelection( drinkSpinner );
        restoreSpinnerSelection( drugSpinner );
        restoreSpinnerSelection( gamblingSpinner );
    }

    /**
     * Replaces both region lists with new ones holding only the placeholder, an empty id paired
     * with the empty_value name, so position 0 always means no region. New list objects are
     * created, so an adapter built on the old lists keeps showing them until a new adapter is set,
     * here when updateSpinner is true or later in refreshRegionSpinner.
     */
    private void resetRegions(boolean updateSpinner) {
        if (!isAdded()) {
            return;
        }

        regionIds = new ArrayList<String>() {{
            add("");
        }};

        regionNames = new ArrayList<String>() {{
            add(getString(R.string.empty_value));
        }};

        if (updateSpinner) {
            ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, regionNames);
            dataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
            regionSpinner.setAdapter(dataAdapter);
        }
    }

    /**
     * Same scheme as resetRegions, applied to cityIds, cityNames and citySpinner.
     */
    private void resetCities(boolean updateSpinner) {

        if (!isAdded()) {
            return;
        }

        cityIds = new ArrayList<String>() {{
            add("");
        }};

        cityNames = new ArrayList<String>() {{
            add(getString(R.string.empty_value));
        }};

        if (updateSpinner) {
            ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, cityNames);
            dataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
            citySpinner.setAdapter(dataAdapter);
        }
    }

    @Override
    int getProgressId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    int getContentId() {
        return ru.quavinia.android.R.id.content;
    }

    /**
     * Builds one line for each spinner that is not at position 2: the addiction's label plus the
     * text from getAddictionLabel, with lines joined by newlines. Smoking at 0 and gambling at 1
     * with the others at 2 give the smoking label + " - Да\n" + the gambling label + " - Нет". All
     * four at 2 hide the label.
     */
    public void updateAddictionSummary() {
        if (!isAdded()) {
            return;
        }

        TextView summary = expandTextViews.get( String.valueOf( ru.quavinia.android.R.id.value_addiction ) );
        summary.setText( "" );

        StringBuilder summaryBuilder = new StringBuilder();

        int smokingOption = smokingSpinner.getSelectedItemPosition();
        int drinkOption = drinkSpinner.getSelectedItemPosition();
        int drugsOption = drugSpinner.getSelectedItemPosition();
        int gamblingOption = gamblingSpinner.getSelectedItemPosition();

        // position 2 means "not set"
        summaryBuilder.append( smokingOption == 2 ? "" : getResources().getString(R.string.addiction_smoking)) .append( smokingOption == 2 ? "" : getAddictionLabel( smokingOption ) ).append( smokingOption == 2 ? "" : "\n" )
                .append( drinkOption == 2 ? "" : getResources().getString(R.string.addiction_drink)).append( drinkOption == 2 ? "" : getAddictionLabel( drinkOption ) ).append( drinkOption == 2 ? "" : "\n" )
                .append( drugsOption == 2 ? "" : getResources().getString(R.string.addiction_drug)).append( drugsOption == 2 ? "" : getAddictionLabel( drugsOption ) ).append( drugsOption == 2 ? "" : "\n" )
                .append( gamblingOption == 2 ? "" : getResources().getString(R.string.addiction_gambling)).append( gamblingOption == 2 ? "" : getAddictionLabel( gamblingOption ) );

        if (summaryBuilder.toString().length() != 0) {
            summary.setText( summaryBuilder.toString() );
            summary.setVisibility( View.VISIBLE );
        } else {
            summary.setVisibility( View.GONE );
        }
    }

    /**
     * Clamps copies of the positions without touching the spinners, then prints the ages;
     * positions 2 and 14 give "18 - 30".
     */
    void updateAgeRangeText() {
        int ageFrom = ageFromSpinner.getSelectedItemPosition();
        int ageTo = ageToSpinner.getSelectedItemPosition();

        if (ageFrom < 0) {
            ageFrom = 0;
        }
        else if (ageFrom >= ageValues.length) {
            ageFrom = ageValues.length - 1;
        }

        if (ageTo < 0) {
            ageTo = 0;
        }
        else if (ageTo >= ageValues.length) {
            ageTo = ageValues.length - 1;
        }

        int from = ageValues[ageFrom];
        int to = ageValues[ageTo];

        agePickerText.setText( from + " - " + to );
    }

    /**
     * Shows the most specific level that is not the placeholder: city, then region, then country,
     * then the placeholder itself. Names are compared with empty_value ignoring case, so a real
     * place whose name equals that text counts as unset.
     */
    void updatePlaceText() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        String empty = getString( R.string.empty_value );

        String country = countryNames.get(countrySpinner.getSelectedItemPosition());
        String region = regionNames.get(regionSpinner.getSelectedItemPosition());
        String city = cityNames.get(citySpinner.getSelectedItemPosition());

        if (city.equalsIgnoreCase(empty)) {
            if (region.equalsIgnoreCase(empty)) {
                if (country.equalsIgnoreCase(empty)) {
                    placePickerText.setText(empty);
                } else {
                    placePickerText.setText(country);
                }
            }
            else {
                placePickerText.setText(region);
            }
        } else {
            placePickerText.setText(city);
        }
    }

    /**
     * Picks the target labels and the matching static targetCodes from the stored sex, interests
     * and the all-targets flag. Because targetCodes is static, every instance sees the codes
     * chosen by the last call.
     */
    void initTargetOptions() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        List<String> targetValues = null;

        String[] datingGoalArray = getResources().getStringArray( R.array.dating_goal );

        // Six codes paired by position with search_target_values. Every code list in this method
        // ends with a single space, which applySettingsToViews relies on for its fallback.
        final List<String> multiselectDefaultTargetData = new ArrayList<String>() {{
            add("b");
            add("w");
            add("m");
            add("l");
            add("g");
            add(" ");
        }};

        Set<String> interests = AppPreferences.getInstance().getInterests();

        // When all targets are allowed, the full list is used whatever the sex and interests are.
        if (AppPreferences.getInstance().isAllTargetsAllowed()) {

            targetValues = Arrays.asList( getResources().getStringArray( R.array.search_target_values ) );

            targetCodes = multiselectDefaultTargetData;

        } else {

            String sex = AppPreferences.getInstance().getSex();

            // A null or empty interests set falls back to the single-target lists.
            if (sex.equalsIgnoreCase("b")) {

                // With sex "b": two or more interests give the bi list (w, b, space);
                // interest_girl alone gives the boy list (w, space); any other single interest
                // gives the full list; no interests also give the boy list.
                if (interests != null && !interests.isEmpty()) {

                    if (interests.size() > 1) {
                        targetValues = Arrays.asList( getResources().getStringArray( R.array.search_bi_target_values ) );

                        targetCodes = new ArrayList<String>() {{
                            add("w");
                            add("b");
                            add(" ");
                        }};
                    } else if (interests.size() == 1) {
                        if (interests.contains("interest_girl")) {
                            targetValues = Arrays.asList( getResources().getStringArray( R.array.search_boy_target_values ) );

                            targetCodes = new ArrayList<String>() {{
                                add("w");
                                add(" ");
                            }};
                        } else {
                            targetValues = Arrays.asList( getResources().getStringArray( R.array.search_target_values ) );
                            targetCodes = multiselectDefaultTargetData;
                        }
                    }
                } else {
                    targetValues = Arrays.asList( getResources().getStringArray( R.array.search_boy_target_values ) );

                    targetCodes = new ArrayList<String>() {{
                        add("w");
                        add(" ");
                    }};
                }
            } else {

                // Any other sex: two or more interests give the bi list; interest_girl alone gives
                // the full list; otherwise, including a null set, the girl list (b, space).
                if (interests != null && interests.size() > 1) {
                    targetValues = Arrays.asList( getResources().getStringArray( R.array.search_bi_target_values ) );

                    targetCodes = new ArrayList<String>() {{
                        add("w");
                        add("b");
                        add(" ");
                    }};
                } else {
                    if (interests != null && interests.contains("interest_girl")) {
                        targetValues = Arrays.asList( getResources().getStringArray( R.array.search_target_values ) );

                        targetCodes = multiselectDefaultTargetData;
                    } else {
                        targetValues = Arrays.asList( getResources().getStringArray( R.array.search_girl_target_values ) );

                        targetCodes = new ArrayList<String>() {{
                            add("b");
                            add(" ");
                        }};
                    }
                }
            }
        }

        // These labels feed the list that the target adapter wraps, and positions are mapped back
        // through targetCodes, so the chosen label array must be as long as its code list.
        for (String string : targetValues) {
            targetNames.add(string);
        }

        // goalNames feeds the goal spinner, whose positions index targetStatusCodes.
        for (String goal : datingGoalArray) {
            goalNames.add(goal);
        }
    }

    /**
     * Fetches the settings and lets the reply fill the views.
     */
    public void loadSettings() {
        loadSearchSettings(true);
    }

    /**
     * Requires setupSpinners and initTargetOptions to have run and searchSettings to be set; it
     * then starts the location batch, whose listener reveals the content.
     */
    public void applySettingsToViews() {
        // An unknown target falls back to the last position, which is the single-space code in
        // every list; with (w, space), an unknown code selects position 1.
        int target = targetCodes.indexOf( searchSettings.getTarget() );
        targetSpinner.setSelection( (target == -1) ? targetCodes.size()-1 : target);

        // A saved age of 30 gives position 14. Values outside 16 to 80 are pulled into range by
        // the clamp.
        ageToSpinner.setSelection(searchSettings.getAgeTo() - minAge);
        ageFromSpinner.setSelection(searchSettings.getAgeFrom() - minAge);

        clampAgeSpinners();

        updateAgeRangeText();

        String status = searchSettings.getGoal();
        // A goal code not in targetStatusCodes leaves the goal spinner where it is.
        int statusIndex = targetStatusCodes.indexOf( status );

        if (statusIndex > -1) {
            goalSpinner.setSelection( statusIndex );
        }

        // Countries are always requested. Regions and cities are requested only for saved ids that
        // are not blank, and the shared listener's switch handles each reply by its type.
        List<Request> requests = new ArrayList<>();

        String locale = Locale.getDefault().getLanguage();

        Request countryListRequest = new Request(56);
        countryListRequest.put("lang", locale);

        requests.add(countryListRequest);

        String savedCountryId = searchSettings.getCountryId();
        // trim makes an id made only of spaces count as empty, so no region request is added for
        // it.
        if (!TextUtils.isEmpty(savedCountryId.trim())) {
            requests.add(buildRegionRequest(savedCountryId, locale));
        }

        String savedRegionId = searchSettings.getRegionId();
        if (!TextUtils.isEmpty(savedRegionId.trim())) {
            requests.add(buildCityRequest(savedRegionId, locale));
        }

        // Any non-empty saved value checks the box; submitSearchSettings writes on or an empty
        // value back.
        withPhotosCheckBox.setChecked(!TextUtils.isEmpty(searchSettings.getWithPhotos()));

        MyLoveRequestManager requestManager = MyLoveRequestManager.getInstance(getActivity());

        requestManager.executeAll(requests, new LocationInformationRequestListener(getActivity()));
    }

    /**
     * Builds the basic query, e.g.
     * age_from=18&age_to=30&target=w&starget=l&place_country=<id>&place_region=&place_city=&with_photos=on,
     * with no & after the last pair. Ages are spinner position + 16, and targets and goals go
     * through their code lists.
     */
    public void submitSearchSettings() {
        Request request = new Request(15);
        StringBuilder queryParamsBuilder = new StringBuilder();
        queryParamsBuilder.append("age_from").append("=").
                append(ageFromSpinner.getSelectedItemPosition() + minAge).append("&").

                append("age_to").append("=").
                append(ageToSpinner.getSelectedItemPosition() + minAge).append("&").

                append("target").append("=").
                append(targetCodes.get(targetSpinner.getSelectedItemPosition())).append("&").

                append("starget").append("=").
                append(targetStatusCodes.get(goalSpinner.getSelectedItemPosition())).append("&");

        queryParamsBuilder.append("place_country").append("=");

        // A spinner with no selection reports -1 and sends an empty id; position 0 sends the
        // placeholder's empty id as well.
        if (countrySpinner.getSelectedItemPosition() < 0) {
            queryParamsBuilder.append("");
        } else {
            queryParamsBuilder.append(countryIds.get(countrySpinner.getSelectedItemPosition()));
        }

        queryParamsBuilder.append("&");
        queryParamsBuilder.append("place_region").append("=");

        if (regionSpinner.getSelectedItemPosition() < 0) {
            queryParamsBuilder.append("");
        } else {
            queryParamsBuilder.append(regionIds.get(regionSpinner.getSelectedItemPosition()));
        }

        queryParamsBuilder.append("&");
        queryParamsBuilder.append("place_city").append("=");

        if (citySpinner.getSelectedItemPosition() < 0) {
            queryParamsBuilder.append("");
        } else {
            queryParamsBuilder.append(cityIds.get(citySpinner.getSelectedItemPosition()));
        }

        queryParamsBuilder.append("&");
        queryParamsBuilder.append("with_photos").append("=");

        if (withPhotosCheckBox.isChecked()) {
            queryParamsBuilder.append("on");
        } else {

            queryParamsBuilder.append("");
        }

        request.put("SETTINGS_FIELD", queryParamsBuilder.toString());

        MyLoveRequestManager trackerRequestManager = MyLoveRequestManager.getInstance(getActivity());

        // On success, SaveSearchSettingsRequestListener shows a toast and closes the screen with
        // RESULT_OK.
        trackerRequestManager.execute(request, new SaveSearchSettingsRequestListener(getActivity()));
    }

    /**
     * Both radios share FilterButtonOnClickListener with different mode flags. setupViews then
     * binds the basic panel and starts the fetch, and the content stays behind the progress view
     * until a location reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_settings, container, false);

        simpleSettingsRadio = (RadioButton) ButterKnife.findById(view, ru.quavinia.android.R.id.simple_settings);
        vipSettingsRadio = (RadioButton) ButterKnife.findById(view, ru.quavinia.android.R.id.vip_settings);

        simplePanel = ButterKnife.findById(view, ru.quavinia.android.R.id.panel_simple_settings);
        vipPanel = ButterKnife.findById(view, ru.quavinia.android.R.id.panel_vip_settings);

        simpleSettingsRadio.setOnClickListener(new FilterButtonOnClickListener(false));
        vipSettingsRadio.setOnClickListener(new FilterButtonOnClickListener(true));

        setupViews(view);
        setupActionBar();

        return view;
    }

    /**
     * Both branches call setupCustomActionBar, and the drawer activity is passed as an
     * ActionBarActivity, so it is one. Any other host gets no custom bar.
     */
    public void setupActionBar() {

        if (getActivity() instanceof NavigationDrawerActivity) {
            setupCustomActionBar(((NavigationDrawerActivity) getActivity()));
        } else if (getActivity() instanceof ActionBarActivity) {

            ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();

            setupCustomActionBar(actionBarActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // Passes RESULT_OK on to the host activity's own result.
                getActivity().setResult(Activity.RESULT_OK);
                break;

            case 3:
                // Answers the purchase screen started by confirmVipSave by re-checking the VIP
                // radio.
                vipSettingsRadio.setChecked(true);
                break;
        }
    }

    /**
     * Writes the height or weight label from two positions in values, where 0 means no limit. Both
     * 0 hides it; from only gives "от X" (from X); to only gives "до Y" (to Y); both give "X - Y".
     * Height positions 31 and 0 give "от 170" plus the unit.
     */
    public void updateRangeText(int itemPositionFrom, int itemPositionTo, List<String> values, boolean isWeight) {

        TextView summary;

        if (isWeight) {
            summary = expandTextViews.get( String.valueOf( ru.quavinia.android.R.id.value_weight ) );
        } else {
            summary = expandTextViews.get( String.valueOf( ru.quavinia.android.R.id.value_height ) );
        }

        String valueFrom = values.get(itemPositionFrom);
        String valueTo = values.get(itemPositionTo);

        if (itemPositionFrom == 0 && itemPositionTo == 0) {
            summary.setVisibility(View.GONE);
        } else if (itemPositionFrom != 0 && itemPositionTo == 0) {
            summary.setText("от " + valueFrom);
            summary.setVisibility(View.VISIBLE);
        } else if (itemPositionFrom == 0 && itemPositionTo != 0) {
            summary.setText("до " + valueTo);
            summary.setVisibility(View.VISIBLE);
        } else {
            summary.setText(valueFrom + " - " + valueTo);
            summary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the bar with a custom view that has a title and an accept icon.
     */
    public void setupCustomActionBar(ActionBarActivity actionBarActivity) {
        actionBarActivity.getSupportActionBar().a(false);
        actionBarActivity.getSupportActionBar().c(false);

        View view = LayoutInflater.from(actionBarActivity).inflate(R.layout.action_bar_with_images, null);

        TextView titleText = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
        titleText.setText(getString(R.string.search_settings_title));

        ImageView applySettings = (ImageView) view.findViewById(ru.quavinia.android.R.id.second_image);
        applySettings.setImageResource(R.drawable.ic_action_accept);
        // The accept icon saves whichever panel isVipMode marks as active.
        applySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVipMode) {
                    confirmVipSave();
                } else {
                    submitSearchSettings();
                }
            }
        });

        actionBarActivity.getSupportActionBar().setCustomView(view);
        actionBarActivity.getSupportActionBar().d(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The order matters: the place lists get their placeholders, initTargetOptions fills
     * targetNames, which setupSpinners hands to the target adapter, and loadSettings runs last,
     * because its reply writes to every spinner.
     */
    public void setupViews(View view) {
        // The content is revealed later, by LocationInformationRequestListener.
        showProgress();

        if (!isAdded()) {
            return;
        }

        isVipMode = false;
        agePickerText = (TextView) ButterKnife.findById(view, ru.quavinia.android.R.id.age_picker_text);
        agePickerLayout = ButterKnife.findById(view, ru.quavinia.android.R.id.age_picker_layout);
        placePickerLayout = ButterKnife.findById(view, ru.quavinia.android.R.id.place_picker_layout);

        // Tapping refreshes the range text before showing or hiding the age pickers.
        agePickerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateAgeRangeText();

                if (agePickerLayout.getVisibility() == View.GONE) {
                    agePickerLayout.setVisibility(View.VISIBLE);
                } else {
                    agePickerLayout.setVisibility(View.GONE);
                }

            }
        });

        placePickerText = (TextView) view.findViewById(ru.quavinia.android.R.id.place_picker_text);

        placePickerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (placePickerLayout.getVisibility() == View.GONE) {
                    placePickerLayout.setVisibility(View.VISIBLE);
                } else {
                    placePickerLayout.setVisibility(View.GONE);
                }

            }
        });

        // The placeholder pairs with the empty id at countryIds[0].
        countryNames = new ArrayList<String>() {{
            add(getString(R.string.empty_value));
        }};

        // The spinners are not bound yet, so only the lists are reset.
        resetRegionSpinner();
        resetCitySpinner();

        initTargetOptions();

        setupSpinners(view);

        loadSettings();
    }

    /**
     * Builds a right-aligned adapter over a fixed array; the age spinners use it with ageValues.
     */
    public void setupSpinnerValues(Spinner spinner, Integer[] values) {

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, values);

        dataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);

        spinner.setAdapter(dataAdapter);
    }

    /**
     * Request type 8 carries no parameters. The reply is stored in searchSettings, and only when
     * updateViewAfter is true is it pushed into the controls. The reload broadcast passes false,
     * so it refreshes the model without changing what is shown.
     */
    public void loadSearchSettings(boolean updateViewAfter) {

        MyLoveRequestManager trackerRequestManager = MyLoveRequestManager.getInstance(getActivity());

        Request request = new Request(8);

        trackerRequestManager.execute(request, new GetSearchSettingsRequestListener(getActivity(), updateViewAfter));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebinds the country spinner to the current countryNames and selects the saved country by its
     * index in countryIds, which works because the two lists are parallel. An unknown id leaves
     * the selection alone. Returns early until setupSpinners has bound regionSpinner.
     */
    public void refreshCountrySpinner() {

        if (regionSpinner == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, countryNames);
        dataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        countrySpinner.setAdapter(dataAdapter);

        String savedCountryId = searchSettings.getCountryId();

        if (savedCountryId != null && !savedCountryId.equalsIgnoreCase("")) {

            int selectedIndex = countryIds.indexOf(savedCountryId);

            if (selectedIndex != -1) {
                countrySpinner.setSelection(selectedIndex);
            }
        }
    }

    /**
     * Same scheme as refreshCountrySpinner, for cities via cityIds and cityNames.
     */
    public void refreshCitySpinner() {

        if (regionSpinner == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, cityNames);
        dataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        citySpinner.setAdapter(dataAdapter);

        String savedCityId = searchSettings.getCityId();

        if (!TextUtils.isEmpty(savedCityId)) {

            int selectedIndex = cityIds.indexOf(savedCityId);

            if (selectedIndex != -1) {
                citySpinner.setSelection(selectedIndex);
            }
        }
    }

    /**
     * Same scheme as refreshCountrySpinner, for regions via regionIds and regionNames.
     */
    public void refreshRegionSpinner() {

        if (regionSpinner == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, regionNames);
        dataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        regionSpinner.setAdapter(dataAdapter);

        String savedRegionId = searchSettings.getRegionId();

        if (!TextUtils.isEmpty(savedRegionId)) {

            int selectedIndex = regionIds.indexOf(savedRegionId);

            if (selectedIndex != -1) {
                regionSpinner.setSelection(selectedIndex);
            }
        }
    }

    /**
     * 0 gives " - Да" (yes), 1 gives " - Нет" (no), and anything else, including the not-set
     * position 2, gives an empty string.
     */
    public String getAddictionLabel(int selection) {

        String value = "";

        if (selection == 0) {
            value = " - Да";
        } else if (selection == 1) {
            value = " - Нет";
        }

        return value;
    }

    /**
     * Does nothing without an attached fragment or fetched settings. Parses the VIP JSON, turning
     * a malformed string into an IllegalArgumentException, then loads yesNoCodes and starts both
     * key lists empty before bindViews, which reads all three.
     */
    public void loadVipSettings(View view) {

        if (!isAdded() || searchSettings == null) {
            return;
        }

        isVipMode = true;

        try {
            vipSettingsJson = new JSONObject(searchSettings.getVipSettings());
            hasVip = searchSettings.isVip();
        } catch (JSONException ex) {
            throw new IllegalArgumentException("Incorrect vip settings format");
        }

        yesNoCodes = Arrays.asList(getResources().getStringArray(R.array.yes_no_empty_codes));

        selectedVipKeys = new LinkedList<>();
        unselectedVipKeys = new LinkedList<>();

        bindViews(view);
    }

    /**
     * Binds the basic-panel spinners to their lists. The place spinners' listeners chain the
     * loading: picking a country requests its regions, and picking a region clears the cities and
     * requests new ones.
     */
    public void setupSpinners(View view) {
        ageToSpinner = (Spinner) ButterKnife.findById(view, ru.quavinia.android.R.id.age_to);
        ageFromSpinner = (Spinner) ButterKnife.findById(view, ru.quavinia.android.R.id.age_from);

        setupSpinnerValues(ageToSpinner, ageValues);
        setupSpinnerValues(ageFromSpinner, ageValues);

        // Either age spinner change refreshes the "from - to" text.
        ageToSpinner.setOnItemSelectedListener(ageItemSelectedListener);
        ageFromSpinner.setOnItemSelectedListener(ageItemSelectedListener);

        targetSpinner = (Spinner) ButterKnife.findById(view, ru.quavinia.android.R.id.settings_target);

        ArrayAdapter targetDataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, targetNames);
        targetDataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        targetSpinner.setAdapter(targetDataAdapter);

        countrySpinner = (Spinner) ButterKnife.findById(view, ru.quavinia.android.R.id.settings_country);
        ArrayAdapter countryDataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, countryNames);
        countryDataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);

        countrySpinner.setAdapter(countryDataAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // -1 until the first callback; ArrayAdapter item ids equal positions, so it stays at 0
            // or more afterwards.
            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // the first callback comes from the initial selection and is skipped
                if (previousId >= 0) {
                    String countryId = countryIds.get(countrySpinner.getSelectedItemPosition());

                    updatePlaceText();

                    // The placeholder clears the city and region lists and rebinds both spinners;
                    // a real country requests its regions, and the reply replaces the region list.
                    if (countryId.equalsIgnoreCase("")) {
                        resetCities(true);
                        resetRegions(true);
                    } else {
                        MyLoveRequestManager trackerRequestManager = MyLoveRequestManager.getInstance(getActivity());
                        trackerRequestManager.execute(buildRegionRequestLocale(countryId), new LocationInformationRequestListener(getActivity()));
                    }
                }

                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        regionSpinner = (Spinner) ButterKnife.findById(view, ru.quavinia.android.R.id.settings_region);
        ArrayAdapter regionDataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, regionNames);
        regionDataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);

        regionSpinner.setAdapter(regionDataAdapter);

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // the first callback comes from the initial selection and is skipped
                if (previousId >= 0) {
                    // The cities are cleared first, so the previous region's cities go away even
                    // when the placeholder is picked.
                    resetCities(true);

                    String regionId = regionIds.get(regionSpinner.getSelectedItemPosition());

                    String regionName = regionNames.get(regionSpinner.getSelectedItemPosition());

                    updatePlaceText();

                    if (regionId.equalsIgnoreCase("")) {
                        return;
                    }

                    MyLoveRequestManager trackerRequestManager = MyLoveRequestManager.getInstance(getActivity());
                    trackerRequestManager.execute(buildCityRequestLocale(regionId), new LocationInformationRequestListener(getActivity()));
                }

                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner = (Spinner) ButterKnife.findById(view, ru.quavinia.android.R.id.settings_city);
        ArrayAdapter cityDataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, cityNames);
        cityDataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);

        citySpinner.setAdapter(cityDataAdapter);

        // Unlike the country and region listeners, this one also acts on the first callback, and
        // it only refreshes the place text.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            long previousId = -1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String cityName = cityNames.get(citySpinner.getSelectedItemPosition());

                updatePlaceText();

                previousId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        goalSpinner = (Spinner) ButterKnife.findById(view, ru.quavinia.android.R.id.settings_goal);
        ArrayAdapter goalDataAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_text_right_item, goalNames);
        goalDataAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);

        goalSpinner.setAdapter(goalDataAdapter);

        withPhotosCheckBox = (CheckBox) ButterKnife.findById(view, ru.quavinia.android.R.id.with_photo);
    }

    /**
     * The receiver listens for the RELOAD_SETTINGS_ACTION broadcast and refetches the model
     * without updating the views; each start also re-checks the basic radio.
     */
    @Override
    public void onStart() {
        super.onStart();

        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadSearchSettings(false);
            }
        };

        getActivity().registerReceiver(reloadReceiver,
                new IntentFilter("ru.quavinia.android.fragment.SearchSettingsFragment.RELOAD_SETTINGS_ACTION"));

        simpleSettingsRadio.setChecked(true);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, while getActivity is still the activity it was
        // registered with.
        if (reloadReceiver != null) {
            getActivity().unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }

        super.onStop();
    }

    /**
     * Created with the fragment, so it already exists when setupSpinners attaches it to both age
     * spinners.
     */
    AdapterView.OnItemSelectedListener ageItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            updateAgeRangeText();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    class GetSearchSettingsRequestListener extends DefaultRequestListener {

        private boolean updateViewAfter;

        private GetSearchSettingsRequestListener(Context context, boolean updateViewAfter) {
            super(context);
            this.updateViewAfter = updateViewAfter;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // Skips a reply that arrives after the fragment has left its activity.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            // The settings arrive as a Parcelable under this key.
            searchSettings = (SearchSettings) resultData.getParcelable("search_settings_additional");

            if (updateViewAfter) {
                applySettingsToViews();
            }
        }
    }

    class FilterButtonOnClickListener implements View.OnClickListener {
        /**
         * Kept per listener and used only by the VIP one, so the VIP panel is built on its first
         * click only; bindViews adds checkboxes to their containers, so a second build would add
         * duplicates.
         */
        private boolean regionsLoaded = false;
        private boolean vipMode;

        FilterButtonOnClickListener(boolean vipMode) {
            this.vipMode = vipMode;
        }

        @Override
        public void onClick(View view) {

            // Set before the panel switch so the accept icon matches the panel being shown.
            isVipMode = vipMode;

            if (vipMode) {
                if (!regionsLoaded) {
                    loadVipSettings(getView());
                    regionsLoaded = true;
                }

                showVipPanel();
            } else {
                showSimplePanel();
            }
        }
    }

    class SaveSearchSettingsRequestListener extends DefaultRequestListener {

        SaveSearchSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestStarted() {
            super.onRequestStarted();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            // Shows the toast and sets the result only while attached; otherwise the reply is
            // dropped.
            Activity activity = getActivity();

            if (activity != null) {
                ToastHelper.show(activity, R.string.settings_was_changed);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    class LocationInformationRequestListener extends DefaultRequestListener {

        LocationInformationRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            SearchSettingsFragment fragment = SearchSettingsFragment.this;

            // cases fall through: countries, then regions, then cities
            switch (request.getRequestType()) {
                case 56:

                    // Country replies are appended to the existing lists, after the placeholder,
                    // without a reset first.
                    if (resultData.containsKey("country_ids_additional") && resultData.containsKey("country_names_additional")) {
                        fragment.countryIds.addAll(resultData.getStringArrayList("country_ids_additional"));
                        fragment.countryNames.addAll(resultData.getStringArrayList("country_names_additional"));

                        fragment.refreshCountrySpinner();
                    }

                case 57:

                    // Each block checks for its own keys, so the fall-through runs a level only
                    // when the reply carries that level's lists.
                    if (resultData.containsKey("region_ids_additional") && resultData.containsKey("region_names_additional")) {
                        // Resetting first drops any regions of a previously chosen country before
                        // the new ones are appended.
                        fragment.resetRegionSpinner();

                        fragment.regionIds.addAll(resultData.getStringArrayList("region_ids_additional"));
                        fragment.regionNames.addAll(resultData.getStringArrayList("region_names_additional"));
                        fragment.refreshRegionSpinner();

                    }

                case 58:

                    if (resultData.containsKey("city_ids_additional") && resultData.containsKey("city_names_additional")) {
                        // Resetting first drops any cities of the previous region.
                        fragment.resetCitySpinner();

                        fragment.cityIds.addAll(resultData.getStringArrayList("city_ids_additional"));
                        fragment.cityNames.addAll(resultData.getStringArrayList("city_names_additional"));
                        fragment.refreshCitySpinner();
                    }

                    break;

                default:
                    break;
            }

            // Any location reply, including the first one of the batch, refreshes the place text
            // and reveals the content.
            updatePlaceText();
            showContent();
        }
    }
}
