/*
 * SQLite helper for the download history table. insertDownload appends a row with title, path,
 * size and an optional thumbnail stored as PNG bytes, and getDownloads returns all rows newest
 * first for HistoryFragment.
 */
package videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** The finished downloads that History lists. */
public class DownloadHistoryDatabase extends SQLiteOpenHelper {

    public DownloadHistoryDatabase(Context context) {
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is _id, title, path, size, thumbnail, which the test's getString(1),
        // getString(2) and getLong(3) rely on; AUTOINCREMENT keeps ids rising, so ordering by _id
        // follows insertion order.
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, path TEXT, size INTEGER, thumbnail BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertDownload(String title, String path, long size, Bitmap thumbnail) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("path", path);
        values.put("size", size);
        // Without a bitmap the column stays NULL, which History shows as the download icon.
        if (thumbnail != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored; a 4 by 4 test bitmap becomes a
            // small byte array that BitmapFactory decodes back.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
            values.put("thumbnail", png.toByteArray());
        }
        getWritableDatabase().insert("downloads", null, values);
    }

    public Cursor getDownloads() {
        // Returns every column, ordered by _id descending; the caller owns the cursor and must
        // close it or hand it to an adapter.
        return getReadableDatabase().query("downloads", null, null, null, null, null, "_id DESC");
    }
}
