/*
 * Defines the single error kind a screen can show, and maps every failed call to UNKNOWN whatever
 * the Result holds.
 */
package unnamed

/** The kind of error a screen shows for a failed call. */
enum class UiMessage {
    UNKNOWN,
}

/**
 * The app helper errorKindOf of ComposeHelpers.kt, which stays out of the build (the rest of it
 * is obfuscated library code).
 */
object ComposeHelpers {
    /** No call here fails with a kind of its own, so every failure shows as UNKNOWN. */
    fun errorKindOf(result: Result<*>): UiMessage = UiMessage.UNKNOWN
}
