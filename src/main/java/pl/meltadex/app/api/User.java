/*
 * Holds a user account: id, username, email, auth token, device id, status, privacy consent and
 * premium data. Gson fills it through the no-argument constructor, which defaults consent to
 * UNKNOWN. PrivacyConsent maps between its text form and its constants in both directions, through
 * @SerializedName for JSON and through fromString and toString elsewhere.
 */
package pl.meltadex.app.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import pl.meltadex.shared.premium.data.network.PremiumInfoResource;

public class User {

    private long id;

    private String username;

    private String email;

    private String authToken;

    private String deviceId;

    private String status;

    private PrivacyConsent privacyConsent;

    private Premium premium;

    public User(
        long id,
        String username,
        String email,
        String deviceId,
        PrivacyConsent privacyConsent
    ) {
        this.id = id;
        this.username = username;
        this.email = email;
        this.deviceId = deviceId;
        this.privacyConsent = privacyConsent;
    }

    public User() {
        // Consent starts as UNKNOWN and keeps that value unless the JSON supplies the field.
        privacyConsent = PrivacyConsent.UNKNOWN;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisplayName() {
        // Falls back to the email when the username is null or empty.
        return TextUtils.isEmpty(username) ? email : username;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

    public PremiumInfoResource getPremium() {
        // Needs premium to be present. The five-argument constructor never sets it, so only
        // deserialized users carry it.
        return premium.toPremiumInfoResource();
    }

    public PrivacyConsent getPrivacyConsent() {
        return privacyConsent;
    }

    public String getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }


    public enum PrivacyConsent {
        @SerializedName("true")
        TRUE("true"),

        @SerializedName("false")
        FALSE("false"),

        @SerializedName("pending")
        PENDING("pending"),

        @SerializedName("unknown")
        UNKNOWN("unknown");

        private final String text;

        PrivacyConsent(String text) {
            this.text = text;
        }

        /**
         * Maps exact text to a constant, so "pending" gives PENDING. Null or any other text,
         * including other casings such as "True", gives UNKNOWN.
         */
        public static PrivacyConsent fromString(String value) {
            if (value == null) {
                return UNKNOWN;
            }

            return switch (value) {
                case "pending" -> PENDING;
                case "true" -> TRUE;
                case "false" -> FALSE;
                default -> UNKNOWN;
            };
        }

        @Override
        public String toString() {
            // Returns the same text as the @SerializedName value, so fromString(c.toString())
            // gives back c.
            return text;
        }
    }
}
