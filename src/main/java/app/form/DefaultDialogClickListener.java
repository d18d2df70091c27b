/*
 * Shared dialog button handlers that run no code on click. DEFAULT and ALTERNATE differ only in
 * their kind value, and both branches return at once, so the dialog's own closing is the only
 * effect.
 */
package app.form;

import android.content.DialogInterface;

public final class DefaultDialogClickListener implements DialogInterface.OnClickListener {
    public static final DefaultDialogClickListener DEFAULT = new DefaultDialogClickListener(0);
    public static final DefaultDialogClickListener ALTERNATE = new DefaultDialogClickListener(1);
    public final int kind;

    public DefaultDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // both variants only let the dialog close
        switch (kind) {
            case 0:
                return;
            default:
                return;
        }
    }
}
