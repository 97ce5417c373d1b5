package com.rockerhieu.emojicon.emoji;

public class Dogs {
    /**
     * Sticker codes for the dog set, using the same asterisk-wrapped st_dog_ format as Cats. Array
     * order sets the display order.
     */
    public static final Emojicon[] dogStickers = new Emojicon[] {
        Emojicon.b("*st_dog_ball_running*"),
        Emojicon.b("*st_dog_barbell*"),
        Emojicon.b("*st_dog_bark*"),
        Emojicon.b("*st_dog_birthday*"),
        Emojicon.b("*st_dog_bows*"),
        Emojicon.b("*st_dog_boxer*"),
        Emojicon.b("*st_dog_chihuahua*"),
        Emojicon.b("*st_dog_cocktail*"),
        Emojicon.b("*st_dog_corgi*"),
        Emojicon.b("*st_dog_dachshund*"),
        Emojicon.b("*st_dog_dalmatian*"),
        Emojicon.b("*st_dog_einstein*"),
        Emojicon.b("*st_dog_fitness*"),
        Emojicon.b("*st_dog_haski*"),
        Emojicon.b("*st_dog_hulahoop*"),
        Emojicon.b("*st_dog_labrador*"),
        Emojicon.b("*st_dog_pilot*"),
        Emojicon.b("*st_dog_poodle*"),
        Emojicon.b("*st_dog_pug*"),
        Emojicon.b("*st_dog_rich*"),
        Emojicon.b("*st_dog_russel*"),
        Emojicon.b("*st_dog_saint_bernard*"),
        Emojicon.b("*st_dog_sharpei*"),
        Emojicon.b("*st_dog_shepherd*"),
    };
}
