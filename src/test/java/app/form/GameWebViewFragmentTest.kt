package app.form

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.target.TargetDialogFragment
import fr.calrevio.player.AppHost
import fr.calrevio.player.RecordingAnalytics
import fr.calrevio.player.RecordingWebView
import fr.calrevio.player.R
import java.io.ByteArrayOutputStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class, RecordingAnalytics::class], instrumentedPackages = [RecordingAnalytics.PACKAGE])
class GameWebViewFragmentTest {
    /**
     * RecordingWebView is the shadow installed by the Config above, so this cast holds for the web
     * view of any fragment in these tests.
     */
    private val GameWebViewFragment.loaded get() = (shadowOf(webView) as RecordingWebView).loaded
    private fun GameWebViewFragment.send(json: String) {
        // Uri.encode keeps the quotes and braces of the JSON inside a single URL for the client to
        // read back.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "source://" + Uri.encode(json))
        AppHost.idle()
    }
    private fun GameWebViewFragment.finish(url: String) = shadowOf(webView).webViewClient.onPageFinished(webView, url)
    private fun <T : View> GameWebViewFragment.find(id: Int) = requireActivity().findViewById<T>(id)

    @Test
    fun loginLoadsTheGameThenFillsTheFormWithEscapedCredentials() {
        // The quote and backslash in these credentials test the escaping in the injected jQuery,
        // where ' becomes \' and \ becomes \\, as the asserts below expect.
        val f = AppHost.logIn(pseudo = "Je'an", password = """p\w'""")
        // Logging in loads the bare game host first. The credentials are only injected once that
        // page reports finished.
        assertEquals("https://nord-vs-sud.com", f.loaded.last())
        f.finish("https://nord-vs-sud.com")
        assertTrue(f.loaded.last().contains("""('#pseudo').val('Je\'an');"""))
        assertTrue(f.loaded.last().contains("""('#password').val('p\\w\'');"""))
    }

