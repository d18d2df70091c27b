package eventviewer

import androidx.lifecycle.Observer
import app.eventlog.EventLog
import fr.calrevio.console.EventViewerActivity

/**
 * Shows each loaded list of events in the viewer's adapter.
 */
class EventViewerObserver(private val activity: EventViewerActivity) : Observer<List<EventLog>> {
    override fun onChanged(events: List<EventLog>) {
        activity.adapter.events = events
    }
}
