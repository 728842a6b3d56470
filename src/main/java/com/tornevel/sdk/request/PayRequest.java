/*
 * Subclasses call send with an endpoint and key/value pairs and implement onOk for the accepted
 * case; send routes the result on the main thread.
 */
package com.tornevel.sdk.request;

import android.app.Activity;

import com.tornevel.sdk.PPSdkListener;

/**
 * What the pay requests share: the call in the background, a refusal to payFail and a network
 * failure to payError on the main thread. The pay listener may be null.
 */
abstract class PayRequest {

    protected final Activity activity;
    protected final PPSdkListener.IPayListener payListener;

    PayRequest(Activity activity, PPSdkListener.IPayListener payListener) {
        this.activity = activity;
        this.payListener = payListener;
    }

    /** Runs on the main thread when the backend said yes. */
    abstract void onOk(ApiResult result);

    void send(String name, String... pairs) {
        ApiResult.askAsync(activity, name, result -> {
            if (result.isOk()) {
                onOk(result);
            } else if (payListener != null) {
                // A network failure is told apart from a refusal by the error field, not by code.
                if (result.isNetworkError()) {
                    payListener.payError(result.message());
                } else {
                    payListener.payFail(result.message());
                }
            }
        }, pairs);
    }
}
