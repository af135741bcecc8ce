/*
 * Robolectric tests for an approved driver's home dashboard. They use the shared Firestore
 * document of the fleet and a driver signed in before each test. Screen tests seed driver and
 * booking documents, launch the main activity, and check both the visible texts and the stored
 * documents after clicks. The ETA test drives DriverTrackingViewModel directly. It passes in trips
 * with set coordinates and swaps in a route service that returns no duration, so the fallback
 * speed estimate can be checked.
 */
package com.beldania.layndriver

import android.Manifest
import android.os.Looper
import com.beldania.laynfleet.core.model.ActiveTrip
import com.beldania.laynfleet.core.model.BookingStatus
import com.beldania.laynfleet.core.model.DriverLocation
import com.beldania.laynfleet.core.model.LocationPoint
import com.beldania.laynfleet.core.platform.DriverLocationService
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.DriverRepository
import unnamed.DriverTrackingViewModel
import unnamed.RouteResult
import unnamed.RouteService

/** The home dashboard of a signed-in, approved driver: online switch, offers, the trip's ETA. */
@RunWith(RobolectricTestRunner::class)
class DriverDashboardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Drivers, bookings and proposals all live under this one document.
     */
    private val main = FirebaseFirestore.getInstance().collection("laynfleet").document("main")
    private lateinit var uid: String

    @Before
    fun signInApprovedDriver() {
        // Clears local Firestore data so documents from earlier tests do not show up here.
        FirebaseFirestore.clearPersistence()
        // The location flow is static and outlives each test, so a value left from an earlier test
        // is cleared.
        DriverLocationService.locations.value = null
        // With the location permission already granted, going online can start the location
        // service without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Reading result straight away assumes the sign-in task is already complete when it
        // returns.
        uid = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("dan@x|Dan", null)).result.user.uid
        // Starts every test with an approved driver who is online, so the dashboard shows the
        // Online switch.
        driver().set(mapOf("approvalStatus" to "APPROVED", "online" to true))
    }

    @After
    fun signOut() {
        // Closing the activities before sign-out keeps the sign-out change from recomposing
        // screens that are already gone.
        closeLaunched()
        FirebaseAuth.getInstance().signOut()
    }

    private fun driver() = main.collection("drivers").document(uid)

    private fun booking(id: String) = main.collection("bookings").document(id)

    private fun launch() = ComposeScreen(launchActivity(MainActivity::class.java).get())

    /**
     * A PENDING booking offered to this driver; expiresAt in epoch milliseconds decides whether it
     * is still live.
     */
    private fun offer(expiresAt: Long, riderId: String) = mapOf(
        "status" to "PENDING", "currentDriverId" to uid, "riderId" to riderId, "expiresAt" to expiresAt,
        "pickup" to mapOf("address" to "Main Rd 1", "lat" to -33.92, "lng" to 18.42),
        "dropoff" to mapOf("address" to "Beach Rd 2", "lat" to -33.95, "lng" to 18.38),
        "upfrontPrice" to 123.6,
    )

    @Test
    fun goingOfflineWritesOfflineAndStopsTheLocationService() {
        val screen = launch()
        assertTrue(screen.texts().toString(), "Online" in screen.texts())
        // Cleared so the next started service read below is the one the click starts.
        shadowOf(app).clearStartedServices()
        screen.click("Online")
        assertEquals(false, driver().get().result.getBoolean("online"))
        assertEquals("com.beldania.laynfleet.action.STOP_LOCATION", shadowOf(app).nextStartedService.action)
        assertTrue("Offline" in screen.texts())
    }

    @Test
    fun anExpiredOfferIsNotShownAndALiveOneIs() {
        FirebaseFirestore.getInstance().collection("users").document("r1")
            .set(mapOf("firstName" to "Rita", "lastName" to "Rider", "ratingAvg" to 4.66, "ratingCount" to 3))
        // Expired one second ago, so it must never show as an offer.
        booking("old").set(offer(System.currentTimeMillis() - 1_000, "r1"))
        val screen = launch()
        assertFalse("Accept" in screen.texts())
        // Written after launch: the screen has to pick it up through its live listener, and
        // texts() settles first.
        booking("live").set(offer(System.currentTimeMillis() + 60_000, "r1"))
        val texts = screen.texts()
        // The rider's 4.66 average is expected rounded to one decimal as 4.7, and the 123.6
        // upfront price is expected as a whole rand, R 124.
        for (shown in listOf("Rita Rider", "\u2605 4.7", " (3 trips)", "Pickup: Main Rd 1", "Drop-off: Beach Rd 2", "R 124", "Accept")) {
            assertTrue("$shown in $texts", shown in texts)
        }
    }

    @Test
    fun acceptingMakesTheBookingTheDriversTrip() {
        // No user document exists for this rider id, so the expected "New Rider" text is what the
        // card shows when the rider's profile is missing.
        booking("b1").set(offer(System.currentTimeMillis() + 60_000, "new"))
        val screen = launch()
        assertTrue("New Rider" in screen.texts())
        screen.click("Accept")
        val doc = booking("b1").get().result
        assertEquals("ACCEPTED", doc.getString("status"))
        assertEquals(uid, doc.getString("driverId"))
        val texts = screen.texts()
        // After accepting, the booking's status shows and the offer's Accept button is gone.
        assertTrue(texts.toString(), "ACCEPTED" in texts && "Accept" !in texts)
    }

    @Test
    fun etaFollowsTheTripsTargetAndFallsBackTo30KmhWithoutRouteDuration() {
        val here = DriverLocation(uid, -33.90, 18.40)
        val pickup = LocationPoint("P", -33.91, 18.40)
        val dropoff = LocationPoint("D", -33.99, 18.40)
        // Updates the route, then drains the main looper so the view model's work finishes before
        // its state is read.
        fun DriverTrackingViewModel.eta(phase: BookingStatus, location: DriverLocation? = here): Pair<Int?, Double?> {
            updateRoute(location, ActiveTrip(id = "t", phase = phase, pickupPoint = pickup, dropoffPoint = dropoff))
            shadowOf(Looper.getMainLooper()).idle()
            return state.value.etaMinutes to state.value.etaDistanceKm
        }
        val vm = DriverTrackingViewModel(DriverRepository(app), uid, RouteService(app))
        // Lets the view model's start-up work run before the first update.
        shadowOf(Looper.getMainLooper()).idle()
        // Once the driver has arrived at the current target, both minutes and distance read zero.
        assertEquals(0 to 0.0, vm.eta(BookingStatus.ARRIVED))
        assertEquals(0 to 0.0, vm.eta(BookingStatus.AT_DESTINATION))
        // EN_ROUTE measures the distance to the pickup, and IN_TRIP measures it to the drop-off.
        assertEquals(1.11, vm.eta(BookingStatus.EN_ROUTE).second!!, 0.01)
        assertEquals(9.98, vm.eta(BookingStatus.IN_TRIP).second!!, 0.01)
        // With no known driver location there is nothing to measure, so both values are null.
        assertEquals(null to null, vm.eta(BookingStatus.IN_TRIP, location = null))

        val noDuration = object : RouteService(app) {
            // A 10,000 m route with zero duration forces the speed fallback.
            override suspend fun getRoute(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double) = RouteResult(10_000, 0)
        }
        val estimated = DriverTrackingViewModel(DriverRepository(app), uid, noDuration)
        shadowOf(Looper.getMainLooper()).idle()
        // 10 km at 30 km/h takes a third of an hour, which is 20 minutes.
        assertEquals(20 to 10.0, estimated.eta(BookingStatus.EN_ROUTE))
    }
}
