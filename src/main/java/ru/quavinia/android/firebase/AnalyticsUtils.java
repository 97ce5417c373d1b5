/*
 * Sends analytics events to both Firebase Analytics and Yandex Metrica, and reports billing
 * problems, purchases and install attribution. A shared static FirebaseAnalytics instance is
 * created once by initialize; until then, calls through that instance are skipped, but Yandex
 * Metrica reporting still happens. Billing-unavailable and item-unavailable problems are each
 * reported at most once, guarded by two public static flags. sendTrafficAttribution2 parses an
 * install referrer string, logs a campaign event through Application's analytics instance and
 * posts the parsed fields to the server API.
 */
package ru.quavinia.android.firebase;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.analytic.YandexMetricaHelper;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.vo.AugmentedSkuDetails;

public class AnalyticsUtils {
	/**
	 * Class.toString yields "class " followed by the fully qualified name, and that string is used
	 * as the log tag.
	 */
	private static final String tag = AnalyticsUtils.class.toString();
	/**
	 * Null until initialize runs; each method here that uses it checks for null first.
	 */
	private static FirebaseAnalytics firebaseAnalytics;

	/**
	 * Only the first call, made while the instance is still null, creates it and clears
	 * billingUnavailableLogged. itemUnavailableLogged is not reset here, and later calls do
	 * nothing.
	 */
	public static void initialize(Context context) {
		if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(context);
			billingUnavailableLogged = false;
		}
	}

	/**
	 * Sends earn_virtual_currency with the currency name fixed to coins and value passed through
	 * as a long.
	 */
	public static void trackEarnVirtualCurrency(long value) {
		trackEvent("earn_virtual_currency",
				Param.create("virtual_currency_name", "coins"),
				Param.create("value", value));
	}

	/**
	 * Each param value is put in the Firebase bundle with putSerializable. The same params are
	 * then forwarded to Yandex Metrica even when Firebase is not initialized. If two params share
	 * a key, the later one overwrites the earlier.
	 */
	public static void trackEvent(String eventName, Param... params) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			for (Param param : params) {
				bundle.putSerializable(param.key, param.value);
			}
			firebaseAnalytics.logEvent(eventName, bundle);
		}
		trackYandexMetricaEvent(eventName, params);
	}

	public static void trackYandexMetricaEvent(String eventName, Param... params) {
		// As with the Firebase bundle, a later Param with the same key replaces the earlier value
		// in this map.
		Map<String, Object> bundle = new HashMap<>();
		for (Param param : params) {
			bundle.put(param.key, param.value);
		}
		YandexMetricaHelper.reportEvent(eventName, bundle);
	}

	/**
	 * Once-only guards: after the first report, further calls to the matching method do nothing.
	 */
	public static boolean billingUnavailableLogged = false;
	public static boolean itemUnavailableLogged = false;

	public static void onBillingUnavailable(Context context, String msg) {
		if (!billingUnavailableLogged) {
			// The device name is matched case-insensitively against huawei to choose a
			// Huawei-specific description. Both branches send the same three reports: an analytics
			// event, a server purchase-error log and a logcat error.
			if (AndroidUtils.getDeviceName().toLowerCase().contains("huawei")) {
				trackEvent("billing_problem", Param.create("description", "gp unavailable on Huawei"));
				ServerLogger.reportPurchaseError(context, "gp unavailable on Huawei, device = " + AndroidUtils.getDeviceName() + " | msg = " + msg);
				Log.e(tag, "-----------> onBillingSetupFinished(): billing unavailable on Huawei! msg = " + msg + " | device = " + AndroidUtils.getDeviceName());
			} else {
				trackEvent("billing_problem", Param.create("description", "gp unavailable"));
				ServerLogger.reportPurchaseError(context, "gp unavailable, device = " + AndroidUtils.getDeviceName() + " | msg = " + msg);
				Log.e(tag, "-----------> onBillingSetupFinished(): billing unavailable! msg = " + msg);
			}
			// Set only after reporting. Only the first call gets through until initialize clears
			// the flag, and the msg of any later call is lost.
			billingUnavailableLogged = true;
		}
	}

	public static void onItemUnavailable(Context context, String productId) {
		// One flag covers every product id. After the first unavailable item is reported, other
		// product ids are not reported either.
		if (!itemUnavailableLogged) {
			if (AndroidUtils.getDeviceName().toLowerCase().contains("huawei")) {
				trackEvent("billing_problem", Param.create("description", "item unavailable '" + productId + "' on Huawei"));
				ServerLogger.reportPurchaseError(context, "item unavailable '" + productId + "' on Huawei, device = " + AndroidUtils.getDeviceName());
				Log.e(tag, "-----------> item unavailable '" + productId + "' on Huawei, device = " + AndroidUtils.getDeviceName());
			} else {
				trackEvent("billing_problem", Param.create("description", "item unavailable '" + productId + "'"));
				ServerLogger.reportPurchaseError(context, "item unavailable '" + productId + "', device = " + AndroidUtils.getDeviceName());
				Log.e(tag, "-----------> item unavailable '" + productId + "'");
			}
			itemUnavailableLogged = true;
		}
	}

	public static void trackPurchase(AugmentedSkuDetails skuDetails) {
		// Null details, or details without original JSON, are ignored silently.
		if (skuDetails == null) return;

		if (skuDetails.getOriginalJson() != null) {
			SkuDetails d = null;
			try {
				// Rebuilds Play Billing SkuDetails from the stored JSON to read the sku, the price
				// in micros and the currency. For example, a price of 1.99 gives 1990000 micros.
				d = new SkuDetails(skuDetails.getOriginalJson());
				YandexMetricaHelper.reportPurchase(d.getSku(), d.getPriceAmountMicros(), d.getPriceCurrencyCode());
			} catch (JSONException e) {
				// On a parse failure the exception is recorded to Crashlytics and the purchase is
				// not reported.
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	/**
	 * Sends item_name, the fixed coins currency name and value through trackEvent, which reaches
	 * both services.
	 */
	public static void trackSpendVirtualCurrency(String itemName, long value) {
		trackEvent("spend_virtual_currency",
				Param.create("item_name", itemName),
				Param.create("virtual_currency_name", "coins"),
				Param.create("value", value));
	}

	public static void sendTrafficAttribution2(String referrerUrl, long installLReferrerTimestamp, long clickReferrerTimestamp) {
		Log.d(tag, "---------------> sendTrafficAttribution() referrerUrl = " + referrerUrl);
		// Setting the referrer string as the encoded query of an empty Uri lets getQueryParameter
		// split it on & and = and decode the values. For example, utm_source=google&medium=cpc
		// yields source google and medium cpc.
		Uri referrerUri = new Uri.Builder().encodedQuery(referrerUrl).build();
		Log.d(tag, "--------------> referrer uri = " + referrerUri);
		String source = null;
		String medium = null;
		String term = null;
		String content = null;
		String campaign = null;
		String gclid = null;
		// For source, medium, term, content and campaign, the utm_-prefixed key wins over the bare
		// key, and the value stays null if both are missing. gclid has no fallback.
		if (referrerUri.getQueryParameter("utm_source") != null) source = referrerUri.getQueryParameter("utm_source");
		else if (referrerUri.getQueryParameter("source") != null) source = referrerUri.getQueryParameter("source");
		if (referrerUri.getQueryParameter("utm_medium") != null) medium = referrerUri.getQueryParameter("utm_medium");
		else if (referrerUri.getQueryParameter("medium") != null) medium = referrerUri.getQueryParameter("medium");
		if (referrerUri.getQueryParameter("utm_term") != null) term = referrerUri.getQueryParameter("utm_term");
		else if (referrerUri.getQueryParameter("term") != null) term = referrerUri.getQueryParameter("term");
		if (referrerUri.getQueryParameter("utm_content") != null) content = referrerUri.getQueryParameter("utm_content");
		else if (referrerUri.getQueryParameter("content") != null) content = referrerUri.getQueryParameter("content");
		if (referrerUri.getQueryParameter("utm_campaign") != null) campaign = referrerUri.getQueryParameter("utm_campaign");
		else if (referrerUri.getQueryParameter("campaign") != null) campaign = referrerUri.getQueryParameter("campaign");
		if (referrerUri.getQueryParameter("gclid") != null) gclid = referrerUri.getQueryParameter("gclid");

		// These ad fields are read without any fallback. They go only to the server call and the
		// log, not into the analytics bundle.
		String eventId = referrerUri.getQueryParameter("ad_event_id");
		String groupId = referrerUri.getQueryParameter("ad_group_id");
		String adType = referrerUri.getQueryParameter("ad_type");
		String campaignId = referrerUri.getQueryParameter("campaign_id");
		String campaignName = referrerUri.getQueryParameter("campaign_name");
		String campaignType = referrerUri.getQueryParameter("campaign_type");
		String networkType = referrerUri.getQueryParameter("network_type");

		// referrerUrl is always included. The five campaign fields are added only when found, so
		// missing keys are left out instead of stored as null.
		Bundle bundle = new Bundle();
		bundle.putString("referrerUrl", referrerUrl);
		if (source != null) {bundle.putString("source", source);}
		if (medium != null) {bundle.putString("medium", medium);}
		if (term != null) {bundle.putString("term", term);}
		if (content != null) {bundle.putString("content", content);}
		if (campaign != null) {bundle.putString("campaign", campaign);}
		// This event uses Application's analytics instance, not the firebaseAnalytics field, so it
		// does not depend on initialize. If that instance is null, the event is dropped and only
		// an error is logged.
		if (Application.getAnalytics() != null) {
			Log.e(tag, "--------------> send Event.CAMPAIGN_DETAILS_CUSTOM");
			Log.d(tag, "--------------> source = " + source + " | medium = " + medium);
			Application.getAnalytics().logEvent("campaign_details_custom", bundle);
		} else {
			Log.e(tag, "--------------> Application.getAnalytics() is null !");
		}
		Log.d(tag, "-------------------> sendAttributionData() params #1 source = " + source + " | medium = " + medium + " | term = " + term + " | content = " + content + " | campaign = " + campaign + " | gclid = " + gclid);
		Log.d(tag, "-------------------> sendAttributionData() params #2 ad_event_id = " + eventId + " | ad_group_id = " + groupId + " | ad_type = " + adType + " | campaign_id = " + campaignId + " | campaign_name = " + campaignName + " | campaign_type = " + campaignType + " | network_type = " + networkType);
		Log.d(tag, "-------------------> installLReferrerTimestamp = " + installLReferrerTimestamp + " | clickReferrerTimestamp = " + clickReferrerTimestamp);
		// Posts every parsed field, both timestamps and the raw referrer to the server
		// asynchronously. The response is only logged, and nothing is retried on an error or
		// failure.
		Application.getApi().sendAdsAttribution(source, medium, term, content, campaign, gclid, installLReferrerTimestamp, clickReferrerTimestamp, eventId, groupId, adType, campaignId, campaignName, campaignType, networkType, referrerUrl).enqueue(new Callback<CommandResponse<Object>>() {
			@Override
			public void onResponse(Call<CommandResponse<Object>> call, Response<CommandResponse<Object>> response) {
				if (response.isSuccessful()) {
					Log.d(tag, "-----------> sendAttribution response SUCCESSFUL");
				} else {
					Log.d(tag, "-----------> sendAttribution response ERROR");
				}
			}
			@Override public void onFailure(Call<CommandResponse<Object>> call, Throwable t) {
				Log.d(tag, "-----------> sendAttribution response onFailure: t.msg = " + t.getMessage());
			}
		});
	}

	public static void trackActivityScreen(Activity activity) {
		if (firebaseAnalytics != null) {
			// The screen class override is null here, whereas trackFragmentScreen passes the
			// canonical class name.
			firebaseAnalytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), null);
		}
		trackYandexMetricaEvent("screen_view", Param.create("screen_name", activity.getClass().getSimpleName()));
	}

	public static void trackFragmentScreen(Fragment fragment) {
		if (firebaseAnalytics != null) {
			// A fragment not attached to an activity is skipped for Firebase but is still sent to
			// Yandex Metrica below.
			if(fragment.getActivity() != null){
				firebaseAnalytics.setCurrentScreen(fragment.getActivity(),
						fragment.getClass().getSimpleName(), fragment.getClass().getCanonicalName());
			}
		}
		trackYandexMetricaEvent("screen_view", Param.create("screen_name", fragment.getClass().getSimpleName()));
	}

	public static void logMessage(String message) {
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		// The message string becomes the user id in Crashlytics, in Firebase Analytics when
		// initialized, and in Yandex Metrica.
		crashlytics.setUserId(message);
		if (firebaseAnalytics != null) {
			firebaseAnalytics.setUserId(message);
		}
		YandexMetricaHelper.setUserId(message);
	}

	public static void setUserProperty(String userBalance, String value) {
		// The first argument is the property name and the second its value; nothing is recorded
		// before initialize.
		if(firebaseAnalytics == null) return;
		firebaseAnalytics.setUserProperty(userBalance, value);
	}

}
