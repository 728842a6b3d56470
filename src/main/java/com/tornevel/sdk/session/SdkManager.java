/*
 * Central singleton that holds session state: app id and key, the host activity, app info, init
 * and login flags, the push service and the assistant helper. init stores the activity and starts
 * InitTask, whose InitCallback sets initialized. login wraps the caller's listener in
 * loginCallback, which passes the user id to analytics before forwarding and updates ads, billing
 * and push afterwards. pay and reportRole do nothing until both initialized and loggedIn are true,
 * and reset tears down services but keeps those flags.
 */
package com.tornevel.sdk.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tornevel.sdk.PPSdkApplication;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.R;
import com.tornevel.sdk.ads.AdLoadConfig;
import com.tornevel.sdk.ads.AdManager;
import com.tornevel.sdk.assistant.AssistantHelper;
import com.tornevel.sdk.data.model.AppInfo;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.data.model.RoleInfo;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.push.OneSignalPushModelImpl;
import com.tornevel.sdk.push.PushService;
import com.tornevel.sdk.request.InitTask;
import com.tornevel.sdk.request.RoleReporter;
import com.tornevel.sdk.utils.ConfigUtils;
import com.tornevel.sdk.utils.DeviceInfo;
import com.tornevel.sdk.utils.Logger;
import com.tornevel.sdk.utils.ReviewFallback;
import com.tornevel.sdk.utils.StringUtils;
import com.tornevel.sdk.view.PPAccountView;

import java.util.Map;

public class SdkManager {

    private static volatile SdkManager instance;

    private String appId;

    /**
     * Set by init. loginCallback calls activity.getApplication() without a check; LoginManager
     * only reaches it after init, when this is set.
     */
    public Activity activity;

    private String appKey;

    private AppInfo appInfo;

    private KProgressHUD loadingHud;

    /**
     * Package-private so InitCallback can set it; nothing in SdkManager sets it back to false.
     */
    boolean initialized;

    /**
     * Turns true on the first successful login and stays true, even across reset.
     */
    private boolean loggedIn;

    private PushService pushService;

    /**
     * The caller's listener from login; loginCallback forwards each result to it.
     */
    private PPSdkListener.ILoginListener loginListener;

    private RoleInfo roleInfo;

    private AssistantHelper assistantHelper;

    /**
     * Last logged-in user id, compared on each success to detect a user switch.
     */
    private String userId;

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Map<String, Object> extras;

    private final PPSdkListener.ILoginListener loginCallback = new PPSdkListener.ILoginListener() {
        @Override
        public void loginError() {
            if (loginListener != null) {
                loginListener.loginError();
            }
        }

        @Override
        public void loginFail(UserInfo user) {
            if (loginListener != null) {
                loginListener.loginFail(user);
            }
        }

        @Override
        public void loginSuccess(UserInfo user) {
            if (user == null) {
                return;
            }

            // Example: a first login as user A makes firstLogin and userChanged both true; logging
            // in as A again makes both false; a later login as B gives firstLogin false and
            // userChanged true.
            boolean firstLogin = !loggedIn;
            boolean userChanged = userId == null || !userId.equals(user.getUserId());

            userId = user.getUserId();
            loggedIn = true;

            // The assistant is created once, on the first login where app info allows it, and
            // resumed at once.
            if (isAssistantOpen() && assistantHelper == null) {
                assistantHelper = new AssistantHelper(activity);
                assistantHelper.resume();
            }

            // The application must be a PPSdkApplication for this cast; its flags decide whether
            // the user id reaches AppsFlyer and Firebase before the caller hears of the login.
            PPSdkApplication app = (PPSdkApplication) activity.getApplication();
            if (app != null) {
                if (app.isAppsFlyerEnable()) {
                    AppsFlyerLib.getInstance().setCustomerUserId(userId);
                }

                if (app.isFirebaseEnable()) {
                    FirebaseAnalytics.getInstance(activity).setUserId(userId);
                    FirebaseCrashlytics.getInstance().setUserId(userId);
                }
            }

            if (loginListener != null) {
                loginListener.loginSuccess(user);
            }

            // Ads hear of login only once per process, while billing re-queries purchases only
            // when the user id changes.
            if (firstLogin) {
                AdManager.getInstance().onUserLogin(activity);
            }

            if (userChanged) {
                BillingManager.getInstance().queryPurchases();
            }

            // Push is rebound only on a user change; an empty user id still refreshes push but
            // skips binding.
            if (pushService != null && userChanged) {
                if (!StringUtils.isEmpty(userId)) {
                    pushService.bindUser(userId);
                }
                pushService.refresh();
            }
        }
    };

