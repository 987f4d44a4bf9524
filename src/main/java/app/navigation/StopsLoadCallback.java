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

    final double lat;

    final double lng;

    final int stopId;

    final String line;

    final String day;

    final ResultCallback listener;

    final Context context;

    StopsLoadCallback(BusArriveRepository repository,
                      double lat, double lng,
                      int stopId, String line, String day,
                      ResultCallback listener, Context context) {
        this.repository = repository;
        this.lat = lat;
        this.lng = lng;
        this.stopId = stopId;
        this.line = line;
        this.day = day;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onSuccess(Object result) {
        if (result != null) {
            StringQuad sessionStringFour = JsonParser.parseSession(result);
            if (sessionStringFour != null && sessionStringFour.third != null
                    && !sessionStringFour.third.equals("")) {
                BusApiClient.getInstance().requestLocationDataForUser(
                        sessionStringFour,
                        lat, lng,
                        stopId, line, day,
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
        listener.onError(error);
    }

}
