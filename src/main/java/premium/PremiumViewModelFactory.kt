/*
 * create ignores modelClass and always returns a new PremiumViewModel over the PremiumRepository
 * that Koin gives at call time.
 */
package premium

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.java.KoinJavaComponent

/**
 * Builds PremiumViewModel over the repository from Koin.
 */
class PremiumViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PremiumViewModel(KoinJavaComponent.get(app.premium.PremiumRepository::class.java)) as T
}
