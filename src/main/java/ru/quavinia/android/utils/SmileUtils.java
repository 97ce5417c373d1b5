/*
 * Converts chat text with HTML smiley markup and text emoticons into Unicode emoji. toEmojiText
 * first replaces each smiley div with its title attribute, then runs every emoticon pattern from
 * the map over the result.
 */
package ru.quavinia.android.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SmileUtils {
    private static Pattern smileImagePattern = Pattern.compile("<div class=\"[^\\\"]+\" title=\"([^\\\"]+)\"></div>");
    /**
     * Keys are regular expressions rather than literal emoticons, which is why brackets and
     * asterisks are escaped. Values are code points converted to strings with Character.toChars.
     */
    private static Map<String, String> emoticonMap = new HashMap<String, String>() {
        {
            put(":\\)", new String(Character.toChars(0x1f604)));
            put(";\\)", new String(Character.toChars(0x1f60f)));
            put(":-\\(", new String(Character.toChars(0x1f629)));
            put(":-D", new String(Character.toChars(0xe057)));
            put(":-\\/", new String(Character.toChars(0x1f60b)));
            put("\\*MAN_IN_LOVE\\*", new String(Character.toChars(0xe106)));
            put("%\\)", new String(Character.toChars(0xe407)));
            put("\\*KISSING\\*", new String(Character.toChars(0xe418)));
            put(":\\(", new String(Character.toChars(0x1f61e)));
            put("\\]:->", new String(Character.toChars(0x1F620)));
            put(":`\\(", new String(Character.toChars(0xE413)));
            put("=-O", new String(Character.toChars(0x1F628)));
            put("\\*TIRED\\*", new String(Character.toChars(0xE408)));
            put("\\*SORRY\\*", new String(Character.toChars(0xFE339)));
            put(":-\\[", new String(Character.toChars(0xE40D)));
            put("\\*IN_LOVE\\*", new String(Character.toChars(0x2764)));
        }
    };

    public static String toEmojiText(String text) {
        // "$1" keeps only the title, so a div titled ":)" becomes the text ":)", which the loop
        // below then turns into an emoji. text must be non-null.
        String result = smileImagePattern.matcher(text).replaceAll("$1");
        for (Map.Entry<String, String> emojiPair : emoticonMap.entrySet()) {
            result = result.replaceAll(emojiPair.getKey(), emojiPair.getValue());
        }

        return result;
    }
}
