// Stand-in for the cocos2d-x engine's activity (not served by Maven Central): only the members this app calls.
// The native engine is absent here, so no library is loaded.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    public static final String TAG = "cocos2d-x";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
    }

    protected void onLoadNativeLibraries() {
        String libName = null;
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, getClass()), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                libName = info.metaData.getString("android.app.lib_name");
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read the activity's meta-data: " + e);
        }
        // Only logs the name, unlike cocos2d-x, which passes it to System.loadLibrary.
        Log.i(TAG, "native library " + (libName == null ? "(none named)" : libName) + " not loaded: no native engine here");
    }
}
