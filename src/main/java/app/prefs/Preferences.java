package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.AppContext;

/**
 * A named SharedPreferences file of the app. Every put is applied at once (apply), so a later get
 * in the same process reads the new value.
 */
public final class Preferences {

    public static final Preferences.Companion Companion = new Preferences.Companion();
    /** The same factory under the name CompositeTracker uses. */
    public static final Preferences.Companion factory = Companion;

    private final SharedPreferences prefs;

    private Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static final class Companion {

        public Preferences of(AppContext appContext, String name) {
            return new Preferences(appContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
        }

        public Preferences open(AppContext appContext, String name) {
            return of(appContext, name);
        }
    }
}
