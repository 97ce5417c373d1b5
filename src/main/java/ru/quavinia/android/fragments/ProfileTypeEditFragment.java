/*
 * Lets the user edit a profile's typed attributes: it loads the profile from the server, builds
 * radio groups, check-box groups, two spinners and two text fields from paired caption and code
 * string arrays, and sends the chosen codes back in a save request. onCreateView shows a progress
 * bar and starts loadProfile. Its callback stores the fetched profile and calls setupPanels, which
 * pre-selects each control from a profile field and wires listeners that copy every change into
 * the fragment's fields. saveSettings reads those fields and the two text inputs, maps each onto a
 * SaveUserTypeParameters setter and posts them. The apply menu item triggers the save only after
 * setupPanels has finished.
 */
package ru.quavinia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.operations.parameters.SaveUserTypeParameters;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;

public class ProfileTypeEditFragment extends BaseFragment {

    /**
     * Starts as the argument passed to newInstance and is replaced by the server copy in
     * loadProfile's callback; setupPanels reads it to pre-select every control.
     */
    private Profile profile;
    private User user;

    /**
     * Set true at the very end of setupPanels; onOptionsItemSelected does not save before that, so
     * a tap during loading cannot send the empty defaults below.
     */
    private boolean optionsLoaded = false;

    private View settingsView;
    private ProgressBar progressBar;

    /**
     * Each single-choice field from here on holds the tag of the radio button last checked in its
     * group: empty until a listener fires, and a single space for an option whose code is empty
     * (see addRadioButtons).
     */
    private String constitution = "";

    /**
     * Spinner positions, used as indexes into heightCodes and weightCodes at save time; 0 selects
     * the first entry until the spinner reports a selection.
     */
    private int heightIndex = 0;
    private int weightIndex = 0;
    private String hair = "";

    private String eyeColor = "";
    private String optics = "";
    private String dreamtime = "";
    private String religion = "";
    private String sociotype = "";
    private String appearance = "";
    private String income = "";
    private String habitation = "";
    private String education = "";
    private String partnerChildren = "";
    private String hasBaby = "";
    private String babyCount = "";
    private String willingChildren = "";


    /**
     * Captions and codes are filled in parallel by setupPanels, so spinner position i shows
     * heightItems[i] and saves heightCodes[i]; both lists must gain entries in the same order. The
     * weight pair follows the same rule.
     */
    private ArrayList<String> heightItems = new ArrayList<>();
    private ArrayList<String> heightCodes = new ArrayList<>();

    private ArrayList<String> weightItems = new ArrayList<>();
    private ArrayList<String> weightCodes = new ArrayList<>();

    /**
     * Multi-choice state: codes of the currently checked boxes, kept in step by add and remove
     * calls in the check listeners.
     */
    private List<String> piercings = new ArrayList<>();

    /**
     * A set, so a code added again for the same box is stored once; LinkedHashSet keeps the order
     * in which boxes were checked, and saveSettings copies it into a LinkedList in that order.
     */
    private Set<String> bodyHair = new LinkedHashSet<>();

    private List<String> languages = new ArrayList<>();
    private List<String> habits = new ArrayList<>();
    /**
     * Habit codes the user unchecked after the panel was built; the habits listener moves each
     * code between this list and habits.
     */
    private List<String> absentHabits = new ArrayList<>();

    /**
     * Shown only while the children choice has code y or g, in either case; onCreateView hides it
     * before the profile arrives.
     */
    private View babyCountPanel;

    /**
     * Free-text language field inside the languages panel, visible only while the check box tagged
     * language_edit_toggle is checked; saveSettings reads its text whether or not it is visible.
     */
    private EditText languageOtherInput;


    /**
     * Free-text profession field, filled from profile.getWeight() and saved through setZodiac.
     */
    private EditText professionInput;

    // Returns the given code only when the profile value is filled in
    private String valueIfNotBlank(String value, String resultValue){
        // A single space also counts as blank, matching the placeholder tag that addRadioButtons
        // gives to options with an empty code.
        if(TextUtils.isEmpty(value) || " ".equals(value)){
            return "";
        }
        return resultValue;
    }

