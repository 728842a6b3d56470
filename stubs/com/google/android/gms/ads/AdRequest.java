// Stand-in for Google Mobile Ads (not served by Maven Central): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

public class AdRequest {
    private AdRequest() {
    }

    /** This device's id here is its advertising id (AdvertisingIdClient). */
    public boolean isTestDevice(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(id);
        } catch (IOException e) {
            return false;
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
