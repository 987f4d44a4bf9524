/*
 * Second step of the nearby-stops lookup: this object is handed to requestWithAccountFallbacks,
 * and on success it parses the session from the result. If the session's third field is non-empty,
 * it requests location data for that user with the stored coordinates, radius, line and day. The
 * reply goes to a StopIdsCallback, which reads this object's context and listener. Otherwise the
 * listener gets onError(null).
 */
package app.navigation;

import android.content.Context;

import app.priribex.util.JsonParser;
import app.callback.ResultCallback;
import app.model.StringQuad;

/**
 * Callback that receives the user session and requests the nearby stops
 * for the given location with it.
 *
 * @see BusArriveRepository#fetchNearbyStops(Context, double, double, int, String, String, ResultCallback)
 */
class StopsLoadCallback implements ResultCallback {

    final BusArriveRepository repository;

    final double x;

    final double y;

    final int radius;

    final String line;

    final String day;

    /**
     * Final receiver for this callback and for the StopIdsCallback it creates.
     */
    final ResultCallback listener;

    final Context context;

    StopsLoadCallback(BusArriveRepository repository,
                      double x, double y,
                      int radius, String line, String day,
                      ResultCallback listener, Context context) {
        this.repository = repository;
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.line = line;
        this.day = day;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSuccess(Object result) {
        if (result != null) {
            StringQuad session = JsonParser.parseSession(result);
            // A session counts as usable only when its third field is non-null and non-empty.
            if (session != null && session.third != null
                    && !session.third.equals("")) {
                BusApiClient.getInstance().requestLocationDataForUser(
                        session,
                        x, y,
                        radius, line, day,
                        new StopIdsCallback(this));
            } else {
                listener.onError(null);
            }
        } else {
            listener.onError(null);
        }
    }

    @Override
    public void onError(Object error) {
        // The account request's error is forwarded unchanged, unlike StopIdsCallback, which
        // replaces it with null.
        listener.onError(error);
    }

}
