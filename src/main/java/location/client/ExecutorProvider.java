/*
 * Hands out the shared MainThreadExecutor instance to callers that need an executor.
 */
package location.client;

import java.util.concurrent.Executor;

public abstract class ExecutorProvider {
    public static Executor getExecutor() {
        return MainThreadExecutor.INSTANCE;
    }
}
