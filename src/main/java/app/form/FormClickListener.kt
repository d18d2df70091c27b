/*
 * Routes clicks from the login form buttons and the other page toolbar through one
 * View.OnClickListener, choosing the action by an integer kind fixed at construction. The public
 * constructors pair a FormFragment owner with a caller-given kind and an OtherPageActivity owner
 * with kind 2, and onClick casts the owner to the type its kind expects.
 */
package app.form

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import fr.calrevio.characterEvents.OtherPageActivity
import fr.calrevio.player.R

/**
 * Click handler shared by the login form (kind 0: login, kind 1: sign up)
 * and the other page toolbar (kind 2: close the page).
 */
class FormClickListener private constructor(private val kind: Int, private val owner: Any) : View.OnClickListener {
    constructor(owner: FormFragment, kind: Int) : this(kind, owner)
    constructor(owner: OtherPageActivity) : this(2, owner)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = owner as FormFragment
                // The listener is read at click time, so after the fragment detaches it is null
                // and the click only hides the keyboard.
                fragment.listener?.onLogin(fragment.findFormView<EditText>(R.id.formPseudo).text.toString(), fragment.findFormView<EditText>(R.id.formPassword).text.toString())
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
            }
            1 -> {
                val fragment = owner as FormFragment
                fragment.listener?.onSignUp()
            }
            else -> {
                // Any kind other than 0 or 1 lands here and closes the activity with RESULT_OK.
                val activity = owner as OtherPageActivity
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
