/*
 * Subclasses supply doInBackground with their own request and store with where the account goes;
 * this class turns the result into one of three listener calls. onPreExecute and onPostExecute run
 * on the main thread under AsyncTask's rules, so the HUD shows and hides there and listeners may
 * touch views.
 */
package com.tornevel.sdk.request;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.session.SdkManager;

/**
 * What GuestLogin and ServerLogin share: the loading HUD, the request in the background and the
 * outcome on the main thread. A null result from doInBackground means there was nothing to send.
 */
abstract class LoginTask extends AsyncTask<String, Void, ApiResult> {

    protected final Context context;
    private final PPSdkListener.ILoginListener listener;
    private final boolean showLoading;

    LoginTask(Context context, PPSdkListener.ILoginListener listener, boolean showLoading) {
        this.context = context;
        this.listener = listener;
        // Showing the HUD needs an Activity, so a plain Context turns loading off here rather than
        // failing the cast later.
        this.showLoading = showLoading && context instanceof Activity;
    }

    /** Keeps the logged-in user in UserCache. */
    abstract void store(UserInfo user);

    @Override
    protected void onPreExecute() {
        if (showLoading) {
            SdkManager.getInstance().showLoading((Activity) context);
        }
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        if (showLoading) {
            SdkManager.getInstance().dismissLoading();
        }
        if (result == null || result.isNetworkError()) {
            listener.loginError();
        } else if (!result.isOk()) {
            // The code tells the caller why, e.g. 28 = email already taken.
            UserInfo failed = new UserInfo();
            failed.setErrorCode(result.code);
            failed.setErrorMsg(result.msg);
            listener.loginFail(failed);
        } else {
            // store runs before loginSuccess, so the listener can already read the user from
            // UserCache.
            UserInfo user = result.data(UserInfo.class);
            store(user);
            listener.loginSuccess(user);
        }
    }
}
