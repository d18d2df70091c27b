/*
 * Turns a bound binder into the in-app review service. A null binder stays null, a local object
 * that already implements InAppReviewService is returned as is, and any other binder is wrapped in
 * an InAppReviewServiceProxy.
 */
package app.review;

import reviewservice.InAppReviewService;
import reviewservice.InAppReviewServiceProxy;
import reviewservice.ReviewServiceFactory;

import android.os.IBinder;
import android.os.IInterface;

public final class ReviewServiceConverter implements ReviewServiceFactory {
    public static final ReviewServiceConverter INSTANCE = new ReviewServiceConverter();

    public final Object asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localService = binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
        if (localService instanceof InAppReviewService) {
            return localService;
        }
        return new InAppReviewServiceProxy(binder);
    }
}
