/*
 * Places one measured child at the offset its measure node's alignment computes from the child's
 * packed size and the given constraints, always in left-to-right direction.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class PlaceableBlock(
    val outer: AlignedMeasurePolicy,
    val placeable: PlacedItem,
    val constraints: Long,
) : Lambda<Unit>(1), Function1<PlacementContext, Unit> {
    override fun invoke(scope: PlacementContext) {
        val aligner = outer.measureNode.alignment
        // Width in the high 32 bits, height in the low 32 bits.
        val size = (placeable.height.toLong() and 0xffffffffL) or (placeable.width.toLong() shl 32)
        PlacementContext.placeAt(scope, placeable, aligner.align(size, constraints, Direction.Ltr))
    }
}
