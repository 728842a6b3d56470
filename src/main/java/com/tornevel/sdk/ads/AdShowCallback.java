package com.tornevel.sdk.ads;

/**
 * 广告展示回调
 */
public interface AdShowCallback {
    /**
     * Called from the rewarded ad's full-screen callbacks. onShowFailed or onDismissed ends a
     * showing in AdManager.
     */
    public void onShowFailed(String msg);// 显示失败
    public void onShowed(); //广告已展示
    public void onDismissed(); //广告关闭
}
