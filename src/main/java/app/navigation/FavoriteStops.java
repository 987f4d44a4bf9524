package app.navigation;

import android.content.Context;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.priribex.util.JsonParser;
import app.priribex.util.StringUtils;
import app.codec.ColorPalette;
import app.codec.ColorPaletteImpl;
import app.codec.ColorPalettes;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteStops {
	private static FavoriteStops instance = null;

	private List<String> stopIds = null;
	private Hashtable<Integer,String> aliases = null;
	private Hashtable<Integer,String> colors = null;
	private final ColorPalette palette = new ColorPaletteImpl( "Rainbow", ColorPalettes.colors, 16 );
	private Context context = null;

	public void setContext(Context context)
	{
		getInstance().context = context;
	}

	public static FavoriteStops getInstance(){
		ensureInstance();
		return instance;
	}

	/**
	 * private constructor.
 	 */
	private FavoriteStops() {
	}

	/**
	 * ensure singleton instance exists
 	 */
	private static synchronized void ensureInstance() {
		if (instance == null) {
			instance = new FavoriteStops();
		}
	}

	/**
	 * Prevents cloning of the singleton instance.
	 *
	 * @throws CloneNotSupportedException always
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Checks if the stop ID is in the list of favorite stops.
	 *
	 * @param stopId - the stop ID
	 */
	public static boolean contains( String stopId ) {
		boolean isFavorite = false;
		if ( stopId != null && !stopId.equals("") ) {
			isFavorite = getStopIds().contains( stopId );
		}
		return isFavorite;
	}

	/**
	 * Adds the given stop ID to the list of favorite stops
	 *
	 * @param stopId - the stop ID
 	 */
	public static void add( String stopId ) {
		getStopIds().add( stopId );
		removeDuplicates();
		saveStopIds();
	}

	public static void addAt(String stopId, int position)
	{
		getStopIds().add( position, stopId );
		removeDuplicates();
		saveStopIds();
	}

	/**
	 * Removes the given stop ID from the list of favorite stops
	 *
	 * @param stopId - the stop ID
 	 */
	public static void remove( String stopId ) {
		if (stopId != null && !stopId.equals("")) {
			getStopIds().remove( stopId );
			saveStopIds();
		}
	}

	/**
	 * Returns the favorite stop IDs, loading them and their aliases and
	 * colors from the preferences on first use.
	 *
 	 */
	public static List<String> getStopIds() {
		if ( getInstance().stopIds == null ) {
			String stored = AppUtils.getPreference(getInstance().context,  "PririBex_StopsFavorites" );
			getInstance().stopIds = parseStopIds( stored );
		}
		if ( getInstance().aliases == null ) {
			String stored = AppUtils.getPreference(getInstance().context,  "PririBex_StopsFavoritesAlias" );
			getInstance().aliases = parseAliases( stored );
		}
		if ( getInstance().colors == null ) {
			String stored = AppUtils.getPreference(getInstance().context,  "PririBex_StopsFavoritesColors" );
			getInstance().colors = parseAliases( stored );
		}
		return getInstance().stopIds;
	}

	/**
	 * Sets the FavoriteStops
	 *
	 * @param data the stopIds
 	 */
	public void setStopIds( List<String> data ) {
		if (data != null && data.size() > 0) {
			getInstance().stopIds = new ArrayList<String>();
			for (String stopId : data) {
				getInstance().stopIds.add(stopId.trim());
			}
			saveStopIds();
		}
	}

	/**
	 * Parses a comma-separated list of stop IDs.
	 *
	 * @param favorites the comma-separated stop IDs
	 */
	private static List<String> parseStopIds( String favorites ) {
		List<String> stopIds = new ArrayList<String>();
		if ( favorites != null && !favorites.equals("") ) {
			String[] data = favorites.split(",");
			if ( data.length > 0 ) {
				for (int i = 0; i < data.length; i++ ) {
					String stopId = data[ i ].trim();
					if ( !stopId.equals("") ) {
						stopIds.add( stopId );
					}
				}
			}
		}
		return stopIds;
	}
	/**
	 * Parses a JSON map of stop IDs to values.
	 *
	 * @param favoriteAliases the JSON string
	 */
	private static Hashtable<Integer,String> parseAliases( String favoriteAliases ) {
		Hashtable<Integer,String> aliases = new Hashtable<Integer,String>();
		if ( favoriteAliases != null && !favoriteAliases.equals("") ) {
			aliases = JsonParser.parseAttributes( favoriteAliases );
		}
		return aliases;
	}

	/**
	 * Returns the favorite stop IDs as a comma-separated string.
	 *
 	 */
	public static String joinStopIds() {
		String result = getStopIds().toString().replace("[", "").replace("]", "");
		result = result.replace(", ", ",").replace(" ,", ",");
		return result;
	}

	private static String serializeAliases()
	{
		String result = "";
		JSONObject json = new JSONObject();

		if ( getInstance().aliases != null && !getInstance().aliases.equals("") ) {
			// iterate over the hashtable and add all entries with a non-zero key to the JSONObject
			Enumeration<Integer> keys = getInstance().aliases.keys();
			while ( keys.hasMoreElements() ) {
				int key = keys.nextElement();
				if ( key != 0 ) {
					try {
						String sKey = StringUtils.intToString(key);
						json.put(sKey, getInstance().aliases.get(key));
					} catch ( JSONException e ) {
						AppLog.logError( e.getMessage() );
					}
				}
			}
			// finish the JSON object and return the serialized string
			result = json.toString();
		}
		return result;
	}
	private static String serializeColors()
	{
		String result = "";
		JSONObject json = new JSONObject();

		if ( getInstance().colors != null && !getInstance().colors.equals("") ) {
			// iterate over the hashtable and add all entries with a non-zero key to the JSONObject
			Enumeration<Integer> keys = getInstance().colors.keys();
			while ( keys.hasMoreElements() ) {
				int key = keys.nextElement();
				if ( key != 0 ) {
					try {
						String sKey = StringUtils.intToString(key);
						json.put(sKey, getInstance().colors.get(key));
					} catch ( JSONException e ) {
						AppLog.logError( e.getMessage() );
					}
				}
			}
			// finish the JSON object and return the serialized string
			result = json.toString();
		}
		return result;
	}

	/**
	 * Save the favorite stops
	 */
	private static void saveStopIds() {
		String newIds = joinStopIds();
		AppUtils.setPreference( getInstance().context, "PririBex_StopsFavorites", newIds );
	}

	/**
	 * Save the favorite stop aliases
	 */
	private static void saveAliases() {
		String newAliases = serializeAliases();
		AppUtils.setPreference( getInstance().context, "PririBex_StopsFavoritesAlias", newAliases );
	}
	/**
	 * Save the favorite stop colors
	 */
	private static void saveColors() {
		String newColors = serializeColors();
		AppUtils.setPreference( getInstance().context, "PririBex_StopsFavoritesColors", newColors );
	}

	/**
	 * Removes the duplicates if they are available.
	 *
 	 */
	private static void removeDuplicates() {
		Set set = new HashSet();
		List<String> stopIds = getStopIds();
		if ( stopIds != null && stopIds.size() > 0 ) {
			Iterator stopIterator = stopIds.iterator();
			while ( stopIterator.hasNext() ) {
				Object element = stopIterator.next();
				if ( !set.add(element) )
					stopIterator.remove();
			}
		}
	}

	/**
	 * Removes all the favorite stops
	 */
	public static void clearAll() {
		getStopIds().clear();
		saveStopIds();
	}

	/**
	 * Returns the favorite stop ID at the given index, or null.
	 *
	 * @param idx - the index of the favorite stop
 	 */
	 public static String getAt(int idx) {
		String result = null;
		if ( getStopIds() != null && idx < getStopIds().size() ) {
				result = getStopIds().get(idx);
		}
		return result;
	}

	public static String getAlias(int stopId)
	{
		String alias = "";
		if (getInstance().aliases != null)
		{
			alias = getInstance().aliases.get(stopId);
		}

		return alias;
	}

	public static void setAlias(int stopId, String alias)
	{
		getStopIds();
		getInstance().aliases.put(stopId, alias);
		saveAliases();
	}
	public static void setColor(int stopId, String color)
	{
		getStopIds();
		getInstance().colors.put(stopId, color);
		saveColors();
	}

	public static String getColor(int stopId)
	{
		String color = "";
		if (getInstance().colors != null)
		{
			color = getInstance().colors.get(stopId);
		}

		return color;
	}

	public static int colorOf(String colorIndex)
	{
		int color = 0;
		if (getInstance().palette != null)
		{
			int index = 0;
			if (colorIndex != null && !colorIndex.equals("") && !colorIndex.equals("-1"))
			{
				index = StringUtils.stringToInt(colorIndex);
			}
			color = getInstance().palette.encode(index);
		}
		return color;
	}

	/**
	 * getPalette returns the palette of the favourites' colours
	 *
	 * @return the palette, or null if none is set
	 */
	public static ColorPalette getPalette()
	{
		ColorPalette palette = null;
		if (getInstance().palette != null) {
			palette = getInstance().palette;
		}
		return palette;
	}
}
