/*
 * Tracks how many users an event loop has and keeps a ring-buffer queue of tasks, which
 * processUnconfinedEvent runs one per call in insertion order. A single Long counts unconfined
 * uses in its upper 32 bits and other uses in its lower bits.
 */
package app.coroutines

import app.coroutines.r_2
import kotlinx.coroutines.CoroutineDispatcher
import x6.a_2

abstract class EventLoop : CoroutineDispatcher() {

  open fun shutdown() {}

  private var useCount = 0L
  private var shutdownRequested = false

  /**
   * Example: one unconfined use and two plain uses give useCount 2^32 + 2.
   */
  private fun useCountDelta(unconfined: Boolean) = if (unconfined) (1L shl 32) else 1L

  fun incrementUseCount(unconfined: Boolean = false) {
    useCount += useCountDelta(unconfined)
    if (!unconfined) shutdownRequested = true
  }

  fun decrementUseCount(unconfined: Boolean = false) {
    useCount -= useCountDelta(unconfined)
    if (useCount>0) return
    if (shutdownRequested) shutdown()
  }

  private var unconfinedQueue: a_2<r_2<*>>? = null

  fun enqueueUnconfined(task: r_2<*>) {
    val queue = unconfinedQueue ?: a_2<r_2<*>>().also { unconfinedQueue = it }
    val elements = queue.a
    val tail = queue.c
    elements[tail] = task
    // The mask wraps the index correctly only while the array length is a power of two, and
    // doubling keeps it one.
    queue.c = (tail + 1) and (elements.size - 1)
    val head = queue.b
    // The ring buffer is full: double its size and move the elements to the front
    if (queue.c == head) {
      val size = elements.size
      val newElements = arrayOfNulls<Any>(size shl 1)
      elements.copyInto(newElements, startIndex = head)
      // Example: with length 4 and head 2, slots 2..3 land at 0..1 and slots 0..1 land at 2..3, so
      // insertion order is kept.
      elements.copyInto(newElements, destinationOffset = elements.size - head, endIndex = head)
      queue.a = newElements
      queue.b = 0
      queue.c = size
    }
  }

  val isUnconfinedLoopActive: Boolean
    get() = useCount>=useCountDelta(unconfined = true)

  fun processUnconfinedEvent(): Boolean {
    val queue = unconfinedQueue ?: return false
    val head = queue.b
    val task = if (head == queue.c) null else {
      val elements = queue.a
      val first = elements[head]
      // Clearing the slot drops the queue's reference to the task.
      elements[head] = null
      queue.b = (head + 1) and (elements.size - 1)
      first as r_2<*>
    }
    task ?: return false
    task.run()
    return true
  }

}
