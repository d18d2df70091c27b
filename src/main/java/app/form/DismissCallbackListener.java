/*
 * Adapts a Kotlin no-argument function into a dialog dismiss listener, calling it on each
 * dismissal and ignoring which dialog was dismissed.
 */
package app.form;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final Function0<Unit> onDismiss;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        onDismiss.invoke();
    }

    public DismissCallbackListener(Function0<Unit> onDismiss) {
        this.onDismiss = onDismiss;
    }
}
