/*
 * Wraps an SQLite file with two single-column tables of package names, an ignore list and a hidden
 * list. The constructor opens the writable database once and keeps it for every later query and
 * write, so onCreate and onUpgrade run inside that first open. Insert and delete helpers write
 * exactly one name each, and addIgnoredAndHidden writes one name to both tables. Errors are logged
 * rather than thrown, so callers get an empty list or a silent no-op when a statement fails.
 */
package org.dalvevel.taskman.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.dalvevel.taskman.App;

/**
 * database helper
 */
public final class DbHelper extends SQLiteOpenHelper {

    /**
     * Shared handle used by all read and write methods; it is set in onCreate too, because that
     * runs before the constructor's getWritableDatabase call returns.
     */
    private SQLiteDatabase database = null;

    public DbHelper() {
        // Schema version 7; opening a file created with a lower version runs onUpgrade, which
        // drops both tables and rebuilds them.
        super(App.context, "taskman.db", null, 7);
        database = getWritableDatabase();
    }

    /**
     * Builds the list from the pkg column of every row; a failed query leaves cursor null and
     * yields an empty list.
     */
    public final ArrayList getIgnoreList() {
        ArrayList pkgNames = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("ignore_list", null, null, null, null, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                pkgNames.add(cursor.getString(cursor.getColumnIndex("pkg")));
            }
            cursor.close();
        }
        return pkgNames;
    }

    public final void addIgnoredAndHidden(String pkg) {
        addIgnore(pkg);
        addHidden(pkg);
    }

    public final ArrayList getHiddenList() {
        ArrayList pkgNames = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.query("hidden_list", null, null, null, null, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                pkgNames.add(cursor.getString(cursor.getColumnIndex("pkg")));
            }
            cursor.close();
        }
        return pkgNames;
    }

    /**
     * pkg is the primary key, so adding a name that is already present raises
     * SQLiteConstraintException, which is logged and otherwise ignored.
     */
    public final void addIgnore(String pkg) {
        try {
            String sql = "insert into ignore_list(pkg) values(?)";
            database.execSQL(sql, new Object[]{pkg});
        } catch (SQLiteConstraintException e) {
            AppLog.error("record already exist.");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void removeIgnore(String pkg) {
        try {
            String sql = "delete from ignore_list where  pkg = ?";
            database.execSQL(sql, new Object[]{pkg});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the held handle before the helper's own cached database, so the helper must not be
     * used after this call.
     */
    public final void close() {
        database.close();
        super.close();
    }

    public final void addHidden(String pkg) {
        try {
            String sql = "insert into hidden_list(pkg) values(?)";
            database.execSQL(sql, new Object[]{pkg});
        } catch (SQLiteConstraintException e) {
            AppLog.error("record already exist.");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void removeHidden(String pkg) {
        try {
            String sql = "delete from hidden_list where  pkg = ?";
            database.execSQL(sql, new Object[]{pkg});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the database file is first created or after onUpgrade drops the tables; IF
     * NOT EXISTS keeps a repeat call harmless.
     */
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ignore_list (pkg TEXT PRIMARY KEY)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS hidden_list (pkg TEXT PRIMARY KEY)");
            // The field must point here first: addIgnore and addHidden write through the field,
            // which is still null while the constructor's getWritableDatabase call is running.
            database = sqLiteDatabase;
            // Seeds both lists with this app's own package and fixed entries; duplicate seeds only
            // log a constraint error.
            addIgnoredAndHidden(App.packageName);
            addIgnoredAndHidden("com.baidu.input");
            addIgnoredAndHidden("");
            addIgnoredAndHidden("");
            addIgnoredAndHidden("com.sohu.inputmethod.sogou");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards all stored names on any version change, then recreates the tables and the default
     * seeds.
     */
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int j) {
        AppLog.info("update db");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ignore_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS hidden_list");
        onCreate(sqLiteDatabase);
    }
}
