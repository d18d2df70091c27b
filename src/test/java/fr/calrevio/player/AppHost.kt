package fr.calrevio.player

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import app.form.GameWebViewFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/** The host's part, as the start does it: content providers, then the launcher intent. */
object AppHost {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun prefs(name: String = "NvS.Preferences") = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Starts the manifest's providers (WorkManager among them). WorkManager's singleton and
     * androidx.startup's record of started components survive between tests: both are reset.
     */
    fun startProviders() {
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    /** Launches MainActivity from the package's launcher intent, the changelog already seen. */
    fun launch(lastVersion: Int = 55): ActivityController<MainActivity> {
        prefs().edit().putInt("NvS.LAST_VERSION", lastVersion).commit()
        startProviders()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return controller
    }

    /** Logs in through the form's Login button; returns the game page that replaces the form. */
    fun logIn(activity: MainActivity = launch().get(), pseudo: String = "Jean", password: String = "s3cret"): GameWebViewFragment {
        activity.findViewById<EditText>(R.id.formPseudo).setText(pseudo)
        activity.findViewById<EditText>(R.id.formPassword).setText(password)
        activity.findViewById<View>(R.id.formLogin).performClick()
        idle()
        return activity.supportFragmentManager.findFragmentByTag(GameWebViewFragment::class.java.name) as GameWebViewFragment
    }

    /** The text of the newest snackbar in the activity's window, if one was shown. */
    fun snackbar(activity: Activity): String? {
        val texts = mutableListOf<TextView>()
        fun walk(view: View) {
            if (view.id == com.google.android.material.R.id.snackbar_text) texts += view as TextView
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts.lastOrNull()?.text?.toString()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
