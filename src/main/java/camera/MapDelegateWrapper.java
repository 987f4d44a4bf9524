/*
 * Holds one MapDelegate, passed through Checks.checkNotNullWithMessage with the message "delegate"
 * at construction.
 */
package camera;

import common.Checks;
import mapdelegate.MapDelegate;

/**
 * Wraps a map delegate.
 */
public class MapDelegateWrapper {

    private final MapDelegate delegate;

    public MapDelegateWrapper(MapDelegate delegate) {
        this.delegate = Checks.checkNotNullWithMessage(delegate, "delegate");
    }
}
