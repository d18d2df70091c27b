/*
 * Receives a result on the given Handler's thread and completes the review callback with null on
 * every delivery.
 */
package app.review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import reviewtasks.ReviewCallback;

public final class ReviewResultReceiver extends ResultReceiver {
    public final ReviewCallback callback;

    public ReviewResultReceiver(Handler handler, ReviewCallback callback) {
        super(handler);
        this.callback = callback;
    }

    public final void onReceiveResult(int resultCode, Bundle resultData) {
        this.callback.setResult(null);
    }
}
