package pl.meltadex.app.ads;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.MutableEvent;

/**
 * Holds one-shot consent UI events in a ViewModel, so they survive configuration changes. Each
 * getter exposes a MutableEvent as LiveData, and each clear method posts null to reset it.
 */
public class AdsConsentViewModel extends ViewModel {
    public final MutableEvent consentFormEvent = new MutableEvent();
    public final MutableEvent consentErrorEvent = new MutableEvent();
    public final MutableEvent openFormEvent = new MutableEvent();
    public final MutableEvent updateErrorEvent = new MutableEvent();
    public final MutableEvent formErrorEvent = new MutableEvent();

    public LiveData getOpenFormEvent() {
        return openFormEvent;
    }

    public LiveData getFormErrorEvent() {
        return formErrorEvent;
    }

    public LiveData getConsentFormEvent() {
        return consentFormEvent;
    }

    public LiveData getConsentErrorEvent() {
        return consentErrorEvent;
    }

    public LiveData getUpdateErrorEvent() {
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
