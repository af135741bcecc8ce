package unnamed

import com.beldania.laynfleet.core.model.PricingRate
import com.beldania.laynfleet.core.model.VehicleType
import kotlinx.coroutines.flow.Flow

/** The fares per vehicle type, as the profile screen reads them; [FirestorePricingRepository] keeps them. */
interface PricingRepository {
    fun observeRates(): Flow<Map<VehicleType, PricingRate>>

    companion object {
        /** Fares of a type that has no pricing document yet. */
        val DEFAULT_RATES: Map<VehicleType, PricingRate> get() = FirestorePricingRepository.DEFAULT_RATES
    }
}
