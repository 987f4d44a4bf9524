package service;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResultCallback;
import app.navigation.BusApiClient;
import app.navigation.BusArriveRepository;

/**
 * The second source of a stop's arrivals, asked when the first gives nothing: the bus service's
 * open {"arrives":[...]} list. Answers on the main thread with an ArrayList of RankedItem.
 */
public class ArrivalsService {

    public static void load(int stopId, final ResultCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        BusApiClient.getInstance().fetchArrivesJson(stopId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    final Object rows = BusArriveRepository.parseArrivesJson(new JSONObject((String) result));
                    main.post(() -> callback.onSuccess(rows));
                } catch (JSONException e) {
                    onError(e.getMessage());
                }
            }

            @Override
            public void onError(final Object error) {
                main.post(() -> callback.onError(error));
            }
        });
    }
}
