/*
 * Robolectric tests that call GameHelper's sdkCallFunc and callFunc by function name on the
 * launched activity and check what comes back to the script side. ShadowGameHelper replaces
 * nativeCallLuaFunc and records each call as data:code:json in a shared list that is cleared
 * before every test. Because of that, a test can wait for a prefix such as sdkLogin:1: instead of
 * sleeping a fixed time. Most flows first need initAndLogin, which runs init, opens the login
 * screen and taps its guest button. The device queries are compared against values read from the
 * same platform services.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.appsflyer.AppsFlyerLib;
import com.tornevel.sdk.R;
import com.tornevel.sdk.SdkTestBase;
import com.tornevel.sdk.session.SdkManager;
import com.tornevel.sdk.session.UserCache;
import com.tornevel.sdk.view.PPMainView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Drives the game as the engine does: through GameHelper on a launched GameActivity. What Lua would
 * hear is read from the shadowed native bridge.
 */
@Config(shadows = GameActivityTest.ShadowGameHelper.class)
public class GameActivityTest extends SdkTestBase {

    @Implements(GameHelper.class)
    public static class ShadowGameHelper {
        /**
         * Synchronized so appends from callback threads and the test's polling reads don't race.
         */
        static final List<String> lua = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void nativeCallLuaFunc(String data, int code, String json) {
            // Joined with colons, so data sdkInit with code 1 and json {} is stored as
            // sdkInit:1:{}, and a startsWith check on sdkInit:1: matches it whatever the payload.
            lua.add(data + ":" + code + ":" + json);
        }
    }

    @Before
    public void clearLua() {
        ShadowGameHelper.lua.clear();
    }

    private static int sdk(String func, String arg) {
        // The int, float and trailing string arguments are always 0, 0f and empty here; only the
        // function name and its argument vary.
        return GameHelper.sdkCallFunc(func, arg, 0, 0f, "");
    }

    private static void waitForLua(String prefix) {
        // Polls until any recorded call begins with the prefix; because the prefix includes the
        // code, a call that reports a different code does not end the wait.
        waitUntil(() -> ShadowGameHelper.lua.stream().anyMatch(s -> s.startsWith(prefix)));
    }

    /** sdkInit, then sdkLogin through the login screen's guest button. */
    private void initAndLogin() {
        sdk("sdkInit", "");
        waitForLua("sdkInit:1:");
        sdk("sdkLogin", "");
        // Running the main looper's pending work makes the login screen's start intent available
        // to read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The login screen is built from the intent the game activity fired, so the test drives it
        // directly.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        // The guest button starts registration; the wait below covers the asynchronous login that
        // follows.
        Robolectric.buildActivity(PPMainView.class, screen).setup().get().findViewById(R.id.pp_btn_guest).performClick();
        waitForLua("sdkLogin:1:");
    }

    @Test
    public void launch() {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // All three services must report enabled and AppsFlyer must have started before the
        // package-name query is checked.
        assertTrue(app.isAppsFlyerEnable() && app.isOneSignalEnable() && app.isFirebaseEnable());
        assertTrue(AppsFlyerLib.getInstance().isStarted());
        assertEquals(app.getPackageName(), GameHelper.callFunc("devicePackageName", "", 0, 0f, ""));
    }

    @Test
    public void initThenLoginReachLuaWithTheUser() {
        initAndLogin();
        String userId = UserCache.getInstance().getCurrentUserId();
        // The json sent to the script on a successful login must carry the same userId the cache
        // now holds as current.
        assertTrue(ShadowGameHelper.lua.stream().anyMatch(s -> s.startsWith("sdkLogin:1:") && s.contains("\"userId\":\"" + userId + "\"")));
        // After login, both the switch and the float queries answer 1.
        assertEquals(1, sdk("sdkSwitchEnable", ""));
        assertEquals(1, sdk("sdkFloatEnable", ""));
    }

    @Test
    public void topupEndsInLuaHearingThePayResult() {
        initAndLogin();
        // The app config arrives asynchronously after init, and topup needs it, so the test waits
        // for it first.
        waitUntil(() -> SdkManager.getInstance().getAppInfo() != null);
        sdk("sdkTopup", "{\"orderId\":\"game-1\",\"googleGoodsId\":\"gem_60\"}");
        // The store is never told to pay in this test, so the result reaches the script with code
        // -1 rather than 1.
        waitForLua("sdkTopup:-1:");
    }

