/*
 * Bundles many callbacks into one Function1: caseIndex picks a branch, captured0 to captured3
 * carry the values that branch closed over, and the invoke argument supplies the event, frame or
 * result. Each branch casts its captures and argument to fixed types, so a caseIndex paired with
 * captures of other types fails with a cast exception on its first call. Branches share mutable
 * state across calls only through the Ref holders and observable values they capture. They cover
 * text-input session start, scroll animation steps, credential result forwarding, profile
 * gathering, notification history trimming, frame-driven transitions, permission results, image
 * jobs and trip-review events.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.CancellationSignal
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.playservices.controllers.blockstore.createrestorecredential.CredentialProviderCreateRestoreCredentialController
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.getcredential.GetCredentialController
import com.beldania.laynfleet.core.model.BookingStatus
import com.google.android.gms.maps.StreetViewPanoramaView
import com.google.maps.android.compose.streetview.StreetViewKt
import com.huawei.hms.maps.MapView
import com.huawei.hms.maps.model.LatLng
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * The four captured slots are untyped, so only caseIndex says what they hold; any caseIndex
 * outside 0 to 15 runs the trip-review branch.
 */
@Suppress("UNCHECKED_CAST")
class CaptureLambda(
    val captured0: Any?,
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val caseIndex: Int,
) : Function1<Any?, Any?> {

    /**
     * The result depends on the branch: a disposable for cases 0 and 10, null for case 7, the map
     * view for case 8, the helper's return value for cases 1, 2, 3, 6 and 15, and Unit for the
     * rest.
     */
    override fun invoke(p: Any?): Any? = when (caseIndex) {

        0 -> {
            val node = captured0 as TextInputNode
            val service = captured1 as TextInputService
            val inputValue = captured2 as InputValue
            val settings = captured3 as ImeSettings
            val scope = p as DisposableScope
            // An inactive node starts no session, but a disposable is still returned.
            if (node.isActive()) {
                val inputState = node.inputState
                val onValueChange = node.onValueChange
                val onImeAction = node.onImeAction
                // The ref is still empty when the callback gets it; it is filled only after the
                // session exists, so the callback sees null until then.
                val sessionRef = Ref.ObjectRef<TextInputSession?>()
                val callback = SessionCallback(inputState, onValueChange, sessionRef, 14)
                val platformInput = service.platformInput
                // Input starts on the platform before the session object is built.
                platformInput.startInput(inputValue, settings, callback, onImeAction)
                val session = TextInputSession(service, platformInput)
                // The session is published to the service first, then to the ref the callback
                // reads, then to the node.
                service.currentSession.set(session)
                sessionRef.element = session
                node.session = session
            }
            NoOpDisposable(1)
        }

        // Cases 1, 2, 3, 6 and 15 pass the captures and the result straight to a static helper;
        // the argument order differs per helper, with case 1 taking the signal first and case 2
        // the controller first.
        1 -> CreatePublicKeyCredentialController.t(captured0 as CancellationSignal, captured1 as CreatePublicKeyCredentialController, captured2 as Executor, captured3 as CredentialManagerCallback<*, *>, p as PublicKeyCreationResult)
        2 -> CredentialProviderCreateRestoreCredentialController.c(captured0 as CredentialProviderCreateRestoreCredentialController, captured1 as CancellationSignal, captured2 as Executor, captured3 as CredentialManagerCallback<*, *>, p as RestoreCreationResult)
        3 -> CredentialProviderGetRestoreCredentialController.g(captured0 as CredentialProviderGetRestoreCredentialController, captured1 as CancellationSignal, captured2 as Executor, captured3 as CredentialManagerCallback<*, *>, p as RestoreRetrievalResult)

        4 -> {
            val lastValue = captured0 as Ref.FloatRef
            val scroller = captured1 as ScrollHandler
            val velocity = captured2 as Ref.FloatRef
            val context = captured3 as ScrollContext
            val frame = p as AnimationFrame
            // Delta is the animation's movement since the last frame: with lastValue 40 and an
            // animated value of 52.5, delta is 12.5.
            val delta = (frame.animatedValue.getValue() as Number).toFloat() - lastValue.element
            val consumed = scroller.scrollBy(delta)
            lastValue.element = (frame.animatedValue.getValue() as Number).toFloat()
            // The latest velocity is written to the shared ref so it can be read after the
            // animation ends.
            velocity.element = (frame.converter.fromVector.invoke(frame.velocityVector) as Number).toFloat()
            // The animation stops once the scroller misses the request by more than half a unit in
            // either direction: asking for 12.5 and getting 11.8 leaves 0.7 and cancels it.
            if (abs(delta - consumed) > 0.5f) {
                frame.running.setValue(false)
                frame.cancel.invoke()
            }
            Unit
        }

        5 -> {
            val result = captured0 as LinkedHashMap<String, Pair<String, String>>
            val uid = captured1 as String
            val remaining = captured2 as Ref.IntRef
            val continuation = captured3 as ResultCallback
            val snapshot = p as ProfileDocument?
            val displayName = snapshot?.getString("displayName") ?: ""
            val photoUrl = snapshot?.getString("photoUrl") ?: ""
            // A repeated uid replaces its earlier pair but still counts down.
            result.put(uid, displayName to photoUrl)
            remaining.element -= 1
            // The continuation fires once, on the call that brings the counter to zero: starting
            // from 3, the third profile delivers the whole map.
            if (remaining.element <= 0) continuation.invoke(result)
            Unit
        }

        6 -> GetCredentialController.c(captured0 as CancellationSignal, captured1 as GetCredentialController, captured2 as Executor, captured3 as CredentialManagerCallback<*, *>, p as CredentialRetrievalResult)

        7 -> {
            val store = captured0 as NotificationHistory
            val id = captured1 as String
            val key = captured2 as String
            val setKey = captured3 as PrefKey
            val prefs = p as MutablePrefs
            val zero = 0L
            // When this id is already the last recorded id, it is not counted again.
            if (ArrayUtils.getOrDefault(prefs, NotificationHistory.LAST_ID_KEY, "") as String == id) {
                val entry = store.findEntry(prefs, id)
                // Only an entry whose name differs from key is moved: it is removed and the id is
                // added to the setKey set instead.
                if (entry != null && entry.name != key) {
                    synchronized(store) {
                        store.removeEntry(prefs, id)
                        // A new set is built from the stored one, or from an empty set, and
                        // written back, so the stored set is replaced instead of being changed in
                        // place.
                        val hashSet = HashSet(ArrayUtils.getOrDefault(prefs, setKey, HashSet<String>()) as Collection<String>)
                        hashSet.add(id)
                        prefs.put(setKey, hashSet)
                    }
                }
            } else {
                // A new id starts with the stored count, read with a default of 0.
                var count = ArrayUtils.getOrDefault(prefs, NotificationHistory.COUNT_KEY, zero) as Long
                // Trimming runs only when the count is exactly 29: the smallest entry is dropped,
                // the count goes to 28, and the write below puts it back to 29, so the count stays
                // at 29 from then on.
                if (count + 1L == 30L) {
                    synchronized(store) {
                        // The count is read again inside the lock, and the new value is derived
                        // from this read.
                        val storedCount = ArrayUtils.getOrDefault(prefs, NotificationHistory.COUNT_KEY, zero) as Long
                        // Finds the smallest stored value over all set entries and drops it.
                        var oldest: String? = null; var oldestKey = ""
                        var oldestSet: Set<String> = HashSet()
                        for ((entryKey, value) in prefs.asMap().entries) {
                            if (value is Set<*>) {
                                val set = value as Set<String>
                                for (item in set) {
                                    // Strings are compared with compareTo, so the order is
                                    // lexicographic: "a10" comes before "a9".
                                    if (oldest == null || oldest!!.compareTo(item) > 0) {
                                        oldestKey = (entryKey as PrefKey).name; oldest = item; oldestSet = set
                                    }
                                }
                            }
                        }
                        // The chosen set is copied without that item and stored again under its
                        // own key name.
                        val remaining = HashSet<String?>(oldestSet)
                        remaining.remove(oldest)
                        prefs.put(PrefKey(oldestKey), remaining)
                        count = storedCount - 1L
                        prefs.set(NotificationHistory.COUNT_KEY, count)
                    }
                }
                // The id joins the setKey set, the count rises by one and LAST_ID is set, so a
                // repeat of the same id takes the first branch.
                val hashSet2 = HashSet(ArrayUtils.getOrDefault(prefs, setKey, HashSet<String>()) as Collection<String>)
                hashSet2.add(id)
                prefs.put(setKey, hashSet2)
                prefs.put(NotificationHistory.COUNT_KEY, count + 1L)
                prefs.set(NotificationHistory.LAST_ID_KEY, id)
            }
            null
        }

        8 -> {
            val mapView = captured0 as MapView
            val point1 = captured1 as LatLng
            val point2 = captured2 as LatLng
            val setMap = captured3 as MutableObservableValue
            (p as Context)
            // The touch listener is set before the map is requested; the view is returned whether
            // or not the map is ready yet.
            mapView.setOnTouchListener(MapTouchListener())
            mapView.getMapAsync(MapReadyCallback(point1, point2, setMap))
            mapView
        }

        9 -> {
            val now = captured0 as MutableObservableValue
            val clock = captured1 as TransitionClock
            val lastScale = captured2 as Ref.FloatRef
            val scope = captured3 as TaskScope
            val frameTime = p as Long
            // An observed play time overrides the frame time when one is present.
            val latest = now.getValue() as ObservableValue?
            val playTime = if (latest != null) (latest.getValue() as Number).toLong() else frameTime
            val animations = clock.animations
            // Long.MIN_VALUE marks a clock that has never started; that case or a change of the
            // motion scale restarts the clock and flags every animation for reset.
            if (clock.startTime == Long.MIN_VALUE || lastScale.element != MotionScale.scaleOf(scope.context())) {
                clock.startTime = frameTime
                val items = animations.content
                for (i in 0 until animations.size) {
                    (items[i] as TransitionAnimation).pendingReset = true
                }
                lastScale.element = MotionScale.scaleOf(scope.context())
            }
            val timeScale = lastScale.element
            // A scale of zero jumps each animation straight to its target and leaves running
            // unchanged.
            if (timeScale == 0.0f) {
                val items = animations.content
                for (i in 0 until animations.size) {
                    val animation = items[i] as TransitionAnimation
                    val target = animation.spec.targetValue
                    animation.valueState.setValue(target)
                    animation.pendingReset = true
                }
            } else {
                // Elapsed clock time is divided by the scale: 1000 ms at scale 2 gives 500.
                val scaledTime = ((playTime - clock.startTime) / timeScale).toLong()
                val items = animations.content
                var allFinished = true
                for (i in 0 until animations.size) {
                    val animation = items[i] as TransitionAnimation
                    var finished = animation.finished
                    if (!finished) {
                        animation.transition.pendingUpdate.setValue(false)
                        // A flagged animation starts at the current scaled time, so its elapsed
                        // time begins at 0.
                        if (animation.pendingReset) { animation.pendingReset = false; animation.startTime = scaledTime }
                        val elapsed = scaledTime - animation.startTime
                        val value: Any? = animation.spec.valueAt(elapsed)
                        animation.valueState.setValue(value)
                        finished = animation.spec.isFinishedAt(elapsed)
                        animation.finished = finished
                    }
                    // Animations that had already finished are skipped but still count as
                    // finished.
                    if (!finished) allFinished = false
                }
                // The clock keeps running while any animation is unfinished.
                clock.running.setValue(!allFinished)
            }
            Unit
        }

        10 -> {
            val holder = captured0 as RequestHolder
            val spec = captured1 as RequestSpec
            val target = captured2 as RequestTarget
            val listener = captured3 as RequestListener
            val scope = p as DisposableScope
            // A new pending request replaces any earlier one on the holder.
            holder.pending = PendingRequest(spec, target, listener)
            ScopedDisposable(holder, 8)
        }

        11 -> {
            val checkPermission = captured0 as LocationPermissionController; val status = checkPermission.status
            val showDialog = captured1 as Function0<Any?>
            val navigateToSettings = captured2 as MutableObservableValue; val _showSettingsDialog = captured3 as MutableObservableValue
            val map = p as Map<String, *>
            // A missing key and false both count as not granted, so neither permission in the map
            // means permanently denied.
            val bool = map["android.permission.ACCESS_FINE_LOCATION"]
            if (bool != true && map["android.permission.ACCESS_COARSE_LOCATION"] != true) {
                status.setValue(LocationStatus.PERMISSION_PERMANENTLY_DENIED)
                LocationPermissions.setPermissionPromptVisible(_showSettingsDialog, true)
            } else {
                // With at least one permission granted, the status is recomputed from the context.
                status.setValue(LocationPermissions.currentStatus(checkPermission.context))
                if (status.getValue() === LocationStatus.LOCATION_SERVICES_OFF) {
                    LocationPermissions.setLocationPromptVisible(navigateToSettings, true)
                } else if (status.getValue() == null) {
                    showDialog.invoke()
                }
            }
            Unit
        }

        12 -> {
            val consumed = captured0 as Ref.FloatRef; val dispatcher = captured1 as ScrollDispatcher
            val source = captured2 as ScrollSource; val shouldStop = captured3 as ResultCallback
            val frame = p as AnimationFrame
            val animatedValue = frame.animatedValue
            val cancel = frame.cancel
            val running = frame.running
            // consumed holds the animated value already dispatched, so delta is the new part only.
            val delta = (animatedValue.getValue() as Number).toFloat() - consumed.element
            if (!FloatChecks.isZero(delta)) {
                // If the dispatcher leaves any part unconsumed, the animation stops, consumed is
                // not advanced and shouldStop is never asked.
                if (!FloatChecks.isZero(delta - dispatcher.dispatchScroll(source, delta))) {
                    running.setValue(false); cancel.invoke(); return Unit
                }
                consumed.element += delta
            }
            // shouldStop gets the running total and may end the animation even after a full
            // dispatch.
            if (shouldStop.invoke(consumed.element) as Boolean) { running.setValue(false); cancel.invoke() }
            Unit
        }

        13 -> {
            val scope = captured0 as TaskScope; val uri = captured1 as MutableObservableValue
            val context = captured2 as Context; val isProcessing = captured3 as MutableObservableValue
            val bool = p as Boolean
            // Nothing happens unless the flag is true and a uri is set.
            val value = uri.getValue() as Uri?
            if (bool && value != null) CoroutineBuilders.launchDefault(scope, null, ImageUriJob(context, value, isProcessing, null, 1), 3)
            Unit
        }

        14 -> {
            val scope = captured0 as TaskScope; val uri = captured1 as MutableObservableValue
            val context = captured2 as Context; val imageUri = captured3 as Function1<Any?, Any?>
            val bool = p as Boolean
            val value = uri.getValue() as Uri?
            if (bool && value != null) CoroutineBuilders.launchDefault(scope, null, ImageUriCallbackJob(context, value, imageUri, null, 1), 3)
            Unit
        }

        15 -> StreetViewKt.e(captured0 as StreetViewPanoramaView, captured1 as MutableObservableValue, captured2 as PanoramaState, captured3 as Context, p as DisposableScope)

        else -> {
            val onSuccess = captured0 as Function0<Any?>
            val onBookAgain = captured1 as Function7<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?>
            val viewModel = captured2 as TripReviewViewModel
            val reviewState = captured3 as MutableObservableValue
            val event = p as TripReviewEvent
            when {
                // Close and BookAgain are matched by equality with their INSTANCE objects before
                // the typed events.
                event == CloseReview.INSTANCE -> onSuccess.invoke()
                event == BookAgain.INSTANCE -> {
                    val item = (reviewState.getValue() as TripReviewUiState).booking
                    // BookAgain with no booking in the state does nothing.
                    if (item != null) {
                        // Arguments go out as pickup address, dropoff address, pickup lat and lng,
                        // dropoff lat and lng, and vehicle type name.
                        onBookAgain.invoke(item.pickup.address, item.dropoff.address, item.pickup.lat, item.pickup.lng, item.dropoff.lat, item.dropoff.lng, item.vehicleType.name)
                    }
                }
                else -> {
                    val value = viewModel.uiState
                    // Each update retries until the state was replaced atomically.
                    when (event) {
                        is RatingSelected -> {
                            var current: Any?
                            do {
                                // On a failed compareAndSet the state is read again and the copy
                                // rebuilt, so a concurrent update is not overwritten.
                                current = value.getValue()
                            } while (!value.compareAndSet(current, TripReviewUiState.copy(current as TripReviewUiState, null, false, event.rating, null, false, false, 0, 2015)))
                        }
                        is CommentChanged -> {
                            var current: Any?
                            do {
                                current = value.getValue()
                            } while (!value.compareAndSet(current, TripReviewUiState.copy(current as TripReviewUiState, null, false, 0, event.comment, false, false, 0, 1983)))
                        }
                        is SubmitReview -> {
                            val item2 = (value.getValue() as TripReviewUiState).booking
                            // A review is sent only for a completed booking with a rating of at
                            // least 1; anything else is ignored with no state change.
                            if (item2 != null && item2.status == BookingStatus.COMPLETED) {
                                val rating = (value.getValue() as TripReviewUiState).rating
                                if (rating >= 1) {
                                    // The same millis go into both the id and the job.
                                    val now = System.currentTimeMillis()
                                    // The id joins the current millis with
                                    // StringUtils.randomString(6, viewModel.random).
                                    val reviewId = "r_${now}_${StringUtils.randomString(6, viewModel.random)}"
                                    // The id is stored before the job starts, so a later
                                    // SubmitReport can refer to it.
                                    viewModel.reviewId = reviewId
                                    var current: Any?
                                    do {
                                        current = value.getValue()
                                    } while (!value.compareAndSet(current, TripReviewUiState.copy(current as TripReviewUiState, null, false, 0, null, true, false, 0, 1919)))
                                    CoroutineBuilders.launchDefault(ViewModelScopes.scopeOf(viewModel), null, SubmitReviewJob(viewModel, item2, reviewId, rating, now, null), 3)
                                }
                            }
                        }
                        is SubmitReport -> {
                            val reportText = event.text
                            // A report needs the id that a submitted review stored, and is dropped
                            // without one.
                            val reviewId = viewModel.reviewId
                            if (reviewId != null) {
                                val text = TextHelpers.trim(reportText).toString()
                                var current: Any?
                                do {
                                    current = value.getValue()
                                } while (!value.compareAndSet(current, TripReviewUiState.copy(current as TripReviewUiState, null, false, 0, null, true, false, 0, 1919)))
                                CoroutineBuilders.launchDefault(ViewModelScopes.scopeOf(viewModel), null, SubmitReportJob(viewModel, reviewId, text, null), 3)
                            }
                        }
                    }
                }
            }
            Unit
        }
    }
}
