/*
 * Edits an extended search filter. onCreateView reads the filter JSON and a paid flag from the
 * SearchSettings argument. initViews then builds checkbox groups, height and weight range spinners
 * and four addiction spinners from that JSON, and keeps a summary TextView per section in sync as
 * the user changes them. The accept icon in the custom action bar leads to saveOrBuyVip. That
 * either saves at once or, for unpaid users, offers the buy screen; saving also runs when the buy
 * screen returns with request code 1 and result OK, or when the registered broadcast arrives.
 * saveSettings serialises the tracked checkbox codes and the spinner positions into one
 * "key=value&" string and sends it as request type 15. bindExpandTextViews must run before any
 * group or spinner setup, because those read the summary views from valueTextViews.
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
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ToastHelper;

public class VIPSearchSettingsFragment extends Fragment {

    /**
     * Spinner labels for heights 140 to 210 inclusive (71 entries). Spinner position p maps to
     * height 139 + p, because position 0 is the "doesn't matter" entry.
     */
    private static final ArrayList<String> heightValues = new ArrayList<String>();
    /**
     * Spinner labels for weights 40 to 130 inclusive (91 entries). Spinner position p maps to
     * weight 39 + p in the same way.
     */
    private static final ArrayList<String> weightValues = new ArrayList<String>();

    static {
        for (int i = 140; i <= 210; i++) {
            heightValues.add(Integer.toString(i));
        }

        for (int i = 40; i <= 130; i++) {
            weightValues.add(Integer.toString(i));
        }
    }

    /**
     * Request codes for the addiction spinners, indexed by spinner position. saveSettings sends
     * the code at the selected position, and restoreSpinnerSelection falls back to the last entry.
     */
    private List<String> yesNoEmptyCodes;

    /**
     * Set from the argument's photoOnly flag. When false, saving first shows the buy dialog.
     */
    private boolean isPaid;
    /**
     * Parsed filter state from the argument, read only during view setup to pre-check boxes and
     * restore spinner positions.
     */
    private JSONObject settingsJson;

    private BroadcastReceiver settingsReceiver;

    /**
     * Maps String.valueOf of a group container id (value_*) to that section's summary TextView
     * (expand_*_text). It is filled by bindExpandTextViews and read by the group setup and the
     * summary updaters.
     */
    private HashMap<String, TextView> valueTextViews = new HashMap<String, TextView>();
    private String currentSectionTitle = "";

    private TextView goalText;
    private TextView zodiacText;
    private TextView yearEastText;
    private TextView marriedText;
    private TextView moneySupportText;
    private TextView childrenText;
    private TextView constitutionText;
    private TextView heightText;
    private Spinner heightFromSpinner;
    private Spinner heightToSpinner;
    private TextView weightText;
    private Spinner weightFromSpinner;
    private Spinner weightToSpinner;
    private TextView appearanceText;
    private TextView hairText;
    private TextView eyeColorText;
    private TextView religionText;
    private TextView sociotypeText;
    private TextView habitationText;
    private TextView addictionText;
    private Spinner smokingSpinner;
    private Spinner drinkSpinner;
    private Spinner drugSpinner;
    private Spinner gamblingSpinner;
    private TextView autoText;
    private TextView breastText;
    private TextView dickText;
    private TextView exciteText;

    /**
     * Codes sent as "on" and as empty. They change only through COCheckedChangeListener, so an
     * untouched unchecked box appears in neither list and is left out of the request. A box
     * pre-checked from the JSON is added to selectedCodes because its listener is attached before
     * setChecked.
     */
    private List<String> selectedCodes;
    private List<String> unselectedCodes;

    /**
     * Paid users save directly. Others get a dialog whose positive button opens the buy screen
     * with request code 1, which onActivityResult picks up. Its negative button saves anyway, so
     * cancelling the offer still submits the filter.
     */
    private void saveOrBuyVip(){
        if(isPaid){
            saveSettings();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.vip_status_buy_notification);
            builder.setPositiveButton(R.string.buy_vip_status, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BuyVipActivity.startForResult(VIPSearchSettingsFragment.this, 1);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveSettings();
                }
            });

            builder.show();
        }
    }

    /**
     * Builds a body such as "a=on&b=&smoking=…&height_from=175&height_to=&" in a fixed order:
     * selected codes, unselected codes, then smoking, drug, drink and gambling, then the four
     * range keys. Every pair ends with "&", including the last. When the request finishes and the
     * fragment is still attached, the host activity shows a toast, returns RESULT_OK and finishes.
     * If the fragment is detached, only the log line runs.
     */
    private void saveSettings() {
        StringBuilder settingsFields = new StringBuilder();

        for (String code:selectedCodes) {
            settingsFields.append(code).append("=").append("on").append("&");
        }

        for (String code:unselectedCodes) {
            settingsFields.append(code).append("=").append("").append("&");
        }

        appendSpinnerValue(smokingSpinner, settingsFields);
        appendSpinnerValue(drugSpinner, settingsFields);
        appendSpinnerValue(drinkSpinner, settingsFields);
        appendSpinnerValue(gamblingSpinner, settingsFields);

        // The starting values passed here must match the first numbers in heightValues and
        // weightValues, or the saved numbers shift. For example, height position 36 gives 36 + 140
        // - 1 = 175.
        appendSpinnerRange(heightFromSpinner, settingsFields, "height_from", 140);
        appendSpinnerRange(heightToSpinner, settingsFields, "height_to", 140);
        appendSpinnerRange(weightFromSpinner, settingsFields, "weight_from", 40);
        appendSpinnerRange(weightToSpinner, settingsFields, "weight_to", 40);

        Request request = new Request(15);
        request.put("SETTINGS_FIELD", settingsFields.toString());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()){

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                Log.d("SAVE_SETTINGS", "done");

                Activity activity = VIPSearchSettingsFragment.this.getActivity();
                if(activity != null){
                    ToastHelper.show(VIPSearchSettingsFragment.this.getActivity(), R.string.settings_was_changed);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });

    }

    /**
     * The settings are stored under the "settings" key, which onCreateView reads back.
     */
    public static VIPSearchSettingsFragment newInstance(SearchSettings settings){
        VIPSearchSettingsFragment result = new VIPSearchSettingsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("settings", settings);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Groups and spinners are built in display order. Every call relies on the summary views bound
     * first.
     */
    private void initViews(View view) {
        bindExpandTextViews(view);

        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_goal, R.array.target_values, R.array.search_target_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_zodiac, R.array.zodiac_values, R.array.search_zodiac_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_year_east, R.array.search_year_east_values, R.array.search_year_east_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_married, R.array.search_married_values, R.array.search_married_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_money_support, R.array.search_money_support_values, R.array.search_money_support_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_children, R.array.search_children_values, R.array.search_children_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_constitution, R.array.search_constitution_values, R.array.search_constitution_codes);

        setupHeightSpinners(view);
        setupWeightSpinners(view);

        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_appearance, R.array.search_appearance_values, R.array.search_appearance_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_hair, R.array.search_hair_values, R.array.search_hair_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_eye_color, R.array.search_eye_color_values, R.array.search_eye_color_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_religion, R.array.search_religion_values, R.array.search_religion_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_sociotype, R.array.search_sociotype_values, R.array.search_sociotype_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_habitation, R.array.search_habitation_values, R.array.search_habitation_codes);

        setupAddictionSpinners(view);

        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_auto, R.array.search_auto_values, R.array.search_auto_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_breast, R.array.search_breast_values, R.array.search_breast_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_dick, R.array.search_dick_values, R.array.search_dick_codes);
        setupCheckboxGroup(view, ru.quavinia.android.R.id.value_excite, R.array.search_excite_values, R.array.search_excite_codes);
    }

    /**
     * Inflates one checkbox per label/code pair. The pair count is the shorter of the two arrays,
     * so extra entries in either array are dropped. Boxes whose code is "on" in settingsJson
     * (case-insensitive) start checked, and the section's summary is then set to their labels
     * joined by newlines.
     */
    private void setupCheckboxGroup(View view, int groupId, int valueArrayId, int checkboxCodesArrayId){
        LinearLayout group = (LinearLayout) view.findViewById(groupId);
        final TextView valueView = valueTextViews.get(String.valueOf(groupId));

        String[] checkboxLabels = getResources().getStringArray(valueArrayId);
        String[] checkboxCodes = getResources().getStringArray(checkboxCodesArrayId);

        int charactersCount = Math.min(checkboxLabels.length, checkboxCodes.length);
        currentSectionTitle = valueView.getText().toString();

        final List<CheckBox> checkBoxes = new LinkedList<CheckBox>();

        StringBuilder selectedValues = new StringBuilder();
        for(int i = 0; i < charactersCount; i++){
            CheckBox checkBox = (CheckBox) View.inflate(getActivity(), R.layout.block_settings_checkbox, null);

            String code = checkboxCodes[i];
            // The tag carries the request code, which the listener reads back as the key.
            checkBox.setTag(code);

            checkBox.setText(checkboxLabels[i]);
            checkBoxes.add(checkBox);

            // All listeners of a group share the same growing checkBoxes list, so once the loop
            // ends each listener sees every box in the group when it rebuilds the summary.
            checkBox.setOnCheckedChangeListener(new COCheckedChangeListener(checkBoxes, valueView));

            try{
                if(settingsJson.has(code) && "on".equalsIgnoreCase(settingsJson.getString(code))){
                    // The listener is already attached, so this also adds the code to
                    // selectedCodes.
                    checkBox.setChecked(true);
                    if(selectedValues.toString().length() == 0){
                        selectedValues.append(checkboxLabels[i]);
                    }else{
                        selectedValues.append("\n" + checkboxLabels[i]);
                    }
                }
            }catch(JSONException ex){
                Log.e("VIP_SETTINGS", ex.getMessage());
            }
            group.addView(checkBox);
        }
        group.invalidate();

        // This overwrites the comma-separated text the listener produced during pre-checking with
        // newline-separated labels. When nothing is pre-checked, the view stays as
        // bindExpandTextViews left it, hidden.
        if(valueView != null && selectedValues.toString().length() != 0){
            valueView.setText(selectedValues.toString());
            valueView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the two code lists in step: a code moves from one list to the other on each toggle, so
     * repeated toggling never leaves a code in both. It then rebuilds the group's summary from
     * every checked box and hides the summary when none are checked.
     */
    private class COCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final List<CheckBox> checkBoxes;
        private final TextView valueView;

        COCheckedChangeListener(List<CheckBox> checkBoxes, TextView valueView) {
            this.checkBoxes = checkBoxes;
            this.valueView = valueView;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            if(isChecked){
                selectedCodes.add(checkBox.getTag().toString());
                unselectedCodes.remove(checkBox.getTag().toString());
            }else{
                selectedCodes.remove(checkBox.getTag().toString());
                unselectedCodes.add(checkBox.getTag().toString());
            }

            // rebuild the summary from all checked boxes of this group
            StringBuilder checkedValues = new StringBuilder();
            for(CheckBox box : checkBoxes){
                if(box.isChecked()){
                    if(checkedValues.toString().length() == 0){
                        checkedValues.append(box.getText());
                        continue;
                    }
                    checkedValues.append(",\n" + box.getText());
                }
            }
            if(checkedValues.toString().length() != 0){
                valueView.setText(checkedValues.toString());
                valueView.setVisibility(View.VISIBLE);
            }else{
                valueView.setText("");
                valueView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The spinner's tag is used as its JSON key. A value found in yesNoEmptyCodes selects its
     * index. An empty or unknown value selects the last entry, and so does a missing key, because
     * getString then throws JSONException and the catch picks that entry.
     */
    private void restoreSpinnerSelection(Spinner spinner){
        String code = spinner.getTag().toString();
        try{
            String value = settingsJson.getString(code);
            if(settingsJson.has(code) && !TextUtils.isEmpty(value)){
                int index = yesNoEmptyCodes.indexOf(value);
                if(index > -1){
                    spinner.setSelection(index);
                }else{
                    spinner.setSelection(yesNoEmptyCodes.size() - 1);
                }
            }else{
                spinner.setSelection(yesNoEmptyCodes.size() - 1);
            }
        }catch(JSONException ex){
            Log.e("VIP_SETTINGS", ex.getMessage());
            spinner.setSelection(yesNoEmptyCodes.size() - 1);
        }
    }

    /**
     * Sends the code at the selected position, using the spinner's tag as the request key. Its
     * positions must line up with yesNoEmptyCodes.
     */
    private void appendSpinnerValue(Spinner spinner, StringBuilder builder) {
        builder.append(spinner.getTag().toString()).append("=").append(yesNoEmptyCodes.get(spinner.getSelectedItemPosition())).append("&");
    }

    // position 0 means "doesn't matter", the following positions start at startingValue
    private void appendSpinnerRange(Spinner fromSpinner, StringBuilder builder, String key, int startingValue) {
        int selectedPosition = fromSpinner.getSelectedItemPosition();
        if(selectedPosition > 0){
            // Example: weight position 1 gives 1 + 40 - 1 = 40, the first weight value.
            builder.append(key).append("=").append(Integer.toString(selectedPosition + startingValue - 1)).append("&");
        }else{
            // "Doesn't matter" is sent as an empty value rather than left out, so the key is
            // always present in the request.
            builder.append(key).append("=").append("").append("&");
        }
    }

    private void setupAddictionSpinners(View view){
        TextView expandTextView = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_addiction);

        smokingSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_smoking);
        drinkSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_drink);
        drugSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_drug);
        gamblingSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.spinner_addiction_gambling);

        // One listener serves all four spinners and rebuilds the combined summary from their
        // current positions.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateAddictionSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        smokingSpinner.setOnItemSelectedListener(listener);
        drinkSpinner.setOnItemSelectedListener(listener);
        drugSpinner.setOnItemSelectedListener(listener);
        gamblingSpinner.setOnItemSelectedListener(listener);

        // The listener is attached before the positions are restored, so restored selections go
        // through the same summary code as user changes.
        restoreSpinnerSelection(smokingSpinner);
        restoreSpinnerSelection(drinkSpinner);
        restoreSpinnerSelection(drugSpinner);
        restoreSpinnerSelection(gamblingSpinner);
    }

    /**
     * Both spinners share one adapter: "doesn't matter" followed by each weight with its unit. The
     * listener reads both positions on every change, so the summary always reflects the pair.
     * Stored values are converted back with value - 40 + 1; for example, 70 becomes position 31.
     */
    private void setupWeightSpinners(View view){
        TextView expandTextView = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_weight);

        weightFromSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.weight_from);
        weightToSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.weight_to);
        String weightDimentions = getString(R.string.weight_dimentions);

        List<String> values = new ArrayList<String>(){{
            add(getString(R.string.doesnt_matter));
        }};
        for(String height:weightValues){
            values.add(String.format("%s %s", height, weightDimentions));
        }
        final List<String> fvalues = values;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                values);

        weightFromSpinner.setAdapter(adapter);
        weightToSpinner.setAdapter(adapter);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRangeSummary(weightFromSpinner.getSelectedItemPosition(), weightToSpinner.getSelectedItemPosition(), fvalues, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        weightFromSpinner.setOnItemSelectedListener(listener);
        weightToSpinner.setOnItemSelectedListener(listener);

        try{
            if(settingsJson.has("weight_from") && !TextUtils.isEmpty(settingsJson.getString("weight_from"))){
                int position = Integer.parseInt(settingsJson.getString("weight_from")) - 40 + 1;
                // A stored value below the range gives a negative position and is skipped, leaving
                // "doesn't matter". A value of 39 gives position 0, which is that same entry.
                if(position > -1){
                    weightFromSpinner.setSelection(position);
                }
            }
            if(settingsJson.has("weight_to") && !TextUtils.isEmpty(settingsJson.getString("weight_to"))){
                int position = Integer.parseInt(settingsJson.getString("weight_to")) - 40 + 1;
                if(position > -1){
                    weightToSpinner.setSelection(position);
                }
            }
        }catch(JSONException ex){
            Log.e("VIP_SETTINGS", ex.getMessage());
        }
    }

    /**
     * The same construction as setupWeightSpinners, with heights and an offset of 140. For
     * example, a stored 175 becomes position 175 - 140 + 1 = 36.
     */
    private void setupHeightSpinners(View view){
        TextView expandTextView = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_height);
        heightFromSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.height_from);
        heightToSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.height_to);
        String heightDimentions = getString(R.string.height_dimentions);

        List<String> values = new ArrayList<String>(){{
            add(getString(R.string.doesnt_matter));
        }};
        for(String height:heightValues){
            values.add(String.format("%s %s", height, heightDimentions));
        }
        final List<String> fvalues = values;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                values);

        heightFromSpinner.setAdapter(adapter);
        heightToSpinner.setAdapter(adapter);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRangeSummary(heightFromSpinner.getSelectedItemPosition(), heightToSpinner.getSelectedItemPosition(), fvalues, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        heightFromSpinner.setOnItemSelectedListener(listener);
        heightToSpinner.setOnItemSelectedListener(listener);

        try{
            if(settingsJson.has("height_from") && !TextUtils.isEmpty(settingsJson.getString("height_from"))){
                int position = Integer.parseInt(settingsJson.getString("height_from")) - 140 + 1;
                if(position > -1){
                    heightFromSpinner.setSelection(position);
                }
            }
            if(settingsJson.has("height_to") && !TextUtils.isEmpty(settingsJson.getString("height_to"))){
                int position = Integer.parseInt(settingsJson.getString("height_to")) - 140 + 1;
                if(position > -1){
                    heightToSpinner.setSelection(position);
                }
            }
        }catch(JSONException ex){
            Log.e("VIP_SETTINGS", ex.getMessage());
        }
    }

    /**
     * Each summary view starts hidden and is registered under its section's container id. The
     * height, weight and addiction entries have no checkbox group; they are read by
     * updateRangeSummary and updateAddictionSummary.
     */
    private void bindExpandTextViews(View view) {
        goalText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_goal_text);
        goalText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_goal), goalText);

        zodiacText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_zodiac_text);
        zodiacText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_zodiac), zodiacText);

        yearEastText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_year_east_text);
        yearEastText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_year_east), yearEastText);

        marriedText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_married_text);
        marriedText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_married), marriedText);

        moneySupportText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_money_support_text);
        moneySupportText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_money_support), moneySupportText);

        childrenText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_children_text);
        childrenText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_children), childrenText);

        constitutionText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_constitution_text);
        constitutionText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_constitution), constitutionText);

        heightText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_height_text);
        heightText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_height), heightText);

        weightText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_weight_text);
        weightText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_weight), weightText);

        appearanceText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_appearance_text);
        appearanceText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_appearance), appearanceText);

        hairText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_hair_text);
        hairText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_hair), hairText);

        eyeColorText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_eye_color_text);
        eyeColorText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_eye_color), eyeColorText);

        religionText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_religion_text);
        religionText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_religion), religionText);

        sociotypeText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_sociotype_text);
        sociotypeText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_sociotype), sociotypeText);

        habitationText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_habitation_text);
        habitationText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_habitation), habitationText);

        addictionText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_addiction_text);
        addictionText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_addiction), addictionText);

        autoText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_auto_text);
        autoText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_auto), autoText);

        breastText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_breast_text);
        breastText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_breast), breastText);

        dickText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_dick_text);
        dickText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_dick), dickText);

        exciteText = (TextView) view.findViewById(ru.quavinia.android.R.id.expand_excite_text);
        exciteText.setVisibility(View.GONE);
        valueTextViews.put(String.valueOf(ru.quavinia.android.R.id.value_excite), exciteText);
    }

    /**
     * Lists one line per addiction spinner whose position is not 2. A position of 0 or 1 adds a
     * yes or no suffix, and any other position adds a bare label. The gambling line has no
     * trailing newline. If every spinner is at position 2, the text is empty and the view is
     * hidden.
     */
    public void updateAddictionSummary() {
        final TextView addictionView = valueTextViews.get(String.valueOf(ru.quavinia.android.R.id.value_addiction));
        addictionView.setText("");

        StringBuilder addictionBuilder = new StringBuilder();

        int smokingPosition = smokingSpinner.getSelectedItemPosition();
        int drinkPosition = drinkSpinner.getSelectedItemPosition();
        int drugPosition = drugSpinner.getSelectedItemPosition();
        int gamblingPosition = gamblingSpinner.getSelectedItemPosition();

        addictionBuilder.append((smokingPosition != 2 ? getResources().getString(R.string.addiction_smoking) + addictionLabelSuffix(smokingPosition) + "\n" : ""))
                .append((drinkPosition != 2 ? getResources().getString(R.string.addiction_drink) + addictionLabelSuffix(drinkPosition) + "\n" : ""))
                .append((drugPosition != 2 ? getResources().getString(R.string.addiction_drug) + addictionLabelSuffix(drugPosition) + "\n" : ""))
                .append(gamblingPosition != 2 ? getResources().getString(R.string.addiction_gambling) + addictionLabelSuffix(gamblingPosition) : "");


        if(addictionBuilder.toString().length() != 0){
            addictionView.setText(addictionBuilder.toString());
            addictionView.setVisibility(View.VISIBLE);
        }else{
            addictionView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_search_vip_settings, container, false);

        // Without settings the activity is finished and the empty layout is returned. No fields
        // are initialised and no views are set up on this path.
        SearchSettings searchSettings = getArguments().getParcelable("settings");
        if(searchSettings == null){
            Activity activity = getActivity();
            if(activity != null){
                activity.finish();
            }
            return rootView;
        }

        try{
            // An unparsable settings string stops creation with IllegalArgumentException, not a
            // partially filled screen.
            // GetSearchParametersOperation keeps the VIP filter's JSON in purpose and user_is_vip in
            // photoOnly.
            settingsJson = new JSONObject(searchSettings.getPurpose());
        }catch (JSONException ex){
            throw new IllegalArgumentException("Incorrect vip settings format");
        }

        // This flag decides whether saveOrBuyVip shows the buy dialog.
        isPaid = searchSettings.isPhotoOnly();
        // This must be loaded before initViews, because restoreSpinnerSelection indexes into it.
        yesNoEmptyCodes = Arrays.asList(getResources().getStringArray(R.array.yes_no_empty_codes));

        // Both lists start empty and fill only through checkbox listeners, including those fired
        // while boxes are pre-checked in initViews.
        selectedCodes = new LinkedList<String>();
        unselectedCodes = new LinkedList<String>();

        setupActionBarForActivity();
        initViews(rootView);

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Hosts that are neither type get no custom action bar, and so no accept button that leads to
     * saving.
     */
    public void setupActionBarForActivity(){
        // NavigationDrawerActivity is checked first, so a drawer activity takes that branch even
        // if it is also an AppCompatActivity.
        if(getActivity() instanceof NavigationDrawerActivity){
            NavigationDrawerActivity navigationDrawerActivity = (NavigationDrawerActivity) getActivity();
            setupActionBar(navigationDrawerActivity);
        }else if(getActivity() instanceof AppCompatActivity){
            AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
            setupActionBar(actionBarActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the buy dialog in saveOrBuyVip. Any other result from the buy
        // screen saves nothing.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1:
                    saveSettings();
                    break;
            }
        }
    }

    /**
     * Picks the weight or height summary view and formats the pair: both positions 0 hides it,
     * only a from position gives "от …", only a to position gives "до …", and otherwise it shows
     * "from - to". For example, height positions 3 and 0 give "от 142" plus the unit. The order of
     * the two values is not checked.
     */
    public void updateRangeSummary(int fromPosition, int toPosition, List<String> values, boolean isWeightSummary) {
        TextView textView;

        if(isWeightSummary){
            textView = valueTextViews.get(String.valueOf(ru.quavinia.android.R.id.value_weight));
        }else{
            textView = valueTextViews.get(String.valueOf(ru.quavinia.android.R.id.value_height));
        }

        String fromValue = values.get(fromPosition);
        String toValue = values.get(toPosition);

        if (fromPosition == 0 && toPosition == 0) {
            textView.setVisibility(View.GONE);
        } else if (fromPosition != 0 && toPosition == 0) {
            textView.setText("от " + fromValue);
            textView.setVisibility(View.VISIBLE);
        } else if (fromPosition == 0 && toPosition != 0) {
            textView.setText("до " + toValue);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(fromValue + " - " + toValue);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the title with a custom bar. Its second image acts as the accept button, and
     * tapping it runs saveOrBuyVip.
     */
    public void setupActionBar(AppCompatActivity activity){
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View customActionBar = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);

        TextView title = (TextView) customActionBar.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getString(R.string.vip_search_settings));

        ImageView secondImage = (ImageView) customActionBar.findViewById(ru.quavinia.android.R.id.second_image);
        secondImage.setImageResource(R.drawable.ic_action_accept);
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOrBuyVip();
            }
        });
        activity.getSupportActionBar().setCustomView(customActionBar);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Position 0 gives the "yes" suffix and position 1 the "no" suffix. Any other position gives
     * an empty string.
     */
    public String addictionLabelSuffix(int selection) {
        String result = "";

        if (selection == 0){
            result = " - Да";
        }else if(selection == 1){
            result = " - Нет";
        }

        return result;
    }

    /**
     * A new receiver is registered on each start and removed in onStop. While the fragment is
     * started, a broadcast with this action saves the filter directly, without the paid check.
     */
    @Override
    public void onStart() {
        super.onStart();
        settingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saveSettings();
            }
        };
        getActivity().registerReceiver(settingsReceiver,
                new IntentFilter("com.dating.mylove.fragment.VIPSearchSettingsFragment.BUY_VIP_AND_SAVE_ACTION"));
    }

    @Override
    public void onStop() {
        // The null check and the reset keep a second onStop from unregistering the same receiver
        // twice.
        if(settingsReceiver != null){
            getActivity().unregisterReceiver(settingsReceiver);
            settingsReceiver = null;
        }
        super.onStop();
    }

}
