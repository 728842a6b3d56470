// Stand-in for Play Core in-app review (not served by Maven Central): only the members this app calls.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
