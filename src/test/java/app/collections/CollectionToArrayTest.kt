/*
 * Checks toArray on collections whose size disagrees with their contents. coll reports one size
 * but iterates other items, and both toArray forms must still hold exactly the iterated elements.
 * With nothing iterated, the no-argument form must give the shared EMPTY_ARRAY. The array form
 * must fill and return a given array that is big enough, or otherwise build a new array of the
 * given array's element type.
 */
package app.collections

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionToArrayTest {
    /** A collection reporting [size] but iterating [items]. */
    private fun coll(size: Int, vararg items: String): Collection<Any?> =
        object : AbstractCollection<Any?>() { override val size = size; override fun iterator() = items.iterator() }

    @Suppress("UNCHECKED_CAST")
    private fun strings(n: Int, fill: String? = null) = arrayOfNulls<String>(n).apply { fill(fill) } as Array<Any?>

    @Test
    fun toArrayHoldsExactlyTheIteratedElements() {
        assertArrayEquals(arrayOf("a", "b"), coll(2, "a", "b").toArray())
        assertArrayEquals(arrayOf("a"), coll(3, "a").toArray())
        assertArrayEquals(arrayOf("a", "b", "c"), coll(1, "a", "b", "c").toArray())
        assertSame(EMPTY_ARRAY, coll(2).toArray())
    }

    @Test
    fun toArrayIntoAnArrayUsesItOrOneOfItsType() {
        val given = strings(4, "z")
        assertSame(given, coll(4, "a").toArray(given))
        // Four slots and one element: "a", then a null right after it, while the slots past that
        // keep their old "z".
        assertArrayEquals(arrayOf("a", null, "z", "z"), given)
        assertArrayEquals(arrayOf(null, "z"), coll(0).toArray(strings(2, "z")))
        assertArrayEquals(arrayOf("a", "b", "c"), coll(1, "a", "b", "c").toArray(strings(1)))
        val made = coll(3, "a", "b").toArray(strings(1))
        assertArrayEquals(arrayOf("a", "b"), made)
        // A one-slot String array is too small for the two iterated elements, so a new two-slot
        // array is made, still typed Array<String>.
        assertEquals(Array<String>::class.java, made.javaClass)
    }
}
