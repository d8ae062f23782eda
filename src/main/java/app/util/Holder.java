package app.util;

import app.context.Injector;
import app.di.Container;

public interface Holder {
    Container provider();

    public static abstract class Holders {
        /**
         * The instance argument is never read; the container always comes from the shared injector
         * context.
         */
        public static Container providerOf(Holder instance) {
            return Injector.INSTANCE.context().get();
        }
    }
}
