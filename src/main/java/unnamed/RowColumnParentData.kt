/*
 * Mutable layout data with value equality over weight, fill and crossAxisAlignment; toString
 * always prints flowLayoutData as null.
 */
package unnamed

class RowColumnParentData {
  var weight: Float = 0f
  var fill: Boolean = true
  var crossAxisAlignment: CrossAxisAlignment? = null
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    val otherData = (other as? RowColumnParentData) ?: return false
    // compareTo makes NaN equal to NaN and 0f differ from -0f, in line with the bit-based
    // weight.hashCode used below.
    if (weight.compareTo(otherData.weight) != 0) return false
    if (fill != otherData.fill) return false
    if (crossAxisAlignment != otherData.crossAxisAlignment) return false
    return true
  }
  override fun hashCode(): Int {
    var i = weight.hashCode() * 31
    i = 31 * (i + fill.hashCode())
    i = 31 * (i + (crossAxisAlignment?.hashCode() ?: 0))
    return i
  }
  override fun toString(): String =
    "RowColumnParentData(" +
        "weight=$weight, " +
        "fill=$fill, " +
        "crossAxisAlignment=${crossAxisAlignment}, " +
        "flowLayoutData=null" +
        ")"
}
