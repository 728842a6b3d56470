/*
 * Sends the register request and, on success, adds the returned account to UserCache with its
 * guest mark.
 */
package com.tornevel.sdk.request;

import android.content.Context;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.session.UserCache;

/**
 * Registers an account: execute(email, passwd) or execute(email, passwd, "isguest") for a guest.
 */
public class GuestLogin extends LoginTask {

    private boolean guest;

    public GuestLogin(Context context, PPSdkListener.ILoginListener listener, boolean showLoading) {
        super(context, listener, showLoading);
    }

    @Override
    protected ApiResult doInBackground(String... params) {
        // The guest flag is kept in a field because store runs later, in onPostExecute; any third
        // argument other than exactly "isguest" counts as a normal account.
        guest = params.length > 2 && "isguest".equals(params[2]);
        return ApiResult.ask(context, "register",
                "email", params[0],
                "password", params[1],
                "guest", guest ? "1" : "0");
    }

    @Override
    void store(UserInfo user) {
        UserCache.getInstance().addUser(user, guest);
    }
}
