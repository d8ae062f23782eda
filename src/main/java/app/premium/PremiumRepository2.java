package app.premium;

import android.app.Activity;
import flows.ObservableFlow;
import kotlin.coroutines.Continuation;

/**
 * Source of premium data. Methods that take a Continuation are suspending calls whose results come
 * back through it.
 */
public interface PremiumRepository2 {

    Object fetchOrders(Continuation continuation);

    ObservableFlow premiumInfoFlow();

    ObservableFlow ordersFlow();

    Object syncPurchases(boolean force, Continuation continuation);

    Object loadProducts(Continuation continuation);

    Object launchPurchaseFlow(Activity activity, PriceInfo priceInfo, Continuation continuation);
}
