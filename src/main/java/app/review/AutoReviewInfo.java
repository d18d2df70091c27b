/*
 * Holds a review request's pending intent and no-op flag as an immutable value, read through a()
 * and b(). Equality, hashing and text all come from just those two fields.
 */
package app.review;

import android.app.PendingIntent;

import com.google.android.play.core.review.ReviewInfo;

public final class AutoReviewInfo extends ReviewInfo {
    public final PendingIntent pendingIntent;
    public final boolean noOp;

    /**
     * A null pendingIntent throws NullPointerException, so equals and hashCode can dereference it
     * without a check.
     */
    public AutoReviewInfo(PendingIntent pendingIntent, boolean noOp) {
        if (pendingIntent != null) {
            this.pendingIntent = pendingIntent;
            this.noOp = noOp;
            return;
        }
        throw new NullPointerException("Null pendingIntent");
    }

    public final PendingIntent a() {
        return pendingIntent;
    }

    public final boolean b() {
        return noOp;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Matches any ReviewInfo through its a() and b() accessors, not only this class.
        if (obj instanceof ReviewInfo) {
            ReviewInfo reviewInfo = (ReviewInfo) obj;
            if (pendingIntent.equals(reviewInfo.a()) && noOp == reviewInfo.b()) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return (noOp ? 1231 : 1237) ^ ((pendingIntent.hashCode() ^ 1000003) * 1000003);
    }

    public final String toString() {
        return "ReviewInfo{pendingIntent=" + pendingIntent + ", isNoOp=" + noOp + "}";
    }
}
