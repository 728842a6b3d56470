/*
 * Holds the three settings the ad manager reads when serving rewarded ads: whether a missing ad
 * may be loaded on demand, whether that ad is then shown once loaded, and at which stage of a show
 * the next ad is preloaded.
 */
package com.tornevel.sdk.ads;

/**
 * 广告加载配置
 */
public class AdLoadConfig {
    /**
     * 广告的预加载策略
     */
    public interface Level {
        public static final int NO_PRELOAD = 0; //没有预加载
        public static final int BEFORE_SHOW = 1; //显示前加载
        public static final int SHOWED = 2; //显示后，显示完成前
        public static final int AFTER_SHOW = 3; //广告关闭后加载
    }
    private boolean preloadEnabled;
    private boolean reloadEnabled;
    private int level;

    public AdLoadConfig() {
        this.preloadEnabled = true;
        this.reloadEnabled = true;
        // By default the next ad is preloaded only after the current one is closed.
        this.level = Level.AFTER_SHOW;
    }

    public AdLoadConfig(boolean preloadEnabled, boolean reloadEnabled, int level) {
        this.preloadEnabled = preloadEnabled;
        this.reloadEnabled = reloadEnabled;
        setLevel(level);
    }

    public int getLevel() {
        return level;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public boolean isReloadEnabled() {
        return reloadEnabled;
    }

    public void setLevel(int level) {
        // Values outside 0 to 3 are ignored and the current level is kept, so new
        // AdLoadConfig(true, true, 7) keeps the field's initial 0, which is NO_PRELOAD.
        if (level < 0 || level > Level.AFTER_SHOW)
            return;
        this.level = level;
    }
}
