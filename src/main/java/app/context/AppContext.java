package app.context;

import android.content.Context;
import android.content.pm.PackageManager;

import app.values.ContextProvider;

/**
 * The application Context as the app's helpers take it (analytics, device id, app info, billing).
 * Koin holds one, built from the Application, so no Activity is ever kept.
 */
public final class AppContext implements ContextProvider {

    private final Context context;

    public AppContext(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Context getAppContext() {
        return context;
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
