/*
 * Collects helpers, mostly for Compose code: walks and edits of composer slot data, geometric
 * tests for a tiny square, an ellipse and a key code, a decoder for encoded coordinate strings, a
 * duration formatter, a string lookup, a permission check combined with app ops, and a back-press
 * handler that keeps its callback in composer slots. rememberInsetsHolder gets its holder from
 * insetsFor, which keeps one sz4 per View in the shared sz4.w map under that map's lock. The
 * enclosing abstract class adds singleGroup, which checks that groups() from a subclass holds
 * exactly one entry before returning it.
 */
package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Path
import android.graphics.RectF
import android.os.Binder
import android.os.Process
import android.view.KeyEvent
import android.view.View
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.res.stringResource
import com.beldania.layndriver.R
import com.google.android.gms.maps.model.LatLng
import io.grpc.Attributes
import io.grpc.ChannelLogger
import io.grpc.EquivalentAddressGroup
import io.grpc.LoadBalancer
import java.util.Objects
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Subclasses supply groups, attributes, logger, handle, connect, shutdown, start and updateGroups;
 * singleGroup is the only member implemented here, and it is built on groups().
 */
abstract class ComposeHelpers {

    companion object {

        /**
         * Wraps a new bw1(0, 0, 0, 0) and tag in a new fu4 on each call.
         */
        fun createPlaceholder(id: Int, tag: String): fu4 {
            val slots = bw1(0, 0, 0, 0)
            return fu4(slots, tag)
        }

        /**
         * Builds the text with eb2.m(message, condition) and throws k60 with it and 9 whenever
         * throwOnFailure is false; with true the call returns at once.
         */
        fun requireCondition(condition: Any?, message: String, throwOnFailure: Boolean) {
            if (!throwOnFailure) {
                val errorMessage = eb2.m(message, condition)
                throw k60(errorMessage, 9)
            }
        }

        /**
         * For each e7 anchor, only the first slot of its group is checked: the range from
         * slotIndex up to endIndex. A jh3 found there gets its a set to anchor, and an empty group
         * yields Composer.Empty and is skipped. An empty list does nothing.
         */
        fun setSlotValues(reader: m34, slots: MutableList<*>, anchor: kh3) {
            if (slots.isNotEmpty()) {
                var index = 0
                val size = slots.size
                while (true) {
                    // Each element is cast to e7, so an element of another type throws
                    // ClassCastException partway through, after earlier groups were already
                    // updated.
                    val slot = slots[index] as e7
                    val groupPositionIndex = reader.c(slot)
                    val nodeIndex = reader.q(groupPositionIndex)
                    val slotIndex = reader.M(reader.b, nodeIndex)

                    val nextNodeIndex = reader.q(groupPositionIndex + 1)
                    val endIndex = reader.f(reader.b, nextNodeIndex)

                    val slotAccessed = if (slotIndex < endIndex) reader.c[reader.g(slotIndex)] else Composer.Empty
                    if (slotAccessed is jh3) {
                        slotAccessed.a = anchor
                    }

                    index++
                    if (index >= size) break
                }
            }
        }

        /**
         * A success, or a failure that is not a UiMessageException, maps to UNKNOWN.
         */
        fun errorKindOf(result: Result<*>): UiMessage {
            val throwable = result.exceptionOrNull()
            if (throwable is UiMessageException) {
                return throwable.kind
            }
            return UiMessage.UNKNOWN
        }

        fun pathIntersectsRect(px: Float, py: Float, lb: lb): Boolean {
            // The point is widened to a square 0.01 on a side: for (10, 20) it spans 9.995 to
            // 10.005 across and 19.995 to 20.005 down.
            val epsilon = 0.005f
            val left = px - epsilon
            val top = py - epsilon
            val right = px + epsilon
            val bottom = py + epsilon
            val jobs = nb.a()
            // Any NaN coordinate is reported through nb.b before the rectangle is set.
            if (left.isNaN() || top.isNaN() || right.isNaN() || bottom.isNaN()) {
                nb.b("Invalid rectangle, make sure no value is NaN")
            }
            // A RectF is created only while jobs.b is still null and is then kept there, so later
            // uses of the same jobs reuse it.
            var rectF = jobs.b
            if (rectF == null) {
                rectF = RectF()
                jobs.b = rectF
            }
            rectF.set(left, top, right, bottom)
            val path = jobs.a
            val dstRect = jobs.b
            path.addRect(dstRect!!, Path.Direction.CCW)
            val native = nb.a()
            // The answer is whether native.a is non-empty after native.d(lb, jobs, 1); it is read
            // before e() is called on both nb objects.
            native.d(lb, jobs, 1)
            val isEmpty = native.a.isEmpty()
            native.e()
            jobs.e()
            return !isEmpty
        }

        fun matchesKeyCode(keyCode: Int, keyEvent: KeyEvent): Boolean {
            // Only the upper 32 bits of x12.u(keyEvent) are compared: if it returns
            // 0x0000004200000000, the code read is 0x42, which is 66.
            val code = (x12.u(keyEvent) shr 32).toInt()
            return code == keyCode
        }

        /**
         * size packs width in its upper and height in its lower 32 bits as float bits, used as
         * semi-axes of an ellipse centred at (cx, cy). With width 2, height 1 and offset (1, 0.5)
         * the sum is 0.25 + 0.25 = 0.5, so true; offset (2, 0.5) gives 1.25, so false. A zero
         * width or height makes that term infinite or NaN, and the test returns false.
         */
        fun isInsideEllipse(px: Float, py: Float, cx: Float, cy: Float, size: Long): Boolean {
            val dx = px - cx
            val dy = py - cy
            val width = Float.fromBits((size shr 32).toInt())
            val height = Float.fromBits((size and 0xFFFFFFFFL).toInt())
            val xTerm = (dx * dx) / (width * width)
            val yTerm = (dy * dy) / (height * height)
            return xTerm + yTerm <= 1.0f
        }

        /**
         * Returns the first node along the child chain of receiver.node whose kindSet shares a bit
         * with type. It gives null at once when the first child's aggregateChildKindSet lacks
         * those bits, or when a node with bit 2 in kindSet comes first, even if that node also
         * matches. With type 4 and kindSets 1 then 4 the second node is returned; with 6 first,
         * null.
         */
        fun findNearestChildNode(receiver: jn0, type: Int): ModifierNode? {
            var child = receiver.node.child
            val hasChildType = child != null && (child.aggregateChildKindSet and type) != 0

            if (!hasChildType) {
                return null
            }

            var nearest: ModifierNode? = null
            var currentNode: ModifierNode? = child

            while (currentNode != null && nearest == null) {
                val kindSet = currentNode.kindSet
                val isDelegating = (kindSet and 2) != 0

                if (isDelegating) {
                    return null
                } else if ((kindSet and type) != 0) {
                    nearest = currentNode
                }

                currentNode = currentNode.child
            }

            return nearest
        }

        /**
         * Repeats L(), an up() on endGroup when x(v) holds, and i(), until end lies strictly
         * between v and u or both v and end are 0; v and u are reread on every pass, so nothing is
         * called when the starting position already meets this.
         */
        fun traverseUntil(receiver: m34, endGroup: xj, end: Int) {
            while (true) {
                val v = receiver.v
                if (end > v && end < receiver.u || v == 0 && end == 0) {
                    return
                }
                receiver.L()
                if (receiver.x(receiver.v)) {
                    endGroup.up()
                }
                receiver.i()
            }
        }

        /**
         * Starts block with value as its receiver and this yt3 as its completion, without
         * dispatching. A suspension returns COROUTINE_SUSPENDED to the caller; otherwise the
         * returned value, or a j60 wrapping a thrown error, is passed to receiver.J.
         */
        fun invokeAndResolve(receiver: yt3, trusted: Boolean, value: Any?, block: suspend Any?.() -> Any?): Any? {
            val resolvedValue = try {
                block.startCoroutineUninterceptedOrReturn(value, receiver)
            } catch (wrapped: aq0) {
                val cause = wrapped.a
                receiver.I(j60(cause, false))
                throw cause
            } catch (e: Throwable) {
                j60(e, false)
            }
            if (resolvedValue === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // x12.I from J also yields COROUTINE_SUSPENDED; any other result first gets
            // receiver.Z().
            val result = receiver.J(resolvedValue)
            if (result !== x12.I) {
                receiver.Z()
                if (result is j60) {
                    // When trusted is false and the j60 holds a qk4 whose a is this same receiver,
                    // the block's own value wins: rethrown if it is a j60, returned otherwise.
                    // Every other j60 throws its a, and non-j60 results go through x12.G.
                    if (!trusted) {
                        val child = result.a
                        if (child is qk4 && child.a === receiver) {
                            if (resolvedValue is j60) {
                                throw resolvedValue.a
                            }
                            return resolvedValue
                        }
                    }
                    throw result.a
                }
                return x12.G(result)
            }
            return COROUTINE_SUSPENDED
        }

        /**
         * Each number is read in 5-bit groups, lowest first, from characters offset by 63, and bit
         * 0x20 says another group follows. The low bit picks the sign: A gives 2, so +1, and B
         * gives 3, so the inverse of 1, which is -2. Values are deltas added to the previous point
         * and scaled by 1e-5, so +1 moves 0.00001 degrees. An empty string yields an empty list.
         */
        fun decodePolyline(encoded: String): ArrayList<LatLng> {
            val polyline = ArrayList<LatLng>()
            var index = 0
            val len = encoded.length
            var lat = 0
            var lng = 0

            while (index < len) {
                var shift = 0
                var result = 0
                var byteValue: Int
                do {
                    // A string that ends partway through a value, or right after a latitude, makes
                    // get throw StringIndexOutOfBoundsException, and no list is returned.
                    byteValue = encoded.get(index++).code - 63
                    result = result or (byteValue and 0x1F shl shift)
                    shift += 5
                } while (byteValue >= 0x20)

                lat += if ((result and 1) != 0) (result shr 1).inv() else (result shr 1)

                shift = 0
                result = 0
                do {
                    byteValue = encoded.get(index++).code - 63
                    result = result or (byteValue and 0x1F shl shift)
                    shift += 5
                } while (byteValue >= 0x20)

                lng += if ((result and 1) != 0) (result shr 1).inv() else (result shr 1)

                val latFloat = lat.toDouble() / 1E5
                val lngFloat = lng.toDouble() / 1E5
                polyline.add(LatLng(latFloat, lngFloat))
            }
            return polyline
        }

        /**
         * The lambda is rebuilt when holder or view changes, or while the slot holds Composer.Empty.
         */
        fun rememberInsetsHolder(composer: ComposerScope): sz4 {
            val view = (composer as r90).j(AndroidCompositionLocals_androidKt.f) as View
            // insetsFor hands back the same sz4 for the same view, so recompositions keep one
            // holder; the remembered yw2(23, holder, view) is passed with it to xz0.c on each
            // composition.
            val holder = insetsFor(view)
            val changed = composer.h(holder) or composer.h(view)

            var rememberedValue = composer.L()
            if (changed || rememberedValue == Composer.Empty) {
                rememberedValue = yw2(23, holder, view)
                composer.j0(rememberedValue)
            }
            xz0.c(holder, rememberedValue as Function1<Any?, Any?>, composer)
            return holder
        }

        fun insetsFor(view: View): sz4 {
            // Lookup and insert happen under one lock, so two threads asking for the same view
            // cannot both create an sz4.
            synchronized(sz4.w) {
                var insets = sz4.w[view]
                if (insets == null) {
                    insets = sz4(view)
                    sz4.w[view] = insets
                }
                return insets as sz4
            }
        }

        fun toSegmentOrNull(node: Any?): lw3? {
            // The gb0.a marker is reported through CoroutineGuard.fail, and null comes back if
            // that call returns. Anything else, null included, must be an lw3 or the cast throws.
            if (node !== gb0.a) {
                return node as lw3
            }
            CoroutineGuard.fail("Does not contain segment")
            return null
        }

        fun formatDuration(seconds: Int, composer: ComposerImpl): String {
            // Negative input counts as 0. For 93784 s the parts are 1 day, 2 h, 3 min and 4 s, and
            // only days with hours are shown.
            val totalSeconds = if (seconds < 0) 0 else seconds
            val days = totalSeconds / 86400
            val hours = (totalSeconds % 86400) / 3600
            val minutes = (totalSeconds % 3600) / 60
            val remainingSeconds = totalSeconds % 60

            // At most two units are shown: the largest non-zero one plus the next one, except that
            // hours next to days and minutes next to hours appear only when non-zero. 3600 s gives
            // the hours-only text, and 60 s gives minutes with 0 seconds.
            if (days > 0) {
                return if (hours > 0) {
                    stringResource(R.string.timer_format_days_hours, arrayOf(days, hours), composer)
                } else {
                    stringResource(R.string.timer_format_days, arrayOf(days), composer)
                }
            } else if (hours > 0) {
                return if (minutes > 0) {
                    stringResource(R.string.timer_format_hours_minutes, arrayOf(hours, minutes), composer)
                } else {
                    stringResource(R.string.timer_format_hours, arrayOf(hours), composer)
                }
            } else if (minutes > 0) {
                return stringResource(R.string.timer_format_minutes_seconds, arrayOf(minutes, remainingSeconds), composer)
            } else {
                return stringResource(R.string.timer_format_seconds, arrayOf(remainingSeconds), composer)
            }
        }

        fun isUnset(value: Any?): Boolean {
            return value === gb0.a
        }

        fun stringResource(composer: ComposerScope, id: Int): String {
            val composerImpl = composer as ComposerImpl
            // The configuration value is unused; consuming the local makes this composition depend
            // on it, so a configuration change leads to a new read of the string.
            composerImpl.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration())
            val context = composerImpl.consume(AndroidCompositionLocals_androidKt.getLocalContext()) as Context
            return context.resources.getString(id)
        }

        /**
         * Returns PERMISSION_DENIED when the process lacks the permission. It returns
         * PERMISSION_GRANTED when the permission is held and either no app op maps to it or the op
         * is allowed, and -2 otherwise.
         */
        fun checkPermissionOp(context: Context, permission: String): Int {
            val pid = Process.myPid()
            val uid = Process.myUid()
            val packageName = context.packageName
            val permissionResult = context.checkPermission(permission, pid, uid)

            if (permissionResult == PackageManager.PERMISSION_DENIED) {
                return PackageManager.PERMISSION_DENIED
            }

            // A permission without an app op counts as granted, since 0 equals PERMISSION_GRANTED.
            val op = AppOpsManager.permissionToOp(permission) ?: return 0

            var finalPackageName = packageName
            // With no package name on the context, the first package of this uid is used; a uid
            // with no packages is denied.
            if (finalPackageName == null) {
                val packages = context.packageManager.getPackagesForUid(uid)
                if (packages != null && packages.isNotEmpty()) {
                    finalPackageName = packages[0]
                } else {
                    return PackageManager.PERMISSION_DENIED
                }
            }

            val currentUid = Process.myUid()
            val currentPackageName = context.packageName
            var opResult: Int

            // uid and currentUid both come from Process.myUid(), so the proxy note is chosen
            // through the package name check, as when the name was taken from getPackagesForUid.
            if (currentUid != uid || !Objects.equals(currentPackageName, finalPackageName)) {
                val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                opResult = appOpsManager.noteProxyOpNoThrow(op, finalPackageName)
            } else {
                val appOpsManager = context.getSystemService(AppOpsManager::class.java)
                // Without an AppOpsManager the op counts as ignored, which ends as -2.
                var fallbackOp = AppOpsManager.MODE_IGNORED
                opResult = if (appOpsManager == null) {
                    fallbackOp
                } else {
                    appOpsManager.checkOpNoThrow(op, Binder.getCallingUid(), finalPackageName)
                }

                // An allowed op is checked again for uid and opPackageName, and that second answer
                // replaces the first.
                if (opResult == AppOpsManager.MODE_ALLOWED) {
                    val opPackageName = context.opPackageName
                    opResult = if (appOpsManager != null) {
                        appOpsManager.checkOpNoThrow(op, uid, opPackageName)
                    } else {
                        fallbackOp
                    }
                }
            }

            // -2: permission granted but denied by its app op
            return if (opResult == AppOpsManager.MODE_ALLOWED) {
                PackageManager.PERMISSION_GRANTED
            } else {
                -2
            }
        }

        /**
         * The scope canceller and the qa3 back callback are created only when their slots are empty
         * (Composer.Empty), so qa3 keeps the first enabled and capturedOnBack. Each later call passes
         * the current enabled to ym.
         */
        fun BackHandler(enabled: Boolean, onBack: Function2<Any?, Any?, Any?>, composer: ComposerScope, defaultFlags: Int) {
            val composer = composer as r90
            composer.a0(-642000585)
            val capturedOnBack = ab2.v(onBack, composer)

            // Each Z(key) below is closed by a later p(false), five of each. They must stay paired
            // and in this order so that the L() reads meet the slots that j0 filled on the first
            // composition.
            composer.Z(-723524056)
            composer.Z(-3687241)
            var scopeCancellerHolder = composer.L()
            if (scopeCancellerHolder == Composer.Empty) {
                val rememberedCompositionScope = xz0.h(composer)
                val scopeCanceller = CompositionScopedCoroutineScopeCanceller(rememberedCompositionScope)
                composer.j0(scopeCanceller)
                scopeCancellerHolder = scopeCanceller
            }
            composer.p(false)

            val coroutineScope = (scopeCancellerHolder as CompositionScopedCoroutineScopeCanceller).coroutineScope
            composer.p(false)

            composer.Z(-3687241)
            var backCallbackHolder = composer.L()
            if (backCallbackHolder == Composer.Empty) {
                backCallbackHolder = qa3(enabled, coroutineScope, capturedOnBack)
                composer.j0(backCallbackHolder)
            }
            composer.p(false)

            val backCallback = backCallbackHolder as qa3
            // ym gets the remembered callback and the current enabled on every composition, and
            // xz0.d receives enabled together with it.
            val effect = ym(backCallback, enabled, null)
            xz0.d(composer, enabled, effect)

            composer.Z(-2068013981)
            val providedOwner = composer.j(ec2.a) as ny2?
            composer.Z(1680121597)

            // The owner is looked up in this order: the ec2.a local, then the first non-null value
            // mapped by pi4.e over the views from qy3.I(pi4.d, view), then the context chain.
            var owner = providedOwner
            if (owner == null) {
                val view = composer.j(AndroidCompositionLocals_androidKt.f) as View
                val parents = qy3.I(pi4.d, view)
                val mappedViews = parents.map(pi4.e)
                val filtered = mappedViews.filterNotNull()
                val iterator = filtered.iterator()
                owner = if (iterator.hasNext()) iterator.next() as ny2? else null
            }
            composer.p(false)

            val dispatcherOwner = owner ?: run {
                var currentContext = composer.j(AndroidCompositionLocals_androidKt.b) as Context
                var result: ny2? = null
                while (true) {
                    // Only ContextWrapper instances are tested for ny2; the walk stops at the
                    // first Context that is not a wrapper and gives null.
                    if (currentContext is ContextWrapper) {
                        if (currentContext is ny2) {
                            result = currentContext as ny2
                            break
                        }
                        currentContext = (currentContext as ContextWrapper).baseContext
                    } else {
                        break
                    }
                }
                result
            }
            composer.p(false)

            if (dispatcherOwner != null) {
                val dispatcher = dispatcherOwner.onBackPressedDispatcher
                val lifeCycleOwner = composer.j(AndroidCompositionLocals_androidKt.getLocalLifecycleOwner()) as h82
                xz0.b(lifeCycleOwner, dispatcher, td(dispatcher, lifeCycleOwner, backCallback, 6), composer)

                // RetryLambda holds the same arguments on the scope from r(). If r() is null, nothing
                // is stored.
                val scope = composer.r() ?: return
                scope.d = RetryLambda(enabled, onBack, defaultFlags)
                return
            } else {
                // With no owner, CoroutineGuard.fail reports it, and if that returns, nothing is
                // registered and no RetryLambda is stored.
                CoroutineGuard.fail("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
                return
            }
        }
    }

    /**
     * Returns the single entry of groups() cast to EquivalentAddressGroup. hasOneGroup is false
     * for a null list or any size other than 1, and it goes to da2.u with the "%s" message before
     * the entry is read.
     */
    fun singleGroup(): EquivalentAddressGroup {
        val list = groups()
        val hasOneGroup = list != null && list.size == 1
        da2.u(list, "%s does not have exactly one group", hasOneGroup)
        return list!![0] as EquivalentAddressGroup
    }

    /**
     * Read by singleGroup, which expects exactly one element.
     */
    abstract fun groups(): List<*>?

    abstract fun attributes(): Attributes

    abstract fun logger(): ChannelLogger

    abstract fun internalHandle(): Any?

    abstract fun connect()

    abstract fun shutdown()

    abstract fun start(listener: LoadBalancer.SubchannelStateListener)

    abstract fun updateGroups(groups: List<*>)
}
