/*
 * Base for Robolectric tests of the SDK. Before each test it starts BackendServer on the port of
 * the app's configured server URL and sets up a GameActivity. After each test it stops the server
 * and clears the static instance field of every class in SINGLETONS, so the next test builds fresh
 * objects. The test object is itself every SDK listener: each callback appends an event name to
 * heard and, for login and ads, keeps the last UserInfo or AdInfo. Helpers drive the main looper
 * until the expected event or state shows up.
 */
package com.tornevel.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.game.core.GameActivity;
import com.tornevel.sdk.data.model.AdInfo;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.session.SdkManager;
import com.tornevel.sdk.utils.ConfigUtils;
import com.tornevel.sdk.view.PPMainView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs each test in the app as Robolectric starts it (GameApplication from the manifest), with the
 * stand-in backend up on the port of the manifest's pp_server_url. Every SDK callback is written to heard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase implements PPSdkListener.IInitListener, PPSdkListener.ILoginListener,
        PPSdkListener.IPayListener, PPSdkListener.IExitListener, PPSdkListener.IAdLoadListener,
        PPSdkListener.IAdShowListener, PPSdkListener.IPayitemListener {
    /**
     * App ids sent to init. Tests pair APP with demo-app-key and CLOSED_APP with closed-app-key,
     * and the backend answers an id missing from its app data with an error.
     */
    protected static final String APP = "pp_demo_app";
    protected static final String CLOSED_APP = "pp_demo_closed";
    /** Process-wide singletons of the SDK and the stand-ins, made anew for each test. */
    private static final String[] SINGLETONS = {"com.tornevel.sdk.PPSdk", "com.tornevel.sdk.session.SdkManager",
            "com.tornevel.sdk.session.LoginManager", "com.tornevel.sdk.session.BillingManager",
            "com.tornevel.sdk.session.UserCache", "com.tornevel.sdk.ads.AdManager", "com.appsflyer.AppsFlyerLib",
            "com.appsflyer.adrevenue.AppsFlyerAdRevenue", "com.google.firebase.analytics.FirebaseAnalytics",
            "com.google.firebase.crashlytics.FirebaseCrashlytics", "com.onesignal.OneSignal",
            "com.google.android.gms.ads.MobileAds", "com.google.android.ump.UserMessagingPlatform",
            "com.android.billingclient.api.PlayStoreStandIn"};

    /**
     * Filled by the callbacks and read by waitUntil conditions. Names keep their order and may
     * repeat, so contains only says that an event came at least once.
     */
    protected final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    protected BackendServer backend;
    protected GameActivity activity;
    protected UserInfo lastUser;
    protected AdInfo lastAdInfo;

    @Before
    public void startBackendAndGame() throws Exception {
        // The server URL needs an explicit port: URI.getPort gives -1 otherwise, and binding port
        // -1 throws.
        backend = BackendServer.start(URI.create(ConfigUtils.getServerUrl(RuntimeEnvironment.getApplication())).getPort());
        // setup() takes the activity through create, start, resume and visible before the test
        // body runs.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stopAndReset() throws Exception {
        // Stopping first frees the port even when a reset below throws, so the next test can bind
        // it again.
        backend.stop();
        resetSingletons();
    }

    /** As a restart of the process: every singleton is made anew; stored preferences stay. */
    protected static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            // Each listed class must declare a static, non-final field named instance; otherwise
            // this throws and the teardown fails.
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 10 s limit polled every 20 ms gives roughly 500 rounds before the test fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Tasks posted to the main looper, such as callbacks after a reply arrives, run only
            // here, on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that turns true in the last
            // round still passes; fail throws and so ends the loop.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitToHear(String event) {
        // Matches whole names, so a failure such as loginFail needs its code appended too.
        waitUntil(() -> heard.contains(event));
    }

    protected void initSdk(String appId, String appKey) {
        // The test object is passed as both listeners, so the callbacks land in heard.
        PPSdk.getInstance().init(activity, appId, appKey, this, this);
        // Returns on either outcome; the caller has to check which one was heard.
        waitUntil(() -> heard.contains("initSuccess") || heard.contains("initFail"));
    }

    /** Logs a new guest in, through the login screen when the store is open. */
    protected UserInfo loginAsGuest() {
        PPSdk.getInstance().login(activity, this);
        // Idling lets the SDK start its login screen before the next started intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the queue and gives null when nothing was
        // started; login then goes on without a screen.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        if (screen != null) {
            Robolectric.buildActivity(PPMainView.class, screen).setup().get()
                    .findViewById(R.id.pp_btn_guest).performClick();
        }
        // Waits on the SDK's login state rather than on heard, then returns the user kept by
        // loginSuccess.
        waitUntil(() -> SdkManager.getInstance().isLoggedIn());
        return lastUser;
    }

    @Override public void initSuccess(String result) { heard.add("initSuccess"); }
    @Override public void initFail(String msg) { heard.add("initFail"); }
    @Override public void loginSuccess(UserInfo userInfo) { lastUser = userInfo; heard.add("loginSuccess"); }
    /**
     * Keeps the error code in the event name, so a test can wait for one kind of failure.
     */
    @Override public void loginFail(UserInfo userInfo) { heard.add("loginFail:" + userInfo.getErrorCode()); }
    @Override public void loginError() { heard.add("loginError"); }
    @Override public void paySuccess(String msg) { heard.add("paySuccess"); }
    @Override public void payFail(String msg) { heard.add("payFail"); }
    @Override public void payError(String msg) { heard.add("payError"); }
    @Override public void payClose(String msg) { heard.add("payClose"); }
    @Override public void exitSuccess(String msg) { heard.add("exitSuccess"); }
    @Override public void exitCancel() { heard.add("exitCancel"); }
    @Override public void adLoaded() { heard.add("adLoaded"); }
    @Override public void adLoadFailed(String errorMsg) { heard.add("adLoadFailed"); }
    @Override public void adShowFailed(String errorMsg, AdInfo adInfo) { lastAdInfo = adInfo; heard.add("adShowFailed"); }
    @Override public void adNoPreload() { heard.add("adNoPreload"); }
    @Override public void adDismissed(AdInfo adInfo) { lastAdInfo = adInfo; heard.add("adDismissed"); }
    /**
     * Uses Map.toString, as in config:{k=v}, so a test has to match the exact map text.
     */
    @Override public void configSuccess(Map<String, String> configMap) { heard.add("config:" + configMap); }
    @Override public void configFail(String error) { heard.add("configFail"); }
}
