package app.form;

import android.view.View;

/**
 * One listener class serves two buttons of the fragment, chosen by kind.
 */
public final class FragmentClickListener implements View.OnClickListener {
    // 0: forwards the link to the listener, otherwise starts playing
    public final int kind;
    public final GameWebViewFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    // Reads the fragment's listener at click time, so a listener set or cleared
                    // after construction is honoured.
                    GameWebViewFragment fragment = this.fragment;
                    GameWebViewFragment.Listener listener = fragment.getListener();
                    if (listener != null) {
                        listener.onTeamSelected(fragment.getSourceCode());
                    }
                    return;
                }
            // Any kind other than 0 falls through to play().
            default:
                {
                    GameWebViewFragment fragment = this.fragment;
                    fragment.submitCaptcha();
                    return;
                }
        }
    }

    public FragmentClickListener(GameWebViewFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
