package app.priribex.util;

import android.view.View;

/**
 * Called by the list adapters each time a row view is bound to a position.
 */
public class ViewTracker {

    public static void trackView(int position, View view) {
        // Only a debug trace of the binding; nothing reads it back.
        AppLog.logDebug("row " + position + " bound to " + (view != null ? view.getClass().getSimpleName() : "null"));
    }
}
