package app.navigation;

import app.callback.ResultCallback;

/**
 * Callback that falls back to the stop arrivals query when the
 * session-based arrivals query fails.
 *
 * @see BusArriveRepository#fetchArrivesByStop(int, String, String, ResultCallback)
 */
class ArrivesFallbackCallback implements ResultCallback {

    final BusArriveRepository repository;

    /**
     * Callback for success/error handling
     *
     * @see ResultCallback
     */
    final ResultCallback callback;

    final int stopId;

    ArrivesFallbackCallback(BusArriveRepository repository,
                            ResultCallback callback, int stopId) {
        this.repository = repository;
        this.callback = callback;
        this.stopId = stopId;
    }

    @Override
    public void onSuccess(Object result) {
        callback.onSuccess(result);
    }

    @Override
    public void onError(Object error) {
        repository.fetchArrivesByStop(stopId, "", "", new StopsFallbackCallback(this));
    }

}
