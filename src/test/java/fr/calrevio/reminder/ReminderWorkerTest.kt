/*
 * Runs ReminderWorker the way WorkManager would, by building WorkerParameters from the live
 * WorkManagerImpl and asking its worker factory for the worker, then calls doWork directly on the
 * test thread. The test checks both outcomes: failure when no next turn is saved, and success with
 * a notification posted on the main thread. That notification's channel, text and content intent
 * lead to MainActivity's forced login.
 */
package fr.calrevio.reminder

import android.app.NotificationManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import fr.calrevio.player.AppHost
import fr.calrevio.player.MainActivity
import fr.calrevio.player.RecordingAnalytics
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Builds ReminderWorker through WorkManager's worker factory, as WorkManager does, and runs its work. */
internal fun runReminderWorker(): ListenableWorker.Result {
    val wm = WorkManagerImpl.getInstance(AppHost.context)
    // A fresh random id, empty input data, no tags and run attempt 0, with executors and updaters
    // taken from the same WorkManagerImpl that runs the app's work.
    val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
        wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
        WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
        WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
    // Going through the configured factory uses whatever factory the app set up, with default
    // reflection as the fallback.
    val worker = wm.configuration.workerFactory
        .createWorkerWithDefaultFallback(AppHost.context, ReminderWorker::class.java.name, params) as ReminderWorker
    return worker.doWork()
}

/**
 * Shared with ReminderTest so both read notifications from the same system service.
 */
internal fun notifications() = AppHost.context.getSystemService(NotificationManager::class.java)

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = [RecordingAnalytics.PACKAGE])
class ReminderWorkerTest {
    @Test
    fun workerPostsTheNextTurnNotificationThatOpensAForcedLogin() {
        RecordingAnalytics.events.clear()
        AppHost.startProviders()
        // Without a saved next turn the worker fails, posts nothing and logs no analytics event.
        assertEquals(ListenableWorker.Result.failure(), runReminderWorker())
        AppHost.idle()
        assertNull(shadowOf(notifications()).getNotification(100))
        assertEquals(emptyList<String>(), RecordingAnalytics.events)

        AppHost.prefs().edit().putString("NvS.NextTurn", "07-03-2031 21:05:09").commit()
        assertEquals(ListenableWorker.Result.success(), runReminderWorker())
        assertNull(shadowOf(notifications()).getNotification(100)) // posted on the main thread, not yet run
        AppHost.idle()

        val notification = shadowOf(notifications()).getNotification(100)
        assertNotNull(notifications().getNotificationChannel("NVS.Reminder"))
        assertEquals("NVS.Reminder", notification.channelId)
        // The text repeats the stored date in its stored dash format, unlike the slash format of
        // the app's menus.
        assertEquals("Le prochain tour commence le 07-03-2031 21:05:09", shadowOf(notification).contentText)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("fr.calrevio.player.FORCE_LOGIN", intent.action)
        // Only the display event is recorded; the login click event comes later, when the
        // notification is opened.
        assertEquals(listOf("reminder_display"), RecordingAnalytics.events)
    }
}
