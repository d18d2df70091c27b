/*
 * Runs the main screen and routes the game's events: a login form and the game web view take turns
 * in the content container, and a side drawer menu opens game pages in OtherPageActivity, the
 * external browser or local screens. The drawer is unlocked only once a character has loaded.
 * Callbacks from GameWebViewFragment, FormFragment and MediaPlayerView drive this flow. Every
 * OtherPageActivity start uses request code 1, so onActivityResult can react to the result codes
 * that screen returns. The "NvS.Preferences" file holds saved credentials, team, next turn text
 * and the last changelog version seen, and pendingUrl carries a deep link from onCreate until
 * onGameLoaded uses it.
 */
package fr.calrevio.player

import analytics.AnalyticsHolder
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.form.DefaultDialogClickListener
import app.form.ActionClickListener
import app.form.DismissCallbackListener
import app.form.DismissDialogClickListener
import app.form.FormFragment
import app.form.GameWebViewFragment
import app.form.InAppReviewListener
import app.form.MainClickListener
import app.form.NoOpDialogClickListener
import app.form.ReminderDialogClickListener
import app.form.ReminderDialogListener
import app.form.UpdateAvailableLambda
import changelog.Changelog
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.review.ReviewManagerFactory
import fr.calrevio.characterEvents.OtherPageActivity
import fr.calrevio.console.EventViewerActivity
import fr.calrevio.settings.SettingsActivity

class MainActivity : AppCompatActivity(), GameWebViewFragment.Listener, FormFragment.Listener, MediaPlayerView.PlayerListener {
    /**
     * Set in onCreate for an "Action.Login" intent; onGameLoaded opens it once the game has loaded
     * and then clears it, so it is used at most once.
     */
    var pendingUrl: String? = null
    @JvmField var currentDialog: AlertDialog? = null
    /**
     * Holds the automatic changelog dialog from onResume, so a resume while that dialog is still
     * visible does not stack a second copy.
     */
    private var changelogDialog: AlertDialog? = null

    /**
     * Delegates straight to findViewById on every call; no lookup result is kept.
     */
    fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * Opens the URL in a new task in whatever app handles browsable VIEW intents; startActivity
     * throws ActivityNotFoundException when no app can.
     */
    fun openInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Lists every entry of Changelog.Versions in one dialog, in iteration order, then closes the
     * drawer; unlike the onResume dialog, it stores no version.
     */
    override fun onChangelogClicked() {
        // Build the dialog
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.changelog_dialog_title)

        val inflater = LayoutInflater.from(this)

        // Load the dialog layout
        val layout = inflater.inflate(R.layout.changelog, null)
        val layoutContent = layout.findViewById<ViewGroup>(R.id.changelog_content)

        for ((version, description) in Changelog.Versions) {
            // Inflated with attachToRoot false so layout params come from layoutContent, while
            // addView below does the attaching.
            val versionLayout = inflater.inflate(R.layout.changelog_version, layoutContent, false)

            // Set version number
            versionLayout.findViewById<TextView>(R.id.changelog_version_title).setText(version)

            // Set version description
            val descriptionLayout = versionLayout.findViewById<ViewGroup>(R.id.changelog_version_message)
            // Changelog.addContent fills this entry's message container from its description.
            Changelog.addContent(inflater, descriptionLayout, description)

            layoutContent.addView(versionLayout)
        }

        dialog.setView(layout)

        dialog.setPositiveButton(android.R.string.ok, NoOpDialogClickListener.INSTANCE)
        dialog.show()

