/*
 * Sends the order with the channel id the caller picks. When the backend accepts, the answer's
 * data must hold a payUrl string, which is opened with an ACTION_VIEW intent so the system picks
 * the app that handles it.
 */
package com.tornevel.sdk.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.OrderInfo;

/**
 * Records the order on another pay channel and opens its pay page; the page finishes the payment,
 * so success has no callback.
 */
public class ChannelPayRequest extends OrderRequest {

    public ChannelPayRequest(Activity activity, OrderInfo order, PPSdkListener.IPayListener payListener) {
        super(activity, order, payListener);
    }

    public void request(String channelId) {
        sendOrder(channelId);
    }

    @Override
    void onOk(ApiResult result) {
        String payUrl = result.data(JsonObject.class).get("payUrl").getAsString();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)));
    }
}
