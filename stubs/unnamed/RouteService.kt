// Stand-in for the app's route service (a directions server): the route between two points is the
// straight line between them, driven at 36 km/h.
package unnamed

import android.content.Context
import com.beldania.laynfleet.core.model.GeoPoint

open class RouteService(context: Context) {
    open suspend fun getRoute(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): RouteResult {
        val meters = GeoDistance.distanceMeters(GeoPoint(fromLat, fromLng), GeoPoint(toLat, toLng)).toInt()
        return RouteResult(meters, meters / 10)
    }
}

data class RouteResult(val distanceMeters: Int, val durationSeconds: Int)
