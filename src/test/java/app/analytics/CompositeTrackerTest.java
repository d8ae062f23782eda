/*
 * Checks how CompositeTracker routes events. setUp puts a Recorder under each of the keys 1, 2 and
 * 32 in the tracker's trackers map. The tests then track events and compare each recorder's list.
 * One test tracks an event twice to check it is sent once, and one parses a referrer through
 * UtmParams without the tracker.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.AppContext;

@RunWith(RobolectricTestRunner.class)
public class CompositeTrackerTest {

    /**
     * JUnit builds a new test instance for each test method, so every Recorder starts with an
     * empty list.
     */
    private final Recorder mixpanel = new Recorder();
    private final Recorder core = new Recorder();
    private final Recorder firebase = new Recorder();
    private CompositeTracker composite;

    @Before
    public void setUp() {
        composite = new CompositeTracker(new AppContext(RuntimeEnvironment.getApplication()), Collections.singletonList(2));
        // The backends by their type bits, recording what reaches them.
        composite.trackers.put(1, mixpanel);
        composite.trackers.put(2, core);
        // Map.put replaces whatever a key held, so events routed to 1, 2 or 32 land only in these
        // recorders.
        composite.trackers.put(32, firebase);
    }

    @Test
    public void eventReachesOnlyTheTrackersInItsMask() {
        composite.track(AnalyticsEvent.CLICK_ABOUT_APP, new EventProperties());
        composite.track(AnalyticsEvent.NAVIGATION_DEBUG, new EventProperties());
        composite.track(AnalyticsEvent.LOGIN_SUCCESS, new EventProperties());

        // Worked through: CLICK_ABOUT_APP reaches keys 1 and 32, NAVIGATION_DEBUG reaches 2 alone,
        // and LOGIN_SUCCESS reaches all three. Each list keeps the order of the calls.
        assertEquals(Arrays.asList(AnalyticsEvent.CLICK_ABOUT_APP, AnalyticsEvent.LOGIN_SUCCESS), mixpanel.events);
        assertEquals(Arrays.asList(AnalyticsEvent.NAVIGATION_DEBUG, AnalyticsEvent.LOGIN_SUCCESS), core.events);
        assertEquals(Arrays.asList(AnalyticsEvent.CLICK_ABOUT_APP, AnalyticsEvent.LOGIN_SUCCESS), firebase.events);
    }

    @Test
    public void trackedOnceEventIsSentOnlyOnce() {
        composite.track(AnalyticsEvent.LOW_MEMORY, new EventProperties());
        composite.track(AnalyticsEvent.LOW_MEMORY, new EventProperties());

        // Only core is checked: the second LOW_MEMORY call must add no second entry there.
        assertEquals(Collections.singletonList(AnalyticsEvent.LOW_MEMORY), core.events);
    }

    @Test
    public void aReferrerValueThatDoesNotDecodeIsSkippedAlone() {
        // The bare % in 20% is not followed by two hex digits, so URL-decoding that value fails,
        // while the other pairs must still come through.
        EventProperties properties = app.core.UtmParams.fromReferrer("utm_source=ads&utm_campaign=20%&utm_medium=cpc");

        assertEquals("ads", properties.get("utm_source"));
        assertEquals("cpc", properties.get("utm_medium"));
        assertEquals(null, properties.get("utm_campaign"));
    }

    /**
     * Only track records anything; set and flush do nothing, so the lists show dispatch alone.
     */
    private static final class Recorder implements Tracker {
        final List<AnalyticsEvent> events = new ArrayList<>();

        @Override
        public void set(EventProperties eventProperties) {
        }

        @Override
        public void track(AnalyticsEvent event, EventProperties properties) {
            events.add(event);
        }

        @Override
        public void flush() {
        }
    }
}
