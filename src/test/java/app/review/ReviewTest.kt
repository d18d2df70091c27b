/*
 * Checks the in-app review classes. A ReviewInfo read from a parcel must equal, hash and print
 * like an AutoReviewInfo with the same pending intent and no-op flag. The manager makes a service
 * connector only when the Play Store package is installed. The converter gives null, the local
 * interface, or a proxy for a remote binder. The result receiver must reach its callback exactly
 * once.
 */
package app.review

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.*
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.google.android.play.core.review.ReviewInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import reviewservice.*
import reviewtasks.ReviewCallback

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    private val ctx = getApplicationContext<Context>()

    @Test
    fun reviewInfoRoundTripsAndComparesByIntentAndNoOp() {
        val pi = PendingIntent.getActivity(ctx, 0, Intent("review"), PendingIntent.FLAG_IMMUTABLE)
        // The layout the creator reads: the pending intent, then 1 for a true no-op flag. The
        // position is rewound so reading starts at the front.
        val p = Parcel.obtain().apply { writeParcelable(pi, 0); writeInt(1); setDataPosition(0) }
        val info = ReviewInfoCreator().createFromParcel(p) as ReviewInfo
        val same = AutoReviewInfo(pi, true)
        assertEquals(listOf(same, same.hashCode()), listOf(info, info.hashCode()))
        // Equality holds with any ReviewInfo that gives the same a() and b(), not only with
        // AutoReviewInfo.
        assertEquals(same, object : ReviewInfo() { override fun a() = pi; override fun b() = true })
        val other = AutoReviewInfo(pi, false)
        assertNotEquals(same, other)
        assertNotEquals(same.hashCode(), other.hashCode())
        assertEquals("ReviewInfo{pendingIntent=$pi, isNoOp=true}", info.toString())
    }

    @Test
    fun managerBindsOnlyWhenPlayStoreIsInstalled() {
        assertNull(ReviewManager(ctx).serviceConnector)
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        assertNotNull(ReviewManager(ctx).serviceConnector)
    }

    @Test
    fun converterGivesNullLocalOrProxy() {
        assertNull(ReviewServiceConverter.INSTANCE.asInterface(null))
        val local = Binder()
        val service = object : InAppReviewService { override fun asBinder() = local }
        // A binder carrying a local interface under this descriptor comes back as that interface.
        // The bare binder below has none, so it gets wrapped in a proxy.
        local.attachInterface(service, "com.google.android.play.core.inappreview.protocol.IInAppReviewService")
        assertSame(service, ReviewServiceConverter.INSTANCE.asInterface(local))
        val remote = Binder()
        assertSame(remote, (ReviewServiceConverter.INSTANCE.asInterface(remote) as InAppReviewServiceProxy).asBinder())
    }

    @Test
    fun resultReceiverCompletesItsCallback() {
        var calls = 0
        val callback = object : ReviewCallback() { override fun setResult(result: Any?) { calls++; super.setResult(result) } }
        // The receiver hands the result to the main-looper handler, so the looper is idled before
        // the calls are counted.
        ReviewResultReceiver(Handler(Looper.getMainLooper()), callback).send(3, Bundle())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, calls)
    }
}
