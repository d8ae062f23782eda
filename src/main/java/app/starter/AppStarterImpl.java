package app.starter;

import ge.l_2;

import he.s_2;

/**
 * Implementation of the AppStarter service.
 */
public final class AppStarterImpl implements AppStarter {
    public static final AppStarterImpl instance = new AppStarterImpl();
    public static ig.a_2 koin;
    public static ig.b_2 application;

    @Override
    public ig.b_2 startApplication(l_2 appDeclaration) {
        s_2.e(appDeclaration, "appDeclaration");
        // Locked so that two concurrent starts cannot both pass the already-started check in
        // registerApplication.
        synchronized (this) {
            ig.b_2 koinApplication = ig.b_2.c.a();
            // Registered before the declaration runs, so a second start fails before its
            // declaration is applied.
            instance.registerApplication(koinApplication);
            appDeclaration.k(koinApplication);
            koinApplication.a();
            return koinApplication;
        }
    }

    public final void registerApplication(ig.b_2 koinApplication) {
        // Only one application may be started, and nothing here clears koin afterwards.
        if (koin != null)
            throw sneakyThrow(new mg.d_2("A Koin Application has already been started"));
        application = koinApplication;
        koin = application.b();
    }

    @Override
    public ig.a_2 get() {
        // Read once into a local so the null check and the return see the same value.
        ig.a_2 koin = AppStarterImpl.koin;
        if (koin != null) {
            return koin;
        } else {
            throw new IllegalStateException("KoinApplication has not been started".toString());
        }
    }

    // Rethrows a possibly checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
