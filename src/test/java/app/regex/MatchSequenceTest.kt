/*
 * Uses MatchSequence as a splitter. It yields the index ranges between the matches found by a
 * function that returns a match's start and length, or null when there are none left.
 */
package app.regex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchSequenceTest {
    private val comma = { s: CharSequence, i: Int -> s.indexOf(',', i).takeIf { it >= 0 }?.let { it to 1 } }

    private fun split(s: String, start: Int, limit: Int, match: (CharSequence, Int) -> Pair<Int, Int>?) =
        MatchSequence(s, start, limit, match).map { s.substring(it) }.toList()

    @Test
    fun yieldsTheRangesBetweenMatches() {
        // A trailing comma gives a trailing empty piece. Limit 0 puts no bound on the pieces,
        // while limit 2 stops after two and leaves the rest whole.
        assertEquals(listOf("a", "b", ""), split("a,b,", 0, 0, comma))
        assertEquals(listOf("a", "b,c"), split("a,b,c", 0, 2, comma))
        // A negative start acts as 0, and a start past the end gives one empty piece.
        assertEquals(listOf("a", "b"), split("a,b", -3, 0, comma))
        assertEquals(listOf(""), split("a,b", 9, 0, comma))
        // An empty match at every index splits around each character, giving empty pieces at both
        // ends.
        assertEquals(listOf("", "a", "b", ""), split("ab", 0, 0) { _, i -> i to 0 })
        val it = MatchSequence("a", 0, 0, comma).iterator()
        it.next()
        assertThrows(NoSuchElementException::class.java) { it.next() }
    }
}
