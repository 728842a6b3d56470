/*
 * Lists the cached accounts by email with the current one checked, and on a tap makes the tapped
 * account current and logs it in through ServerLogin. The users list and the adapter's emails are
 * built in the same order, so a clicked position indexes straight into users. A refused or failed
 * login puts the previous current id back and re-checks the list. A successful one passes the user
 * to the listener LoginManager holds and closes the screen. The other-account button hands off to
 * the login screen and closes this one.
 */
package com.tornevel.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hjq.toast.Toaster;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.R;
import com.tornevel.sdk.data.model.UserInfo;
import com.tornevel.sdk.request.ServerLogin;
import com.tornevel.sdk.session.LoginManager;
import com.tornevel.sdk.session.UserCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Account center: the cached accounts, the current one checked. Choosing another logs it in.
 */
public class PPAccountView extends Activity {

    private ListView listView;
    private List<UserInfo> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pp_txt_account_center);
        setContentView(R.layout.pp_account_view);

        // A fresh list, so later changes to the cache can't shift the positions the click handler
        // relies on.
        users = new ArrayList<>(UserCache.getInstance().getUserList());
        List<String> emails = new ArrayList<>();
        for (UserInfo user : users) {
            emails.add(user.getEmail());
        }
        listView = findViewById(R.id.pp_lv_accounts);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, emails));
        checkCurrent();
        listView.setOnItemClickListener((parent, view, position, id) -> switchTo(users.get(position)));

        findViewById(R.id.pp_btn_other_account).setOnClickListener(v -> {
            LoginManager.getInstance().openMainView(this);
            finish();
        });
    }

    /**
     * Checks every row whose user id equals the current id; with no current id or no match nothing
     * gets checked. It never unchecks, so a caller that needs a reset must clear choices first, as
     * restore does.
     */
    private void checkCurrent() {
        String currentId = UserCache.getInstance().getCurrentUserId();
        for (int i = 0; i < users.size(); i++) {
            if (TextUtils.equals(users.get(i).getUserId(), currentId)) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private void switchTo(UserInfo user) {
        // Kept before the switch so both failure callbacks can roll back to it.
        final String previousId = UserCache.getInstance().getCurrentUserId();
        // Tapping the account that is already current sends no request and changes nothing.
        if (TextUtils.equals(user.getUserId(), previousId)) {
            return;
        }
        // The tapped account is made current before the request runs, and loginFail and loginError
        // undo it.
        UserCache.getInstance().setCurrentUserId(user.getUserId());
        // The SDK's login callback runs its bookkeeping; a refused switch restores the previous
        // account.
        final PPSdkListener.ILoginListener sdkListener = LoginManager.getInstance().getListener();
        // All three callbacks use the sdkListener captured above and skip the report when it is
        // null.
        new ServerLogin(this, new PPSdkListener.ILoginListener() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                if (sdkListener != null) {
                    sdkListener.loginSuccess(userInfo);
                }
                // Only success closes the screen; on failure it stays open with the old account
                // checked again.
                finish();
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                restore(previousId);
                if (userInfo != null) {
                    Toaster.show(userInfo.getErrorMsg());
                }
                if (sdkListener != null) {
                    sdkListener.loginFail(userInfo);
                }
            }

            @Override
            public void loginError() {
                restore(previousId);
                if (sdkListener != null) {
                    sdkListener.loginError();
                }
            }
        }, true).execute();
    }

    private void restore(String previousId) {
        UserCache.getInstance().setCurrentUserId(previousId);
        // Clearing first matters: if the previous id matches no row, checkCurrent would check
        // nothing and the tapped row would stay checked.
        listView.clearChoices();
        checkCurrent();
    }
}
