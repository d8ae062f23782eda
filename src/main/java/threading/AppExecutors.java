package threading;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executors: one thread for local storage, a small pool for network requests.
 */
public final class AppExecutors {

    public static final Executor disk = Executors.newSingleThreadExecutor();

    public static final Executor network = Executors.newFixedThreadPool(3);

    private AppExecutors() {
    }
}
