/*
 * Handles the result of a review-info request. On success it launches the in-app review flow on
 * the main activity. On failure it shows a long snackbar on the coordinator view, and the
 * snackbar's action opens the app's store page through a MainClickListener of kind 1.
 */
package app.form;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import fr.calrevio.player.MainActivity;
import fr.calrevio.player.R;

public final class InAppReviewListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager manager;
    public final MainActivity activity;

    @Override
    public final void onComplete(Task<ReviewInfo> request) {
        if (request.isSuccessful()) {
            ReviewInfo info = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(activity, info);
            // The completion callback is empty, so the outcome of the review flow, whether it
            // succeeds or not, is ignored.
            flow.addOnCompleteListener(task -> { });
        } else {
            // review not available: offer to open the store page instead
            Snackbar snackbar = Snackbar.make((CoordinatorLayout) activity.findCachedViewById(R.id.coordinator),
                    R.string.in_app_review_not_available, Snackbar.LENGTH_LONG);
            // Kind 1 makes MainClickListener open the store listing rather than the navigation
            // drawer.
            snackbar.setAction(R.string.in_app_review_not_available_call_to_action, new MainClickListener(activity, 1));
            snackbar.show();
        }
    }

    public InAppReviewListener(ReviewManager manager, MainActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }
}
