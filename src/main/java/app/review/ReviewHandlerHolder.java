/*
 * Pairs a ReviewManager with a Handler bound to the main looper, so work posted through it runs on
 * the main thread.
 */
package app.review;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

@SuppressLint({"RestrictedApi"})
public final class ReviewHandlerHolder {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ReviewManager manager;

    public ReviewHandlerHolder(ReviewManager reviewManager) {
        this.manager = reviewManager;
    }
}
