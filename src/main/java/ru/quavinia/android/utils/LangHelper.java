/*
 * Picks the app language: reads the stored choice, and maps a base language code to one of two
 * mutable static targets.
 */
package ru.quavinia.android.utils;

public final class LangHelper {

	public static String supportedLanguage = "ru";

	public static String fallbackLanguage = "en";

	public static final String LANG_EN = "en";

	public static String getCurrentLanguage() {
		return AppPreferences.getInstance().getLanguage();
	}

	/**
	 * The seven listed codes yield supportedLanguage and any other yields fallbackLanguage, so
	 * "uk" gives "ru" and "de" gives "en". A null argument throws, because a switch on String
	 * throws on null.
	 */
	public static String resolveLanguage(String baseLang) {
		switch (baseLang) {
			case "az":
			case "be":
			case "ka":
			case "kk":
			case "tk":
			case "uk":
			case "ru":
				return supportedLanguage;
			default:
				return fallbackLanguage;
		}
	}
}
