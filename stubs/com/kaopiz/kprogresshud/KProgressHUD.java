// Stand-in for KProgressHUD (not served by Maven Central): only the members this app calls.
// A Dialog holding a progress bar and the label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE }

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout layout;
    private final TextView label;
    private ProgressBar bar;

    private KProgressHUD(Context context) {
        this.context = context;
        // A plain Dialog with the platform's default frame, unlike KProgressHUD's dark rounded
        // box.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        bar = new ProgressBar(context);
        label = new TextView(context);
        label.setPadding(pad, 0, 0, 0);
        label.setVisibility(View.GONE);
        layout.addView(bar);
        layout.addView(label);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setStyle(Style style) {
        layout.removeView(bar);
        if (style == Style.SPIN_INDETERMINATE) {
            bar = new ProgressBar(context);
            layout.addView(bar, 0);
        } else {
            // Pie, annular and bar styles all become one horizontal ProgressBar here, unlike
            // KProgressHUD, which draws a distinct view for each.
            bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            layout.addView(bar, 0, new LinearLayout.LayoutParams(label.getPaddingLeft() * 10, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
