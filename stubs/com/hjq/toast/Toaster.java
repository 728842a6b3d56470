// Stand-in for the Toaster library (com.hjq.toast; not served by Maven Central): only the members this app calls.
// It shows an android.widget.Toast with the text, on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hjq.toast.config.IToastStyle;

public final class Toaster {
    private static Toaster instance;

    private final Application application;
    /**
     * Stored but never applied: toasts use the platform's default look, unlike the real Toaster,
     * which builds its view from this style.
     */
    private IToastStyle<?> style;
    private int gravity = -1;
    private int xOffset;
    private int yOffset;

    private Toaster(Application application) {
        this.application = application;
    }

    public static synchronized void init(Application application, IToastStyle<?> style) {
        instance = new Toaster(application);
        instance.style = style;
    }

    public static synchronized void setGravity(int gravity, int xOffset, int yOffset) {
        checkInit();
        instance.gravity = gravity;
        instance.xOffset = xOffset;
        instance.yOffset = yOffset;
    }

    public static void show(int stringResId) {
        checkInit();
        show(instance.application.getText(stringResId));
    }

    public static void show(CharSequence text) {
        checkInit();
        if (text == null || text.length() == 0) {
            return;
        }
        Toaster t = instance;
        Runnable r = () -> {
            Toast toast = Toast.makeText(t.application, text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (t.gravity != -1) {
                toast.setGravity(t.gravity, t.xOffset, t.yOffset);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static synchronized void checkInit() {
        if (instance == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
    }
}
