// Stand-in for the Amplitude Android SDK (com.amplitude:analytics-android), which Maven Central does
// not serve: the client with the members the app calls. It keeps the user properties that identify
// sets and queues each tracked event with them; flush, or a full queue, sends the queue, here to the
// log, since there is no Amplitude server to upload to.
package com.amplitude.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Amplitude {

    private static final String TAG = "Amplitude";

    private final Configuration configuration;
    private final Map<String, Object> userProperties = new LinkedHashMap<>();
    private final List<String> queue = new ArrayList<>();

    public Amplitude(Configuration configuration) {
        this.configuration = configuration;
    }

    public synchronized Amplitude identify(Map<String, ?> properties) {
        if (properties != null) {
            userProperties.putAll(properties);
        }
        return this;
    }

    public synchronized Amplitude track(String eventType, Map<String, ?> eventProperties) {
        queue.add(eventType + " " + (eventProperties != null ? eventProperties : "{}")
                + " user=" + userProperties + " time=" + System.currentTimeMillis());
        if (queue.size() >= Configuration.FLUSH_QUEUE_SIZE) {
            flush();
        }
        return this;
    }

    public synchronized void flush() {
        for (String event : queue) {
            Log.i(TAG, configuration.getContext().getPackageName() + ": " + event);
        }
        queue.clear();
    }
}
