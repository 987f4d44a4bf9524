package app.provider;

/**
 * Source of values of type V; ValueProvider builds on it.
 */
public interface ValueSource<V> {
}
