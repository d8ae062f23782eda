/*
 * Fields are public MutableEvent instances, while the getters return them typed as LiveData, so
 * observers see a read-only view. Each request method posts null, because a Void event carries no
 * data. The ViewModel holds no other state, and each of the five events is independent of the
 * others.
 */
package pl.meltadex.app.ads;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.MutableEvent;

/**
 * Holds one-shot consent UI events in a ViewModel, so they survive configuration changes. Each
 * getter exposes a MutableEvent as LiveData, and each request method posts the event.
 */
public class AdsConsentViewModel extends ViewModel {
    /**
     * Public, so code holding the ViewModel can also post to these directly; UI observers should
     * use the LiveData getters.
     */
    public final MutableEvent<Void> loginEvent = new MutableEvent<>();
    public final MutableEvent<Void> premiumEvent = new MutableEvent<>();
    public final MutableEvent<Void> manageConsentEvent = new MutableEvent<>();
    public final MutableEvent<Void> privacySettingsEvent = new MutableEvent<>();
    public final MutableEvent<Void> learnMoreEvent = new MutableEvent<>();

    public LiveData<Void> getManageConsentEvent() {
        return manageConsentEvent;
    }

    public LiveData<Void> getLearnMoreEvent() {
        return learnMoreEvent;
    }

    public LiveData<Void> getLoginEvent() {
        return loginEvent;
    }

    public LiveData<Void> getPremiumEvent() {
        return premiumEvent;
    }

    public LiveData<Void> getPrivacySettingsEvent() {
        return privacySettingsEvent;
    }

    public void requestManageConsent() {
        // The payload is null because the event only signals that the action was requested.
        manageConsentEvent.post(null);
    }

    public void requestLearnMore() {
        learnMoreEvent.post(null);
    }

    public void requestLogin() {
        loginEvent.post(null);
    }

    public void requestPremium() {
        premiumEvent.post(null);
    }

    public void requestPrivacySettings() {
        privacySettingsEvent.post(null);
    }
}
