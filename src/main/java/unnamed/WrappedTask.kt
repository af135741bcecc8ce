/*
 * Runs one of several small callbacks, chosen by variant, after casting first and second to the
 * types that branch expects; a wrong pairing fails at the cast. Every branch returns Unit except
 * 1, which builds a ContentBinding, and 9, which computes a packed text position for a dragged
 * selection handle. Branch 4 copies every full slot of an element set into a collector. Branch 5
 * strips a key's entries from a registry and invalidates its handle, and branch 7 sends a text
 * classification's intent.
 */
package unnamed

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.textclassifier.TextClassification
import com.beldania.laynfleet.core.model.IncomingRequest
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Several small callbacks sharing one class; [variant] selects which one runs. */
class WrappedTask(
    private val variant: Int,
    private val first: Any?,
    private val second: Any?,
) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (variant) {
            0 -> {
                val request = first as IncomingRequest
                val hasPhoto = second as ObservableValue
                // Only ever sets the flag to true; a blank URL leaves any earlier value in place.
                if (!TextChecks.isBlank(request.riderPhotoUrl)) {
                    hasPhoto.value = true
                }
                return Unit
            }
            1 -> {
                val spec = first as ContentSpec
                val options = second as ContentOptions
                return ContentBinding(spec, DefaultContentSource, options)
            }
            2 -> {
                val holder = first as CounterHolder
                val action = second as PendingAction
                // The action runs only while the counter reads zero.
                if ((holder.counter as RefCounter).get() == 0) {
                    action.invoke()
                }
                return Unit
            }
            3 -> {
                val callback = first as (Any?) -> Unit
                val row = second as ItemRow
                callback.invoke(ItemSelection(row.item.id))
                return Unit
            }
            4 -> {
                val set: ElementSet = first as MutableElementSet
                val receiver = second as ElementReceiver
                val elements = set.elements
                val metadata = set.metadata
                // The loop visits words 0 through size - 2, so a metadata array of fewer than two
                // words visits nothing.
                val lastIndex = metadata.size - 2
                // Walks the hash table's control bytes in groups of eight and visits every full slot.
                if (lastIndex >= 0) {
                    var groupIndex = 0
                    while (true) {
                        var slots = metadata[groupIndex]
                        if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                            // Gives 8 for every group before the last and 7 for the last. At
                            // groupIndex 2 with lastIndex 5, the inverse of -3 is 2, which shifts
                            // to 0; at groupIndex 5, the inverse of 0 is -1, which shifts to 1.
                            val slotCount = 8 - ((groupIndex - lastIndex).inv() ushr 31)
                            for (slot in 0 until slotCount) {
                                // A low byte below 128 marks a full slot, and the shift after each
                                // check brings the next slot's byte down.
                                if ((slots and 0xffL) < 128L) {
                                    val element = elements[(groupIndex shl 3) + slot]
                                    (receiver as ElementCollector).add(element)
                                }
                                slots = slots shr 8
                            }
                            // Only the last group has fewer than eight slots, so the walk ends
                            // there.
                            if (slotCount != 8) {
                                return Unit
                            }
                        }
                        if (groupIndex == lastIndex) {
                            return Unit
                        }
                        groupIndex++
                    }
                }
                return Unit
            }
            5 -> {
                val key = first as EntryKey
                val registry = second as EntryRegistry
                // When key is the registry's active key, nothing is removed or invalidated.
                if (key != registry.activeKey) {
                    val entries = registry.entries
                    var readIndex = 0
                    val lastIndex = entries.size - 1
                    // Compacts the entries that do not belong to the key to the front of the list.
                    if (lastIndex >= 0) {
                        var writeIndex = 0
                        while (true) {
                            val entry = entries[readIndex]
                            if ((entry as RegistryEntry).key != key) {
                                if (writeIndex != readIndex) {
                                    entries[writeIndex] = entry
                                }
                                writeIndex++
                            }
                            if (readIndex == lastIndex) {
                                // readIndex becomes the count of kept entries. For example,
                                // [A(key), B, C(key)] moves B to index 0, so the count ends at 1.
                                readIndex = writeIndex
                                break
                            }
                            readIndex++
                        }
                    }
                    // Drops the leftover tail.
                    if (readIndex < entries.size) {
                        // Removes from the end down to readIndex so the lower indices stay valid;
                        // in the example, index 2 goes first and then index 1.
                        var index = entries.size - 1
                        if (readIndex <= index) {
                            while (true) {
                                entries.removeAt(index)
                                if (index == readIndex) {
                                    break
                                }
                                index--
                            }
                        }
                    }
                    // Invalidation happens whenever key differs from the active key, even when no
                    // entry matched or the list is empty.
                    val handle = registry.handle
                    if (handle != null) {
                        val owner = handle.owner
                        if (owner != null) {
                            owner.invalidate(handle, null)
                        }
                    }
                }
                return Unit
            }
            6 -> {
                val firstValue = first as FloatValue
                val secondValue = second as FloatValue
                firstValue.setFloat(0f)
                secondValue.setFloat(0f)
                return Unit
            }
            7 -> {
                val context = first as Context
                val classification = second as TextClassification
                val text = classification.text
                // The request code is the text's hash, or 0 without text, so texts with different
                // hashes get separate pending intents. FLAG_UPDATE_CURRENT refreshes the intent of
                // a matching one.
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    text?.hashCode() ?: 0,
                    classification.intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                // From API 34 the send carries options prepared by ActivityOptionsHelper and a
                // cancelled intent is logged. Older releases send without options.
                if (Build.VERSION.SDK_INT >= 34) {
                    try {
                        pendingIntent.send(ActivityOptionsHelper.prepare(ActivityOptions.makeBasic()).toBundle())
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e("TextClassification", "error sending pendingIntent: $pendingIntent error: $e")
                    }
                } else {
                    pendingIntent.send()
                }
                return Unit
            }
            8 -> {
                val scope = first as CoroutineScope
                val callback = second as (Any?) -> Unit
                Launchers.launch(scope, null, CallbackTask(callback, null, 15), 1)
                return Unit
            }
            9 -> {
                val controller = first as SelectionController
                // The upper 32 bits of containerSize are read as the width further down, and 0
                // turns the distance check off.
                val containerSize = ((second as ObservableValue).value as PackedSize).packedValue
                val dragPosition = controller.draggingPosition()
                // Packed (NaN, NaN): no position available.
                var position = 0x7FC000007FC00000L
                // If any of the drag position, non-empty displayed text, handle, text state,
                // layout or text is missing, position stays at the NaN pair.
                if (dragPosition != null) {
                    val dragPacked = dragPosition.packedValue
                    val displayed = controller.displayedText()
                    if (displayed != null && displayed.text.length != 0) {
                        val handle = controller.draggingHandle.value as SelectionHandle?
                        if (handle != null) {
                            // The selection packs its start in the upper 32 bits and its end in
                            // the lower 32; cursor and start handles both use the start.
                            val selectionEdge = when (handle) {
                                SelectionHandle.Cursor, SelectionHandle.SelectionStart ->
                                    controller.fieldValue().selection shr 32
                                SelectionHandle.SelectionEnd ->
                                    controller.fieldValue().selection and 0xffffffffL
                            }
                            val offset = selectionEdge.toInt()
                            val textState = controller.textState
                            if (textState != null) {
                                val layout = textState.layoutResult()
                                if (layout != null) {
                                    val currentState = controller.textState
                                    if (currentState != null) {
                                        val text = currentState.delegate.text
                                        if (text != null) {
                                            // The offset is mapped into transformed text and
                                            // coerced into 0..length, so an offset past the end
                                            // lands on the last position.
                                            val transformedOffset =
                                                controller.offsetMapping.toTransformed(offset).coerceIn(0, text.text.length)
                                            // Only the horizontal part of the drag is used: the
                                            // upper 32 bits are read back as a float.
                                            val x = Float.fromBits((layout.toInnerCoordinates(dragPacked) shr 32).toInt())
                                            val result = layout.result
                                            val paragraphs = result.paragraphs
                                            val line = paragraphs.lineForOffset(transformedOffset)
                                            val lineLeft = result.lineLeft(line)
                                            val lineRight = result.lineRight(line)
                                            // min and max order the bounds because lineLeft may
                                            // exceed lineRight. With bounds 120 and 20, an x of
                                            // 350 clamps to 120. A width of 400 gives a limit of
                                            // 200 by integer division; 350 is 230 away from 120,
                                            // so position stays NaN.
                                            val clampedX = x.coerceIn(min(lineLeft, lineRight), max(lineLeft, lineRight))
                                            // Follows the line only while the drag stays within half the container width.
                                            if (containerSize == 0L ||
                                                !(abs(x - clampedX) > (containerSize shr 32).toInt() / 2)
                                            ) {
                                                // The line's vertical middle: a top of 10 and a
                                                // bottom of 30 give (30 - 10) / 2 + 10 = 20.
                                                val lineTop = paragraphs.lineTop(line)
                                                val centerY = (paragraphs.lineBottom(line) - lineTop) / 2f + lineTop
                                                // Packs the bits of clampedX in the upper 32 and
                                                // those of centerY in the lower 32, the same layout
                                                // as the NaN default.
                                                position = (clampedX.toRawBits().toLong() shl 32) or
                                                    (centerY.toRawBits().toLong() and 0xffffffffL)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return PackedOffset(position)
            }
            else -> {
                // Any variant not listed above passes the detail's identifier, wrapped in
                // DetailSelection, to callback.
                val callback = first as (Any?) -> Unit
                val detail = second as ItemDetail
                callback.invoke(DetailSelection(detail.identifier))
                return Unit
            }
        }
    }
}
