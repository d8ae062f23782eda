/*
 * Threading helpers that report the current thread's name, and run a block while holding a monitor
 * the caller supplies, returning the block's result.
 */
package app.core;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class ConcurrencyKt {
    public static final String currentThreadName() {
        String name = Thread.currentThread().getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        return name;
    }

    public static final Object synchronizedCall(Object lock, Function0 block) {
        Intrinsics.checkNotNullParameter(lock, "lock");
        Intrinsics.checkNotNullParameter(block, "block");
        Object result;
        // The monitor is released once the block returns or throws.
        synchronized (lock) {
            result = block.invoke();
        }
        return result;
    }
}
