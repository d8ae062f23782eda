package preferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.MutableEvent;

import pl.meltadex.app.ads.AdsConsentManager;

/**
 * One-shot events of the settings' personal data entries. The ads entry opens the consent form
 * while it is enabled, otherwise the system's ads privacy settings; the Huq entry shows the Huq
 * consent dialog.
 */
public class ConsentViewModel extends ViewModel {

    private final MutableEvent<Void> openAdsPrivacyEvent = new MutableEvent<>();
    private final MutableEvent<Void> requestAdsConsentEvent = new MutableEvent<>();
    private final MutableEvent<Void> huqConsentEvent = new MutableEvent<>();

    public LiveData<Void> getOpenAdsPrivacyEvent() {
        return openAdsPrivacyEvent;
    }

    public LiveData<Void> getRequestAdsConsentEvent() {
        return requestAdsConsentEvent;
    }

    public LiveData<Void> getHuqConsentEvent() {
        return huqConsentEvent;
    }

    public void triggerAdsConsent() {
        if (AdsConsentManager.isConsentFormEnabled()) {
            requestAdsConsentEvent.setValue(null);
        } else {
            openAdsPrivacyEvent.setValue(null);
        }
    }

    public void triggerHuqConsent() {
        huqConsentEvent.setValue(null);
    }
}
