/*
 * Stores a review callback, the owning ReviewManager and a logger tagged OnRequestInstallCallback
 * for the install-request stub base to use; construction only keeps them.
 */
package app.review;

import reviewservice.InstallRequestStubBase;
import reviewservice.ReviewLogger;

import reviewtasks.ReviewCallback;

public final class InstallRequestCallback extends InstallRequestStubBase {
    public final ReviewCallback callback;
    public final ReviewLogger logger;
    public final ReviewManager manager;

    public InstallRequestCallback(ReviewManager reviewManager, ReviewCallback reviewCallback, String str) {
        this.manager = reviewManager;
        this.logger = new ReviewLogger("OnRequestInstallCallback", 0);
        this.callback = reviewCallback;
    }
}
