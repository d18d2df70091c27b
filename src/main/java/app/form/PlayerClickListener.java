/*
 * One click listener class serves every button of the media player view, with kind telling which
 * button it belongs to. On each click it reads the view's current listener and forwards to the
 * matching callback, from profile at 0 to forum at 15, with rules as the fallback. When no
 * listener is set, the click is dropped.
 */
package app.form;

import android.view.View;

import fr.calrevio.player.MediaPlayerView;

public final class PlayerClickListener implements View.OnClickListener {
    // index of the player button this listener is attached to
    public final int kind;
    public final MediaPlayerView playerView;

    @Override
    public final void onClick(View view) {
        // The listener is fetched on each click, not stored at construction, so it reflects
        // whatever the player view holds at that moment and may be null.
        MediaPlayerView.PlayerListener listener = playerView.getListener();
        // Kinds 0 to 15 map one to one onto the callbacks in the order listed; for example, kind
        // 10 calls onMapClicked and kind 14 calls onHeadquarterClicked.
        switch (kind) {
            case 0:
                // Each case checks for null on its own, so a missing listener just ends that click
                // without an error.
                if (listener != null) {
                    listener.onProfileClicked();
                }
                return;
            case 1:
                if (listener != null) {
                    listener.onQuestionsClicked();
                }
                return;
            case 2:
                if (listener != null) {
                    listener.onMissionsClicked();
                }
                return;
            case 3:
                if (listener != null) {
                    listener.onSettingsClicked();
                }
                return;
            case 4:
                if (listener != null) {
                    listener.onChangelogClicked();
                }
                return;
            case 5:
                if (listener != null) {
                    listener.onLogsClicked();
                }
                return;
            case 6:
                if (listener != null) {
                    listener.onContactClicked();
                }
                return;
            case 7:
                if (listener != null) {
                    listener.onDisconnectClicked();
                }
                return;
            case 8:
                if (listener != null) {
                    listener.onEventClicked();
                }
                return;
            case 9:
                if (listener != null) {
                    listener.onBagClicked();
                }
                return;
            case 10:
                if (listener != null) {
                    listener.onMapClicked();
                }
                return;
            case 11:
                if (listener != null) {
                    listener.onMessageClicked();
                }
                return;
            case 12:
                if (listener != null) {
                    listener.onRankingClicked();
                }
                return;
            case 13:
                if (listener != null) {
                    listener.onCompanyClicked();
                }
                return;
            case 14:
                if (listener != null) {
                    listener.onHeadquarterClicked();
                }
                return;
            case 15:
                if (listener != null) {
                    listener.onForumClicked();
                }
                return;
            // Every kind outside 0 to 15, including negative values, goes to the rules entry.
            default:
                if (listener != null) {
                    listener.onRulesClicked();
                }
                return;
        }
    }

    /**
     * The kind passed must match the button's index, because an unexpected value triggers a
     * different action instead of failing.
     */
    public PlayerClickListener(MediaPlayerView playerView, int kind) {
        this.kind = kind;
        this.playerView = playerView;
    }
}
