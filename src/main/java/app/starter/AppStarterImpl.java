/*
 * Starts a Koin application once and keeps it and its Koin in static fields that get() reads.
 * startApplication creates the application, registers it, runs the caller's declaration on it,
 * then creates eager instances. A second registration throws KoinAppAlreadyStartedException, and
 * get() throws until a start has succeeded.
 */
package app.starter;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.error.KoinAppAlreadyStartedException;

/**
 * Implementation of the AppStarter service.
 */
public final class AppStarterImpl implements AppStarter {
    public static final AppStarterImpl instance = new AppStarterImpl();
    /**
     * Static, so shared across the process. It stays null until registerApplication succeeds.
     */
    public static Koin koin;
    public static KoinApplication application;

    @Override
    public KoinApplication startApplication(Function1 appDeclaration) {
        Intrinsics.checkNotNullParameter(appDeclaration, "appDeclaration");
        // Holding this object's lock makes starts through the same object run one at a time.
        synchronized (this) {
            KoinApplication koinApplication = KoinApplication.Companion.init();
            // Registration comes before the declaration runs, so a repeated start fails before its
            // declaration is applied.
            instance.registerApplication(koinApplication);
            appDeclaration.invoke(koinApplication);
            // Eager instances are created only after the caller's declaration has run on the
            // application.
            koinApplication.createEagerInstances();
            return koinApplication;
        }
    }

    public final void registerApplication(KoinApplication koinApplication) {
        // sneakyThrow throws by itself, so the outer throw is never reached and only ends the
        // expression.
        if (koin != null)
            throw sneakyThrow(new KoinAppAlreadyStartedException("A Koin Application has already been started"));
        application = koinApplication;
        koin = application.getKoin();
    }

    @Override
    public Koin get() {
        // Reads the static field once into a local, so the null check and the return see the same
        // value.
        Koin koin = AppStarterImpl.koin;
        if (koin != null) {
            return koin;
        } else {
            throw new IllegalStateException("KoinApplication has not been started".toString());
        }
    }

    // Rethrows a possibly checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the original exception leave unchanged, without wrapping.
        throw (T) thrown;
    }
}
