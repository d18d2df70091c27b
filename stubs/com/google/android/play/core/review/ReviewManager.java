// Stand-in for Play's in-app review API (ReviewManager), which no registry serves in a form that
// fits this app's ReviewInfo; it uses the real play-services-tasks Task.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo info);
}
