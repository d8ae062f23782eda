package services;

import android.content.Context;

/**
 * The app's consent state, one instance per process. Callers name it as services., analytics. and
 * tracking.ConsentManager.
 */
public final class ConsentManager {

    private static ConsentManager instance;

    private final Context context;

    private ConsentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null)
            instance = new ConsentManager(context);
        return instance;
    }

    /**
     * Runs the action once the consent state is known; it is kept on this device, so that is now.
     */
    public void runWhenReady(Runnable action) {
        action.run();
    }
}
