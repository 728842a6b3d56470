/*
 * Signs the player in with an email and password through ServerLogin, or starts a guest
 * registration through LoginManager. On success the user is reported to the listener LoginManager
 * holds and the screen closes. On failure the server's message is shown and the failure reported,
 * and an error is only reported. The listener is fetched inside each callback, and a null one just
 * skips the report.
 */
package com.tornevel.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.hjq.toast.Toaster;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.R;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.request.ServerLogin;
import com.tornevel.sdk.session.LoginManager;
import com.tornevel.sdk.utils.StringUtils;

/**
 * Login screen: an account by email and password, or a new guest account.
 */
public class PPMainView extends Activity {

    private EditText emailInput;
    private EditText passwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pp_txt_login);
        setContentView(R.layout.pp_main_view);
        emailInput = findViewById(R.id.pp_et_email);
        passwdInput = findViewById(R.id.pp_et_passwd);
        findViewById(R.id.pp_btn_login).setOnClickListener(v -> login());
        // registerGuest finishes this screen after the guest login succeeds.
        findViewById(R.id.pp_btn_guest).setOnClickListener(v -> LoginManager.getInstance().registerGuest(this, true));
    }

    private void login() {
        // Only the email is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces count as part of it.
        String email = emailInput.getText().toString().trim();
        String passwd = passwdInput.getText().toString();
        // An email of only spaces is empty after trimming, so it is stopped here with a toast and
        // no request is sent.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(passwd)) {
            Toaster.show(R.string.pp_txt_input_empty);
            return;
        }
        new ServerLogin(this, new PPSdkListener.ILoginListener() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                PPSdkListener.ILoginListener listener = LoginManager.getInstance().getListener();
                if (listener != null) {
                    listener.loginSuccess(userInfo);
                }
                finish();
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                // The screen stays open so the player can correct the input.
                if (userInfo != null) {
                    Toaster.show(userInfo.getErrorMsg());
                }
                PPSdkListener.ILoginListener listener = LoginManager.getInstance().getListener();
                if (listener != null) {
                    listener.loginFail(userInfo);
                }
            }

            @Override
            public void loginError() {
                // An error leaves the screen open and shows no toast, unlike a refusal.
                PPSdkListener.ILoginListener listener = LoginManager.getInstance().getListener();
                if (listener != null) {
                    listener.loginError();
                }
            }
        }, true).execute(email, passwd);
    }
}
