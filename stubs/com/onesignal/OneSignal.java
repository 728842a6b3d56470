// Stand-in for the OneSignal 4.x SDK (not served as a usable jar here): only the members this app calls.
// After initWithContext and setAppId the device has a player id (stable for the install) and is subscribed.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OneSignal {
    private static OneSignal instance;

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    private Context context;
    private String appId;
    private String playerId;
    private boolean pushDisabled;
    private String externalUserId;
    private final Map<String, String> tags = new HashMap<>();
    private LOG_LEVEL logLevel = LOG_LEVEL.WARN;

    private OneSignal() {
    }

    private static synchronized OneSignal get() {
        if (instance == null) {
            instance = new OneSignal();
        }
        return instance;
    }

    /**
     * visualLevel is ignored here, while OneSignal also shows on-screen alerts at that level.
     */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        get().logLevel = logCatLevel;
    }

    public static synchronized void initWithContext(Context context) {
        get().context = context.getApplicationContext();
        get().register();
    }

    public static synchronized void setAppId(String appId) {
        get().appId = appId;
        get().register();
    }

    private void register() {
        if (context == null || appId == null || appId.isEmpty() || playerId != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("onesignal_stand_in", Context.MODE_PRIVATE);
        playerId = prefs.getString("player_id", null);
        if (playerId == null) {
            // The player id is a local random UUID, unlike OneSignal, which gets it by registering
            // with its servers.
            playerId = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", playerId).apply();
        }
        if (logLevel.ordinal() >= LOG_LEVEL.DEBUG.ordinal()) Log.d("OneSignal", "player id " + playerId);
    }

    public static synchronized OSDeviceState getDeviceState() {
        OneSignal s = get();
        if (s.playerId == null) {
            return null;
        }
        NotificationManager nm = (NotificationManager) s.context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enabled = nm == null || nm.areNotificationsEnabled();
        // Subscribed needs no push token here, unlike OneSignal.
        return new OSDeviceState(s.playerId, enabled && !s.pushDisabled, s.pushDisabled, enabled);
    }

    /**
     * Only a local flag read by getDeviceState; nothing reaches OneSignal.
     */
    public static synchronized void disablePush(boolean disable) {
        get().pushDisabled = disable;
    }

    /**
     * Tags and the external id live only in memory and are never sent to OneSignal.
     */
    public static synchronized void sendTag(String key, String value) {
        if (value == null || value.isEmpty()) {
            get().tags.remove(key);
        } else {
            get().tags.put(key, value);
        }
    }

    public static synchronized void deleteTag(String key) {
        get().tags.remove(key);
    }

    public static synchronized void setExternalUserId(String id) {
        get().externalUserId = id;
    }

    public static synchronized Map<String, String> getSentTags() {
        return Collections.unmodifiableMap(new HashMap<>(get().tags));
    }

    public static synchronized String getExternalUserId() {
        return get().externalUserId;
    }
}
