/*
 * Holds the device id in a static field, null until setDeviceId is called, and looks up the server
 * URL from the manifest on every call instead of caching it.
 */
package com.tornevel.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings: this device's id, and the backend URL from the manifest's meta-data
 * pp_server_url.
 */
public class ConfigUtils {
    private static String deviceId;

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getServerUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Missing meta-data and a missing key both give "", which HttpHelper's URL then fails
            // on.
            return metaData == null ? "" : metaData.getString("pp_server_url", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
