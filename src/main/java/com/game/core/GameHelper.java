/*
 * Static entry points that the native engine calls by name to reach GameActivity, plus the route
 * back to Lua through a native method. sdkCallFunc carries integer results and callFunc carries
 * string results. Each one compares func against fixed names, casts the stored activity to
 * GameActivity and calls the matching method. The activity must first be stored through init,
 * which GameActivity.onCreate does. Exceptions in either dispatcher are logged and turned into a
 * fixed fallback result.
 */
package com.game.core;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

public class GameHelper {
	private static String TAG = "cocos2dx";
	/**
	 * Created lazily by getInstance; the dispatchers are all static and do not use it.
	 */
	private static GameHelper instance = null;
	/**
	 * Set only by init. Most dispatch branches read it, so a null or non-GameActivity value throws
	 * and falls into the catch.
	 */
	private static Activity sActivity = null;

	public static GameHelper getInstance() {
		if (instance == null) {
			instance = new GameHelper();
		}
		return instance;
	}

	public static void init(Activity activity) {
		sActivity = activity;
	}

	public static void callLuaFunction(String hook, int code, String json) {
		// The hook name selects the Lua callback; code is 1, 0 or -1 as GameActivity.toLua uses
		// them, and json is the payload string.
		nativeCallLuaFunc(hook, code, json);
	}

	private static native void nativeCallLuaFunc(String hook, int code , String json);
	/**
	 * arg2, arg3 and arg4 are only logged; string payloads travel in arg1. Branches that produce a
	 * value return it directly, while every other branch, any unknown name and any exception ends
	 * at -1.
	 */
	public static int sdkCallFunc(String func, String arg1, int arg2, float arg3, String arg4){   
		Log.d(TAG,"== sdkCallFunc =="+func+",arg1:"+arg1+",arg2:"+String.valueOf(arg2)+",arg3:"+String.valueOf(arg3)+",arg4:"+arg4);
		//Android
		try{
			if(func.equals("sdkLogin")){				
                ((GameActivity)sActivity).sdkLogin(); 
			}else if(func.equals("sdkInit")){
                ((GameActivity)sActivity).sdkInit();
			}else if(func.equals("sdkSwitchAccount")){
                ((GameActivity)sActivity).sdkSwitchAccount();
			}else if(func.equals("sdkSwitchEnable")){
                // Boolean queries come back as 1 or 0.
                return ((GameActivity)sActivity).sdkSwitchEnable() ? 1 : 0; 
			}else if(func.equals("sdkFloatEnable")){
                return ((GameActivity)sActivity).sdkFloatEnable() ? 1 : 0; 
			}else if(func.equals("sdkShowFloat")){
                ((GameActivity)sActivity).sdkShowFloat();
			}else if(func.equals("exitGame")){
                ((GameActivity)sActivity).exitGame();
			}else if(func.equals("sdkExitGame")){
                ((GameActivity)sActivity).sdkExitGame();
			}else if(func.equals("sdkReportData")){
                ((GameActivity)sActivity).sdkReportData(arg1);
			}else if(func.equals("sdkTopup")){
                ((GameActivity)sActivity).sdkTopup(arg1);
			}else if(func.equals("sdkTopupFinish")){
                ((GameActivity)sActivity).sdkTopupFinish(arg1);
			}else if(func.equals("deviceFreeRom")){
                // KB counts are narrowed to int; 4,000,000 KB free fits well within the int range.
                return (int)((GameActivity)sActivity).deviceFreeRom();
			}else if(func.equals("deviceTotalRom")){
                return (int)((GameActivity)sActivity).deviceTotalRom();
			}else if(func.equals("deviceFreeRam")){
                return (int)((GameActivity)sActivity).deviceFreeRam();
			}else if(func.equals("deviceTotalRam")){
                return (int)((GameActivity)sActivity).deviceTotalRam();
			}else if(func.equals("deviceNetwork")){
				// Returns WifiManager's state constant, such as WIFI_STATE_ENABLED (3), rather
				// than a connection type.
				return ((GameActivity)sActivity).getWifiManager().getWifiState();
			}else if(func.equals("sdkOpenUrl")){
                ((GameActivity)sActivity).sdkOpenUrl(arg1);
			}else if(func.equals("sdkLog")){
                ((GameActivity)sActivity).sdkLog(arg1);
			}else if(func.equals("sdkReportEvent")){
                ((GameActivity)sActivity).sdkReportEvent(arg1);
			}else if(func.equals("sdkReviewApp")){
			    ((GameActivity)sActivity).sdkReviewApp();
			}else if(func.equals("sdkShowAd")){
			    ((GameActivity)sActivity).sdkShowAd(arg1);
			}else if(func.equals("sdkPreloadAd")){
			    ((GameActivity)sActivity).sdkPreloadAd(arg1);
			}else if(func.equals("sdkAdConfig")){
			    ((GameActivity)sActivity).sdkAdConfig(arg1);
			}else{
				Log.i(TAG,"sdkCallFunc_todo=="+func);
			}
		}catch (Exception e) {
			Log.i(TAG,"Exception==="+func);
		}
		return -1;
	}

	/**
	 * Same name dispatch for string results. Unknown names go to GameActivity.callFunc, and any
	 * exception, including a failed package lookup, returns "error".
	 */
	public static String callFunc(String func, String arg1, int arg2, float arg3, String arg4){   
		Log.d("gamecore","== callFunc =="+func+",arg1:"+arg1+",arg2:"+String.valueOf(arg2)+",arg3:"+String.valueOf(arg3)+",arg4:"+arg4);
		try{
			if(func.equals("deviceIDFA")){					
				return ((GameActivity)sActivity).getDeviceIDFA();
			}else if(func.equals("devicePushId")){					
				return ((GameActivity)sActivity).getDevicePushId();
			}else if(func.equals("deviceName")){ 
				// Builds a "brand_device(model)" string from Build fields without touching the
				// activity.
				return Build.BRAND+"_"+Build.DEVICE+"("+Build.MODEL+")" ;   
			}else if(func.equals("deviceAppName")){					
				return ((GameActivity)sActivity).getDeviceAppName();
			}else if(func.equals("devicePackageName")){
                return sActivity.getPackageName();
            }else if( func.equals("packageVersion")){
                // versionName from the installed package's info; if the lookup throws, the method
                // returns "error".
                return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(),0).versionName;
			}else if(func.equals("deviceOSVersion")){  
				return "android_"+Build.VERSION.RELEASE;   
			}else if(func.equals("deviceAppChannel")){  
				return ((GameActivity)sActivity).getDeviceAppChannel();
			}else if(func.equals("deviceUserAgent")){  
				return ((GameActivity)sActivity).getDeviceUserAgent();
			}else if(func.equals("deviceLanguage")){  
				return ((GameActivity)sActivity).getDeviceLanguage();
			}else{
				return ((GameActivity)sActivity).callFunc(func, arg1, arg2, arg3, arg4);
			}
		}catch (Exception e) {
			Log.i(TAG,"Exception==="+func);
		}
		return "error";
	}


}
