/*
 * Reads the schedule rows of one line and direction from the lineschedule table into Schedule
 * objects through the shared BusDatabaseHelper singleton. Each call gets the database with
 * getReadableDatabase, which raises the helper's open counter, and ends with close, which lowers
 * it, so the two calls must stay paired.
 */
package dravinia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.model.Schedule;

public class LineScheduleRepository {

    /**
     * Matching uses LIKE, so it ignores ASCII case and any % or _ in idLine or direction acts as a
     * wildcard; rows come back ordered by minimunFrequency.
     */
    public ArrayList<Schedule> loadLineSchedules(Context context, String idLine, String direction) {

        BusDatabaseHelper busDatabaser = BusDatabaseHelper.getInstance(context);
        SQLiteDatabase db = busDatabaser.getReadableDatabase();

        ArrayList<Schedule> schedules = new ArrayList<Schedule>();

        // A null or empty line or direction skips the query and returns an empty list, while close
        // below still runs and keeps the counter balanced.
        if(db != null && idLine != null && !idLine.equals("") && direction != null && !direction.equals("")) {

            // Obtenemos los datos
            StringBuilder selectQuery = new StringBuilder();

            // Columnas a seleccionar
            selectQuery.append("SELECT ");
            selectQuery.append("idLine, ");
            selectQuery.append("dayType, ");
            selectQuery.append("direction, ");
            selectQuery.append("startTime, ");
            selectQuery.append("stopTime, ");
            selectQuery.append("minimunFrequency, ");
            selectQuery.append("maximumFrequency ");

            // Tabla
            selectQuery.append("FROM lineschedule ");

            // Condicion (valores enlazados como parametros)
            selectQuery.append("WHERE idline like ? and direction like ? ");

            // Orden de los resultados
            selectQuery.append("ORDER BY minimunFrequency ASC;");

            // Ejecutamos la consulta
            Cursor cursor = db.rawQuery(selectQuery.toString(), new String[]{idLine, direction});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Schedule m;
                    do {
                        m = new Schedule();
                        // Indexes 0 to 6 follow the column order of the SELECT above, so changing
                        // that list means changing these indexes.
                        m.idLine = cursor.getString(0);
                        m.dayType = cursor.getString(1);
                        m.direction = cursor.getString(2);
                        m.startTime = cursor.getString(3);
                        m.stopTime = cursor.getString(4);
                        m.minimumFrequency = cursor.getString(5);
                        m.maximumFrequency = cursor.getString(6);
                        schedules.add(m);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        }

        busDatabaser.close();

        return schedules;
    }
}
