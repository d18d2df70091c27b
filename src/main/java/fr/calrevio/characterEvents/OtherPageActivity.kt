/*
 * Hosts an OtherWebViewFragment that loads the URL from the launching intent's data and decides
 * which links the page may open. On nord-vs-sud.com, index2.php and index.php finish the activity
 * with result codes 100 and 101, and other paths on that host return false to the fragment. The
 * rules page and all other hosts go to an outside app. A new intent only marks pendingReload, and
 * onResume then replaces the fragment and rebuilds the menu. Back steps through web history first,
 * and the search action loads an event page in the current web view.
 */
package fr.calrevio.characterEvents

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.form.FormClickListener
import fr.calrevio.player.MainActivity
import fr.calrevio.player.R
import webview.OtherWebViewFragment

class OtherPageActivity : AppCompatActivity(), OtherWebViewFragment.Listener {

    private var pendingReload = false

    private fun <T: View> findPageView(id: Int): T? {
        return findViewById(id)
    }
    private fun loadPageFragment() {
        // The title extra is a string resource id, defaulting to R.string.events;
        // onCreateOptionsMenu compares the same extra to decide whether search is shown.
        val title = intent.getIntExtra("CharacterEventsActivity.Title", R.string.events)
        supportActionBar?.title = getString(title)
        val transaction = supportFragmentManager.beginTransaction()
        val pageFragment = OtherWebViewFragment()
        pageFragment.arguments = Bundle().also {
            it.putString("url", intent.data.toString())
        }
        // The class-name tag is how onBackPressed and SearchQueryListener find this fragment
        // again.
        transaction.replace(R.id.content, pageFragment, OtherWebViewFragment::class.java.name)
        transaction.commit()
        // Clearing the flag here means each new intent causes a single reload.
        pendingReload = false
    }

    override fun shouldHandleUri(uri: Uri): Boolean {
        var passToActivity = false
        if (uri.host == "nord-vs-sud.com") {
            // The rules page stays outside the game flow, so like any other host it is handed to
            // an outside app.
            if (uri.path?.contains("/regles/regles.php") == true) {
                passToActivity = true
            }
            else if (uri.path?.contains("/index2.php") == true) {
                this.setResult(100)
                this.finish()
                return true
            }
            else if (uri.path?.contains("/index.php") == true) {
                this.setResult(101)
                this.finish()
                return true
            }
        }
        else {
            passToActivity = true
        }
        if (passToActivity) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // A link that no installed app can open is dropped.
            try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
        }

        return passToActivity
    }

    override fun onReconnectRequested(deepLink: String) {
        // Starts MainActivity with the Action.Login action and the deep link as an extra, then
        // finishes this activity.
        val intent = Intent(this, MainActivity::class.java)
        intent.action = "Action.Login"
        intent.putExtra("Result.DeepLink", deepLink)
        startActivity(intent)

        this.finish()
    }

    override fun onCloseRequested() {
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

    override fun onLoadError() {
    }

    override fun onBackPressed() {
        val webFragment = supportFragmentManager.findFragmentByTag(OtherWebViewFragment::class.java.name) as? OtherWebViewFragment
        // The result of canGoBack decides both whether goBack runs and whether the default back
        // handling is skipped.
        if (webFragment != null && (webFragment.webView.canGoBack().also { if (it) webFragment.webView.goBack() })) return

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.other_page_activity)
        setSupportActionBar(this.findPageView<Toolbar>(R.id.toolbar))
        this.findPageView<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener( FormClickListener(this))

        // Loads only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) { this.loadPageFragment() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.menu_event, menu)

        val search = menu.findItem(R.id.action_search)
        (search.actionView as SearchView).setOnQueryTextListener(SearchQueryListener(search, this))
        // Search is visible only when the title extra is missing or equals R.string.events.
        search.isVisible = intent.getIntExtra("CharacterEventsActivity.Title", R.string.events) == R.string.events
        return true
    }

    override fun onNewIntent(intent: Intent) {
        // Replacing the intent lets loadPageFragment and onCreateOptionsMenu read the new extras;
        // the fragment swap waits until onResume.
        this.intent = intent
        this.pendingReload = true

        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        if (this.pendingReload) {
            this.loadPageFragment()
            this.invalidateOptionsMenu()
        }
    }

    private class SearchQueryListener(
        private val item: MenuItem,
        private val activity: OtherPageActivity
    ) : SearchView.OnQueryTextListener {

        override fun onQueryTextSubmit(query: String): Boolean {
            // The search view is collapsed before the event page is loaded.
            item.collapseActionView()
            val webFragment = activity.supportFragmentManager.findFragmentByTag(OtherWebViewFragment::class.java.name) as? OtherWebViewFragment
            // The query is encoded, so spaces, & and # stay within the parameter.
            webFragment?.webView?.loadUrl("https://nord-vs-sud.com/jeu/evenement.php?infoid=${Uri.encode(query)}")
            return true
        }
        override fun onQueryTextChange(newText: String): Boolean { return true }
    }

}
