/*
 * Holds one rewarded-ad result as final fields filled only through the constructor, so a receiver
 * can pass it around without it changing; each getter returns its field unchanged.
 */
package com.tornevel.sdk.data.model;

/**
 * What a rewarded ad's showing gave: showState as in RewardedAdWrapper, revenue in currency units.
 */
public class AdInfo {
    private final String adUnitId;
    private final String customData;
    private final String currency;
    /**
     * Kept as a double, so amounts below one unit survive; it is read together with currency.
     */
    private final double revenue;
    private final int showState;

    public AdInfo(String adUnitId, String customData, String currency, double revenue, int showState) {
        this.adUnitId = adUnitId;
        this.customData = customData;
        this.currency = currency;
        this.revenue = revenue;
        this.showState = showState;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCustomData() {
        return customData;
    }

    public String getCurrency() {
        return currency;
    }

    public double getRevenue() {
        return revenue;
    }

    public int getShowState() {
        return showState;
    }
}
