/*
 * Lists the profile attributes, each giving its key through getKey.
 */
package ru.quavinia.android.utils;

/**
 * The profile attributes that have a fixed list of options (see I18n).
 */
public enum Attributes {
    acquaintanceInterests,
    acquaintanceAges,
    boySexState,
    girlSexState,
    target,
    menWeddingStatus,
    womenWeddingStatus,
    partnerChildrenStatus,
    willingChildrenStatus,
    education,
    haveBaby,
    babyCount,
    menMoney,
    womenMoney,
    constitution,
    bodyArt,
    hair,
    hairOnBody,
    eyeColor,
    optics,
    dreamTime,
    religion,
    sociotype,
    appearance,
    income,
    habitation,
    menOrientations,
    womenOrientations,
    sexFrequently,
    property,
    animals,
    languages,
    addiction,
    source,
    excite,
    breast,
    dick;

    /**
     * The key is the constant's own spelling, for example "eyeColor". Renaming a constant changes
     * the key it sends.
     */
    public String getKey() {
        return name();
    }
}
