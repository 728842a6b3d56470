/*
 * Wraps one rewarded ad from the Google Mobile Ads SDK through loading, showing and reward, and
 * records the outcome for reporting. loadAd sets rewardedAd on success, which is what isLoaded
 * checks and what showAd needs before it does anything. showAd installs full-screen callbacks that
 * update showState, track events and forward to an AdShowCallback, while the reward listener sets
 * the final state and sends the revenue event. setVerificationData only reaches the ad after a
 * successful load, and getAdInfo reads showState and the paid value once the show has ended.
 */
package com.tornevel.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.tornevel.sdk.PPSdkEvents;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.AdInfo;
import com.tornevel.sdk.utils.Logger;
import com.tornevel.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 可加载、显示激励广告
 */
public class RewardedAdWrapper {
    /**
     * Non-null only after a successful load; isLoaded, showAd and getAdSource all depend on it.
     */
    private RewardedAd rewardedAd;
    private String adUnitId;
    private String userId;
    private String customData;
    /**
     * Holds the latest value from the paid-event listener, read for revenue when the reward
     * arrives and again by getAdInfo.
     */
    private AdValue paidAdValue;
    private int showState; //广告状态,0-未加载,1-加载失败,2-显示失败,3-展示成功,4-未发放奖励,5-已发放奖励
    private boolean loading;
    private RewardItem rewardItem;

    /**
     * 构造器，需要指定广告ID
     *
     * @param adUnitId 广告ID
     */
    public RewardedAdWrapper(String adUnitId) {
        this.adUnitId = adUnitId;
        // Starts at 0 (not loaded) and later becomes 1 on load failure, 2 on show failure, 3 once
        // shown, 4 on dismissal without a reward, or 5 on reward.
        this.showState = 0;
    }

    /**
     * 设置服务端验证数据
     *
     * @param userId 服务端校验激励账户数据
     * @param customData 自定义校验数据
     */
    public void setVerificationData(String userId, String customData) {
        this.userId = userId;
        this.customData = customData;
        // Both values are stored even when no options are built. Options reach the ad only once it
        // is loaded and both strings are non-empty, so with one empty string hasVerificationData
        // is true yet no options are set.
        if (rewardedAd != null && !StringUtils.isEmpty(userId) && !StringUtils.isEmpty(customData)) {
            ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
                boolean needSet = false;
                if (!StringUtils.isEmpty(this.customData)) {
                    builder.setCustomData(this.customData);
                    needSet = true;
                }
                if (!StringUtils.isEmpty(this.userId)) {
                    builder.setUserId(this.userId);
                    needSet = true;
                }
                if (needSet) {
                    rewardedAd.setServerSideVerificationOptions(builder.build());
                }
        }
    }

