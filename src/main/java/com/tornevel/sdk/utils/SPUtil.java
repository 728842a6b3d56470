/*
 * Routes every read and edit through one private preferences file, so DeviceInfo's stored id
 * shares it with other keys; callers must commit or apply the editor themselves.
 */
package com.tornevel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file.
 */
public class SPUtil {
    private static final String FILE = "pp_sdk";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferenceEdit(Context context) {
        return get(context).edit();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }
}
