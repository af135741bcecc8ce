// Stand-in for the app's route service (a directions server): the route between two points is the
// straight line between them, driven at 36 km/h.
package unnamed

import android.content.Context
import android.location.Location

open class RouteService(context: Context) {
    open suspend fun getRoute(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): RouteResult {
        val meters = FloatArray(1)
        Location.distanceBetween(fromLat, fromLng, toLat, toLng, meters)
        return RouteResult(meters[0].toInt(), meters[0].toInt() / 10)
    }
}

data class RouteResult(val distanceMeters: Int, val durationSeconds: Int)
