package app.domain;

/**
 * Sticky bus event: the server no longer holds the user's privacy consent; MapActivity asks again.
 */
public final class PrivacyConsentRevokedEvent {
}
