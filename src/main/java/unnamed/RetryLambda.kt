/*
 * Lambda that calls ComposeHelpers.BackHandler with its stored flag and block, passing 1 in place
 * of the received changed value.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class RetryLambda(val restartOnChange: Boolean, val block: Function2<*, *, *>, changed: Int) :
    Lambda<Unit>(2), Function2<ComposerScope, Int, Unit> {
    override fun invoke(composer: ComposerScope, changed: Int) {
        ComposeHelpers.BackHandler(restartOnChange, block, composer, 1)
    }
}
