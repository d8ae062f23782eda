package helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The main menu's close action: when the map's toolbar closes what it shows, the track panel set
 * here resets its track and every added listener (the route view) closes. Listeners are held
 * weakly, so a destroyed fragment never hears it.
 */
public class ListenerRegistry {

    public interface Listener {
        default void onTrackReset() {
        }

        default void onClose() {
        }
    }

    private final Set<Listener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    private Listener trackListener;

    /**
     * One registry per map activity (context); it keeps nothing of it.
     */
    public ListenerRegistry(Context context) {
    }

    public void setListener(Listener listener) {
        this.trackListener = listener;
    }

    /**
     * Adding a listener that is already registered changes nothing.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void close() {
        if (trackListener != null) {
            trackListener.onTrackReset();
        }
        // A copy, so a listener may register or go away while the others are told.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onClose();
        }
    }
}
