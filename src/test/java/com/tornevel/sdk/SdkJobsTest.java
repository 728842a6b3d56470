/*
 * Covers the SDK's side jobs: the exit dialog, the in-app review fallback, teardown on destroy,
 * the guards around pay, OneSignal tags and the push switch. connectedBilling inits the SDK, waits
 * for the config and reads BillingManager's private billingClient by reflection, so tests can see
 * whether teardown disconnects it. answerExit checks the latest dialog's message, clicks a button
 * and runs the main looper, so the click's callbacks land before any assertion.
 */
package com.tornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.tornevel.sdk.data.model.AppInfo;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.session.BillingManager;
import com.tornevel.sdk.session.SdkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class SdkJobsTest extends SdkTestBase {

    private BillingClient connectedBilling() throws Exception {
        initSdk(APP, "demo-app-key");
        waitUntil(() -> heard.stream().anyMatch(e -> e.startsWith("config:")));
        // The reflection depends on the field name billingClient, so renaming that field in
        // BillingManager breaks this helper.
        Field field = BillingManager.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        BillingClient client = (BillingClient) field.get(BillingManager.getInstance());
        // Billing must already be connected once the config has arrived.
        assertTrue(client.isReady());
        return client;
    }

    private AlertDialog answerExit(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        // Idling the main looper runs any work the click posted, so its callback is in heard
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void exitShowsTheDialogCancelCancelsConfirmExitsAndResets() throws Exception {
        BillingClient billing = connectedBilling();
        heard.clear();
        PPSdk.getInstance().exit(activity, "Quit", "Leave now?", this);
        assertEquals("Quit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answerExit("Leave now?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("exitCancel"), heard);
        PPSdk.getInstance().exit(activity, "Quit", "Leave now?", this);
        // Cancelling the dialog, as the back key would, must also be reported as exitCancel.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exitCancel", "exitCancel"), heard);
        // Cancelling leaves billing connected; only a confirmed exit disconnects it.
        assertTrue(billing.isReady());
        // The overload without a title and message must show the default exit tip as its message.
        PPSdk.getInstance().exit(activity, this);
        answerExit(activity.getString(R.string.pp_txt_exit_game_tip), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("exitCancel", "exitCancel", "exitSuccess"), heard);
        assertFalse(billing.isReady());
    }

    @Test
    public void reviewRunsTheFlowOrOpensTheStorePageWhenTheRequestFails() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // With the Play Store package installed, the review flow runs in place and starts no
        // activity.
        shadowOf(activity.getPackageManager()).installPackage(store);
        PPSdk.getInstance().review(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Removing the package makes the review request fail, and the fallback then opens the
        // app's store page with ACTION_VIEW.
        shadowOf(activity.getPackageManager()).deletePackage(store.packageName);
        PPSdk.getInstance().review(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), page.getDataString());
    }

    @Test
    public void onDestroyDisconnectsBillingAndClearsAds() throws Exception {
        BillingClient billing = connectedBilling();
        PPSdk.getInstance().loadAd(activity, "unit-1", this);
        waitToHear("adLoaded");
        // onDestroy must both disconnect billing and drop the loaded ad.
        PPSdk.getInstance().onDestroy();
        assertFalse(billing.isReady());
        heard.clear();
        // a kept ad would fill the unit's one slot, and this load would never answer
        PPSdk.getInstance().loadAd(activity, "unit-1", this);
        waitToHear("adLoaded");
    }

    @Test
    public void payBeforeInitAndLoginIsIgnored() {
        // Pay must stay silent both before init and after init without a login: no callback, no
        // started screen and no toast.
        PPSdk.getInstance().pay(activity, new OrderInfo("order-1", "gem_60"), this);
        initSdk(APP, "demo-app-key");
        PPSdk.getInstance().pay(activity, new OrderInfo("order-2", "gem_60"), this);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard.stream().anyMatch(e -> e.startsWith("pay")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithNoChannelsShowsTheToast() {
        initSdk(APP, "demo-app-key");
        loginAsGuest();
        // An app info whose fuQianList is empty leaves no channel to pay with.
        SdkManager.getInstance().setAppInfo(new Gson().fromJson("{\"fuQianList\":[]}", AppInfo.class));
        heard.clear();
        PPSdk.getInstance().pay(activity, new OrderInfo("order-1", "gem_60"), this);
        shadowOf(Looper.getMainLooper()).idle();
        // For an empty channel list the user sees the empty-product-id toast, and no pay callback
        // follows.
        assertEquals(activity.getString(R.string.pp_txt_product_id_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(heard.stream().anyMatch(e -> e.startsWith("pay")));
    }

    @Test
    public void deleteTagRemovesTheTagSendPushTagSet() {
        initSdk(APP, "demo-app-key");
        PPSdk.getInstance().sendPushTag("vip", "3");
        PPSdk.getInstance().sendPushTag("zone", "north");
        // Tags accumulate across sendPushTag calls, and deleteTag removes only the named key.
        assertEquals(Map.of("vip", "3", "zone", "north"), OneSignal.getSentTags());
        PPSdk.getInstance().deleteTag("vip");
        assertEquals(Map.of("zone", "north"), OneSignal.getSentTags());
    }

    @Test
    public void disablePushTurnsPushOffAndBackOn() {
        initSdk(APP, "demo-app-key");
        // Push is on by default after init; disablePush(true) turns it off and disablePush(false)
        // turns it back on.
        assertTrue(PPSdk.getInstance().isPushNotificationEnable());
        PPSdk.getInstance().disablePush(true);
        assertFalse(PPSdk.getInstance().isPushNotificationEnable());
        PPSdk.getInstance().disablePush(false);
        assertTrue(PPSdk.getInstance().isPushNotificationEnable());
    }
}
