/*
 * Copies the bundled database into place once, then serves every read and write of the banks
 * through SQLCipher. Each public method opens its own read-write connection with open() and closes
 * it before returning, so no connection outlives a call. copyAssetsToDB has to run before the
 * others, which expect the file at the database path. Reads return fresh Bean lists. addWrong and
 * removeWrong change a 错题集 and set flag on the Bean they are given to match.
 */
package com.alneren.SqliteTools;

import android.content.Context;
import android.database.Cursor;

import com.alneren.mytools.AppConstants;
import com.alneren.mytools.Bean;
import com.alneren.mytools.Secrets;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The question bank: assets/transport.db, copied to the database path and opened with SQLCipher. Each
 * bank table (货运从业资格, 客运从业资格) has a 错题集 table of the same columns beside it, named
 * bank + "错题集".
 */
public class SQLFunction {
    private static final String WRONG = "错题集";

    /**
     * Copies assets/name to the app's database path, unless it is there already, so the 错题集 that
     * the user gathered stays. The copy is written to a temporary file first, so no reader sees half
     * a file.
     */
    public static void copyAssetsToDB(Context context, String name) throws IOException {
        File db = context.getDatabasePath(name);
        // An existing file is never overwritten, so a changed asset only reaches a database path
        // that has no file yet.
        if (db.exists()) return;
        db.getParentFile().mkdirs();
        File tmp = new File(db.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            // The streams close at the end of the try block, before the rename, so the moved file
            // is complete.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // A failed rename leaves the .tmp file behind and no database; a later call copies again,
        // since db still does not exist.
        if (!tmp.renameTo(db)) throw new IOException("无法写入题库: " + db);
    }

    private static SQLiteDatabase open(Context context) {
        // The caller owns the returned handle and must close it; every caller here does so in a
        // finally block.
        return SQLiteDatabase.openDatabase(context.getDatabasePath(AppConstants.db_name).getPath(),
                Secrets.dbPassword(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The bank's questions of one type (1 判断, 2 单选, 3 多选). */
    public static ArrayList<Bean> queryType(Context context, String table, int type) {
        return query(context, table, " WHERE type=?", new String[]{String.valueOf(type)});
    }

    /** Every question of a bank or of a 错题集. */
    public static ArrayList<Bean> queryAll(Context context, String table) {
        return query(context, table, "", null);
    }

    private static ArrayList<Bean> query(Context context, String table, String where, String[] args) {
        // For 货运从业资格 the membership table is 货运从业资格错题集. A table that already ends in 错题集 is
        // checked against itself, so every row read from it comes back with flag true.
        String wrong = table.endsWith(WRONG) ? table : table + WRONG;
        ArrayList<Bean> list = new ArrayList<>();
        SQLiteDatabase db = open(context);
        // Column 9 is SQLite's 1 or 0 for the IN test. The getters read by position, so changing
        // this column list means moving their indexes too.
        try (Cursor c = db.rawQuery("SELECT id, question, A, B, C, D, corAns, img, type, id IN (SELECT id FROM \""
                + wrong + "\") FROM \"" + table + "\"" + where + " ORDER BY id", args)) {
            while (c.moveToNext()) {
                Bean bean = new Bean();
                bean.id = c.getInt(0);
                bean.question = c.getString(1);
                bean.optionA = c.getString(2);
                bean.optionB = c.getString(3);
                bean.optionC = c.getString(4);
                bean.optionD = c.getString(5);
                bean.corAns = c.getString(6);
                bean.img = c.getString(7);
                bean.type = c.getInt(8);
                bean.flag = c.getInt(9) == 1;
                list.add(bean);
            }
        } finally {
            db.close();
        }
        return list;
    }

    /** Puts a question of the bank into the bank's 错题集. */
    public static void addWrong(Context context, String table, Bean bean) {
        SQLiteDatabase db = open(context);
        try {
            // SELECT * relies on both tables keeping the same columns in the same order. OR IGNORE
            // makes a row that breaks a constraint of the 错题集 a no-op instead of an error.
            db.execSQL("INSERT OR IGNORE INTO \"" + table + WRONG + "\" SELECT * FROM \"" + table + "\" WHERE id=?",
                    new Object[]{bean.id});
            // This line is reached only when execSQL returns, so a failed insert leaves flag as it
            // was.
            bean.flag = true;
        } finally {
            db.close();
        }
    }

    /** Takes a question out of the bank's 错题集. */
    public static void removeWrong(Context context, String table, Bean bean) {
        SQLiteDatabase db = open(context);
        try {
            db.execSQL("DELETE FROM \"" + table + WRONG + "\" WHERE id=?", new Object[]{bean.id});
            bean.flag = false;
        } finally {
            db.close();
        }
    }
}
