/*
 * Kotlin callback run with an available update's info. It builds and shows an alert dialog whose
 * OK button starts the immediate update through a kind 0 ReminderDialogListener, and whose Cancel
 * button closes the dialog without further action.
 */
package app.form;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

import fr.calrevio.player.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UpdateAvailableLambda extends Lambda<Unit> implements Function1<AppUpdateInfo, Unit> {
    public final MainActivity activity;
    public final AppUpdateManager updateManager;

    @Override
    public Unit invoke(AppUpdateInfo appUpdateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(fr.calrevio.player.R.string.update_available_dialog_title);
        builder.setMessage(fr.calrevio.player.R.string.update_available_dialog_message);
        builder.setPositiveButton(android.R.string.ok, new ReminderDialogListener(updateManager, activity, appUpdateInfo));
        builder.setNegativeButton(android.R.string.cancel, DismissDialogClickListener.CANCEL);
        builder.show();
        // Unit.INSTANCE is the value a Kotlin function returning Unit must give back; the dialog
        // stays open on its own after show.
        return Unit.INSTANCE;
    }

    public UpdateAvailableLambda(MainActivity activity, AppUpdateManager updateManager) {
        // The arity 1 passed to Lambda matches the single AppUpdateInfo parameter of invoke.
        super(1);
        this.activity = activity;
        this.updateManager = updateManager;
    }
}
