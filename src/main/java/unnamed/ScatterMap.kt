/*
 * Stores keys and values in parallel slot arrays and keeps one control byte per slot, eight to a
 * Long: 0x80 empty, 0xFE deleted, 0xFF a sentinel at byte capacity, and 0x00–0x7F a full slot
 * holding a 7-bit hash tag. Lookups read eight control bytes at a time and compare tags with bit
 * tricks before comparing keys. findOrPrepareInsert is the one insert path and rebuilds the table
 * when growthLeft runs out; putNewEntry relies on it, and remove finds a slot and hands it to
 * removeAt.
 */
package unnamed

class ScatterMap<E> constructor(initialCapacity: Int = 6):
  ScatterMapBase() {

  /**
   * Empty slots still claimable before a rebuild; set from growthLimit minus size and lowered only
   * when an insert fills an empty slot, not a deleted one.
   */
  var growthLeft = 0

  init {
    control = EMPTY_CONTROL
    keys = EMPTY_OBJECTS
    values = EMPTY_OBJECTS
    if (initialCapacity < 0) fail("Capacity must be a positive value.")
    initializeCapacity(capacityForSize(initialCapacity))
  }

  fun clear() {
    size = 0;
    if (control !== EMPTY_CONTROL) {
      // Marks every byte empty, mirrored tail included, then restores the 0xFF sentinel at byte
      // capacity; the sentinel passes neither the empty nor the free test, so slot capacity is
      // never returned.
      control.fill(0x8080808080808080UL.toLong());
      control[capacity shr 3] =
        (control[capacity shr 3] and (0xFFL shl ((capacity and 7) shl 3)).inv()) or
            (0xFFL shl ((capacity and 7) shl 3));
    }
    keys.fill(null, 0, capacity);
    values.fill(null, 0, capacity);
    growthLeft = growthLimit(capacity) - size;
  }

  // Returns the first empty or deleted slot on the probe sequence of hash
  fun findInsertIndex(hash: Int): Int {
    val mask = capacity
    var probeIndex = 0
    var k = hash and mask
    do {
      // Reads the 8 control bytes starting at slot k
      val shift = (k and 7) shl 3
      // Unaligned read across two words: for k = 10, shift is 16, so word 1 supplies bytes 10–15
      // and word 2 shifted left by 48 supplies bytes 16–17. At shift 0 the mask is 0 and drops the
      // second word, since a JVM shift by 64 leaves it unchanged.
      val g = (control[k shr 3] ushr shift) or
          ((control[(k shr 3) + 1] shl (64 - shift)) and (-shift.toLong() shr 63))
      val e = g and (g.inv() shl 7) and 0x8080808080808080UL.toLong()
      // Only 0x80 and 0xFE bytes have bit 7 set and bit 0 clear; the lowest flagged one is the
      // first free slot, so e = 0x800000 (23 trailing zeros) gives slot k + 2.
      if (e != 0L) return (k + (e.countTrailingZeroBits() shr 3)) and mask
      probeIndex += 8
      k = (k + probeIndex) and mask
    } while (true)
  }

  // Returns the slot that holds key, or the inverted index of a slot prepared for it
  fun findOrPrepareInsert(key: Any?): Int {
    // hashCode is scrambled by the multiply and the shl-16 xor; the bits above the low seven
    // choose the first probe slot and the low seven become the tag, so a full byte always has bit
    // 7 clear.
    val hash = key.hashCode() * -862048943
    val hash2 = hash xor (hash shl 16)
    val probeHash = hash2 ushr 7
    val tag = hash2 and 0b111_1111
    val mask = capacity
    var k = probeHash and mask
    var probeIndex = 0
    while (true) {
      // Reads the 8 control bytes starting at slot k
      val groupShift = (k and 7) shl 3
      val group = (control[k shr 3] ushr groupShift) or
          ((control[(k shr 3) + 1] shl (64 - groupShift)) and (-groupShift.toLong() shr 63))
      val needle = tag.toLong()
      // XOR turns each byte equal to the tag into zero for the zero-byte test below; a byte just
      // above a real match can also be flagged, so every candidate is confirmed against keys.
      val matches = group xor (needle * 0x0101010101010101L)
      var m = matches.inv() and (matches - 0x0101010101010101L) and 0x8080808080808080UL.toLong()
      while (m != 0L) {
        val endOffset = (k + (m.countTrailingZeroBits() shr 3)) and mask
        if (keys[endOffset] == key) return endOffset
        m = m and (m - 1L)
      }
      // An empty slot in the group means the key is absent
      if (((group.inv() shl 6) and group and 0x8080808080808080UL.toLong()) != 0L) {
        var index = findInsertIndex(probeHash)
        // With no growth left the table is rebuilt first, unless the chosen slot is deleted
        // (0xFE): reusing it does not lower growthLeft, so no room is needed.
        if (growthLeft == 0 && ((control[index shr 3] shr ((index and 7) shl 3)) and 0xffL) != 0xFEL) {
          // Rehashes in place when capacity exceeds 8 and size is at most 25/32 of it: for
          // capacity 15, 15 × 25 = 375, so size 11 (352) rehashes while 12 (384) moves to
          // nextCapacity.
          if (capacity > 8 && (size * 32L).toULong() <= (capacity * 25L).toULong()) {
            run {
              val control = control
              val capacity = capacity
              val data = keys
              val values = values
              val bitset = (capacity + 7) shr 3
              var idx = 0
              while (idx != bitset) {
                // Deleted slots become empty, full slots become deleted
                val wordc = control[idx]
                val wordc2 = wordc and 0x8080808080808080UL.toLong()
                // wordc2 keeps only bit 7; such a byte becomes 0x7F + 0x01 = 0x80, and a full byte
                // becomes 0xFF + 0, masked to 0xFE, with no carry between bytes. The sentinel
                // turns to 0x80 here too.
                val dword = ((wordc2.inv() + (wordc2 ushr 7)) and 0x0101010101010101.inv())
                control[idx] = dword
                idx++
              }
              idx = control.size - 2
              // Puts the 0xFF sentinel back at byte capacity, the top byte of the second-to-last
              // word; for capacity 15, byte 15 of word 1.
              control[idx] = (control[idx] and 0x00FFFFFFFFFFFFFFL) or 0xFF00000000000000UL.toLong()
              control[control.size - 1] = control[0]
              idx = 0
              while (idx != capacity) {
                val bis = idx shr 3
                val shift = (idx and 7) shl 3
                val wordd = (control[bis] shr shift) and 0xffL
                if (wordd == 0x80L) {
                  idx++
                  continue
                }
                if (wordd != 0xFEL) {
                  idx++
                  continue
                }
                val lk = data[idx]
                val hash = lk.hashCode() * -862048943
                val inlineHash = hash xor (hash shl 16)
                val shuffleHash = inlineHash ushr 7
                val newPos = findInsertIndex(shuffleHash)
                val probeStart = shuffleHash and capacity
                // Groups of eight are counted from the probe start; if the current slot and the
                // first free slot share one, lookups reach the key here just as well.
                if (((newPos - probeStart) and capacity) / 8 == ((idx - probeStart) and capacity) / 8) {
                  // Already in the right group: only restore its hash byte
                  control[bis] = ((inlineHash and 0b0111_1111).toLong() shl shift) or
                      (control[bis] and (0xFFL shl shift).inv())
                  control[control.size - 1] = control[0]
                  idx++
                  continue
                }
                val newSlot = newPos shr 3
                val newWord = control[newSlot]
                val newShift = (newPos and 7) shl 3
                // An empty target takes the entry and the old slot becomes empty; otherwise the
                // target is a 0xFE entry still awaiting placement, so the two swap and the same
                // idx is handled again.
                if (((newWord shr newShift) and 0xffL) == 0x80L) {
                  control[newSlot] = ((0xFFL shl newShift).inv() and newWord) or
                      ((inlineHash and 0b0111_1111).toLong() shl newShift)
                  control[bis] = (control[bis] and (0xFFL shl shift).inv()) or (0x80L shl shift)
                  data[newPos] = data[idx]
                  data[idx] = null
                  values[newPos] = values[idx]
                  values[idx] = null
                } else {
                  control[newSlot] = ((inlineHash and 0b0111_1111).toLong() shl newShift) or
                      ((0xFFL shl newShift).inv() and newWord)
                  // swap elements, thus we eventually process all Elements
                  var temp = data[newPos]
                  data[newPos] = data[idx]
                  data[idx] = temp
                  temp = values[newPos]
                  values[newPos] = values[idx]
                  values[idx] = temp
                  --idx // Re-Process
                }
                control[control.size - 1] = control[0]
                idx++
              }
              growthLeft = growthLimit(this.capacity) - size
            }
          } else {
            // Reallocates at nextCapacity and reinserts every byte below 0x80 with
            // findInsertIndex, without key comparison since keys are already distinct; deleted
            // slots are dropped.
            val newCapacity = nextCapacity(capacity)
            val oldMetadata = control
            val oldKeys = keys
            val oldValues = values
            val oldCapacity = capacity
            initializeCapacity(newCapacity)
            val control = control
            val content = keys
            val values = this.values
            val capacity = capacity
            for (idx in 0 until oldCapacity) {
              when {
                ((oldMetadata[idx shr 3] shr ((idx and 7) shl 3)) and 0xffL) < 0x80L -> {
                  val idsafe = oldKeys[idx]
                  val hash = idsafe.hashCode() * -862048943
                  val inlineHash = hash xor (hash shl 16)
                  val newPos = findInsertIndex(inlineHash ushr 7)
                  val word = control[newPos shr 3]
                  control[newPos shr 3] =
                    (word and (0xFFL shl ((newPos and 7) shl 3)).inv()) or
                        ((inlineHash and 0b0111_1111).toLong() shl ((newPos and 7) shl 3))
                  // Mirrors the word for group reads that wrap: for capacity 15 and newPos 2, ((2
                  // − 7) and 15) + 7 = 18, so word 2 copies word 0; from newPos 7 up the target is
                  // the same word.
                  control[(((newPos - 7) and capacity) + (capacity and 7)) shr 3] = control[newPos shr 3]
                  content[newPos] = idsafe
                  values[newPos] = oldValues[idx]
                }
              }
            }
          }

          // use findInsertIndex so will land in the "leftover" capacity
          index = findInsertIndex(probeHash)
        }
        // Claims the slot, lowering growthLeft only if it was empty, writes the tag and its
        // mirror, and returns the index inverted so a new slot reads as negative: slot 5 gives −6.
        ++size
        val word = control[index shr 3]
        val shift = (index and 7) shl 3
        val wasEmpty = ((word shr shift) and 0xffL) == 0x80L
        growthLeft -= if (wasEmpty) 1 else 0
        control[index shr 3] = (word and (0xFFL shl shift).inv()) or (needle shl shift)
        control[(((index - 7) and capacity) + (capacity and 7)) shr 3] =
          control[index shr 3]
        return index.inv()
      }
      probeIndex += 8
      k = (k + probeIndex) and mask
    }
  }

  /**
   * A positive request gives at least 7 slots; 0 shares the empty arrays. The control array holds
   * ((capacity + 15) and ~7) / 8 words, two for capacity 7, leaving a whole word past byte
   * capacity for unaligned reads.
   */
  fun initializeCapacity(requestedCapacity: Int) {

    capacity = if (requestedCapacity > 0) {
      maxOf(7, tableSizeFor(requestedCapacity))
    } else 0;
    control =
      if (capacity == 0) EMPTY_CONTROL
      else LongArray(((capacity + 15) and 7.inv()) shr 3) { 0x8080808080808080UL.toLong() }.also {
        it[capacity shr 3] =
          (it[capacity shr 3] and (0xFFL shl ((capacity and 7) shl 3)).inv()) or
              (0xFFL shl ((capacity and 7) shl 3))
      };
    growthLeft = growthLimit(capacity) - size;

    keys = if (capacity == 0) EMPTY_OBJECTS else arrayOfNulls<Any>(capacity)

    values = if (capacity == 0) EMPTY_OBJECTS else arrayOfNulls<Any>(capacity)
  }

  // Removes key and returns the value it mapped to, or null when key is absent
  fun remove(key: Any?): Any? {
    val hash = key.hashCode() * -862048943
    val hash2 = hash xor (hash shl 16)
    val probeHash = hash2 ushr 7
    val tag = hash2 and 0b111_1111

    val mask = capacity
    var offset = probeHash

    // Endless loop: we know this map is never full, so we always find an Empty offset
    var probeIndex = 0
    while (true) {
      val start = offset and mask
      val shift = (start and 7) shl 3
      val group = (control[start shr 3] ushr shift) or
          ((control[(start shr 3) + 1] shl (64 - shift)) and (-shift.toLong() shr 63))
      val matches = (tag * 0x0101010101010101L) xor group
      var m = matches.inv() and (matches - 0x0101010101010101L) and 0x8080808080808080UL.toLong()
      // position: we count from low bytes to high bytes
      while (m != 0L) {
        val endUp = ((m.countTrailingZeroBits() shr 3) + start) and mask
        if (keys[endUp] == key) {
          return removeAt(endUp)
        }
        m = m and (m - 1L)
      }
      // An empty slot in the group means the key is absent
      if ((group and (group.inv() shl 6) and 0x8080808080808080UL.toLong()) != 0L) return null
      // wrap around
      probeIndex += 8
      offset = start + probeIndex
    }
  }

  fun removeAt(index: Int): E{
    size--
    val capacity = capacity
    val i = (((index - 7) and capacity) + (capacity and 7)) shr 3
    // The slot becomes deleted (0xFE), not empty, so probes through it keep going to keys stored
    // further on; growthLeft is not given back.
    control[index shr 3] = (control[index shr 3] and (0xFFL shl ((index and 7) shl 3)).inv()) or
                           (0xFEL shl ((index and 7) shl 3))
    control[i] = control[index shr 3]
    keys[index] = null
    return (values[index] as E).also { values[index] = null }
  }

  /**
   * A non-negative index is an existing key whose value is replaced; an inverted one is a newly
   * claimed slot.
   */
  fun putNewEntry(key: Any?, value: Any?) {
    var index = findOrPrepareInsert(key)
    if (index < 0) index = index.inv()
    keys[index] = key
    values[index] = value
  }
}
