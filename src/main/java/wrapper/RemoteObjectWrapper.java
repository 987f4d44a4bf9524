package wrapper;

/**
 * Wraps any object (a view, a camera update) as a RemoteObject, and unwraps it on the other side.
 */
public final class RemoteObjectWrapper implements RemoteObject {

    private final Object wrapped;

    private RemoteObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static RemoteObject wrap(Object object) {
        return new RemoteObjectWrapper(object);
    }

    /**
     * Returns the wrapped object; null for a null RemoteObject.
     */
    @SuppressWarnings("unchecked")
    public static <T> T unwrap(RemoteObject remote) {
        if (remote == null) {
            return null;
        }
        return (T) ((RemoteObjectWrapper) remote).wrapped;
    }
}
