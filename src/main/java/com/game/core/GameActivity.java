/*
 * Bridges a Cocos2d-x game's script layer to Android device queries and to the PPSdk account,
 * payment, ad and tracking services. GameHelper's static dispatchers call these public methods by
 * name. Results that arrive later through SDK listeners go back to Lua through toLua, which hands
 * a hook name, a status code and a JSON payload to the native side. onCreate registers the
 * activity with GameHelper and caches the Wi-Fi and activity managers that the device getters
 * read. The lifecycle overrides forward resume, pause and destroy to the SDK after the engine's
 * own handling, and calls that open SDK UI are posted with runOnUiThread.
 */
package com.game.core;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

import com.google.gson.JsonObject;
import com.tornevel.sdk.PPSdk;
import com.tornevel.sdk.PPSdkEvents;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.AdInfo;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.data.model.RoleInfo;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.session.SdkManager;
import com.tornevel.sdk.utils.JsonUtils;

public class GameActivity extends Cocos2dxActivity{

    /**
     * Taken from the application context in onCreate and handed to GameHelper's "deviceNetwork"
     * query, so it is null until onCreate has run.
     */
    private WifiManager mWifiManager;
    /**
     * Read by the two RAM getters; it is set in onCreate, so those getters need the activity to
     * have been created.
     */
    private ActivityManager mActivityManager;
    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "===================onCreate()=======start====");

        // Registers the activity before super.onCreate, so any call into GameHelper made while the
        // superclass starts up already finds it.
        GameHelper.init(this);
        super.onCreate(bundle);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        Log.d(TAG, "===================onCreate()=======end====");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK hears each lifecycle event after the engine has handled it.
        PPSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PPSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PPSdk.getInstance().onDestroy();
    }

    /**
     * Sends a hook's result to Lua: 1 success, 0 failure, -1 cancel, and the data as JSON ("" for
     * none).
     */
    private void toLua(String hook, int code, Object data) {
        GameHelper.callLuaFunction(hook, code, data == null ? "" : JsonUtils.toJson(data));
    }

    @Override
    protected void onLoadNativeLibraries() {
        super.onLoadNativeLibraries();    
    }

    /**
     * Returns free space on the data partition in KB, computed as block size times available
     * blocks divided by 1024; with 4096-byte blocks and 1,000,000 free blocks that is 4,000,000.
     * Any exception from StatFs leaves the result at 0.
     */
    public long deviceFreeRom(){
        long romSize = 0;
        try{
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();      
            long availableBlocks = stat.getAvailableBlocksLong();
            romSize = (blockSize*availableBlocks)/1024;
        }catch (Exception e) {
        }
        return romSize;

    }
    /**
     * Same computation as deviceFreeRom, but over every block of the partition, so it gives total
     * capacity in KB, or 0 on failure.
     */
    public long deviceTotalRom(){
        long romSize = 0;
        try{
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();      
            long blockCount = stat.getBlockCountLong();
            romSize = (blockSize*blockCount)/1024;
        }catch (Exception e) {
        }
        return romSize;
    }

    /**
     * Free RAM in KB from MemoryInfo.availMem; unlike the ROM getters nothing is caught here, so
     * an exception reaches the caller.
     */
    public long deviceFreeRam(){    
        MemoryInfo mi = new MemoryInfo();  
        mActivityManager.getMemoryInfo(mi);  
        return mi.availMem/1024;
    }

    /**
     * Total RAM in KB; a device with 4,294,967,296 bytes reports 4,194,304.
     */
    public long deviceTotalRam(){    
        MemoryInfo mi = new MemoryInfo();  
        mActivityManager.getMemoryInfo(mi);  
        return mi.totalMem/1024;
    }
    /**
     * Returns this package's manifest meta-data bundle, or null if the lookup throws; sdkInit and
     * getDeviceAppChannel read their keys from it.
     */
    public Bundle getBundle() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (Exception e) {
            return null;
        }
    }
    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * Falls back to an empty string when the package lookup fails.
     */
    public String getDeviceAppName() {
        try{
            PackageManager pm = getApplicationContext().getPackageManager(); 
            ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(), 0);
            return (String) pm.getApplicationLabel(appInfo); 
        }catch (Exception e) {
        }
        return "";
    }
    public String getDeviceIDFA() {
        return PPSdk.getInstance().getIdfa(this);
    }

    public String getDevicePushId() {
        return PPSdk.getInstance().getPushUid();
    }
    public String getDeviceUserAgent() {
        return PPSdk.getInstance().getUserAgent(this);
    }
    public String getDeviceAppChannel() {
        // A missing "app_channel" entry yields an empty string; if getBundle returns null this
        // throws, and GameHelper.callFunc then returns "error".
        return getBundle().getString("app_channel", "");
    }

    /**
     * Fallback for names GameHelper.callFunc does not recognise; it returns an empty string for
     * every input.
     */
    public String callFunc(String func, String arg1, int arg2, float arg3, String arg4){
        return "";
    }

    public void sdkInit() {
        Bundle bundle = getBundle();
        // App id and key come from the manifest meta-data entries "pp_app_id" and "pp_app_key".
        // The outcome reaches Lua asynchronously on hook "sdkInit", with the failure message as
        // data.
        PPSdk.getInstance().init(this, bundle.getString("pp_app_id"), bundle.getString("pp_app_key"), new PPSdkListener.IInitListener() {
            @Override
            public void initSuccess(String result) {
                toLua("sdkInit", 1, null);
            }

            @Override
            public void initFail(String msg) {
                toLua("sdkInit", 0, msg);
            }
        }, null);
    }
    public void sdkLogin() {
        // The SDK login UI starts on the UI thread. Success and failure both send the UserInfo,
        // and loginError sends code 0 with no data.
        runOnUiThread(() -> PPSdk.getInstance().login(this, new PPSdkListener.ILoginListener() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                toLua("sdkLogin", 1, userInfo);
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                toLua("sdkLogin", 0, userInfo);
            }

            @Override
            public void loginError() {
                toLua("sdkLogin", 0, null);
            }
        }));
    }
    public void sdkSwitchAccount() {
        runOnUiThread(() -> PPSdk.getInstance().switchAccount(this));
    }

    /**
     * Reports whether a user is logged in; GameHelper turns the result into 1 or 0.
     */
    public boolean sdkSwitchEnable() {
        return SdkManager.getInstance().isLoggedIn();
    }

    public boolean sdkFloatEnable() {
        return SdkManager.getInstance().isAssistantOpen();
    }

    public void sdkShowFloat() {
        // Re-invokes the SDK's resume hook on the UI thread rather than a separate show call.
        runOnUiThread(() -> PPSdk.getInstance().onResume());
    }
    public void exitGame() {
        finish();
    }
    public void sdkExitGame() {
        // Only exitSuccess finishes the activity, after telling Lua with code 1; cancelling leaves
        // the game running and sends -1.
        runOnUiThread(() -> PPSdk.getInstance().exit(this, new PPSdkListener.IExitListener() {
            @Override
            public void exitSuccess(String msg) {
                toLua("sdkExitGame", 1, null);
                finish();
            }

            @Override
            public void exitCancel() {
                toLua("sdkExitGame", -1, null);
            }
        }));
    }
    public void sdkReportData(String jsonString) {
        // jsonString is deserialised into RoleInfo and passed straight to the role tracker, with
        // no callback to Lua.
        PPSdkEvents.trackRole(this, JsonUtils.fromJson(jsonString, RoleInfo.class));
    }
    /**
     * jsonString is an OrderInfo: {"orderId":"...","googleGoodsId":"..."}.
     */
    public void sdkTopup(String jsonString) {
        // Parsed on the calling thread, so malformed JSON throws back to the dispatcher before
        // anything is posted to the UI thread.
        OrderInfo order = JsonUtils.fromJson(jsonString, OrderInfo.class);
        // Success, failure, error and close each pass the SDK message; close maps to -1, while
        // failure and error both map to 0.
        runOnUiThread(() -> PPSdk.getInstance().pay(this, order, new PPSdkListener.IPayListener() {
            @Override
            public void paySuccess(String msg) {
                toLua("sdkTopup", 1, msg);
            }

            @Override
            public void payFail(String msg) {
                toLua("sdkTopup", 0, msg);
            }

            @Override
            public void payError(String msg) {
                toLua("sdkTopup", 0, msg);
            }

            @Override
            public void payClose(String msg) {
                toLua("sdkTopup", -1, msg);
            }
        }));
    }
    /**
     * jsonString: {"revenue":"0.99","currency":"USD","productId":"..."}.
     */
    public void sdkTopupFinish(String jsonString) {
        JsonObject json = JsonUtils.fromJson(jsonString, JsonObject.class);
        // All three fields are read as strings; a missing key makes json.get return null and this
        // line throw.
        PPSdkEvents.trackPurchase(this, json.get("revenue").getAsString(), json.get("currency").getAsString(), json.get("productId").getAsString());
    }
    public void sdkOpenUrl(String url) {
        // ACTION_VIEW lets the system choose the handler for the URL's scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    public void sdkLog(String str) {
        Log.d(TAG, "sdklog:" + str);

    }
    public void sdkReportEvent(String eventData) {
        PPSdkEvents.trackEvent(this, eventData);
    }
    public void sdkReviewApp() {
        runOnUiThread(() -> PPSdk.getInstance().review(this));
    }

    /**
     * adInfo: {"placement":"ad unit id","scene":"scene id"}.
     */
    public void sdkShowAd(String adInfo) {
        JsonObject json = JsonUtils.fromJson(adInfo, JsonObject.class);
        // The key lookups run inside the posted lambda, on the UI thread. Only adDismissed counts
        // as success. adShowFailed sends the AdInfo, adLoadFailed sends the error text, and
        // adNoPreload sends no data.
        runOnUiThread(() -> PPSdk.getInstance().showAd(this, json.get("placement").getAsString(), json.get("scene").getAsString(), new PPSdkListener.IAdShowListener() {
            @Override
            public void adLoadFailed(String errorMsg) {
                toLua("sdkShowAd", 0, errorMsg);
            }

            @Override
            public void adShowFailed(String errorMsg, AdInfo adInfo) {
                toLua("sdkShowAd", 0, adInfo);
            }

            @Override
            public void adNoPreload() {
                toLua("sdkShowAd", 0, null);
            }

            @Override
            public void adDismissed(AdInfo adInfo) {
                toLua("sdkShowAd", 1, adInfo);
            }
        }));
    }

    public void sdkPreloadAd(String adInfo) {
        JsonObject json = JsonUtils.fromJson(adInfo, JsonObject.class);
        // Preloads by placement only; the "scene" key is not read here.
        runOnUiThread(() -> PPSdk.getInstance().loadAd(this, json.get("placement").getAsString(), new PPSdkListener.IAdLoadListener() {
            @Override
            public void adLoaded() {
                toLua("sdkPreloadAd", 1, null);
            }

            @Override
            public void adLoadFailed(String errorMsg) {
                toLua("sdkPreloadAd", 0, errorMsg);
            }
        }));
    }
    /**
     * config: {"preload":true,"reload":true,"level":3}, as AdLoadConfig reads them.
     */
    public void sdkAdConfig(String config) {
        JsonObject json = JsonUtils.fromJson(config, JsonObject.class);
        // preload and reload must be JSON booleans and level an integer, for example true, true
        // and 3.
        PPSdk.getInstance().setRewardedAdOption(json.get("preload").getAsBoolean(), json.get("reload").getAsBoolean(), json.get("level").getAsInt());
    }

    public String getDeviceLanguage() {
        Locale lc = Locale.getDefault();
        // Joins language and country with a hyphen, for example "en-US"; a locale with no country
        // gives "en-".
        return String.format("%s-%s",lc.getLanguage(),lc.getCountry()); 
    }

}
