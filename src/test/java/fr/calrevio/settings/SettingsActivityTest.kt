/*
 * Checks that the settings screen shows three boolean settings, saves every toggle to the
 * "NvS.Settings" preferences and reads them back on a new launch. A toggle is made by clicking
 * either the switch itself or its label. The screen also shows the package's version name, and its
 * toolbar navigation button finishes the activity.
 */
package fr.calrevio.settings

import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import fr.calrevio.player.AppHost
import fr.calrevio.player.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val switches = listOf(R.id.moveOverrideSwitch, R.id.moveRosetteOverrideSwitch, R.id.screenOverrideSwitch)

    private fun checked(activity: SettingsActivity) = switches.map { activity.findViewById<SwitchCompat>(it).isChecked }

    @Test
    fun switchesShowAndSaveTheSettingsAndTheNavigationCloses() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Defaults are off, off and on.
        assertEquals(listOf(false, false, true), checked(activity))

        // The first setting is toggled through its switch, the other two through their labels, so
        // both ways are covered.
        activity.findViewById<SwitchCompat>(R.id.moveOverrideSwitch).performClick()
        activity.findViewById<TextView>(R.id.moveRosetteOverrideLabel).performClick()
        activity.findViewById<TextView>(R.id.screenOverrideLabel).performClick()
        val saved = AppHost.prefs("NvS.Settings")
        // Each setting flips from its default: false to true, false to true and true to false.
        assertEquals(listOf(true, true, false), listOf("NvS.MoveOverride", "NvS.RosetteMoveOverride", "NvS.ScreenOverride").map { saved.getBoolean(it, false) })

        val reopened = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // A fresh activity reads the saved values back into its switches.
        assertEquals(listOf(true, true, false), checked(reopened))
        val version = reopened.packageManager.getPackageInfo(reopened.packageName, 0).versionName
        assertEquals("Version $version", reopened.findViewById<TextView>(R.id.appVersion).text.toString())

        // The navigation icon is the toolbar's first ImageButton child; clicking it finishes the
        // activity.
        val toolbar = reopened.findViewById<Toolbar>(R.id.settings_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(reopened.isFinishing)
    }
}
