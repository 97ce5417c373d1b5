package ru.quavinia.android.analytic;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.Map;

import ru.quavinia.android.Application;

public abstract class YandexMetricaHelper {

    public static void initAppMetrica(Application application, String apiKey){
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(apiKey)
                .withLocationTracking(false)
                .build();
        AppMetrica.activate(application, config);
        AppMetrica.enableActivityAutoTracking(application);
    }

    public static void reportEvent(String message, Map map){
        AppMetrica.reportEvent(message, map);
    }
}
