package app.premium;

/**
 * Where a premium product is sold: the app's own (trial) products, Google Play, the Apple App
 * Store, or elsewhere.
 */
public enum PremiumStore {
    INTERNAL,
    GOOGLE_PLAY,
    APPLE_APP_STORE,
    OTHER
}
