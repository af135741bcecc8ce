/*
 * Runs one of four jobs picked by branch, with each field cast to a different type per branch.
 * Branch 0 registers seven named screens on a route builder. Branch 1 places each measured child
 * inside a box. Branch 2 copies rating fields from a document snapshot into an IncomingRequest and
 * publishes the copy. Any other branch forwards to the map setup. Callers must pass objects that
 * match the branch, or the casts throw ClassCastException.
 */
package unnamed

import com.beldania.laynfleet.core.model.IncomingRequest
import com.google.android.gms.maps.MapView
import com.google.maps.android.compose.GoogleMapKt
import com.google.maps.android.compose.MapClickListeners
import com.google.maps.android.compose.MapUpdaterState
import kotlin.jvm.internal.Ref

class AppScreenLambda(
    val hostState: Any?,
    val viewState: Any?,
    val onMaintenance: Any?,
    val onForceUpgrade: Any?,
    val onRegister: Any?,
    val onHome: Any?,
    val branch: Int
) : Function1<Any?, Any?> {

    /**
     * Stores the map arguments in fixed slots and sets branch to 3, which the else case handles;
     * that case reads each slot back by the same name.
     */
    constructor(
        hostState: ParentComposition,
        viewState: MapUpdaterState,
        onRegister: MapContent,
        onHome: MapClickListeners,
        onMaintenance: Callback,
        onForceUpgrade: Callback
    ) : this(hostState, viewState, onMaintenance, onForceUpgrade, onRegister, onHome, 3)

    // 0 registers the navigation routes, 1 places the children of a box layout,
    // 2 applies rating data to a request, any other value sets up the map view
    override fun invoke(arg: Any?): Any? {
        when (branch) {
            0 -> {
                val appState = hostState as AppState
                val appContext = viewState as AppContext
                val maintenanceCallback = onMaintenance as Callback
                val forceUpgradeCallback = onForceUpgrade as Callback
                val storage = onRegister as StorageRepository
                val homeContent = onHome as ComposableContent
                val builder = arg as RouteBuilder

                // The seven destinations share one shape: the screen content wrapped in
                // ComposableContent with its own integer key, then the same trailing 254.
                val splash = SplashContent(appState, appContext, maintenanceCallback, forceUpgradeCallback)
                RouteGraph.addDestination(builder, "splash", null, ComposableContent(-961654350, splash, true),
                    254
                )

                // Login, maintenance and force_upgrade all use RouteLambda and differ only in the
                // final int (2, 0, 1) and the second argument.
                val login = RouteLambda(appState, appContext, 2)
                RouteGraph.addDestination(builder, "login", null, ComposableContent(-709843173, login, true),
                    254
                )

                val register = RegisterContent(appState, appContext, storage)
                RouteGraph.addDestination(builder, "register", null, ComposableContent(1400848186, register, true),
                    254
                )

                val suspended = SuspendedLambda(appState, 0)
                RouteGraph.addDestination(builder, "suspended", null, ComposableContent(-783427751, suspended, true),
                    254
                )

                val maintenance = RouteLambda(appState, maintenanceCallback, 0)
                RouteGraph.addDestination(builder, "maintenance", null, ComposableContent(1327263608, maintenance, true),
                    254
                )

                val forceUpgrade = RouteLambda(appState, forceUpgradeCallback, 1)
                RouteGraph.addDestination(builder, "force_upgrade", null, ComposableContent(-857012329, forceUpgrade, true),
                    254
                )

                // Home is the only destination given the home content and both callbacks together.
                val home = HomeContent(appState, homeContent, appContext, maintenanceCallback, forceUpgradeCallback)
                RouteGraph.addDestination(builder, "home", null, ComposableContent(1253679030, home, true),
                    254
                )
                return Unit
            }
            1 -> {
                val placeables = hostState as Array<Placeable>
                val measurables = viewState as List<Measurable>
                val scope: LayoutScopeHolder = onMaintenance as LayoutMeasureScope
                val widthRef = onForceUpgrade as Ref.IntRef
                val heightRef = onRegister as Ref.IntRef
                val layoutState = onHome as LayoutState
                val placementScope = arg as BoxPlacementScope

                // Placeables and measurables are walked in step, so the two indexes stay equal.
                // Measurables must be at least as long as placeables or indexing throws. An empty
                // array places nothing.
                val length = placeables.size
                var index = 0
                var measurableIndex = 0
                while (index < length) {
                    val placeable = placeables[index]
                    // Width and height are read from the refs on each call, so the values written
                    // into them before placement are the ones used.
                    BoxPlacement.placeInBox(
                        placementScope, placeable, measurables[measurableIndex], scope.layoutDirection,
                        widthRef.element, heightRef.element, layoutState.alignment
                    )
                    index++
                    measurableIndex++
                }
                return Unit
            }
            2 -> {
                val request = hostState as IncomingRequest
                val hasRatingRef = viewState as Ref.ObjectRef<String?>
                val ratingPromptedRef = onMaintenance as Ref.ObjectRef<String?>
                val ratingRequestIdRef = onForceUpgrade as Ref.ObjectRef<String?>
                val resultRef = onRegister as Ref.ObjectRef<IncomingRequest?>
                val stateHolder = onHome as StateHolder
                val snapshot = arg as DocumentSnapshot?

                var ratingAvg = 0.0
                var ratingCount = 0
                var number: Number? = null
                if (snapshot != null && snapshot.exists()) {
                    val value = snapshot.get("ratingAvg")
                    val avgNumber: Number? = if (value is Number) value else null
                    if (avgNumber != null) {
                        ratingAvg = avgNumber.toDouble()
                    }
                }
                if (snapshot != null && snapshot.exists()) {
                    val value = snapshot.get("ratingCount")
                    if (value is Number) {
                        number = value
                    }
                    if (number != null) {
                        // toInt truncates, so a stored count of 12.7 becomes 12.
                        ratingCount = number.toInt()
                    }
                }
                // The three rating strings come straight from the refs and may be null. Only the
                // average and count come from the snapshot.
                val updated = request.copy(
                    hasRating = hasRatingRef.element,
                    ratingPrompted = ratingPromptedRef.element,
                    ratingRequestId = ratingRequestIdRef.element,
                    ratingAvg = ratingAvg,
                    ratingCount = ratingCount
                )
                // The ref is set before the state holder is updated. The holder must really be a
                // TripStateHolder, or the cast throws after the ref has already changed.
                resultRef.element = updated
                (stateHolder as TripStateHolder).update(updated)
                return Unit
            }
            else -> {
                // The map function takes its arguments in a different order from the fields, so
                // onRegister and onHome come before the two callbacks.
                return GoogleMapKt.f(
                    hostState as ParentComposition,
                    viewState as MapUpdaterState,
                    onRegister as MapContent,
                    onHome as MapClickListeners,
                    onMaintenance as Callback,
                    onForceUpgrade as Callback,
                    arg as MapView
                )
            }
        }
    }
}
