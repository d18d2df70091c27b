/*
 * Dialog button handler for two reminder actions, chosen by the constructor. The MainActivity form
 * clears the activity's current dialog, and the plain Activity form cancels the reminder. Overload
 * resolution uses the argument's static type, so an expression typed as MainActivity gets kind 0.
 */
package app.form;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.work.WorkManager;

import com.google.android.material.snackbar.Snackbar;

import fr.calrevio.player.MainActivity;
import fr.calrevio.player.R;

public final class ReminderDialogClickListener implements DialogInterface.OnClickListener {
    // 0: clears the main activity's dialog, 1: cancels the planned reminder
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                {
                    MainActivity activity = (MainActivity) this.target;
                    activity.currentDialog = null;
                    return;
                }
            default:
                {
                    Activity activity = (Activity) this.target;
                    // The snackbar is shown first. Cancelling then removes every work item tagged
                    // ReminderWorker, the same tag that ReminderDialogListener uses when
                    // scheduling.
                    Snackbar.make(activity.findViewById(R.id.coordinator), activity.getString(R.string.reminder_not_planned), Snackbar.LENGTH_LONG).show();
                    WorkManager.getInstance(activity).cancelAllWorkByTag("ReminderWorker");
                    return;
                }
        }
    }

    public ReminderDialogClickListener(Activity target) {
        kind = 1;
        this.target = target;
    }

    public ReminderDialogClickListener(MainActivity target) {
        kind = 0;
        this.target = target;
    }
}
