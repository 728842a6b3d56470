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

public class GameActivity extends Cocos2dxActivity{

    private WifiManager mWifiManager;
    private ActivityManager mActivityManager;
    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "===================onCreate()=======start====");

        // GameHelper gets the activity before super.onCreate runs, so calls dispatched during base
        // setup find it. The two manager fields below are still null then, and calls that use them
        // fail.
        GameHelper.init(this);
        super.onCreate(bundle);
        // The WifiManager comes from the application context, so this long-lived field does not
        // hold the activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        Log.d(TAG, "===================onCreate()=======end====");
    }

    @Override
    protected void onLoadNativeLibraries() {
        super.onLoadNativeLibraries();    
    }

    /**
     * Result is in KiB, and 0 on any failure. For example, 4096-byte blocks × 1,000,000 =
     * 4,096,000,000 bytes, or 4,000,000 KiB.
     */
    public long deviceFreeRom(){
        long romSize = 0;
        try{
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();      
            long availableBlocks = stat.getAvailableBlocksLong();
            // Both factors are long, so the multiply happens before the divide without int
            // overflow.
            romSize = (blockSize*availableBlocks)/1024;
        }catch (Exception e) {
        }
        return romSize;

    }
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
     * Result is in KiB. Throws if called before onCreate has set mActivityManager.
     */
    public long deviceFreeRam(){    
        MemoryInfo mi = new MemoryInfo();  
        mActivityManager.getMemoryInfo(mi);  
        return mi.availMem/1024;
    }

    public long deviceTotalRam(){    
        MemoryInfo mi = new MemoryInfo();  
        mActivityManager.getMemoryInfo(mi);  
        return mi.totalMem/1024;
    }
    /**
     * Returns null if the lookup fails, and also when the manifest declares no meta-data.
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

    public String getDeviceAppName() {
        try{
            PackageManager pm = getApplicationContext().getPackageManager(); 
            ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(), 0);
            // A label that is not a String fails this cast, and the method returns "".
            return (String) pm.getApplicationLabel(appInfo); 
        }catch (Exception e) {
        }
        return "";
    }
    public String getDeviceIDFA() {
        return "";
    }

    public String getDevicePushId() {
        return "";
    }
    public String getDeviceUserAgent() {
        return "";
    }
    public String getDeviceAppChannel() {
        return "";
    }

    /**
     * GameHelper.callFunc routes every name it does not recognise here.
     */
    public String callFunc(String func, String arg1, int arg2, float arg3, String arg4){
        return "";
    }

    public void sdkInit() {
    }
    public void sdkLogin() {
    }
    public void sdkSwitchAccount() {
    }

    public boolean sdkSwitchEnable() {
        return false;
    }

    public boolean sdkFloatEnable() {
        return false;
    }

    public void sdkShowFloat() {

    }
    public void exitGame() {
    }
    public void sdkExitGame() {
    }
    public void sdkReportData(String jsonString) {
    }
    public void sdkTopup(String jsonString) {
    }
    public void sdkTopupFinish(String jsonString) {
    }
    /**
     * startActivity throws if no app can handle the URI.
     */
    public void sdkOpenUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    public void sdkLog(String str) {
        Log.d(TAG, "sdklog:" + str);

    }
    public void sdkReportEvent(String eventData) {
       
    }
    public void sdkReviewApp() {
       
    }

    public void sdkShowAd(String adInfo) {
        
    }

    public void sdkPreloadAd(String adInfo) {
    }
    public void sdkAdConfig(String config) {
    }

    public String getDeviceLanguage() {
        Locale lc = Locale.getDefault();
        // Produces "language-country", for example "en-US". An empty country leaves a trailing
        // dash.
        return String.format("%s-%s",lc.getLanguage(),lc.getCountry()); 
    }

}
