/*
 * Shows logged events as rows. The events setter swaps in a whole new list and redraws every row,
 * and each bound row shows the event's formatted date and its message. The list starts empty, so
 * no rows appear until a list is assigned.
 */
package eventviewer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.eventlog.EventLog
import app.util.AppUtils
import fr.calrevio.player.R
import java.util.Date

/**
 * One row per logged event: its date and its message.
 */
class EventAdapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<EventAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.event_date)
        val message: TextView = view.findViewById(R.id.event_message)
    }

    /**
     * Assigning a new list is the only way to change the rows. notifyDataSetChanged rebinds all of
     * them, since no per-item change is worked out.
     */
    var events: List<EventLog> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.event_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = events[position]
        // event.date is taken as epoch milliseconds through Date(Long) and formatted with the
        // row's context.
        holder.date.text = AppUtils.formatDate(Date(event.date), holder.itemView.context)
        holder.message.text = event.message
    }

    override fun getItemCount(): Int = events.size
}
