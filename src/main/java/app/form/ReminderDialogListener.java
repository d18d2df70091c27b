/*
 * Positive-button handler for two dialogs. The update form starts an immediate Play app update.
 * The reminder form reads a delay and a unit from the dialog view and schedules a one-time
 * ReminderWorker that many hours or minutes before the next turn, then reports the planned time in
 * a snackbar. Each constructor fixes kind and what the three untyped fields hold.
 */
package app.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import fr.calrevio.player.MainActivity;
import fr.calrevio.player.R;
import fr.calrevio.reminder.ReminderWorker;

import app.eventlog.EventLogRepositoryImpl;
import app.util.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class ReminderDialogListener implements DialogInterface.OnClickListener {
    // 0: starts the app update flow, 1: schedules the turn reminder
    public final int kind;
    public final Object target;
    public final Object activity;
    public final Object argument;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                {
                    AppUpdateManager updateManager = (AppUpdateManager) this.target;
                    MainActivity activity = (MainActivity) this.activity;
                    AppUpdateInfo appUpdateInfo = (AppUpdateInfo) this.argument;
                    try {
                        // Request code 10024 identifies this flow in the activity's result
                        // callback. A failed send is wrapped in an IllegalStateException and
                        // propagates out of the click.
                        updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 10024);
                    } catch (IntentSender.SendIntentException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            default:
                {
                    View dialogView = (View) this.target;
                    Activity activity = (Activity) this.activity;
                    String nextTurn = (String) this.argument;
                    int amount;
                    try {
                        // Integer.parseInt accepts a leading minus sign, so a delay of -15 parses
                        // and moves the reminder 15 units after the turn instead of before it.
                        amount = Integer.parseInt(((TextView) dialogView.findViewById(R.id.delay)).getText().toString());
                    } catch (NumberFormatException e) {
                        // An empty or non-integer delay plans nothing and says so.
                        Snackbar.make(activity.findViewById(R.id.coordinator), activity.getString(R.string.reminder_invalid_delay), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    int unit = ((Spinner) dialogView.findViewById(R.id.unit)).getSelectedItemPosition();
                    Calendar calendar = Calendar.getInstance();
                    // The calendar starts at the parsed next-turn time and is then shifted
                    // backwards by the chosen amount.
                    calendar.setTime(AppUtils.parseDateTime(nextTurn));
                    // position 0 is hours, position 1 is minutes before the next turn
                    if (unit != 0) {
                        // Any spinner position other than 0 or 1, including -1 when nothing is
                        // selected, ends the click with no scheduling and no message.
                        if (unit != 1) {
                            return;
                        }
                        // For example a 21:00 turn with delay 15 gives 20:45.
                        calendar.add(Calendar.MINUTE, -amount);
                    } else {
                        // A delay of 2 moves a 21:00 turn to 19:00.
                        calendar.add(Calendar.HOUR, -amount);
                    }
                    Date time = calendar.getTime();
                    // Cancelling by tag before enqueueing means a new plan replaces the previous
                    // reminder instead of adding a second one.
                    WorkManager.getInstance(activity).cancelAllWorkByTag("ReminderWorker");
                    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ReminderWorker.class);
                    // The delay is the target time minus now, in milliseconds. For a 20:45
                    // reminder at 20:00 this is 2,700,000; a target already in the past gives a
                    // negative value.
                    long delay = time.getTime() - new Date().getTime();
                    builder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
                    builder.addTag("ReminderWorker");
                    OneTimeWorkRequest request = builder.build();
                    WorkManager.getInstance(activity).enqueue(request);
                    // The event log records the moment through formatDate, while the snackbar
                    // shows the same moment through formatCalendar.
                    EventLogRepositoryImpl.INSTANCE.log(activity, "ReminderWorker - scheduling at " + AppUtils.formatDate(time, activity));
                    Snackbar.make(activity.findViewById(R.id.coordinator),
                            activity.getString(R.string.reminder_planned, AppUtils.formatCalendar(calendar, activity)), Snackbar.LENGTH_LONG).show();
                    return;
                }
        }
    }

    public ReminderDialogListener(View target, Activity activity, String argument) {
        kind = 1;
        this.target = target;
        this.activity = activity;
        this.argument = argument;
    }

    public ReminderDialogListener(AppUpdateManager target, MainActivity activity, AppUpdateInfo argument) {
        kind = 0;
        this.target = target;
        this.activity = activity;
        this.argument = argument;
    }
}
