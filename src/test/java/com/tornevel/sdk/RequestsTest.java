/*
 * Runs init, guest login, pay and role reporting against the backend field inherited from
 * SdkTestBase, reading the outcomes from the callback names recorded in heard. Each test inits
 * first, since login and pay depend on the app config that init stores.
 */
package com.tornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.google.gson.Gson;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.data.model.RoleInfo;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.session.SdkManager;
import com.tornevel.sdk.session.UserCache;
import com.tornevel.sdk.view.AccountDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RequestsTest extends SdkTestBase {

    @Test
    public void initStoresTheAppConfigOrFailsForAnUnknownApp() {
        // An unknown app id must fail init and leave the SDK uninitialised; heard is cleared
        // afterwards so the next init's events are checked on their own.
        initSdk("no_such_app", "demo-app-key");
        assertTrue(heard.contains("initFail"));
        assertTrue(!SdkManager.getInstance().isInitialized());
        heard.clear();
        initSdk(APP, "demo-app-key");
        assertTrue(heard.contains("initSuccess"));
        assertEquals(1, SdkManager.getInstance().getAppInfo().getAssativeOpen());
        // Product prices are reported some time after initSuccess, so the test waits for the
        // config event before matching its text.
        waitUntil(() -> heard.stream().anyMatch(e -> e.startsWith("config:")));
        assertTrue(heard.contains("config:{gem_300=US$4.99, gem_60=US$0.99}"));
    }

    @Test
    public void guestLoginShowsTheNewAccountAndIsKeptAcrossARestart() throws Exception {
        initSdk(CLOSED_APP, "closed-app-key");
        UserInfo guest = loginAsGuest();
        // The guest login must leave an AccountDialog showing that includes the new account's
        // email.
        AccountDialog dialog = (AccountDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.pp_tv_account_email)).getText().toString().contains(guest.getEmail()));
        assertTrue(UserCache.getInstance().isGuest(guest.getUserId()));

        // After the singletons are reset, the in-memory state is gone but the saved account must
        // survive. The plain login call that follows must therefore come back with the same guest
        // id, still current and still marked as a guest.
        resetSingletons();
        heard.clear();
        initSdk(CLOSED_APP, "closed-app-key");
        PPSdk.getInstance().login(activity, this);
        waitToHear("loginSuccess");
        assertEquals(guest.getUserId(), lastUser.getUserId());
        assertEquals(guest.getUserId(), UserCache.getInstance().getCurrentUserId());
        assertTrue(UserCache.getInstance().isGuest(guest.getUserId()));
    }

    @Test
    public void googlePlayPayEndsUnpaidUnlessTheStorePays() {
        initSdk(APP, "demo-app-key");
        loginAsGuest();
        waitUntil(() -> heard.stream().anyMatch(e -> e.startsWith("config:")));
        PPSdk.getInstance().pay(activity, new OrderInfo("order-1", "gem_60"), this);
        // Unless the store is told to pay, the Google Play flow ends in payClose.
        waitToHear("payClose");

        // payNextFlow makes the next purchase flow pay; after paySuccess the owned purchases must
        // empty, and payFail must never have been heard.
        PlayStoreStandIn.payNextFlow();
        PPSdk.getInstance().pay(activity, new OrderInfo("order-2", "gem_300"), this);
        waitToHear("paySuccess");
        waitUntil(() -> PlayStoreStandIn.ownedPurchases().isEmpty());
        assertTrue(!heard.contains("payFail"));
    }

    @Test
    public void roleReportReachesTheBackend() {
        initSdk(APP, "demo-app-key");
        UserInfo user = loginAsGuest();
        assertNull(backend.getRole(user.getUserId()));
        // Gson's default lenient parsing accepts these unquoted keys and single-quoted values.
        RoleInfo role = new Gson().fromJson("{roleId:'r1',roleName:'Ann',zoneId:'z1',zoneName:'North',roleLevel:7,roleVipLevel:2}", RoleInfo.class);
        PPSdkEvents.trackRole(activity, role);
        waitUntil(() -> backend.getRole(user.getUserId()) != null);
        assertEquals("Ann", backend.getRole(user.getUserId()).get("roleName"));
        // A roleLevel of 7 is sent as a number but read back from the backend as the string "7".
        assertEquals("7", backend.getRole(user.getUserId()).get("roleLevel"));
    }
}
