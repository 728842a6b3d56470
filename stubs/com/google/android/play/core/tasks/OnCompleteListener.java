// Stand-in for Play Core in-app review (not served by Maven Central): only the members this app calls.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
