/*
 * Shows a side menu whose icons depend on the team, and sends taps on its items to a
 * PlayerListener. The listener is looked up in onAttach and cleared in onDetach. onViewCreated
 * fills the menu from the fragment arguments, a stored next-turn value and
 * AppConstants.serverTime. Each tap target gets a PlayerClickListener holding this fragment and an
 * integer code. updateBadges writes three badge labels while the fragment is added; otherwise it
 * posts a StringArgsRunnable with the same three values to the main looper.
 */
package fr.calrevio.player

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import app.form.AppConstants
import app.form.PlayerClickListener
import app.form.StringArgsRunnable
import app.util.AppUtils

class MediaPlayerView : Fragment() {
    /**
     * One callback per menu entry, seventeen in all, matching the seventeen click codes 0 to 16
     * set up in onViewCreated.
     */
    interface PlayerListener {
        fun onProfileClicked()
        fun onEventClicked()
        fun onBagClicked()
        fun onMapClicked()
        fun onMessageClicked()
        fun onRankingClicked()
        fun onCompanyClicked()
        fun onHeadquarterClicked()
        fun onForumClicked()
        fun onRulesClicked()
        fun onQuestionsClicked()
        fun onMissionsClicked()
        fun onSettingsClicked()
        fun onChangelogClicked()
        fun onLogsClicked()
        fun onContactClicked()
        fun onDisconnectClicked()
    }

    /**
     * Non-null only between onAttach and onDetach, so any code reading it must allow for null.
     */
    var listener: PlayerListener? = null
    /**
     * Each constant holds eight drawable ids applied as left icons in onViewCreated. The map and
     * ranking icons are the same for both teams; for example North.profileIcon is north_profile
     * and South.profileIcon is south_profile.
     */
    enum class Team(@DrawableRes val profileIcon: Int, @DrawableRes val eventIcon: Int, @DrawableRes val bagIcon: Int, @DrawableRes val mapIcon: Int, @DrawableRes val messageIcon: Int, @DrawableRes val rankingIcon: Int, @DrawableRes val companyIcon: Int, @DrawableRes val headquarterIcon: Int) {
        North(R.drawable.north_profile, R.drawable.north_event, R.drawable.north_bag, R.drawable.map, R.drawable.north_message, R.drawable.ranking, R.drawable.north_company, R.drawable.north_headquarter),
        South(R.drawable.south_profile, R.drawable.south_event, R.drawable.south_bag, R.drawable.map, R.drawable.south_message, R.drawable.ranking, R.drawable.south_company, R.drawable.south_headquarter)
    }