        // The drawer closes right after the dialog is shown, so the dialog stays over the game
        // screen.
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    /**
     * Opens a mail composer through ACTION_SENDTO with a mailto URI, address and subject extras,
     * then closes the drawer.
     */
    override fun onContactClicked() {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.type = "message/rfc822"
        intent.data = Uri.parse("mailto:feedback@game-client.example")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@game-client.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "NVS Player")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    /**
     * The drawer entries below follow the same pattern: open a game page inside OtherPageActivity,
     * pass a title resource under "CharacterEventsActivity.Title", start it with request code 1
     * for onActivityResult, then close the drawer.
     */
    override fun onProfileClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/profil.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_profile)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onCompanyClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/compagnie.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_company)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    /**
     * Replaces the lateral menu with a fresh MediaPlayerView that carries the character's team,
     * name, image URL and headquarter flag.
     */
    override fun onCharacterLoaded(team: String, name: String, imageUrl: String, headquarter: Boolean) {
        // The drawer is unlocked only once a character is known. It starts locked closed, and
        // onDisconnectClicked locks it again.
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED, GravityCompat.START)

        val tr = supportFragmentManager.beginTransaction()
        val fragment = MediaPlayerView()
        fragment.setArguments(Bundle().apply {
            putString("LateralMenuFragment.Team", team)
            putString("LateralMenuFragment.Name", name)
            putString("LateralMenuFragment.ImageUrl", imageUrl)
            putBoolean("LateralMenuFragment.Headquarter", headquarter)
        })
        // The class name is the tag that onBadgesUpdated later uses to find this fragment.
        tr.replace(R.id.lateralMenu, fragment, MediaPlayerView::class.java.name)
        // commitNowAllowingStateLoss runs the replace at once, so the fragment can be found by tag
        // right away, and it does not throw if the state was already saved.
        tr.commitNowAllowingStateLoss()
    }

    /**
     * Passes the badge texts to the menu fragment when it is present, then picks the toolbar icon;
     * a null or blank text means that section has nothing new.
     */
    override fun onBadgesUpdated(profile: String?, messages: String?, company: String?) {
        (supportFragmentManager.findFragmentByTag(MediaPlayerView::class.java.name) as? MediaPlayerView)
            ?.updateBadges(profile, messages, company)

        val hasMessages = !messages.isNullOrBlank()
        val hasProfile = !profile.isNullOrBlank()
        val hasCompany = !company.isNullOrBlank()

        // Pick the menu icon showing which sections have news
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(when {
            // Cases are checked most specific first: all three, then pairs, then singles. For
            // example, messages "2", profile null and company "" give only hasMessages and the
            // message icon.
            hasMessages && hasProfile && hasCompany -> R.drawable.ic_menu_white_24dp_profile_message_company
            hasMessages && hasCompany -> R.drawable.ic_menu_white_24dp_message_company
            hasMessages && hasProfile -> R.drawable.ic_menu_white_24dp_profile_message
            hasProfile && hasCompany -> R.drawable.ic_menu_white_24dp_profile_company
            hasMessages -> R.drawable.ic_menu_white_24dp_message
            hasProfile -> R.drawable.ic_menu_white_24dp_profile
            hasCompany -> R.drawable.ic_menu_white_24dp_company
            else -> R.drawable.ic_menu_white_24dp
        })
    }

    /**
     * Returns to the login form and shows the login error snackbar.
     */
    override fun onSessionExpired() {
        showMainFragment()
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), R.string.login_error, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Shows the updating snackbar and returns to the form. It runs on result code 100 and for game
     * links under /index2.php.
     */
    fun showUpdateNotice() {
        Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), R.string.game_updating, Snackbar.LENGTH_LONG).show()
        showMainFragment()
    }

    /**
     * The form and GameWebViewFragment share R.id.content, so adding one with replace removes the
     * other.
     */
    fun showMainFragment() {
        val existing = supportFragmentManager.findFragmentByTag(FormFragment::class.java.name)
        // A new form is added unless a fragment with this tag exists and is added.
        if (existing == null || !existing.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content, FormFragment().apply { arguments = Bundle() }, FormFragment::class.java.name)
            // commit() is asynchronous, so the form appears after the current callback returns; it
            // throws IllegalStateException if the activity state is already saved.
            transaction.commit()
        }
    }

    /**
     * Opens the game web view with the credentials in its arguments under "pseudo" and "password".
     * When a fragment with this tag is already added, nothing happens and the new credentials are
     * ignored.
     */
    fun showLoginFragment(pseudo: String?, password: String?) {
        val existing = supportFragmentManager.findFragmentByTag(GameWebViewFragment::class.java.name)
        if (existing == null || !existing.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = GameWebViewFragment()
            val args = Bundle()
            args.putString("pseudo", pseudo)
            args.putString("password", password)
            fragment.setArguments(args)
            transaction.replace(R.id.content, fragment, GameWebViewFragment::class.java.name)
            transaction.commit()
        }
    }

    /**
     * Passes the form's two values on as the pseudo and password arguments.
     */
    override fun onLogin(pseudo: String, login: String) {
        showLoginFragment(pseudo, login)
    }

    /**
     * After an automatic re-login, a new turn gets a dialog the user must acknowledge; otherwise a
     * snackbar is shown.
     */
    override fun onAutoLoginFinished(newTurn: Boolean) {
        if (newTurn) {
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(R.string.session_refreshed_new_turn_title)
            dialog.setMessage(R.string.session_refreshed_new_turn_message)
            dialog.setPositiveButton(android.R.string.ok, NoOpDialogClickListener.INSTANCE)
            dialog.show()
        }
        else {
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), R.string.session_refreshed, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Sign-up also uses request code 1, so result 101 from OtherPageActivity leads to the
     * account-created dialog in onActivityResult.
     */
    override fun onSignUp() {
        // Open registering page
        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://nord-vs-sud.com/inscription.php"),
                this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.register_title)
        startActivityForResult(intent, 1)
    }

    /**
     * Uses pendingUrl only when it is an http or https link on the game host, which it opens in
     * OtherPageActivity with the events title. Any other value is dropped, and the field is
     * cleared either way.
     */
    override fun onGameLoaded() {
        pendingUrl?.let {
            val uri = Uri.parse(it)
            if (isGameUri(uri)) {
                val intent = Intent(Intent.ACTION_VIEW, uri, this, OtherPageActivity::class.java)
                intent.putExtra("CharacterEventsActivity.Title", R.string.events)
                startActivityForResult(intent, 1)
            }
        }

        pendingUrl = null
    }

    /**
     * Scheme and host are compared without case, and the host must match exactly, so a subdomain
     * or a null host returns false.
     */
    private fun isGameUri(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase()
        return (scheme == "https" || scheme == "http") && uri.host?.lowercase() == "nord-vs-sud.com"
    }

    override fun onEventClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/evenement.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.events)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    /**
     * Opens the local event log viewer without a request code, so its result is never handled.
     */
    override fun onLogsClicked() {
        startActivity(Intent(this, EventViewerActivity::class.java))
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onBagClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/sac.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_bag)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onMissionsClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/missions.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_missions)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onQuestionsClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/question_anim.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_questions)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onRankingClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/classement.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_ranking)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onMapClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/carte2.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_map)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onMessageClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/messagerie.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_message)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    /**
     * Rules and forum pages go to the external browser instead of OtherPageActivity, and no result
     * comes back from them.
     */
    override fun onRulesClicked() {
        openInBrowser("https://nord-vs-sud.com/regles/regles.php")
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onForumClicked() {
        openInBrowser("https://nord-vs-sud.com/forum/")
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onHeadquarterClicked() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://nord-vs-sud.com/jeu/etat_major.php"), this, OtherPageActivity::class.java)
        intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_headquarter)
        startActivityForResult(intent, 1)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onSettingsClicked() {
        startActivity(Intent(this, SettingsActivity::class.java))
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    /**
     * Returns the screen to its logged-out state: the drawer stays locked closed until the next
     * onCharacterLoaded, and the form replaces the game view.
     */
    override fun onDisconnectClicked() {
        // Removing the navigation icon also removes the notification badges set in
        // onBadgesUpdated.
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(null)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)

        showMainFragment()
    }

    /**
     * Decides where a link clicked in the game web view goes. True means the activity handled it,
     * and false lets the web view load it.
     */
    override fun shouldOverrideUrl(uri: Uri): Boolean {
        // The host is compared exactly and with case, and the scheme is not checked; any other
        // host goes to the external intent at the end.
        if (uri.host == "nord-vs-sud.com") {
            // The rules page on the game host skips these checks and opens externally, as links to
            // other hosts do.
            if ((uri.path?.startsWith("/regles/regles.php")) != true) {
                // Paths are tested in order by prefix. For example, "/jeu/evenement.php?id=3"
                // matches the events branch and opens in OtherPageActivity with the events title.
                if (uri.path?.startsWith("/logout.php") == true) {
                    showMainFragment()
                    return true
                }
                if (uri.path?.startsWith("/jeu/batiment.php") == true) {
                    val intent = Intent(Intent.ACTION_VIEW, uri, this, OtherPageActivity::class.java)
                    intent.putExtra("CharacterEventsActivity.Title", R.string.building)
                    startActivityForResult(intent, 1)
                    return true
                }
                if (uri.path?.startsWith("/jeu/evenement.php") == true) {
                    val intent = Intent(Intent.ACTION_VIEW, uri, this, OtherPageActivity::class.java)
                    intent.putExtra("CharacterEventsActivity.Title", R.string.events)
                    startActivityForResult(intent, 1)
                    return true
                }
                if (uri.path?.startsWith("/jeu/compagnie.php") == true) {
                    val intent = Intent(Intent.ACTION_VIEW, uri, this, OtherPageActivity::class.java)
                    intent.putExtra("CharacterEventsActivity.Title", R.string.lateral_menu_company)
                    startActivityForResult(intent, 1)
                    return true
                }

                // A link to /index2.php is not loaded; the updating notice and the form are shown
                // instead.
                if (uri.path?.startsWith("/index2.php") == true) {
                    showUpdateNotice()
                    return true
                }

                // Any other game page loads inside the web view itself.
                return false
            }
        }

        // Open link in external app
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A link that no installed app can open is dropped.
        try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
        // Returns true even when no app could open the link, so the web view never loads it.
        return true
    }

    /**
     * Only request code 1 is handled here. Result 100 shows the update notice; 101 logs an
     * analytics event, confirms the new account and returns to the form; any other code does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            when (resultCode) {
                100 -> {
                    showUpdateNotice()
                }

                101 -> {
                    // The event is logged only when an analytics wrapper has been set.
                    AnalyticsHolder.wrapper?.let { it.analytics.logEvent("registering_done", null) }

                    // Show a dialog informing about the result
                    val dialog = AlertDialog.Builder(this)
                    dialog.setTitle(R.string.account_created_dialog_title)
                    dialog.setMessage(R.string.account_created_dialog_message)
                    dialog.setPositiveButton(android.R.string.ok, DefaultDialogClickListener.DEFAULT)
                    dialog.show()

                    showMainFragment()
                }
            }
        }

        // super still runs for every result, so fragments that started activities for a result
        // receive theirs.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back on any web view page with history loads the main play page instead of stepping back one
     * page. Only on that page, with no history or with no web view does back behave as usual.
     */
    override fun onBackPressed() {
        // If the webview can go back, return to the game page instead
        val webView = (supportFragmentManager.findFragmentByTag(GameWebViewFragment::class.java.name) as? GameWebViewFragment)?.webView
        if (webView?.canGoBack() == true && webView.url != "https://nord-vs-sud.com/jeu/jouer.php") {
            webView.loadUrl("https://nord-vs-sud.com/jeu/jouer.php")
        }
        else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Build view
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Configure toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Navigation icon taps go to MainClickListener, built with this activity and 0.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(MainClickListener(this, 0))

        // Show the form if first launch
        if (savedInstanceState == null) {
            // Check for saved data reset
            val lastVersion = getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getInt("NvS.LAST_VERSION", 0)
            // Credentials, next turn and team are wiped when the stored version is below 47. The
            // default 0 on a first run also qualifies: 0 or 40 wipe, 50 keeps.
            if (lastVersion != 55 && lastVersion < 47) {
                // commit() writes synchronously, so the removed values are gone before the
                // forced-login check below reads them.
                getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).edit()
                        .remove("NvS.Pseudo")
                        .remove("NvS.Password")
                        .remove("NvS.NextTurn")
                        .remove("NvS.Team")
                        .commit()
            }

            // Check for a forced login with saved credentials
            if (intent.action == "fr.calrevio.player.FORCE_LOGIN") {
                AnalyticsHolder.wrapper?.let { it.analytics.logEvent("reminder_login_click", null) }

                val pseudo = getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.Pseudo", null)
                val password = getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.Password", null)

                // When both saved values exist, the game view opens directly and onCreate returns.
                // That return also skips the drawer lock, the form and the app update check below.
                if (pseudo != null && password != null) {
                    showLoginFragment(pseudo, password)
                    return
                }
            }
            else if (intent.action == "Action.Login") {
                // For a deep link that needs a login, cancel goes to ReminderDialogClickListener
                // and OK only dismisses; the link waits in pendingUrl until onGameLoaded after
                // login.
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(R.string.deeplink_login_required_dialog_title)
                dialog.setMessage(R.string.deeplink_login_required_dialog_message)
                dialog.setNegativeButton(android.R.string.cancel, ReminderDialogClickListener(this))
                dialog.setPositiveButton(android.R.string.ok, DismissDialogClickListener.NOOP)
                dialog.show()

                pendingUrl = intent.getStringExtra("Result.DeepLink")
            }

            // Show the form
            findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)
            // The drawer stays locked closed until onCharacterLoaded unlocks it.
            showMainFragment()
        }

        // Runs on every creation, recreation included. UpdateAvailableLambda receives the update
        // info when the query succeeds, and no failure listener is attached.
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener(UpdateAvailableLambda(this, appUpdateManager))
    }

    /**
     * The visu item is visible only when the stored team is "sud" or "nord"; a missing team hides
     * it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        // Set the visibility of the visu menu item
        val team = getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.Team", null)
        menu.findItem(R.id.action_visu).isVisible = team == "sud" || team == "nord"

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_leave_review -> {
                // The review flow is requested asynchronously, and InAppReviewListener receives
                // the finished request along with the manager and this activity.
                val reviewManager = ReviewManagerFactory.create(applicationContext ?: this)
                val request = reviewManager.requestReviewFlow()
                request.addOnCompleteListener(InAppReviewListener(reviewManager, this))
                true
            }

            R.id.action_visu -> {
                // Team "sud" opens one map page in the browser, and any other stored team opens
                // the other one.
                if (getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.Team", null) == "sud") {
                    openInBrowser("https://south-map.example/")
                }
                else {
                    openInBrowser("https://team-map.example/jeu/visu.php")
                }
                true
            }

            R.id.action_next_turn_reminder -> {
                val nextTurn = getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.NextTurn", null)

                // The reminder dialog is offered only when a next turn text was saved. That text
                // fills the disclaimer, and the validate button hands the inflated view, this
                // activity and the text to ReminderDialogListener.
                val planned = if (nextTurn != null) {
                    val dialog = LayoutInflater.from(this).inflate(R.layout.reminder_dialog, null, false)
                    dialog.findViewById<TextView>(R.id.nextTurn).text = dialog.context.getString(R.string.reminder_dialog_next_turn_disclaimer, nextTurn)

                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.reminder_dialog_title)
                    builder.setView(dialog)
                    builder.setPositiveButton(R.string.reminder_dialog_validate,
                            ReminderDialogListener(dialog, this, nextTurn))
                    builder.setNegativeButton(R.string.reminder_dialog_cancel,
                            ReminderDialogClickListener(this as Activity))
                    builder.show()

                    true
                } else false

                // With no saved next turn, only a snackbar tells the user no reminder is planned.
                if (!planned) {
                    // Show a snackbar notifying the user
                    Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), R.string.reminder_not_planned,
                            Snackbar.LENGTH_LONG).show()
                }

                true
            }

            else -> {
                // Unknown items still go to super, but the result is always reported as handled.
                super.onOptionsItemSelected(item)
                true
            }
        }
    }

    /**
     * Puts the page source on the clipboard as labelled plain text, then shows a snackbar whose
     * action listener gets the saved team, which may be null.
     */
    override fun onCopySourceCode(sourceCode: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("nvs source code", sourceCode))

        val team = getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getString("NvS.Team", null)

        val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), R.string.webview_source_code_copied,
                Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.webview_source_code_copied_action,
                ActionClickListener(this, team))
        snackbar.show()
    }

    override fun onResume() {
        super.onResume()

        // Remove the next turn notification
        NotificationManagerCompat.from(this).cancel(100)

        // The changelog reappears on every resume, unless it is still showing, until its dismiss
        // callback stores 55.
        if (changelogDialog?.isShowing != true && getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).getInt("NvS.LAST_VERSION", 0) != 55) {
            // Shows only the first entry of Changelog.Versions; first() throws if that collection
            // is empty.
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(R.string.changelog_dialog_title)

            val inflater = LayoutInflater.from(this)

            // Load the dialog layout
            val layout = inflater.inflate(R.layout.changelog, null)
            val layoutContent = layout.findViewById<ViewGroup>(R.id.changelog_content)

            // Set the content of the dialog with the current version changelog
            val (version, content) = Changelog.Versions.first()

            val versionLayout = inflater.inflate(R.layout.changelog_version, layoutContent, false)

            // Set version number
            versionLayout.findViewById<TextView>(R.id.changelog_version_title).setText(version)

            // Set version content
            val contentLayout = versionLayout.findViewById<ViewGroup>(R.id.changelog_version_message)
            Changelog.addContent(inflater, contentLayout, content)

            layoutContent.addView(versionLayout)

            dialog.setView(layout)

            dialog.setPositiveButton(android.R.string.ok,
                    DismissDialogClickListener.NOOP)
            // Any dismissal, by OK, back or a tap outside, stores 55 synchronously, so later
            // resumes skip this dialog.
            dialog.setOnDismissListener(DismissCallbackListener {
                getSharedPreferences("NvS.Preferences", Context.MODE_PRIVATE).edit().putInt("NvS.LAST_VERSION", 55).commit()
            })

            // show() returns the dialog, and keeping it lets the isShowing check above see it on
            // the next resume.
            changelogDialog = dialog.show()
        }
    }
}
