package app.form;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Every editor action triggers play(), not only the done action.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final GameWebViewFragment fragment;

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        GameWebViewFragment fragment = this.fragment;
        // Runs before the action id is checked, so it also fires for events that are reported as
        // not consumed.
        fragment.submitCaptcha();
        // 6 is EditorInfo.IME_ACTION_DONE
        return actionId == 6;
    }

    public EditorActionListener(GameWebViewFragment fragment) {
        this.fragment = fragment;
    }
}
