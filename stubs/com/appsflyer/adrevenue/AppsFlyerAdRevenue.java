// Stand-in for the AppsFlyer ad revenue connector (not served by Maven Central): only the members this app calls.
// It keeps the revenues it is sent (after initialize) so a test can read them.
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerAdRevenue {
    private static AppsFlyerAdRevenue instance;

    public static final class LoggedRevenue {
        public final String monetizationNetwork;
        public final MediationNetwork mediationNetwork;
        public final Currency currency;
        public final Double revenue;
        public final Map<String, String> params;

        LoggedRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency, Double revenue,
                      Map<String, String> params) {
            this.monetizationNetwork = monetizationNetwork;
            this.mediationNetwork = mediationNetwork;
            this.currency = currency;
            this.revenue = revenue;
            this.params = params;
        }
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(application);
        }
    }

    private final Application application;
    private final List<LoggedRevenue> revenues = new ArrayList<>();

    private AppsFlyerAdRevenue(Application application) {
        this.application = application;
    }

    public static synchronized void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
    }

    public static synchronized void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
                                                 Currency currency, Double revenue, Map<String, String> params) {
        if (instance == null) {
            Log.w("AppsFlyerAdRevenue", "logAdRevenue before initialize: dropped");
            return;
        }
        // Only recorded in memory for getLoggedRevenues; unlike the real connector, nothing is
        // sent to AppsFlyer.
        instance.revenues.add(new LoggedRevenue(monetizationNetwork, mediationNetwork, currency, revenue,
                params == null ? null : new HashMap<>(params)));
    }

    public static synchronized List<LoggedRevenue> getLoggedRevenues() {
        return instance == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(instance.revenues));
    }
}
