/*
 * Drives EventLoop through a stub subclass that counts shutdowns and ignores dispatch. It checks
 * the use count and the unconfined task queue. The loop counts as an unconfined loop only while
 * every use is unconfined. It shuts down only when the count reaches zero after a regular use.
 * Tasks queued across the ring buffer's growth must still run in enqueue order.
 */
package app.coroutines

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.CoroutineContext

@RunWith(RobolectricTestRunner::class)
class EventLoopTest {
    class Loop : EventLoop() {
        var shutdowns = 0
        override fun shutdown() { shutdowns++ }
        override fun dispatch(context: CoroutineContext, block: Runnable) {}
    }

    @Test
    fun shutsDownAtZeroUsesAfterARegularUse() = with(Loop()) {
        incrementUseCount(true)
        assertTrue(isUnconfinedLoopActive)
        decrementUseCount(true)
        assertEquals(0, shutdowns)
        incrementUseCount()
        incrementUseCount()
        assertFalse(isUnconfinedLoopActive)
        incrementUseCount(true)
        decrementUseCount()
        decrementUseCount()
        assertTrue(isUnconfinedLoopActive)
        assertEquals(0, shutdowns)
        decrementUseCount(true)
        assertEquals(1, shutdowns)
    }

    @Test
    fun unconfinedQueueRunsTasksInOrderAcrossGrowth() = with(Loop()) {
        val ran = mutableListOf<Int>()
        // Each task records its own number when run, so the run order can be compared with the
        // enqueue order.
        val add = { i: Int -> enqueueUnconfined(object : r_2<Unit>() { override fun run() { ran += i } }) }
        // An empty queue answers false, which is also what ends the drain loop below.
        assertFalse(processUnconfinedEvent())
        (0..4).forEach(add)
        repeat(3) { processUnconfinedEvent() }
        // The ring wraps, fills with head 3 and doubles, then doubles again.
        (5..39).forEach(add)
        while (processUnconfinedEvent()) Unit
        assertEquals((0..39).toList(), ran)
    }
}
