/*
 * Reads and writes per-vehicle pricing rates and pricing proposals in Firestore, under the shared
 * path laynfleet/main. Rate documents are keyed by the lower-case vehicle type name. The two
 * snapshot mappers turn raw documents into model objects and fill absent fields with fixed or
 * per-type defaults. Proposal creation and voting are handed to CreateProposalLambda and
 * ProposalVoteLambda, which receive this repository and run inside CoroutineRunner.safeCall.
 * resolveProposal ends a proposal's life: it copies the proposal to history, deletes it, then
 * clears or applies the rates on the pricing document.
 */
package unnamed

import android.util.Log
import com.beldania.laynfleet.core.model.PricingProposal
import com.beldania.laynfleet.core.model.PricingRate
import com.beldania.laynfleet.core.model.ProposalStatus
import com.beldania.laynfleet.core.model.VehicleType
import com.beldania.laynfleet.core.model.VoteChoice
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

class FirestorePricingRepository : PricingRepository {

    /**
     * Both handles are taken once per repository instance, and every reference below is built from
     * this one Firestore instance.
     */
    internal val firestore = FirebaseFirestore.getInstance()
    internal val auth = FirebaseAuth.getInstance()

    /**
     * All four collections sit under the same laynfleet/main document, so every read and write in
     * this class stays within that one subtree.
     */
    internal val pricingRef = firestore.collection("laynfleet").document("main").collection("pricing")
    internal val proposalsRef = firestore.collection("laynfleet").document("main").collection("pricingProposals")
    internal val historyRef = firestore.collection("laynfleet").document("main").collection("pricingHistory")
    internal val driversRef = firestore.collection("laynfleet").document("main").collection("drivers")

    // ── Default rates ────────────────────────────────────────────────────────

