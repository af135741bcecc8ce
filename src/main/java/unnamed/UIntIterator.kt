/*
 * Walks the unsigned values from UInt.MAX_VALUE up to last: it yields MAX_VALUE once when last
 * equals it, and nothing otherwise.
 */
package unnamed

class UIntIterator(private val last: UInt) : Iterator<UInt> {
  private var hasMore = UInt.MAX_VALUE <= last
  private var nextValue = if (hasMore) UInt.MAX_VALUE else last

  override fun hasNext(): Boolean = hasMore

  override fun next(): UInt {
    val value = nextValue
    if (value == last) {
      if (!hasMore) throw NoSuchElementException()
      hasMore = false
    } else {
      nextValue = value + 1u
    }
    return value
  }
}
