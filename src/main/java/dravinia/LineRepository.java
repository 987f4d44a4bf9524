package dravinia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import app.model.ItemGroup;
import app.model.LabelInfo;
import app.model.LineItem;

/**
 * Lines of the local database: by id, by kind, all of them, by search text, plus a line's
 * directions and the ordered stops of one direction.
 */
public class LineRepository {

    private static final String LINE_COLUMNS = "SELECT idLine, label, kind, headerA, headerB FROM line ";

    /**
     * The lines with the given ids (as LinesParser gives them), in the lines' own order.
     */
    public ArrayList<LineItem> loadLines(Context context, List<String> lineIds) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < lineIds.size(); i++) {
            placeholders.append(i > 0 ? ", ?" : "?");
        }
        return queryLines(context, LINE_COLUMNS + "WHERE idLine IN (" + placeholders + ") ORDER BY position;",
                lineIds.toArray(new String[0]));
    }

    /**
     * The lines of one kind: "110" urban, "320" night, "***" other.
     */
    public ArrayList<LineItem> loadLinesByType(Context context, String type) {
        return queryLines(context, LINE_COLUMNS + "WHERE kind = ? ORDER BY position;", new String[]{type});
    }

    /**
     * Every line, grouped by kind (urban, night, other) and then in the lines' own order.
     */
    public ArrayList<LineItem> loadAllLines(Context context) {
        return queryLines(context, LINE_COLUMNS
                + "ORDER BY CASE kind WHEN '110' THEN 0 WHEN '320' THEN 1 ELSE 2 END, position;", new String[0]);
    }

    /**
     * The lines whose number or terminals contain the text, ignoring case and accents.
     */
    public ArrayList<LineItem> searchLines(Context context, String text) {
        return queryLines(context, LINE_COLUMNS + "WHERE searchName LIKE ? ORDER BY position;",
                new String[]{"%" + normalize(text) + "%"});
    }

    /**
     * The two directions of a line: label is the direction ("1", "2"), value its destination
     * and extra the line's number.
     */
    public ArrayList<LabelInfo> loadDirections(LineItem line) {
        ArrayList<LabelInfo> directions = new ArrayList<LabelInfo>();
        directions.add(new LabelInfo("1", line.endStop, line.number));
        directions.add(new LabelInfo("2", line.startStop, line.number));
        return directions;
    }

    /**
     * The stops of a line in one direction, in route order.
     */
    public ArrayList<ItemGroup> loadLineStops(Context context, String idLine, String direction) {
        ArrayList<String> stopIds = new ArrayList<String>();

        BusDatabaseHelper busDatabaser = BusDatabaseHelper.getInstance(context);
        SQLiteDatabase db = busDatabaser.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT idStop FROM linestop WHERE idLine = ? AND direction = ? ORDER BY position;",
                    new String[]{idLine, direction});
            while (cursor.moveToNext()) {
                stopIds.add(cursor.getString(0));
            }
            cursor.close();
        }
        busDatabaser.close();

        return new ArriveFormatter().format(context, android.text.TextUtils.join(", ", stopIds));
    }

    /**
     * Lower case without accents, as the searchName columns are stored.
     */
    static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private ArrayList<LineItem> queryLines(Context context, String sql, String[] args) {
        ArrayList<LineItem> lines = new ArrayList<LineItem>();

        BusDatabaseHelper busDatabaser = BusDatabaseHelper.getInstance(context);
        SQLiteDatabase db = busDatabaser.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                LineItem line = new LineItem();
                line.code = cursor.getString(0);
                line.label = cursor.getString(1);
                line.name = line.label.toUpperCase();
                line.value = line.label;
                line.number = line.label;
                line.type = cursor.getString(2);
                line.from = cursor.getString(3);
                line.startStop = line.from;
                line.to = cursor.getString(4);
                line.endStop = line.to;
                lines.add(line);
            }
            cursor.close();
        }
        busDatabaser.close();

        return lines;
    }
}
