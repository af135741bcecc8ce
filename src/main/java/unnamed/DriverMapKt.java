/*
 * Composes a map card showing pickup, destination, driver position and a route. It follows the
 * compose restart-group protocol: change flags are computed per parameter, the body is skipped
 * when nothing changed, and a restart block is stored on the scope at each exit. Inspection mode
 * gets a static placeholder surface, and when Google Play services are unavailable a fallback map
 * is drawn. Otherwise it remembers a camera state, a map-loaded flag, a fetched route, a route
 * result and a route service, launches one effect that loads the route and another that fits the
 * camera, and draws the map content in a rounded surface.
 */
package unnamed;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.beldania.laynfleet.core.model.DriverLocation;
import com.beldania.laynfleet.core.model.GeoPoint;
import com.beldania.laynfleet.core.model.LocationPoint;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.compose.CameraPositionState;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;

public abstract class DriverMapKt {
    public static final void DriverMap(LocationPoint pickup, LocationPoint destination, Modifier modifier,
            DriverLocation driverLocation, List routePoints, Double routeDistance, Composer composer, int changed,
            int defaults) {
        // Null pickup or destination is rejected here with NullPointerException before any
        // composition work.
        pickup.getClass();
        destination.getClass();
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(309979946);
        // Change flags for each parameter, merged with the caller's flags
        int dirty = (composerImpl.changed(pickup) ? 4 : 2) | changed | (composerImpl.changed(destination) ? 32 : 16);
        int modifierDefault = defaults & 4;
        Modifier currentModifier;
        // A set bit in defaults means the caller left this parameter to its default, so its slot
        // is marked 0x180 without comparing, and the real default is filled in later inside the
        // executing branch.
        if (modifierDefault != 0) {
            dirty |= 0x180;
            currentModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            currentModifier = modifier;
            dirty |= composerImpl.changed(modifier) ? 256 : 128;
        } else {
            currentModifier = modifier;
        }
        int locationDefault = defaults & 8;
        int dirtyWithLocation;
        DriverLocation currentLocation;
        if (locationDefault != 0) {
            dirtyWithLocation = dirty | 0xc00;
            currentLocation = driverLocation;
        } else {
            currentLocation = driverLocation;
            dirtyWithLocation = dirty | (composerImpl.changed(driverLocation) ? 2048 : 1024);
        }
        // The route slot is marked 0x6000 without comparing routePoints; its change is checked
        // later with changedInstance when the route effect is rebuilt.
        int dirtyWithRoute = dirtyWithLocation | 0x6000;
        int distanceDefault = defaults & 0x20;
        int dirtyWithDistance;
        Double currentDistance;
        if (distanceDefault != 0) {
            // With a defaulted distance, the route and distance slots are marked together in one
            // step (0x36000).
            dirtyWithDistance = dirtyWithLocation | 0x36000;
            currentDistance = routeDistance;
        } else {
            currentDistance = routeDistance;
            dirtyWithDistance = dirtyWithRoute | (composerImpl.changed(routeDistance) ? 131072 : 65536);
        }
        // 0x180000 fills the slot after the distance; nothing in that slot is compared.
        int flags = dirtyWithDistance | 0x180000;
        RecomposeScope scope;
        Function2 restart;
        DriverLocation finalLocation;
        List finalRoutePoints;
        // The second argument is false only when the masked flags equal 599186, the pattern in
        // which every slot holds just its unchanged bit; bit 0 of flags is passed as the first
        // argument.
        if (composerImpl.shouldExecute(flags & 1, (0x92493 & flags) != 599186)) {
            if (modifierDefault != 0) {
                currentModifier = EmptyModifier.INSTANCE;
            }
            if (locationDefault != 0) {
                currentLocation = null;
            }
            if (distanceDefault != 0) {
                currentDistance = null;
            }
            if ((Boolean) composerImpl.consume(InspectionLocals.LocalInspectionMode)) {
                // Placeholder shown in inspection mode instead of the real map
                composerImpl.startReplaceGroup(433280045);
                // The placeholder is full width, 260 high and clipped to 16 rounded corners,
                // filled with the color scheme's surface color.
                Surfaces.surface(UiKt.clip(SizeModifiers.height(currentModifier.then(SizeModifiers.FILL_MAX_WIDTH), 260.0F),
                        RoundedShapes.roundedCorner(16.0F)), null,
                        ColorHelpers.resolveColor(((ColorScheme) composerImpl.consume(ColorSchemeLocals.LocalColorScheme)).surfaceColor,
                        composerImpl), null, MapFallbacks.PREVIEW_CONTENT, composerImpl, 196608, 26);
                composerImpl.endGroup(false);
                // Every exit ends the restart group and stores a restart block on the scope, so
                // recomposition can call the function again with the same arguments.
                scope = composerImpl.endRestartGroup();
                if (scope != null) {
                    restart = new DriverMapRestart(pickup, destination, currentModifier, currentLocation, currentDistance,
                            changed, defaults, 0);
                    scope.block = restart;
                    return;
                }
                return;
            }
            composerImpl.startReplaceGroup(429887064);
            composerImpl.endGroup(false);
            Context context = (Context) composerImpl.consume(AndroidCompositionLocals_androidKt.LocalContext);
            boolean contextChanged = composerImpl.changed(context);
            Object availabilityValue = composerImpl.rememberedValue();
            EmptyMarker empty = ComposerCompanion.EMPTY;
            // The availability check is remembered and repeated only when the Context changes.
            if (contextChanged || availabilityValue == empty) {
                context.getClass();
                // Google Play services must be usable for the map to be shown
                boolean available;
                try {
                    // A result of 0 counts as available; any other code, or any exception thrown
                    // by the check, counts as unavailable.
                    if (PlayServicesAvailability.INSTANCE.isGooglePlayServicesAvailable(context,
                            PlayServicesVersion.MINIMUM) == 0) {
                        available = true;
                    } else {
                        available = false;
                    }
                } catch (Throwable e) {
                    available = false;
                }
                availabilityValue = available;
                composerImpl.updateRememberedValue(availabilityValue);
            }
            boolean playServicesAvailable = (Boolean) availabilityValue;
            EmptyList emptyRoute = EmptyList.INSTANCE;
            if (!playServicesAvailable) {
                composerImpl.startReplaceGroup(434082325);
                // The fallback gets the same values and the flags masked with 0x3ffffe, which
                // clears bit 0.
                MapFallbacks.fallbackMap(pickup, destination, currentModifier, currentLocation, routePoints, currentDistance,
                        null, composerImpl, 0x3ffffe & flags, 0);
                composerImpl.endGroup(false);
                scope = composerImpl.endRestartGroup();
                if (scope != null) {
                    restart = new DriverMapRestart(pickup, destination, currentModifier, currentLocation, currentDistance,
                            changed, defaults, 1);
                    scope.block = restart;
                    return;
                }
                return;
            }
            composerImpl.startReplaceGroup(429887064);
            composerImpl.endGroup(false);
            boolean contextInstanceChanged = composerImpl.changedInstance(context);
            Object initValue = composerImpl.rememberedValue();
            if (contextInstanceChanged || initValue == empty) {
                // The setup task is remembered per Context instance and launched under the
                // constant Unit key.
                initValue = new ContextTask(context, null, 2);
                composerImpl.updateRememberedValue(initValue);
            }
            Function2 initTask = (Function2) initValue;
            Effects.launchedEffect(composerImpl, Unit.INSTANCE, initTask);
            GeoPoint defaultLocation;
            LatLng defaultLatLng = new LatLng((defaultLocation = MapDefaults.DEFAULT_LOCATION).getLat(),
                    defaultLocation.getLng());
            GeoPoint cameraTarget;
            LatLng cameraTargetLatLng = new LatLng((cameraTarget = MapDefaults.DEFAULT_CAMERA_TARGET).getLat(),
                    cameraTarget.getLng());
            // The initial camera is built from the default camera target; rememberSaveable with no
            // inputs and the camera state's saver keeps the position across recreation.
            LatLngLambda initialCamera = new LatLngLambda(cameraTargetLatLng, 6);
            composerImpl.startReplaceGroup(-1911106014);
            StateSaver saver = CameraPositionState.Companion.getSaver();
            CameraPositionState cameraState = (CameraPositionState) Saveables.rememberSaveable(new Object[0], saver, null,
                    new CameraStateFactory(initialCamera), composerImpl, 0, 0);
            composerImpl.endGroup(false);
            // A zero coordinate counts as missing
            boolean hasPickup;
            if (pickup.getLat() == 0.0 || pickup.getLng() == 0.0) {
                hasPickup = false;
            } else {
                hasPickup = true;
            }
            boolean hasDestination;
            if (destination.getLat() == 0.0 || destination.getLng() == 0.0) {
                hasDestination = false;
            } else {
                hasDestination = true;
            }
            boolean hasDriver;
            // The driver also needs a non-null location; when it is null, hasDriver is false and
            // the route keys hold null for both driver coordinates.
            if (currentLocation != null && currentLocation.getLat() != 0.0 && currentLocation.getLng() != 0.0) {
                hasDriver = true;
            } else {
                hasDriver = false;
            }
            Object mapLoadedValue = composerImpl.rememberedValue();
            // These three states are remembered once with no keys: mapLoaded starts false,
            // fetchedRoute starts empty and routeResult starts null.
            if (mapLoadedValue == empty) {
                mapLoadedValue = SnapshotStates.mutableStateOf(Boolean.FALSE);
                composerImpl.updateRememberedValue(mapLoadedValue);
            }
            MutableState mapLoaded = (MutableState) mapLoadedValue;
            Object fetchedRouteValue = composerImpl.rememberedValue();
            if (fetchedRouteValue == empty) {
                fetchedRouteValue = SnapshotStates.mutableStateOf(emptyRoute);
                composerImpl.updateRememberedValue(fetchedRouteValue);
            }
            MutableState fetchedRoute = (MutableState) fetchedRouteValue;
            Object routeResultValue = composerImpl.rememberedValue();
            if (routeResultValue == empty) {
                routeResultValue = SnapshotStates.mutableStateOf(null);
                composerImpl.updateRememberedValue(routeResultValue);
            }
            MutableState routeResult = (MutableState) routeResultValue;
            boolean serviceContextChanged = composerImpl.changed(context);
            Object serviceValue = composerImpl.rememberedValue();
            // The route service is created again whenever the Context changes.
            if (serviceContextChanged || serviceValue == empty) {
                serviceValue = new RouteService(context);
                composerImpl.updateRememberedValue(serviceValue);
            }
            RouteService routeService = (RouteService) serviceValue;
            Collection routeCollection = (Collection) routePoints;
            // Without given points, the fetched route is shown
            List displayRoute = (List) (routeCollection.isEmpty() ? (List) fetchedRoute.getValue() : routeCollection);
            // The route effect is keyed on these six values, so a change in the pickup,
            // destination or driver coordinates gives a new key set.
            Object[] routeKeys = {pickup.getLat(), pickup.getLng(), destination.getLat(), destination.getLng(),
                    currentLocation != null ? Double.valueOf(currentLocation.getLat()) : null,
                    currentLocation != null ? Double.valueOf(currentLocation.getLng()) : null};
            boolean routeKeysChanged = composerImpl.changedInstance(routePoints) | composerImpl.changedBoolean(hasDriver)
                    | composerImpl.changedBoolean(hasPickup) | composerImpl.changedBoolean(hasDestination);
            // These masks pull each parameter's change bits out of flags; 4, 32 and 2048 are the
            // changed values for pickup, destination and location.
            int destinationBits = flags & 0x70;
            int locationBits = flags & 0x1c00;
            int pickupBits = flags & 0xe;
            // The remembered route effect is rebuilt when any compared flag or captured instance
            // changed, so the lambda captures current values.
            boolean routeEffectInvalid = routeKeysChanged | destinationBits == 32 | locationBits == 2048
                    | pickupBits == 4 | composerImpl.changedInstance(routeService);
            Object routeEffect = composerImpl.rememberedValue();
            if (routeEffectInvalid || routeEffect == empty) {
                routeEffect = new RouteLoadEffect(hasDriver, hasPickup, hasDestination, destination, currentLocation, pickup,
                        routeService, routeResult, fetchedRoute, null);
                composerImpl.updateRememberedValue(routeEffect);
            }
            Effects.launchedEffectWithKeys(routeKeys, (Function2) routeEffect, composerImpl);
            // The camera fit is keyed on the displayed route and the loaded flag as well, so a new
            // route or a change of mapLoaded gives a new key set.
            Object[] cameraKeys = {pickup, destination, currentLocation, displayRoute, mapLoaded.getValue()};
            boolean cameraEffectInvalid = composerImpl.changedInstance(displayRoute) | composerImpl.changedBoolean(hasPickup)
                    | pickupBits == 4 | composerImpl.changedBoolean(hasDestination) | destinationBits == 32
                    | composerImpl.changedBoolean(hasDriver) | locationBits == 2048
                    | composerImpl.changedInstance(cameraState) | composerImpl.changedInstance(cameraTargetLatLng);
            Object cameraEffect = composerImpl.rememberedValue();
            if (cameraEffectInvalid || cameraEffect == empty) {
                cameraEffect = new CameraFitEffect(mapLoaded, displayRoute, hasPickup, pickup, hasDestination, destination,
                        hasDriver, currentLocation, cameraState, cameraTargetLatLng, null);
                composerImpl.updateRememberedValue(cameraEffect);
            }
            Effects.launchedEffectWithKeys(cameraKeys, (Function2) cameraEffect, composerImpl);
            finalLocation = currentLocation;
            // The live map surface is 200 high, lower than the 260 placeholder; its content lambda
            // receives every value computed above.
            Surfaces.surface(SizeModifiers.height(currentModifier.then(SizeModifiers.FILL_MAX_WIDTH), 200.0F),
                    RoundedShapes.roundedCorner(16.0F),
                    ColorHelpers.resolveColor(((ColorScheme) composerImpl.consume(ColorSchemeLocals.LocalColorScheme)).surfaceColor,
                    composerImpl), null,
                    ComposableLambdas.rememberComposableLambda(-1000830308,
                    new DriverMapContent(context, cameraState, currentDistance, hasDriver, hasPickup, hasDestination,
                    destination, mapLoaded, defaultLatLng, pickup, displayRoute, finalLocation, routeResult), composerImpl),
                    composerImpl, 196608, 24);
            finalRoutePoints = routePoints;
        } else {
            // When skipped, the earlier output stays and only the restart block is stored again.
            composerImpl.skipToGroupEnd();
            finalLocation = currentLocation;
            finalRoutePoints = routePoints;
        }
        scope = composerImpl.endRestartGroup();
        if (scope == null) {
            return;
        }
        // This restart passes routePoints too, while the early-exit restarts pass a variant number
        // (0 or 1) in its place.
        restart = new DriverMapFullRestart(pickup, destination, currentModifier, finalLocation, finalRoutePoints,
                currentDistance, changed, defaults);
        scope.block = restart;
    }
}
