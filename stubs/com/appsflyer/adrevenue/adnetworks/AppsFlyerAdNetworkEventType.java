// Stand-in for the AppsFlyer ad revenue connector (not served by Maven Central): only the members this app calls.
package com.appsflyer.adrevenue.adnetworks;

public enum AppsFlyerAdNetworkEventType {
    REWARDED, INTERSTITIAL, BANNER, NATIVE
}
