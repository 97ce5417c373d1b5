/*
 * Holds one settings-list row in one of two forms. name always equals key, and the unused side is
 * null, so a null activityClass tells the key-value form apart from the screen form.
 */
package ru.quavinia.android.object;

/**
 * One row of a settings list: its name and what it opens, a screen (the settings list) or a
 * titled link (the agreements, where key is the title and value the URL).
 */
public class SettingsData {
    public final String name;
    public final Class<?> activityClass;
    public final String key;
    public final String value;

    public SettingsData(String name, Class<?> activityClass) {
        this.name = name;
        this.activityClass = activityClass;
        this.key = name;
        this.value = null;
    }

    public SettingsData(String key, String value) {
        this.name = key;
        this.activityClass = null;
        this.key = key;
        this.value = value;
    }
}
