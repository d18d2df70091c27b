/*
 * Keyboard action listener that links the captcha text field to the fragment's submitCaptcha.
 */
package app.form;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Only the done action submits the captcha.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final GameWebViewFragment fragment;

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) fragment.submitCaptcha();
        // Returning true only for done marks that action as consumed, so the keyboard's default
        // handling still runs for every other action.
        return actionId == EditorInfo.IME_ACTION_DONE;
    }

    public EditorActionListener(GameWebViewFragment fragment) {
        this.fragment = fragment;
    }
}
