/*
 * Converts JSON text and org.json objects from the network or raw resources into the app's models.
 * It handles numbered attribute tables, a nested menu, news items, bus arrivals, stop lines, stop
 * id lists and session data. Every parser returns an empty collection, an empty string or null
 * instead of throwing when input is missing or malformed, and logs the error. Menu parsing is
 * recursive: parseMenu starts parseMenuLevel, which adds each node through addMenuItem and then
 * descends into that node's children. parseLabel, parseParams and parseArrival/parseLine are
 * per-node helpers used by the public methods.
 */
package app.priribex.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Download;
import app.model.RankedItem;
import app.model.RssItem;
import app.model.StringQuad;

public class JsonParser {

	/**
	 * Input {"12":" Red ","x":"y"} gives {12:"Red"}. "x" does not parse as an integer, so it is
	 * dropped, and "Red" is trimmed. Empty or invalid JSON gives an empty table.
	 */
	public static Hashtable<Integer, String> parseAttributes(String stringJson) {
		Hashtable<Integer, String> attributes = new Hashtable<Integer, String>();
		if (stringJson != null && stringJson.length() > 0) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(stringJson);
				if (jsonObj.length() > 0) {
					attributes = collectAttributes(jsonObj, "", true);
				}
			} catch (JSONException e) {
				AppLog.logError(e.getMessage());
			}
		}
		return attributes;
	}

	private static Hashtable<Integer, String> collectAttributes(JSONObject obj,
		String defaultValue, boolean trimValues) {

		Hashtable<Integer, String> result = new Hashtable<Integer, String>();

		if (obj != null) {
			String id;
			Iterator<String> iterator= obj.keys();
			while(iterator.hasNext()){
				id = iterator.next();
				try {
					int idValue = StringUtils.stringToInt(id);
					// stringToInt returns 0 for keys that are not numbers, so a key written as "0"
					// is dropped too.
					if(idValue != 0) {
						String value = (trimValues == true ? obj.optString(id, defaultValue).trim()
							: obj.optString(id, defaultValue));
						result.put(idValue, value);
					}
				} catch(Exception e) {
					AppLog.logError("getAllAttributes: Parsing Error in node");
					// Errors on one key are logged to Crashlytics and the loop moves on to the
					// next key.
					FirebaseCrashlytics.getInstance().log(e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * One menu node is stored in a Download, its level being the depth and its payload the params.
	 * Returns the node's "children", or null when absent.
	 */
	private static JSONArray addMenuItem(List<Download> menus, JSONObject obj, int level) {

		JSONArray items = null;
		if(obj != null) {
			Download menu = new Download();
			menu.label = parseLabel(obj);
			menu.icon = obj.optString("icon", "");
			menu.action = obj.optString("action", "");
			menu.level = level;
			// The payload is null when the node has no "params" or an empty array.
			menu.payload = parseParams(obj);
			menu.selectable = obj.optBoolean("selectable", false);
			menu.clickable = obj.optBoolean("clickable", false);
			items = obj.optJSONArray("children");
			// The node is added before its children are parsed, so the flat list keeps
			// parent-before-child outline order.
			menus.add(menu);
		}
		return items;
	}

	private static Object[] parseParams(JSONObject obj) {
		if(obj != null) {
			JSONArray params = obj.optJSONArray("params");
			if(params != null && params.length() > 0) {
				Object[] tempParams = new Object[params.length()];
				for (int x = 0;  x < params.length(); x++) {
					// Every param is stored as a string, whatever its JSON type.
					tempParams[x] = params.optString(x, "");
				}
				return tempParams;
			}
		}
		return null;
	}

	private static String parseLabel(JSONObject obj) {
		String deviceLang = AppUtils.getDeviceLanguage();
		String label = "";

		if(obj != null && deviceLang != null && !deviceLang.equals("")){
			// A device language of "es" looks up "label-es" first. For
			// {"label":"Lines","label-es":"Lineas"} it returns "Lineas", and without "label-es" it
			// returns "Lines".
			String valueByLang = obj.optString("label-" + deviceLang, "");
			if(valueByLang != null && valueByLang.equals("")) {
				label = obj.optString("label", "");
			} else {
				label = valueByLang;
			}
		}

		return label;
	}

	private static void parseMenuLevel(List<Download> menus, JSONArray items, int level) {
		// After this increment, the items of this array get level - 1 and their children get the
		// increased level. Top-level nodes start at 0 and each nesting step adds 1.
		level++;
		if(items != null && items.length() > 0) {
			JSONArray children;
			for(int z = 0; z < items.length(); z++) {
				try {
					// A bad item is logged and skipped, and its siblings are still parsed.
					children = addMenuItem(menus, items.getJSONObject(z), level - 1);
					if(children != null && children.length() > 0){
						parseMenuLevel(menus, children, level);
					}
				} catch (JSONException e) {
					AppLog.logError(e.getMessage());
				}
			}
		}
	}

	public static List<Download> parseMenu(String rawMenu) {
		List<Download> menus = new ArrayList<>();
		if (rawMenu != null && rawMenu.length() > 0) {
			try {
				parseMenuLevel(menus, new JSONArray(rawMenu), 0);
			} catch (JSONException e) {
				AppLog.logError(e.getMessage());
			}
		}
		return menus;
	}

	public static List<RssItem> parseNews(JSONObject jsonObj) {

		String tag;
		List<RssItem> news = new ArrayList<>();

		if (jsonObj != null) {
			JSONArray feeds = jsonObj.optJSONArray("data");
			if (feeds != null && feeds.length() > 0) {
				// Only the first feed in "data" is read; any later feeds are ignored.
				JSONObject feed = feeds.optJSONObject(0);
				if (feed != null) {
					JSONArray items = feed.optJSONArray("item");
					if (items != null && items.length() > 0) {
						for (int n = 0; n < items.length(); n++) {
							JSONObject unit = items.optJSONObject(n);
							if (unit != null) {
								RssItem rssItem = new RssItem();
								rssItem.title = unit.optString("title");
								rssItem.link = unit.optString("link");
								try {
									String tempDate = unit.optString("rssfinaldate");
									// Dates use the pattern day/month/year with a 24-hour clock,
									// in the device's default time zone. A missing or unparsable
									// value becomes the current time.
									rssItem.pubDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(tempDate);
								} catch (ParseException e) {
									rssItem.pubDate = new Date();
								}
								rssItem.description = unit.optString("description");
								rssItem.content = unit.optString("content");

								// Both validity dates share one try block, so if either fails to
								// parse, both become the current time.
								try {
									String tempDateFrom = unit.optString("rssAfectaDesde");
									rssItem.afectaDesde = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(tempDateFrom);
									String tempDateTo = unit.optString("rssAfectaHasta");
									rssItem.afectaHasta = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(tempDateTo);
								} catch (ParseException e) {
									rssItem.afectaDesde = new Date();
									rssItem.afectaHasta = new Date();
								}

								rssItem.categories = new ArrayList<>();

								JSONArray subItems = unit.optJSONArray("category");
								if (subItems != null && subItems.length() > 0) {
									if (subItems.length() > 0) {
										for (int i = 0; i < subItems.length(); i++) {
											tag = subItems.optString(i);
											rssItem.categories.add(tag);
										}
									}
								} else {
									// Without a category array, the single "category" value is
									// used. If that field is absent too, the list holds one empty
									// string.
									rssItem.categories.add(unit.optString("category"));
								}
								news.add(rssItem);
							}
						}
					}
				}
			}
		}
		return news;
	}

	private static RankedItem parseArrival(JSONObject obj) {

		RankedItem arrival = null;
		double longitude;
		double latitude;

		if (obj != null) {
			int stopId = obj.optInt("stop");
			String line = obj.optString("line");
			String isHead = obj.optString("isHead");
			// The destination is uppercased, and defaults to "" when absent.
			String destination = obj.optString("destination", "").toUpperCase();
			String bus = obj.optString("bus");
			String estimateArrive = NetworkUtils.formatTimeLeft(obj.optInt("estimateArrive"));
			String distance = NetworkUtils.formatDistance(obj.optInt("DistanceBus"));
			int positionType = obj.optInt("positionTypeBus");

			//Params for Map
			latitude = obj.optDouble("latitude");
			longitude = obj.optDouble("longitude");

			JSONObject geometry = obj.optJSONObject("geometry");
			if (geometry != null) {
				JSONArray coordinates = geometry.optJSONArray("coordinates");
				// Coordinates come in longitude, latitude order, and override the flat fields only
				// when exactly two values are present.
				if (coordinates != null && coordinates.length() == 2) {
					longitude = coordinates.optDouble(0);
					latitude = coordinates.optDouble(1);
				}
			}

			arrival = new RankedItem(stopId, line, isHead, destination, bus, estimateArrive, distance,
				longitude, latitude, positionType);
		}
		return arrival;
	}

	public static List<RankedItem> parseArrivals(JSONObject obj) {
		List<RankedItem> list = new ArrayList<RankedItem>();
		if (obj != null) {
			JSONArray lines = obj.optJSONArray("data");
			if (lines != null) {
				JSONArray arrivals;
				JSONObject item;
				for (int x = 0; x < lines.length(); x++) {
					item = lines.optJSONObject(x);
					if(item != null) {
						// The "Arrive" arrays of all entries in "data" are flattened into one
						// list, in order.
						arrivals = item.optJSONArray("Arrive");
						if (arrivals != null && lines.length() > 0) {
							for (int y = 0; y < arrivals.length(); y++) {
								RankedItem anArrival = parseArrival(arrivals.optJSONObject(y));
								if (anArrival != null) {
									list.add(anArrival);
								}
							}
						}
					}
				}
			}
		}
		return list;
	}

	public static String loadMenuJson(Context context) {
		if (context != null) {
			// The menu comes from a raw resource named "menu"; "" means no such resource exists.
			int id = AppUtils.getResourceId("menu", "raw", context);
			if(id != 0) {
				return JsonParser.readRawResource(context.getResources(), id);
			}
		}
		return "";
	}

	public static String readRawResource(Resources res, int id){

		Writer writer = new StringWriter();
		// The resource is read in chunks of up to 1024 characters into an in-memory string.
		char[] buffer = new char[1024];

		InputStream inputStream = res.openRawResource(id);

		try {
			Reader reader = new BufferedReader(
				new InputStreamReader(inputStream, StandardCharsets.ISO_8859_1));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			inputStream.close();
		} catch (UnsupportedEncodingException e) {
			AppLog.logError(e.getMessage());
		} catch (IOException e) {
			AppLog.logError(e.getMessage());
		}
		// On an IOException the text read so far is still returned.
		return writer.toString();
	}

	private static RankedItem parseLine(final String stopId, JSONObject obj) {
		RankedItem item = null;
		if (obj != null) {
			String lineNumber = obj.optString("lineNumber");
			String lineBound  = obj.optString("lineBound");
			String lineDest	= obj.optString("platform");
			String waitTime   = obj.optString("waitTime");
			boolean isNightLine = obj.optBoolean("isNightLine");
			// Stop lines carry no distance, so it stays empty and the coordinates and position
			// type are 0.
			String distance = "";


			if(waitTime != null && !waitTime.equals("")) {
				// "mins" is removed before " min" and "min", so "5 mins" becomes "5" and "12 min"
				// becomes "12". ">>>" and "<<<" both become "<<".
				waitTime = waitTime
					.replace(">>>", "<<")
					.replace("<<<", "<<")
					.replace("mins", "")
					.replace(" min", "")
					.replace("min", "").trim();
			}

			if(lineBound != null && !lineBound.equals("")) {
				// Accented sequences are replaced before uppercasing, so the destination is plain
				// uppercase ASCII wherever the replacement table matched.
				lineBound = StringUtils.removeAccents(lineBound).toUpperCase();
			}

			// The line number is passed both as the line and as the bus field. A "stopName" that
			// is not a number becomes stop 0.
			item = new RankedItem(StringUtils.stringToInt(stopId), lineNumber, "",
				lineBound, lineNumber, waitTime, distance, 0, 0, 0);
		}
		return item;
	}

	public static List<RankedItem> parseLines(JSONObject jsonObj) {
		List<RankedItem> list = new ArrayList<RankedItem>();
		if (jsonObj != null) {
			JSONArray lines = jsonObj.optJSONArray("lines");
			String stopId = jsonObj.optString("stopName");
			if (lines != null) {
				for (int x = 0; x < lines.length(); x++) {
					RankedItem aLine = parseLine(
						stopId,
						lines.optJSONObject(x));
					if (aLine != null) {
						list.add(aLine);
					}
				}
			}
		}
		return list;
	}

	public static List<Integer> parseStopIds(JSONObject jsonObj) {
		List<Integer> stopIds = new ArrayList<Integer>();
		if (jsonObj != null) {
			JSONArray feeds = jsonObj.optJSONArray("data");
			if (feeds != null && feeds.length() > 0) {
				JSONObject feed = feeds.optJSONObject(0);
				if (feed != null) {
					JSONArray stops = feed.optJSONArray("stops");
					if (stops != null && stops.length() > 0) {
						for (int n = 0; n < stops.length(); n++) {
							JSONObject item = stops.optJSONObject(n);
							if (item != null) {
								// Entries with a missing or zero "stop" are skipped.
								int stopId = item.optInt("stop", 0);
								if (stopId != 0) {
									stopIds.add(stopId);
								}
							}
						}
					}
				}
			}
		}
		return stopIds;
	}

	public static StringQuad parseSession(Object result) {

		StringQuad s = null;

		if (result != null) {

			if(result instanceof StringQuad) {
				// A StringQuad passed in is returned as it is, so callers can pass either a parsed
				// result or raw JSON.
				return (StringQuad)result;
			}

			if(result instanceof JSONObject) {

				JSONObject sessionObj = (JSONObject) result;

				JSONArray feeds = sessionObj.optJSONArray("data");
				if (feeds != null && feeds.length() > 0) {
					// The code and description come from the top level. The token and user id come
					// from the last non-null entry of "data", since each entry overwrites the ones
					// before it. Without "data" the result is null.
					s = new StringQuad();
					s.first = sessionObj.optString("code", "");
					s.second = sessionObj.optString("description", "");
					JSONObject feed;
					for (int n = 0; n < feeds.length(); n++) {
						feed = feeds.optJSONObject(n);
						if (feed != null) {
							s.third = feed.optString("accessToken");
							s.fourth = feed.optString("idUser");
						}
					}
				}
			}
		}
		return s;
	}
}
