package app.navigation;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.priribex.util.AppLog;
import app.priribex.util.JsonParser;
import app.priribex.util.NetworkUtils;
import app.priribex.util.StringUtils;
import app.callback.ResultCallback;
import app.model.ItemGroup;
import app.model.RankedItem;
import app.model.RssItem;
import app.model.StringQuad;
import dravinia.ArriveFormatter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Repository for fetching and parsing bus arrival data.
 */
public class BusArriveRepository {

    private static BusArriveRepository instance;

    /**
     * Private constructor for singleton pattern
     */
    private BusArriveRepository() { }

    /**
     * Ensures the singleton instance exists (thread-safe)
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new BusArriveRepository();
        }
    }

    /**
     * Gets the singleton instance of the repository
     *
     * @return the singleton instance
     */
    public static BusArriveRepository getInstance() {
        ensureInstance();
        return instance;
    }

    /**
     * Fetches arrivals for a specific stop (XML or JSON format).
     *
     * @param stopId stop ID
     * @param lineId line ID
     * @param dia day parameter
     * @param callback result callback
     */
    final void fetchArrivesByStop(int stopId, String lineId, String dia,
                                  final ResultCallback callback) {
        BusApiClient.getInstance().requestWithRetry(stopId, lineId, dia, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null && result instanceof String) {
                    String webResponse = (String) result;
                    Document xmlDoc = parseXml(webResponse);
                    if (xmlDoc != null) {
                        List<RankedItem> rows = parseArrives(xmlDoc);
                        callback.onSuccess(rows);
                    } else {
                        // try to parse as JSON instead
                        try {
                            JSONObject jsonResponse = new JSONObject(webResponse);
                            List<RankedItem> rows = parseArrivesJson(jsonResponse);
                            callback.onSuccess(rows);
                        } catch (JSONException e) {
                            AppLog.logError(e.getMessage());
                            callback.onError(e.getMessage());
                        }
                    }
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Fetches bus arrival data for a stop using a user session.
     *
     * @param stopId     stop identifier
     * @param line       line code
     * @param day        day code
     * @param callback   result callback
     */
    private void fetchArrivesWithStopLookup(final int stopId, final String line,
                                            final String day,
                                            final ResultCallback callback) {
        BusApiClient.getInstance().requestWithAccountFallbacks(
                new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    StringQuad session = JsonParser.parseSession(result);
                    if (session != null && session.third != null
                            && !session.third.equals("")) {
                        BusApiClient.getInstance().fetchArrivesForUser(session, stopId,
                                line, day,
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(Object result) {
                                        if (result != null && result instanceof JSONObject) {
                                            List<RankedItem> rows = JsonParser.parseArrivals(
                                                    (JSONObject) result);
                                            callback.onSuccess(rows);
                                        } else {
                                            callback.onError(null);
                                        }
                                    }

                                    @Override
                                    public void onError(Object error) {
                                        callback.onError(null);
                                    }
                                });
                    } else {
                        callback.onError(null);
                    }
                } else {
                    callback.onError(null);
                }
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Fetches arrivals for a specific stop line.
     *
     * @param stopId stop ID
     * @param callback callback for results
     *
     */
    final void fetchArrivesByLine(String stopId, final ResultCallback callback) {
        BusApiClient.getInstance().fetchStopLines(stopId,
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        if (result != null && result instanceof JSONObject) {
                            List<RankedItem> lists = JsonParser.parseLines(
                                    (JSONObject) result);
                            callback.onSuccess(lists);
                        } else {
                            callback.onError("no data");
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        callback.onError(error);
                    }
                });
    }

    /**
     * Parses a bus arrival row from an XML element.
     *
     * @param parent the parent element
     * @return a RankedItem instance
     *
     * @see RankedItem
     */
    private RankedItem parseArrive(Element parent) {

        // fetch all attributes from the XML
        String tmpIdStop = getChildText(parent, "IdStop");
        int idStop = StringUtils.stringToInt(tmpIdStop);
        String idLine = getChildText(parent, "idLine");
        String isHead = getChildText(parent, "IsHead");
        String destiny = getChildText(parent, "Destination");
        String tmpIdBus = getChildText(parent, "IdBus");
        int timeLeft = NetworkUtils.getIntChild(parent, "TimeLeftBus");
        String timeReal = NetworkUtils.formatTimeLeft(timeLeft);
        int distance = NetworkUtils.getIntChild(parent, "DistanceBus");
        String distReal = NetworkUtils.formatDistance(distance);
        String tmpPositionXBus = getChildText(parent, "PositionXBus");
        int positionXBus = StringUtils.stringToInt(tmpPositionXBus);
        String tmpPositionYBus = getChildText(parent, "PositionYBus");
        int positionYBus = StringUtils.stringToInt(tmpPositionYBus);
        String tmpPositionTypeBus = getChildText(parent, "PositionTypeBus");
        int positionTypeBus = StringUtils.stringToInt(tmpPositionTypeBus);

        // create the bus arrive row
        RankedItem row = new RankedItem(idStop, idLine, isHead, destiny, tmpIdBus,
                timeReal, distReal, positionXBus, positionYBus,
               positionTypeBus);

        return row;
    }

    /**
     * Parses a stop ID from an XML element.
     *
     * @param parent the parent element
     * @return stop ID integer
     */
    private int parseStopId(Element parent) {
        int stopId = NetworkUtils.getIntChild(parent, "IdStop");
        return stopId;
    }

    /**
     * Gets text content from a child element
     * @param parent the parent DOM element
     * @param key key value for the member
     * @return String value of the child
     */
    private String getChildText(Element parent, String key) {
        String result = "";
        if (parent != null) {
            NodeList childNodes = parent.getElementsByTagName(key);
            if (childNodes != null && childNodes.getLength() > 0) {
                Element childNode = (Element) childNodes.item(0);
                if (childNode != null) {
                    Node node = childNode.getFirstChild();
                    if (node != null) {
                        result = node.getNodeValue().trim();
                    }
                }
            }
        }
        return result;
    }

    private List<RankedItem> parseArrives(Document xmlResponse) {
        List<RankedItem> rows = new ArrayList<>();
        try {
            Element root = xmlResponse.getDocumentElement();
            if (root != null) {
                // fetch all the arrivals and add them to the list
                NodeList arrives = root.getElementsByTagName("Arrive");
                if (arrives != null && arrives.getLength() > 0) {
                    for (int i = 0; i < arrives.getLength(); ++i) {
                        RankedItem row = parseArrive((Element) arrives.item(i));
                        rows.add(row);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError(e.getMessage());
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return rows;
    }

    /**
     * Parses stop IDs from an XML document.
     *
     * @param xmlResponse the XML document to parse
     * @return the parsed stop IDs
     */
    private List<Integer> parseStopIds(Document xmlResponse) {
        List<Integer> rows = new ArrayList<>();
        try {
            Element root = xmlResponse.getDocumentElement();
            if (root != null) {
                // fetch all the stops and add them to the list
                NodeList stops = root.getElementsByTagName("Stop");
                if (stops != null && stops.getLength() > 0) {
                    for (int i = 0; i < stops.getLength(); ++i) {
                        int stopId = parseStopId((Element) stops.item(i));
                        rows.add(stopId);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logError(e.getMessage());
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return rows;
    }

    /**
     * Parses XML string into a DOM Document
     *
     * @param response XML string response
     * @return parsed Document or null
     *
     * @see DocumentBuilderFactory
     */
    private Document parseXml(String response)
    {
        Document xml = null;

        try
        {
            //create a document builder
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(response));
            //get the DOM representation
            xml = builder.parse(is);
        }
        catch(Exception e)
        {
            AppLog.logError(e.getMessage());
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            xml = null;
        }
        return xml;
    }

    /**
     * Parses a bus arrival row from a JSON object.
     *
     * @param json the JSON object
     * @return a RankedItem instance, or null if the object is null
     */
    private static RankedItem parseArriveJson(JSONObject json) {
        RankedItem row;
        if (json != null) {
            int idStop = json.optInt("stopId");
            String idLine = json.optString("lineId");
            String isHead = json.optString("isHead");
            String destiny = json.optString("destination");
            String idBus = json.optString("busId");
            String timeReal = NetworkUtils.formatTimeLeft(json.optInt("busTimeLeft"));
            String distReal = NetworkUtils.formatDistance(json.optInt("busDistance"));
            int positionXBus = StringUtils.stringToInt(json.optString("longitude"));
            int positionYBus = StringUtils.stringToInt(json.optString("latitude"));
            int positionTypeBus = json.optInt("busPositionType");
            row = new RankedItem(idStop, idLine, isHead, destiny, idBus,
                    timeReal, distReal, positionXBus, positionYBus,
                    positionTypeBus);
        } else {
            row = null;
        }
        return row;
    }

    /**
     * Parses the bus arrival rows from a JSON response.
     *
     * @param json the JSON response
     * @return the parsed arrival rows
     */
    public static List<RankedItem> parseArrivesJson(JSONObject json) {
        List<RankedItem> rows = new ArrayList<>();
        if (json != null) {
            JSONArray arrives = json.optJSONArray("arrives");
            if (arrives != null) {
                for (int i = 0; i < arrives.length(); i++) {
                    RankedItem row = parseArriveJson(arrives.optJSONObject(i));
                    if (row != null) {
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Fetches bus arrival data for the specified stop.
     *
     * @param stopId     stop identifier
     * @param line       line code
     * @param day        day parameter
     * @param listener   result callback
     */
    public void fetchArrives(int stopId, String line, String day,
                             final ResultCallback listener) {
        if (stopId != 0) {
            fetchArrivesWithStopLookup(stopId, "", "",
                    new ArrivesFallbackCallback(
                    BusArriveRepository.this, listener, stopId));
        } else {
            listener.onError("no data");
        }
    }

    /**
     * Fetches the incidents feed.
     *
     * @param listener callback for results
     */
    public void fetchIncidents(final ResultCallback listener) {
        BusApiClient.getInstance().requestWithAccountFallbacks(new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    StringQuad session = JsonParser.parseSession(result);
                    if (session != null && session.third != null
                            && !session.third.equals("")) {
                        BusApiClient.getInstance().fetchIncidents(session,
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        if (result != null && result instanceof JSONObject) {
                                            List<RssItem> incidents = JsonParser.parseNews(
                                                    (JSONObject) result);
                                            listener.onSuccess(incidents);
                                        } else {
                                            listener.onError(null);
                                        }
                                    }

                                    @Override
                                    public void onError(Object error) {
                                        listener.onError(null);
                                    }
                                });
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
        });
    }

    /**
     * Fetches nearby bus stops with the fallback data.
     *
     * @param context context
     * @param x longitude (the service's x)
     * @param y latitude (the service's y)
     * @param radius search radius in metres
     * @param line line code
     * @param day day code
     * @param listener callback for results
     *
     * @see StringUtils#joinIntegers(List)
     * @see #fetchNearbyStopsFromXml(Context, double, double, int, String, String, ResultCallback)
     * @see #fetchNearbyStops(Context, double, double, int, String, String, ResultCallback)
     */
    public void fetchNearbyStopsWithFallback(
            Context context, double x, double y,//gps coordinates
            int radius, String line, String day,//arrive data
            final ResultCallback listener) {
        fetchNearbyStops(context, x, y, radius, line, day,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            // fall back to a location query
                            fetchNearbyStopsFromXml(context,
                                    x, y,//gps coordinates
                                    radius, line, day, listener);
                        }
                    }

                    @Override
                    public void onError(Object error) {
                        // fall back to a location query
                        fetchNearbyStopsFromXml(context,
                                x, y,//gps coordinates
                                radius, line, day, listener);
                    }
                });
    }
    /**
     * Fetches nearby bus stops based on location (XML format).
     *
     * @param context app context
     * @param x longitude (the service's x)
     * @param y latitude (the service's y)
     * @param radius search radius in metres
     * @param line line code
     * @param day day code
     * @param listener callback for results
     *
     * @see BusApiClient#requestLocationData(double, double, int, String, String, ResultCallback)
     * @see #parseXml(String)
     */
    private void fetchNearbyStopsFromXml(final Context context,
                                         double x, double y,//gps coordinates
                                         int radius, String line, String day,
                                         final ResultCallback listener) {
        BusApiClient.getInstance().requestLocationData(
                x, y,//gps coordinates
                radius, line, day,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ArriveFormatter arriveFormatter = new ArriveFormatter();
                        List<RankedItem> rows = new ArrayList<>();
                        if (result != null && result instanceof String) {
                            String webResponse = (String) result;
                            Document xmlDoc = parseXml(webResponse);
                            if (xmlDoc != null) {
                                List<Integer> near = parseStopIds(xmlDoc);
                                List<ItemGroup> stops =
                                        arriveFormatter.format(context,
                                                StringUtils.joinIntegers(near));
                                listener.onSuccess(stops);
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
                });
    }

    /**
     * Fetches nearby bus stops.
     *
     * @param context context
     * @param x longitude (the service's x)
     * @param y latitude (the service's y)
     * @param radius search radius in metres
     * @param line optional line code
     * @param day optional day parameter
     * @param listener result callback
     *
     * @see BusApiClient#requestLocationDataForUser
     */
    private void fetchNearbyStops(
            final Context context,
            double x, double y,//gps coordinates
            int radius, String line, String day,//arrive data
            final ResultCallback listener) {
        BusApiClient.getInstance().requestWithAccountFallbacks(
                new StopsLoadCallback(this,
                        x, y,//gps coordinates
                        radius, line, day,//arrive data
                        listener, context));
    }

}
