package app.koin;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import org.koin.android.error.MissingAndroidContextException;
import org.koin.core.scope.Scope;

public abstract class ContextKt {
    /**
     * Any exception from scope.get becomes MissingAndroidContextException with a setup hint. The outer catch rethrows that,
     * and any Error, unchanged.
     */
    public static final Context resolveContext(Scope scope) {
        try {
            Intrinsics.checkNotNullParameter(scope, "<this>");
            try {
                return (Context) scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
            } catch (Exception e) {
                throw new MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.");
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
