package app.navigation;

import app.priribex.util.StringUtils;
import app.callback.ResultCallback;

/**
 * Callback that falls back to the line-based query when the stop
 * arrivals query fails.
 *
 * @see BusArriveRepository#fetchArrivesByLine(String, ResultCallback)
 */
class StopsFallbackCallback implements ResultCallback {

    final ArrivesFallbackCallback parent;

    StopsFallbackCallback(ArrivesFallbackCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        parent.callback.onSuccess(result);
    }

    @Override
    public void onError(Object error) {
        parent.repository.fetchArrivesByLine(StringUtils.intToString(parent.stopId), parent.callback);
    }

}
