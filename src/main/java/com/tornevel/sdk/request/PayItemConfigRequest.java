/*
 * Runs the payitems call on a background thread through askAsync. It reads the answer's data as a
 * single string and passes it to success, or passes the refusal text or exception text to fail.
 */
package com.tornevel.sdk.request;

import android.app.Activity;

import com.tornevel.sdk.PPSdkListener;

/**
 * Asks the backend for the app's Google product ids, one comma-separated string; the listener is
 * called on the main thread.
 */
public class PayItemConfigRequest {

    private final Activity activity;
    private final PPSdkListener.IBaseListener listener;

    public PayItemConfigRequest(Activity activity, PPSdkListener.IBaseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void request() {
        ApiResult.askAsync(activity, "payitems", result -> {
            if (result.isOk()) {
                listener.success(result.data(String.class));
            } else {
                listener.fail(result.message());
            }
        });
    }
}
