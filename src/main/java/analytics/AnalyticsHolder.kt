package analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Holds the analytics instance for the whole app; it stays null until the application calls init.
 */
object AnalyticsHolder {
    @JvmStatic
    var wrapper: AnalyticsWrapper? = null

    @JvmStatic
    fun init(context: Context) {
        wrapper = AnalyticsWrapper(FirebaseAnalytics.getInstance(context))
    }
}

class AnalyticsWrapper(val analytics: FirebaseAnalytics)
