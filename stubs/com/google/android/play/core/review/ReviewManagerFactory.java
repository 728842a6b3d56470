// Stand-in for Play Core in-app review (not served by Maven Central): only the members this app calls.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    /** The Play Store app's package: review flows need it installed. */
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    app.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
                    return Task.forResult(new ReviewInfo());
                } catch (PackageManager.NameNotFoundException e) {
                    return Task.forException(new IllegalStateException("Play Store app not installed", e));
                }
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Completes at once and shows no dialog, while the real flow may show a review
                // dialog to the user.
                return Task.forResult(null);
            }
        };
    }
}
