// Stand-in for the AppsFlyer SDK (not served by Maven Central): only the members this app calls.
// It keeps what it is sent so a test can read it; start hands an organic install's conversion data to the listener.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener listener;
    private String customerUserId;
    private boolean started;
    private boolean debugLog;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setHost(String hostPrefix, String hostName) {
        // Only logs here; the real SDK points its network calls at this host, but this stub sends
        // nothing.
        if (debugLog) Log.d("AppsFlyer", "host " + hostPrefix + hostName);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.w("AppsFlyer", "start without init or dev key: ignored");
            return;
        }
        started = true;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        String installTime = prefs.getString("install_time", null);
        if (installTime == null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            installTime = format.format(new Date());
        }
        prefs.edit().putBoolean("launched", true).putString("install_time", installTime).apply();
        if (listener == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        data.put("install_time", installTime);
        AppsFlyerConversionListener target = listener;
        // The canned conversion data is posted to the main looper at once, with no network round
        // trip, where the real SDK delivers it after its server responds.
        new Handler(Looper.getMainLooper()).post(() -> target.onConversionDataSuccess(data));
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only recorded in memory for getLoggedEvents; no event is sent, and the context is
        // ignored.
        loggedEvents.add(new LoggedEvent(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public boolean isStarted() {
        return started;
    }
}
