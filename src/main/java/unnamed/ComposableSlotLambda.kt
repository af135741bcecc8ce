/*
 * Holds several composable or drawing bodies, chosen by i and dispatched in invoke. Kinds 0 and 1
 * emit nothing and only let the composer skip their group. Kind 2 draws a filled circle. Every
 * other kind remembers one nullable state per position and emits a box node whose child is the
 * composable stored in that state, or nothing while the state is null. ZERO, ONE and TWO are
 * shared instances for the first three kinds.
 */
package unnamed

class ComposableSlotLambda(@JvmField val i: Int) : Function3<Any?, Any?, Any?, Any?> {
    companion object {
        @JvmField
        val ZERO = ComposableSlotLambda(0)

        @JvmField
        val ONE = ComposableSlotLambda(1)

        @JvmField
        val TWO = ComposableSlotLambda(2)
    }

    constructor(ignored: Long, i: Int) : this(i)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (i) {
            0 -> {
                val m = p2 as ComposerImpl
                val nv = (p3 as Number).toInt()
                // The bit tests read the changed flags. When nv is 16, shouldExecute gets 0 and
                // false. When nv is 17, it gets 1 and true. When shouldExecute returns false, the
                // group is skipped.
                if (!m.shouldExecute(nv and 1, (nv and 0x11) != 16)) {
                    m.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val m = p2 as ComposerImpl
                val nv = (p3 as Number).toInt()
                if (!m.shouldExecute(nv and 1, (nv and 0x11) != 16)) {
                    m.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val scope = p1 as DrawScope
                val center = (p2 as Offset).packedValue
                val color = (p3 as Color).value
                // The radius is half the circle size converted to pixels, so a size resolving to
                // 24 px draws a circle of radius 12 px centred on the packed offset.
                DrawScope.drawCircleDefault(scope, color, scope.toPx(Dimens.circleSize) / 2.0f, center, null, 120)
                return Unit
            }
            3 -> {
                val m = p2 as ComposerImpl
                SlotHosts.hostPrimary(m)
                // rememberedValue returns EMPTY only the first time this position is composed. The
                // new state is stored then, so each later recomposition reads the same state
                // object.
                var o = m.rememberedValue()
                if (o === ComposerDefaults.EMPTY) {
                    o = StateFactory.mutableStateOf(null)
                    m.updateRememberedValue(o)
                }
                val state = o as MutableValueState
                // Emits a box node that hosts the content currently held in the remembered state
                val measurePolicy = BoxMeasurePolicies.boxMeasurePolicy(Alignments.TOP_START, false)
                val keyHash = ComposeUtils.currentCompositeKeyHash(m)
                val localMap = m.currentLocalMap()
                val modifier = ModifierMaterializer.materialize(m, EmptyModifier.INSTANCE)
                m.startReusableNode()
                if (m.inserting) {
                    m.createNode(UiNodeOps.nodeFactory)
                } else {
                    m.useNode()
                }
                NodeUpdater.set(m, measurePolicy, UiNodeOps.setMeasurePolicy)
                NodeUpdater.set(m, localMap, UiNodeOps.setLocalMap)
                // The key hash is applied on insertion, or when it no longer matches the
                // remembered value.
                if (m.inserting || m.rememberedValue() != keyHash) {
                    NodeKeys.applyKeyHash(keyHash, m, keyHash, UiNodeOps.setKeyHash)
                }
                NodeUpdater.set(m, modifier, UiNodeOps.setModifier)
                @Suppress("UNCHECKED_CAST")
                val content = state.value as Function2<Any?, Any?, Any?>?
                if (content == null) {
                    // Null content and present content use different group keys, so switching
                    // between them replaces the group instead of updating it in place.
                    m.startReplaceGroup(-1538103400)
                } else {
                    m.startReplaceGroup(-326710903)
                    content.invoke(m, 0)
                }
                // The first end closes the replace group opened above, and the second closes the
                // box node started with startReusableNode.
                m.end(false)
                m.end(true)
                return Unit
            }
            else -> {
                val m = p2 as ComposerImpl
                // This branch matches kind 3 except for the host call and the group keys. It
                // handles any i not matched above, negatives included.
                SlotHosts.hostSecondary(m)
                var o = m.rememberedValue()
                if (o === ComposerDefaults.EMPTY) {
                    o = StateFactory.mutableStateOf(null)
                    m.updateRememberedValue(o)
                }
                val state = o as MutableValueState
                // Emits a box node that hosts the content currently held in the remembered state
                val measurePolicy = BoxMeasurePolicies.boxMeasurePolicy(Alignments.TOP_START, false)
                val keyHash = ComposeUtils.currentCompositeKeyHash(m)
                val localMap = m.currentLocalMap()
                val modifier = ModifierMaterializer.materialize(m, EmptyModifier.INSTANCE)
                m.startReusableNode()
                if (m.inserting) {
                    m.createNode(UiNodeOps.nodeFactory)
                } else {
                    m.useNode()
                }
                NodeUpdater.set(m, measurePolicy, UiNodeOps.setMeasurePolicy)
                NodeUpdater.set(m, localMap, UiNodeOps.setLocalMap)
                if (m.inserting || m.rememberedValue() != keyHash) {
                    NodeKeys.applyKeyHash(keyHash, m, keyHash, UiNodeOps.setKeyHash)
                }
                NodeUpdater.set(m, modifier, UiNodeOps.setModifier)
                @Suppress("UNCHECKED_CAST")
                val content = state.value as Function2<Any?, Any?, Any?>?
                if (content == null) {
                    m.startReplaceGroup(-2101783313)
                } else {
                    m.startReplaceGroup(-344894126)
                    content.invoke(m, 0)
                }
                m.end(false)
                m.end(true)
                return Unit
            }
        }
    }
}
