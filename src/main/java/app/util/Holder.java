/*
 * Gives objects a Koin container; providerOf ignores its argument and returns the global default
 * Koin.
 */
package app.util;

import org.koin.core.Koin;
import org.koin.mp.KoinPlatformTools;

public interface Holder {
    Koin provider();

    public static abstract class Holders {
        public static Koin providerOf(Holder instance) {
            return KoinPlatformTools.INSTANCE.defaultContext().get();
        }
    }
}
