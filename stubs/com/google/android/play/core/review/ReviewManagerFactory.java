// Stand-in for Play's in-app review API (ReviewManagerFactory), which no registry serves in a form
// that fits this app. It answers as on a device without the Play Store: every flow fails, so the
// app offers the store page instead.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new NoStoreReviewManager();
    }

    private static final class NoStoreReviewManager implements ReviewManager {
        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            return Tasks.forException(new IllegalStateException("Play Store not found"));
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
            return Tasks.forException(new IllegalStateException("Play Store not found"));
        }
    }
}
