/*
 * Drives the SDK's own screens by hand. Each test inits the SDK, follows the activities the SDK
 * starts, builds them from the captured intents and clicks their buttons. It then checks the
 * resulting user, cache, dialogs and toasts. next() links the steps: it idles the main looper,
 * takes the next intent started from a given activity and asserts which screen it opens. The
 * account tests chain the login screen, the account center and the dialog shown after a guest
 * registers. The payment test goes through the channel picker, and the rest cover the floating
 * assistant view and push calls.
 */
package com.tornevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PlayStoreStandIn;
import com.onesignal.OneSignal;
import com.tornevel.sdk.data.model.OrderInfo;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.session.UserCache;
import com.tornevel.sdk.utils.ConfigUtils;
import com.tornevel.sdk.view.AccountDialog;
import com.tornevel.sdk.view.PPAccountView;
import com.tornevel.sdk.view.PPMainView;
import com.tornevel.sdk.view.PPOpView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewsTest extends SdkTestBase {

    @Test
    public void loginScreenLogsInTheTypedAccount() {
        initSdk(APP, "demo-app-key");
        UserInfo first = loginAsGuest();
        // After a guest login the SDK shows an account dialog with the new credentials; the cast
        // fails if the latest dialog is of another kind.
        Dialog dialog = (AccountDialog) ShadowDialog.getLatestDialog();
        // shown strips the label prefix, leaving the bare email and password to type back later.
        String email = shown(dialog, R.id.pp_tv_account_email, R.string.pp_txt_account_email);
        String passwd = shown(dialog, R.id.pp_tv_account_passwd, R.string.pp_txt_account_passwd);
        dialog.findViewById(R.id.pp_btn_account_ok).performClick();
        assertFalse(dialog.isShowing());
        // A second guest now becomes the current user, so typing the first one's credentials is a
        // real switch.
        newGuestFromAccountCenter();
        PPMainView screen = otherAccountScreen();
        type(screen, email, passwd);
        // lastUser points at the second guest until the typed login succeeds.
        waitUntil(() -> first.getUserId().equals(lastUser.getUserId()));
        assertEquals(first.getUserId(), UserCache.getInstance().getCurrentUserId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestButtonRegistersANewAccount() {
        initSdk(APP, "demo-app-key");
        PPSdk.getInstance().login(activity, this);
        // next fails unless the login call started PPMainView from the game activity.
        PPMainView screen = next(activity, PPMainView.class);
        screen.findViewById(R.id.pp_btn_guest).performClick();
        waitToHear("loginSuccess");
        assertTrue(screen.isFinishing());
        assertTrue(UserCache.getInstance().isGuest(lastUser.getUserId()));
        assertEquals(lastUser.getUserId(), UserCache.getInstance().getCurrentUserId());
        // A fresh guest gets the account dialog, as in the first test.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountDialog);
    }

    @Test
    public void loginScreenRefusesAnEmptyField() {
        initSdk(APP, "demo-app-key");
        PPSdk.getInstance().login(activity, this);
        PPMainView screen = next(activity, PPMainView.class);
        // An empty password and then an email of one blank are both refused, so a blank field
        // counts as empty.
        type(screen, "a@b.com", "");
        type(screen, " ", "secret");
        // One toast per click, and the latest carries the empty-input text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.pp_txt_input_empty), ShadowToast.getTextOfLatestToast());
        // A request would have shown the loading HUD.
        assertNull(ShadowDialog.getLatestDialog());
        // No login happened, so the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void accountCenterSwitchesToTheChosenAccount() {
        initSdk(APP, "demo-app-key");
        UserInfo first = loginAsGuest();
        newGuestFromAccountCenter();
        PPSdk.getInstance().switchAccount(activity);
        PPAccountView center = next(activity, PPAccountView.class);
        ListView list = center.findViewById(R.id.pp_lv_accounts);
        // Two accounts are listed. The second guest, current since newGuestFromAccountCenter, is
        // checked at position 1, so position 0 is the first guest.
        assertEquals(2, list.getCount());
        assertEquals(1, list.getCheckedItemPosition());
        // A null view at position 0 is enough to fire the list's item click listener.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> first.getUserId().equals(lastUser.getUserId()));
        assertEquals(first.getUserId(), UserCache.getInstance().getCurrentUserId());
        assertTrue(center.isFinishing());
    }

    @Test
    public void channelPickerPaysThroughTheChosenChannel() {
        initSdk(CLOSED_APP, "closed-app-key");
        loginAsGuest();
        // Set up before the channel 18 payment, which has to end in paySuccess.
        PlayStoreStandIn.payNextFlow();
        // The backend answers a channel 18 order with no data and so no pay URL.
        pay("order-1", 18);
        waitToHear("paySuccess");
        // For channel 25 the backend returns a payUrl, which the SDK opens as a view intent.
        pay("order-2", 25);
        Intent[] page = new Intent[1];
        // The one-slot array lets the lambda keep the intent, since getNextStartedActivity removes
        // it from the queue.
        waitUntil(() -> (page[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        // The backend builds payUrl from the request's Host header, so this holds when the
        // configured server URL ends in a slash and names the same host and port.
        assertEquals(ConfigUtils.getServerUrl(activity) + "pay?orderId=order-2", page[0].getDataString());
    }

    @Test
    public void assistantShowsAfterLoginAndHidesOnPause() {
        initSdk(APP, "demo-app-key");
        loginAsGuest();
        View assistant = assistant();
        assertEquals(View.VISIBLE, assistant.getVisibility());
        // onPause hides the assistant and onResume brings it back.
        PPSdk.getInstance().onPause();
        assertEquals(View.GONE, assistant.getVisibility());
        PPSdk.getInstance().onResume();
        assertEquals(View.VISIBLE, assistant.getVisibility());
        assistant.performClick();
        // Tapping the assistant opens the account center, which next asserts.
        next(activity, PPAccountView.class);
    }

    @Test
    public void noAssistantWhenTheAppTurnsItOff() {
        initSdk(CLOSED_APP, "closed-app-key");
        loginAsGuest();
        // The settings of CLOSED_APP turn the assistant off, so the content view's last child is
        // something else.
        assertNull(assistant());
    }

    @Test
    public void pushUsesOneSignal() {
        // Push is off until init sets it up through OneSignal.
        assertFalse(PPSdk.getInstance().isPushNotificationEnable());
        initSdk(APP, "demo-app-key");
        assertTrue(PPSdk.getInstance().isPushNotificationEnable());
        assertEquals(OneSignal.getDeviceState().getUserId(), PPSdk.getInstance().getPushUid());
        PPSdk.getInstance().sendPushTag("level", "7");
        // Tags sent through the SDK are read back from OneSignal.
        assertEquals("7", OneSignal.getSentTags().get("level"));
    }

    /**
     * Idles first so that a posted startActivity has run. A null intent here means nothing was
     * started and ends in a NullPointerException.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so the screen sees its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private PPMainView otherAccountScreen() {
        PPSdk.getInstance().switchAccount(activity);
        PPAccountView center = next(activity, PPAccountView.class);
        center.findViewById(R.id.pp_btn_other_account).performClick();
        assertTrue(center.isFinishing());
        // The login screen is started by the account center, not by the game activity, so its
        // intent is taken from center.
        return next(center, PPMainView.class);
    }

    private void newGuestFromAccountCenter() {
        UserInfo before = lastUser;
        otherAccountScreen().findViewById(R.id.pp_btn_guest).performClick();
        // Compares references, so it waits until loginSuccess stores a different UserInfo object.
        waitUntil(() -> lastUser != before);
    }

    private static void type(PPMainView screen, String email, String passwd) {
        ((EditText) screen.findViewById(R.id.pp_et_email)).setText(email);
        ((EditText) screen.findViewById(R.id.pp_et_passwd)).setText(passwd);
        // Clicking login is what triggers the empty-field check or the request.
        screen.findViewById(R.id.pp_btn_login).performClick();
    }

    private String shown(Dialog dialog, int view, int label) {
        String text = ((TextView) dialog.findViewById(view)).getText().toString();
        return text.replace(activity.getString(label, ""), "");
    }

    private void pay(String orderId, int channel) {
        PPSdk.getInstance().pay(activity, new OrderInfo(orderId, "gem_60"), this);
        PPOpView picker = next(activity, PPOpView.class);
        LinearLayout channels = picker.findViewById(R.id.pp_ll_channels);
        // The picker must offer exactly two channels. Each view is tagged with its channel number
        // as an Integer, which findViewWithTag matches by equals.
        assertEquals(2, channels.getChildCount());
        channels.findViewWithTag(channel).performClick();
        assertTrue(picker.isFinishing());
    }

    private View assistant() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The assistant is taken to be the content view's last child and is recognized by its
        // text; anything else yields null.
        View last = content.getChildAt(content.getChildCount() - 1);
        boolean isIt = last instanceof TextView
                && ((TextView) last).getText().toString().equals(activity.getString(R.string.pp_txt_assistant));
        return isIt ? last : null;
    }
}
