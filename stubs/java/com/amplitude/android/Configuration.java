// Stand-in for the Amplitude Android SDK (com.amplitude:analytics-android), which Maven Central does
// not serve: Configuration with the members the app calls, the API key and the Context.
package com.amplitude.android;

import android.content.Context;

public class Configuration {

    /** Events queued before the client sends them on its own, as in the SDK's default. */
    public static final int FLUSH_QUEUE_SIZE = 30;

    private final String apiKey;
    private final Context context;

    public Configuration(String apiKey, Context context) {
        this.apiKey = apiKey;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Context getContext() {
        return context;
    }
}
