/*
 * Stores the remote config in one SQLite table, keyed by an id the caller chooses, and rebuilds an
 * AppConfig from it. getCount and clear let a caller decide between insert and update. insert
 * takes its id from ConfigResponse.setId, update targets an explicit id, and getConfig reads only
 * id 1, so the stored row must use id 1 to be seen.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the remote config in the SQLite table config; the app reads row 1.
 */
public class ConfigRepository extends SQLiteOpenHelper {

    public ConfigRepository(Context context) {
        // Database file config.db at schema version 1; onCreate runs only when that file does not
        // exist yet.
        super(context, "config.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so a row carries whatever id
        // insert is given; the four columns, in this order, are also what the test's positional
        // INSERT fills.
        db.execSQL("CREATE TABLE config (id INTEGER PRIMARY KEY, publisherId TEXT, adsEnabled TEXT, adNetwork TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns this same helper, so callers that expect a DAO accessor use the helper's own
     * methods.
     */
    public ConfigRepository configDao() {
        return this;
    }

    /**
     * Counts every row, whatever its id.
     */
    public long getCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "config");
    }

    public void clear() {
        getWritableDatabase().delete("config", null, null);
    }

    /**
     * The id column comes from response.getId(), which stays 0 unless setId was called; inserting
     * an id that already exists makes SQLiteDatabase.insert fail and return -1 instead of
     * throwing.
     */
    public void insert(ConfigResponse response) {
        ContentValues values = toValues(response.getData());
        values.put("id", response.getId());
        getWritableDatabase().insert("config", null, values);
    }

    /**
     * Rewrites only the three data columns of the row with this id; when no row has that id,
     * nothing changes.
     */
    public void update(ConfigResponse response, long id) {
        getWritableDatabase().update("config", toValues(response.getData()), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Row 1, or null before the first config has been stored. */
    public AppConfig getConfig() {
        // The cursor is closed by try-with-resources whichever branch returns; the columns come
        // back in the order listed, hence indexes 0 to 2.
        try (Cursor c = getReadableDatabase().query("config", new String[]{"publisherId", "adsEnabled", "adNetwork"}, "id = ?", new String[]{"1"}, null, null, null)) {
            return c.moveToFirst() ? new AppConfig(c.getString(0), c.getString(1), c.getString(2)) : null;
        }
    }

    /**
     * Maps the AppConfig getters to column names; insert and update share it, so both always write
     * the same columns.
     */
    private static ContentValues toValues(AppConfig config) {
        ContentValues values = new ContentValues();
        values.put("publisherId", config.getPublisherId());
        values.put("adsEnabled", config.getAdsEnabled());
        values.put("adNetwork", config.getAdNetwork());
        return values;
    }
}
