/*
 * Calls selectAt(index) on each node it receives, stores the result in resultRef and also returns
 * it.
 */
package unnamed

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ItemSelectionLambda(
    @JvmField val resultRef: Ref.ObjectRef<Boolean?>,
    @JvmField val index: Int
) : Lambda<Boolean?>(1), Function1<ItemNode, Boolean?> {

    override fun invoke(p1: ItemNode): Boolean? {
        val selected = p1.selectAt(index)
        resultRef.element = selected
        return selected
    }
}
