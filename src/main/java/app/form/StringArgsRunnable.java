package app.form;

import fr.calrevio.player.MediaPlayerView;

/**
 * Defers a three-string message to either a fragment listener or a player view, so it can be
 * posted to another thread.
 */
public final class StringArgsRunnable implements Runnable {
    // 0: target is a GameWebViewFragment, 1: target is a MediaPlayerView
    public final int kind;
    public final Object target;
    public final String first;
    public final String second;
    public final String third;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    // The cast holds because only the fragment constructor sets kind to 0.
                    GameWebViewFragment fragment = (GameWebViewFragment) this.target;
                    String first = this.first;
                    String second = this.second;
                    String third = this.third;
                    GameWebViewFragment.Listener listener = fragment.getListener();
                    // With no listener attached the message is dropped silently.
                    if (listener != null) {
                        listener.onBadgesUpdated(first, second, third);
                    }
                    return;
                }
            default:
                {
                    // Any kind other than 0 is treated as a player view, which only the second
                    // constructor sets.
                    MediaPlayerView playerView = (MediaPlayerView) this.target;
                    String first = this.first;
                    String second = this.second;
                    String third = this.third;
                    playerView.updateBadges(first, second, third);
                    return;
                }
        }
    }

    public StringArgsRunnable(GameWebViewFragment target, String first, String second, String third) {
        kind = 0;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public StringArgsRunnable(MediaPlayerView target, String first, String second, String third) {
        kind = 1;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
