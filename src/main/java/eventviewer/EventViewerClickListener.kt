package eventviewer

import android.view.View
import fr.calrevio.console.EventViewerActivity

/**
 * Event viewer buttons. kind 0 reverses the order, 1 clears the log, 2 closes the screen.
 */
class EventViewerClickListener(private val activity: EventViewerActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val viewModel = activity.viewModel
        when (kind) {
            0 -> {
                viewModel.ascending = !viewModel.ascending
                viewModel.load(activity)
            }
            // The view model's listener reloads the emptied list.
            1 -> viewModel.repository.clear(activity)
            2 -> activity.finish()
        }
    }
}
