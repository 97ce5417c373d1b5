/*
 * Defines the fixed page of cat stickers. Each entry is an Emojicon built from a code string
 * wrapped in asterisks, so it can be shown and inserted like any other emoji.
 */
package com.rockerhieu.emojicon.emoji;

public class Cats {
    /**
     * The array order is the order in which cells appear when it is handed to an adapter such as
     * EmojiStikerAdapter. There are 33 entries, alphabetical except for the last, which comes
     * after the run. Adding a sticker anywhere but the end shifts the positions of every sticker
     * after it.
     */
    public static final Emojicon[] catStickers = new Emojicon[] {
        Emojicon.fromChars("*st_cat_acrobat*"),
        Emojicon.fromChars("*st_cat_banjo*"),
        Emojicon.fromChars("*st_cat_birdhouse*"),
        Emojicon.fromChars("*st_cat_box*"),
        Emojicon.fromChars("*st_cat_cage*"),
        Emojicon.fromChars("*st_cat_cart*"),
        Emojicon.fromChars("*st_cat_clean*"),
        Emojicon.fromChars("*st_cat_cupid*"),
        Emojicon.fromChars("*st_cat_drunk*"),
        Emojicon.fromChars("*st_cat_eyes*"),
        Emojicon.fromChars("*st_cat_fight*"),
        Emojicon.fromChars("*st_cat_fish*"),
        Emojicon.fromChars("*st_cat_food*"),
        Emojicon.fromChars("*st_cat_fridge*"),
        Emojicon.fromChars("*st_cat_gift*"),
        Emojicon.fromChars("*st_cat_grumpy*"),
        Emojicon.fromChars("*st_cat_hiss*"),
        Emojicon.fromChars("*st_cat_hungry*"),
        Emojicon.fromChars("*st_cat_lady*"),
        Emojicon.fromChars("*st_cat_laptop*"),
        Emojicon.fromChars("*st_cat_moustache*"),
        Emojicon.fromChars("*st_cat_paper*"),
        Emojicon.fromChars("*st_cat_pirate*"),
        Emojicon.fromChars("*st_cat_poo*"),
        Emojicon.fromChars("*st_cat_purr*"),
        Emojicon.fromChars("*st_cat_sing*"),
        Emojicon.fromChars("*st_cat_sleep*"),
        Emojicon.fromChars("*st_cat_slippers*"),
        Emojicon.fromChars("*st_cat_tied*"),
        Emojicon.fromChars("*st_cat_upsidedown*"),
        Emojicon.fromChars("*st_cat_walk*"),
        Emojicon.fromChars("*st_cat_yarn*"),
    	Emojicon.fromChars("*st_cat_rascal*"),
    };
}
