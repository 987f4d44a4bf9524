package mapmodel;

import android.os.RemoteException;

/**
 * Unchecked form of a RemoteException raised by a map delegate.
 */
public final class RemoteCallException extends RuntimeException {

    public RemoteCallException(RemoteException cause) {
        super(cause);
    }
}
