/*
 * Holds one shared OpenIAB options builder, created during class initialization with store keys
 * for Google Play and Yandex Store. Every caller of getOptionsBuilder gets that same builder
 * instance.
 */
package ru.quavinia.android.openiab;

import org.onepf.oms.OpenIabHelper;

public final class OpenIABConfig {

    /**
     * This field must stay declared above optionsBuilder: static fields initialize in textual
     * order, so moving it below would pass null to addStoreKey.
     */
    private static String yandexStoreKey = "YOUR_YANDEX_STORE_PUBLIC_KEY";
    private static OpenIabHelper.Options.Builder optionsBuilder = new OpenIabHelper.Options.Builder()
                .setVerifyMode(1)
                .setStoreSearchStrategy(0)

                .addStoreKey("com.google.play", "YOUR_GOOGLE_PLAY_PUBLIC_KEY")
                .addStoreKey("com.yandex.store", yandexStoreKey);

    public static OpenIabHelper.Options.Builder getOptionsBuilder(){
        return optionsBuilder;
    }



}