    companion object {
        // Fallback rates used when a pricing document is missing, unreadable or lacks a field;
        // every type shares the last three values and differs only in the first two numbers.
        val DEFAULT_RATES: Map<VehicleType, PricingRate> = mapOf(
            VehicleType.PRIVATE_CAR to PricingRate(VehicleType.PRIVATE_CAR, 10.0, 25.0, 80.0, 1.5, 10),
            VehicleType.MINI_BUS    to PricingRate(VehicleType.MINI_BUS, 12.0, 30.0, 80.0, 1.5, 10),
            VehicleType.BAKKIE      to PricingRate(VehicleType.BAKKIE, 12.0, 30.0, 80.0, 1.5, 10),
            VehicleType.MOTORBIKE   to PricingRate(VehicleType.MOTORBIKE, 7.0, 18.0, 80.0, 1.5, 10),
            VehicleType.TUK_TUK     to PricingRate(VehicleType.TUK_TUK, 6.0, 15.0, 80.0, 1.5, 10)
        )

        // ── Mapping helpers ──────────────────────────────────────────────────────

        internal fun rateFromSnapshot(doc: DocumentSnapshot): PricingRate? {
            // A document without a vehicleType field is typed from its id, so a document named
            // tuk_tuk becomes TUK_TUK, matching the lower-case ids getRate writes.
            val typeStr = doc.getString("vehicleType") ?: doc.id.uppercase()
            // An unknown type returns null instead of throwing, and observeRates drops such
            // documents through mapNotNull.
            val type = runCatching { VehicleType.valueOf(typeStr) }.getOrNull() ?: return null
            // Per-field fallback is per type: a MOTORBIKE document missing ratePerKm gets 7.0, not
            // a shared value.
            val defaults = DEFAULT_RATES[type] ?: PricingRate(vehicleType = type)
            // Numbers are read as Number so that a value stored either as a whole number (Long) or
            // as a Double converts; a field of any other type falls back to the default as well.
            return PricingRate(
                vehicleType           = type,
                ratePerKm             = (doc.get("ratePerKm") as? Number)?.toDouble() ?: defaults.ratePerKm,
                minimumFare           = (doc.get("minimumFare") as? Number)?.toDouble() ?: defaults.minimumFare,
                returnTripPercent     = (doc.get("returnTripPercent") as? Number)?.toDouble() ?: defaults.returnTripPercent,
                waitRatePerMinute     = (doc.get("waitRatePerMinute") as? Number)?.toDouble() ?: defaults.waitRatePerMinute,
                freeWaitMinutes       = (doc.get("freeWaitMinutes") as? Number)?.toInt() ?: defaults.freeWaitMinutes,
                updatedAt             = doc.getLong("updatedAt") ?: 0L,
                updatedByProposalId   = doc.getString("updatedByProposalId") ?: "",
                activeProposalId      = doc.getString("activeProposalId")
            )
        }

        // The vote value is cast to a generic Map, which the compiler cannot check; the annotation
        // only silences that warning.
        @Suppress("UNCHECKED_CAST")
        internal fun proposalFromSnapshot(doc: DocumentSnapshot): PricingProposal {
            // Unlike rateFromSnapshot, an unknown or missing vehicle type never drops the proposal
            // but falls back to PRIVATE_CAR.
            val typeStr = doc.getString("vehicleType") ?: ""
            val type = runCatching { VehicleType.valueOf(typeStr) }.getOrDefault(VehicleType.PRIVATE_CAR)
            // A missing or unrecognised status reads as ACTIVE.
            val statusStr = doc.getString("status") ?: "ACTIVE"
            val status = runCatching { ProposalStatus.valueOf(statusStr) }.getOrDefault(ProposalStatus.ACTIVE)

            // Each vote entry must be a string uid mapped to a map with a valid choice name; any
            // malformed entry is skipped, so one bad vote never discards the others.
            val votesMap = (doc.get("votes") as? Map<*, *>)?.entries?.mapNotNull { entry ->
                val uid = entry.key as? String ?: return@mapNotNull null
                val voteData = entry.value as? Map<String, Any?> ?: return@mapNotNull null
                val choiceStr = voteData["choice"] as? String ?: return@mapNotNull null
                val choice = runCatching { VoteChoice.valueOf(choiceStr) }.getOrNull() ?: return@mapNotNull null
                uid to choice
            }?.toMap() ?: emptyMap()

            // The stored keys use Percent while the model uses Pct. Fallbacks of 80.0, 1.5 and 10
            // mirror the shared DEFAULT_RATES values, while missing money fields and counts read
            // as zero.
            return PricingProposal(
                id                      = doc.id,
                vehicleType             = type,
                proposerUid             = doc.getString("proposerUid") ?: "",
                proposerName            = doc.getString("proposerName") ?: "",
                currentRatePerKm        = (doc.get("currentRatePerKm") as? Number)?.toDouble() ?: 0.0,
                currentMinimumFare      = (doc.get("currentMinimumFare") as? Number)?.toDouble() ?: 0.0,
                currentReturnTripPct    = (doc.get("currentReturnTripPercent") as? Number)?.toDouble() ?: 80.0,
                currentWaitRatePerMinute = (doc.get("currentWaitRatePerMinute") as? Number)?.toDouble() ?: 1.5,
                currentFreeWaitMinutes  = (doc.get("currentFreeWaitMinutes") as? Number)?.toInt() ?: 10,
                proposedRatePerKm       = (doc.get("proposedRatePerKm") as? Number)?.toDouble() ?: 0.0,
                proposedMinimumFare     = (doc.get("proposedMinimumFare") as? Number)?.toDouble() ?: 0.0,
                proposedReturnTripPct   = (doc.get("proposedReturnTripPercent") as? Number)?.toDouble() ?: 80.0,
                proposedWaitRatePerMinute = (doc.get("proposedWaitRatePerMinute") as? Number)?.toDouble() ?: 1.5,
                proposedFreeWaitMinutes = (doc.get("proposedFreeWaitMinutes") as? Number)?.toInt() ?: 10,
                reason                  = doc.getString("reason") ?: "",
                status                  = status,
                totalEligibleDrivers    = doc.getLong("totalEligibleDrivers")?.toInt() ?: 0,
                requiredYesVotes        = doc.getLong("requiredYesVotes")?.toInt() ?: 0,
                yesVoteCount            = doc.getLong("yesVoteCount")?.toInt() ?: 0,
                noVoteCount             = doc.getLong("noVoteCount")?.toInt() ?: 0,
                votes                   = votesMap,
                createdAt               = doc.getLong("createdAt") ?: 0L,
                resolvedAt              = doc.getLong("resolvedAt")
            )
        }
    }

