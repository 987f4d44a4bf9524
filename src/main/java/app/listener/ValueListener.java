package app.listener;

/**
 * Parametric value listener.  
 */
public interface ValueListener<T> {
     /**
      * Receives a value under a name. T fixes the type of value accepted.
      */
     public void putValue(String name, T value);
}
