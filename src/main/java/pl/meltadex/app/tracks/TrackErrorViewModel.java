/*
 * Holds three one-shot event streams for the tracking error dialog. Each emit method posts null
 * with setValue, and the getters expose the streams as LiveData. Because setValue is used, the
 * emits must run on the main thread, as the dialog's click handlers do.
 */
package pl.meltadex.app.tracks;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.livedata.ResettableLiveData;

public final class TrackErrorViewModel extends ViewModel {
    public final ResettableLiveData helpEvent = new ResettableLiveData();
    public final ResettableLiveData settingsEvent = new ResettableLiveData();
    public final ResettableLiveData permissionEvent = new ResettableLiveData();

    public final LiveData getPermissionEvent() {
        return this.permissionEvent;
    }

    public final LiveData getSettingsEvent() {
        return this.settingsEvent;
    }

    public final LiveData getHelpEvent() {
        return this.helpEvent;
    }

    public final void emitPermissionRequest() {
        this.permissionEvent.setValue(null);
    }

    public final void emitSettingsRequest() {
        this.settingsEvent.setValue(null);
    }

    public final void emitHelpRequest() {
        this.helpEvent.setValue(null);
    }
}