    /** Native graphics, as on a device, so that an undecodable image gives no bitmap. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun captchaIsShownThenValidateOrKeyboardSubmitsEscapedText() {
        val f = AppHost.logIn()
        // A real 6 by 3 PNG, so under native graphics the data URL decodes to an actual drawable.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val captcha = """{"id":"fillCaptcha","captcha":"data:image/png;base64,${Base64.encodeToString(png, Base64.NO_WRAP)}"}"""
        val field = f.find<EditText>(R.id.captchaEditText)
        // Both submit paths, the validate button and the keyboard's Done action, go through the
        // same show, type and submit cycle.
        for (submit in listOf({ f.find<View>(R.id.validate).performClick() }, { field.onEditorAction(EditorInfo.IME_ACTION_DONE) })) {
            // Leftover text, which a newly shown captcha must clear.
            field.setText("old")
            f.send(captcha)
            assertNotNull(f.find<ImageView>(R.id.captcha).drawable)
            assertEquals(View.VISIBLE, f.find<View>(R.id.captchaContainer).visibility)
            assertEquals("", field.text.toString())
            field.setText("""a'b\c""")
            submit()
            // The typed a'b\c comes out as a\'b\\c, and the same script submits the login form.
            assertTrue(f.loaded.last().contains("""[name="captcha"]').val('a\'b\\c');""") && f.loaded.last().contains("('#login').submit();"))
            assertEquals(View.GONE, f.find<View>(R.id.captchaContainer).visibility)
        }
        // A captcha message with an empty image still makes the panel visible again after the
        // submit hid it.
        f.send("""{"id":"fillCaptcha","captcha":""}""")
        assertEquals(View.VISIBLE, f.find<View>(R.id.captchaContainer).visibility)
    }

    @Test
    fun gamePageGetsTheScriptsTheSettingsAsk() {
        val f = AppHost.logIn()
        // scripts clears the record, reports the game page as finished and joins every load that
        // caused, so each call shows the scripts of one page load only.
        fun scripts(): String { f.loaded.clear(); f.finish("https://nord-vs-sud.com/jeu/jouer.php"); return f.loaded.joinToString() }
        // Each change is committed before the next scripts call, so that page load reads it.
        val settings = AppHost.prefs("NvS.Settings").edit()
        var s = scripts()
        // With the default settings, the page gets the source, next-turn and character hooks and
        // the moved content with rosette override false, but no move popup.
        for (id in listOf("onSourceCodeLoaded", "getNextTurnDate", "onCharacterGet", "moveContent();", "moveTableHeight, false)")) assertTrue(id, s.contains(id))
        assertFalse(s.contains("replaceMoveLinksWithPopup"))
        settings.putBoolean("NvS.RosetteMoveOverride", true).commit()
        assertTrue(scripts().contains("moveTableHeight, true)"))
        // Turning the screen override off drops moveContent and adds the badges hook, and the move
        // override adds replaceMoveLinksWithPopup.
        settings.putBoolean("NvS.ScreenOverride", false).putBoolean("NvS.MoveOverride", true).commit()
        s = scripts()
        assertTrue(!s.contains("moveContent") && s.contains("\"onBadgesGet\"") && s.contains("replaceMoveLinksWithPopup"))
    }

    @Test
    fun pageMessagesSaveTheSessionAndFillTheMenu() {
        val f = AppHost.logIn(password = "pw")
        // The next-turn message saves the session: the login pseudo, the password, and the date
        // cut from after the label with its trailing space trimmed.
        f.send("""{"id":"getNextTurnDate","serverDate":"Heure serveur : 12:34:56","nextTurn":"Prochain tour : 01-02-2030 10:00:00 "}""")
        val prefs = AppHost.prefs()
        assertEquals(listOf("Jean", "pw", "01-02-2030 10:00:00"), listOf("NvS.Pseudo", "NvS.Password", "NvS.NextTurn").map { prefs.getString(it, null) })

        f.send("""{"id":"onCharacterGet","team":"sud","name":"Bob","imgSrc":"","headquarterAccess":false}""")
        assertEquals("sud", prefs.getString("NvS.Team", null))
        // The character message sets the analytics user properties. The team sud is sent as south,
        // and this default setup gives display smartphone and override_clicks false.
        assertEquals(mapOf("team" to "south", "display" to "smartphone", "override_clicks" to "false"), RecordingAnalytics.props)
        fun text(id: Int) = f.find<TextView>(id).text.toString()
        assertEquals("Bob", text(R.id.name))
        assertEquals(R.drawable.south_profile, shadowOf(f.find<TextView>(R.id.profile).compoundDrawables[0]).createdFromResId)
        assertEquals(View.GONE, f.find<View>(R.id.headquarter).visibility)
        assertTrue(text(R.id.nextTurn).startsWith("Prochain tour : "))
        // The server time shown is the time from the message, placed after the app's own label.
        assertEquals("Heure du serveur : 12:34:56", text(R.id.serverTime))

        // A badge shows only for non-blank text: "2" shows, while a blank or null badge is hidden.
        f.send("""{"id":"onBadgesGet","profileBadge":"2","messageBadge":" ","companyBadge":null}""")
        assertEquals("2", text(R.id.profileBadge))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.profileBadge, R.id.messageBadge, R.id.companyBadge).map { f.find<View>(it).visibility })
    }

    @Test
    fun targetChoiceMarksTheSelectedAndSelectsThePicked() {
        val f = AppHost.logIn()
        val tag = TargetDialogFragment::class.java.name
        // open sends a target-select message with Bo selected or not, lays out the dialog's list
        // at a fixed size so its rows get bound, and returns both rows.
        fun open(selected: Boolean): List<CheckedTextView> {
            f.send("""{"id":"onTargetSelectClicked","attackSelectName":"cac","options":[{"text":"Ana","value":"7","selected":false},{"text":"Bo","value":"9","selected":$selected}]}""")
            val list = f.childFragmentManager.findFragmentByTag(tag)!!.requireView() as RecyclerView
            // Without measure and layout, the RecyclerView binds no rows and
            // findViewHolderForAdapterPosition returns null.
            list.measure(0, 0); list.layout(0, 0, 500, 1000)
            return (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView as CheckedTextView }
        }
        val rows = open(true)
        assertEquals(listOf("Ana" to false, "Bo" to true), rows.map { it.text.toString() to it.isChecked })
        // Clicking Ana must select option 7 of the select named cac on the page and dismiss the
        // dialog.
        rows[0].performClick()
        AppHost.idle()
        assertTrue(f.loaded.last().contains("""select[name="cac"]>option[value="7"]').attr('selected', true)"""))
        assertNull(f.childFragmentManager.findFragmentByTag(tag))
        // When no option is marked selected, the first row comes up checked.
        assertTrue(open(false)[0].isChecked)
    }
}
