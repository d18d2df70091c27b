/*
 * Checks the update prompt. Given the update info a manager reports, UpdateAvailableLambda shows a
 * dialog whose negative button only closes it and whose positive button starts the immediate
 * update flow. A FakeAppUpdateManager stands in for the store. It is wrapped by delegation so the
 * request code of each started flow is recorded.
 */
package app.form

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import fr.calrevio.player.AppHost
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateAvailableLambdaTest {
    @Test
    fun aReportedUpdateIsAskedForAndOkStartsItsFlow() {
        val activity = AppHost.launch().get()
        // The real manager finds no store here: no dialog.
        assertNull(ShadowDialog.getLatestDialog())

        val fake = FakeAppUpdateManager(activity)
        val requestCodes = mutableListOf<Int>()
        // Delegation forwards every call to the fake; only startUpdateFlowForResult is overridden,
        // to record the request code it receives.
        val manager = object : AppUpdateManager by fake {
            override fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int) =
                fake.startUpdateFlowForResult(info, type, activity, requestCode).also { requestCodes += requestCode }
        }
        // As MainActivity.onCreate joins them.
        fun check(): AlertDialog? {
            manager.appUpdateInfo.addOnSuccessListener(UpdateAvailableLambda(activity, manager))
            AppHost.idle()
            return ShadowDialog.getLatestDialog() as AlertDialog?
        }
        fun answer(button: Int) = check()!!.let {
            it.getButton(button).performClick()
            AppHost.idle()
            assertFalse(it.isShowing)
        }

        // The fake now reports an update. Each answer below checks again and gets a fresh dialog.
        fake.setUpdateAvailable(56)
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(fake.isImmediateFlowVisible)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(fake.isImmediateFlowVisible)
        // Only the positive answer started a flow, and it used request code 10024.
        assertEquals(listOf(10024), requestCodes)
    }
}
