package app.livedata;

/**
 * A one-shot LiveData whose value can be read back (getValue) until it is set again, e.g. to null
 * to reset it. Each value set reaches an observer once, as with MutableEvent.
 */
public class ResettableLiveData<T> extends MutableEvent<T> {
}