    /**
     * Packs both objects into the arguments under the keys profile and user, which onCreate reads
     * back; both are needed, since loadProfile and saveSettings use the user's login.
     */
    public static ProfileTypeEditFragment newInstance(Profile profile, User user){
        ProfileTypeEditFragment fragment = new ProfileTypeEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile", profile);
        bundle.putParcelable("user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates one check box per caption and code taken at the same index from the two string
     * arrays, ignoring extra entries in the longer array. The code goes into the tag, and the tag
     * is what the listeners store.
     */
    private void addCheckBoxes(View settingsView, int panelId, int valuesArrayId,
                          int codesArrayId,
                          List<String> values,
                          CompoundButton.OnCheckedChangeListener changeListener){
        String[] valuesArray = getResources().getStringArray(valuesArrayId);
        String[] codesArray = getResources().getStringArray(codesArrayId);

        int count = Math.min(valuesArray.length, codesArray.length);

        ViewGroup radioGroup = (ViewGroup) settingsView.findViewById(panelId);

        for (int i = 0; i < count; i++) {
            CheckBox checkBox = (CheckBox)
                    View.inflate(getContext(), R.layout.block_settings_checkbox, null);
            String caption = valuesArray[i];
            String code = codesArray[i];

            checkBox.setText(caption);
            checkBox.setOnCheckedChangeListener(changeListener);
            checkBox.setTag(code);

            // The listener is attached before setChecked, so each box whose code is in values
            // fires it and the code lands in the caller's list; that is why callers clear their
            // list first. Boxes left unchecked fire nothing, because their state does not change.
            // A null values list leaves every box unchecked.
            if(values != null){
                checkBox.setChecked(values.contains(code));
            }

            radioGroup.addView(checkBox);
        }
    }

    /**
     * Pairs captions and codes the same way as addCheckBoxes, but adds them to a RadioGroup, then
     * checks the button whose tag equals applyValue; with no match, nothing is checked and the
     * caller's field stays empty.
     */
    private void addRadioButtons(View settingsView, int panelId, int valuesArrayId, int codesArrayId, String applyValue,
                                 CompoundButton.OnCheckedChangeListener changeListener) {
        String[] valuesArray = getResources().getStringArray(valuesArrayId);
        String[] codesArray = getResources().getStringArray(codesArrayId);

        int count = Math.min(valuesArray.length, codesArray.length);

        RadioGroup radioGroup = (RadioGroup) settingsView.findViewById(panelId);

        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton)
                    View.inflate(getContext(), R.layout.block_settings_radiobutton, null);
            String caption = valuesArray[i];
            String code = codesArray[i];

            radioButton.setText(caption);

            // An empty code becomes a single space, so the no-value option still carries a tag and
            // findViewWithTag matches it when the profile field holds a single space; that space
            // is then what the listener stores and saveSettings sends.
            if("".equals(code)){
                code = " ";
            }
            radioButton.setTag(code);
            radioButton.setOnCheckedChangeListener(changeListener);
            radioGroup.addView(radioButton);
        }

        // Checking after every button has been added and given its listener makes the listener
        // copy the pre-selected code into the caller's field, so a group the user never touches
        // still saves its loaded value.
        RadioButton selectedRadioButton = (RadioButton)
                radioGroup.findViewWithTag(applyValue);
        if(selectedRadioButton != null){
            selectedRadioButton.setChecked(true);
        }
    }

