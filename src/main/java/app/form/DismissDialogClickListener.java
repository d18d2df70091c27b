/*
 * Shared dialog button handlers NOOP and CANCEL whose kind picks a branch, but both branches
 * return immediately. UpdateAvailableLambda uses CANCEL as the negative button of its update
 * dialog.
 */
package app.form;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public static final DismissDialogClickListener NOOP = new DismissDialogClickListener(0);
    public static final DismissDialogClickListener CANCEL = new DismissDialogClickListener(1);
    public final int kind;

    public DismissDialogClickListener(int kind) {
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
