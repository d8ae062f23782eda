/*
 * Reports once that drawing is complete. runReport, reachable through reportRunnable, calls
 * reportFullyDrawn only when activeCount is zero and no report has happened yet, then
 * drainCallbacks marks the report done and runs each stored callback. All state is guarded by
 * lock, and isReported reads the flag under it.
 */
package app.backnav;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FullyDrawnReporter {
    public final Executor executor;
    public final Function0 reportFullyDrawn;
    public final Object lock = new Object();
    public final List<Function0> callbacks = new ArrayList<>();
    public final Runnable reportRunnable = () -> runReport(this);
    public int activeCount = 0;
    public boolean reportPending = false;
    public boolean reported = false;

    public FullyDrawnReporter(Executor executor, Function0 reportFullyDrawn) {
        this.executor = executor;
        this.reportFullyDrawn = reportFullyDrawn;
    }

    public static final void runReport(FullyDrawnReporter reporter) {
        synchronized (reporter.lock) {
            reporter.reportPending = false;
            if (reporter.activeCount == 0 && !reporter.reported) {
                reporter.reportFullyDrawn.invoke();
                // drainCallbacks takes the same monitor again; Java monitors are reentrant, so
                // this nested lock does not block.
                reporter.drainCallbacks();
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    public final void drainCallbacks() {
        synchronized (lock) {
            reported = true;
            Iterator<Function0> it = callbacks.iterator();
            while (it.hasNext()) {
                it.next().invoke();
            }
            // Clearing after the loop means each stored callback runs at most once per drain.
            callbacks.clear();
            Unit unit = Unit.INSTANCE;
        }
    }

    public final boolean isReported() {
        boolean z;
        synchronized (lock) {
            z = reported;
        }
        return z;
    }
}