    private SdkManager() {
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void dismissLoading() {
        if (loadingHud != null && loadingHud.isShowing()) {
            loadingHud.dismiss();
        }
    }

    public boolean isStoreOpen() {
        // A store status of 2 makes this false, and so does missing app info.
        return appInfo != null && appInfo.getStoreStatus() != 2;
    }

    public boolean isAssistantOpen() {
        // Needs app info with assistant flag 1 and a store status other than 2.
        return appInfo != null && appInfo.getAssativeOpen() == 1 && appInfo.getStoreStatus() != 2;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isPushSubscribed() {
        return pushService != null ? pushService.isSubscribed() : false;
    }

    public boolean isPushEnabled() {
        return pushService != null ? pushService.isEnabled() : false;
    }

    /**
     * True when app info is missing, or when status is not 2 and a support mail is set; for
     * example status 1 with a mail address gives true.
     */
    public boolean isSupportUnavailable() {
        return appInfo == null || (appInfo.getStoreStatus() != 2 && !StringUtils.isEmpty(appInfo.getSupportMail()));
    }

    public void pauseAssistant() {
        // This and resumeAssistant do nothing before init or before loginCallback has created the
        // helper.
        if (initialized && activity != null && assistantHelper != null) {
            assistantHelper.pause();
        }
    }

    public void resumeAssistant() {
        if (initialized && activity != null && assistantHelper != null) {
            assistantHelper.resume();
        }
    }

    /**
     * The assistant is released only when initialized; billing, ads and the image memory cache are
     * always cleared. initialized, loggedIn and activity are kept, so a later init returns at once
     * with initSuccess.
     */
    public void reset() {
        if (initialized) {
            LoginManager.getInstance().onHostReady();
            if (assistantHelper != null) {
                assistantHelper.release();
                assistantHelper = null;
            }
        }

        BillingManager.getInstance().disconnect();
        AdManager.getInstance().clearAds();

        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        // dismissLoading checks for null, and showLoading builds a new view on its next call.
        loadingHud = null;
    }

    /**
     * Uses the stored activity rather than a caller context, so it needs init first.
     */
    public void openAccountCenter() {
        Intent intent = new Intent(activity, PPAccountView.class);
        activity.startActivity(intent);
    }

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getPushToken() {
        return pushService != null ? pushService.getToken() : "";
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Falls back to the stored activity when the given one is null or finishing; with neither
     * usable nothing is shown. Each call builds a new view and overwrites loadingHud.
     */
    public void showLoading(Activity context) {
        if (context == null || context.isFinishing()) {
            context = (activity != null && !activity.isFinishing()) ? activity : null;
        }

        if (context != null) {
            createLoadingHud(context);
            loadingHud.show();
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppInfo(AppInfo info) {
        this.appInfo = info;
    }

    /**
     * Posts rather than running inline, so even on the main thread the task runs after the current
     * work finishes.
     */
    public void runOnMainThread(Runnable task) {
        if (mainHandler != null) {
            mainHandler.post(task);
        } else if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    public void runDelayed(Runnable task, long delay) {
        Handler handler = mainHandler == null ? new Handler() : mainHandler;
        handler.postDelayed(task, delay);
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setPushEnabled(boolean enabled) {
        if (pushService != null) {
            pushService.setEnabled(enabled);
        }
    }

    public void setPushTag(String key, String value) {
        if (pushService != null) {
            pushService.setTag(key, value);
        }
    }

    public void setPushAlias(String alias) {
        if (pushService != null) {
            pushService.setAlias(alias);
        }
    }

    private void createLoadingHud(Context context) {
        loadingHud = KProgressHUD.create(context)
                .setCancellable(false)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getString(R.string.pp_txt_loading_tip));
    }

    /**
     * LoginManager is handed loginCallback, not the caller's listener, so results reach the caller
     * only after the session bookkeeping in loginCallback.
     */
    public void login(Context context, PPSdkListener.ILoginListener listener) {
        this.loginListener = listener;
        LoginManager.getInstance().login(context,loginCallback);
    }

    public void pay(Context context,OrderInfo order,PPSdkListener.IPayListener listener) {
        // Ignored before init and first login, and the listener is not called.
        if (initialized && loggedIn) {
            BillingManager.getInstance().pay(context,order, listener);
        }
    }

    public void reportRole(Context context,RoleInfo role) {
        // The role is stored only when it is reported, after init and login; a null role is
        // ignored.
        if (initialized && loggedIn && role != null) {
            roleInfo = role;
            new RoleReporter(context).report(
                    role.getRoleId(),
                    role.getRoleName(),
                    role.getZoneId(),
                    role.getZoneName(),
                    role.getRoleLevel(),
                    role.getRoleVipLevel()
            );
        }
    }

    public void loadAd(Context context,String placement,PPSdkListener.IAdLoadListener listener) {
        AdManager.getInstance().preloadAd(context,placement,listener);
    }

    /**
     * content is shown as the message body. The assistant is paused while the dialog is up and
     * resumed on cancel, by the button or by Back. Confirm tells the listener first, then resets.
     */
    public void exit(Context context,String title,String content,final PPSdkListener.IExitListener exitListener) {
        pauseAssistant();

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.pp_txt_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(exitListener != null) {
                            exitListener.exitSuccess("");
                        }
                        reset();
                    }
                })
                .setNegativeButton(R.string.pp_txt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeAssistant();
                        if(exitListener != null){
                            exitListener.exitCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        resumeAssistant();
                        if(exitListener != null){
                            exitListener.exitCancel();
                        }
                    }
                })
                .create()
                .show();
    }

    public void init(Context context, String appId,String appKey, final PPSdkListener.IInitListener initListener, final PPSdkListener.IPayitemListener payitemListener) {

        // A repeated init reports success with an empty result and keeps the first appId, appKey
        // and activity.
        if (initialized) {
            if (initListener != null) {
                initListener.initSuccess("");
            }
            return;
        }

        // Rejected only when both appId and appKey are empty; either one is enough to proceed.
        if (context == null ||(StringUtils.isEmpty(appId) && StringUtils.isEmpty(appKey))){
            if(initListener != null){
                initListener.initFail("context is null or appid / appkey is empty");
            }
            return;
        }

        // context must be an Activity; it becomes the host activity used later by login, dialogs
        // and the account center.
        this.activity = (Activity) context;
        this.appId = appId;
        this.appKey = appKey;

        createLoadingHud(context);

        ConfigUtils.setDeviceId(DeviceInfo.getDeviceId(activity));
        // InitTask reports through InitCallback, which sets initialized, loads the user cache and
        // then starts billing.
        new InitTask(activity, new InitCallback(this, initListener, payitemListener)).start();

        // Push is created once, only when the application enables OneSignal; otherwise the push
        // getters return false or an empty token.
        if (pushService == null) {
            PPSdkApplication app = (PPSdkApplication) activity.getApplication();
            if (app != null && app.isOneSignalEnable()) {
                pushService = new OneSignalPushModelImpl(context);
            }
        }

    }

    /**
     * When the review flow request fails, the store page is opened instead; a successful launch is
     * only logged.
     */
    public void requestReview(Activity activity) {
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> task = reviewManager.requestReviewFlow();
        task.addOnCompleteListener(t -> {
            if (task.isSuccessful()) {
                Logger.info("requestReviewFlow successful");
                reviewManager.launchReviewFlow(activity, task.getResult())
                        .addOnCompleteListener(x -> Logger.info("launchReviewFlow finished"));
            } else {
                Logger.warn("requestReviewFlow failed");
                ReviewFallback.openStore(activity);
            }
        });
    }

    public void setAdLoadConfig(boolean preloadEnabled, boolean reloadEnabled, int level) {
        AdManager.getInstance().setConfig(new AdLoadConfig(preloadEnabled, reloadEnabled, level));
    }

    public void attachContext(Context newBase) {
    }

    public void showAd(Activity activity,String placement,String sceneId,PPSdkListener.IAdShowListener listener) {
        // One ad at a time: a call while another is showing is logged and dropped without calling
        // the listener.
        if (!AdManager.getInstance().isShowing()) {
            AdManager.getInstance().showAd(activity, placement,userId, sceneId,listener);
        } else {
            Logger.warn("ad is showing");
        }
    }
}