    /**
     * If neither the parent fragment nor the activity implements PlayerListener, the non-null cast
     * on the activity throws and attaching fails.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is the parent fragment if it implements it, otherwise the activity
        listener = parentFragment as? PlayerListener ?: activity as PlayerListener
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.lateral_menu, container, false);

    /**
     * The listener is released before detaching so the host is not held after this fragment leaves
     * it.
     */
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment must be created with an arguments bundle whose team string is "nord" or
        // "sud". A missing bundle or team key throws a null-pointer error, and any other team
        // value throws IllegalArgumentException.
        val arguments = this.arguments!!
        val team = when (val teamName = arguments.getString("LateralMenuFragment.Team")!!) {
            "nord" -> Team.North
            "sud" -> Team.South
            else -> throw IllegalArgumentException("unknown team : $teamName")
        }
        // getBoolean returns false for a missing key, so the headquarter item and its separator
        // stay hidden unless the flag is set to true.
        val visibility = if (arguments.getBoolean("LateralMenuFragment.Headquarter")) VISIBLE else GONE
        this.requireView().findViewById<TextView>(R.id.headquarter).visibility = visibility
        this.requireView().findViewById<View>(R.id.headquarterTopSeparator).visibility = visibility
        this.requireView().findViewById<TextView>(R.id.name).text = arguments.getString("LateralMenuFragment.Name")
        // Glide is bound to the image view itself, and the image URL comes from the arguments.
        Glide.with(requireView().findViewById<ImageView>(R.id.image))
            .load(arguments.getString("LateralMenuFragment.ImageUrl"))
            .into(requireView().findViewById<ImageView>(R.id.image))
        // Reads the stored next-turn string, parses it and formats it as a date. If the preference
        // is absent, or either helper returns null, currentTurn is null and the label below is
        // cleared.
        val currentTurn = view.context.getSharedPreferences( "NvS.Preferences",
            MODE_PRIVATE)
            .getString("NvS.NextTurn", null)
            ?.let { AppUtils.parseDateTime(it) }
            ?.let { AppUtils.formatDate(it, view.context) }
        this.requireView().findViewById<TextView>(R.id.nextTurn).text = currentTurn?.let { view.context.getString(R.string.form_next_turn, currentTurn) }
        // The server time label is cleared whenever AppConstants.serverTime is null.
        this.requireView().findViewById<TextView>(R.id.serverTime).text = AppConstants.serverTime?.let { this.requireView().findViewById<TextView>(R.id.serverTime).resources.getString(R.string.form_server_time, it) }
        // Only the left drawable is set; 0 for top, right and bottom means no icon there.
        this.requireView().findViewById<TextView>(R.id.profile).setCompoundDrawablesWithIntrinsicBounds(team.profileIcon, 0, 0, 0)
        this.requireView().findViewById<TextView>(R.id.event).setCompoundDrawablesWithIntrinsicBounds(team.eventIcon, 0, 0, 0)
        this.requireView().findViewById<TextView>(R.id.bag).setCompoundDrawablesWithIntrinsicBounds(team.bagIcon, 0, 0, 0)
        this.requireView().findViewById<TextView>(R.id.map).setCompoundDrawablesWithIntrinsicBounds(team.mapIcon, 0, 0, 0)
        this.requireView().findViewById<TextView>(R.id.message).setCompoundDrawablesWithIntrinsicBounds(team.messageIcon, 0, 0, 0)
        this.requireView().findViewById<TextView>(R.id.ranking).setCompoundDrawablesWithIntrinsicBounds(team.rankingIcon, 0, 0, 0)
        this.requireView().findViewById<TextView>(R.id.company).setCompoundDrawablesWithIntrinsicBounds(team.companyIcon, 0, 0, 0)
        this.requireView().findViewById<TextView>(R.id.headquarter).setCompoundDrawablesWithIntrinsicBounds(team.headquarterIcon, 0, 0, 0)
        // The click codes do not follow the menu order: profile is 0, questions to contact are 1
        // to 6, disconnect is 7, and event to rules are 8 to 16. Each code is used exactly once.
        // The profile, message and company items take clicks on their containers, which hold the
        // badges, not on their text views.
        this.requireView().findViewById<ConstraintLayout>(R.id.profileContainer).setOnClickListener(PlayerClickListener(this, 0))
        this.requireView().findViewById<TextView>(R.id.event).setOnClickListener(PlayerClickListener(this, 8))
        this.requireView().findViewById<TextView>(R.id.bag).setOnClickListener(PlayerClickListener(this, 9))
        this.requireView().findViewById<TextView>(R.id.map).setOnClickListener(PlayerClickListener(this, 10))
        this.requireView().findViewById<ConstraintLayout>(R.id.messageContainer).setOnClickListener(PlayerClickListener(this, 11))
        this.requireView().findViewById<TextView>(R.id.ranking).setOnClickListener(PlayerClickListener(this, 12))
        this.requireView().findViewById<ConstraintLayout>(R.id.companyContainer).setOnClickListener(PlayerClickListener(this, 13))
        this.requireView().findViewById<TextView>(R.id.headquarter).setOnClickListener(PlayerClickListener(this, 14))
        this.requireView().findViewById<TextView>(R.id.forum).setOnClickListener(PlayerClickListener(this, 15))
        this.requireView().findViewById<TextView>(R.id.rules).setOnClickListener(PlayerClickListener(this, 16))
        this.requireView().findViewById<TextView>(R.id.questions).setOnClickListener(PlayerClickListener(this, 1))
        this.requireView().findViewById<TextView>(R.id.missions).setOnClickListener(PlayerClickListener(this, 2))
        this.requireView().findViewById<TextView>(R.id.settings).setOnClickListener(PlayerClickListener(this, 3))
        this.requireView().findViewById<TextView>(R.id.changelog).setOnClickListener(PlayerClickListener(this, 4))
        this.requireView().findViewById<TextView>(R.id.logs).setOnClickListener(PlayerClickListener(this, 5))
        this.requireView().findViewById<TextView>(R.id.contact).setOnClickListener(PlayerClickListener(this, 6))
        this.requireView().findViewById<AppCompatButton>(R.id.disconnect).setOnClickListener(PlayerClickListener(this, 7))
    }

    /**
     * Each badge gets its text, and it is hidden when the value is null or blank. For example,
     * null, "" and "  " all give GONE, while "3" shows the badge with text 3.
     */
    fun updateBadges(profileBadge: String?, messageBadge: String?, companyBadge: String?) {
        if (this.isAdded) {
            this.requireView().findViewById<TextView>(R.id.messageBadge).text = messageBadge
            this.requireView().findViewById<TextView>(R.id.messageBadge).visibility = if (messageBadge == null || messageBadge.isBlank()) GONE else VISIBLE

            this.requireView().findViewById<TextView>(R.id.profileBadge).text = profileBadge
            this.requireView().findViewById<TextView>(R.id.profileBadge).visibility = if (profileBadge == null || profileBadge.isBlank()) GONE else VISIBLE

            this.requireView().findViewById<TextView>(R.id.companyBadge).text = companyBadge
            this.requireView().findViewById<TextView>(R.id.companyBadge).visibility = if (companyBadge == null || companyBadge.isBlank()) GONE else VISIBLE
        }
        else {
            // When the fragment is not added, no view is touched. Instead a StringArgsRunnable
            // holding this fragment and the three values, in the order profile, message, company,
            // is posted to the main thread.
            Handler(Looper.getMainLooper()).post(StringArgsRunnable(this, profileBadge, messageBadge, companyBadge))
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
