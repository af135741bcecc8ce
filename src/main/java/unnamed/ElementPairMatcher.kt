package unnamed

/**
 * Compares elements of two slot arrays, both read at the same offset.
 */
class ElementPairMatcher(
  val owner: MatchContext,
  var table: ModifierNode,
  var offset: Int,
  var leftArray: SlotArray,
  var rightArray: SlotArray,
  var swapped: Boolean
) {
  /**
   * Checks if two elements at the given indices match or are of the same type.
   */
  fun elementsMatch(index1: Int, index2: Int): Boolean {
    // Both indices are relative to offset in their arrays.
    val leftElementType = leftArray.slots[offset + index1]
    val rightElementType = rightArray.slots[offset + index2]

    // Unequal elements still match when they share a runtime class.
    return leftElementType == rightElementType ||
      leftElementType::class == rightElementType::class
  }
}
