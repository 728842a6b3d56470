/*
 * Collects the current user's id and token along with the order's ids and sends them through
 * PayRequest.send; subclasses choose the channel id and what happens once the backend accepts.
 */
package com.tornevel.sdk.request;

import android.app.Activity;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.session.UserCache;

/**
 * Records the order for the current user on a pay channel (backend endpoint order).
 */
abstract class OrderRequest extends PayRequest {

    protected final OrderInfo order;

    OrderRequest(Activity activity, OrderInfo order, PPSdkListener.IPayListener payListener) {
        super(activity, payListener);
        this.order = order;
    }

    void sendOrder(String channelId) {
        // Reads the user at send time, so the order goes under whoever is logged in when the pay
        // call is made.
        UserInfo user = UserCache.getInstance().getCurrentUser();
        send("order",
                "userId", user.getUserId(),
                "token", user.getToken(),
                "orderId", order.getOrderId(),
                "productId", order.getGoogleGoodsId(),
                "channel", channelId);
    }
}
