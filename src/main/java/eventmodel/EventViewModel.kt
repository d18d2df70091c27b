package eventmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.eventlog.EventLog
import app.eventlog.EventLogRepository

/**
 * Holds the logged events for the event viewer, in the order chosen by ascending.
 */
class EventViewModel(@JvmField val repository: EventLogRepository) {

    /** Newest first unless the viewer's reverser flips it */
    @JvmField
    var ascending = false

    @JvmField
    val events = MutableLiveData<List<EventLog>>()

    /** Reloads the list whenever an event is logged or the log is cleared */
    @JvmField
    val eventListener: EventLogRepository.Listener = object : EventLogRepository.Listener {
        override fun onLogged(context: Context) = load(context)

        override fun onCleared(context: Context) = load(context)
    }

    /**
     * Reads the events in the current order; posted, as loggers may call from any thread.
     */
    fun load(context: Context) {
        events.postValue(repository.getEvents(context, ascending))
    }
}
