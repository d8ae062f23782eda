/*
 * Contract for the premium data source. The suspending calls take a Continuation and resume with
 * orders, offer details or Unit, while premiumInfoFlow and ordersFlow expose streams of updates.
 */
package app.premium;

import android.app.Activity;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface PremiumRepository2 {

    Object fetchOrders(Continuation<? super List<SubscriptionOrder>> continuation);

    Flow<PurchaseAction> premiumInfoFlow();

    Flow<List<SubscriptionOrder>> ordersFlow();

    Object syncPurchases(boolean force, Continuation<? super List<OfferDetails>> continuation);

    Object loadProducts(Continuation<? super List<SubscriptionOrder>> continuation);

    Object launchPurchaseFlow(Activity activity, OfferDetails offerDetails, Continuation<? super Unit> continuation);
}
