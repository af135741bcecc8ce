/*
 * Packs many unrelated two-argument callbacks into one class and picks the body by variant in a
 * single when. Variants 0 to 4 show a text label from a string resource inside a composition, 5 to
 * 8 fold coroutine contexts, 9 to 15 hand a cancellation signal and callback to credential
 * controllers, 16 calls showLoadingIndicator, 17 compares its arguments, and 18 upward forward
 * map-node setters for ground overlays and input handlers. Each branch casts p1 and p2 to the
 * types it expects, so a wrong argument type fails with ClassCastException, and any variant not
 * listed falls to the last branch.
 */
package unnamed

import android.os.CancellationSignal
import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.identityauth.createpublickeycredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential.CreateDigitalCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential.CreatePasswordCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController
import com.beldania.layndriver.R
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.maps.android.compose.GroundOverlayKt
import com.google.maps.android.compose.GroundOverlayNode
import com.google.maps.android.compose.GroundOverlayPosition
import com.google.maps.android.compose.InputHandlerKt
import com.google.maps.android.compose.InputHandlerNode
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// A two-argument function whose behaviour is selected by [variant].
class DispatchingFunction2(val variant: Int, marker: Byte) : (Any?, Any?) -> Any? {
    // Always creates variant 16; the argument is ignored.
    constructor(unused: Int) : this(16, 0)

