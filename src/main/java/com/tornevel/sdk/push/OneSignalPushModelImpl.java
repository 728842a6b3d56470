/*
 * The getters read OneSignal's device state on every call, and the setters forward straight to
 * OneSignal's static calls. The context given to the constructor is not kept.
 */
package com.tornevel.sdk.push;

import android.content.Context;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.tornevel.sdk.utils.StringUtils;

/**
 * PushService over OneSignal. OneSignal itself is set up by the application; before that the
 * device state is null and the getters answer "" / false.
 */
public class OneSignalPushModelImpl implements PushService {

    public OneSignalPushModelImpl(Context context) {
    }

    @Override
    public String getToken() {
        OSDeviceState state = OneSignal.getDeviceState();
        // Both the state and its user id are checked, so a device not yet registered gives ""
        // rather than null.
        return state != null && state.getUserId() != null ? state.getUserId() : "";
    }

    @Override
    public boolean isSubscribed() {
        OSDeviceState state = OneSignal.getDeviceState();
        return state != null && state.isSubscribed();
    }

    @Override
    public boolean isEnabled() {
        OSDeviceState state = OneSignal.getDeviceState();
        return state != null && !state.isPushDisabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // OneSignal's flag is the inverse: enabling push clears disablePush.
        OneSignal.disablePush(!enabled);
    }

    @Override
    public void setTag(String key, String value) {
        if (StringUtils.isEmpty(value)) {
            OneSignal.deleteTag(key);
        } else {
            OneSignal.sendTag(key, value);
        }
    }

    @Override
    public void setAlias(String alias) {
        // setAlias and bindUser both set the external user id, so whichever runs last wins.
        OneSignal.setExternalUserId(alias);
    }

    @Override
    public void bindUser(String userId) {
        OneSignal.setExternalUserId(userId);
    }

    /**
     * Nothing is cached: every getter reads OneSignal's current device state.
     */
    @Override
    public void refresh() {
    }
}
