/*
 * Edit command that replaces the current composition, or the selection when there is none, with
 * its text. It marks the inserted text as the new composition and places a collapsed cursor
 * relative to it.
 */
package unnamed

import kotlin.ranges.coerceIn

class SetComposingTextCommand(
    text: String,
    @JvmField val newCursorPosition: Int,
) : EditCommand {
    @JvmField val text: TextContent = TextContent(text)

    override fun applyEdit(buffer: EditBuffer) {
        val finalText = text.text
        val compositionStart = buffer.compositionStart
        var cursor = -1

        // A compositionStart of -1 means there is no composition, so the selection is replaced
        // instead.
        if (compositionStart != -1) {
            buffer.replace(compositionStart, buffer.compositionEnd, finalText)
            // Empty text sets no new composition here.
            if (finalText.isNotEmpty()) {
                buffer.setComposition(compositionStart, finalText.length + compositionStart)
            }
        } else { // no composition
            val start = buffer.selectionStart
            buffer.replace(start, buffer.selectionEnd, finalText)
            if (finalText.isNotEmpty()) {
                buffer.setComposition(start, finalText.length + start)
            }
        }

        // The cursor stays -1 unless the selection is collapsed
        val selectionStart = buffer.selectionStart
        val selectionEnd = buffer.selectionEnd
        if (selectionStart == selectionEnd) {
            cursor = selectionEnd
        }

        // Positive positions count from the end of the text, others from its start
        val newCursor = if (newCursorPosition > 0) {
            cursor + newCursorPosition - 1
        } else {
            cursor + newCursorPosition - finalText.length
        }
            .coerceIn(0, buffer.content.length())

        buffer.setSelection(newCursor, newCursor)
    }

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is SetComposingTextCommand) {
                if (text.text == other.text.text && newCursorPosition == other.newCursorPosition) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Hashes the same two values that equals compares, so equal commands share a hash.
     */
    override fun hashCode(): Int = text.text.hashCode() * 31 + newCursorPosition

    override fun toString(): String =
        "SetComposingTextCommand(text='${text.text}', newCursorPosition=$newCursorPosition)"
}
