/*
 * An Application subclass that sets up toast styling when the process starts. When the host calls
 * init with keys, it starts AppsFlyer attribution with ad-revenue logging and OneSignal push. The
 * enable flags recorded here are read by PPSdkEvents before every tracking call, so a service
 * receives no events until its init branch has run. Firebase is only a flag, supplied through the
 * five-argument init.
 */
package com.tornevel.sdk;

import android.app.Application;
import android.view.Gravity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.WhiteToastStyle;
import com.onesignal.OneSignal;

import java.util.List;
import java.util.Map;

public class PPSdkApplication extends Application {

    /**
     * Set to true only after the AppsFlyer calls in init have run. Nothing in this class sets it
     * back to false.
     */
    private boolean isAppsFlyerEnable;
    private boolean isOneSignalEnable;
    private boolean isFirebaseEnable;
    private List<String> adTestDevices;
    private boolean showMediationTestSuiteEnable;

    /**
     * The Firebase, test-device and test-suite settings are stored before delegating. They are
     * kept even when both keys are empty and neither SDK starts.
     */
    public void init(String afAppKey,String oneSignalAppId, boolean firebaseEnable, List<String> adTestDevices,boolean showMediationTestSuiteEnable) {
        this.isFirebaseEnable = firebaseEnable;
        this.adTestDevices = adTestDevices;
        this.showMediationTestSuiteEnable = showMediationTestSuiteEnable;
        init(afAppKey, oneSignalAppId);
    }

    public List<String> getAdTestDevices() {
        return adTestDevices;
    }

    public boolean isAppsFlyerEnable() {
        return isAppsFlyerEnable;
    }

    public boolean isOneSignalEnable() {
        return isOneSignalEnable;
    }

    public boolean isFirebaseEnable() {
        return isFirebaseEnable;
    }

    public boolean isShowMediationTestSuiteEnable() {
        return showMediationTestSuiteEnable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Toaster is set up in onCreate, so toasts work even if init is never called. Messages
        // appear centred with zero offset.
        Toaster.init(this, new WhiteToastStyle());
        Toaster.setGravity(Gravity.CENTER,0,0);
    }

    public void init(String afAppKey, String oneSignalAppId) {
        // A null or empty key skips AppsFlyer completely and leaves isAppsFlyerEnable false, which
        // makes PPSdkEvents drop all AppsFlyer events.
        if (afAppKey != null && afAppKey.length() != 0) {
            //设置Appsflyer
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    // Conversion data is stored as SdkManager's extras, and
                    // PPSdkEvents.getInstallData reads it back later.
                    PPSdkEvents.setInstallData(conversionData);
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                }

            };
            AppsFlyerLib.getInstance().setHost("", "appsflyersdk.com");
            // init registers the conversion listener with the key, and start then begins tracking.
            // Both must run before the enable flag is set below.
            AppsFlyerLib.getInstance().init(afAppKey, conversionListener, getApplicationContext());
            AppsFlyerLib.getInstance().start(this);
            AppsFlyerLib.getInstance().setDebugLog(false);
            // Initialize the AppsFlyerAdRevenue client
            AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(this).build());
            isAppsFlyerEnable = true;
        }

        if (oneSignalAppId != null && oneSignalAppId.length() > 0) {
            // OneSignal logging is limited to errors in logcat, with no visual alerts, and this is
            // set before the SDK is initialized with the app id.
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.ERROR, OneSignal.LOG_LEVEL.NONE);
            OneSignal.initWithContext(this);
            OneSignal.setAppId(oneSignalAppId);
            isOneSignalEnable = true;
        }

    }
}
