/*
 * Runs rewarded ads as a lazily created singleton, starting with a consent request whose every
 * outcome leads to MobileAds initialization. Until that initialization reports completion, showAd
 * only answers adNoPreload, so requestConsent, onUserLogin or initMobileAds must run first. Ads
 * are served from one AdPreloader per ad unit ID, created on first use and dropped by clearAds.
 * When showAd finds no ready ad it can load one on demand and show it once loaded. The
 * AdLoadConfig level decides which stage of a show starts loading the next ad, and the showing
 * flag tracks whether a started show has not yet failed or been dismissed.
 */
package com.tornevel.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.tornevel.sdk.PPSdkApplication;
import com.tornevel.sdk.PPSdkEvents;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告管理器
 */
public class AdManager {
    /**
     * Holds one preloader per ad unit ID, filled lazily by getPreloader and emptied by clearAds;
     * it is a plain HashMap with no locking.
     */
    private Map<String, AdPreloader> preloaders = new HashMap<>();
    private AdLoadConfig config;
    /**
     * Set true when doShowAd starts a show, and set false again only on show failure or dismissal.
     */
    private boolean showing;
    /**
     * Volatile so that the double-checked creation in getInstance reads a published reference.
     */
    private static volatile AdManager instance;
    /**
     * Stays false until the MobileAds completion callback runs; showAd neither loads nor shows
     * before then.
     */
    private boolean sdkInitialized = false;
    private ConsentForm consentForm;
    /**
     * Kept from requestConsent so that the update callbacks, loadConsentForm and clearAds all read
     * the same object.
     */
    private ConsentInformation consentInformation;
    /**
     * Becomes true once requestConsent sees a non-empty test-device list; only then does clearAds
     * reset consent.
     */
    private boolean debugMode = false;

    /**
     * Called after the first login: asks for consent, which starts MobileAds whatever the answer.
     */
    public void onUserLogin(Activity activity) {
        requestConsent(activity);
    }

