package app.provider;

import app.core.ValueHolder;

/**
 * Guarantees an object return. 
 */
public interface ValueProvider<V> extends ValueSource<V>, ValueHolder<V> {
  /**
   * By this interface's contract, callers may expect an object, not null.
   */
  public V get();
  
}
