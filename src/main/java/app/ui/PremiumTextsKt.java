/*
 * Turns premium orders and premium errors into text for display. Most methods ask
 * PremiumOrderLabels for an enum label, map each constant to a string resource and resolve it
 * through the given Context. getStatusLabelText also feeds the label's arguments into the resource
 * as format arguments. getManagementUrl needs no resources: it picks an address from the order's
 * product store and fills in the subscription id and package name where the store needs them.
 */
package app.ui;

import android.content.Context;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import pl.meltadex.app.R;


import app.premium.PremiumOrder;
import app.premium.PremiumOrderLabels;
import app.premium.StatusLabel;
import app.core.TaggedArgs;
import premium.PremiumError;

public abstract class PremiumTextsKt {
    /**
     * Maps the order's cancellation note to one of two store-specific notes; the NONE case
     * resolves the R.string.empty resource.
     */
    public static final String getCancellationNoteText(PremiumOrder premiumOrder, Context context) {
        int resId;
        // "<this>" is only the name the null check reports; a null order or context throws before
        // any label lookup.
        Intrinsics.checkNotNullParameter(premiumOrder, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        // Switching on a null label throws NullPointerException, so getCancellationNote must
        // return a constant.
        switch (PremiumOrderLabels.getCancellationNote(premiumOrder)) {
            case PREMIUM_ORDER_CANCELLATION_NOTE_GOOGLE_PLAY:
                resId = R.string.premium_order_cancellation_note_google_play;
                break;
            case PREMIUM_ORDER_CANCELLATION_NOTE_APP_STORE:
                resId = R.string.premium_order_cancellation_note_app_store;
                break;
            case PREMIUM_ORDER_CANCELLATION_NOTE_NONE:
                resId = R.string.empty;
                break;
            // A constant not listed in the cases reaches default and throws
            // NoWhenBranchMatchedException instead of returning text; every label switch in this
            // class behaves the same way.
            default:
                throw new NoWhenBranchMatchedException();
        }
        String string = context.getString(resId);
        // Throws if getString returned null, so callers can rely on a non-null result.
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * Three error labels map to subscription error texts: one for an unverified subscription and
     * two for payment issues, split by active or inactive state. NONE resolves the R.string.empty
     * resource.
     */
    public static final String getErrorLabelText(PremiumOrder premiumOrder, Context context) {
        int resId;
        Intrinsics.checkNotNullParameter(premiumOrder, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        switch (PremiumOrderLabels.getErrorLabel(premiumOrder)) {
            case PREMIUM_ORDER_ERROR_LABEL_SUBS_UNVERIFIED:
                resId = R.string.premium_subs_error_unverified;
                break;
            case PREMIUM_ORDER_ERROR_LABEL_SUBS_ACTIVE_PAYMENT_ISSUE:
                resId = R.string.premium_subs_error_payment_issue_active;
                break;
            case PREMIUM_ORDER_ERROR_LABEL_SUBS_INACTIVE_PAYMENT_ISSUE:
                resId = R.string.premium_subs_error_payment_issue_inactive;
                break;
            case PREMIUM_ORDER_ERROR_LABEL_NONE:
                resId = R.string.empty;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        String string = context.getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * Unlike the other order-label methods there is no NONE case: a manage label other than the
     * three listed throws from default.
     */
    public static final String getManageLabelText(PremiumOrder premiumOrder, Context context) {
        int resId;
        Intrinsics.checkNotNullParameter(premiumOrder, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        switch (PremiumOrderLabels.getManageLabel(premiumOrder)) {
            case PREMIUM_ORDER_MANAGE_LABEL_GOOGLE_PLAY:
                resId = R.string.premium_order_manage_google_play;
                break;
            case PREMIUM_ORDER_MANAGE_LABEL_APPLE_APP_STORE:
                resId = R.string.premium_order_manage_apple_app_store;
                break;
            case PREMIUM_ORDER_MANAGE_LABEL_INTERNAL:
                resId = R.string.premium_order_manage_internal;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        String string = context.getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * The address depends only on the product's store; only the first branch uses the subscription
     * id and the package name.
     */
    public static final String getManagementUrl(PremiumOrder premiumOrder, String packageName) {
        Intrinsics.checkNotNullParameter(premiumOrder, "<this>");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        String url;
        // getProduct() and getProductStore() must both return values; a null store makes the
        // switch throw NullPointerException.
        switch (premiumOrder.getProduct().getProductStore()) {
            case GOOGLE_PLAY:
                // Values are concatenated as they are: for subscription id monthly and package
                // com.example.app the query ends in sku=monthly&package=com.example.app.
                url = "https://play.google.com/store/account/subscriptions?sku=" + premiumOrder.getSubscriptionId() + "&package=" + packageName;
                break;
            case APPLE_APP_STORE:
                url = "https://apps.apple.com/account/subscriptions";
                break;
            // Every store other than the two listed ends up here, so for a non-null store this
            // switch cannot throw, unlike the label switches.
            default:
                url = "https://trailmaps.example/account/premium";
                break;
        }
        return url;
    }

    /**
     * Eleven label constants are handled: nine map to distinct product-name texts and two share
     * the R.string.empty resource.
     */
    public static final String getProductNameLabelText(PremiumOrder premiumOrder, Context context) {
        int resId;
        Intrinsics.checkNotNullParameter(premiumOrder, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        switch (PremiumOrderLabels.getProductNameLabel(premiumOrder)) {
            case PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_MONTH:
                resId = R.string.premium_product_1_month_subscription;
                break;
            case PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_MONTH_TRIAL:
                resId = R.string.premium_product_1_month_subscription_trial;
                break;
            case PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_YEAR:
                resId = R.string.premium_product_1_year_subscription;
                break;
            case PREMIUM_PRODUCT_NAME_LABEL_SUBSCRIPTION_1_YEAR_TRIAL:
                resId = R.string.premium_product_1_year_subscription_trial;
                break;
            case PREMIUM_PRODUCT_NAME_LABEL_PAID_ACCESS_1_MONTH:
                resId = R.string.premium_product_1_month_paid_access;
                break;
            case PREMIUM_PRODUCT_NAME_LABEL_PAID_ACCESS_1_YEAR:
                resId = R.string.premium_product_1_year_paid_access;
                break;
            case PREMIUM_PRODUCT_NAME_LABEL_TRIAL_1_WEEK:
                resId = R.string.premium_product_1_week_trial;
                break;
            case PREMIUM_PRODUCT_NAME_LABEL_PROMO_CODE_1_MONTH:
                resId = R.string.premium_product_1_month_promo_code;
                break;
            case PREMIUM_PRODUCT_NAME_LABEL_PROMO_CODE_1_YEAR:
                resId = R.string.premium_product_1_year_promo_code;
                break;
            // PROMO_IOS_1_YEAR falls through to the NONE case, so that product gets the same text
            // as no product at all.
            case PREMIUM_PRODUCT_NAME_LABEL_PROMO_IOS_1_YEAR:
            case PREMIUM_PRODUCT_NAME_LABEL_NONE:
                resId = R.string.empty;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        String string = context.getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * The status label carries format arguments besides its enum value, which is why it is held as
     * a TaggedArgs rather than switched on directly.
     */
    public static final String getStatusLabelText(PremiumOrder premiumOrder, Context context) {
        int resId;
        Intrinsics.checkNotNullParameter(premiumOrder, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        TaggedArgs statusLabel = PremiumOrderLabels.getStatusLabel(premiumOrder);
        // The value is cast to StatusLabel; a value of another type throws ClassCastException
        // before the switch runs.
        switch ((StatusLabel) statusLabel.getValue()) {
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE_PAYMENT_ISSUE:
                resId = R.string.premium_subs_active_payment_issue;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_INACTIVE_PAUSED__WILL_RESUME_AT_CHARGE:
                resId = R.string.premium_subs_inactive_paused__will_resume_at_charge;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__WILL_PAUSE_AT_CHARGE:
                resId = R.string.premium_subs_active__will_pause_at_charge;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__TRIAL_EXPIRES_AT__WILL_PAUSE_AT_CHARGE:
                resId = R.string.premium_subs_active__trial_expires_at__will_pause_at_charge;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__WILL_RENEW_AT_CHARGE:
                resId = R.string.premium_subs_active__will_renew_at_charge;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__TRIAL_EXPIRES_AT__WILL_RENEW_AT_CHARGE:
                resId = R.string.premium_subs_active__trial_expires_at__will_renew_at_charge;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__EXPIRES_AT_NO_CHARGE:
                resId = R.string.premium_subs_active__expires_at_no_charge;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_ACTIVE__TRIAL_EXPIRES_AT__EXPIRES_AT_NO_CHARGE:
                resId = R.string.premium_subs_active__trial_expires_at__expires_at_no_charge;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_SUBS_INACTIVE__EXPIRED_AT:
                resId = R.string.premium_subs_inactive__expired_at;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_ACCESS_ACTIVE__EXPIRES_AT_NO_CHARGE:
                resId = R.string.premium_access_active__expires_at_no_charge;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_ACCESS_INACTIVE__EXPIRED_AT:
                resId = R.string.premium_access_inactive__expired_at;
                break;
            case PREMIUM_ORDER_STATUS_LABEL_NONE:
                resId = R.string.empty;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The copied args are passed as varargs, and getString formats the resource with them.
        // With args {"A","B"}, placeholders %1$s and %2$s become A and B. Extra arguments, as for
        // a resource without placeholders, are ignored by the formatter. Fewer arguments than
        // placeholders make formatting throw.
        String[] args = statusLabel.getArgs();
        String string = context.getString(resId, Arrays.copyOf(args, args.length));
        // "let(...)" is only the message this non-null check reports.
        Intrinsics.checkNotNullExpressionValue(string, "let(...)");
        return string;
    }

    /**
     * Switches on the error itself rather than on a label; each of the seven listed errors has its
     * own string, and a null error throws NullPointerException at the switch.
     */
    public static final String getPremiumErrorText(PremiumError premiumError, Context context) {
        int resId;
        Intrinsics.checkNotNullParameter(premiumError, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        switch (premiumError) {
            case LOAD_PREMIUM_INFO_ERROR:
                resId = R.string.premium_error_load_premium_info;
                break;
            case LOAD_PREMIUM_PRODUCTS_ERROR:
                resId = R.string.premium_error_load_products;
                break;
            case NO_INTERNET_CONNECTION_ERROR:
                resId = R.string.toast_no_internet_connection;
                break;
            case VERIFY_ERROR:
                resId = R.string.toast_premium_verification_failed;
                break;
            case PURCHASE_ERROR:
                resId = R.string.toast_premium_purchase_error;
                break;
            case PURCHASE_CANCELLED:
                resId = R.string.toast_premium_purchase_canceled;
                break;
            case UNAUTHORIZED_ERROR:
                resId = R.string.premium_unauthorized_error;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        String string = context.getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }
}
