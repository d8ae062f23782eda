package app.koin;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class ContextKt {
    /**
     * Any exception from scope.f becomes dg.a_2 with a setup hint. The outer catch rethrows that,
     * and any Error, unchanged.
     */
    public static final Context resolveContext(tg.a_2 scope) {
        try {
            Intrinsics.checkNotNullParameter(scope, "<this>");
            try {
                return (Context) scope.f(Reflection.getOrCreateKotlinClass(Context.class), null, null);
            } catch (Exception e) {
                throw new dg.a_2("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