    /**
     * Builds every section from the current profile and must run after onCreateView has found
     * settingsView and babyCountPanel. Each section follows one pattern: a listener that writes
     * into a field, then a helper that adds the controls and pre-selects one from a profile
     * getter. Running it again would add every control a second time.
     */
    private void setupPanels(View settingsView) {

        //Constitution
        CompoundButton.OnCheckedChangeListener constitutionRadioListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            constitution = buttonView.getTag().toString();
                        }
                    }
                };

        // Constitution is pre-selected from profile.getZipCode(); saveSettings sends the choice
        // through setName.
        addRadioButtons(settingsView, R.id.profile_type_constitution_panel,
                R.array.constitution_values, R.array.constitution_codes, profile.getZipCode(), constitutionRadioListener);

        //Height
        String suffix = getString(R.string.height_dimentions);

        // Cleared so the parallel lists start empty; the loop then adds 71 numeric entries, 140 to
        // 210 inclusive, between the start and end arrays. With one start entry, position 1 maps
        // to code 140, shown as 140 followed by the height suffix.
        heightItems.clear();
        heightCodes.clear();
        for (String value : getResources().getStringArray(R.array.height_start_values)) {
            heightItems.add(value);
        }
        for (String value : getResources().getStringArray(R.array.height_start_codes)) {
            heightCodes.add(value);
        }

        for (int i = 140; i < 211; i++) {
            heightCodes.add(Integer.toString(i));
            heightItems.add(String.format("%d %s", i, suffix));
        }

        for (String value : getResources().getStringArray(R.array.height_end_values)) {
            heightItems.add(value);
        }
        for (String value : getResources().getStringArray(R.array.height_end_codes)) {
            heightCodes.add(value);
        }
        Spinner heightSpiner = (Spinner) settingsView.findViewById(R.id.profile_type_height_sinner);
        ArrayAdapter heightAdapter = new ArrayAdapter(getContext(), R.layout.spinner_text_left_item_without_padding, heightItems);
        heightAdapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        heightSpiner.setAdapter(heightAdapter);
        heightSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                heightIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The stored height comes from profile.getMinAge(); for 175 the code 175 is looked up, and
        // a value with no matching code leaves the spinner on its default position.
        String heightCode = Short.toString(profile.getMinAge());
        int index = heightCodes.indexOf(heightCode);
        if(index != -1){
            heightSpiner.setSelection(index);
        }


        //Weight
        String weightSuffix = getString(R.string.weight_dimentions);

        // Same layout as height, with 91 numeric entries from 40 to 130 inclusive.
        weightItems.clear();
        weightCodes.clear();
        for (String value : getResources().getStringArray(R.array.weight_start_values)) {
            weightItems.add(value);
        }
        for (String value : getResources().getStringArray(R.array.weight_start_codes)) {
            weightCodes.add(value);
        }

        for (int i = 40; i < 131; i++) {
            weightCodes.add(Integer.toString(i));
            weightItems.add(String.format("%d %s", i, weightSuffix));
        }

        for (String value : getResources().getStringArray(R.array.weight_end_values)) {
            weightItems.add(value);
        }
        for (String value : getResources().getStringArray(R.array.weight_end_codes)) {
            weightCodes.add(value);
        }

        Spinner weightSpiner = (Spinner) settingsView.findViewById(R.id.profile_type_weight_sinner);
        ArrayAdapter weightAdapter = new ArrayAdapter(getContext(), R.layout.spinner_text_left_item_without_padding, weightItems);
        weightAdapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        weightSpiner.setAdapter(weightAdapter);
        weightSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                weightIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Weight is pre-selected from profile.getMaxAge().
        String weightCode = Short.toString(profile.getMaxAge());
        index = weightCodes.indexOf(weightCode);
        if(index != -1) {
            weightSpiner.setSelection(index);
        }

        //Piercings and tatoo
        CompoundButton.OnCheckedChangeListener bodyLocationListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            piercings.add(buttonView.getTag().toString());
                        } else {
                            piercings.remove(buttonView.getTag().toString());
                        }
                    }
                };
        // Cleared before addCheckBoxes, because its check calls fire bodyLocationListener and add
        // the profile's tags here.
        piercings.clear();
        addCheckBoxes(settingsView, R.id.profile_type_piercing_panel,
                R.array.bodyart_values, R.array.bodyart_codes, profile.getTags(),
                bodyLocationListener);


        //Hair
        CompoundButton.OnCheckedChangeListener hairRadioListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            hair = buttonView.getTag().toString();
                        }
                    }
                };

        // Hair is pre-selected from profile.getHeadline() and saved through setCity.
        addRadioButtons(settingsView, R.id.profile_type_hair_panel, R.array.hair_values,
                R.array.hair_codes, profile.getHeadline(), hairRadioListener);

        // Body hair boxes are pre-checked from profile.getHashtags() through this listener; the
        // set keeps each code once.
        CompoundButton.OnCheckedChangeListener hairBodyListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            bodyHair.add(buttonView.getTag().toString());
                        } else {
                            bodyHair.remove(buttonView.getTag().toString());
                        }
                    }
                };

        //Body hair
        addCheckBoxes(settingsView, R.id.profile_type_body_hair_panel, R.array.hair_on_body_values,
                R.array.hair_on_body_codes, profile.getHashtags(), hairBodyListener);


        //Eye color
        CompoundButton.OnCheckedChangeListener eyeColorRadioListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            eyeColor = buttonView.getTag().toString();
                        }
                    }
                };

        // Eye colour is pre-selected from profile.getWebsite(); saveSettings parses its code as an
        // integer.
        addRadioButtons(settingsView, R.id.profile_type_eye_color_panel,
                R.array.eye_values, R.array.eye_codes, profile.getWebsite(), eyeColorRadioListener);


        //Eye-sight
        CompoundButton.OnCheckedChangeListener eyeSightRadioListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            optics = buttonView.getTag().toString();
                        }
                    }
                };

        // Pre-selected from profile.getJob(), saved through setCountry.
        addRadioButtons(settingsView, R.id.profile_type_optics_panel,
                R.array.optics_values, R.array.optics_codes, profile.getJob(), eyeSightRadioListener);


        //Dreamtime
        CompoundButton.OnCheckedChangeListener dreamtimeRadioListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            dreamtime = buttonView.getTag().toString();
                        }
                    }
                };

        // Pre-selected from profile.getCompany(), saved through setStatus.
        addRadioButtons(settingsView, R.id.profile_type_dreamtyme_panel,
                R.array.dreamtime_values, R.array.dreamtime_codes, profile.getCompany(),
                dreamtimeRadioListener);


        //Religion
        CompoundButton.OnCheckedChangeListener religionRadioListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            religion = buttonView.getTag().toString();
                        }
                    }
                };

        // Pre-selected from profile.getSchool(), saved through setJob.
        addRadioButtons(settingsView, R.id.profile_type_religion_panel,
                R.array.religion_values, R.array.religion_codes, profile.getSchool(),
                religionRadioListener);

        //Sociotype
        CompoundButton.OnCheckedChangeListener sociotypeRadioListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            sociotype = buttonView.getTag().toString();
                        }
                    }
                };

        // Pre-selected from profile.getUniversity(); its code is parsed as an integer on save.
        addRadioButtons(settingsView, R.id.profile_type_sociotype_panel,
                R.array.sociotype_values, R.array.sociotype_codes,
                profile.getUniversity(), sociotypeRadioListener);

        //Education
        CompoundButton.OnCheckedChangeListener educationRadioListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            education = buttonView.getTag().toString();
                        }
                    }
                };

        // Pre-selected from profile.getEmail(), saved through setEmail.
        addRadioButtons(settingsView, R.id.profile_type_education_panel,
                R.array.education_values, R.array.education_codes,
                profile.getEmail(), educationRadioListener);

        //Language
        CompoundButton.OnCheckedChangeListener languageListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            languages.add(buttonView.getTag().toString());
                        } else {
                            languages.remove(buttonView.getTag().toString());
                        }
                    }
                };
        // Cleared before the check boxes add the profile's languages again through
        // languageListener.
        languages.clear();
        addCheckBoxes(settingsView, R.id.profile_type_languages_panel_options,
                R.array.languages_values, R.array.languages_codes,
                profile.getLanguages(), languageListener);

        LinearLayout languagePanel = (LinearLayout) settingsView.findViewById(R.id.profile_type_languages_panel);
        // The other-language toggle is a check box from the layout, found by its tag inside the
        // panel, not one of the generated boxes; if it is absent, the free-text field is neither
        // wired nor filled.
        CheckBox languageEditCheck = (CheckBox)languagePanel.findViewWithTag("language_edit_toggle");
        languageOtherInput = (EditText) languagePanel.findViewById(R.id.profile_language_other_input);

        if(languageEditCheck != null) {
            languageEditCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        languageOtherInput.setVisibility(View.VISIBLE);
                        // Its tag, language_edit_toggle, joins the languages list like any other
                        // code, and the loading step below looks for that same tag in the
                        // profile's languages to restore the toggle.
                        languages.add(buttonView.getTag().toString());
                    } else {
                        languageOtherInput.setVisibility(View.GONE);
                        languages.remove(buttonView.getTag().toString());
                    }
                }
            });
            languageOtherInput.setText(profile.getNationality());

            // A null language list counts as not toggled. Example: a profile list containing
            // language_edit_toggle checks the box, and the listener then adds the tag to languages
            // and shows the field.
            boolean checkIsVisible = (profile.getLanguages() != null &&
                    profile.getLanguages().contains("language_edit_toggle"));

            languageEditCheck.setChecked(checkIsVisible);
            // Visibility is also set directly, because setChecked(false) on a box that is already
            // unchecked fires no listener.
            languageOtherInput.setVisibility(checkIsVisible ? View.VISIBLE : View.GONE);
        }

        //Appearance
        CompoundButton.OnCheckedChangeListener appearanceListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            appearance = buttonView.getTag().toString();
                        }
                    }
                };
        // Pre-selected from profile.getHeight(), saved through setPhone.
        addRadioButtons(settingsView, R.id.profile_type_appearance_panel,
                R.array.appearance_values, R.array.appearance_codes,
                profile.getHeight(), appearanceListener);


        //Profession
        professionInput = (EditText) settingsView.findViewById(R.id.profile_profession);
        professionInput.setText(profile.getWeight());

        //Income
        CompoundButton.OnCheckedChangeListener incomeListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            income = buttonView.getTag().toString();
                        }
                    }
                };
        // Pre-selected from profile.getBodyType(), saved through setReligion.
        addRadioButtons(settingsView, R.id.profile_type_income_panel,
                R.array.income_values, R.array.income_codes,
                profile.getBodyType(), incomeListener);


        //Habitation
        CompoundButton.OnCheckedChangeListener habitationListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            habitation = buttonView.getTag().toString();
                        }
                    }
                };
        // Pre-selected from profile.getEyeColor(), saved through setSmoking.
        addRadioButtons(settingsView, R.id.profile_type_habitation_panel,
                R.array.habitation_values, R.array.habitation_codes,
                profile.getEyeColor(), habitationListener);

        //Habits
        CompoundButton.OnCheckedChangeListener habitsListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String habit = buttonView.getTag().toString();
                        if (isChecked) {
                            habits.add(habit);
                            // Each toggle moves the code from one list to the other, so after user
                            // changes a habit sits in only one of them.
                            absentHabits.remove(habit);
                        } else {
                            habits.remove(habit);
                            absentHabits.add(habit);
                        }
                    }
                };

        // Both lists start empty; the check calls then put the loaded habits into habits, while
        // absentHabits fills only as the user unchecks boxes.
        habits.clear();
        absentHabits.clear();
        // The profile stores habits as four separate fields, so each non-blank one becomes its box
        // code. Example: smoking filled and the rest blank gives smoking followed by three empty
        // strings, which checks only the box whose code is smoking.
        addCheckBoxes(settingsView, R.id.profile_type_habits_panel, R.array.addiction_values,
                R.array.addiction_codes, Arrays.asList(
                        valueIfNotBlank(profile.getSmoking(), "smoking"),
                        valueIfNotBlank(profile.getGambling(), "gambling"),
                        valueIfNotBlank(profile.getDrugs(), "drug"),
                        valueIfNotBlank(profile.getDrinking(), "drink")
                ), habitsListener);


        //Children
        CompoundButton.OnCheckedChangeListener hasBabyListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            String check = buttonView.getTag().toString();
                            hasBaby = check;
                            // Codes y and g reveal the count panel and any other choice hides it.
                            // Because addRadioButtons checks the loaded choice after attaching
                            // this listener, the panel also matches the loaded profile.
                            if(check.equalsIgnoreCase("y") || check.equalsIgnoreCase("g")){
                                babyCountPanel.setVisibility(View.VISIBLE);
                            } else {
                                babyCountPanel.setVisibility(View.GONE);
                            }
                        }
                    }
                };
        // Pre-selected from profile.getCountry(), saved through setAlcohol.
        addRadioButtons(settingsView, R.id.profile_type_has_baby_panel,
                R.array.have_baby_values, R.array.have_baby_codes,
                profile.getCountry(), hasBabyListener);


        //Baby count
        CompoundButton.OnCheckedChangeListener babyCountListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            babyCount = buttonView.getTag().toString();
                        }
                    }
                };
        // Pre-selected from profile.getPhoneNumber(); saved through setIncome only while the
        // children code is y or g.
        addRadioButtons(settingsView, R.id.profile_type_baby_count_panel,
                R.array.baby_count_values, R.array.baby_count_codes,
                profile.getPhoneNumber(), babyCountListener);

        //Partner Baby
        CompoundButton.OnCheckedChangeListener partnerChildrenListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            partnerChildren = buttonView.getTag().toString();
                        }
                    }
                };
        // Pre-selected from profile.getMaritalStatus(), saved through setHairColor.
        addRadioButtons(settingsView, R.id.profile_type_partner_baby_panel,
                R.array.partner_children_values, R.array.partner_children_codes,
                profile.getMaritalStatus(), partnerChildrenListener);

        //Common Baby
        CompoundButton.OnCheckedChangeListener willingChildrenListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            willingChildren = buttonView.getTag().toString();
                        }
                    }
                };
        // Pre-selected from profile.getBio(), saved through setEyeColor.
        addRadioButtons(settingsView, R.id.profile_type_common_baby_panel,
                R.array.willing_children_values, R.array.willing_children_codes,
                profile.getBio(), willingChildrenListener);


        optionsLoaded = true;
    }

    /**
     * Fetches the full profile by the user's login with request type 210 and source index, showing
     * the progress bar meanwhile. On the custom-error path this code only shows a toast: it calls
     * neither setupPanels nor showLoading(false), so optionsLoaded stays false and apply does
     * nothing.
     */
    private void loadProfile() {
        showLoading(true);
        Request request = new Request(210);
        request.put("login", user.getLogin());
        request.put("source", "index");
        MyLoveRequestManager.getInstance(getContext()).execute(request, new DefaultRequestListener(getContext()) {

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
                String errorMessage = resultData.getString("error_message");
                ToastHelper.showToast(getContext(), errorMessage);
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                Context context = getContext();
                // A null context means the fragment is no longer attached, so the result is
                // dropped rather than used to build views.
                if (context == null) {
                    return;
                }
                // The fetched profile replaces the argument copy, so the panels show the server's
                // values; setupPanels uses getView(), which must exist by the time this callback
                // runs.
                profile = (Profile) resultData.getParcelable("profile");
                setupPanels(getView());
                showLoading(false);
            }
        });

    }

    /**
     * Progress bar and settings area are exclusive: one is visible while the other is gone.
     */
    private void showLoading(boolean showLoading) {
        progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        settingsView.setVisibility(showLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setWithToolbar(false);
        setWithBottomPadding(false);
        // Reads back the keys written by newInstance, so the fragment relies on having been
        // created through it.
        profile = (Profile) getArguments().getParcelable("profile");
        user = (User) getArguments().getParcelable("user");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // settingsView, progressBar and babyCountPanel are looked up here, before loadProfile
        // starts, because showLoading, setupPanels and the listeners use them.
        View view = inflater.inflate(R.layout.block_profile_type_edit, container, false);
        settingsView = view.findViewById(R.id.profile_type_settings_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        babyCountPanel = view.findViewById(R.id.profile_baby_count_panel);
        babyCountPanel.setVisibility(View.GONE);

        loadProfile();
        return view;
    }

    /**
     * Builds a type-221 request from the fields the listeners filled; only the two text inputs are
     * read from widgets. Every field is sent as stored, including empty strings for groups never
     * chosen. The exceptions are the numeric values below, which are skipped when empty or
     * unparseable, and the baby count.
     */
    public void saveSettings() {
        Request request = new Request(221);
        SaveUserTypeParameters parameters = new SaveUserTypeParameters();
        //Constitution
        parameters.setName(constitution);

        //Height
        try {
            // heightIndex picks the code matching the spinner position; an empty code sends no
            // height, and a non-numeric one is reported to Crashlytics and also left out. Weight
            // is handled the same way and sent through setWidth.
            String heightStr = heightCodes.get(heightIndex);
            if (!TextUtils.isEmpty(heightStr)) {
                parameters.setHeight(Integer.parseInt(heightStr));
            }
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //Weight
        try {
            String weightStr = weightCodes.get(weightIndex);
            if (!TextUtils.isEmpty(weightStr)) {
                parameters.setWidth(Integer.parseInt(weightStr));
            }
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //Piercing
        parameters.setInterests(piercings);

        //Hair
        parameters.setCity(hair);

        //Body hair
        parameters.setHobbies(new LinkedList<>(bodyHair));

        //Eye color
        try {
            if (!TextUtils.isEmpty(eyeColor)) {
                // Sent through setAge. A numeric code such as 3 is sent as 3. A single-space
                // placeholder is not empty, so it fails parsing and is reported instead of sent.
                parameters.setAge(Integer.parseInt(eyeColor));
            }
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //Eyesight
        parameters.setCountry(optics);

        //Dreamtime
        parameters.setStatus(dreamtime);

        //Religion
        parameters.setJob(religion);

        //Sociotype
        try {
            if (!TextUtils.isEmpty(sociotype)) {
                // Parsed like eye colour and sent through setWeight.
                parameters.setWeight(Integer.parseInt(sociotype));
            }
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        //Languages
        parameters.setLanguages(languages);

        //Education
        parameters.setEmail(education);

        //Custom language
        parameters.setEducation(languageOtherInput.getText().toString());

        //Appearance
        parameters.setPhone(appearance);

        //Profession
        parameters.setZodiac(professionInput.getText().toString());

        //Income
        parameters.setReligion(income);

        //Habitation
        parameters.setSmoking(habitation);

        //Children
        parameters.setAlcohol(hasBaby);
        // The count is attached only for children codes y and g, the same test that shows the
        // count panel; otherwise an earlier count choice is left out.
        if (hasBaby.equalsIgnoreCase("y") || hasBaby.equalsIgnoreCase("g")) {
            parameters.setIncome(babyCount);
        }

        //Partner has children
        parameters.setHairColor(partnerChildren);

        //Willing children
        parameters.setEyeColor(willingChildren);

        //Habits
        parameters.setGoals(habits);

        //Absent habits
        parameters.setLookingFor(absentHabits);

        // The request carries the login and the filled parameters under settings;
        // SaveSettingsRequestListener, bound to the activity, handles the result.
        request.put("login", user.getLogin());
        request.put("settings",
                parameters);

        MyLoveRequestManager.getInstance(getContext()).execute(request,
                new SaveSettingsRequestListener(getActivity()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the default handling; apply is consumed even when nothing is
        // saved because the panels are not built yet.
        if (item.getItemId() != R.id.apply) {
            return super.onOptionsItemSelected(item);
        }
        if (optionsLoaded) {
            saveSettings();
        }
        return true;
    }
}
