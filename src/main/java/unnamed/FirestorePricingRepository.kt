package unnamed

import android.util.Log
import com.beldania.laynfleet.core.model.PricingProposal
import com.beldania.laynfleet.core.model.PricingRate
import com.beldania.laynfleet.core.model.ProposalStatus
import com.beldania.laynfleet.core.model.VehicleType
import com.beldania.laynfleet.core.model.VoteChoice
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class FirestorePricingRepository {

    private val firestore = FirebaseFirestore.c()
    private val auth = FirebaseAuth.getInstance()

    private val pricingRef = firestore.b("laynfleet").i("main").c("pricing")
    private val proposalsRef = firestore.b("laynfleet").i("main").c("pricingProposals")
    private val historyRef = firestore.b("laynfleet").i("main").c("pricingHistory")
    private val driversRef = firestore.b("laynfleet").i("main").c("drivers")

    // ── Default rates ────────────────────────────────────────────────────────

    companion object {
        val DEFAULT_RATES: Map<VehicleType, PricingRate> = mapOf(
            VehicleType.PRIVATE_CAR to PricingRate(VehicleType.PRIVATE_CAR, 10.0, 25.0, 80.0, 1.5, 10),
            VehicleType.MINI_BUS    to PricingRate(VehicleType.MINI_BUS, 12.0, 30.0, 80.0, 1.5, 10),
            VehicleType.BAKKIE      to PricingRate(VehicleType.BAKKIE, 12.0, 30.0, 80.0, 1.5, 10),
            VehicleType.MOTORBIKE   to PricingRate(VehicleType.MOTORBIKE, 7.0, 18.0, 80.0, 1.5, 10),
            VehicleType.TUK_TUK     to PricingRate(VehicleType.TUK_TUK, 6.0, 15.0, 80.0, 1.5, 10)
        )

        // ── Mapping helpers ──────────────────────────────────────────────────────

        internal fun rateFromSnapshot(doc: zr0): PricingRate? {
            val typeStr = doc.j("vehicleType") ?: doc.h().uppercase()
            val type = runCatching { VehicleType.valueOf(typeStr) }.getOrNull() ?: return null
            val defaults = DEFAULT_RATES[type] ?: PricingRate(vehicleType = type)
            return PricingRate(
                vehicleType           = type,
                ratePerKm             = (doc.c("ratePerKm") as? Number)?.toDouble() ?: defaults.ratePerKm,
                minimumFare           = (doc.c("minimumFare") as? Number)?.toDouble() ?: defaults.minimumFare,
                returnTripPercent     = (doc.c("returnTripPercent") as? Number)?.toDouble() ?: defaults.returnTripPercent,
                waitRatePerMinute     = (doc.c("waitRatePerMinute") as? Number)?.toDouble() ?: defaults.waitRatePerMinute,
                freeWaitMinutes       = (doc.c("freeWaitMinutes") as? Number)?.toInt() ?: defaults.freeWaitMinutes,
                updatedAt             = doc.i("updatedAt") ?: 0L,
                updatedByProposalId   = doc.j("updatedByProposalId") ?: "",
                activeProposalId      = doc.j("activeProposalId")
            )
        }

        @Suppress("UNCHECKED_CAST")
        internal fun proposalFromSnapshot(doc: zr0): PricingProposal {
            val typeStr = doc.j("vehicleType") ?: ""
            val type = runCatching { VehicleType.valueOf(typeStr) }.getOrDefault(VehicleType.PRIVATE_CAR)
            val statusStr = doc.j("status") ?: "ACTIVE"
            val status = runCatching { ProposalStatus.valueOf(statusStr) }.getOrDefault(ProposalStatus.ACTIVE)

            val votesMap = (doc.c("votes") as? Map<*, *>)?.entries?.mapNotNull { entry ->
                val uid = entry.key as? String ?: return@mapNotNull null
                val voteData = entry.value as? Map<String, Any?> ?: return@mapNotNull null
                val choiceStr = voteData["choice"] as? String ?: return@mapNotNull null
                val choice = runCatching { VoteChoice.valueOf(choiceStr) }.getOrNull() ?: return@mapNotNull null
                uid to choice
            }?.toMap() ?: emptyMap()

            return PricingProposal(
                id                      = doc.h(),
                vehicleType             = type,
                proposerUid             = doc.j("proposerUid") ?: "",
                proposerName            = doc.j("proposerName") ?: "",
                currentRatePerKm        = (doc.c("currentRatePerKm") as? Number)?.toDouble() ?: 0.0,
                currentMinimumFare      = (doc.c("currentMinimumFare") as? Number)?.toDouble() ?: 0.0,
                currentReturnTripPct    = (doc.c("currentReturnTripPercent") as? Number)?.toDouble() ?: 80.0,
                currentWaitRatePerMinute = (doc.c("currentWaitRatePerMinute") as? Number)?.toDouble() ?: 1.5,
                currentFreeWaitMinutes  = (doc.c("currentFreeWaitMinutes") as? Number)?.toInt() ?: 10,
                proposedRatePerKm       = (doc.c("proposedRatePerKm") as? Number)?.toDouble() ?: 0.0,
                proposedMinimumFare     = (doc.c("proposedMinimumFare") as? Number)?.toDouble() ?: 0.0,
                proposedReturnTripPct   = (doc.c("proposedReturnTripPercent") as? Number)?.toDouble() ?: 80.0,
                proposedWaitRatePerMinute = (doc.c("proposedWaitRatePerMinute") as? Number)?.toDouble() ?: 1.5,
                proposedFreeWaitMinutes = (doc.c("proposedFreeWaitMinutes") as? Number)?.toInt() ?: 10,
                reason                  = doc.j("reason") ?: "",
                status                  = status,
                totalEligibleDrivers    = doc.i("totalEligibleDrivers")?.toInt() ?: 0,
                requiredYesVotes        = doc.i("requiredYesVotes")?.toInt() ?: 0,
                yesVoteCount            = doc.i("yesVoteCount")?.toInt() ?: 0,
                noVoteCount             = doc.i("noVoteCount")?.toInt() ?: 0,
                votes                   = votesMap,
                createdAt               = doc.i("createdAt") ?: 0L,
                resolvedAt              = doc.i("resolvedAt")
            )
        }
    }

    // ── Read ─────────────────────────────────────────────────────────────────

    suspend fun getRate(vehicleType: VehicleType): PricingRate {
        val docId = vehicleType.name.lowercase()
        val callName = "getRate($vehicleType)"
        val logTag = "applogs - FirestorePricingRepository"
        Log.d(logTag, "\u27a1\ufe0f [REQUEST] $callName")
        val start = System.currentTimeMillis()
        try {
            val rate = try {
                val snap = da2.c(pricingRef.i(docId).e(), null)
                if (snap.b()) {
                    rateFromSnapshot(snap) ?: DEFAULT_RATES[vehicleType] ?: PricingRate(vehicleType)
                } else {
                    // Create default doc
                    val defaults = DEFAULT_RATES[vehicleType] ?: PricingRate(vehicleType)
                    da2.c(
                        pricingRef.i(docId).g(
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
                            ), zz3.c
                        ), null
                    )
                    defaults
                }
            } catch (e: Exception) {
                ErrorLogger.log("FirestorePricingRepository", e)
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
            val result = ErrorLogger.safeCall<Unit>("FirestorePricingRepository") {
                val firebaseUid = auth.currentUser?.uid
                    ?: throw IllegalStateException("Not signed in.")

                // Snapshot current pricing as "current*" fields
                val currentRate = getRate(vehicleType)

                // Snapshot eligible drivers
                val eligibleSnap = da2.c(driversRef.a(), null)
                val eligibleUids = eligibleSnap.t
                    .filter { snap ->
                        snap.j("vehicleClass") == vehicleType.name
                                && snap.h() != firebaseUid
                    }
                    .map { it.h() }

                val proposerName = eligibleSnap.t
                    .find { it.h() == firebaseUid }
                    ?.j("name") ?: auth.currentUser?.displayName ?: "Unknown"

                val proposerRef = proposalsRef.i()
                da2.c(
                    proposerRef.g(
                        mapOf(
                            "id" to proposerRef.c(),
                            "vehicleType" to vehicleType.name,
                            "proposerUid" to firebaseUid,
                            "proposerName" to proposerName,
                            "currentRatePerKm" to currentRate.ratePerKm,
                            "currentMinimumFare" to currentRate.minimumFare,
                            "currentReturnTripPercent" to currentRate.returnTripPercent,
                            "currentWaitRatePerMinute" to currentRate.waitRatePerMinute,
                            "currentFreeWaitMinutes" to currentRate.freeWaitMinutes,
                            "proposedRatePerKm" to ratePerKm,
                            "proposedMinimumFare" to minimumFare,
                            "proposedReturnTripPercent" to returnTripPercent,
                            "proposedWaitRatePerMinute" to currentRate.waitRatePerMinute,
                            "proposedFreeWaitMinutes" to currentRate.freeWaitMinutes,
                            "reason" to reason,
                            "status" to ProposalStatus.ACTIVE.name,
                            "totalEligibleDrivers" to eligibleUids.size,
                            "requiredYesVotes" to 1,
                            "yesVoteCount" to 0,
                            "noVoteCount" to 0,
                            "votes" to emptyMap<String, Any>(),
                            "createdAt" to System.currentTimeMillis(),
                            "resolvedAt" to null
                        )
                    ), null
                )

                // Mark active proposal on pricing doc
                pricingRef.i(vehicleType.name.lowercase()).g(
                    mapOf(
                        "activeProposalId" to proposerRef.c(),
                        "updatedAt" to System.currentTimeMillis()
                    ), zz3.c
                )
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
        val payload = mapOf("proposalId" to proposalId, "vote" to vote.name)
        val logTag = "applogs - FirestorePricingRepository"
        Log.d(logTag, "\u27a1\ufe0f [REQUEST] castVote payload: $payload")
        val start = System.currentTimeMillis()
        try {
            val result = ErrorLogger.safeCall<Unit>("FirestorePricingRepository") {
                val firebaseUid = auth.currentUser?.uid
                    ?: throw IllegalStateException("Not signed in.")

                val proposalRef = proposalsRef.i(proposalId)
                val snap = da2.c(proposalRef.e(), null)
                if (!snap.b()) throw IllegalStateException("Proposal not found.")

                val proposal = proposalFromSnapshot(snap)
                if (proposal.status != ProposalStatus.ACTIVE) {
                    throw IllegalStateException("Proposal is no longer active.")
                }
                if (firebaseUid in proposal.votes.keys) {
                    throw IllegalStateException("You have already voted on this proposal.")
                }

                // Update votes
                @Suppress("UNCHECKED_CAST")
                val updatedVotes = (snap.c("votes") as? Map<String, Any?> ?: emptyMap<String, Any?>()).toMutableMap()
                updatedVotes[firebaseUid] = mapOf(
                    "uid" to firebaseUid,
                    "choice" to vote.name,
                    "votedAt" to System.currentTimeMillis()
                )

                var yesVotes = proposal.yesVoteCount + if (vote == VoteChoice.YES) 1 else 0
                val noVotes  = proposal.noVoteCount  + if (vote == VoteChoice.NO)  1 else 0
                var status   = ProposalStatus.ACTIVE

                if (yesVotes >= proposal.requiredYesVotes) {
                    status = ProposalStatus.APPROVED
                } else if (noVotes >= proposal.requiredYesVotes) {
                    status = ProposalStatus.REJECTED
                }

                da2.c(
                    proposalRef.g(
                        mapOf(
                            "votes" to updatedVotes,
                            "yesVoteCount" to yesVotes,
                            "noVoteCount"  to noVotes,
                            "status"       to status.name
                        ), zz3.c
                    ), null
                )

                // Resolve if terminal
                if (status.isTerminal) {
                    resolveProposal(
                        proposalId,
                        status,
                        proposal.vehicleType,
                        proposal.proposedRatePerKm,
                        proposal.proposedMinimumFare,
                        proposal.proposedReturnTripPct
                    )
                }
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
        val now = System.currentTimeMillis()

        // Archive the proposal with its final status, then delete it
        val proposalRef = proposalsRef.i(proposalId)
        val snap = da2.c(proposalRef.e(), null)
        if (!snap.b()) return
        val resolvedData = snap.f()?.toMutableMap() ?: emptyMap<String, Any>().toMutableMap()
        resolvedData["status"] = status.name
        resolvedData["resolvedAt"] = now

        da2.c(historyRef.i(proposalId).g(resolvedData, zz3.b), null)
        da2.c(proposalRef.d(), null)

        // Update pricing doc
        val vehicleDocId = vehicleType.name.lowercase()
        val pricingUpdates = mutableMapOf<String, Any?>(
            "activeProposalId" to null,
            "updatedAt" to now
        )
        if (status == ProposalStatus.APPROVED) {
            pricingUpdates["ratePerKm"] = proposedRatePerKm
            pricingUpdates["minimumFare"] = proposedMinimumFare
            pricingUpdates["returnTripPercent"] = proposedReturnTripPct
            pricingUpdates["updatedByProposalId"] = proposalId
            pricingUpdates["vehicleType"] = vehicleType.name
        }
        da2.c(pricingRef.i(vehicleDocId).g(pricingUpdates, zz3.c), null)
    }

}
