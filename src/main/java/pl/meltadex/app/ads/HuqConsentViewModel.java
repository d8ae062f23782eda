/*
 * Exposes accept and decline as separate payload-free LiveData events, each fired by setting null;
 * setValue means requests must come from the main thread.
 */
package pl.meltadex.app.ads;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.MutableEvent;

public class HuqConsentViewModel extends ViewModel {

    public final MutableEvent acceptEvent;
    public final MutableEvent declineEvent;

    public HuqConsentViewModel() {
        acceptEvent = new MutableEvent();
        declineEvent = new MutableEvent();
    }

    public LiveData<Void> getDeclineEvent() {
        return declineEvent;
    }

    public LiveData<Void> getAcceptEvent() {
        return acceptEvent;
    }

    public void requestDecline() {
        declineEvent.setValue(null);
    }

    public void requestAccept() {
        acceptEvent.setValue(null);
    }
}
