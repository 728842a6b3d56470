/*
 * Keeps up to capacity rewarded ads for one ad unit, loading the shortfall as a batch and telling
 * a single listener once the whole batch has finished.
 */
package com.tornevel.sdk.ads;

import android.content.Context;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告预加载
 */
public class AdPreloader {
    private List<RewardedAdWrapper> ads = new ArrayList<>(); //预加载的广告
    private boolean loading;
    private int capacity;
    private Context context;
    private String adUnitId;
    private PPSdkListener.IAdLoadListener listener;
    private int loadCount;
    private int loadedCount;


    public AdPreloader(Context context, String adUnitId, int capacity) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.capacity = capacity;
    }

    public void preloadAds(final PPSdkListener.IAdLoadListener listener) {
        // While a batch runs, further calls return at once, and their listener is never stored or
        // called.
        if (loading)
            return;
        this.listener = listener;
        //加载前，先检查剩余的，如果没有加载成功，将之清除
        List<RewardedAdWrapper> failedAds = new ArrayList<>();
        for (RewardedAdWrapper ad : ads) {
            if (!ad.isLoaded())
                failedAds.add(ad);
        }
        if (failedAds.size() > 0)
            ads.removeAll(failedAds);

        // Only the shortfall is loaded: with capacity 1 and one loaded ad, loadCount is 0, no load
        // starts, loading stays false and the listener is not called.
        loadCount = capacity - ads.size();
        loadedCount = 0;
        for (int i = 0; i < loadCount; i++) {
            Logger.info("R加载第 " + (i + 1) + " 条广告");
            RewardedAdWrapper wrapper = new RewardedAdWrapper(adUnitId);
            // The wrapper is added before it loads so the pending slot counts toward capacity.
            ads.add(wrapper);
            loading = true;
            wrapper.loadAd(context, new PPSdkListener.IAdLoadListener() {
                @Override
                public void adLoadFailed(String msg) {
                    Logger.debug("R加载失败：" + msg);
                    onPreloadFinished(msg);
                }

                @Override
                public void adLoaded() {
                    Logger.debug("R加载成功");
                    loadedCount++;
                    onPreloadFinished(null);
                }
            });
        }
        Logger.debug("R预加载队列中有：" + ads.size() + " 条广告");
    }

    public void removeAd(RewardedAdWrapper ad) {
        ads.remove(ad);
        Logger.debug("R预加载队列中还有：" + ads.size() + " 条广告");
    }

    private void onPreloadFinished(String message) {
        // The last completion ends the batch, reporting success if any load succeeded and
        // otherwise the last failure message; for example, capacity 2 with one failure and one
        // success reports adLoaded.
        loadCount--;
        if (loadCount > 0)
            return;
        loading = false;
        Logger.debug("R加载过程完成");
        if (listener != null) {
            if (loadedCount > 0)
                listener.adLoaded();
            else
                listener.adLoadFailed(message);
        }
    }

    public RewardedAdWrapper getReadyAd() {
        // Returns the first loaded ad that has not been handed out, judged by whether it carries
        // verification data.
        for (RewardedAdWrapper ad : ads) {
            if (ad.isLoaded() && !ad.hasVerificationData()) {
                return ad;
            }
        }
        return null;
    }


}
