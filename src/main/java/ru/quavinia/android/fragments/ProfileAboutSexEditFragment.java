/*
 * Edits the sexual-profile section of a profile: orientation, frequency, an HIV flag and free text
 * about what excites the user. Initial values come from arguments in onCreate. onCreateView builds
 * radio groups from paired label and code string arrays, choosing the orientation arrays by the
 * sex value. Listeners write the checked button's code back into the fields. The apply menu item
 * serializes the fields into one form-style string and sends it; on finish the listener shows a
 * toast, sets RESULT_OK and finishes the host activity.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

public class ProfileAboutSexEditFragment extends BaseFragment {

    private String login;
    /**
     * Holds the code (button tag) of the checked option, not its visible label; sexFrequently
     * works the same way.
     */
    private String orientation;
    private String sexFrequently;
    private String sex;
    private boolean hiv;
    private String exciteText;
    private EditText exciteEditText;
    
    public ProfileAboutSexEditFragment() {
    }

    public static ProfileAboutSexEditFragment newInstance(
            String login,
            String orientation,
            String sexFrequently,
            boolean hiv,
            ArrayList<String> excite,
            String exciteEdit,
            String sex) {

        ProfileAboutSexEditFragment fragment = new ProfileAboutSexEditFragment();

        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("orientation", orientation);
        args.putString("sex_frequently", sexFrequently);
        args.putBoolean("hiv", hiv);
        args.putStringArrayList("excite", excite);
        args.putString("excite_edit", exciteEdit);
        args.putString("sex", sex);
        
        fragment.setArguments(args);
        
        return fragment;
    }
    
    /**
     * Labels and codes are paired by index, and entries beyond the shorter array are ignored. For
     * example, 5 labels and 4 codes give 4 buttons.
     */
    private void setupRadioGroup(View root, int radoiGroupId, int valuesId, int tagValuesId, String selected, CompoundButton.OnCheckedChangeListener listener) {
        String[] orientations = getResources().getStringArray(valuesId);
        String[] orientationTag = getResources().getStringArray(tagValuesId);
        int l = Math.min(orientations.length, orientationTag.length);

        RadioGroup radioGroup = (RadioGroup)root.findViewById(radoiGroupId);

        for (int i = 0; i < l; i++) {
            RadioButton b = (RadioButton)View.inflate(getActivity(), R.layout.block_settings_radiobutton, null);
            b.setText(orientations[i]);
            String tag = orientationTag[i];
            // An empty code is stored as a single space, so a selection of " " matches it and the
            // listener reports " " rather than "".
            if ("".equals(tag)) tag = " ";
            b.setTag(tag);
            b.setOnCheckedChangeListener(listener);
            radioGroup.addView(b);
        }

        // Matching uses the tag's equality. When nothing matches, no button is checked and the
        // field keeps its initial value.
        RadioButton selectedButton = (RadioButton)radioGroup.findViewWithTag(selected);
        if (selectedButton != null) {
            // Checking a button fires the listener attached above, which writes the same code back
            // into the field.
            selectedButton.setChecked(true);
        }
    }

    private void setupChoices(View root) {

        // Orientation
        CompoundButton.OnCheckedChangeListener orientationListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the newly checked button updates the field; the previously checked one
                // fires with false and is ignored.
                if (b) {
                    orientation = compoundButton.getTag().toString();
                }
            }
        };

        // Orientation labels and codes come from one of two array pairs, chosen by the profile's
        // sex value.
        boolean isMale = UserUtil.isMale(sex);
        setupRadioGroup(root,
                R.id.orientation_panel,
                (isMale) ? R.array.orientation_b_values : R.array.orientation_g_values,
                (isMale) ? R.array.orientation_b_codes : R.array.orientation_g_codes,
                orientation,
                orientationListener);

        // Sex Frequently
        CompoundButton.OnCheckedChangeListener sexFrequentlyListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    sexFrequently = compoundButton.getTag().toString();
                }
            }
        };

        setupRadioGroup(root,
                R.id.sex_frequently_panel,
                R.array.sex_frequently_values,
                R.array.sex_frequently_codes,
                sexFrequently,
                sexFrequentlyListener);

        // HIV
        CheckBox hivCheckBox = (CheckBox)root.findViewById(R.id.profile_hiv_value);
        // The initial state is set before the listener is attached, so it does not go through the
        // listener.
        hivCheckBox.setChecked(hiv);
        hivCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                hiv = b;
            }
        });
    }
    
    /**
     * Inner, non-static class, so getActivity() refers to the fragment's host at the time the
     * result arrives.
     */
    class SaveSettingsRequestListener extends DefaultRequestListener {
        public SaveSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // The default handling runs before the success toast and closing the activity.
            super.onRequestFinished(request, resultData);

            ToastHelper.showToastRes(getActivity(), R.string.data_has_been_changed);

            Activity activity = getActivity();
            if (null != activity) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        public void handleGenericError() {
            super.handleGenericError();
        }
    }

    /**
     * Builds one string of key=value pairs joined by "&", with a trailing "&". Values are appended
     * as they are, except the free text, whose "&" and "=" become spaces.
     * Example: "orientation=a&sex_frequently=b&hiv=on&login=c&excite_edit=d&". When
     * the HIV box is off, the value is a single space.
     */
    private void saveSettings() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("orientation=").append(orientation).append("&");
        stringBuilder.append("sex_frequently=").append(sexFrequently).append("&");
        stringBuilder.append("hiv=").append(hiv ? "on" : " ").append("&");
        stringBuilder.append("login=").append(login).append("&");

        // For example, " rain & sun=yes " becomes "rain   sun yes", so the free text cannot add
        // extra pairs.
        String exciteEdit = exciteEditText.getText().toString().trim().replace('&', ' ').replace('=', ' ');
        stringBuilder.append("excite_edit=").append(exciteEdit).append("&");

        // The whole serialized string travels as a single "params" value.
        Request request = new Request(223);
        request.put("params", stringBuilder.toString());

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu adds the apply item.
        setHasOptionsMenu(true);

        setDefaultMenuEnabled(false);
        setDefaultTitleEnabled(false);

        // Requires arguments from newInstance, because the bundle is used without a null check.
        Bundle bundle = getArguments();
        login = bundle.getString("login");
        orientation = bundle.getString("orientation");
        sexFrequently = bundle.getString("sex_frequently");
        sex = bundle.getString("sex");
        hiv = bundle.getBoolean("hiv");
        bundle.getStringArrayList("excite");
        // Only used to prefill the field; saveSettings reads the EditText, not this value.
        exciteText = bundle.getString("excite_edit");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.block_profile_aboutsex_edit, container, false);

        exciteEditText = (EditText)root.findViewById(R.id.excite_edittext);
        exciteEditText.setText(exciteText);

        setupChoices(root);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case R.id.apply:
                // Sends whatever the fields and text box hold at the moment of the tap.
                saveSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
