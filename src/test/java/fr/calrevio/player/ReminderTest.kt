/*
 * Checks the next-turn reminder from end to end: the menu dialog that plans or cancels a
 * WorkManager job, the delay that job waits, the notification it posts, and the forced login that
 * notification opens. Tests put a next-turn time into preferences in the game's format, click
 * through the dialog, and then read WorkManager's stored work, the snackbar and the event log.
 * Calendar helpers compute each expected reminder time from one fixed next turn, and WorkManager's
 * database is queried on its background executor. Analytics calls are captured by
 * RecordingAnalytics so the events can be compared in order.
 */
package fr.calrevio.player

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.eventlog.EventLogRepositoryImpl
import app.form.FormFragment
import app.form.GameWebViewFragment
import fr.calrevio.reminder.notifications
import fr.calrevio.reminder.runReminderWorker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.FutureTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Instrumenting the analytics package is what lets the RecordingAnalytics shadow replace
 * FirebaseAnalytics' calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = [RecordingAnalytics.PACKAGE])
class ReminderTest {
    /**
     * Three days ahead at 01:10:00.000, so every tested offset stays in the future; for a turn on
     * day D+3 at 01:10, two hours before is D+2 at 23:10.
     */
    private val nextTurn = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, 3); set(Calendar.HOUR_OF_DAY, 1); set(Calendar.MINUTE, 10); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /**
     * game builds the stored preference format with dashes, and shown builds the slash format the
     * app displays.
     */
    private fun game(c: Calendar) = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE).format(c.time)
    private fun shown(c: Calendar) = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(c.time)
    /**
     * Works on a clone so nextTurn stays the same for every test.
     */
    private fun before(field: Int, amount: Int) = (nextTurn.clone() as Calendar).apply { add(field, -amount) }

    private fun openReminder(activity: MainActivity): AlertDialog? {
        // Resetting first means a null result proves this click opened no dialog.
        ShadowDialog.reset()
        shadowOf(activity).clickMenuItem(R.id.action_next_turn_reminder)
        AppHost.idle()
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    /** Validates the reminder dialog with a delay in hours (unit 0) or minutes (unit 1). */
    private fun plan(activity: MainActivity, delay: Any, unit: Int): AlertDialog {
        // delay is taken as Any so a test can also pass an empty string as invalid input.
        val dialog = openReminder(activity)!!
        dialog.findViewById<EditText>(R.id.delay)!!.setText(delay.toString())
        dialog.findViewById<Spinner>(R.id.unit)!!.setSelection(unit)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        return dialog
    }

    /** Every reminder work, cancelled ones included. */
    private fun reminders() = WorkManager.getInstance(AppHost.context).getWorkInfosByTag("ReminderWorker").get()

    /** The planned delay, read off the main thread as Room requires. */
    private fun delayOf(work: WorkInfo): Long {
        val wm = WorkManagerImpl.getInstance(AppHost.context)
        // Room refuses main-thread queries, so the query runs as a FutureTask on WorkManager's
        // background executor and get() blocks until it returns.
        return FutureTask { wm.workDatabase.workSpecDao().getWorkSpec(work.id.toString()).initialDelay }
            .also { wm.workTaskExecutor.executeOnBackgroundThread(it) }.get()
    }

    @Test
    fun reminderItemPlansAndCancelsTheReminder() {
        val activity = AppHost.launch().get()
        // With no next turn saved, the item opens no dialog and only reports that nothing is
        // planned.
        assertEquals(null, openReminder(activity))
        assertEquals("Aucun rappel planifié", AppHost.snackbar(activity))

        AppHost.prefs().edit().putString("NvS.NextTurn", game(nextTurn)).commit()
        val dialog = plan(activity, 2, 0)
        // The dialog shows the saved next turn in its stored format.
        assertTrue(dialog.findViewById<TextView>(R.id.nextTurn)!!.text.contains(game(nextTurn)))

        val planned = before(Calendar.HOUR_OF_DAY, 2)
        assertEquals("Rappel planifié pour le ${shown(planned)}", AppHost.snackbar(activity))
        val work = reminders().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The delay is compared with one minute of slack, since the worker's delay and this check
        // read the clock at different moments.
        assertEquals((planned.timeInMillis - System.currentTimeMillis()).toDouble(), delayOf(work).toDouble(), 60_000.0)
        assertTrue(EventLogRepositoryImpl.INSTANCE.getEvents(activity, true)
            .any { it.message == "ReminderWorker - scheduling at ${shown(planned)}" })

        // The negative button cancels the planned work, which stays in WorkManager as CANCELLED.
        openReminder(activity)!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.idle()
        assertEquals("Aucun rappel planifié", AppHost.snackbar(activity))
        assertEquals(WorkInfo.State.CANCELLED, reminders().single().state)
        plan(activity, "", 0)
        assertEquals(activity.getString(R.string.reminder_invalid_delay), AppHost.snackbar(activity))
        // An empty delay is rejected without enqueuing, so the one cancelled work is still the
        // only one.
        assertEquals(1, reminders().size)
    }

    @Test
    fun planningTwiceLeavesOneReminderAtTheMinutesBeforeTheTurn() {
        AppHost.prefs().edit().putString("NvS.NextTurn", game(nextTurn)).commit()
        val activity = AppHost.launch().get()
        plan(activity, 2, 0)
        plan(activity, 15, 1)

        val planned = before(Calendar.MINUTE, 15)
        assertEquals("Rappel planifié pour le ${shown(planned)}", AppHost.snackbar(activity))
        // reminders() includes cancelled work, so filtering on ENQUEUED shows that the second plan
        // leaves one pending reminder, 15 minutes before the turn.
        val pending = reminders().single { it.state == WorkInfo.State.ENQUEUED }
        assertEquals((planned.timeInMillis - System.currentTimeMillis()).toDouble(), delayOf(pending).toDouble(), 60_000.0)
    }

    @Test
    fun theNotificationOpensAForcedLoginWithTheSavedCredentials() {
        RecordingAnalytics.events.clear()
        AppHost.prefs().edit().putString("NvS.Pseudo", "Jean").putString("NvS.Password", "s3cret")
            .putString("NvS.NextTurn", game(nextTurn)).putInt("NvS.LAST_VERSION", 55).commit()
        AppHost.startProviders()
        runReminderWorker()
        AppHost.idle()
        // Notification 100's content intent is read back from its PendingIntent to replay a tap on
        // it.
        val intent = shadowOf(shadowOf(notifications()).getNotification(100).contentIntent).savedIntent

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        AppHost.idle()
        val fragments = activity.supportFragmentManager
        val webView = (fragments.findFragmentByTag(GameWebViewFragment::class.java.name) as GameWebViewFragment).webView
        assertEquals("https://nord-vs-sud.com", shadowOf(webView).lastLoadedUrl)
        // Finishing the page triggers the login script, which then becomes the last loaded URL and
        // carries the saved pseudo and password.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://nord-vs-sud.com")
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("\$('#pseudo').val('Jean');\n    \$('#password').val('s3cret');"))
        assertNull(fragments.findFragmentByTag(FormFragment::class.java.name))
        assertNull(shadowOf(notifications()).getNotification(100))
        // Showing the notification and opening it record these two events, in this order.
        assertEquals(listOf("reminder_display", "reminder_login_click"), RecordingAnalytics.events)

        AppHost.prefs().edit().remove("NvS.Password").commit()
        // The same notification intent with no saved password falls back to the login form.
        val noCredentials = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        AppHost.idle()
        assertNotNull(noCredentials.supportFragmentManager.findFragmentByTag(FormFragment::class.java.name))
    }

    @Test
    fun nextTurnShowsThroughDateFormatInTheFormAndTheLateralMenu() {
        // A stored "07-03-2031 21:05:09" is shown as "07/03/2031 21:05:09" after the "Prochain
        // tour : " prefix.
        AppHost.prefs().edit().putString("NvS.NextTurn", "07-03-2031 21:05:09").commit()
        val launched = AppHost.launch()
        val activity = launched.get()
        val line = activity.findViewById<TextView>(R.id.formNextTurn)
        assertEquals("Prochain tour : 07/03/2031 21:05:09", line.text.toString())
        assertEquals(View.VISIBLE, line.visibility)
        // After a character is loaded, the lateral menu's nextTurn view shows the same line.
        activity.onCharacterLoaded("nord", "Jean", "", false)
        AppHost.idle()
        assertEquals("Prochain tour : 07/03/2031 21:05:09", activity.findViewById<TextView>(R.id.nextTurn).text.toString())

        AppHost.prefs().edit().putString("NvS.NextTurn", "demain 21h").commit()
        launched.pause().resume()
        // Unparsable text is only logged by FormFragment when resuming.
        assertTrue(ShadowLog.getLogsForTag("FormFragment").any { it.msg == "not parsable date" })
        AppHost.prefs().edit().remove("NvS.NextTurn").commit()
        launched.pause().resume()
        // With no next turn saved, the form line is hidden.
        assertEquals(View.GONE, line.visibility)
    }
}
