/*
 * Continuation for TaskSource.submitRating. It keeps the last result, a label and fields named for
 * a rating, and on resume it stores the result and calls submitRating with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.beldania.laynfleet.core.model.RatingDirection
import kotlin.coroutines.jvm.internal.ContinuationImpl

class RatingContinuation(
    val owner: TaskSource,
    completion: ContinuationImpl?
) : ContinuationImpl(
    completion
) {
    var result: Any? = null

    var label = 0

    var bookingId: String? = null

    var direction: RatingDirection? = null

    var targetId: String? = null

    var score = 0.0

    var attempt = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.submitRating(null, null, this)
    }
}
