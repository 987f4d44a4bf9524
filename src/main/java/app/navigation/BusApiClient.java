package app.navigation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.callback.ResultCallback;
import app.model.StringQuad;
import app.priribex.util.AppLog;

/**
 * Client of the bus service. The base address and the accounts are settings read by name
 * (bus_api_base_url, bus_api_accounts: "name:secret" entries separated by commas). Every request
 * runs on a background thread and its callback is called on that thread.
 * Coordinates travel as the app holds them: x = longitude, y = latitude.
 */
public class BusApiClient {

    private static final int ATTEMPTS = 3;

    private static BusApiClient instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "bus-api");
        thread.setDaemon(true);
        return thread;
    });

    private BusApiClient() { }

    public static synchronized BusApiClient getInstance() {
        if (instance == null) {
            instance = new BusApiClient();
        }
        return instance;
    }

    /**
     * Logs in with each configured account in turn. The first login the service accepts is
     * passed on as its JSONObject; onError when every account is refused.
     */
    public void requestWithAccountFallbacks(final ResultCallback callback) {
        executor.execute(() -> {
            String accounts = AppResources.getInstance().getStringByName("bus_api_accounts");
            for (String account : accounts.split(",")) {
                String[] parts = account.trim().split(":", 2);
                if (parts.length < 2) {
                    continue;
                }
                try {
                    JSONObject login = new JSONObject(get("v1/user/login/", null, "email", parts[0], "password", parts[1]));
                    callback.onSuccess(login);
                    return;
                } catch (Exception e) {
                    AppLog.logError("login refused for " + parts[0] + ": " + e.getMessage());
                }
            }
            callback.onError("no account accepted");
        });
    }

    /** The arrivals at a stop with a session: {"data":[{"Arrive":[...]}]}. */
    public void fetchArrivesForUser(StringQuad session, int stopId, String line, String day, ResultCallback callback) {
        json(callback, "v2/stops/" + stopId + "/arrives/?line=" + enc(line) + "&day=" + enc(day), session.third);
    }

    /** The arrivals at a stop without a session (XML), tried up to three times. */
    public void requestWithRetry(int stopId, String lineId, String dia, final ResultCallback callback) {
        final String path = "opendata/arrives.xml?idStop=" + stopId + "&idLine=" + enc(lineId) + "&dia=" + enc(dia);
        executor.execute(() -> {
            String error = null;
            for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
                try {
                    callback.onSuccess(get(path, null));
                    return;
                } catch (IOException e) {
                    error = e.getMessage();
                }
            }
            callback.onError(error);
        });
    }

    /** The next bus of each line at a stop: {"stopName":..., "lines":[...]}. */
    public void fetchStopLines(String stopId, ResultCallback callback) {
        json(callback, "stops/" + enc(stopId) + "/lines.json", null);
    }

    /** The incidents feed: {"data":[{"item":[...]}]}. */
    public void fetchIncidents(StringQuad session, ResultCallback callback) {
        json(callback, "v1/incidents/", session.third);
    }

    /** Stops within radius metres of (x, y), as XML. */
    public void requestLocationData(double x, double y, int radius, String line, String day, ResultCallback callback) {
        text(callback, "opendata/stops.xml?x=" + x + "&y=" + y + "&radius=" + radius);
    }

    /** Stops within radius metres of (x, y) with a session: {"data":[{"stops":[...]}]}. */
    public void requestLocationDataForUser(StringQuad session, double x, double y, int radius, String line, String day, ResultCallback callback) {
        json(callback, "v2/stops/near/" + x + "/" + y + "/" + radius + "/", session.third);
    }

    /** The arrivals at a stop as {"arrives":[...]} (the second source, see service.ArrivalsService). */
    public void fetchArrivesJson(int stopId, ResultCallback callback) {
        text(callback, "opendata/arrives.json?idStop=" + stopId);
    }

    private void text(final ResultCallback callback, final String path) {
        executor.execute(() -> {
            try {
                callback.onSuccess(get(path, null));
            } catch (IOException e) {
                AppLog.logError(path + ": " + e.getMessage());
                callback.onError(e.getMessage());
            }
        });
    }

    private void json(final ResultCallback callback, final String path, final String token) {
        executor.execute(() -> {
            try {
                callback.onSuccess(new JSONObject(get(path, token)));
            } catch (Exception e) {
                AppLog.logError(path + ": " + e.getMessage());
                callback.onError(e.getMessage());
            }
        });
    }

    /**
     * GET base + path with the session token and extra headers (name, value, ...); the body as
     * UTF-8 text, or IOException for any answer but 200.
     */
    private String get(String path, String token, String... headers) throws IOException {
        URL url = new URL(AppResources.getInstance().getStringByName("bus_api_base_url") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        if (token != null) {
            connection.setRequestProperty("accessToken", token);
        }
        for (int i = 0; i + 1 < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
