/*
 * Derives display labels for a PremiumOrder: a cancellation note, an error label, a store-specific
 * manage label, a product-name label, and a status label with formatted arguments. Each method
 * reads the order's flags, its product's id, type, price and store, and the DateFormattingKt
 * helpers. Each picks the first matching case from an ordered chain of checks, so reordering the
 * checks changes the results. The cancellation and status paths can call isAutoRenewing, which
 * throws when the flag is null.
 */
package app.premium;

import app.core.DateFormattingKt;
import app.core.TaggedArgs;
import kotlin.jvm.internal.Intrinsics;

public abstract class PremiumOrderLabels {

    public static final CancellationNote getCancellationNote(PremiumOrder order) {
        // z marks an order that is active, auto-renewing, free of payment issues and of product
        // type 1. isAutoRenewing is evaluated only after isActive is true, because &&
        // short-circuits.
        boolean z = false;
        Intrinsics.checkNotNullParameter(order, "<this>");
        if (order.isActive() && order.isAutoRenewing() && !order.hasPaymentIssue()) {
            if (order.getProduct().getType() == 1) z = true;
        }
        // A qualifying order sold through a store other than Google Play or the Apple App Store,
        // such as INTERNAL, gets the NONE note, just like a non-qualifying order.
        if (z && order.getProduct().getProductStore() == PremiumStore.GOOGLE_PLAY) {
            return CancellationNote.PREMIUM_ORDER_CANCELLATION_NOTE_GOOGLE_PLAY;
        }
        if (z && order.getProduct().getProductStore() == PremiumStore.APPLE_APP_STORE) {
            return CancellationNote.PREMIUM_ORDER_CANCELLATION_NOTE_APP_STORE;
        }
        return CancellationNote.PREMIUM_ORDER_CANCELLATION_NOTE_NONE;
    }

    public static final ErrorLabel getErrorLabel(PremiumOrder order) {
        Intrinsics.checkNotNullParameter(order, "<this>");
        // An unverified order gets this label whatever its payment state. A verified, inactive
        // order with a payment issue reaches the INACTIVE label, and a verified order with no
        // issue gets NONE whether it is active or not.
        if (!order.isVerified()) {
            return ErrorLabel.PREMIUM_ORDER_ERROR_LABEL_SUBS_UNVERIFIED;
        }
        if (order.isActive() && order.hasPaymentIssue()) {
            return ErrorLabel.PREMIUM_ORDER_ERROR_LABEL_SUBS_ACTIVE_PAYMENT_ISSUE;
        }
        return (order.isActive() || !order.hasPaymentIssue()) ? ErrorLabel.PREMIUM_ORDER_ERROR_LABEL_NONE : ErrorLabel.PREMIUM_ORDER_ERROR_LABEL_SUBS_INACTIVE_PAYMENT_ISSUE;
    }

    public static final ManageLabel getManageLabel(PremiumOrder order) {
        Intrinsics.checkNotNullParameter(order, "<this>");
        PremiumStore premiumStore = order.getProduct().getProductStore();
        if (premiumStore == PremiumStore.GOOGLE_PLAY) {
            return ManageLabel.PREMIUM_ORDER_MANAGE_LABEL_GOOGLE_PLAY;
        }
        if (premiumStore == PremiumStore.APPLE_APP_STORE) {
            return ManageLabel.PREMIUM_ORDER_MANAGE_LABEL_APPLE_APP_STORE;
        }
        return ManageLabel.PREMIUM_ORDER_MANAGE_LABEL_INTERNAL;
    }

    public static final ProductNameLabel getProductNameLabel(PremiumOrder order) {
        Intrinsics.checkNotNullParameter(order, "<this>");
        // A null id skips the switch and yields NONE, as any unlisted id does. Subscription ids
        // pick the _TRIAL variant while a trial is active, and the Google, Apple and offline ids
        // for the same period share one label.
        String id = order.getProduct().getId();
        if (id != null) {
            switch (id) {
                case "1_week_trial":
                    return ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_TRIAL_1_WEEK;
                case "premium_1_year_subs_apple":
                    return order.isTrialActive() ? ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_YEAR_TRIAL : ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_YEAR;
                case "offline1year_subscription":
                    return order.isTrialActive() ? ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_YEAR_TRIAL : ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_YEAR;
                case "1_year_access":
                    return ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_PAID_ACCESS_1_YEAR;
                case "1_year_promo_code":
                    return ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_PROMO_CODE_1_YEAR;
                case "premium_1_month_subs_google":
                    return order.isTrialActive() ? ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_MONTH_TRIAL : ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_MONTH;
                case "1_year_promo_ios":
                    return ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_PROMO_IOS_1_YEAR;
                case "premium_1_year_subs_google":
                    return order.isTrialActive() ? ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_YEAR_TRIAL : ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_YEAR;
                case "1_month_access":
                    return ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_PAID_ACCESS_1_MONTH;
                case "1_month_promo_code":
                    return ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_PROMO_CODE_1_MONTH;
                case "premium_1_month_subs_apple":
                    return order.isTrialActive() ? ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_MONTH_TRIAL : ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_MONTH;
                case "offline1months_subscription":
                    return order.isTrialActive() ? ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_MONTH_TRIAL : ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_MONTH;
                default:
                    break;
            }
        }
        return ProductNameLabel.PREMIUM_PRODUCT_NAME_LABEL_NONE;
    }

