/*
 * Passes the manifest meta-data's dev key, push app id and Firebase switch to the SDK's init,
 * after the base class's own onCreate has run.
 */
package com.game.core;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tornevel.sdk.PPSdkApplication;

/**
 * The game's application: starts the SDK's services with the settings in the manifest's meta-data.
 */
public class GameApplication extends PPSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Bundle meta;
        try {
            meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to an empty bundle gives init null keys and false.
            meta = new Bundle();
        }
        init(meta.getString("af_dev_key"), meta.getString("onesignal_app_id"), meta.getBoolean("firebase_enable"), null, false);
    }
}
