/*
 * Returns a Flag callback that checks the flag only when item is false and selfValue(), read at
 * each call, returns true.
 */
package unnamed

internal fun flagUpdate(selfValue: () -> Boolean, item: Boolean): (Flag) -> Unit = {
    it.setChecked(!item && selfValue())
}
