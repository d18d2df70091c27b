/*
 * Checks GeneratorSequence. Each iterator takes its own seed and computes every later item from
 * the one before, ending at the first null, so a null seed gives an empty sequence.
 */
package app.sequences

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeneratorSequenceTest {
    @Test
    fun eachIteratorTakesAFreshSeedAndFeedsBackTheLastItem() {
        var seeds = 0
        val seq = GeneratorSequence({ ++seeds }) { if (it < 3) it + 1 else null }
        assertEquals(listOf(1, 2, 3), seq.toList())
        val it = seq.iterator()
        // Creating the iterator has not called the seed yet. Its first hasNext does, taking seed
        // 2, so this iterator yields 2 and 3.
        assertEquals(1, seeds)
        // A repeated hasNext consumes nothing.
        assertTrue(it.hasNext() && it.hasNext())
        assertEquals(listOf(2, 3), it.asSequence().toList())
        assertThrows(NoSuchElementException::class.java) { it.next() }
        assertEquals(emptyList<Int>(), GeneratorSequence<Int>({ null }) { it }.toList())
    }
}
