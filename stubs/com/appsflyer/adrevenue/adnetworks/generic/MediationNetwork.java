// Stand-in for the AppsFlyer ad revenue connector (not served by Maven Central): only the members this app calls.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    googleadmob, ironsource, applovinmax, fyber, appodeal, admost, topon, tradplus, yandex, customMediation
}
