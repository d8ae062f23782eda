/*
 * Fans analytics calls out to a set of backend trackers chosen by integer type ids, and enriches
 * them with device and install context. The constructor builds the tracker map first, then reads
 * crash state and creates the once-only set, and only then sends initial properties and events,
 * because set and track read those fields. set and flush reach every tracker. track passes an
 * event only to trackers whose type id bits overlap the event's tracker mask, after adding
 * connectivity and crash flags to the properties. Install-time facts are mirrored into Crashlytics
 * custom keys as well as the trackers.
 */
package app.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Unit;
import app.context.AppContext;
import app.core.AppInfo;
import app.core.DeviceIdentifier;
import app.core.Logger;
import app.core.NetworkUtil;
import kotlin.jvm.functions.Function1;
import app.prefs.Preferences;
import kotlin.ranges.RangesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CompositeTracker implements Analytics {

    public final FirebaseCrashlytics crashlytics;
    public final AppContext appContext;
    /**
     * Keyed by tracker type id. Because it is a LinkedHashMap, set, track and flush reach trackers
     * in the order their ids were given.
     */
    public final Map<Integer, Tracker> trackers;

    /**
     * Holds events already sent that may only be sent once. It lives in memory only, so it starts
     * empty with each new instance.
     */
    public final HashSet<AnalyticsEvent> trackedOnceEvents;

    /**
     * True until the first tracked event has carried has_crashed, then cleared, so at most one
     * event per run gets the flag.
     */
    public boolean crashedOnLastRun;

    public static final CompositeTracker.CompositeTrackerCompanion companion = new CompositeTracker.CompositeTrackerCompanion(null);

    public CompositeTracker(AppContext appContext, List<Integer> trackers) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(trackers, "trackers");
        this.appContext = appContext;
        // Initial capacity is derived from the size of the id list and is never below 16.
        Map<Integer, Tracker> trackerMap = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(trackers, 10)), 16));
        Tracker tracker;
        for (Integer type : trackers) {
            // tracker type ids are matched as bits against each event's tracker mask
            switch (type.intValue()) {
                case 1 : {
                    tracker = new MixpanelTracker(appContext);
                    break;
                }
                case 2 : {
                    tracker = new CoreTracker(appContext);
                    break;
                }
                case 32 : {
                    tracker = new FirebaseTracker(appContext);
                    break;
                }
                // Any id other than 1, 2 or 32 makes the whole construction fail.
                default: {
                    throw new IllegalArgumentException("unsupported tracker");
                }
            }
            // A repeated id replaces the earlier tracker for that id, so each id maps to exactly
            // one tracker.
            trackerMap.put(type, tracker);
        }
        this.trackers = trackerMap;

        this.crashlytics = CrashlyticsProvider.INSTANCE.getCrashlytics();
        // Read once here; track uses it to mark the first event of this run.
        this.crashedOnLastRun = this.crashlytics.didCrashOnPreviousExecution();
        this.trackedOnceEvents = new HashSet<>();
        // When the identifier arrives, the callback sets the Crashlytics user id, a device_id
        // custom key and a device_id property on every tracker.
        DeviceIdentifier.fetchDeviceId(new DeviceIdCallback());
        this.set(EventProperties.companion.fromArray("is_rooted", String.valueOf(DeviceIdentifier.INSTANCE.isRooted())));
        this.trackPlayServicesVersion();
        this.trackInstallerPackage();
        this.trackInstallReferrer();
        // Runs after trackedOnceEvents and crashedOnLastRun are set, since it may call track.
        this.trackAppUpdate();
    }

    public static final FirebaseCrashlytics crashlyticsOf(CompositeTracker tracker) {
        return tracker.crashlytics;
    }

    public void set(EventProperties properties) {
        Intrinsics.checkNotNullParameter(properties, "properties");
        Logger.INSTANCE.info("[ANALYTICS] set " + properties);

        for (Tracker tracker : this.trackers.values()) {
            tracker.set(properties);
        }

    }

    public void track(AnalyticsEvent event, EventProperties properties) {
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(properties, "properties");
        // A once-only event passes the first time per instance; a repeat returns before any
        // tracker or the log sees it.
        if (event.isTrackedOnce()) {
            if (this.trackedOnceEvents.contains(event)) {
                return;
            }

            this.trackedOnceEvents.add(event);
        }

        // Writes into the caller's properties object, so these keys are still present in it after
        // the call.
        properties.putString("is_internet_available", String.valueOf(NetworkUtil.isNetworkAvailable()));
        if (this.crashedOnLastRun) {
            properties.putString("has_crashed", "true");
            this.crashedOnLastRun = false;
        }

        Logger.LoggerImpl logger = Logger.INSTANCE;
        String eventName = event.toString();
        Locale locale = Locale.ROOT;
        String upperName = eventName.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperName, "toUpperCase(...)");
        logger.info("[ANALYTICS] track " + upperName + ", " + properties);
        Set<Map.Entry<Integer, Tracker>> entries = this.trackers.entrySet();
        Iterator<Map.Entry<Integer, Tracker>> iterator = entries.iterator();

        while(iterator.hasNext()) {
            Map.Entry<Integer, Tracker> entry = iterator.next();
            // Example: an event mask of 3 reaches trackers with ids 1 and 2 but not 32. A mask of
            // 0 reaches none.
            if ((event.getTrackerMask() & ((Number) entry.getKey()).intValue()) != 0) {
                entry.getValue().track(event, properties);
            }
        }

    }

    public void flush() {
        for (Tracker tracker : this.trackers.values()) {
            tracker.flush();
        }

    }

    public final void trackPlayServicesVersion() {
        String version = AppInfo.INSTANCE.getGooglePlayVersion(this.appContext);
        this.crashlytics.setCustomKey("play_services_version", version);
        this.set(EventProperties.companion.fromArray("play_services_version", version));
    }

    public final void trackInstallerPackage() {
        String installSource = AppInfo.INSTANCE.getInstallSource(this.appContext);
        this.crashlytics.setCustomKey("installer_package_name", installSource);
        this.set(EventProperties.companion.fromArray("installer_package_name", installSource));
    }

    /**
     * Compares the stored version code with the running one to detect a first launch or an
     * upgrade. Any exception, including from reading or writing preferences, is logged and
     * swallowed.
     */
    public final void trackAppUpdate() {
        try {
            int versionCode = AppInfo.INSTANCE.getVersionCode(this.appContext);
            Preferences prefs = Preferences.factory.open(this.appContext, "app_version_preferences");
            int previousVersionCode = prefs.getInt("version_code", -1);
            if (versionCode != previousVersionCode) {
                // -1 is the default returned when no version was ever stored, so this case counts
                // as the first launch.
                if (previousVersionCode == -1) {
                    this.track(AnalyticsEvent.LAUNCHED_APP_FIRST_TIME, EventProperties.companion.fromArray("current_version_code", versionCode));
                } else if (versionCode > previousVersionCode) {
                    this.track(AnalyticsEvent.UPDATED_APP, EventProperties.companion.fromArray("current_version_code", versionCode, "previous_version_code", previousVersionCode));
                }

                // Stored only when the code changed, so the next launch with the same code sends
                // nothing.
                prefs.putInt("version_code", versionCode);
            }

        } catch (Exception e) {
            Logger.INSTANCE.logThrowableWithMessage(e, "cannot track app update event");
        }

    }

    public final void trackInstallReferrer() {
        final Preferences referrerPrefs = Preferences.factory.open(this.appContext, "install_referrer");
        // The referrer is fetched only until one has been stored; after that this method does
        // nothing.
        if (referrerPrefs.getString("install_referrer", null) == null) {
            final class ReferrerCallback extends Lambda implements Function1 {

                public ReferrerCallback() {
                    super(1);
                }

                public void invoke(EventProperties it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    // The callback passes the fetched properties to every tracker and stores the
                    // referrer value. That value must be present under the referrer key, or
                    // checkNotNull throws.
                    CompositeTracker.this.set(it);
                    Object referrer = it.get("referrer");
                    Intrinsics.checkNotNull(referrer);
                    referrerPrefs.putString("install_referrer", (String) referrer);
                }

                @Override
                public Object invoke(Object it) {
                    invoke((EventProperties) it);
                    return Unit.INSTANCE;
                }
            }
            AppInfo.INSTANCE.fetchInstallReferrer(this.appContext, new ReferrerCallback());
        }

    }

    public static final class CompositeTrackerCompanion {
        public CompositeTrackerCompanion() {
        }

        public CompositeTrackerCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }

    }



    private final class DeviceIdCallback extends Lambda implements Function1 {

        public DeviceIdCallback() {
            super(1);
        }

        public void invoke(String deviceId) {
            Intrinsics.checkNotNullParameter(deviceId, "deviceId");
            CompositeTracker.crashlyticsOf(CompositeTracker.this).setUserId(deviceId);
            CompositeTracker.crashlyticsOf(CompositeTracker.this).setCustomKey("device_id", deviceId);
            CompositeTracker.this.set(EventProperties.companion.fromArray("device_id", deviceId));
        }

        @Override
        public Object invoke(Object deviceId) {
            invoke((String) deviceId);
            return Unit.INSTANCE;
        }

    }

}
