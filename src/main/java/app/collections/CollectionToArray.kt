package app.collections

@JvmField
internal val EMPTY_ARRAY = arrayOfNulls<Any>(0)

/** Copies the elements of the collection into a new array. */
internal fun Collection<*>.toArray(): Array<Any?> {
  // The size is only a starting capacity; the loop trusts the iterator, so the result holds
  // exactly the elements iterated, whether fewer or more.
  var r = size
  if (r == 0) return EMPTY_ARRAY
  val it = iterator()
  if (!it.hasNext()) return EMPTY_ARRAY
  var elementData = arrayOfNulls<Any>(r)
  var i = 0
  while (true) {
    elementData[i++] = it.next()
    if (i<elementData.size) {
      // The iterator ended early, so the array is trimmed to the i elements written.
      if (!it.hasNext()) return elementData.copyOf(i)
      continue
    }
    if (!it.hasNext()) return elementData
    // Collection is longer than its reported size, increase array length
    r = i*3 + 1 ushr 1
    // r <= i only when i*3 overflows; the size is then capped at Int.MAX_VALUE - 2, and an array
    // already that long cannot grow further.
    if (r<=i) {
      if (i >= Int.MAX_VALUE - 2) {
        throw OutOfMemoryError()
      }
      r = Int.MAX_VALUE - 2
    }
    elementData = elementData.copyOf(r)
  }
}

/** Copies the elements into [array] when they fit, otherwise into a new array of the same component type. */
internal fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
  var elementData = array
  var r = size
  if (r == 0) {
    // An empty result is marked by a null at index 0 when the caller's array has room.
    if (elementData.size>0) elementData[0] = null
    return elementData
  }
  val it = iterator()
  if (!it.hasNext()) {
    if (elementData.size>0) elementData[0] = null
    return elementData
  }
  if (r > elementData.size) {
    // The new array keeps the runtime component type of the argument, so callers expecting that
    // array type still get it.
    elementData = java.lang.reflect.Array.newInstance(elementData.javaClass.componentType, r) as Array<Any?>
  }
  var i = 0
  while (true) {
    elementData[i++] = it.next()
    if (i>=elementData.size) {
      if (!it.hasNext()) break
      // Collection is longer than its reported size, increase array length
      r = i*3 + 1 ushr 1
      if (r<=i) {
        if (i >= Int.MAX_VALUE - 2) {
          throw OutOfMemoryError()
        }
        r = Int.MAX_VALUE - 2
      }
      elementData = elementData.copyOf(r)
      continue
    }
    if (!it.hasNext()) {
      // In the caller's array, a null after the last element marks the end; an allocated array is
      // trimmed to the exact count instead.
      if (elementData === array) {
        elementData[i] = null
      } else {
        elementData = elementData.copyOf(i)
      }
      break
    }
  }
  return elementData
}
