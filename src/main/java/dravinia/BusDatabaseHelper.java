package dravinia;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.navigation.FavoriteStops;

/**
 * Base de datos local con las paradas, horarios de líneas y favoritos.
 */
public class BusDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 37;
    private static final String DATABASE_NAME = "PririBex.db";

    // Instancia unica del helper
    private static BusDatabaseHelper instance = null;
    private static File databaseFile;
    private final Context context;

    // Variables para saber si debemos inicializar (copiar) la base de datos o recuperar los favoritos
    private boolean created = false;
    private boolean upgraded = false;

    // Variable para saber cual era el estado de los favoritos antes de la actualizacion de la base de datos
    private List<String> favoriteStops;

    // Contador para evitar que se cierre la instancia hasta que haya todas las peticiones finalizadas
    private final AtomicInteger openCount = new AtomicInteger();

    private BusDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;

        // Forzamos la apertura para saber si debemos actualizar la base de datos
        SQLiteDatabase db = null;

        try {
            // Opening triggers onCreate or onUpgrade, which only set flags. The file work happens
            // below, after this connection is closed. This open is not a request, so it is not
            // counted.
            db = super.getReadableDatabase();

            if (db != null) {
                // Closed before the asset copy overwrites the database file underneath it.
                db.close();
            }

            // Definimos la ruta del fichero para la base de datos
            databaseFile = context.getDatabasePath(DATABASE_NAME);

            // Si debemos crear la base de datos copiamos el fichero de backup
            if (created) {
                // Also runs after an upgrade, since onUpgrade sets created. The favorites were
                // already read from the old file before it is replaced here.
                this.copyAssetDatabase();
            }

            // Si debemos actualizar la base de datos restauramos los favoritos
            if (upgraded) {
                // Runs after the copy, using the ids that onUpgrade captured from the old file.
                this.restoreFavorites();
            }

        } catch (SQLiteException e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    public static synchronized BusDatabaseHelper getInstance(Context context) {

        if (instance == null) {
            // The application context is kept so the singleton does not hold on to a shorter-lived
            // context.
            instance = new BusDatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Copiamos el fichero de backup desde la carpeta assets.
     */
    private void copyAssetDatabase() {

        InputStream in = null;
        OutputStream out = null;

        try {
            // Obtener acceso al fichero de backup
            AssetManager assetManager = context.getResources().getAssets();
            in = assetManager.open("PririBex.mp3");
            // Truncates and overwrites any existing file at the database path.
            out = new FileOutputStream(databaseFile);

            //transferir bytes del fichero de la db de entrada a la de salida
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

        } catch (IOException e) {
            // Se ignora el error de copia
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // Se ignora el error al cerrar
            }

            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // Se ignora el error al cerrar
            }
        }

        // Almacenamos la versión de la base de datos
        this.stampVersion();

        // Hemos terminado de copiar el fichero de la base de datos
        created = false;
    }

    /**
     * Restauramos los favoritos si ha habido actualizacion.
     */
    private void restoreFavorites() {
        // A null or empty list leaves the stored favorites untouched.
        if (favoriteStops != null && favoriteStops.size() > 0) {
            FavoriteStops.getInstance().setStopIds(favoriteStops);
        }
    }

    /**
     * Almacenar la version de la base de datos.
     */
    private void stampVersion() {

        SQLiteDatabase db = null;

        try {
            db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Stamping the version means the next open sees DATABASE_VERSION and does not call
            // onCreate or onUpgrade again for the copied file.
            db.execSQL("PRAGMA user_version = " + DATABASE_VERSION);
        } catch (SQLiteException e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    // Cada peticion incrementa el contador, tambien cuando reutiliza la conexion ya abierta
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        openCount.incrementAndGet();
        return db;
    }

    // Solo se cierra la base de datos cuando no quedan peticiones abiertas
    @Override
    public synchronized void close() {
        // Each request's close decrements the counter, and the connection is closed only when it
        // reaches zero.
        if (this.openCount.decrementAndGet() == 0) {
            super.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only sets the flag. The constructor replaces the new file with the asset after this
        // connection closes.
        created = true;
    }

    // Cuando se abre la base de datos se asegura el borrado en cascada
    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Only writable connections enable foreign keys, which the schema relies on for cascading
        // deletes.
        if (!db.isReadOnly()) {
            // Habilita las foreign key restrictions - borrado en cascada
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    // Carga la lista de favoritos
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Setting created makes an upgrade replace the whole file with the asset instead of
        // migrating it.
        created = true;
        upgraded = true;
        // Favorites must be read here, from the old file, because the constructor then overwrites
        // it with the asset copy.
        favoriteStops = new StopRepository().loadFavoriteStopIds(db);
    }
}
