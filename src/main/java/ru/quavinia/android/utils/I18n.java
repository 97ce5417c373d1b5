/*
 * Maps profile attribute option codes to labels taken from pairs of string-array resources. init
 * must be called once with a Context; the private constructor reads every pair into an ordered map
 * stored under the attribute's key. The static translate and translateList read that single
 * instance. Before init, or for an attribute with no map, translate returns codes unchanged.
 */
package ru.quavinia.android.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.R;

public class I18n {

    /**
     * Set by init; null until then, and replaced on every later call.
     */
    private static I18n instance;

    /**
     * Attribute key to first-array entry to second-array entry. The inner maps are LinkedHashMaps,
     * so iteration follows resource order.
     */
    private final Map<String, Map<String, String>> optionsByAttribute = new HashMap<>();

    /**
     * Read only by putOptions, which runs inside the constructor.
     */
    private Context context;

    private I18n(Context context) {
        this.context = context;

        // Each call pairs two arrays by index, and the first array supplies the map keys. The
        // argument order differs between calls below, so some maps are keyed the other way round;
        // translate handles those through its reverse lookup.
        putOptions(Attributes.acquaintanceInterests,
                R.array.acquaintance_interests_code,
                R.array.acquaintance_interests_value);
        putOptions(Attributes.acquaintanceAges,
                R.array.acquaintance_ages_code,
                R.array.acquaintance_ages_value);
        putOptions(Attributes.boySexState,
                R.array.boy_sex_state_code,
                R.array.boy_sex_state_value);
        putOptions(Attributes.girlSexState,
                R.array.girl_sex_state_code,
                R.array.girl_sex_state_value);

        putOptions(Attributes.target,
                R.array.target_code,
                R.array.target_value
        );

        putOptions(Attributes.menWeddingStatus,
                R.array.items_men_wed_status_value,
                R.array.items_men_wed_status_code
        );

        putOptions(Attributes.womenWeddingStatus,
                R.array.items_men_wed_status_value,
                R.array.items_wemen_wed_status_code
        );

        putOptions(Attributes.partnerChildrenStatus,
                R.array.items_partner_children_code,
                R.array.items_partner_children_value
        );

        putOptions(Attributes.willingChildrenStatus,
                R.array.items_willing_children_code,
                R.array.items_willing_children_value
        );

        putOptions(Attributes.education,
                R.array.items_education_value,
                R.array.items_education_code);

        putOptions(Attributes.haveBaby,
                R.array.items_has_children_value,
                R.array.items_has_children_code);

        putOptions(Attributes.babyCount,
                R.array.items_children_count_code,
                R.array.items_children_count_value);

        putOptions(Attributes.menMoney,
                R.array.items_money_code,
                R.array.items_men_money_value);

        putOptions(Attributes.womenMoney,
                R.array.items_money_code,
                R.array.items_money_value);

        putOptions(Attributes.constitution,
                R.array.items_constitution_value,
                R.array.items_constitution_code);

        putOptions(Attributes.bodyArt,
                R.array.items_body_art_value,
                R.array.items_body_art_code
        );

        putOptions(Attributes.hair,
                R.array.items_hair_code,
                R.array.items_hair_value);

        putOptions(Attributes.hairOnBody,
                R.array.items_hair_on_body_colors,
                R.array.items_hair_on_body_names);

        putOptions(Attributes.eyeColor,
                R.array.items_eye_color_substring,
                R.array.items_eye_color_names);

        putOptions(Attributes.optics,
                R.array.items_optics_value,
                R.array.items_optics_code);

        putOptions(Attributes.dreamTime,
                R.array.items_dream_time_value,
                R.array.items_dream_time_code);

        putOptions(Attributes.religion,
                R.array.items_religion_value,
                R.array.items_religion_code);

        putOptions(Attributes.sociotype,
                R.array.items_sociotype_code,
                R.array.items_sociotype_value
        );

        putOptions(Attributes.appearance,
                R.array.items_appearance_value,
                R.array.items_appearance_code
        );

        putOptions(Attributes.income,
                R.array.items_income_code,
                R.array.items_income_value
        );

        putOptions(Attributes.habitation,
                R.array.items_habitation_state_code,
                R.array.items_habitation_state_value
        );

        putOptions(Attributes.menOrientations,
                2130903108,
                R.array.items_men_orientations_code
        );

        putOptions(Attributes.womenOrientations,
                2130903110,
                R.array.items_women_orientations_code
        );

        putOptions(Attributes.sexFrequently,
                R.array.items_sex_frequently_code,
                R.array.items_sex_frequently_value
        );

        putOptions(Attributes.property,
                R.array.items_property_code,
                R.array.items_property_value
        );

        putOptions(Attributes.animals,
                R.array.items_animals_value,
                R.array.items_animals_code
        );

        putOptions(Attributes.languages,
                R.array.items_languages_value,
                R.array.items_languages_code
        );

        putOptions(Attributes.addiction,
                R.array.items_addiction_code,
                R.array.items_addiction_value);

        putOptions(Attributes.source,
                R.array.items_source_code,
                R.array.items_source_value);
    }

    /**
     * Each call replaces the instance and reloads every array from this context's resources.
     */
    public static void init(Context context) {
        instance = new I18n(context);
    }

    /**
     * The label of one option code; the code itself when it has none, null for null. A pair put
     * label-first is read the other way round.
     */
    public static String translate(Attributes attributes, String code) {
        // An attribute whose key was never put gives a null map, so the code comes back as given.
        Map<String, String> options = instance == null ? null : instance.optionsByAttribute.get(attributes.getKey());
        if (code == null || options == null) {
            return code;
        }
        // The forward lookup runs first, so a string that is both a key and a value resolves as a
        // key.
        if (options.containsKey(code)) {
            return options.get(code);
        }
        // Linear reverse lookup, and the first match in resource order wins. For example, a map
        // {"Single" → "1"} turns code "1" into "Single".
        for (Map.Entry<String, String> option : options.entrySet()) {
            if (code.equals(option.getValue())) {
                return option.getKey();
            }
        }
        return code;
    }

    /** The labels of several option codes, in their order; empty for null. */
    public static List<String> translateList(Attributes attributes, List<String> codes) {
        List<String> labels = new ArrayList<>();
        // A null list counts as empty. Null entries go through translate and come back as null.
        for (String code : codes == null ? new ArrayList<String>() : codes) {
            labels.add(translate(attributes, code));
        }
        return labels;
    }

    /**
     * The shorter array sets the number of pairs: 5 codes and 4 values keep the first 4. A
     * repeated key takes the later value but keeps its first position, and a repeated attribute
     * key replaces that attribute's earlier map.
     */
    private void putOptions(Attributes attributes, int arrayCodeName, int arrayValueName){
        String[] codeArray = context.getResources().getStringArray(arrayCodeName);
        String[] valueArray = context.getResources().getStringArray(arrayValueName);

        final Map<String, String> optionMap = new LinkedHashMap<>();

        for (int i = 0, j = Math.min(codeArray.length, valueArray.length); i < j; i++) {
            optionMap.put(codeArray[i], valueArray[i]);
        }

        optionsByAttribute.put(attributes.getKey(), optionMap);
    }
}
