/*
 * OrderRequest sends both fields to the backend's order endpoint, and the Google Play purchase
 * that follows is started for this order.
 */
package com.tornevel.sdk.data.model;

/**
 * A game's order: its own order id and the Google Play product it buys.
 */
public class OrderInfo {
    private String orderId;
    private String googleGoodsId;

    public OrderInfo() {
    }

    public OrderInfo(String orderId, String googleGoodsId) {
        this.orderId = orderId;
        this.googleGoodsId = googleGoodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }
}
