/*
 * Wraps AppMetrica: initAppMetrica activates it with location tracking off and automatic activity
 * tracking on, and records this in a flag. The other methods pass events, the user profile id and
 * purchase revenue straight to AppMetrica.
 */
package ru.quavinia.android.analytic;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.Revenue;

import java.util.Currency;
import java.util.Map;

import ru.quavinia.android.Application;

public abstract class YandexMetricaHelper {

    private static boolean initialized;

    public static void initAppMetrica(Application application, String apiKey){
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(apiKey)
                .withLocationTracking(false)
                .build();
        AppMetrica.activate(application, config);
        AppMetrica.enableActivityAutoTracking(application);
        // Set only after activate and enableActivityAutoTracking have returned without throwing.
        initialized = true;
    }

    /** Whether AppMetrica was activated in this process. */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void reportEvent(String message, Map map){
        AppMetrica.reportEvent(message, map);
    }

    public static void setUserId(String userId) {
        AppMetrica.setUserProfileID(userId);
    }

    /** A purchase as revenue: its price in micros of the currency with that ISO code. */
    public static void reportPurchase(String productId, long priceMicros, String currencyCode) {
        // Example: a price of 1.99 RUB is passed as 1990000 with code RUB; Currency.getInstance
        // throws IllegalArgumentException for an unknown code.
        AppMetrica.reportRevenue(Revenue.newBuilder(priceMicros, Currency.getInstance(currencyCode))
                .withProductID(productId)
                .build());
    }
}