    // ── Read ─────────────────────────────────────────────────────────────────

    /** Every pricing document's rates by vehicle type, again on each change. */
    override fun observeRates(): Flow<Map<VehicleType, PricingRate>> =
        pricingRef.snapshots().map { snap -> snap.mapNotNull { rateFromSnapshot(it) }.associateBy { it.vehicleType } }

    /**
     * Document ids are the lower-case enum name, so MINI_BUS is stored as mini_bus.
     */
    suspend fun getRate(vehicleType: VehicleType): PricingRate {
        val docId = vehicleType.name.lowercase()
        val callName = "getRate($vehicleType)"
        val logTag = "applogs - FirestorePricingRepository"
        Log.d(logTag, "\u27a1\ufe0f [REQUEST] $callName")
        val start = System.currentTimeMillis()
        try {
            // The inner catch turns any Exception from the read or the default write into the
            // default rate, so callers get a rate even when Firestore is unreachable.
            val rate = try {
                val snap = pricingRef.document(docId).get().await()
                if (snap.exists()) {
                    // An existing document whose type cannot be parsed still yields the defaults
                    // for the requested type.
                    rateFromSnapshot(snap) ?: DEFAULT_RATES[vehicleType] ?: PricingRate(vehicleType)
                } else {
                    // Create default doc
                    val defaults = DEFAULT_RATES[vehicleType] ?: PricingRate(vehicleType)
                    // A missing document is created with the defaults so later reads and
                    // observeRates see it; merge keeps any fields written concurrently by another
                    // client.
                    pricingRef.document(docId).set(
                            mapOf(
                                "vehicleType" to vehicleType.name,
                                "ratePerKm" to defaults.ratePerKm,
                                "minimumFare" to defaults.minimumFare,
                                "returnTripPercent" to defaults.returnTripPercent,
                                "waitRatePerMinute" to defaults.waitRatePerMinute,
                                "freeWaitMinutes" to defaults.freeWaitMinutes,
                                "updatedAt" to System.currentTimeMillis(),
                                "updatedByProposalId" to "",
                                "activeProposalId" to null
                            ), SetOptions.merge()
                        ).await()
                    // The defaults are returned only after the write completes; if the write
                    // throws, the catch below returns the same defaults anyway.
                    defaults
                }
            } catch (e: Exception) {
                Log.e(logTag, "getRate failed: ${e.message}", e)
                DEFAULT_RATES[vehicleType] ?: PricingRate(vehicleType)
            }
            Log.d(logTag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - start}ms) $callName => $rate")
            return rate
        } catch (e: Throwable) {
            Log.e(logTag, "\u274c [FAILURE] (${System.currentTimeMillis() - start}ms) $callName => ${e.message}", e)
            throw e
        }
    }

    // ── Create proposal ──────────────────────────────────────────────────────

    suspend fun createProposal(
        vehicleType: VehicleType,
        ratePerKm: Double,
        minimumFare: Double,
        returnTripPercent: Double,
        reason: String
    ): Result<Unit> {
        // This map is built only for the request log and uses short keys; the reason text is not
        // logged.
        val payload = mapOf(
            "vehicleType" to vehicleType.name,
            "rate" to ratePerKm,
            "min" to minimumFare,
            "returnPercent" to returnTripPercent
        )
        val logTag = "applogs - FirestorePricingRepository"
        Log.d(logTag, "\u27a1\ufe0f [REQUEST] createProposal payload: $payload")
        val start = System.currentTimeMillis()
        try {
            // The actual Firestore work happens in CreateProposalLambda, which is given this
            // repository. Its Result is logged and returned unchanged.
            val result = CoroutineRunner.safeCall<Unit>("FirestorePricingRepository") {
                CreateProposalLambda(this, vehicleType, ratePerKm, minimumFare, returnTripPercent, reason)()
            }
            Log.d(logTag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - start}ms) createProposal => $result")
            return result
        } catch (e: Throwable) {
            Log.e(logTag, "\u274c [FAILURE] (${System.currentTimeMillis() - start}ms) createProposal => ${e.message}", e)
            throw e
        }
    }

    // ── Cast vote ────────────────────────────────────────────────────────────

    suspend fun castVote(proposalId: String, vote: VoteChoice): Result<Unit> {
        // The same request, response and failure logging pattern as createProposal wraps the
        // voting work in ProposalVoteLambda.
        val payload = mapOf("proposalId" to proposalId, "vote" to vote.name)
        val logTag = "applogs - FirestorePricingRepository"
        Log.d(logTag, "\u27a1\ufe0f [REQUEST] castVote payload: $payload")
        val start = System.currentTimeMillis()
        try {
            val result = CoroutineRunner.safeCall<Unit>("FirestorePricingRepository") {
                // The lambda receives this repository as well as the proposal id and vote choice.
                ProposalVoteLambda(this, proposalId, vote)()
            }
            Log.d(logTag, "\u2b05\ufe0f [RESPONSE] (${System.currentTimeMillis() - start}ms) castVote => $result")
            return result
        } catch (e: Throwable) {
            Log.e(logTag, "\u274c [FAILURE] (${System.currentTimeMillis() - start}ms) castVote => ${e.message}", e)
            throw e
        }
    }

    // ── Resolve ──────────────────────────────────────────────────────────────

    suspend fun resolveProposal(
        proposalId: String,
        status: ProposalStatus,
        vehicleType: VehicleType,
        proposedRatePerKm: Double,
        proposedMinimumFare: Double,
        proposedReturnTripPct: Double
    ) {
        // One timestamp is shared by the history record's resolvedAt and the pricing document's
        // updatedAt.
        val now = System.currentTimeMillis()

        // Archive the proposal with its final status, then delete it
        val proposalRef = proposalsRef.document(proposalId)
        val snap = proposalRef.get().await()
        // If the proposal is already gone, for example resolved earlier, nothing is archived and
        // the pricing document is left untouched.
        if (!snap.exists()) return
        // The full proposal document is copied so the history entry keeps every field, with status
        // and resolvedAt overwritten.
        val resolvedData = snap.data?.toMutableMap() ?: emptyMap<String, Any>().toMutableMap()
        resolvedData["status"] = status.name
        resolvedData["resolvedAt"] = now

        // The history copy is written before the delete, so if the copy fails, its exception
        // propagates and the proposal stays in place.
        historyRef.document(proposalId).set(resolvedData).await()
        proposalRef.delete().await()

        // Update pricing doc
        val vehicleDocId = vehicleType.name.lowercase()
        // Clearing activeProposalId runs for every outcome, which lets a new proposal be opened
        // for this vehicle type.
        val pricingUpdates = mutableMapOf<String, Any?>(
            "activeProposalId" to null,
            "updatedAt" to now
        )
        // Rates change only on approval. Any other status leaves the existing rates and
        // updatedByProposalId as they were. Wait rate and free wait minutes are never changed
        // here.
        if (status == ProposalStatus.APPROVED) {
            pricingUpdates["ratePerKm"] = proposedRatePerKm
            pricingUpdates["minimumFare"] = proposedMinimumFare
            pricingUpdates["returnTripPercent"] = proposedReturnTripPct
            pricingUpdates["updatedByProposalId"] = proposalId
            // Writing vehicleType means an approved update can create a complete, parseable
            // pricing document even if none existed before.
            pricingUpdates["vehicleType"] = vehicleType.name
        }
        // Merge keeps fields this map does not name, such as the wait settings, on the existing
        // document.
        pricingRef.document(vehicleDocId).set(pricingUpdates, SetOptions.merge()).await()
    }

}
