/*
 * Receives the nearby-stop result from BusArriveRepository and posts it to the captured activity's
 * UI thread as a MapDataLoadedTask or a MapDataFailedTask. Both paths drop the result when the
 * fragment is no longer attached, so a closed map is never updated.
 */
package es.melvono.busmadridclassic.fragment;

import es.melvono.busmadridclassic.activity.ActivityBase;

import app.callback.ResultCallback;

class StopMapCallback implements ResultCallback {

    final FragmentStopMap fragment;

    final ActivityBase activity;

    StopMapCallback(FragmentStopMap fragment, ActivityBase activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        if (activity == null || fragment.getActivity() == null) { return; }
        activity.runOnUiThread(new MapDataLoadedTask(this, data));
    }

    @Override
    public void onError(Object error) {
        if (activity == null || fragment.getActivity() == null) { return; }
        activity.runOnUiThread(new MapDataFailedTask(this));
    }
}
