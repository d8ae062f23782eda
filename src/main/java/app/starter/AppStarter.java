/*
 * Declares two operations: starting a Koin application from a declaration function, and fetching
 * the started Koin instance.
 */
package app.starter;

import kotlin.jvm.functions.Function1;
import org.koin.core.Koin;
import org.koin.core.KoinApplication;

public interface AppStarter {
    KoinApplication startApplication(Function1 appDeclaration);

    Koin get();
}
