/*
 * Builds an EventProperties from Kotlin pairs, converting both parts of each pair with
 * String.valueOf. For a repeated first value the later pair wins, and no pairs yield an empty
 * instance.
 */
package app.analytics;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

public abstract class PropertyBuilder {
    public static final EventProperties ofPairs(Pair... pairs) {
        Intrinsics.checkNotNullParameter(pairs, "pairs");
        EventProperties properties = new EventProperties();
        int count = pairs.length;

        for(int i = 0; i < count; ++i) {
            Pair pair = pairs[i];
            properties.putString(String.valueOf(pair.getFirst()), String.valueOf(pair.getSecond()));
        }

        return properties;
    }
}
