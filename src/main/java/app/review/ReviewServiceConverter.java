package app.review;

import reviewservice.InAppReviewService;
import reviewservice.InAppReviewServiceProxy;
import reviewservice.ReviewServiceConstants;
import reviewservice.ReviewServiceFactory;

import android.os.IBinder;
import android.os.IInterface;

public final class ReviewServiceConverter implements ReviewServiceFactory {
    public static final ReviewServiceConverter INSTANCE = new ReviewServiceConverter();

    public final Object asInterface(IBinder iBinder) {
        InAppReviewServiceProxy inAppReviewServiceProxy;
        int i = ReviewServiceConstants.STUB_FLAGS;
        // A null binder gives null instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // If the binder lives in this process, its local implementation is returned directly.
        // Otherwise calls go through a proxy over the binder.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
        if (queryLocalInterface instanceof InAppReviewService) {
            return (InAppReviewService) queryLocalInterface;
        }
        inAppReviewServiceProxy = new InAppReviewServiceProxy(iBinder);
        return inAppReviewServiceProxy;
    }
}
