/*
 * Maps each selectable icon name to the fully qualified launcher component that shows it, and maps
 * components back to names. The DEFAULT entry is the fallback whenever a lookup matches nothing in
 * either direction, and getIconsList returns the names in declaration order.
 */
package ru.quavinia.android.utils;

import java.util.ArrayList;

/**
 * The app icons the user can choose, each shown by its own launcher component.
 */
public enum AppIcon {
    DEFAULT("default", "ru.quavinia.android.ui.splash.SplashActivity"),
    CALCULATOR("calculator", "ru.quavinia.android.ui.splash.SplashActivityAlias1");

    private final String iconName;
    private final String aliasName;

    AppIcon(String iconName, String aliasName) {
        this.iconName = iconName;
        this.aliasName = aliasName;
    }

    /** The launcher component of an icon name; the default one for an unknown name. */
    public static String getAliasName(String iconName) {
        // Scans values() linearly and the first equal name wins. The stored name is the receiver
        // of equals, so a null argument matches nothing and falls through to DEFAULT.
        for (AppIcon icon : values()) {
            if (icon.iconName.equals(iconName)) {
                return icon.aliasName;
            }
        }
        return DEFAULT.aliasName;
    }

    /** The icon name of a launcher component; the default one for null or an unknown one. */
    public static String getIconName(String aliasName) {
        for (AppIcon icon : values()) {
            if (icon.aliasName.equals(aliasName)) {
                return icon.iconName;
            }
        }
        return DEFAULT.iconName;
    }

    public static ArrayList<String> getIconsList() {
        // Returns a new list on each call, so callers may change it freely.
        ArrayList<String> names = new ArrayList<>();
        for (AppIcon icon : values()) {
            names.add(icon.iconName);
        }
        return names;
    }
}
