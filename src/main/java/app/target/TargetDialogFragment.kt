/*
 * Shows a list of TargetOption values in an AlertDialog and hands the tapped option, together with
 * the name from its arguments, to a listener on the parent fragment or host activity. onCreate
 * reads the arguments, onCreateDialog inflates the RecyclerView and sets it as the dialog content,
 * and onViewCreated gives that view its adapter. The view reference is dropped in onDestroyView
 * and the listener in onDetach.
 */
package app.target

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.TargetOptionAdapter
import fr.calrevio.player.R

/**
 * The dialog fragment that display target selection
 */
class TargetDialogFragment : AppCompatDialogFragment() {

    /**
     * Interface for events raised by the dialog to its contexts
     */
    interface TargetDialogListener {
        fun onTargetSelected(name: String, option: TargetOption)
    }

    /**
     * The listener for selection events raised by the dialog
     */
    var listener: TargetDialogListener? = null

    /**
     * Name given in the arguments, passed back with the selected option
     */
    private lateinit var targetName: String

    /**
     * The list of targets to display
     */
    private lateinit var targets: List<TargetOption>

    /**
     * The recycler view that display options
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment implementing the interface takes precedence; otherwise the activity
        // must implement it, or the cast throws.
        listener = parentFragment as? TargetDialogListener ?: activity as TargetDialogListener
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        // The root of target_dialog must be a RecyclerView, or this cast throws.
        recyclerView = LayoutInflater.from(context).inflate(R.layout.target_dialog, null) as RecyclerView

        val builder = AlertDialog.Builder(context, R.style.TargetDialog)
        builder.setView(recyclerView)

        return builder.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments must be set before the fragment is created, or the !! throws; a missing
        // name becomes an empty string.
        targetName = arguments!!.getString("TargetDialog.name", "")!!
        // Missing targets give an empty list, so the adapter never receives null.
        targets = arguments!!.getParcelableArrayList("TargetDialog.targets") ?: ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns the RecyclerView built in onCreateDialog, so onViewCreated configures that same
        // view.
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
            recyclerView.adapter = TargetOptionAdapter(targets) { option ->
                listener?.onTargetSelected(targetName, option)

                // Dismisses right after notifying, so one tap reports one option and closes the
                // dialog.
                this.dismiss()
            }
        }
    }

    override fun onDestroyView() {
        recyclerView = null

        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null

        super.onDetach()
    }
}
