package app.core;

/**
 * Holder of a value of type V; ValueProvider builds on it.
 */
public interface ValueHolder<V> {
}
