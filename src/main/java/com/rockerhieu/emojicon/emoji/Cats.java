package com.rockerhieu.emojicon.emoji;

/**
 * Sticker codes for the cat set. Each code is wrapped in asterisks with an st_cat_ prefix, and
 * array order is the order in which the stickers appear.
 */
public class Cats {
    public static final Emojicon[] catStickers = new Emojicon[] {
        Emojicon.b("*st_cat_acrobat*"),
        Emojicon.b("*st_cat_banjo*"),
        Emojicon.b("*st_cat_birdhouse*"),
        Emojicon.b("*st_cat_box*"),
        Emojicon.b("*st_cat_cage*"),
        Emojicon.b("*st_cat_cart*"),
        Emojicon.b("*st_cat_clean*"),
        Emojicon.b("*st_cat_cupid*"),
        Emojicon.b("*st_cat_drunk*"),
        Emojicon.b("*st_cat_eyes*"),
        Emojicon.b("*st_cat_fight*"),
        Emojicon.b("*st_cat_fish*"),
        Emojicon.b("*st_cat_food*"),
        Emojicon.b("*st_cat_fridge*"),
        Emojicon.b("*st_cat_gift*"),
        Emojicon.b("*st_cat_grumpy*"),
        Emojicon.b("*st_cat_hiss*"),
        Emojicon.b("*st_cat_hungry*"),
        Emojicon.b("*st_cat_lady*"),
        Emojicon.b("*st_cat_laptop*"),
        Emojicon.b("*st_cat_moustache*"),
        Emojicon.b("*st_cat_paper*"),
        Emojicon.b("*st_cat_pirate*"),
        Emojicon.b("*st_cat_poo*"),
        Emojicon.b("*st_cat_purr*"),
        Emojicon.b("*st_cat_sing*"),
        Emojicon.b("*st_cat_sleep*"),
        Emojicon.b("*st_cat_slippers*"),
        Emojicon.b("*st_cat_tied*"),
        Emojicon.b("*st_cat_upsidedown*"),
        Emojicon.b("*st_cat_walk*"),
        Emojicon.b("*st_cat_yarn*"),
    	Emojicon.b("*st_cat_rascal*"),
    };
}
