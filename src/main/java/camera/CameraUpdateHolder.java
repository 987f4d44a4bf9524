package camera;

import common.Checks;
import wrapper.RemoteObject;

/**
 * Holds a camera update obtained from the camera update factory delegate.
 */
public final class CameraUpdateHolder {

    private final RemoteObject update;

    /**
     * Rejects a null update, so getUpdate never returns null.
     */
    CameraUpdateHolder(RemoteObject update) {
        this.update = Checks.checkNotNull(update);
    }

    public final RemoteObject getUpdate() {
        return this.update;
    }
}
