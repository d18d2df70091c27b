/*
 * Rebuilds an AutoReviewInfo from a parcel by reading the pending intent and then an int that
 * counts as true when non-zero, so the writer must use that order.
 */
package app.review;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.play.core.review.ReviewInfo;

public final class ReviewInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        return new AutoReviewInfo((PendingIntent) parcel.readParcelable(ReviewInfo.class.getClassLoader()), parcel.readInt() != 0);
    }

    public final Object[] newArray(int size) {
        return new ReviewInfo[size];
    }
}
