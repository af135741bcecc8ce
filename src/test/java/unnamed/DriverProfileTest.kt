/*
 * Checks the driver profile through the Compose screen and through RideBookingViewModel against
 * Firestore documents. setUp signs Ann in and writes her users document. Each test seeds only the
 * driver or pricing data it needs, sends ProfileEvents, and checks both the UI state and what a
 * fresh repository reads back. The main looper is idled after the view model is built and after
 * each batch of events, so queued work has run before state is read.
 */
package unnamed

import android.os.Looper
import com.beldania.layndriver.ComposeScreen
import com.beldania.layndriver.MainActivity
import com.beldania.laynfleet.core.model.ApprovalStatus
import com.beldania.laynfleet.core.model.Vehicle
import com.beldania.laynfleet.core.model.VehicleType
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DriverProfileTest {

    private val db = FirebaseFirestore.getInstance()
    private lateinit var uid: String
    private val corolla = Vehicle("Toyota", "Corolla", "Silver", "CA 123", 4, VehicleType.PRIVATE_CAR)

    @Before
    fun setUp() {
        FirebaseFirestore.clearPersistence()
        // 'ann@x|Ann' signs in as email ann@x with display name Ann. FirebaseAuth builds the uid
        // from the email, so every test gets the same uid. The task is already complete, so
        // .result can be read at once.
        uid = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ann@x|Ann", null)).result.user.uid
        db.document("users/$uid").set(mapOf("name" to "Ann Lee", "email" to "ann@x", "phone" to "0821234567", "status" to "ACTIVE"))
    }

    /**
     * Only some tests call this. Without it there is no driver document, and the profile loads
     * with approval NONE.
     */
    private fun storeDriver() = db.document("laynfleet/main/drivers/$uid").set(mapOf(
        "approvalStatus" to "APPROVED", "ratingAvg" to 4.5, "ratingCount" to 2, "tripsCount" to 12,
        "vehicle" to corolla.toFirestoreMap()))

    private fun viewModel() = RideBookingViewModel(FirestoreDriverProfileRepository(), StorageRepository(), uid, FirestorePricingRepository())
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * With no events this only idles, which the rate test uses to pick up a Firestore change.
     */
    private fun RideBookingViewModel.send(vararg events: ProfileEvent): MyProfileUiState {
        events.forEach(::handleEvent)
        shadowOf(Looper.getMainLooper()).idle()
        return state.value
    }

    /**
     * Reads through a new repository, so assertions check what Firestore holds rather than the
     * view model's copy; getOrThrow turns a failed load into a test failure.
     */
    private fun loaded() = runBlocking { FirestoreDriverProfileRepository().loadUser(uid) }.getOrThrow()

    @Test
    fun homeOpensTheProfileWhichLoadsAndSavesAnEdit() {
        storeDriver()
        val screen = ComposeScreen(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        screen.click("Profile")
        // No pricing document is seeded, so the fare line shows the defaults 10.0 and 25.0.
        // texts() is passed as the message so that a failure prints the screen.
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf(
            "Ann Lee", "ann@x", "4.5", "12 trips", "Toyota", "Silver", "CA 123", "Approval: APPROVED",
            "R10.00 per km · minimum fare R25.00", "Add licence")))
        screen.type("Phone", "083 987 6543")
        screen.click("Save")
        assertTrue("Profile saved" in screen.texts())
        // The save must keep the stored vehicle and approval while writing the phone exactly as
        // typed, spaces included.
        assertEquals(listOf("083 987 6543", corolla, ApprovalStatus.APPROVED), loaded().let { listOf(it.phone, it.vehicle, it.approvalStatus) })
    }

    @Test
    fun aProfileThatFailsToLoadShowsAnError() {
        // An approval status the app does not know fails the load.
        db.document("laynfleet/main/drivers/$uid").set(mapOf("approvalStatus" to "REJECTED"))
        assertEquals(UiMessage.UNKNOWN, viewModel().state.value.errorMessage)
    }

    @Test
    fun aDriverWithoutVehicleRegistersItForApproval() {
        val vm = viewModel()
        assertEquals(ApprovalStatus.NONE, vm.state.value.approvalStatus)
        // Lower-case 'ca 123' is expected back as 'CA 123' and seats '4' as 4. Model and colour
        // are never sent, so they are stored as empty strings.
        val s = vm.send(ProfileEvent.MakeChanged("Toyota"), ProfileEvent.PlateChanged("ca 123"), ProfileEvent.SeatsChanged("4"),
            ProfileEvent.VehicleTypeChanged(VehicleType.MINI_BUS), ProfileEvent.Submit)
        assertEquals(listOf(ApprovalStatus.PENDING, false, true), listOf(s.approvalStatus, s.dirty, s.successMessage))
        val stored = loaded()
        assertEquals(Vehicle("Toyota", "", "", "CA 123", 4, VehicleType.MINI_BUS), stored.vehicle)
        assertEquals(listOf(ApprovalStatus.PENDING, "Ann Lee"), listOf(stored.approvalStatus, stored.fullName))
    }

    @Test
    fun editsAreNormalisedAndDirtyFollowsTheLoadedValues() {
        storeDriver()
        val vm = viewModel()
        var s = vm.send(ProfileEvent.NameChanged("  ann   lee "), ProfileEvent.ColourChanged(" DARK blue"),
            ProfileEvent.PlateChanged("ca 123-45!"), ProfileEvent.PhoneChanged("1".repeat(70)))
        // Expected: '  ann   lee ' becomes 'Ann Lee ' (leading spaces gone, runs collapsed, words
        // capitalised, one trailing space kept) and ' DARK blue' becomes 'Dark blue'. '!' is
        // dropped from the plate, and seventy ones are cut to 64.
        assertEquals(listOf("Ann Lee ", "Dark blue", "CA 123-45", 64), listOf(s.fullName, s.colour, s.plate, s.phone.length))
        assertTrue(s.dirty)
        s = vm.send(ProfileEvent.NameChanged("Ann Lee"), ProfileEvent.ColourChanged("Silver"),
            ProfileEvent.PlateChanged("CA 123"), ProfileEvent.PhoneChanged("0821234567"))
        // Typing back the stored values clears dirty, so dirty compares with what was loaded, not
        // with whether anything was typed.
        assertFalse(s.dirty)
        assertTrue(vm.send(ProfileEvent.VehicleTypeChanged(VehicleType.BAKKIE)).dirty)
        assertFalse(vm.send(ProfileEvent.VehicleTypeChanged(VehicleType.PRIVATE_CAR)).dirty)
    }

    @Test
    fun submittableNeedsAnEditAndValidFields() {
        val ok = MyProfileUiState(dirty = true, fullName = "Ann Lee", phone = "+27 82 123 4567", seats = "4", make = "Toyota", plate = "CA 123")
        assertTrue(ok.isSubmittable)
        // Each copy changes one field of ok, so each change alone must block submitting. For
        // example, the 6-digit '082 123' and sixteen ones are refused, while the 11-digit '+27 82
        // 123 4567' passes.
        listOf(ok.copy(dirty = false), ok.copy(fullName = " A "), ok.copy(phone = "082 123"), ok.copy(phone = "1".repeat(16)),
            ok.copy(seats = "0"), ok.copy(seats = ""), ok.copy(make = " "), ok.copy(plate = ""))
            .forEach { assertFalse(it.toString(), it.isSubmittable) }
    }

    @Test
    fun anUploadWritesItsUrlBackAndAFailedOneKeepsTheOldUrl() {
        db.document("users/$uid").update("licenceUrl", "https://old/licence.jpg")
        val vm = viewModel()
        var s = vm.send(ProfileEvent.PhotoPicked(byteArrayOf(1, 2, 3)))
        assertTrue(s.photoUrl!!.startsWith("https://storage.local/"))
        assertEquals(s.photoUrl, db.document("users/$uid").get().result.getString("photoUrl"))
        // Without its users document the URL cannot be written: the upload counts as failed.
        db.document("users/$uid").delete()
        s = vm.send(ProfileEvent.LicencePicked(byteArrayOf(4, 5)))
        // uploadingLicence must be false again after the failure, so the flag is reset on errors
        // too.
        assertEquals(listOf("https://old/licence.jpg", UiMessage.UNKNOWN, false), listOf(s.licenceUrl, s.errorMessage, s.uploadingLicence))
        assertEquals(null, vm.send(ProfileEvent.DismissError).errorMessage)
    }

    @Test
    fun theRateFollowsTheChosenTypeWithDefaultsAsFallback() {
        val miniBus = db.document("laynfleet/main/pricing/mini_bus")
        miniBus.set(mapOf("vehicleType" to "MINI_BUS", "ratePerKm" to 14.0, "minimumFare" to 35.0, "activeProposalId" to "p1"))
        val vm = viewModel()
        fun rate(s: MyProfileUiState) = listOf(s.ratePerKm, s.minimumFare, s.hasActiveProposal)
        // Only mini_bus is seeded and the initial type is not MINI_BUS, so 10.0 and 25.0 are
        // defaults.
        assertEquals(listOf(10.0, 25.0, false), rate(vm.state.value))
        assertEquals(listOf(14.0, 35.0, true), rate(vm.send(ProfileEvent.VehicleTypeChanged(VehicleType.MINI_BUS))))
        // A rate change reaches the chosen type, not the loaded one.
        miniBus.update("ratePerKm", 15.0)
        // No events are sent, so 15.0 can only come from the view model following the mini_bus
        // document.
        assertEquals(listOf(15.0, 35.0, true), rate(vm.send()))
        // MOTORBIKE has no document and falls back to 7.0 and 18.0, not 10.0 and 25.0, so the
        // defaults differ by type.
        assertEquals(listOf(7.0, 18.0, false), rate(vm.send(ProfileEvent.VehicleTypeChanged(VehicleType.MOTORBIKE))))
    }
}
