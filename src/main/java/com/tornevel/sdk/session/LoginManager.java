/*
 * Singleton that routes a login request. It refuses until the SDK is initialized, then resumes a
 * cached user through ServerLogin, shows the main view when the store is open, or else creates a
 * guest account with random credentials. The listener saved by login is the one registerGuest
 * reports to, so login must run before guest results can reach anyone.
 */
package com.tornevel.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.request.GuestLogin;
import com.tornevel.sdk.request.ServerLogin;
import com.tornevel.sdk.utils.StringUtils;
import com.tornevel.sdk.view.AccountDialog;
import com.tornevel.sdk.view.PPMainView;

public class LoginManager {

    private static volatile LoginManager instance;

    /**
     * Set only by an accepted login call and read by registerGuest's callbacks and getListener;
     * null until then.
     */
    private PPSdkListener.ILoginListener loginListener;

    private LoginManager() {
        // Exists only to defeat instantiation.
    }

    public void openMainView(Context context) {
        Intent intent = new Intent(context, PPMainView.class);
        context.startActivity(intent);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public PPSdkListener.ILoginListener getListener() {
        return loginListener;
    }

    public void login(Context context,PPSdkListener.ILoginListener listener) {

        // A null listener or context ends the call silently, with no callback at all.
        if(listener == null || context ==null) {
            return;
        }
        // Before init succeeds the user cache has not been loaded, so the caller gets loginError
        // instead.
        if(!SdkManager.getInstance().isInitialized()) {
            if(listener != null) {
                listener.loginError();
            }
            return;
        }

        loginListener = listener;

        // A saved current user is logged in again on the server; with none, an open store shows
        // PPMainView, and otherwise a guest account is made without asking.
        UserInfo user = UserCache.getInstance().getCurrentUser();
        if (user != null) {
            new ServerLogin(context,loginListener, false).execute();
        } else if (SdkManager.getInstance().isStoreOpen()) {
            openMainView(context);
        } else {
            registerGuest(context,false);
        }

    }

    public void registerGuest(Context context,final boolean finishOnSuccess) {
        // The email is one random letter plus nine random chars, then "@", the appId and ".com";
        // for appId 123 it has the form a + nine chars + @123.com. The password is six random
        // chars.
        String email = StringUtils.randomLetters(1, false) + StringUtils.randomChars(9, false) + "@" + SdkManager.getInstance().getAppId() + ".com";
        String passwd = StringUtils.randomChars(6, true);
        // context must be an Activity, since it is cast here and again in the callbacks.
        SdkManager.getInstance().showLoading((Activity) context);
        new GuestLogin(context,new PPSdkListener.ILoginListener() {
            @Override
            public void loginError() {
                SdkManager.getInstance().dismissLoading();
                if(loginListener != null) {
                    loginListener.loginError();
                }
            }

            @Override
            public void loginSuccess(UserInfo info) {
                SdkManager.getInstance().dismissLoading();
                // The dialog prefers the SDK's stored activity and falls back to the caller's
                // context only when that one is null or finishing. With neither alive no dialog
                // appears, but the listener still runs.
                Activity activity = SdkManager.getInstance().activity;
                if (activity == null || activity.isFinishing()) {
                    activity = (context != null && !((Activity) context).isFinishing()) ? (Activity) context : null;
                }

                if (activity != null) {
                    AccountDialog dialog = new AccountDialog(activity);
                    dialog.init(email, passwd);
                    dialog.show();
                }

                if(loginListener != null) {
                    loginListener.loginSuccess(info);
                }

                // With finishOnSuccess set, the calling activity is finished after the listener runs.
                if(finishOnSuccess) {
                    finishActivity(context);
                }
            }

            @Override
            public void loginFail(UserInfo info) {
                SdkManager.getInstance().dismissLoading();
                // Only error code 28 is handled, by rerunning the whole registration with fresh
                // random credentials and the same finishOnSuccess; repeated 28 replies keep
                // retrying with no limit. Any other failure, or a null info, just dismisses the
                // loading view and does not tell loginListener.
                if (info != null) {
                    if (info.getErrorCode() == 28) {
                        registerGuest(context,finishOnSuccess);
                    }
                }
            }
        },false).execute(email, passwd, "isguest");
    }

    /**
     * context must be an Activity; null is ignored.
     */
    public void finishActivity(Context context) {
        if(context!=null){
            ((Activity)context).finish();
        }
    }

    /**
     * Empty; reset calls it when the SDK was initialized.
     */
    public void onHostReady() {
    }
}
