/*
 * Outcome of an operation as OK or ERROR, plus whether it came from cache. The one-argument
 * constructor sets fromCache to false.
 */
package app.domain;

public class StatusResult {

    public enum Status {OK, ERROR}

    public final Status status;

    public final boolean fromCache;

    public StatusResult(Status status) {
        this(status, false);
    }

    public StatusResult(Status status, boolean fromCache) {
        this.status = status;
        this.fromCache = fromCache;
    }
}
