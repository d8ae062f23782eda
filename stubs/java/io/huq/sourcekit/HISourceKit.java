// Stand-in for HISourceKit of the Huq SDK (io.huq.sourcekit), which is not served on Maven Central.
// It collects nothing: it keeps whether recording is on, and with which API key, in the
// SharedPreferences file "huq_sourcekit", so the state outlasts a restart as the SDK's does.
package io.huq.sourcekit;

import android.content.Context;
import android.content.SharedPreferences;

public final class HISourceKit {
    private static final HISourceKit INSTANCE = new HISourceKit();

    private SharedPreferences prefs;

    private HISourceKit() {
    }

    public static HISourceKit getInstance() {
        return INSTANCE;
    }

    public synchronized void recordWithAPIKey(String apiKey, Context context) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("Huq API key is empty");
        }
        prefs = context.getApplicationContext().getSharedPreferences("huq_sourcekit", Context.MODE_PRIVATE);
        prefs.edit().putString("api_key", apiKey).putBoolean("recording", true).apply();
    }

    /** Does nothing until recording was started once in this process. */
    public synchronized void stopRecording() {
        if (prefs != null) {
            prefs.edit().putBoolean("recording", false).apply();
        }
    }
}
