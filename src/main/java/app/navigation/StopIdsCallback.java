/*
 * Receives the per-user nearby-stops response, reads the stop IDs from a JSONObject result with
 * JsonParser, joins them with StringUtils.joinIntegers, and passes that string with the loader's
 * context to an ArriveFormatter, handing the ItemGroup list to the loader's listener.
 */
package app.navigation;

import java.util.List;

import app.priribex.util.JsonParser;
import app.priribex.util.StringUtils;
import app.callback.ResultCallback;
import app.model.ItemGroup;
import dravinia.ArriveFormatter;
import org.json.JSONObject;

/**
 * Callback that turns the nearby stop IDs of a JSON response into
 * formatted arrivals.
 *
 * @see StopsLoadCallback
 */
class StopIdsCallback implements ResultCallback{

    /**
     * Supplies both the context for formatting and the listener that gets every outcome.
     */
    final StopsLoadCallback loader;

    StopIdsCallback(StopsLoadCallback loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(Object result) {
        if (result != null && result instanceof JSONObject) {
            ArriveFormatter arriveFormatter = new ArriveFormatter();
            List<Integer> near = JsonParser.parseStopIds((JSONObject) result);
            List<ItemGroup> stops =
                    arriveFormatter.format(loader.context,
                            StringUtils.joinIntegers(near));
            loader.listener.onSuccess(stops);
        } else {
            // Any non-JSONObject result, including a String, is reported as an error with no
            // detail.
            loader.listener.onError(null);
        }
    }

    @Override
    public void onError(Object error) {
        // The request's own error is dropped and null is passed on.
        loader.listener.onError(null);
    }

}
