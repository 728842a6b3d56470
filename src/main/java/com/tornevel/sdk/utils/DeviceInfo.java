/*
 * Gathers device values for the SDK: a per-install id kept in preferences, the WebView default
 * user agent, and the advertising id.
 */
package com.tornevel.sdk.utils;

import android.content.Context;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class DeviceInfo {

    /**
     * A random id made on first use and kept in the SDK's preferences, so it is stable for this
     * install.
     */
    public static String getDeviceId(Context context) {
        String id = SPUtil.getString(context, "pp_device_id", "");
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            SPUtil.getPreferenceEdit(context).putString("pp_device_id", id).commit();
        }
        return id;
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * The advertising id, or "" when it cannot be read.
     */
    public static String getIdfa(Context context) {
        try {
            // This Play services call blocks, so it belongs off the main thread; any failure,
            // including the call refusing to run on the main thread, gives "".
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Logger.warn("advertising id: " + e.getMessage());
            return "";
        }
    }
}
