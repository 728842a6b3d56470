// Stand-in for the Toaster library (com.hjq.toast; not served by Maven Central): a plain style object.
package com.hjq.toast.style;

import android.view.View;

import com.hjq.toast.config.IToastStyle;

/**
 * Sets no colours or view, unlike Toaster's white style.
 */
public class WhiteToastStyle implements IToastStyle<View> {
}
