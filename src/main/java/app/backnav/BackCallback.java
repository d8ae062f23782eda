/*
 * Base for a back-navigation handler: subclasses must implement invoke and may override the
 * started, progressed and cancelled hooks, which do nothing by default. It keeps an enabled flag
 * with an optional listener that setEnabled runs after each change, and a list of Cancellable
 * registrations that cancelAll cancels in turn.
 */
package app.backnav;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

import androidx.activity.Cancellable;

public abstract class BackCallback {
    /**
     * Copy-on-write so cancelAll walks a snapshot; a Cancellable that calls removeCancellable from
     * its own cancel method does not disturb the loop.
     */
    public final CopyOnWriteArrayList<Cancellable> cancellables;
    public Function0 enabledCallback;
    public boolean enabled;

    public BackCallback(boolean enabled) {
        this.enabled = enabled;
        this.cancellables = new CopyOnWriteArrayList<>();
    }

    public void onBackStarted(BackEventCompat backEvent) {
    }

    public void onBackProgressed(BackEventCompat backEvent) {
    }

    public void onBackCancelled() {
    }

    public abstract void invoke();

    public final Function0 getEnabledCallback() {
        return enabledCallback;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void cancelAll() {
        Iterator<Cancellable> it = cancellables.iterator();
        while (it.hasNext()) {
            Cancellable cancellable = it.next();
            cancellable.cancel();
        }
    }

    public final void addCancellable(Cancellable cancellable) {
        cancellables.add(cancellable);
    }

    public final void removeCancellable(Cancellable cancellable) {
        cancellables.remove(cancellable);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The listener runs on every call, even when the flag is set to the value it already had;
        // a null listener is skipped.
        Function0 callback = this.enabledCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    public final void setEnabledCallback(Function0 enabledCallback) {
        this.enabledCallback = enabledCallback;
    }
}