    public static final TaggedArgs getStatusLabel(PremiumOrder order) {
        Intrinsics.checkNotNullParameter(order, "<this>");
        // Unverified orders, and further down inactive orders with a payment issue, get the NONE
        // status with no arguments.
        if (!order.isVerified()) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_NONE);
        }
        if (order.isActive() && order.hasPaymentIssue()) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE_PAYMENT_ISSUE, DateFormattingKt.formatDateTime(order.getExpiresAt()));
        }
        if (!order.isActive() && order.hasPaymentIssue()) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_NONE);
        }
        // From here on the order is verified and has no payment issue. A non-zero autoResumeAt on
        // an inactive order is shown as paused, with the resume date and the price formatted by
        // formatDouble.
        if (!order.isActive() && order.getAutoResumeAt() != 0) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_INACTIVE_PAUSED__WILL_RESUME_AT_CHARGE, DateFormattingKt.formatDate(order.getAutoResumeAt()), DateFormattingKt.formatDouble(order.getProduct().getPrice()));
        }
        // Active orders of any product type other than 1 stop here, so every active order after
        // this check has type 1.
        if (order.isActive() && order.getProduct().getType() != 1) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_ACCESS_ACTIVE__EXPIRES_AT_NO_CHARGE, DateFormattingKt.formatDateTime(order.getExpiresAt()));
        }
        // A non-zero autoResumeAt on an active order is tested before auto-renewal. A pause
        // schedule therefore hides the renew label even when the order also renews.
        if (order.isActive() && !order.isTrialActive() && order.getAutoResumeAt() != 0) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__WILL_PAUSE_AT_CHARGE, DateFormattingKt.formatDateTime(order.getExpiresAt()), DateFormattingKt.formatDate(order.getAutoResumeAt()), DateFormattingKt.formatDouble(order.getProduct().getPrice()));
        }
        if (order.isActive() && order.isTrialActive() && order.getAutoResumeAt() != 0) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__TRIAL_EXPIRES_AT__WILL_PAUSE_AT_CHARGE, DateFormattingKt.formatDateTime(order.getTrialExpiresAt()), DateFormattingKt.formatDate(order.getExpiresAt()), DateFormattingKt.formatDate(order.getAutoResumeAt()), DateFormattingKt.formatDouble(order.getProduct().getPrice()));
        }
        // isAutoRenewing is called only for verified, active orders with no pending pause. If the
        // flag is null it throws rather than falling through to the no-charge labels below.
        if (order.isActive() && !order.isTrialActive() && order.isAutoRenewing()) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__WILL_RENEW_AT_CHARGE, DateFormattingKt.formatDate(order.getExpiresAt()), DateFormattingKt.formatDouble(order.getProduct().getPrice()));
        }
        // For example, a verified, active, type 1 order with a trial running, autoResumeAt 0 and
        // auto-renewing true lands here. It is shown with the trial expiry as date and time, the
        // expiry as a date, and the price.
        if (order.isActive() && order.isTrialActive() && order.isAutoRenewing()) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__TRIAL_EXPIRES_AT__WILL_RENEW_AT_CHARGE, DateFormattingKt.formatDateTime(order.getTrialExpiresAt()), DateFormattingKt.formatDate(order.getExpiresAt()), DateFormattingKt.formatDouble(order.getProduct().getPrice()));
        }
        // Active orders that do not renew end here or at the next check, and the next check shows
        // only the trial expiry.
        if (order.isActive() && !order.isTrialActive()) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__EXPIRES_AT_NO_CHARGE, DateFormattingKt.formatDateTime(order.getExpiresAt()));
        }
        if (order.isActive() && order.isTrialActive()) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__TRIAL_EXPIRES_AT__EXPIRES_AT_NO_CHARGE, DateFormattingKt.formatDateTime(order.getTrialExpiresAt()));
        }
        // Only inactive orders with no payment issue and autoResumeAt 0 get this far. Type 1
        // selects the subscription wording and any other type selects the access wording, both
        // with the expiry time.
        if (order.getProduct().getType() == 1) {
            return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_SUBS_INACTIVE__EXPIRED_AT, DateFormattingKt.formatDateTime(order.getExpiresAt()));
        }
        return new TaggedArgs(StatusLabel.PREMIUM_ORDER_STATUS_LABEL_ACCESS_INACTIVE__EXPIRED_AT, DateFormattingKt.formatDateTime(order.getExpiresAt()));
    }
}