    override fun invoke(p1: Any?, p2: Any?): Any? = when (variant) {
        // shouldExecute receives the lowest bit of changed and whether its low two bits differ
        // from 2; for changed = 2 it gets 0 and false, for changed = 3 it gets 1 and true. When it
        // declines, skipToGroupEnd skips the rest of this group instead of emitting the text.
        0 -> {
            val composer = p1 as Composer
            val changed: Int = p2 as Int
            val composerImpl = composer as ComposerImpl
            if (composerImpl.shouldExecute(changed and 1, (changed and 3) != 2))
                TextComposables.text(
                    StringResources.stringResource(composerImpl, R.string.crop_reset),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 262142
                )
            else
                composerImpl.skipToGroupEnd()
            Unit
        }
        // Same pattern as variant 0 with a different string resource; variants 2, 3 and 4 repeat
        // it again.
        1 -> {
            val composer = p1 as Composer
            val changed: Int = p2 as Int
            val composerImpl = composer as ComposerImpl
            if (composerImpl.shouldExecute(changed and 1, (changed and 3) != 2))
                TextComposables.text(
                    StringResources.stringResource(composerImpl, R.string.review_edit_comment_label),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 262142
                )
            else
                composerImpl.skipToGroupEnd()
            Unit
        }
        2 -> {
            val composer = p1 as Composer
            val changed: Int = p2 as Int
            val composerImpl = composer as ComposerImpl
            if (composerImpl.shouldExecute(changed and 1, (changed and 3) != 2))
                TextComposables.text(
                    StringResources.stringResource(composerImpl, R.string.review_edit_comment_hint),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 262142
                )
            else
                composerImpl.skipToGroupEnd()
            Unit
        }
        3 -> {
            val composer = p1 as Composer
            val changed: Int = p2 as Int
            val composerImpl = composer as ComposerImpl
            if (composerImpl.shouldExecute(changed and 1, (changed and 3) != 2))
                TextComposables.text(
                    StringResources.stringResource(composerImpl, R.string.trip_detail_rate_comment),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 262142
                )
            else
                composerImpl.skipToGroupEnd()
            Unit
        }
        4 -> {
            val composer = p1 as Composer
            val changed: Int = p2 as Int
            val composerImpl = composer as ComposerImpl
            if (composerImpl.shouldExecute(changed and 1, (changed and 3) != 2))
                TextComposables.text(
                    StringResources.stringResource(composerImpl, R.string.trip_history_rate),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 262142
                )
            else
                composerImpl.skipToGroupEnd()
            Unit
        }
        // Adds one element to a context the way CoroutineContext.plus does: any element with the
        // same key is removed first, and a ContinuationInterceptor is placed outermost.
        5 -> {
            val left = p1 as CoroutineContext
            val element = p2 as CoroutineContext.Element
            var result: CoroutineContext = element
            val minusKey = left.minusKey(element.key)
            // If removing the key empties the context, the element alone is the result, so adding
            // to a context that only held the same key replaces that entry.
            if (minusKey != EmptyCoroutineContext) {
                // Example: left = Job + Dispatcher, element = Name; minusKey keeps both, the
                // dispatcher is found, Job remains once it is removed, and the result is
                // CombinedContext(CombinedContext(Job, Name), Dispatcher).
                val same = minusKey[ContinuationInterceptor.Key] as ContinuationInterceptor?
                result =
                    if (same == null)
                        CombinedContext(minusKey, element)
                    else {
                        val left = minusKey.minusKey(ContinuationInterceptor.Key)
                        // When the interceptor was the only thing left, the element is paired
                        // directly with it.
                        if (left == EmptyCoroutineContext)
                            CombinedContext(element, same)
                        else
                            CombinedContext(CombinedContext(left, element), same)
                    }
            }
            result
        }
        // Returns the first argument unchanged and ignores the second; a non-Boolean first
        // argument throws ClassCastException.
        6 -> {
            val accumulated = p1 as Boolean
            accumulated
        }
        // Variants 7 and 8 are identical and rely on CoroutineContext.plus for key replacement and
        // interceptor ordering.
        7 -> {
            val acc = p1 as CoroutineContext
            val element = p2 as CoroutineContext.Element
            acc.plus(element)
        }
        8 -> {
            val acc = p1 as CoroutineContext
            val element = p2 as CoroutineContext.Element
            acc.plus(element)
        }
        // Variants 9 to 15 share one shape: the signal and a no-argument callback are passed to a
        // static function of the named controller, and whatever it returns becomes this call's
        // result.
        9 -> {
            val p0 = p1 as CancellationSignal
            val p1 = p2 as () -> Unit
            CreateDigitalCredentialController.h(p0, p1)
        }
        10 -> {
            val p0 = p1 as CancellationSignal
            val p1 = p2 as () -> Unit
            CreatePasswordCredentialController.n(p0, p1)
        }
        11 -> {
            val p0 = p1 as CancellationSignal
            val p1 = p2 as () -> Unit
            CreatePublicKeyCredentialController.v(p0, p1)
        }
        12 -> {
            val p0 = p1 as CancellationSignal
            val p1 = p2 as () -> Unit
            CredentialProviderBeginSignInController.t(p0, p1)
        }
        13 -> {
            val p0 = p1 as CancellationSignal
            val p1 = p2 as () -> Unit
            CredentialProviderCreatePasswordController.c(p0, p1)
        }
        14 -> {
            val p0 = p1 as CancellationSignal
            val p1 = p2 as () -> Unit
            CredentialProviderCreatePublicKeyCredentialController.d(p0, p1)
        }
        15 -> {
            val p0 = p1 as CancellationSignal
            val p1 = p2 as () -> Unit
            CredentialProviderGetSignInIntentController.j(p0, p1)
        }
        // Ignores p2 and always passes updateChangedFlags(1) instead of caller-supplied flags to
        // showLoadingIndicator; returns Unit.
        16 -> {
            val composer = p1 as Composer
            DriverScreenKt.showLoadingIndicator(composer, ComposeFlags.updateChangedFlags(1))
            Unit
        }
        // Uses equals, so two nulls compare equal and a null first argument yields false against
        // any non-null second.
        17 -> {
            val a = p1
            val b = p2
            a == b
        }
        // Variants 18 to 26 hand a ground overlay node and a value of the branch's type (Float,
        // Boolean, function, BitmapDescriptor, position, or untyped in 26) to a GroundOverlayKt
        // function.
        18 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2 as Float
            GroundOverlayKt.f(p1, p2)
        }
        19 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2 as Boolean
            GroundOverlayKt.a(p1, p2)
        }
        20 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2 as Float
            GroundOverlayKt.h(p1, p2)
        }
        21 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2 as Function1<Any?, Unit>
            GroundOverlayKt.c(p1, p2)
        }
        22 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2 as Float
            GroundOverlayKt.j(p1, p2)
        }
        23 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2 as Boolean
            GroundOverlayKt.b(p1, p2)
        }
        24 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2 as BitmapDescriptor
            GroundOverlayKt.d(p1, p2)
        }
        25 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2 as GroundOverlayPosition
            GroundOverlayKt.k(p1, p2)
        }
        26 -> {
            val p1 = p1 as GroundOverlayNode
            val p2 = p2
            GroundOverlayKt.i(p1, p2)
        }
        // Variants 27, 28 and the else branch take an input handler node and a one-argument
        // callback; every variant from 29 upward, and any negative one, lands in the else branch.
        27 -> {
            val p1 = p1 as InputHandlerNode
            val p2 = p2 as Function1<Any?, Unit>
            InputHandlerKt.l(p1, p2)
        }
        28 -> {
            val p1 = p1 as InputHandlerNode
            val p2 = p2 as Function1<Any?, Unit>
            InputHandlerKt.g(p1, p2)
        }
        else -> {
            val p1 = p1 as InputHandlerNode
            val p2 = p2 as Function1<Any?, Unit>
            InputHandlerKt.f(p1, p2)
        }
    }
}