    /**
     * 加载广告
     *
     * @param context 应用界面上下文
     * @param loadListener 广告加载监听
     */
    public void loadAd(final Context context, final PPSdkListener.IAdLoadListener loadListener) {
        // A plain request; test devices come from the global request configuration that
        // initMobileAds sets.
        AdRequest adRequest = new AdRequest.Builder().build();
        Logger.debug("当前是否测试设备：" + adRequest.isTestDevice(context));
        Logger.debug("加载广告：" + adUnitId);
        RewardedAd.load(context, adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Map<String, Object> event = new HashMap<>();
                        event.put("adid", adUnitId);
                        // The ad source is added only when loaded-adapter info is present.
                        if (ad.getResponseInfo().getLoadedAdapterResponseInfo() != null)
                            event.put("ad_source", ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
                        PPSdkEvents.trackEvent(context, "ad_loaded", event);
                        Logger.debug("A广告加载成功:" + ad.getResponseInfo().getResponseId());
                        // From here on isLoaded is true, and the preloader treats this ad as
                        // ready.
                        rewardedAd = ad;
                        loading = false;
                        // 注册Pay回调
                        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                paidAdValue = adValue;
                                Logger.debug("A获得广告收入数据:" + adValue.getCurrencyCode() + " " + adValue.getValueMicros());
                            }
                        });
                        if (loadListener != null)
                            loadListener.adLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Map<String, Object> event = new HashMap<>();
                        event.put("adid", adUnitId);
                        event.put("error_code", loadAdError.getCode());
                        event.put("error_msg", loadAdError.getMessage());
                        if (loadAdError.getResponseInfo() != null) {
                            event.put("ad_mediation_adapter_name", loadAdError.getResponseInfo().getMediationAdapterClassName());
                            if (loadAdError.getResponseInfo().getLoadedAdapterResponseInfo() != null)
                                event.put("ad_source", loadAdError.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
                        }
                        PPSdkEvents.trackEvent(context, "ad_failed_to_load", event);
                        // Failure clears the ad, so isLoaded is false and the preloader drops this
                        // wrapper before its next batch.
                        rewardedAd = null;
                        loading = false;
                        showState = 1;
                        Logger.warn("A广告加载错误:" + loadAdError.getResponseInfo());
                        if (loadListener != null)
                            loadListener.adLoadFailed(loadAdError.getMessage());
                    }
                });
    }

    /**
     * 是否已加载在就绪状态
     *
     * @return true表示已加载
     */
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    /**
     * 显示已加载的广告
     *
     * @param activity    应用的Activity
     * @param showCallback 广告展示回调
     */
    public void showAd(final Activity activity, final AdShowCallback showCallback) {
        // Without a loaded ad nothing is shown, and showCallback is not called.
        if (rewardedAd == null) {
            Logger.warn("A要显示的广告没有准备好");
            return;
        }
        // The callbacks are installed before show is called so every full-screen event of this
        // show reaches them.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Logger.debug("A广告被点击了");
                Map<String, Object> event = new HashMap<>();
                event.put("adid", rewardedAd.getAdUnitId());
                if (rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo() != null)
                    event.put("ad_source", rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
                PPSdkEvents.trackEvent(activity, "ad_clicked", event);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Logger.debug("A广告被关闭了");
                Map<String, Object> event = new HashMap<>();
                event.put("adid", rewardedAd.getAdUnitId());
                if (rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo() != null)
                    event.put("ad_source", rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
                // After tracking, the state becomes 4 unless the reward has already set 5, which
                // tells a close without reward apart from a rewarded one.
                PPSdkEvents.trackEvent(activity, "ad_dismissed", event);
                // Called when fullscreen content is dismissed.
                if (showState != 5)
                    showState = 4;
                if (showCallback != null)
                    showCallback.onDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Logger.error("A广告显示错误：" + adError.getMessage());
                Map<String, Object> event = new HashMap<>();
                event.put("adid", adUnitId);
                event.put("error_code", adError.getCode());
                event.put("error_msg", adError.getMessage());
                event.put("error_domain", adError.getDomain());
                PPSdkEvents.trackEvent(activity, "ad_failed_to_show", event);
                // State 2 marks a failed show; getAdInfo then reports zero revenue in USD.
                showState = 2;
                if (showCallback != null)
                    showCallback.onShowFailed(adError.getMessage());
            }

            @Override
            public void onAdImpression() {
                Logger.debug("A广告被记录：" + rewardedAd.getResponseInfo().getResponseId());
                // Called when an impression is recorded for an ad.
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Logger.debug("A广告已显示");
                Map<String, Object> event = new HashMap<>();
                event.put("adid", rewardedAd.getAdUnitId());
                if (rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo() != null)
                    event.put("ad_source", rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
                PPSdkEvents.trackEvent(activity, "ad_showed", event);
                // State 3 marks the ad as on screen; the reward or the dismissal then moves it on.
                showState = 3;
                if (showCallback != null)
                    showCallback.onShowed();
            }
        });
        // The reward listener is separate from the full-screen callbacks, and the state 5 it sets
        // survives the later dismissal.
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Logger.debug("A用户获得奖励");
                Map<String, Object> event = new HashMap<>();
                event.put("adid", rewardedAd.getAdUnitId());
                if (rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo() != null)
                    event.put("ad_source", rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
                PPSdkEvents.trackEvent(activity, "ad_earned_reward", event);
                // Only this state lets getAdInfo report the paid value.
                showState = 5;
                RewardedAdWrapper.this.rewardItem = rewardItem;
                // Revenue is sent only if the paid event arrived before the reward. Micros become
                // currency units with the fraction kept: 1,500,000 becomes 1.5.
                if (paidAdValue != null)
                    PPSdkEvents.trackAdRevenue(activity, adUnitId, getAdSource(), paidAdValue.getCurrencyCode(),
                            paidAdValue.getValueMicros()/1000000.0,
                            paidAdValue.getPrecisionType());
            }
        });
    }

    /**
     * Empty customData becomes "". Currency defaults to USD and revenue to 0 unless a reward was
     * earned and a paid value seen. For example, 2,340,000 micros gives 2.34.
     */
    public AdInfo getAdInfo() {
        String cd = StringUtils.isEmpty(customData) ? "" : customData;
        String code = "USD";
        double revenue = 0;
        if (paidAdValue != null && showState == 5) {
            code = paidAdValue.getCurrencyCode();
            revenue = paidAdValue.getValueMicros()/1000000.0;
        }
        return new AdInfo(adUnitId, cd, code, revenue, showState);
    }

    public boolean hasVerificationData() {
        // True when either value is non-empty, so getReadyAd skips this wrapper once doShowAd has
        // set its data.
        return !StringUtils.isEmpty(userId) || !StringUtils.isEmpty(customData);
    }

    public String getAdSource() {
        // Returns an empty string when no ad is loaded or no loaded-adapter info came back.
        String source = "";
        if (rewardedAd != null) {
            AdapterResponseInfo loadedAdapterResponseInfo =
                    rewardedAd.getResponseInfo().getLoadedAdapterResponseInfo();
            if (loadedAdapterResponseInfo != null) {
                source = loadedAdapterResponseInfo.getAdSourceName();
            }
        }
        return source;
    }
}
