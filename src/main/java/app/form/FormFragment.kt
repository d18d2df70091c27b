/*
 * Shows the login form, fills pseudo and password from the NvS.Preferences shared preferences, and
 * passes login and sign-up clicks to a Listener on the parent fragment or host activity. The
 * listener is bound in onAttach and cleared in onDetach, and FormClickListener reads it only when
 * a button is clicked. Click handlers, the next-turn banner and the initial focus are set again on
 * every resume. All view lookups go through findFormView, which needs the fragment's view to
 * exist.
 */
package app.form

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import app.util.AppUtils
import analytics.AnalyticsHolder
import fr.calrevio.player.R

class FormFragment : Fragment() {
    interface Listener {
        fun onLogin(pseudo: String, password: String)
        fun onSignUp()
    }

    var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Listener wins; otherwise the activity must implement
        // it, or the cast throws ClassCastException at attach time.
        listener = parentFragment as? Listener ?: activity as Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.form_fragment, container, false)
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context

        // When nothing is stored, getString returns null and setText(null) leaves the field empty.
        this.findFormView<EditText>(R.id.formPseudo).setText(context.getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.Pseudo", null))
        this.findFormView<EditText>(R.id.formPassword).setText(context.getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.Password", null))
    }

    override fun onResume() {
        super.onResume()

        this.findFormView<AppCompatButton>(R.id.formLogin).setOnClickListener(FormClickListener(this, 0))
        this.findFormView<AppCompatButton>(R.id.formSignIn).setOnClickListener(FormClickListener(this, 1))
        // A stored NvS.NextTurn value that fails to parse is only logged, and the banner keeps
        // whatever visibility it already had.
        try {
            val context = this.findFormView<TextView>(R.id.formNextTurn).context
            val nextTurn = context.getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.NextTurn", null)
            if (nextTurn != null) {
                // The parsed date is formatted for this context and placed into the form_next_turn
                // string.
                this.findFormView<TextView>(R.id.formNextTurn).text = context.getString(R.string.form_next_turn, AppUtils.formatDate(AppUtils.parseDateTime(nextTurn), context))
                this.findFormView<TextView>(R.id.formNextTurn).visibility = View.VISIBLE
            }
            else {
                this.findFormView<TextView>(R.id.formNextTurn).visibility = View.GONE
            }
        }
        catch (e: Exception) { Log.d("FormFragment", "not parsable date", e) }
        // Focus moves to the login button only when a pseudo is present, for example one filled in
        // onViewCreated.
        if (this.findFormView<EditText>(R.id.formPseudo).text.toString().isNotEmpty()) {
            this.findFormView<AppCompatButton>(R.id.formLogin).requestFocus()
        }
        // Analytics are sent only while the fragment has an activity and AnalyticsHolder holds a
        // wrapper.
        activity?.let {
            AnalyticsHolder.wrapper?.let { wrapper ->
                wrapper.analytics.setCurrentScreen(it, "login", null)
                wrapper.analytics.logEvent("login_display", null)
            }
        }
    }
}

/**
 * Finds a view in the fragment's layout.
 */
fun <T: View> Fragment.findFormView(id: Int): T = this.view!!.findViewById<T>(id)
