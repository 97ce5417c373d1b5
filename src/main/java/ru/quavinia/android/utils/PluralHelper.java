/*
 * Plural and gender text helpers. getPluralString defers to Android quantity-string resources,
 * while pluralForm and formatPluralTemplate apply a hand-written rule chosen by the default
 * locale's language. formatPluralTemplate first fills "{$i}" placeholders from the variables. It
 * then resolves "{$i/a/b/c}" numeric blocks and "{sexi/a/b/c}" gender blocks by reading
 * variables[i].
 */
package ru.quavinia.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public final class PluralHelper {

    /**
     * Group 1 is the variable index, groups 2 and 3 the first two forms, and group 5 the optional
     * third form without its slash. Example: "{$0/many/one/few}" gives 0, "many", "one", "few".
     */
    @Deprecated
    private static final Pattern numericPluralPattern =
            Pattern.compile("\\{\\$([0-9]+)/(.*?)/(.*?)(/(.*?))?\\}");

    @Deprecated
    private static final Pattern genderPluralPattern =
            Pattern.compile("\\{sex(.*?)/(.*?)/(.*?)(/(.*?))?\\}");

    /**
     * A null context yields "", and a missing resource yields the bare number, e.g. 5 gives "5".
     * The count serves as both quantity and format argument, so a %d in the resource receives it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getPluralString(Context context, int resId, int variable) {
        if (context == null) {
            return "";
        }
        try {
            return context.getResources().getQuantityString(
                    resId,
                    variable,
                    variable);
        } catch (Resources.NotFoundException e) {
            return Integer.toString(variable);
        }
    }

    /**
     * For ru and uk: forms0 when n ends in 1 but not 11 (1, 21), forms1 when the last digit is 2
     * to 4 outside 10 to 19 (2, 23), forms2 otherwise (5, 11, 12). fr returns forms0 for n up to 1
     * and forms2 above. Other languages return forms0 only for exactly 1. forms1 is used only in
     * the ru/uk branch.
     */
    @Deprecated
    public static String pluralForm(int n, String forms2, String forms0, String forms1) {
        String language = Locale.getDefault().getLanguage();
        int plural;

        if (language.equals("ru") || language.equals("uk")) {
            int num10 = n % 10;
            int num100 = n % 100;

            if (num10 == 1 && num100 != 11) {
                plural = 0;
            } else if ((num10 < 2 || num10 > 4) || (num100 >= 10 && num100 < 20)) {
                plural = 2;
            } else {
                plural = 1;
            }

            if (plural == 0) {
                return forms0;
            }
            if (plural == 1) {
                return forms1;
            }
            if (plural == 2) {
                return forms2;
            }
        } else if (language.equals("fr")) {
            plural = (n > 1) ? 1 : 0;
        } else {
            plural = (n != 1) ? 1 : 0;
        }

        if (plural == 1) {
            return forms2;
        }
        return forms0;
    }

    /**
     * Null or empty variables return the template untouched, and each variable must be non-null.
     * Example in ru with variables ["3"]: "{$0} {$0/many/one/few}" becomes "3 {$0/many/one/few}",
     * then "3 few". Replacements are collected first and applied after both scans, so neither
     * matcher runs over a changing string. A non-numeric value leaves its block as is.
     */
    @Deprecated
    public static String formatPluralTemplate(String template, String[] variables) {
        if (variables != null && variables.length > 0) {
            for (int i = 0; i < variables.length; i++) {
                String variable = variables[i];
                template = template.replace("{$" + i + "}", variable);
            }

            ArrayList<Pair<String, String>> replacements = new ArrayList<Pair<String, String>>();
            Matcher numericMatcher = numericPluralPattern.matcher(template);
            while (numericMatcher.find()) {
                try {
                    int variableIndex = Integer.parseInt(numericMatcher.group(1));
                    int variableValue = Integer.parseInt(variables[variableIndex]);
                    String replValue = pluralForm(variableValue, numericMatcher.group(2), numericMatcher.group(3), numericMatcher.group(5));
                    replacements.add(new Pair<String, String>(numericMatcher.group(0), replValue));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            Matcher genderMatcher = genderPluralPattern.matcher(template);
            while (genderMatcher.find()) {
                try {
                    // The text between "sex" and the first slash must parse as a number; otherwise
                    // the block is logged and left unchanged.
                    int variableIndex = Integer.parseInt(genderMatcher.group(1));
                    String variableValue = variables[variableIndex];
                    String replValue;
                    if (variableValue.equals("b")) {
                        replValue = genderMatcher.group(2);
                    } else if (variableValue.equals("g")) {
                        replValue = genderMatcher.group(3);
                    } else {
                        // Group 5 holds the third gender option without its leading slash; it is
                        // empty when the template has only two options.
                        replValue = genderMatcher.group(5) != null ? genderMatcher.group(5) : "";
                    }
                    replacements.add(new Pair<String, String>(genderMatcher.group(0), replValue));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            // Plain replace changes every identical occurrence of a block at once.
            for (Pair<String, String> replacement : replacements) {
                template = template.replace(replacement.first, replacement.second);
            }
        }
        return template;
    }

}
