/*
 * Checks the event log from end to end. A page start seen by the logged-in web view must be
 * written to the shared repository and announced once to its listeners. The table must keep only
 * its newest 1024 rows and ignore a second insert at a date already stored.
 */
package app.eventlog

import android.content.Context
import fr.calrevio.player.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventLogTest {
    @Test
    fun pageStartedIsLoggedToTheDatabaseAndListenersHearOfIt() {
        val fragment = AppHost.logIn()
        var heard = 0
        val listener = object : EventLogRepository.Listener {
            override fun onLogged(context: Context) { heard++ }
            override fun onCleared(context: Context) {}
        }
        // The listener is removed in finally, so the shared INSTANCE no longer holds it once the
        // test ends, even if the call fails.
        EventLogRepositoryImpl.INSTANCE.addListener(listener)
        try {
            shadowOf(fragment.webView).webViewClient
                .onPageStarted(fragment.webView, "https://nord-vs-sud.com/jeu/jouer.php", null)
        } finally {
            EventLogRepositoryImpl.INSTANCE.removeListener(listener)
        }

        assertEquals(1, heard)
        assertEquals(listOf("WebViewFragment - onPageStarted : https://nord-vs-sud.com/jeu/jouer.php"),
            EventLogRepositoryImpl.INSTANCE.getEvents(AppHost.context, false).map { it.message })
    }

    @Test
    fun tableKeepsTheNewest1024RowsAndIgnoresASecondEventInTheSameMillisecond() {
        EventDatabase(AppHost.context).use { db ->
            for (date in 1L..1025L) db.insert(date, "e$date")
            db.insert(1025L, "same millisecond")
        }

        // Read in ascending order: 1025 dated rows went in and the oldest, date 1, was dropped, so
        // the rows run from 2 to 1025. The repeated date 1025 keeps its first message.
        val events = EventLogRepositoryImpl.INSTANCE.getEvents(AppHost.context, true)
        assertEquals(1024, events.size)
        assertEquals(EventLog(2L, "e2"), events.first())
        assertEquals(EventLog(1025L, "e1025"), events.last())
    }
}
