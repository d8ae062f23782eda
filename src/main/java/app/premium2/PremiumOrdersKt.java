/*
 * Turns stored premium data into the PremiumInfo model and into log text. buildPremiumState merges
 * platform orders with account orders, keeping one order per purchase token by latest updatedAt.
 * It then picks the greatest order under the verification, active and expiry keys and converts it
 * with toOrderState, copying the trial flag from the entity. selectRelevantOrders separately trims
 * a list to its unexpired orders, or to the single latest-expiring one. describeOrder formats each
 * order line in both log reports, and describeInfo formats a whole entity.
 */
package app.premium2;

import account.AccountInfo;

import app.core.DateFormattingKt;
import app.core.Logger;

import app.premium.PremiumInfo;
import app.premium.PremiumOrder;
import app.premium.PremiumProduct;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.RangesKt;

public abstract class PremiumOrdersKt
{
    /**
     * Returns every unexpired order. If there are none, it returns only the expired order with the
     * latest expiresAt. An empty input yields an empty list.
     */
    public static final List selectRelevantOrders(List list, long now) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        // The report text is built on every call but logged only when filtering changed the size
        // of the list.
        String str = "[PREMIUM] FILTERED_CHANGED\nORDERS:\n";
        for (Object order : list) {
            str = str + "\t" + describeOrder((PremiumOrderEntity) order) + "\n";
        }
        List unexpiredOrders = new ArrayList<>();
        for (Object order : list) {
            if (!((PremiumOrderEntity) order).isExpired(now)) {
                unexpiredOrders.add(order);
            }
        }
        // An empty filtered list is turned into null, which selects the fallback branch below.
        List relevantOrders = !unexpiredOrders.isEmpty() ? unexpiredOrders : null;
        if (relevantOrders == null) {
            // Nothing unexpired: keep only the expired order with the latest expiry
            List expiredOrders = new ArrayList<>();
            for (Object order : list) {
                if (((PremiumOrderEntity) order).isExpired(now)) {
                    expiredOrders.add(order);
                }
            }
            PremiumOrderEntity latestOrder = null;
            for (Object order : expiredOrders) {
                PremiumOrderEntity candidate = (PremiumOrderEntity) order;
                // The strict < keeps the first of equal expiry values. For example, expired orders
                // expiring at 10, 30 and 30 give the first order with 30.
                if (latestOrder == null || latestOrder.getExpiresAt() < candidate.getExpiresAt()) {
                    latestOrder = candidate;
                }
            }
            relevantOrders = latestOrder != null ? CollectionsKt.listOf(latestOrder) : CollectionsKt.emptyList();
        }
        String str2 = str + "FILTERED:\n";
        for (Object order : relevantOrders) {
            str2 = str2 + "\t" + describeOrder((PremiumOrderEntity) order) + "\n";
        }
        // For example, three expired orders reduce to one, so the report is logged; two unexpired
        // orders stay two and nothing is logged.
        if (list.size() != relevantOrders.size()) {
            Logger.INSTANCE.info(str2);
        }
        return relevantOrders;
    }

    public static final PremiumInfo buildPremiumState(PremiumInfoEntity premiumInfoEntity, AccountInfo accountInfo, long now, boolean logOrders) {
        Intrinsics.checkNotNullParameter(premiumInfoEntity, "<this>");
        // Every platform order is kept, including any without a purchase token.
        Collection platformOrders = (Collection) premiumInfoEntity.getPlatformOrders();
        Collection tokenAccountOrders = new ArrayList<>();
        for (Object order : premiumInfoEntity.getAccountOrders()) {
            // Only account orders that have a token take part in deduplication; tokenless ones are
            // appended later untouched.
            if (((PremiumOrderEntity) order).getPurchaseToken() != null) {
                tokenAccountOrders.add(order);
            }
        }
        // Ascending updatedAt, using compareValues, which orders nulls first. The later put for a
        // token is therefore the newer order.
        Iterable sortedOrders = (Iterable) CollectionsKt.sortedWith((Iterable) CollectionsKt.plus(platformOrders, tokenAccountOrders), new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                return ComparisonsKt.compareValues(((PremiumOrderEntity) o1).getUpdatedAt(), ((PremiumOrderEntity) o2).getUpdatedAt());
            }
        });
        // One order per purchase token; the most recently updated one wins
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(sortedOrders, 10)), 16);
        // Sized from the order count with a floor of 16.
        Map ordersByToken = new LinkedHashMap<>(capacity);
        for (Object order : sortedOrders) {
            // A platform order and an account order with the same token collapse to whichever has
            // the later updatedAt. Platform orders with a null token all share the null key, so
            // only the last of them survives.
            ordersByToken.put(((PremiumOrderEntity) order).getPurchaseToken(), order);
        }
        Collection uniqueOrders = ordersByToken.values();
        Collection tokenlessAccountOrders = new ArrayList<>();
        for (Object order : premiumInfoEntity.getAccountOrders()) {
            if (((PremiumOrderEntity) order).getPurchaseToken() == null) {
                tokenlessAccountOrders.add(order);
            }
        }
        Iterable mergedOrders = (Iterable) CollectionsKt.plus(uniqueOrders, tokenlessAccountOrders);
        // Captures now so that the middle comparator key is isActive at the time passed in, not
        // the current clock.
        final class ActiveOrderKey extends Lambda implements Function1 {
            public ActiveOrderKey() {
                super(1);
            }

            public final Comparable selectKey(PremiumOrderEntity it) {
                Intrinsics.checkNotNullParameter(it, "it");
                return it.isActive(now);
            }

            @Override
            public Object invoke(Object obj) {
                return selectKey((PremiumOrderEntity) obj);
            }
        }
        ActiveOrderKey activeOrderKey = new ActiveOrderKey();
        // The comparator orders verified before unverified (false < true), then inactive before
        // active, then by earlier expiresAt. maxWithOrNull picks from that ordering; a null result means
        // there were no orders.
        PremiumOrderEntity currentOrder = (PremiumOrderEntity) CollectionsKt.maxWithOrNull(mergedOrders, ComparisonsKt.compareBy(UnverifiedOrderFirstKey.INSTANCE, activeOrderKey, ExpiresAtOrderFirstKey.INSTANCE));
        // Logging only; currentOrder has already been chosen.
        if (logOrders) {
            String str = "PLATFORM ORDERS:\n";
            for (Object order : premiumInfoEntity.getPlatformOrders()) {
                str = str + "\t" + describeOrder((PremiumOrderEntity) order) + "\n";
            }
            String str2 = str + "ACCOUNT ORDERS:\n";
            for (Object order : premiumInfoEntity.getAccountOrders()) {
                str2 = str2 + "\t" + describeOrder((PremiumOrderEntity) order) + "\n";
            }
            String str3 = str2 + "MERGED:\n";
            // Same key as ActiveOrderKey, used only for the log sort.
            final class ActiveOrderLogKey extends Lambda implements Function1 {
                public ActiveOrderLogKey() {
                    super(1);
                }

                public final Comparable selectKey(PremiumOrderEntity it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    return it.isActive(now);
                }

                @Override
                public Object invoke(Object obj) {
                    return selectKey((PremiumOrderEntity) obj);
                }
            }
            ActiveOrderLogKey activeOrderLogKey = new ActiveOrderLogKey();
            // Sorting ascending and then reversing lists the orders greatest first, so the top
            // line is the order maxWithOrNull picked, unless keys tie.
            for (Object order : (Iterable) CollectionsKt.reversed((Iterable) CollectionsKt.sortedWith(mergedOrders, ComparisonsKt.compareBy(UnverifiedOrderKey.INSTANCE, activeOrderLogKey, ExpiresAtOrderKey.INSTANCE)))) {
                str3 = str3 + "\t" + describeOrder((PremiumOrderEntity) order) + "\n";
            }
            String str4 = str3 + "CURRENT:\n";
            // With no orders at all, the CURRENT line prints the text null.
            String report = str4 + "\t" + (currentOrder != null ? describeOrder(currentOrder) : null) + "\n"
                    + premiumInfoEntity.describeStaleness(accountInfo, now);
            Logger.INSTANCE.info("[PREMIUM]\n" + report);
        }
        // The order is null only when both merged lists were empty.
        return new PremiumInfo(currentOrder != null ? toOrderState(currentOrder, accountInfo, now) : null, premiumInfoEntity.isTrialUsed());
    }

    public static PremiumInfo buildPremiumState$default(PremiumInfoEntity premiumInfoEntity, AccountInfo accountInfo, long now, boolean logOrders, int mask, Object handler) {
        // Bit 2 replaces now with refreshedAt; bit 4 turns logging off.
        return buildPremiumState(premiumInfoEntity, accountInfo, (mask & 2) != 0 ? premiumInfoEntity.getRefreshedAt() : now, (mask & 4) != 0 ? false : logOrders);
    }

    public static final PremiumOrder toOrderState(PremiumOrderEntity premiumOrderEntity, AccountInfo accountInfo, long now) {
        Intrinsics.checkNotNullParameter(premiumOrderEntity, "<this>");
        // The last argument applies the hasUnassignedPlatformOrder test to this one order; a null
        // accountInfo gives false. isActive, isTrialOrLifetime and isExpired are all evaluated at
        // now.
        return new PremiumOrder(premiumOrderEntity.getOrderId(), new PremiumProduct(premiumOrderEntity.getProductId(), premiumOrderEntity.getProductType(), premiumOrderEntity.getProductPrice()), premiumOrderEntity.getExpiresAt(), premiumOrderEntity.getTrialExpiresAt(), premiumOrderEntity.getAutoResumesAt(), premiumOrderEntity.getIsAutoRenewingRemote(), premiumOrderEntity.getHasPaymentIssue(), premiumOrderEntity.isVerified(), premiumOrderEntity.getSubscriptionId(), premiumOrderEntity.getPurchaseToken(), premiumOrderEntity.isActive(now), premiumOrderEntity.isTrialOrLifetime(now), premiumOrderEntity.isExpired(now), accountInfo != null && premiumOrderEntity.isVerified() && premiumOrderEntity.getUserId() == null);
    }

    public static final String describeInfo(PremiumInfoEntity premiumInfoEntity) {
        Intrinsics.checkNotNullParameter(premiumInfoEntity, "<this>");
        // The entity's toString follows the formatted refresh time.
        return "refreshed_at=" + DateFormattingKt.formatDateTime(premiumInfoEntity.getRefreshedAt()) + " " + premiumInfoEntity;
    }

    public static final String describeOrder(PremiumOrderEntity premiumOrderEntity) {
        Intrinsics.checkNotNullParameter(premiumOrderEntity, "<this>");
        // The purchase token is a credential; only its presence is shown
        String purchaseToken = premiumOrderEntity.getPurchaseToken() != null ? "***" : null;
        // The three time values go through formatDateTime; the other fields print as they are,
        // with null shown as null.
        return "{ orderId=" + premiumOrderEntity.getOrderId() + ", productId=" + premiumOrderEntity.getProductId() + ", expiresAt=" + DateFormattingKt.formatDateTime(premiumOrderEntity.getExpiresAt()) + ", isVerified=" + premiumOrderEntity.isVerified() + ", updatedAt=" + DateFormattingKt.formatDateTime(premiumOrderEntity.getUpdatedAt()) + ", subscriptionId=" + premiumOrderEntity.getSubscriptionId() + ", purchaseToken=" + purchaseToken + ", userId=" + premiumOrderEntity.getUserId() + " }";
    }
}
