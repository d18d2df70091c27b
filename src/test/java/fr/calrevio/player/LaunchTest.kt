/*
 * Checks that launching MainActivity fills the login form from the pseudo and password saved in
 * preferences.
 */
package fr.calrevio.player

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchShowsTheLoginFormFilledWithTheSavedCredentials() {
        // commit() writes synchronously, so the values are stored before launch reads them.
        AppHost.prefs().edit().putString("NvS.Pseudo", "Jean").putString("NvS.Password", "s3cret").commit()

        val activity = AppHost.launch().get()

        assertEquals("Jean", activity.findViewById<EditText>(R.id.formPseudo).text.toString())
        assertEquals("s3cret", activity.findViewById<EditText>(R.id.formPassword).text.toString())
    }
}
