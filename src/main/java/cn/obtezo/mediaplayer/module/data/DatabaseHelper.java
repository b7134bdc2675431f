/*
 * Opens the app's SQLite database through SQLiteOpenHelper at schema version 1 and, on first
 * creation, builds the tracks table that DBUtil reads and writes plus a files table.
 */
package cn.obtezo.mediaplayer.module.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used by the two-argument constructor that DBUtil calls.
     */
    private static final int VERSION = 1;

    public DatabaseHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d("zzzz", "SQLiteDatabase:onCreate");
        // Column names must match DBUtil.columns and the keys in getSongsValues; the table has no
        // primary key or unique constraint.
        sqLiteDatabase.execSQL("create table tracks(filePath TEXT, trackName TEXT, " +
                "albumName TEXT, artistName TEXT, parentPath TEXT, " +
                "pinyinName TEXT, pinyinName_simple TEXT, pinyinName_artist TEXT, " +
                "pinyinName_album TEXT, bitrate INTEGER, size INTEGER, " +
                "duration INTEGER, extName TEXT)");
        sqLiteDatabase.execSQL("create table files(filePath TEXT, parentPath TEXT, " +
                "fileName TEXT, floderType TEXT, deviceType TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
