/*
 * Relays the result of the SDK's init task. A failure is logged and passed on; a success marks the
 * SdkManager as initialized, loads saved users, tells the caller, then queues billing setup. The
 * sdk and payItemListener fields are read back later by InitCallbackTask.
 */
package com.tornevel.sdk.session;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.utils.Logger;

class InitCallback implements PPSdkListener.IInitListener {

    final SdkManager sdk;
    final PPSdkListener.IInitListener listener;
    final PPSdkListener.IPayitemListener payItemListener;

    InitCallback(SdkManager sdk, PPSdkListener.IInitListener listener, PPSdkListener.IPayitemListener payItemListener) {
        this.sdk = sdk;
        this.listener = listener;
        this.payItemListener = payItemListener;
    }

    @Override
    public void initFail(String info) {
        Logger.error(info);
        if (listener != null) {
            listener.initFail(info);
        }
    }

    @Override
    public void initSuccess(String result) {
        // The flag is set before the caller's listener runs, so a login started inside initSuccess
        // passes LoginManager's isInitialized check.
        sdk.initialized = true;
        UserCache.getInstance().load(sdk.activity);

        if (listener != null) {
            listener.initSuccess(result);
        }

        // Posted to the main looper, so billing starts on the main thread and only after
        // initSuccess returns.
        sdk.runOnMainThread(new InitCallbackTask(this));
    }
}
