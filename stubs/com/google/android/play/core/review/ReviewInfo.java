// Stand-in for Play's in-app review API (ReviewInfo), which no registry serves with these members
// public: the served versions hide a() and have no b(), which app.review.AutoReviewInfo overrides.
package com.google.android.play.core.review;

import android.app.PendingIntent;

/**
 * A granted review flow: the intent that shows it, and whether it is a no-op.
 */
public abstract class ReviewInfo {
    public abstract PendingIntent a();

    public abstract boolean b();
}
