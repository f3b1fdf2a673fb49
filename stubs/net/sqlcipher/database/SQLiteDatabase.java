/*
 * Stand-in for SQLCipher's SQLiteDatabase: SQLCipher's Android native library cannot load on this host and
 * no served package reads its format here. It hands on to Android's own android.database.sqlite; it takes
 * the password and ignores it, so it cannot encrypt and reads only plain SQLite files.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    /** Called with null; kept for the signature of openDatabase. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        // The factory is dropped and null goes to Android, so a factory given here makes no
        // cursors, unlike SQLCipher's.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public void close() {
        db.close();
    }
}
