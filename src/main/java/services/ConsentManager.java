package services;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import pl.meltadex.app.ads.AdsConsentManager;
import pl.meltadex.app.ads.TcfConsent;

/**
 * The app's consent state, one instance per process. Callers name it as services., analytics. and
 * tracking.ConsentManager. The state is the one the ads consent flow (UMP and the IAB TCF strings it
 * stores) leaves on this device.
 */
public final class ConsentManager {

    private static ConsentManager instance;

    private final Context context;

    private ConsentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentManager getInstance(Context context) {
        // A new Application object (as each Robolectric test makes) gets its own instance.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new ConsentManager(context);
        return instance;
    }

    /**
     * Runs the action once the consent state is known; it is kept on this device, so that is now.
     */
    public void runWhenReady(Runnable action) {
        action.run();
    }

    /**
     * True once the consent flow has settled: consent is not required here, or the user answered
     * the form.
     */
    public boolean hasConsent() {
        int status = UserMessagingPlatform.getConsentInformation(context).getConsentStatus();
        return status == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || status == ConsentInformation.ConsentStatus.OBTAINED;
    }

    /**
     * True when the flow has settled and no TCF purpose or vendor the app needs is missing, so
     * partners beyond the ads (Huq) may be offered.
     */
    public boolean isAccepted() {
        return hasConsent() && !TcfConsent.hasMissingConsents(context);
    }

    public boolean isConsentFormEnabled() {
        return AdsConsentManager.isConsentFormEnabled();
    }
}
