/*
 * Runs the init request on its own thread with the app key and the device id that ConfigUtils
 * holds. It stores the returned AppInfo in SdkManager and only then calls initSuccess, so the
 * listener finds the configuration already set.
 */
package com.tornevel.sdk.request;

import android.content.Context;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.AppInfo;
import com.tornevel.sdk.session.SdkManager;
import com.tornevel.sdk.utils.ConfigUtils;

/**
 * Asks the backend for the app's configuration. The listener is called on this thread.
 */
public class InitTask extends Thread {

    private final Context context;
    private final PPSdkListener.IInitListener listener;

    public InitTask(Context context, PPSdkListener.IInitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkManager sdk = SdkManager.getInstance();
        ApiResult result = ApiResult.ask(context, "init",
                "appKey", sdk.getAppKey(),
                "deviceId", ConfigUtils.getDeviceId());
        if (result.isOk()) {
            sdk.setAppInfo(result.data(AppInfo.class));
            listener.initSuccess("");
        } else {
            // Refusals and network failures both land here, told apart only by the message text.
            listener.initFail(result.message());
        }
    }
}
