/*
 * Builds one full-width button per channel id in the app info's fuQianList, in list order. A tap
 * hands that id to BillingManager.dispatchPay and closes the picker. An empty list leaves the
 * screen with no buttons.
 */
package com.tornevel.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tornevel.sdk.R;
import com.tornevel.sdk.session.BillingManager;
import com.tornevel.sdk.session.SdkManager;

/**
 * Pay channel picker: one button per channel of the app; 18 is Google Play.
 */
public class PPOpView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pp_txt_pay_choose);
        setContentView(R.layout.pp_op_view);

        LinearLayout channels = findViewById(R.id.pp_ll_channels);
        for (final int id : SdkManager.getInstance().getAppInfo().getFuQianList()) {
            Button button = new Button(this);
            button.setTag(id);
            // Every other id gets the generic label with the id formatted in, so id 7 is passed
            // into pp_txt_pay_channel.
            button.setText(id == 18 ? getString(R.string.pp_txt_pay_google) : getString(R.string.pp_txt_pay_channel, id));
            button.setOnClickListener(v -> {
                BillingManager.getInstance().dispatchPay(id);
                finish();
            });
            channels.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