    @Test
    public void showAdAfterLoginReachesLua() {
        initAndLogin();
        sdk("sdkShowAd", "{\"placement\":\"rewarded-1\",\"scene\":\"shop\"}");
        waitForLua("sdkShowAd:1:");
        // A showState of 5 is also the value RewardedAdsTest expects after a completed show.
        assertTrue(ShadowGameHelper.lua.stream().anyMatch(s -> s.startsWith("sdkShowAd:1:") && s.contains("\"showState\":5")));
    }

    @Test
    public void reportDataReachesTheBackend() {
        initAndLogin();
        String userId = UserCache.getInstance().getCurrentUserId();
        sdk("sdkReportData", "{\"roleId\":\"r9\",\"roleName\":\"Bo\",\"zoneId\":\"1\",\"zoneName\":\"S1\",\"roleLevel\":3,\"roleVipLevel\":0}");
        // The role upload is asynchronous, so the test polls the backend until a role for the
        // current user appears.
        waitUntil(() -> backend.getRole(userId) != null);
        assertEquals("Bo", backend.getRole(userId).get("roleName"));
    }

    @Test
    public void eventPurchaseAndAdHooksReachTheSdk() {
        // No login is needed here: the event and the purchase are logged to AppsFlyer at once and
        // read back without waiting.
        sdk("sdkReportEvent", "tutorial_start");
        sdk("sdkTopupFinish", "{\"revenue\":\"0.99\",\"currency\":\"USD\",\"productId\":\"gem_60\"}");
        List<AppsFlyerLib.LoggedEvent> events = AppsFlyerLib.getInstance().getLoggedEvents();
        assertTrue(events.stream().anyMatch(e -> e.name.equals("tutorial_start")));
        // sdkTopupFinish's revenue, currency and productId become af_revenue, af_currency and
        // af_content_id, so 0.99, USD and gem_60 come through unchanged.
        assertTrue(events.stream().anyMatch(e -> e.name.equals("af_purchase") && e.values.equals(
                Map.of("af_revenue", "0.99", "af_currency", "USD", "af_content_id", "gem_60"))));
        sdk("sdkPreloadAd", "{\"placement\":\"rewarded-1\",\"scene\":\"shop\"}");
        waitForLua("sdkPreloadAd:1:");
    }

    @Test
    public void exitConfirmedFinishesTheGame() {
        sdk("sdkExitGame", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming must both finish the activity and report code 1 with an empty json.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowGameHelper.lua.contains("sdkExitGame:1:"));
    }

    @Test
    public void deviceQueriesGiveThisDevicesValues() throws Exception {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The expected free space is the block size times the free blocks, in KiB: 4096-byte
        // blocks with 1000 free give 4096000 / 1024 = 4000, cast to int as the call returns.
        assertEquals((int) (stat.getBlockSizeLong() * stat.getAvailableBlocksLong() / 1024), sdk("deviceFreeRom", ""));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(ActivityManager.class)).getMemoryInfo(mi);
        // Total RAM is likewise expected in KiB, truncated to an int.
        assertEquals((int) (mi.totalMem / 1024), sdk("deviceTotalRam", ""));
        // deviceNetwork answers with the raw Wi-Fi state integer.
        assertEquals(((WifiManager) activity.getApplicationContext().getSystemService(WifiManager.class)).getWifiState(), sdk("deviceNetwork", ""));
        // deviceName joins brand and device with an underscore and adds the model in brackets.
        assertEquals(Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")", GameHelper.callFunc("deviceName", "", 0, 0f, ""));
        assertEquals("1.0.0", GameHelper.callFunc("packageVersion", "", 0, 0f, ""));
        assertEquals("en-US", GameHelper.callFunc("deviceLanguage", "", 0, 0f, ""));
        assertEquals("Game", GameHelper.callFunc("deviceAppName", "", 0, 0f, ""));
        assertEquals("googleplay", GameHelper.callFunc("deviceAppChannel", "", 0, 0f, ""));
        assertTrue(!GameHelper.callFunc("deviceIDFA", "", 0, 0f, "").isEmpty());
        assertTrue(!GameHelper.callFunc("deviceUserAgent", "", 0, 0f, "").isEmpty());
        // An unknown name gives -1 from sdkCallFunc and an empty string from callFunc.
        assertEquals(-1, sdk("noSuchCall", ""));
        assertEquals("", GameHelper.callFunc("noSuchCall", "", 0, 0f, ""));
    }
}
