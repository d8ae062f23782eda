package app.livedata;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MutableEventTest {

    @Test
    public void valueIsDeliveredOnceAndNotToALaterObserver() {
        MutableEvent<String> event = new MutableEvent<>();
        List<String> screen = new ArrayList<>();
        event.observe(new ResumedOwner(), screen::add);

        event.setValue("deleted");
        // A recreated screen observes again: the event is not repeated.
        List<String> recreated = new ArrayList<>();
        event.observe(new ResumedOwner(), recreated::add);

        assertEquals(Collections.singletonList("deleted"), screen);
        assertEquals(Collections.emptyList(), recreated);
        assertEquals("deleted", event.getValue());
    }

    private static final class ResumedOwner implements LifecycleOwner {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        ResumedOwner() {
            registry.setCurrentState(Lifecycle.State.RESUMED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
