/*
 * Rebuilds a text-selection menu from a classification result: action items and classification
 * actions get menu entries with click listeners, and separators start new groups. One counter
 * gives each item its menu order, while the group counter changes only for action items.
 */
package unnamed

import android.view.Menu
import android.view.MenuItem
import android.view.View

class TextClassificationMenuPopulator(
    val callbackHandler: ActionCallbackHandler,
    val classificationSupplier: MenuStateSupplier,
    val fallbackSupplier: MenuStateSupplier,
    val view: View,
) : MenuPopulator {

    override fun populateMenu(menu: Menu): Boolean {
        // A null result returns false and leaves the menu as it was.
        val cls = classificationSupplier.invoke() as ClassificationResult? ?: return false
        menu.clear()
        // Separators move only later action items into a new group: action, action, separator,
        // action gives groups 1, 1, 2 with orders 1, 2, 3.
        var groupIdx = 1; var itemIdx = 1
        for (c in cls.items) {
            when (c) {
                is ActionItem -> {
                    val order = itemIdx++
                    val item = menu.add(groupIdx, order, order, c.title)
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    item.setOnMenuItemClickListener(ActionClickListener(0, c, this))
                }
                is TextClassificationItem -> {
                    val order = itemIdx++
                    val ctx = view.context
                    val text = c.textClassification
                    val idx = c.index
                    // A negative index adds the whole classification as one entry with its own
                    // label and icon.
                    if (idx < 0) {
                        val item = menu.add(android.R.id.textAssist, android.R.id.textAssist, order, text.label)
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        item.setIcon(text.icon)
                        item.setOnMenuItemClickListener(ActionClickListener(1, ctx, text))
                    } else {
                        // Index 0 is the primary action: it gets the textAssist id, is always
                        // shown and always has an icon. The other actions get id 0 and show an
                        // icon only if they ask for one. The index must lie within the action
                        // list.
                        val isPrimary = idx == 0
                        val action = text.actions[idx]
                        val item = menu.add(android.R.id.textAssist, if (isPrimary) android.R.id.textAssist else 0, order, action.title)
                        item.setShowAsAction(if (isPrimary) MenuItem.SHOW_AS_ACTION_ALWAYS else 0)
                        if (isPrimary || action.shouldShowIcon()) {
                            item.setIcon(action.icon.loadDrawable(ctx))
                        }
                        item.setOnMenuItemClickListener(RemoteActionClickListener(action))
                    }
                }
                is SeparatorItem -> { groupIdx++ }
            }
        }
        return true
    }
}
