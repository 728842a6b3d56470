/*
 * Tries the market: scheme first and falls back to the web page only when no installed app
 * resolves that intent.
 */
package com.tornevel.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this package's store page: in the store app, or in the browser when no store app answers.
 */
public class ReviewFallback {

    public static void openStore(Activity activity) {
        String pkg = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        // NEW_TASK puts the store in its own task instead of stacking it on the game's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
