package eg;

import android.content.ComponentCallbacks;

import kotlin.jvm.internal.Intrinsics;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.context.GlobalContext;

public abstract class a_2 {
    // Callbacks that provide their own instance use it; all others fall back to the shared one.
    public static final Koin a(ComponentCallbacks callbacks) {
        Intrinsics.checkNotNullParameter(callbacks, "<this>");
        // The shared instance is fetched from GlobalContext on each call and never cached here.
        return callbacks instanceof KoinComponent ? ((KoinComponent) callbacks).getKoin() : GlobalContext.INSTANCE.get();
    }
}
