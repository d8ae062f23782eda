/*
 * Wraps a map of String keys to String values and exposes it as a mutable Map, so property sets
 * can be handed to libraries that expect a map. Every read and write goes to the wrapped map.
 * Lookups with a non-String key answer false or null instead of failing, while put casts both
 * arguments to String. The companion's fromArray, also reachable through of, builds an instance
 * from alternating keys and values, converting each with String.valueOf.
 */
package app.analytics;

import kotlin.jvm.internal.markers.KMutableMap;
import kotlin.internal.ProgressionUtilKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class EventProperties implements Map, KMutableMap {

    public final Map<String, String> map;
    public static final EventProperties.EventPropertiesCompanion companion = new EventProperties.EventPropertiesCompanion(null);

    public static final EventProperties of(Object... args) {
        return EventProperties.companion.fromArray(args);
    }

    public EventProperties() {
        // The no-argument form starts from an empty HashMap, so iteration order over entries is
        // unspecified.
        this((Map)(new HashMap()));
    }

    /**
     * The given map is wrapped, not copied, so later changes through either reference are seen by
     * both.
     */
    public EventProperties(Map map) {
        super();
        this.map = map;
    }

    public boolean hasKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this.map.containsKey(key);
    }

    public boolean hasValue(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        return this.map.containsValue(value);
    }

    public String getString(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return (String)this.map.get(key);
    }

    public void clear() {
        this.map.clear();
    }

    public boolean containsKey(Object key) {
        return key instanceof String ? this.hasKey((String)key) : false;
    }

    public final boolean containsValue(Object value) {
        return value instanceof String ? this.hasValue((String)value) : false;
    }

    public Set getEntries() {
        return this.map.entrySet();
    }

    public Set getKeys() {
        return this.map.keySet();
    }

    public final Set entrySet() {
        return this.getEntries();
    }

    public boolean equals(Object other) {
        return Intrinsics.areEqual(this.map, other);
    }

    public int getSize() {
        return this.map.size();
    }

    public final Object get(Object key) {
        return key instanceof String ? this.getString((String)key) : null;
    }

    public Collection getValues() {
        return this.map.values();
    }

    public int hashCode() {
        return this.map.hashCode();
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public String putString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        return (String)this.map.put(key, value);
    }

    public String removeString(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return (String)this.map.remove(key);
    }

    public final Set keySet() {
        return this.getKeys();
    }

    /**
     * A non-String key or value fails the cast with ClassCastException. A null passes the cast but
     * is rejected by putString's null check.
     */
    public Object put(Object key, Object value) {
        return this.putString((String)key, (String)value);
    }

    /**
     * Copies entries straight into the wrapped map, without the String casts that put applies.
     */
    public void putAll(Map from) {
        Intrinsics.checkNotNullParameter(from, "from");
        this.map.putAll(from);
    }

    public final Object remove(Object key) {
        return key instanceof String ? this.removeString((String)key) : null;
    }

    public final int size() {
        return this.getSize();
    }

    public String toString() {
        return this.map.toString();
    }

    public final Collection values() {
        return this.getValues();
    }

    public static final class EventPropertiesCompanion {
        public EventPropertiesCompanion() {
        }

        /**
         * Pairs each even index as a key with the following odd index as its value; a later
         * duplicate key overwrites an earlier one. No arguments give an empty instance.
         */
        public EventProperties fromArray(Object... args) {
            Intrinsics.checkNotNullParameter(args, "args");
            EventProperties properties = new EventProperties();
            int lastArg = args.length - 1;
            int i = 0;
            // index of the last key in the key/value sequence
            int lastKeyIndex = ProgressionUtilKt.getProgressionLastElement(0, lastArg, 2);
            if (lastKeyIndex >= 0) {
                while(true) {
                    // String.valueOf turns a null argument into the text null, so no entry is
                    // rejected by put's null check.
                    properties.put(String.valueOf(args[i]), String.valueOf(args[i + 1]));
                    if (i == lastKeyIndex) {
                        break;
                    }

                    i += 2;
                }
            }

            return properties;
        }

        public EventPropertiesCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }

    }

}
