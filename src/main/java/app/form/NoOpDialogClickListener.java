package app.form;

import android.content.DialogInterface;

/**
 * Stateless, so the single shared instance is enough.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do, the dialog closes itself
    }
}
