/*
 * Kotlin helpers exposed to Java under the class name PremiumUtils: they wrap a flow as LiveData
 * with logging, obtain the activity-scoped PremiumViewModel through a factory, and start a
 * purchase for a product id.
 */
@file:JvmName("PremiumUtils")

package app.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import app.core.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import pl.meltadex.app.premium.PremiumActivity
import premium.PremiumViewModel
import premium.PremiumViewModelFactory

fun <T> asLiveData(flow: Flow<T>): LiveData<T> {
    // The log lines trace each time the LiveData starts or stops collecting the upstream flow.
    return flow
        .onStart { Logger.info("asLiveData, flow.onStart { }") }
        .onCompletion { Logger.info("asLiveData, flow.onCompletion { }") }
        .asLiveData()
}

fun createViewModel(activity: PremiumActivity, factory: PremiumViewModelFactory): PremiumViewModel {
    return ViewModelProvider(activity, factory).get(PremiumViewModel::class.java)
}

fun startPurchase(premiumViewModel: PremiumViewModel, activity: PremiumActivity, productId: String) {
    premiumViewModel.launchPurchaseFlow(activity, productId)
}
