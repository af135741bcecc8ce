/*
 * Composes one selectable, full-width column. The selectable modifier takes the selected state,
 * indication, enabled flag, role and click handler. A layout node is then created or reused and
 * given a centred column measure policy, the current locals, the key hash and the modifier.
 * Content is composed inside it in column scope.
 */
package unnamed

class ComposableContentLambda(
    @JvmField val modifier: Modifier,
    @JvmField val selected: Boolean,
    indication: DefaultIndication,
    @JvmField val enabled: Boolean,
    @JvmField val onClick: Function0<*>,
    @JvmField val content: ComposableContent
) : Function2<Any?, Any?, Any?> {

    @JvmField
    val indication: Indication = indication

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val m = p1 as ComposerImpl
        val n = (p2 as Number).toInt()
        // The low two bits of n drive the skip decision. When n is 2, shouldExecute gets 0 and
        // false. Any other low pair passes true. When shouldExecute returns false, the whole group
        // is skipped.
        if (m.shouldExecute(n and 1, (n and 3) != 2)) {
            val role = SemanticRole(4)
            val nodeModifier = ComposeUtils.selectable(modifier, selected, null, indication, enabled, role, onClick)
                .then(FillModifiers.FILL_MAX_WIDTH)
            val horizontal = Alignments.CENTER_HORIZONTALLY
            val measurePolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.CENTER, horizontal, m, 54)
            val keyHash = ComposeUtils.currentCompositeKeyHash(m)
            val localMap = m.currentLocalMap()
            val materialized = ModifierMaterializer.materialize(m, nodeModifier)
            m.startReusableNode()
            if (m.inserting) {
                m.createNode(UiNodeOps.nodeFactory)
            } else {
                m.useNode()
            }
            NodeUpdater.set(m, measurePolicy, UiNodeOps.setMeasurePolicy)
            NodeUpdater.set(m, localMap, UiNodeOps.setLocalMap)
            // The key hash is written on first insertion and afterwards only when the remembered
            // value differs, so an unchanged recomposition skips the update.
            if (m.inserting || m.rememberedValue() != keyHash) {
                NodeKeys.applyKeyHash(keyHash, m, keyHash, UiNodeOps.setKeyHash)
            }
            NodeUpdater.set(m, materialized, UiNodeOps.setModifier)
            content.invoke(ColumnScopeImpl.INSTANCE, m, 6)
            m.end(true)
        } else {
            m.skipToGroupEnd()
        }
        return Unit
    }
}
