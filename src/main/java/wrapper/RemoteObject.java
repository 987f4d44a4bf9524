package wrapper;

/**
 * An object handed across the map layer's delegate boundary.
 */
public interface RemoteObject {
}
