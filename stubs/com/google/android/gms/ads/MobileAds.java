// Stand-in for Google Mobile Ads (not served by Maven Central): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private static MobileAds instance;
    private RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    private static synchronized MobileAds get() {
        if (instance == null) instance = new MobileAds();
        return instance;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        get().requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return get().requestConfiguration;
    }

    /** Completes on the main looper with one adapter, MobileAds itself, READY. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final long start = SystemClock.uptimeMillis();
        // Always reports one READY adapter after a single main-looper post, with no network or
        // adapter setup; the real SDK initializes each mediation adapter and can report some as
        // NOT_READY.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdapterStatus status = new AdapterStatus(AdapterStatus.State.READY, "Ready",
                    (int) (SystemClock.uptimeMillis() - start));
            if (listener != null) listener.onInitializationComplete(new InitializationStatus(
                    Collections.singletonMap(MobileAds.class.getName(), status)));
        });
    }
}
