/*
 * Stores the profile, message and company badge strings with a target, to be applied later as a
 * Runnable. The fragment form looks up the fragment's listener at run time and skips the update
 * when it is null. The player view form calls updateBadges directly.
 */
package app.form;

import fr.calrevio.player.MediaPlayerView;

/**
 * Defers the three badges to either a fragment listener or a player view, so they can be
 * posted to another thread.
 */
public final class StringArgsRunnable implements Runnable {
    // 0: target is a GameWebViewFragment, 1: target is a MediaPlayerView
    public final int kind;
    public final Object target;
    public final String profileBadge;
    public final String messageBadge;
    public final String companyBadge;

    @Override
    public final void run() {
        // Kind is fixed by the constructor used, so the cast in each branch always matches the
        // stored target type.
        switch (kind) {
            case 0:
                {
                    GameWebViewFragment fragment = (GameWebViewFragment) this.target;
                    GameWebViewFragment.Listener listener = fragment.getListener();
                    if (listener != null) {
                        listener.onBadgesUpdated(profileBadge, messageBadge, companyBadge);
                    }
                    return;
                }
            default:
                {
                    MediaPlayerView playerView = (MediaPlayerView) this.target;
                    // There is no null check here; the player view receives the three badge
                    // strings as given, including any nulls.
                    playerView.updateBadges(profileBadge, messageBadge, companyBadge);
                    return;
                }
        }
    }

    public StringArgsRunnable(GameWebViewFragment target, String profileBadge, String messageBadge, String companyBadge) {
        kind = 0;
        this.target = target;
        this.profileBadge = profileBadge;
        this.messageBadge = messageBadge;
        this.companyBadge = companyBadge;
    }

    public StringArgsRunnable(MediaPlayerView target, String profileBadge, String messageBadge, String companyBadge) {
        kind = 1;
        this.target = target;
        this.profileBadge = profileBadge;
        this.messageBadge = messageBadge;
        this.companyBadge = companyBadge;
    }
}
