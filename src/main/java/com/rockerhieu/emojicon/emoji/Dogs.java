/*
 * Defines the fixed page of dog stickers as Emojicon entries, each built from an asterisk-wrapped
 * code string, in the same form as the cat stickers.
 */
package com.rockerhieu.emojicon.emoji;

public class Dogs {
    /**
     * The 24 entries are listed alphabetically, and this order is their display order in an
     * adapter. Inserting an entry shifts the position of every sticker after it.
     */
    public static final Emojicon[] dogStickers = new Emojicon[] {
        Emojicon.fromChars("*st_dog_ball_running*"),
        Emojicon.fromChars("*st_dog_barbell*"),
        Emojicon.fromChars("*st_dog_bark*"),
        Emojicon.fromChars("*st_dog_birthday*"),
        Emojicon.fromChars("*st_dog_bows*"),
        Emojicon.fromChars("*st_dog_boxer*"),
        Emojicon.fromChars("*st_dog_chihuahua*"),
        Emojicon.fromChars("*st_dog_cocktail*"),
        Emojicon.fromChars("*st_dog_corgi*"),
        Emojicon.fromChars("*st_dog_dachshund*"),
        Emojicon.fromChars("*st_dog_dalmatian*"),
        Emojicon.fromChars("*st_dog_einstein*"),
        Emojicon.fromChars("*st_dog_fitness*"),
        Emojicon.fromChars("*st_dog_haski*"),
        Emojicon.fromChars("*st_dog_hulahoop*"),
        Emojicon.fromChars("*st_dog_labrador*"),
        Emojicon.fromChars("*st_dog_pilot*"),
        Emojicon.fromChars("*st_dog_poodle*"),
        Emojicon.fromChars("*st_dog_pug*"),
        Emojicon.fromChars("*st_dog_rich*"),
        Emojicon.fromChars("*st_dog_russel*"),
        Emojicon.fromChars("*st_dog_saint_bernard*"),
        Emojicon.fromChars("*st_dog_sharpei*"),
        Emojicon.fromChars("*st_dog_shepherd*"),
    };
}
