package unnamed

import android.util.Log
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.cancellation.CancellationException

/** Request/response logging shared by the repositories. */
object LogHelper {
    /** Logs the request line and returns the time it started, for the response's duration. */
    fun logRequest(prefix: String, call: String, payload: String, tag: String): Long {
        Log.d(tag, prefix + call + payload)
        return System.currentTimeMillis()
    }

    fun describe(prefix: String, payload: Map<String, Any?>): String = prefix + payload

    fun logFailure(head: String, separator: String, message: String?, tag: String, error: Throwable) {
        Log.e(tag, head + separator + message, error)
    }
}

object AppLog {
    fun error(tag: String, error: Throwable) {
        Log.e("applogs - $tag", error.message, error)
    }
}

object TextJoiner {
    fun joinWithDuration(elapsedMs: Long, prefix: String, unit: String, call: String): String =
        prefix + elapsedMs + unit + call
}

object CoroutineRunner {
    /** Runs [block] and wraps its outcome; cancellation is passed on, not wrapped. */
    suspend fun <T> safeCall(tag: String, block: suspend () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("applogs - $tag", "call failed: ${e.message}", e)
            Result.failure(e)
        }
}

/** Awaits the Firestore write that [block] starts; its failure becomes a failed Result. */
suspend fun safeFirestoreCall(tag: String, block: suspend () -> Task<*>): Result<Unit> =
    CoroutineRunner.safeCall(tag) { block().await(); Unit }

/** Runs [block] between the request line and the response or failure line of [method]. */
suspend fun <T> laynLoggedSuspend(traceTag: String, method: String, payload: Map<String, Any?>, block: suspend () -> T): T {
    val tag = "applogs - $traceTag"
    val startedAt = LogHelper.logRequest("\u27a1\ufe0f [REQUEST] ", method, LogHelper.describe(" payload: ", payload), tag)
    try {
        val result = block()
        Log.d(tag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - startedAt}ms) $method => $result")
        return result
    } catch (e: Throwable) {
        val elapsed = System.currentTimeMillis() - startedAt
        LogHelper.logFailure(TextJoiner.joinWithDuration(elapsed, "\u274c [FAILURE] (", "ms) ", method), " => ", e.message, tag, e)
        throw e
    }
}

object FlowTracer {
    /** Logs when [flow] is collected and each value it emits. */
    fun <T> trace(tag: String, call: String, payload: Map<String, Any?>, flow: Flow<T>): Flow<T> {
        val logTag = "applogs - $tag"
        return flow
            .onStart { Log.d(logTag, "\u27a1\ufe0f [OBSERVE] $call payload: $payload") }
            .onEach { Log.d(logTag, "\u2b05\ufe0f [EMIT] $call => $it") }
    }
}
