/*
 * Cancellation causes carried as exceptions: each nested reason is a singleton subclass of
 * CancellationException with no message, so it can be thrown or passed wherever a cancellation
 * exception is expected. Equality is by type, the hash is a fixed constant per type, and toString
 * gives the reason's name.
 */
package pl.meltadex.shared;

import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class CancellationReason extends CancellationException {
    private CancellationReason() {
        super(null);
    }

    /**
     * Subclasses reach the private no-argument constructor through this one by passing a null
     * marker.
     */
    public CancellationReason(DefaultConstructorMarker marker) {
        this();
    }

    public static final class CONNECTIVITY_ISSUES extends CancellationReason {
        /**
         * One shared instance is used. A Throwable records its stack trace when it is constructed,
         * so this trace reflects the class's first initialization, not where the instance is later
         * thrown.
         */
        public static final CONNECTIVITY_ISSUES INSTANCE = new CONNECTIVITY_ISSUES();

        private CONNECTIVITY_ISSUES() {
            super(null);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof CONNECTIVITY_ISSUES;
        }

        @Override
        public int hashCode() {
            return -1978456088;
        }

        @Override
        public String toString() {
            return "CONNECTIVITY_ISSUES";
        }
    }

    public static final class USER_REQUEST extends CancellationReason {
        public static final USER_REQUEST INSTANCE = new USER_REQUEST();

        private USER_REQUEST() {
            super(null);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof USER_REQUEST;
        }

        @Override
        public int hashCode() {
            return -408954091;
        }

        @Override
        public String toString() {
            return "USER_REQUEST";
        }
    }

    public static final class OTHER extends CancellationReason {
        public static final OTHER INSTANCE = new OTHER();

        private OTHER() {
            super(null);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof OTHER;
        }

        @Override
        public int hashCode() {
            return -1192172778;
        }

        @Override
        public String toString() {
            return "OTHER";
        }
    }
}
