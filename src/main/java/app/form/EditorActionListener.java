package app.form;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Only the done action submits the captcha.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final GameWebViewFragment fragment;

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        GameWebViewFragment fragment = this.fragment;
        // 6 is EditorInfo.IME_ACTION_DONE
        if (actionId == 6) fragment.submitCaptcha();
        return actionId == 6;
    }

    public EditorActionListener(GameWebViewFragment fragment) {
        this.fragment = fragment;
    }
}
