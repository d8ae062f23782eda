package app.values;

import android.content.Context;

/**
 * Hands out the application Context to classes that resolve it from Koin (NetworkUtil).
 */
public interface ContextProvider {

    Context getAppContext();
}
