/*
 * Reads stops from the bus database: favorite stop ids in their saved order, full stop records by
 * id with their lines, and a text search over stop numbers and names. loadFavoriteStopIds works on
 * a database the caller already holds open and is called from BusDatabaseHelper.onUpgrade. The
 * other two methods open the database through the BusDatabaseHelper singleton and call close at
 * the end to balance its open counter. searchStops hands the ids it finds to ArriveFormatter, and
 * loadStopsById builds each stop's line list through LineRepository.
 */
package dravinia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.priribex.util.AppLog;
import app.model.ItemGroup;

public class StopRepository {

    /**
     * Any exception during the query is logged to AppLog and Crashlytics, and the ids read before
     * it are still returned; a null database gives an empty list.
     */
    public List<String> loadFavoriteStopIds(SQLiteDatabase database) {

        final List<String> stopIds = new ArrayList<>();

        try {

            if(database != null) {

                // Obtenemos los datos
                StringBuilder selectQuery = new StringBuilder();

                // Columnas a seleccionar
                selectQuery.append("select ");
                selectQuery.append("idStop ");

                // Tabla
                selectQuery.append("from favoritestop ");

                // Condicion
                selectQuery.append("order by position asc;");

                // Ejecutamos la consulta
                Cursor cursor = database.rawQuery(selectQuery.toString(), null);

                if ((cursor != null) && (cursor.moveToFirst())) {
                    do {
                        stopIds.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }

                cursor.close();

            }

        } catch (Exception e) {
            // Parada no recuperada de la base de datos
            AppLog.logError("No es posible recuperar los favoritos");
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        return stopIds;

    }

    /**
     * stopIds is a comma-separated list whose items may be single-quoted SQL literals; the result
     * maps each stop id, as text, to its record.
     */
    public Hashtable<String, ItemGroup> loadStopsById(Context context, String stopIds) {

        BusDatabaseHelper busDatabaser = BusDatabaseHelper.getInstance(context);
        LineRepository lineRepository = new LineRepository();

        SQLiteDatabase db = busDatabaser.getReadableDatabase();

        Hashtable<String, ItemGroup> stops = new Hashtable<String, ItemGroup>();

        if(db != null) {

            // Obtenemos los datos
            StringBuilder selectQuery = new StringBuilder();

            // Columnas a seleccionar
            selectQuery.append("SELECT ");
            selectQuery.append("s.idStop, ");
            selectQuery.append("s.pmv, ");
            selectQuery.append("s.name, ");
            selectQuery.append("s.postalAdress, ");
            selectQuery.append("s.coordinateX, ");
            selectQuery.append("s.coordinateY, ");
            selectQuery.append("s.lines ");

            // Tabla
            selectQuery.append("FROM stop s ");

            // Condicion (valores enlazados como parametros)
            List<String> ids = splitStopIds(stopIds);
            // One ? per parsed id keeps the values bound rather than pasted into the SQL; for
            // "'12', '34'" the clause is IN (?, ?) with the arguments 12 and 34.
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) {
                    placeholders.append(", ");
                }
                placeholders.append("?");
            }
            selectQuery.append("WHERE s.idStop in (" + placeholders + ");");

            // Ejecutamos la consulta
            Cursor cursor = db.rawQuery(selectQuery.toString(), ids.toArray(new String[0]));

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ItemGroup m;
                    do {
                        m = new ItemGroup();
                        m.stopId = cursor.getInt(0);
                        m.key = cursor.getString(1);
                        m.label = cursor.getString(2);
                        m.address = cursor.getString(3);
                        m.x = cursor.getDouble(4);
                        m.y = cursor.getDouble(5);
                        m.tag = cursor.getString(6);
                        // The stop's lines field is parsed by LinesParser and resolved through
                        // LineRepository, so there is one lookup for each row.
                        m.entries = lineRepository.loadLines(context, LinesParser.parse(m.tag));
                        stops.put(String.valueOf(m.stopId), m);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        }

        busDatabaser.close();

        return stops;
    }

    /**
     * The stops whose number is the text or whose name contains it, ignoring case and accents,
     * ordered by name.
     */
    public ArrayList<ItemGroup> searchStops(Context context, String text) {

        BusDatabaseHelper busDatabaser = BusDatabaseHelper.getInstance(context);
        SQLiteDatabase db = busDatabaser.getReadableDatabase();

        List<String> ids = new ArrayList<>();

        if (db != null) {
            // The text is passed through normalize so it can be compared with searchName; a stop
            // qualifies if its id equals the text or its searchName contains it.
            String search = LineRepository.normalize(text);
            Cursor cursor = db.rawQuery("SELECT idStop FROM stop WHERE CAST(idStop AS TEXT) = ? OR searchName LIKE ? ORDER BY searchName;",
                    new String[]{search, "%" + search + "%"});
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
            cursor.close();
        }

        busDatabaser.close();

        // The ids are joined as "1, 2" and passed to ArriveFormatter.format, which builds the
        // returned list.
        return new ArriveFormatter().format(context, android.text.TextUtils.join(", ", ids));
    }

    /**
     * Splits on commas, trims each item, strips one pair of surrounding single quotes, turns
     * doubled quotes back into one and drops empty items. For example, " '12', 'a''b' ,, 7" gives
     * 12, a'b and 7; a lone "'" is shorter than two characters and is kept as it is, and null
     * gives an empty list.
     */
    private static List<String> splitStopIds(String stopIds) {
        List<String> ids = new ArrayList<>();
        if (stopIds != null) {
            for (String part : stopIds.split(",")) {
                String id = part.trim();
                if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                    id = id.substring(1, id.length() - 1).replace("''", "'");
                }
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }
}
