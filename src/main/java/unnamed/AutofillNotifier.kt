/*
 * Sends autofill updates for one semantics item to each entry held in sessionCache. notifyChanges
 * compares the autofill info of the previous PxNode with the item's current config for four
 * properties: text, toggle, autofill value and the fillable flag. It reports each difference
 * through that entry's platform and AutofillManager. A property that appears or disappears is
 * reported as a visibility change, and a property that moves between two non-null values is
 * reported as a value change. createSession builds a SessionNode over the shared autofillTree and
 * rootItem.
 */
package unnamed

import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue

/** Reports changes inside the hierarchy to the [AutofillManager]. */
class AutofillNotifier(
    @JvmField val rootItem: SemanticsItem,
    @JvmField val autofillTree: StructureProvider,
    tempTree: TreeCache,
) {
    @JvmField val tempTree: TreeSource = tempTree
    /**
     * Holds the entries that notifyChanges reports to; only the first size slots of its content
     * array are read.
     */
    @JvmField val sessionCache = CacheList<CacheEntry>(2)

    /** Creates a new [SessionNode]. */
    fun createSession(): SessionNode {
        // Each call builds a new PxNode, so every session created here starts from its own node.
        val autofillNode = PxNode()
        val session = SessionNode(autofillTree, false, rootItem, autofillNode)
        return session
    }

    /** Notifies the platform autofill of changes between [previousAutofillPx] and the current properties of [item]. */
    fun notifyChanges(item: SemanticsItem, previousAutofillPx: PxNode?) {
        // The backing array and size are read once before the loop, so slots beyond size are never
        // visited.
        val content = sessionCache.content
        val size = sessionCache.size
        for (i in 0 until size) {
            val entry = content[i] as CacheEntry
            val platform = entry.platform
            val autofillManager = platform.manager as AutofillManager
            val view = entry.view
            // The current config is read again for each entry, and every entry is compared against
            // the same previousAutofillPx.
            val currentAutofillPx = item.config()
            val virtualId = item.id

            // TEXT
            val oldText =
                (previousAutofillPx?.autofillInfo?.getOrNull(AutofillKeys.text) as TextContent?)?.text

            val newText =
                (currentAutofillPx?.autofillInfo?.getOrNull(AutofillKeys.text) as TextContent?)?.text

            // The check is by reference, not by equals. A null old text with a non-null new text
            // reports visibility true, and a non-null old text with a null new text reports
            // visibility false.
            if (oldText !== newText) {
                if (oldText == null) {
                    platform.notifyVisibilityChanged(view, virtualId, true)
                } else if (newText == null) {
                    platform.notifyVisibilityChanged(view, virtualId, false)
                } else if (findProperty(currentAutofillPx, AutofillKeys.contentType) as ContentType? == ContentTypes.TEXT) {
                    autofillManager.notifyValueChanged(view, virtualId, AutofillValue.forText(newText))
                }
            }

            // TOGGLE
            val oldToggle =
                previousAutofillPx?.autofillInfo?.getOrNull(AutofillKeys.toggle) as ToggleState?
            val newToggle = currentAutofillPx?.autofillInfo?.getOrNull(AutofillKeys.toggle) as ToggleState?

            if (oldToggle !== newToggle) {
                if (oldToggle == null) {
                    platform.notifyVisibilityChanged(view, virtualId, true)
                } else if (newToggle == null) {
                    platform.notifyVisibilityChanged(view, virtualId, false)
                } else if (findProperty(currentAutofillPx, AutofillKeys.contentType) as ContentType? == ContentTypes.TOGGLE) {
                    val newToggleValue =
                        when (newToggle.ordinal) {
                            0 -> true
                            1 -> false
                            else -> null // other states: no toggle value to report
                        }

                    if (newToggleValue != null) {
                        autofillManager.notifyValueChanged(view, virtualId, AutofillValue.forToggle(newToggleValue))
                    }
                }
            }

            // AUTOFILL VALUE
            val wasUsedValue =
                previousAutofillPx?.autofillInfo?.getOrNull(AutofillKeys.autofillValue) as AutofillData?

            val newUsedValue =
                currentAutofillPx?.autofillInfo?.getOrNull(AutofillKeys.autofillValue) as AutofillData?

            if (wasUsedValue != newUsedValue) {
                if (wasUsedValue == null) {
                    platform.notifyVisibilityChanged(view, virtualId, true)
                } else if (newUsedValue == null) {
                    platform.notifyVisibilityChanged(view, virtualId, false)
                } else {
                    autofillManager.notifyValueChanged(view, virtualId, newUsedValue.value)
                }
            }

            // FILLABLE
            val wasFillable =
                previousAutofillPx?.autofillInfo?.contains(AutofillKeys.fillable) ?: false

            val currentIsFillable =
                currentAutofillPx?.autofillInfo?.contains(AutofillKeys.fillable) ?: false

            // Keeps entry.ids in step with the fillable flag: gaining the flag adds virtualId and
            // losing it removes it; an unchanged flag leaves ids as they are.
            if (wasFillable != currentIsFillable) {
                val ids = entry.ids
                if (currentIsFillable) {
                    ids.add(virtualId)
                } else {
                    ids.remove(virtualId)
                }
            }
        }
    }
}
