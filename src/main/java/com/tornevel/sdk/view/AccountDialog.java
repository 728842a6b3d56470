/*
 * A non-cancelable dialog whose only way out is its OK button, which dismisses it; the constructor
 * inflates the layout and wires that button, and init must be called afterwards to fill the email
 * and password text views.
 */
package com.tornevel.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.tornevel.sdk.R;

/**
 * Shows the email and password of a newly registered guest account; closes on its button only.
 */
public class AccountDialog extends Dialog {

    public AccountDialog(Activity activity) {
        super(activity);
        setTitle(R.string.pp_txt_account_saved);
        setContentView(R.layout.pp_account_dialog);
        setCancelable(false);
        findViewById(R.id.pp_btn_account_ok).setOnClickListener(v -> dismiss());
    }

    /**
     * Each value is passed as a format argument into its own string resource, so the resource
     * decides where the value appears in the label.
     */
    public void init(String email, String passwd) {
        ((TextView) findViewById(R.id.pp_tv_account_email)).setText(getContext().getString(R.string.pp_txt_account_email, email));
        ((TextView) findViewById(R.id.pp_tv_account_passwd)).setText(getContext().getString(R.string.pp_txt_account_passwd, passwd));
    }
}
