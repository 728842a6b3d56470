/*
 * Exercises rewarded ads through PPSdk: loading, showing, the no-preload answer before MobileAds
 * starts, revenue reporting, and the preload and reload options. The af helper counts AppsFlyer
 * events by name; the tests use it both to detect that MobileAds has started and to count ad
 * loads. loadAndShow clears heard, loads, waits for adLoaded, then shows and waits for
 * adDismissed, so its callers see only that round's events.
 */
package com.tornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.tornevel.sdk.ads.AdManager;

import org.junit.Test;

import java.util.List;

public class RewardedAdsTest extends SdkTestBase {
    private static final String UNIT = "ca-app-pub-3940256099942544/5224354917";

    private static long af(String name) {
        return AppsFlyerLib.getInstance().getLoggedEvents().stream().filter(e -> e.name.equals(name)).count();
    }

    private void startAds() {
        AdManager.getInstance().initMobileAds(activity);
        // Ads start asynchronously, and the mobile_ads_init event is the sign that they are ready.
        waitUntil(() -> af("mobile_ads_init") > 0);
    }

    private void loadAndShow(String unit) {
        heard.clear();
        PPSdk.getInstance().loadAd(activity, unit, this);
        waitToHear("adLoaded");
        PPSdk.getInstance().showAd(activity, unit, "scene-1", this);
        waitToHear("adDismissed");
    }

    @Test
    public void showAdAnswersNoPreloadUntilMobileAdsStartsThenShowsTheLoadedAd() {
        // Before any initialisation the call answers adNoPreload synchronously, so no wait is
        // needed.
        PPSdk.getInstance().showAd(activity, UNIT, "scene-1", this);
        assertEquals(List.of("adNoPreload"), heard);
        initSdk(APP, "demo-app-key");
        loginAsGuest();
        // Init and guest login start MobileAds on their own, without a call to initMobileAds.
        waitUntil(() -> af("mobile_ads_init") > 0);
        loadAndShow(UNIT);
        assertEquals(UNIT, lastAdInfo.getAdUnitId());
        assertEquals("scene-1", lastAdInfo.getCustomData());
        assertEquals("USD", lastAdInfo.getCurrency());
        assertEquals(5, lastAdInfo.getShowState());
    }

    @Test
    public void showAdWithNoReadyAdLoadsThenShows() {
        startAds();
        PPSdk.getInstance().showAd(activity, UNIT, "scene-1", this);
        waitToHear("adDismissed");
        // Only adDismissed may be heard: the load made on demand reports no adLoaded to this
        // listener.
        assertEquals(List.of("adDismissed"), heard);
        assertEquals(UNIT, lastAdInfo.getAdUnitId());
    }

    @Test
    public void shownAdRevenueKeepsItsFraction() {
        startAds();
        loadAndShow(UNIT);
        // The fraction 0.0125 must survive both in the ad info reported back and in the revenue
        // sent to AppsFlyer.
        assertEquals(0.0125, lastAdInfo.getRevenue(), 1e-9);
        AppsFlyerAdRevenue.LoggedRevenue sent = AppsFlyerAdRevenue.getLoggedRevenues().get(0);
        assertEquals(0.0125, sent.revenue, 1e-9);
        assertEquals("USD", sent.currency.getCurrencyCode());
        assertEquals(UNIT, sent.params.get("ad_unit"));
    }

    @Test
    public void loadLevelDecidesWhetherTheNextAdLoadsAfterAShow() {
        startAds();
        for (int level = 0; level <= 3; level++) {
            // Each level uses its own unit, UNIT followed by the level digit, so an ad left ready
            // from one round can't be shown in the next.
            PPSdk.getInstance().setRewardedAdOption(true, true, level);
            long before = af("ad_loaded");
            loadAndShow(UNIT + level);
            // Level 0 counts only the explicit load; levels 1 to 3 add a reload after the show,
            // which makes 2.
            assertEquals("level " + level, level == 0 ? 1 : 2, af("ad_loaded") - before);
        }
    }

    @Test
    public void withNoReadyAdPreloadOffAnswersNoPreloadAndReloadOffLoadsWithoutShowing() {
        startAds();
        // With preload off and no ready ad, the answer is adNoPreload at once. With reload off
        // instead, the show loads exactly one ad but never shows it.
        PPSdk.getInstance().setRewardedAdOption(false, true, 3);
        PPSdk.getInstance().showAd(activity, UNIT, "scene-1", this);
        assertEquals(List.of("adNoPreload"), heard);
        PPSdk.getInstance().setRewardedAdOption(true, false, 3);
        PPSdk.getInstance().showAd(activity, UNIT, "scene-1", this);
        waitUntil(() -> af("ad_loaded") == 1);
        assertFalse(heard.contains("adDismissed"));
    }

    @Test
    public void aFailedLoadReachesAdLoadFailed() {
        startAds();
        // An empty unit id makes the load fail, and a show with it goes through the same failing
        // load instead of showing anything.
        PPSdk.getInstance().loadAd(activity, "", this);
        waitToHear("adLoadFailed");
        heard.clear();
        PPSdk.getInstance().showAd(activity, "", "scene-1", this);
        waitToHear("adLoadFailed");
        assertFalse(heard.contains("adDismissed"));
    }
}
