/*
 * Builds a text button lazily, pins it to the left edge of the activity's content, and shows,
 * hides or removes it following the host activity's lifecycle. resume creates it once and reuses
 * it after that. pause only hides it, and release detaches it so the next resume builds a fresh
 * one.
 */
package com.tornevel.sdk.assistant;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornevel.sdk.R;
import com.tornevel.sdk.session.SdkManager;

/**
 * The floating assistant button over the activity's content; a tap opens the account center.
 */
public class AssistantHelper {

    private final Activity activity;
    /**
     * Null until the first resume and again after release; all three methods branch on it.
     */
    private TextView button;

    public AssistantHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the button, adding it to the activity's content on first use.
     */
    public void resume() {
        if (button == null) {
            button = new TextView(activity);
            button.setText(R.string.pp_txt_assistant);
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.pp_assistant);
            button.setOnClickListener(v -> SdkManager.getInstance().openAccountCenter());

            // 48 dp and 8 dp become pixels here: on a density-2 screen the button is 96 px square,
            // 16 px from the left edge, centred vertically.
            float density = activity.getResources().getDisplayMetrics().density;
            int size = (int) (48 * density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
            params.leftMargin = (int) (8 * density);
            activity.addContentView(button, params);
        }
        button.setVisibility(View.VISIBLE);
    }

    public void pause() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    public void release() {
        if (button != null && button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
    }
}
