package pl.meltadex.app.ads;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.MutableEvent;

/**
 * Holds one-shot consent UI events in a ViewModel, so they survive configuration changes. Each
 * getter exposes a MutableEvent as LiveData, and each clear method posts null to reset it.
 */
public class AdsConsentViewModel extends ViewModel {
    public final MutableEvent<Void> consentFormEvent = new MutableEvent<>();
    public final MutableEvent<Void> consentErrorEvent = new MutableEvent<>();
    public final MutableEvent<Void> openFormEvent = new MutableEvent<>();
    public final MutableEvent<Void> updateErrorEvent = new MutableEvent<>();
    public final MutableEvent<Void> formErrorEvent = new MutableEvent<>();

    public LiveData<Void> getOpenFormEvent() {
        return openFormEvent;
    }

    public LiveData<Void> getFormErrorEvent() {
        return formErrorEvent;
    }

    public LiveData<Void> getConsentFormEvent() {
        return consentFormEvent;
    }

    public LiveData<Void> getConsentErrorEvent() {
        return consentErrorEvent;
    }

    public LiveData<Void> getUpdateErrorEvent() {
        return updateErrorEvent;
    }

    public void clearOpenFormEvent() {
        openFormEvent.post(null);
    }

    public void clearFormErrorEvent() {
        formErrorEvent.post(null);
    }

    public void clearConsentFormEvent() {
        consentFormEvent.post(null);
    }

    public void clearConsentErrorEvent() {
        consentErrorEvent.post(null);
    }

    public void clearUpdateErrorEvent() {
        updateErrorEvent.post(null);
    }
}
