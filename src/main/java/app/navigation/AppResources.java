package app.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;

import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.priribex.util.JsonParser;
import app.model.Download;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * AppResources provides access to application resources including colors, drawables, strings, and fonts.
 */
public class AppResources {

    private static AppResources instance = null;

    private Context context = null;

    private List<Download> menuEntries = null;

    private HashMap<String, Typeface> fontCache = null;

    /**
     * Private constructor enforces singleton pattern.
     * Use {@link #getInstance()} to obtain the instance.
     */
    private AppResources() {
    }

    /**
     * Ensures the singleton instance exists (lazy initialization).
     * Uses synchronized to avoid creating multiple uninitialized instances
     * in multiple threads.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new AppResources();
        }
    }

    /**
     * Returns the singleton instance of AppResources.
     *
     * @return the singleton AppResources instance
     */
    public static AppResources getInstance() {
        ensureInstance();
        return instance;
    }

    /**
     * Loads the line data from the menu JSON.
     *
     * @see JsonParser#loadMenuJson(Context)
     */
    private void loadMenu() {
        String strJson = JsonParser.loadMenuJson(getInstance().context);
        if (strJson != null && !strJson.equals("")) {
            getInstance().menuEntries = JsonParser.parseMenu(strJson);//creates rows from string
        }
    }

    /**
     * Gets a color resource by its resource ID.
     *
     * @param colorId the resource ID of the color
     * @return the color integer value (ARGB), or 0 if resources are unavailable
     */
    public int getColorRes(int colorId) {
        int colorValue = 0;
        if (getInstance().context != null && getInstance().context.getResources() != null) {
            colorValue = getInstance().context.getResources().getColor(colorId);
        }
        return colorValue;
    }

    /**
     * Gets a drawable resource by its resource ID.
     *
     * @param drawableId the resource ID of the drawable
     * @return the drawable, or null if resources are unavailable
     */
    public Drawable getDrawableRes(int drawableId) {
        Drawable drawable = null;
        if (getInstance().context != null && getInstance().context.getResources() != null) {
            drawable = getInstance().context.getResources().getDrawable(drawableId);
        }
        return drawable;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Gets a drawable resource by its name.
     * <p>
     * This is useful when icon names come from database or JSON data.
     * For better performance with hardcoded values, use {@link #getDrawableRes(int)}.
     *
     * @param iconName the drawable resource name (without extension)
     * @return the drawable, or null if not found
     * @see AppUtils#getResourceId(String, String, Context)
     */
    public Drawable getDrawableByName(final String iconName) {
        Drawable drawable = null;
        if (getInstance().context != null && getInstance().context.getResources() != null) {
            int resourceId = AppUtils.getResourceId(iconName, "drawable", getInstance().context);
            if (resourceId != 0) {
                drawable = getInstance().context.getResources().getDrawable(resourceId);
            }
        }
        return drawable;
    }

    /**
     * Returns the list of menu entries.
     *
     * @return list of Download objects representing the menu entries
     */
    public List<Download> getMenuEntries() {
        return getInstance().menuEntries;
    }

    /**
     * Finds the index of a menu entry by its action.
     * <p>
     * This is a linear search through the menu entries.
     *
     * @param action the action to search for
     * @return the index of the entry, or -1 if not found
     * @see Download
     */
    public int indexOfMenuAction(String action) {
        List<Download> entries = getMenuEntries();
        Download entry = null;
        for (int index = 0; entries != null && index < entries.size(); ++index) {
            entry = entries.get(index);
            if (entry != null && entry.action.equals(action)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Gets a string resource by its name.
     * <p>
     * This is useful when string names come from database or JSON data.
     *
     * @param strName the string resource name (without extension)
     * @return the string, or empty string if not found
     * @see AppUtils#getResourceId(String, String, Context)
     */
    public String getStringByName(final String strName) {
        String result = "";
        if (getInstance().context != null) {
            int stringId = AppUtils.getResourceId(strName, "string", getInstance().context);
            if (stringId != 0) {
                result = getInstance().context.getResources().getString(stringId);
            }
        }
        return result;
    }

    /**
     * Gets or loads a font, using caching for performance.
     * <p>
     * If the font is not in cache, it will be loaded from assets and cached.
     * The cache is automatically initialized on first use.
     *
     * @param fontName the font filename (without .ttf extension)
     * @return the typeface, or null if loading fails
     * @see Typeface#createFromAsset(android.content.res.AssetManager, String)
     */
    public Typeface getFont(String fontName) {
        if (getInstance().fontCache == null) {
            getInstance().fontCache = new HashMap<String, Typeface>();
        }
        Typeface myTypeface = getInstance().fontCache.get(fontName);
        if (myTypeface == null) {
            try {
                myTypeface = Typeface.createFromAsset(getInstance().context.getAssets(), "fonts/" + fontName + ".ttf");
                if (myTypeface != null) {
                    getInstance().fontCache.put(fontName, myTypeface);
                }
            } catch (Exception e) {
                AppLog.logError(e.getMessage());
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        }
        return myTypeface;
    }

    /**
     * Initializes the AppResources with a context.
     * <p>
     * This must be called before using any resource methods.
     * It loads the line configuration and initializes the font cache.
     *
     * @param context the application context
     */
    public void init(Context context) {
        getInstance().context = context;
        getInstance().loadMenu();
        getInstance().fontCache = new HashMap<String, Typeface>();
    }
}
