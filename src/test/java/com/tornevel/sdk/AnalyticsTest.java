/*
 * Checks that PPSdkEvents reaches AppsFlyer, Firebase Analytics and Crashlytics with the expected
 * event names and parameters, and only reaches the services the application enabled. The af and
 * firebase helpers turn each library's recorded events into a name followed by a key-sorted map.
 * That lets the assertions compare plain strings in call order, whatever order the parameters were
 * put in. trackAll fires every helper once and is shared by the value test and the
 * disabled-services test.
 */
package com.tornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tornevel.sdk.PPSdkEvents.TrackEventChannel;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class AnalyticsTest extends SdkTestBase {

    private static List<String> af() {
        // A null values map prints as {}, the same as an empty one, so af_complete_registration{}
        // matches either way.
        return AppsFlyerLib.getInstance().getLoggedEvents().stream()
                .map(e -> e.name + (e.values == null ? "{}" : new TreeMap<>(e.values))).collect(Collectors.toList());
    }

    private List<String> firebase() {
        return FirebaseAnalytics.getInstance(activity).getLoggedEvents().stream().map(e -> {
            Map<String, Object> m = new TreeMap<>();
            // Parameters are copied key by key into a TreeMap so the text is key-sorted; an event
            // with no params prints as just its name plus {}.
            if (e.params != null) e.params.keySet().forEach(k -> m.put(k, e.params.get(k)));
            return e.name + m;
        }).collect(Collectors.toList());
    }

    private void trackAll() {
        PPSdkEvents.trackLogin(activity, "5");
        PPSdkEvents.trackLevelup(activity, "6");
        PPSdkEvents.trackSignup(activity);
        PPSdkEvents.trackPurchase(activity, "0.99", "USD", "gem_60");
        PPSdkEvents.trackFinishGuide(activity, "g1");
        PPSdkEvents.trackFinishAchievement(activity, "a1");
        // The 0.0125 and 2 passed here come back as revenue and precision in the ad revenue
        // assertions below.
        PPSdkEvents.trackAdRevenue(activity, "unit-1", "AdMob Network", "EUR", 0.0125, 2);
        PPSdkEvents.trackCrashlyticsCustomKey(activity, "stage", "boss");
        PPSdkEvents.trackCrashlyticsLog(activity, "entered boss");
    }

    @Test
    public void trackEventGoesToTheChannelsItNamesAndNotForABlankName() {
        Map<String, Object> data = Map.of("gold", 3);
        PPSdkEvents.trackEvent(activity, "to_af", data, TrackEventChannel.APPSFLYER);
        PPSdkEvents.trackEvent(activity, "to_firebase", data, TrackEventChannel.FIREBASE);
        PPSdkEvents.trackEvent(activity, "to_all", data, TrackEventChannel.ALL);
        // A name of one space and an empty name must reach no channel at all; the empty name goes
        // through the two-argument overload.
        PPSdkEvents.trackEvent(activity, " ", data, TrackEventChannel.ALL);
        PPSdkEvents.trackEvent(activity, "");
        // AppsFlyer must get only the APPSFLYER and ALL events, in the order they were sent, and
        // Firebase only the FIREBASE and ALL ones.
        assertEquals(List.of("to_af{gold=3}", "to_all{gold=3}"), af());
        assertEquals(List.of("to_firebase{gold=3}", "to_all{gold=3}"), firebase());
    }

    @Test
    public void trackHelpersReachTheirServicesWithTheirValues() {
        trackAll();
        assertEquals(List.of("af_login{af_level=5}", "af_level_achieved{af_level=6}", "af_complete_registration{}",
                "af_purchase{af_content_id=gem_60, af_currency=USD, af_revenue=0.99}",
                "af_tutorial_completion{af_tutorial_id=g1}", "af_achievement_unlocked{af_achievement_id=a1}"), af());
        assertEquals(List.of("login{level=5}", "level_up{level=6}", "sign_up{}",
                "purchase{currency=USD, item_id=gem_60, price=0.99}", "tutorial_complete{index=g1}",
                "unlock_achievement{achievement_id=a1}"), firebase());
        AppsFlyerAdRevenue.LoggedRevenue revenue = AppsFlyerAdRevenue.getLoggedRevenues().get(0);
        assertEquals("AdMob Network", revenue.monetizationNetwork);
        assertEquals(MediationNetwork.googleadmob, revenue.mediationNetwork);
        assertEquals("EUR", revenue.currency.getCurrencyCode());
        assertEquals(0.0125, revenue.revenue, 1e-9);
        // The call passed no ad type, yet REWARDED is expected in the params next to the unit and
        // the precision.
        assertEquals("{ad_type=REWARDED, ad_unit=unit-1, precision=2}", new TreeMap<>(revenue.params).toString());
        assertEquals(Map.of("stage", "boss"), FirebaseCrashlytics.getInstance().getCustomKeys());
        assertEquals(List.of("entered boss"), FirebaseCrashlytics.getInstance().getLogs());
    }

    @Test
    @Config(application = PPSdkApplication.class)
    public void onlyTheServicesTheApplicationEnabledAreSentTo() {
        // With PPSdkApplication as the application every service starts off, so nothing that
        // trackAll sends may be recorded anywhere.
        trackAll();
        PPSdkEvents.trackEvent(activity, "ev");
        assertTrue(af().isEmpty());
        assertTrue(firebase().isEmpty());
        assertTrue(AppsFlyerAdRevenue.getLoggedRevenues().isEmpty());
        assertTrue(FirebaseCrashlytics.getInstance().getCustomKeys().isEmpty());
        assertTrue(FirebaseCrashlytics.getInstance().getLogs().isEmpty());
        ((PPSdkApplication) activity.getApplication()).init("af-key", null);
        // After init with af-key and a null second value, only AppsFlyer starts taking events and
        // Firebase stays empty.
        PPSdkEvents.trackEvent(activity, "ev");
        assertEquals(List.of("ev{}"), af());
        assertTrue(firebase().isEmpty());
    }

    @Test
    public void installDataIsWhatTheConversionListenerReceived() {
        // The conversion data arrives asynchronously after launch, so the test waits for it before
        // reading it.
        waitUntil(() -> PPSdkEvents.getInstallData() != null);
        Map<String, Object> data = PPSdkEvents.getInstallData();
        assertEquals("Organic", data.get("af_status"));
        assertEquals(true, data.get("is_first_launch"));
        assertTrue(data.containsKey("install_time"));
    }
}
