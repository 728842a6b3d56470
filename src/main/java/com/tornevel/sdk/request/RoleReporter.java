/*
 * Reads the current user id on the caller's thread, then posts it with the six role values to the
 * role endpoint on a new thread. Nothing is returned and there is no listener, so the caller never
 * learns the outcome.
 */
package com.tornevel.sdk.request;

import android.content.Context;

import com.tornevel.sdk.session.UserCache;
import com.tornevel.sdk.utils.Logger;

/**
 * Sends the player's role to the backend in the background; the outcome is only logged.
 */
public class RoleReporter {

    private final Context context;

    public RoleReporter(Context context) {
        this.context = context;
    }

    public void report(String roleId, String roleName, String zoneId, String zoneName, String roleLevel, String roleVipLevel) {
        final String userId = UserCache.getInstance().getCurrentUserId();
        new Thread(() -> {
            ApiResult result = ApiResult.ask(context, "role",
                    "userId", userId,
                    "roleId", roleId,
                    "roleName", roleName,
                    "zoneId", zoneId,
                    "zoneName", zoneName,
                    "roleLevel", roleLevel,
                    "roleVipLevel", roleVipLevel);
            // Logged at info level, which Logger drops unless logging is enabled.
            Logger.info("role report: " + (result.isOk() ? "ok" : result.message()));
        }).start();
    }
}
