/*
 * Exposes the SDK's public API as one lazily created singleton. Apart from the version string,
 * debug logging and the device helpers, every method forwards straight to SdkManager's singleton,
 * which holds all the state. The callbacks the caller supplies are handed to SdkManager unchanged.
 * The lifecycle methods mirror the host activity: onResume and onPause resume and pause the
 * assistant, and onDestroy resets the manager.
 */
package com.tornevel.sdk;

import android.app.Activity;
import android.content.Context;

import com.tornevel.sdk.PPSdkListener.IAdLoadListener;
import com.tornevel.sdk.PPSdkListener.IAdShowListener;
import com.tornevel.sdk.PPSdkListener.IExitListener;
import com.tornevel.sdk.PPSdkListener.IInitListener;
import com.tornevel.sdk.PPSdkListener.ILoginListener;
import com.tornevel.sdk.PPSdkListener.IPayListener;
import com.tornevel.sdk.PPSdkListener.IPayitemListener;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.session.SdkManager;
import com.tornevel.sdk.utils.DeviceInfo;
import com.tornevel.sdk.utils.Logger;

/**
 * Public entry point of the SDK.
 */
public class PPSdk {

    private static volatile PPSdk instance;

    private PPSdk() {
    }

    /**
     * Both null checks run while holding the class lock, so at most one instance is ever built.
     * Because the field is volatile, every caller sees the fully constructed object.
     */
    public static PPSdk getInstance() {
        synchronized (PPSdk.class) {
            if (instance == null) {
                synchronized (PPSdk.class) {
                    if (null == instance) {
                        instance = new PPSdk();
                    }
                }
            }
        }
        return instance;
    }

    public String getSdkVersion() {
        return "1.0.0";
    }

    public void enableDebugLog(boolean enable) {
        Logger.setEnabled(enable);
    }

    public void onCreate(Context context) {
        SdkManager.getInstance().attachContext(context);
    }

    public void init(Context context, String appId, String appKey, IInitListener iInitListener, IPayitemListener iPayitemListener) {
        SdkManager.getInstance().init(context, appId, appKey, iInitListener, iPayitemListener);
    }

    public void login(Context context, ILoginListener loginListener) {
        SdkManager.getInstance().login(context, loginListener);
    }

    public void exit(Context context, String title, String content, final IExitListener exitListener) {
        SdkManager.getInstance().exit(context, title, content, exitListener);
    }

    public void exit(Context context, final IExitListener exitListener) {
        // The short overload passes an empty title and uses the localized pp_txt_exit_game_tip
        // string as the content. A null context therefore fails here, before SdkManager is
        // reached.
        SdkManager.getInstance().exit(context, "", context.getString(R.string.pp_txt_exit_game_tip), exitListener);
    }

    public void switchAccount(Context context) {
        // This does nothing unless the manager reports that it is both initialized and logged in.
        // No callback tells the caller which case applied.
        if (SdkManager.getInstance().isInitialized() && SdkManager.getInstance().isLoggedIn()) {
            SdkManager.getInstance().openAccountCenter();
        }
    }

    public void onResume() {
        SdkManager.getInstance().resumeAssistant();
    }

    public void onPause() {
        SdkManager.getInstance().pauseAssistant();
    }

    public void onDestroy() {
        // onDestroy delegates to SdkManager.reset, which is the only teardown call in this class.
        SdkManager.getInstance().reset();
    }

    /**
     * The method is synchronized on the PPSdk singleton, so two pay calls made through this facade
     * never run SdkManager.pay at the same time.
     */
    public synchronized void pay(Context context, OrderInfo order, IPayListener payListener) {
        SdkManager.getInstance().pay(context, order, payListener);
    }

    public void loadAd(Context context, String placement, IAdLoadListener adLoadListener) {
        SdkManager.getInstance().loadAd(context, placement, adLoadListener);
    }

    public void showAd(Activity activity, String placement, String sceneId, IAdShowListener listener) {
        SdkManager.getInstance().showAd(activity, placement, sceneId, listener);
    }

    /**
     * Sets how rewarded ads are preloaded and reloaded; level is an AdLoadConfig.Level value.
     */
    public void setRewardedAdOption(boolean preloadEnabled, boolean reloadEnabled, int level) {
        SdkManager.getInstance().setAdLoadConfig(preloadEnabled, reloadEnabled, level);
    }

    public void review(Activity activity) {
        SdkManager.getInstance().requestReview(activity);
    }

    public String getPushUid() {
        return SdkManager.getInstance().getPushToken();
    }

    public void sendPushTag(String key, String value) {
        SdkManager.getInstance().setPushTag(key, value);
    }

    public void deleteTag(String key) {
        // Deleting a tag is done with a setPushTag call carrying an empty value, not with a
        // separate removal call.
        SdkManager.getInstance().setPushTag(key, "");
    }

    public boolean isPushNotificationEnable() {
        // This returns true only when the manager reports a push subscription and also reports
        // push as enabled. If either is false, the result is false.
        return SdkManager.getInstance().isPushSubscribed() && SdkManager.getInstance().isPushEnabled();
    }

    public void disablePush(boolean disable) {
        // The flag is inverted: disablePush(true) stores enabled = false, and disablePush(false)
        // stores enabled = true.
        SdkManager.getInstance().setPushEnabled(!disable);
    }

    public void runOnMainThread(Runnable runnable) {
        SdkManager.getInstance().runOnMainThread(runnable);
    }

    public String getUserAgent(Context context) {
        return DeviceInfo.getUserAgent(context);
    }

    public String getIdfa(Context context) {
        return DeviceInfo.getIdfa(context);
    }
}
