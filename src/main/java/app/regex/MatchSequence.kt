/*
 * Splits input into the ranges between the matches that nextMatch finds, starting at startIndex.
 * When limit is positive, at most limit ranges come out, and the last one covers all remaining
 * text. The iterator computes one range ahead on demand, so hasNext and next work in either order.
 */
package app.regex

import java.util.NoSuchElementException

internal class MatchSequence(private val input: CharSequence,
                             private val startIndex: Int,
                             private val limit: Int,
                             private val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?) : Sequence<IntRange> {
  override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
    var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
    var nextItem: IntRange? = null
    var currentStartIndex: Int = startIndex.coerceIn(0, input.length)
    var nextSearchIndex: Int = currentStartIndex
    var counter: Int = 0

    private fun calcNext() {
      if (nextSearchIndex < 0) {
        nextState = 0
        nextItem = null
      } else {
        // counter grows only when limit is positive. Example: "a,b,c" split on commas with limit 2
        // yields 0..0, then 2..4.
        if (limit > 0 && ++counter >= limit || nextSearchIndex > input.length) {
          nextItem = IntRange(currentStartIndex, input.lastIndex)
          nextSearchIndex = -1
        } else {
          val match = nextMatch(input, nextSearchIndex)
          if (match == null) {
            nextItem = IntRange(currentStartIndex, input.lastIndex)
            nextSearchIndex = -1
          } else {
            val (index, length) = match
            nextItem = currentStartIndex until index
            currentStartIndex = index + length
            // After an empty match the search moves one character on, so the same position is not
            // matched forever. Moving past input.length then ends the sequence.
            nextSearchIndex = currentStartIndex + (if (length == 0) 1 else 0)
          }
        }
        nextState = 1
      }
    }

    override fun next(): IntRange {
      if (nextState == -1)
        calcNext()

      if (nextState == 0)
        throw NoSuchElementException()

      val result = nextItem as IntRange
      nextItem = null
      nextState = -1

      return result
    }

    override fun hasNext(): Boolean {
      if (nextState == -1)
        calcNext()

      return nextState == 1
    }
  }
}
