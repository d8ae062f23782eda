package premium

/**
 * What went wrong on the premium screen. Load, network and login errors stay on screen as a
 * snackbar with an action; the others are shown once as a toast. A dismissible snackbar may be
 * swiped away.
 */
enum class PremiumError(val isSnackbar: Boolean, val isDismissible: Boolean) {
    LOAD_PREMIUM_INFO_ERROR(true, false),
    LOAD_PREMIUM_PRODUCTS_ERROR(true, false),
    NO_INTERNET_CONNECTION_ERROR(true, true),
    VERIFY_ERROR(false, true),
    PURCHASE_ERROR(false, true),
    PURCHASE_CANCELLED(false, true),
    UNAUTHORIZED_ERROR(true, true),
}
