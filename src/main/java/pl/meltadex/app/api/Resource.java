package pl.meltadex.app.api;

/**
 * A loaded value together with how loading went: still LOADING, SUCCESS, OFFLINE (no connection) or
 * ERROR (with the error). data may be kept from an earlier load.
 */
public class Resource<T> {

    public enum State {
        LOADING,
        SUCCESS,
        OFFLINE,
        ERROR
    }

    public final State state;

    public final T data;

    public final Throwable error;

    public Resource(State state, T data, Throwable error) {
        this.state = state;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(State.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(Throwable error, T data) {
        return new Resource<>(State.ERROR, data, error);
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(State.LOADING, null, null);
    }

    public static <T> Resource<T> offline(T data) {
        return new Resource<>(State.OFFLINE, data, null);
    }
}