    /**
     * 发起用户同意请求，以向用户提供选择退出的机会。请在用户进入游戏前调用。
     *
     * @param activity  应用的Activity
     */
    public void requestConsent(final Activity activity) {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        // The application must be a PPSdkApplication, because the cast fails otherwise.
        PPSdkApplication application = (PPSdkApplication) activity.getApplication();
        if (application != null) {
            List<String> adTestDevices = application.getAdTestDevices();
            // A non-empty test-device list turns on debug settings that force the EEA geography
            // and testing for those hashed device IDs, so the consent flow runs on them as if in
            // the EEA.
            if (adTestDevices != null && adTestDevices.size() > 0) {
                debugMode = true;
                ConsentDebugSettings.Builder debugSettingsBuilder = new ConsentDebugSettings
                        .Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .setForceTesting(true);
                for (String adTestDevice : adTestDevices) {
                    debugSettingsBuilder.addTestDeviceHashedId(adTestDevice);
                }
                builder.setConsentDebugSettings(debugSettingsBuilder.build());
            }
        }

        ConsentRequestParameters params = builder.build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Every callback path below ends in initMobileAds, either directly or after the form flow,
        // so ads start even when consent cannot be gathered.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                                  // The consent information state was updated.
                                  // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            PPSdkEvents.trackEvent(activity, "consent_form_available");
                            loadConsentForm(activity);
                        } else {
                            PPSdkEvents.trackEvent(activity, "consent_form_unavailable");
                            // With no form to show, ads start at once.
                            initMobileAds(activity);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                                  // Handle the error.
                        Map<String, Object> event = new HashMap<>();
                        event.put("error_code", formError.getErrorCode());
                        event.put("error_msg", formError.getMessage());
                        PPSdkEvents.trackEvent(activity, "consent_info_update_failure", event);
                        Logger.error("同意信息更新失败:" + formError.getMessage() + "(" + formError.getErrorCode() + ")");
                        // A failed update still starts ads instead of leaving the manager
                        // uninitialized.
                        initMobileAds(activity);
                    }
                });
    }

    /**
     * 加载同意表单
     *
     * @param activity  应用的Activity
     */
    private void loadConsentForm(final Activity activity) {
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                  AdManager.this.consentForm = consentForm;
                        int consentStatus = consentInformation.getConsentStatus();
                        // Only REQUIRED shows the form; then initMobileAds runs once the form is
                        // dismissed, and for every other status right here below.
                        if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                            Logger.warn("尚未取得用户同意:" + consentStatus);
                            consentForm.show(
                                    activity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            if (formError != null) {
                                                Logger.warn("同意表单被关闭:" + formError.getMessage() + "(" + formError.getErrorCode() + ")");
                                            } else {
                                                Logger.debug("同意表单被关闭:" + consentInformation.getConsentStatus());
                                            }
                                            initMobileAds(activity);
                                        }
                                    }
                            );
                        } else if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                            Logger.info("已征得用户同意:" + consentStatus);
                        } else if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            Logger.info("不需要征得用户同意:" + consentStatus);
                        } else {
                            Logger.warn("用户意见征求状态未知:" + consentStatus);
                        }
                        Map<String, Object> event = new HashMap<>();
                        event.put("stauts", consentStatus);
                        PPSdkEvents.trackEvent(activity, "consent_status", event);
                        // Reached for every status other than REQUIRED, including unknown ones.
                        if (consentStatus != ConsentInformation.ConsentStatus.REQUIRED)
                            initMobileAds(activity);
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Logger.error("onConsentFormLoadFailure:" + formError.getMessage());
                        Map<String, Object> event = new HashMap<>();
                        event.put("error_code", formError.getErrorCode());
                        event.put("error_msg", formError.getMessage());
                        PPSdkEvents.trackEvent(activity, "consent_form_load_failure", event);
                        // A form that fails to load also starts ads.
                        initMobileAds(activity);
                    }
                }
        );
    }

    /**
     * 显示一个激励广告，当前没有广告可显示时，自动加载并在加载完毕时显示
     *
     * @param activity  应用的Activity
     * @param adUnitId 广告ID
     * @param uid 用户ID
     * @param customParams 自定义参数
     * @param showListener 广告显示回调
     */
    public void showAd(final Activity activity, final String adUnitId, final String uid, final String customParams, final PPSdkListener.IAdShowListener showListener) {
        Logger.debug("M showAd:" + adUnitId
                + "," + uid
                + "," + customParams
                + "," + (showListener != null));
        // Before initialization no load is attempted: the listener gets adNoPreload and nothing
        // else.
        if (!sdkInitialized) {
            if (showListener != null)
                showListener.adNoPreload();
            return;
        }
        // doShowAd returns false only when this unit has no loaded ad that has not yet been handed
        // out.
        if (!doShowAd(activity, adUnitId, uid, customParams, showListener)) {
            if (this.config.isPreloadEnabled()) {
                // This is the on-demand load. Its listener is dropped without a call if a batch
                // for this unit is already running, because AdPreloader returns early in that
                // case.
                preloadAd(activity, adUnitId, new PPSdkListener.IAdLoadListener() {
                    @Override
                    public void adLoaded() {
                        Logger.debug("M广告已加载");
                        // With reload disabled, the freshly loaded ad stays queued and
                        // showListener hears nothing on success; a later showAd call can then show
                        // that ad.
                        if (config.isReloadEnabled())
                            doShowAd(activity, adUnitId, uid, customParams, showListener);
                    }

                    @Override
                    public void adLoadFailed(String msg) {
                        Logger.error("M广告加载错误" + msg);
                        if (showListener != null)
                            showListener.adLoadFailed(msg);
                    }
                });
            } else {
                // With on-demand loading off, a missing ad is reported as adNoPreload.
                if (showListener != null)
                    showListener.adNoPreload();
            }
        }
    }

    public static AdManager getInstance() {
        // Created on first call together with a default AdLoadConfig: level AFTER_SHOW, with
        // preload and reload both enabled.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    instance.config = new AdLoadConfig();
                }
            }
        }
        return instance;
    }

    public void initMobileAds(final Activity activity) {
        // Every ad request is tagged for child-directed treatment.
        RequestConfiguration.Builder configurationBuilder =
                new RequestConfiguration.Builder().setTagForChildDirectedTreatment(
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        PPSdkApplication application = (PPSdkApplication) activity.getApplication();
        if (application != null) {
            List<String> adTestDevices = application.getAdTestDevices();
            if (adTestDevices != null && adTestDevices.size() > 0) {
                // This is the same test-device list that requestConsent uses, applied here so
                // those devices receive test ads.
                configurationBuilder.setTestDeviceIds(adTestDevices);
            }
            application.isShowMediationTestSuiteEnable();
        }
        RequestConfiguration configuration = configurationBuilder.build();
        // The request configuration is set before initialize is called.
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // From this point showAd may load and show ads.
                sdkInitialized = true;
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                Map<String, Object> event = new HashMap<>();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Logger.debug(String.format(
                            "适配器: %s, 状态: %s, 描述: %s, 耗时: %d",
                            adapterClass, status.getInitializationState(),
                            status.getDescription(), status.getLatency()));
                    if (status != null) {
                        Map<String, Object> se = new HashMap<>();
                        se.put("state", status.getInitializationState());
                        se.put("latency", status.getLatency());
                        // The tracked event maps each adapter class name to its initialization
                        // state and latency.
                        event.put(adapterClass, se);
                    }
                }
                PPSdkEvents.trackEvent(activity, "mobile_ads_init", event);
            }
        });
    }

    /**
     * 清除配置和已加载广告
     */
    public void clearAds() {
        // Dropping the preloaders discards any loaded ads; the next showAd or preloadAd builds new
        // ones.
        preloaders.clear();
        // In debug mode consent is reset so that the next requestConsent asks again; this requires
        // requestConsent to have run first, since that is where consentInformation is set.
        if (debugMode)
        consentInformation.reset();
    }

    /**
     * 预加载一条广告
     *
     * @param context 应用界面上下文
     * @param adUnitId 广告ID
     * @param listener 完成回调
     */
    public void preloadAd(Context context, String adUnitId, PPSdkListener.IAdLoadListener listener) {
        // Creates the unit's preloader on first use with this context, and every later load for
        // that unit keeps using it.
        AdPreloader preloader = getPreloader(context, adUnitId);
        preloader.preloadAds(listener);
    }

    /**
     * 显示一条已预加载的广告
     *
     * @param activity    应用的Activity
     * @param userId 服务端校验激励账户数据
     * @param customData 自定义校验数据
     * @param showListener 广告展示回调
     * @return 有可显示的广告时返回true
     */
    private boolean doShowAd(final Activity activity, final String adUnitId,
                                          String userId, String customData,
                                          final PPSdkListener.IAdShowListener showListener) {
        Logger.debug("M doShowAd:" + adUnitId
                + "," + userId
                + "," + customData
                + "," + (showListener != null));
        // A preloader created here takes the activity as its context.
        AdPreloader preloader = getPreloader(activity, adUnitId);
        // getReadyAd skips wrappers that already carry verification data, so an ad handed out here
        // is not picked a second time.
        final RewardedAdWrapper ad = preloader.getReadyAd();
        if (ad != null) {
            // Verification options reach the ad only when it is loaded and both userId and
            // customData are non-empty.
            ad.setVerificationData(userId, customData);
            showing = true;
            // The callbacks capture the ad and the preloader, so they still work after the ad
            // leaves the queue below.
            ad.showAd(activity, new AdShowCallback() {
                @Override
                public void onShowFailed(String msg) {
                    Logger.error("M广告显示失败:" + msg + "," +(showListener != null));
                    showing = false;
                    if (showListener != null)
                        showListener.adShowFailed(msg, ad.getAdInfo());
                    // On failure a replacement is loaded unless BEFORE_SHOW has already started
                    // one or the level is NO_PRELOAD; at NO_PRELOAD none of these callbacks load
                    // anything, and only showAd's on-demand path does.
                    if (config.getLevel() != AdLoadConfig.Level.BEFORE_SHOW && config.getLevel() != AdLoadConfig.Level.NO_PRELOAD)
                        preloader.preloadAds(null);
                }

                @Override
                public void onShowed() {
                    Logger.debug("M广告显示:" + (showListener != null));
                    // At SHOWED, loading starts as soon as the ad is on screen.
                    if (config.getLevel() == AdLoadConfig.Level.SHOWED)
                        preloader.preloadAds(null);
                }

                @Override
                public void onDismissed() {
                    Logger.info("M广告关闭:" + (showListener != null));
                    showing = false;
                    if (showListener != null)
                        showListener.adDismissed(ad.getAdInfo());
                    // At AFTER_SHOW, the default, loading starts only after the user closes the
                    // ad.
                    if (config.getLevel() == AdLoadConfig.Level.AFTER_SHOW)
                        preloader.preloadAds(null);
                }
            });
            // The ad leaves the queue as soon as its show starts, whatever the outcome, so with
            // capacity 1 the queue is then empty.
            preloader.removeAd(ad);
            // BEFORE_SHOW loads the next ad while this one is still showing; with capacity 1 and
            // an empty queue, this starts exactly one load.
            if (this.config.getLevel() == AdLoadConfig.Level.BEFORE_SHOW)
                preloader.preloadAds(null);
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return showing;
    }

    private AdPreloader getPreloader(Context context, String adUnitId) {
        AdPreloader loader = preloaders.get(adUnitId);
        if (loader == null) {
            // With a capacity of 1, each unit queues at most one ad.
            loader = new AdPreloader(context, adUnitId, 1);
            preloaders.put(adUnitId, loader);
        }
        return loader;
    }

    public void setConfig(AdLoadConfig config) {
        // Takes effect on the next show or callback, since the level and flags are read anew each
        // time.
        this.config = config;
    }
}
