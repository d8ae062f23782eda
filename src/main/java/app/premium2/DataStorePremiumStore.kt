package app.premium2

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.first

/**
 * The premium state on disk: one PremiumInfoEntity in a DataStore written by PremiumDataCodec.
 */
class DataStorePremiumStore(private val dataStore: DataStore<PremiumInfoEntity>) : PremiumDataStore {
    override suspend fun load(): PremiumInfoEntity = dataStore.data.first()

    override suspend fun save(premiumInfoEntity: PremiumInfoEntity) {
        dataStore.updateData { premiumInfoEntity }
    }
}
