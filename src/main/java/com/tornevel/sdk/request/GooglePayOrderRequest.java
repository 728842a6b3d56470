/*
 * The Play purchase starts only after the backend has accepted the order, from onOk on the main
 * thread; a refusal or network failure goes to the pay listener instead, and no purchase starts.
 */
package com.tornevel.sdk.request;

import android.app.Activity;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.session.BillingManager;

/**
 * Records the order on the Google Play channel (18), then starts the Play purchase.
 */
public class GooglePayOrderRequest extends OrderRequest {

    public GooglePayOrderRequest(Activity activity, OrderInfo order, PPSdkListener.IPayListener payListener) {
        super(activity, order, payListener);
    }

    public void request() {
        sendOrder("18");
    }

    @Override
    void onOk(ApiResult result) {
        BillingManager.getInstance().startPurchase(order);
    }
}
