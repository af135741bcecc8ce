package unnamed

import android.os.Bundle
import kotlin.jvm.internal.Ref

/**
 * Marks that an item was seen, takes the items from startIndex up to and including it,
 * and passes them to the handler.
 */
class SelectionSublistLambda(
  val sawItem: Ref.BooleanRef,
  val items: ArrayList<ListItem>,
  val startIndex: Ref.IntRef,
  val handler: ItemActionHandler,
  val extras: Bundle?
) : Function1<ListItem, Unit> {
  override fun invoke(item: ListItem) {
    sawItem.element = true
    val index = items.indexOf(item)
    val sublist =
      if (index != -1) {
        // A view of items from startIndex to this item inclusive; the next call starts after it.
        // An index below startIndex makes subList throw.
        items.subList(startIndex.element, index + 1).also {
          startIndex.element = index + 1
        }
      } else {
        // An unknown item passes an empty list and leaves startIndex unchanged.
        emptyList()
      }
    handler.handle(item.key, extras, item, sublist)
  }
}
