/*
 * Sends analytics events to AppsFlyer and Firebase Analytics, sends ad revenue to AppsFlyer, and
 * writes custom keys and logs to Crashlytics. It also reads and writes install attribution data
 * held in SdkManager. Every tracking method casts the context's application to PPSdkApplication
 * and checks its enable flags, so a service is called only if the application turned it on.
 * Generic events go through trackEvent, which can target one channel or both. The named helpers
 * map each game action onto each service's own standard event and parameter names.
 */
package com.tornevel.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tornevel.sdk.data.model.RoleInfo;
import com.tornevel.sdk.session.SdkManager;
import com.tornevel.sdk.utils.StringUtils;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class PPSdkEvents {

    /**
     * Chooses which backend trackEvent writes to. ALL targets both AppsFlyer and Firebase, and
     * each one is still gated by its enable flag.
     */
    public enum TrackEventChannel {
        APPSFLYER, FIREBASE, ALL
    }

    /**
     * Returns the attribution map saved by setInstallData, which the AppsFlyer conversion listener
     * in PPSdkApplication calls on success.
     */
    public static Map<String, Object> getInstallData() {
        return SdkManager.getInstance().getExtras();
    }

    public static void setInstallData(Map<String, Object> extras) {
        SdkManager.getInstance().setExtras(extras);
    }

    public static void trackEvent(Context context, String eventName) {
        // An empty map is passed, so AppsFlyer receives an empty parameter map and Firebase
        // receives a null bundle.
        trackEvent(context, eventName, new HashMap<>(), TrackEventChannel.ALL);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> data) {
        trackEvent(context, eventName, data, TrackEventChannel.ALL);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> data, TrackEventChannel trackEventChannel) {
        // A null context or a blank event name drops the event silently, before any service is
        // reached.
        if (context == null || StringUtils.isBlank(eventName)) {
            return;
        }
        // The host application class must be PPSdkApplication; otherwise this cast throws
        // ClassCastException. The same cast appears in every tracking method.
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }

        if (trackEventChannel == TrackEventChannel.APPSFLYER || trackEventChannel == TrackEventChannel.ALL) {
            if (app.isAppsFlyerEnable()) {
                AppsFlyerLib.getInstance().logEvent(context, eventName, data);
            }
        }
        if (trackEventChannel == TrackEventChannel.FIREBASE || trackEventChannel == TrackEventChannel.ALL) {
            if (app.isFirebaseEnable()) {
                // Firebase receives each parameter as a string converted with toString, so a value
                // of 42 is logged as "42". A null or empty map logs the event with a null bundle.
                Bundle bundle = null;
                if (data != null && !data.isEmpty()) {
                    bundle = new Bundle();
                    for (Map.Entry<String, Object> item : data.entrySet()) {
                        bundle.putString(item.getKey(), item.getValue().toString());
                    }
                }
                FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
            }
        }

    }

    public static void trackEventWithKeyAndValue(Context context, String eventName, String key, String value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        trackEvent(context, eventName, data, TrackEventChannel.ALL);
    }

    /**
     * Wraps a single key/value pair in a new map. This overload differs from the previous one only
     * in that the caller picks the channel instead of always using ALL.
     */
    public static void trackEventWithKeyAndValue(Context context, String eventName, String key, String value, TrackEventChannel trackEventChannel) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        trackEvent(context, eventName, data, trackEventChannel);
    }

    public static void trackLogin(Context context, String level) {
        // The named helpers require a non-null context, because only trackEvent checks for null.
        // They report to every enabled service, with no channel choice.
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> data = new HashMap<>();
            // The same level string goes to AppsFlyer's LEVEL parameter and to Firebase's LEVEL
            // parameter, each under that service's standard login event.
            data.put(AFInAppEventParameterName.LEVEL, level);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, data);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.LEVEL, level);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, params);
        }
    }

    public static void trackLevelup(Context context, String level) {
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> data = new HashMap<>();
            data.put(AFInAppEventParameterName.LEVEL, level);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LEVEL_ACHIEVED, data);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.LEVEL, level);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
        }
    }

    public static void trackSignup(Context context) {
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }

        if (app.isAppsFlyerEnable()) {
            // Signup carries no parameters on either service: AppsFlyer gets a null map and
            // Firebase gets a null bundle.
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, null);
        }
        if (app.isFirebaseEnable()) {
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SIGN_UP, null);
        }
    }

    public static void trackPurchase(Context context, String revenue, String currency, String productId) {
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> data = new HashMap<>();
            // The revenue is sent as the given string, without parsing, to AppsFlyer's REVENUE and
            // to Firebase's PRICE parameter. For example, "4.99" with "USD" and a product id is
            // logged exactly as given to both services.
            data.put(AFInAppEventParameterName.REVENUE, revenue);
            data.put(AFInAppEventParameterName.CURRENCY, currency);
            data.put(AFInAppEventParameterName.CONTENT_ID, productId);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, data);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.PRICE, revenue);
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        }
    }

    public static void trackRole(Context context, RoleInfo roleInfo) {
        // Role reporting is left entirely to SdkManager and is not checked against the enable
        // flags here.
        SdkManager.getInstance().reportRole(context, roleInfo);
    }

    public static void trackFinishGuide(Context context, String guideId) {
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> data = new HashMap<>();
            data.put(AFInAppEventParameterName.TUTORIAL_ID, guideId);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, data);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            // The guide id is placed under Firebase's INDEX parameter, while AppsFlyer receives it
            // as TUTORIAL_ID.
            params.putString(FirebaseAnalytics.Param.INDEX, guideId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, params);
        }
    }

    public static void trackFinishAchievement(Context context, String achievementId) {
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isAppsFlyerEnable()) {
            Map<String, Object> data = new HashMap<>();
            data.put(AFInAppEventParameterName.ACHIEVEMENT_ID, achievementId);
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.ACHIEVEMENT_UNLOCKED, data);
        }
        if (app.isFirebaseEnable()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
        }
    }

    /**
     * @see com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork
     */
    public static void trackAdRevenue(Context context, String adUnitId, String monetizationNetwork, String currencyIsoCode, double revenue, int precision) {
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        // Only AppsFlyer receives ad revenue; the Firebase flag is not consulted.
        if (app.isAppsFlyerEnable()) {
            Map<String, String> additionalParameters = new HashMap<>();
            additionalParameters.put("ad_unit", adUnitId);
            // Every call is tagged as a rewarded ad, and precision is converted to a string, so 2
            // becomes "2".
            additionalParameters.put("ad_type", AppsFlyerAdNetworkEventType.REWARDED.toString());
            additionalParameters.put("precision", String.valueOf(precision));
            // The mediation network is always Google AdMob, and the caller's network name is
            // passed as the monetization network. A currency code that Currency.getInstance does
            // not recognize makes it throw IllegalArgumentException before anything is logged.
            AppsFlyerAdRevenue.logAdRevenue(
                    monetizationNetwork,
                    MediationNetwork.googleadmob,
                    Currency.getInstance(currencyIsoCode),
                    revenue,
                    additionalParameters);
        }
    }

    public static void trackCrashlyticsCustomKey(Context context, String key, String value) {
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        // Crashlytics custom keys and logs are gated by the same Firebase flag as analytics.
        if (app.isFirebaseEnable()) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public static void trackCrashlyticsLog(Context context, String message) {
        PPSdkApplication app = (PPSdkApplication) context.getApplicationContext();
        if (app == null) {
            return;
        }
        if (app.isFirebaseEnable()) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }
}
