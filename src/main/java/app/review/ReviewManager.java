/*
 * Records the app's package name and builds a ServiceConnector for the in-app review service only
 * when PlayStoreChecker reports the store installed. Otherwise serviceConnector stays null, so
 * callers must check it before use.
 */
package app.review;

import reviewservice.PlayStoreChecker;
import reviewservice.ReviewLogger;
import reviewservice.ServiceConnector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

@SuppressLint("RestrictedApi")
public final class ReviewManager {
    public static final ReviewLogger LOGGER = new ReviewLogger("ReviewService", 0);
    public final String packageName;
    public ServiceConnector serviceConnector;

    public ReviewManager(Context context) {
        this.packageName = context.getPackageName();
        if (PlayStoreChecker.isPlayStoreInstalled(context)) {
            // Pinning the intent to one package means the bind can reach only that app's service.
            Intent intent = new Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
            intent.setPackage("com.android.vending");
            this.serviceConnector = new ServiceConnector(context, LOGGER, "com.google.android.finsky.inappreviewservice.InAppReviewService", intent, ReviewServiceConverter.INSTANCE, null);
        }
    }
}
