/*
 * Starts a Koin application by passing the declaration to the default global context from
 * KoinPlatformTools, after checking that the declaration is not null.
 */
package app.starter;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.KoinApplication;
import org.koin.mp.KoinPlatformTools;

/**
 * Static helpers to interact with application start.
 */
public abstract class KoinStarter {
    public static final KoinApplication startApplication(Function1 appDeclaration) {
        Intrinsics.checkNotNullParameter(appDeclaration, "appDeclaration");
        // The default context, not this class, keeps the started application.
        return KoinPlatformTools.INSTANCE.defaultContext().startKoin(appDeclaration);
    }
}
