package com.tornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tornevel.sdk.session.SdkManager;

import org.junit.Test;

public class RequestsTest extends SdkTestBase {

    @Test
    public void initStoresTheAppConfigAndFetchesPrices() {
        initSdk(APP, "demo-app-key");
        assertTrue(heard.contains("initSuccess"));
        assertEquals(1, SdkManager.getInstance().getAppInfo().getAssativeOpen());
        waitUntil(() -> heard.stream().anyMatch(e -> e.startsWith("config:")));
        assertTrue(heard.contains("config:{gem_300=US$4.99, gem_60=US$0.99}"));
    }
}
