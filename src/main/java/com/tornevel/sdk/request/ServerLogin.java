/*
 * Chooses the request by argument count. Two or more strings log in with email and password;
 * fewer, even an email alone, use the cached user's id and token. When there is no cached user,
 * the result is null, which LoginTask reports as loginError.
 */
package com.tornevel.sdk.request;

import android.content.Context;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.session.UserCache;

/**
 * Logs in: execute() the current cached user with its id and token, execute(email, passwd) an
 * account typed in.
 */
public class ServerLogin extends LoginTask {

    private boolean cachedUser;

    public ServerLogin(Context context, PPSdkListener.ILoginListener listener, boolean showLoading) {
        super(context, listener, showLoading);
    }

    @Override
    protected ApiResult doInBackground(String... params) {
        if (params.length >= 2) {
            return ApiResult.ask(context, "login", "email", params[0], "password", params[1]);
        }
        // Set only on the cached path, so store can tell the two paths apart after the task ends.
        cachedUser = true;
        UserInfo user = UserCache.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        return ApiResult.ask(context, "login", "userId", user.getUserId(), "token", user.getToken());
    }

    @Override
    void store(UserInfo user) {
        // The cached user keeps its guest mark; a typed-in account is not a guest.
        if (cachedUser) {
            UserCache.getInstance().setCurrentUser(user);
        } else {
            UserCache.getInstance().addUser(user, false);
        }
    }
}
