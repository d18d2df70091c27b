package app.form;

import android.view.View;

import fr.calrevio.player.MediaPlayerView;

/**
 * One listener class handles all seventeen player buttons, and kind selects which callback fires.
 */
public final class PlayerClickListener implements View.OnClickListener {
    // index of the player button this listener is attached to
    public final int kind;
    public final MediaPlayerView playerView;

    @Override
    public final void onClick(View view) {
        // Read on every click, so the player's current listener receives the event; a null
        // listener makes every click a no-op.
        MediaPlayerView.Listener listener = playerView.listener;
        switch (kind) {
            case 0:
                if (listener != null) {
                    listener.onButton0Clicked();
                }
                return;
            case 1:
                if (listener != null) {
                    listener.onButton1Clicked();
                }
                return;
            case 2:
                if (listener != null) {
                    listener.onButton2Clicked();
                }
                return;
            case 3:
                if (listener != null) {
                    listener.onButton3Clicked();
                }
                return;
            case 4:
                if (listener != null) {
                    listener.onButton4Clicked();
                }
                return;
            case 5:
                if (listener != null) {
                    listener.onButton5Clicked();
                }
                return;
            case 6:
                if (listener != null) {
                    listener.onButton6Clicked();
                }
                return;
            case 7:
                if (listener != null) {
                    listener.onButton7Clicked();
                }
                return;
            case 8:
                if (listener != null) {
                    listener.onButton8Clicked();
                }
                return;
            case 9:
                if (listener != null) {
                    listener.onButton9Clicked();
                }
                return;
            case 10:
                if (listener != null) {
                    listener.onButton10Clicked();
                }
                return;
            case 11:
                if (listener != null) {
                    listener.onButton11Clicked();
                }
                return;
            case 12:
                if (listener != null) {
                    listener.onButton12Clicked();
                }
                return;
            case 13:
                if (listener != null) {
                    listener.onButton13Clicked();
                }
                return;
            case 14:
                if (listener != null) {
                    listener.onButton14Clicked();
                }
                return;
            case 15:
                if (listener != null) {
                    listener.onButton15Clicked();
                }
                return;
            // Every kind outside 0 to 15, including negative values, maps to button 16.
            default:
                if (listener != null) {
                    listener.onButton16Clicked();
                }
                return;
        }
    }

    /**
     * Kind must match the button index the caller wires it to; no range check is done here.
     */
    public PlayerClickListener(MediaPlayerView playerView, int kind) {
        this.kind = kind;
        this.playerView = playerView;
    }
}
