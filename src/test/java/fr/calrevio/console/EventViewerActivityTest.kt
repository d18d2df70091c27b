/*
 * Tests the event-log viewer opened from the lateral menu's logs entry. Events come from two
 * sources: rows written straight to EventDatabase before opening, and messages sent through the
 * EventLogRepositoryImpl singleton while the viewer is open. The rows helper forces a layout pass
 * so the RecyclerView binds its rows, then reads each row's date and message. Calling pause on the
 * controller must stop the viewer from taking further logged events.
 */
package fr.calrevio.console

import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.eventlog.EventDatabase
import app.eventlog.EventLogRepositoryImpl
import fr.calrevio.player.AppHost
import fr.calrevio.player.R
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class EventViewerActivityTest {
    /** Opens the viewer as the lateral menu's logs entry does. */
    private fun openFromMenu(): ActivityController<EventViewerActivity> {
        // Launches the app as AppHost does and loads a character before using the drawer.
        val main = AppHost.launch().get()
        main.onCharacterLoaded("nord", "Jean", "https://nord-vs-sud.com/perso.gif", false)
        // false opens the drawer without animation, so the entry can be clicked at once.
        main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.logs).performClick()
        // The viewer is built from the intent the menu click started, exactly as the system would
        // receive it.
        val controller = Robolectric.buildActivity(EventViewerActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        AppHost.idle()
        return controller
    }

    /** The rows on screen, each as "date | message". */
    private fun rows(viewer: EventViewerActivity): List<String> {
        // Drains the looper first so pending adapter updates reach the list before it is measured.
        AppHost.idle()
        val list = viewer.findViewById<RecyclerView>(R.id.event_viewer_fragment_list)
        // Robolectric performs no layout on its own, and a RecyclerView binds rows only during
        // layout. A fixed screen-sized measure and layout makes it create its children; only rows
        // that fit are counted, which is enough for a handful of events.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.event_date).text.toString() + " | " + it.findViewById<TextView>(R.id.event_message).text
        }
    }

    @Test
    fun logsEntryListsEventsNewestFirstTheReverserFlipsAndTheToolbarCloses() {
        // A fixed local time with nonzero seconds, so the expected strings check the
        // day/month/year hour:minute:second format.
        val date = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 14, 7, 9) }.timeInMillis
        // The second event is 60_000 ms, one minute, later, so it has the newer timestamp; use
        // closes the database before the viewer opens it.
        EventDatabase(AppHost.context).use { it.insert(date, "first"); it.insert(date + 60_000, "second") }

        val controller = openFromMenu()
        val viewer = controller.get()
        // Newest first by default.
        assertEquals(listOf("05/03/2024 14:08:09 | second", "05/03/2024 14:07:09 | first"), rows(viewer))

        viewer.findViewById<View>(R.id.event_viewer_fragment_reverser).performClick()
        assertEquals(listOf("05/03/2024 14:07:09 | first", "05/03/2024 14:08:09 | second"), rows(viewer))

        val toolbar = viewer.findViewById<Toolbar>(R.id.event_viewer_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun loggedEventsAppearWhileOpenTheClearerEmptiesAndLeavingStopsListening() {
        val controller = openFromMenu()
        val viewer = controller.get()
        // Logged while the viewer is open, so it must show without reopening; only the message is
        // compared because the date is the current time.
        EventLogRepositoryImpl.INSTANCE.log(viewer, "live")
        assertEquals(listOf("live"), rows(viewer).map { it.substringAfter(" | ") })

        viewer.findViewById<View>(R.id.event_viewer_fragment_clearer).performClick()
        assertEquals(emptyList<String>(), rows(viewer))

        // After pause the viewer must no longer listen, so an event logged now must not show even
        // though the list is read again.
        controller.pause()
        EventLogRepositoryImpl.INSTANCE.log(viewer, "after leaving")
        assertEquals(emptyList<String>(), rows(viewer))
    }
}
