/*
 * Yields the seed, then each result of nextFunction applied to the previous item, until either
 * returns null. Each iterator calls seedSupplier afresh.
 */
package app.sequences

import java.util.NoSuchElementException

internal class GeneratorSequence<T: Any>(private val seedSupplier: () -> T?, private val nextFunction: (T) -> T?) : Sequence<T> {
  override fun iterator() = object : Iterator<T> {
    private var nextState: Int = -2
    private var nextItem: T? = null

    private fun calcNext() {
      // -2 marks a fresh iterator, so the seed is requested only once. nextItem!! holds because -1
      // is set only after a non-null item was returned.
      nextItem = if (nextState == -2) seedSupplier() else nextFunction(nextItem!!)
      nextState = if (nextItem == null) 0 else 1
    }

    override fun next(): T {
      if (nextState < 0) {
        calcNext()
      }

      if (nextState == 0) throw NoSuchElementException()
      val result = nextItem as T
      // reset nextState to -1 for calcNext()
      nextState = -1
      return result
    }

    override fun hasNext(): Boolean {
      if (nextState < 0) {
        calcNext()
      }
      return nextState == 1
    }
  }
}
