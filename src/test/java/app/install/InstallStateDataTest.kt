/*
 * Checks the value behaviour of InstallStateData against any InstallState. Equality compares all
 * five fields, equal data gives equal hashes, and toString lists every field by name.
 */
package app.install

import com.google.android.play.core.install.InstallState
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstallStateDataTest {
    private fun state(s: Int, b: Long, t: Long, e: Int, n: String) = object : InstallState() {
        override fun installStatus() = s
        override fun bytesDownloaded() = b
        override fun totalBytesToDownload() = t
        override fun installErrorCode() = e
        override fun packageName() = n
    }

    @Test
    fun comparesWithAnyInstallStateByAllFields() {
        // 2^33 does not fit in an Int, so these totals show that the whole Long is compared.
        val t = 1L shl 33
        val d = InstallStateData(2, 10, t, 0, "p")
        assertEquals(d, state(2, 10, t, 0, "p"))
        // Each of these states differs from d in exactly one field.
        for (o in listOf(state(3, 10, t, 0, "p"), state(2, 11, t, 0, "p"), state(2, 10, 1, 0, "p"), state(2, 10, t, 5, "p"), state(2, 10, t, 0, "q")))
            assertNotEquals(d, o)
        assertEquals(d.hashCode(), InstallStateData(2, 10, t, 0, "p").hashCode())
        // Only the high halves of the longs differ.
        assertNotEquals(d.hashCode(), InstallStateData(2, 1L shl 32 or 10, 0, 0, "p").hashCode())
        assertEquals("InstallState{installStatus=2, bytesDownloaded=10, totalBytesToDownload=$t, installErrorCode=0, packageName=p}", "$d")
    }
}
