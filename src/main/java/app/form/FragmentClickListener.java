package app.form;

import android.view.View;

/**
 * One listener class serves two buttons of the fragment, chosen by kind.
 */
public final class FragmentClickListener implements View.OnClickListener {
    // 0: hands the page source to the listener to copy, otherwise submits the captcha
    public final int kind;
    public final GameWebViewFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    // Reads the fragment's listener at click time, so a listener set or cleared
                    // after construction is honoured.
                    GameWebViewFragment.Listener listener = fragment.getListener();
                    if (listener != null) {
                        listener.onCopySourceCode(fragment.getSourceCode());
                    }
                    return;
                }
            // Any kind other than 0 falls through to submitCaptcha().
            default:
                {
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
