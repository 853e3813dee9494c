/*
 * Declares the cache's SQLite schema through SQLiteOpenHelper: when the database file is first
 * created, onCreate builds every table, each with an autoincrement _id. Two tables share one task
 * column list, and the rest keep an id or key next to a JSON or content blob.
 */
package com.ralrano.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline cache database behind CacheDBManager: task list (t_), task detail (d_), search
 * results (r_), notification list (n_) and detail (nd_), user (u_), unsent exam answers (e_) and
 * the history favourites.
 */
public class CacheDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "mps_cache.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value routes an
     * existing file to onUpgrade instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    /**
     * Shared by t_table and r_table, so editing it changes both; every column is TEXT except
     * content, so numeric fields are stored as text.
     */
    private static final String TASK_COLUMNS = "id TEXT, task TEXT, title TEXT, type TEXT, urgency TEXT, "
            + "status TEXT, ratio TEXT, category TEXT, plan_settop TEXT, last_update_time TEXT, "
            + "create_time TEXT, expired_time TEXT, release_time TEXT, order_control TEXT, invalid TEXT, "
            + "content BLOB";

    /**
     * The file is only opened or created on the first getReadableDatabase or getWritableDatabase
     * call, not here.
     */
    public CacheDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_name TEXT, category_auto TEXT, category_custom TEXT, plan_type INTEGER, "
                + "depends BLOB, " + TASK_COLUMNS + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS d_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT, course_id TEXT, account_name TEXT, json BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS r_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_name TEXT, search_key TEXT, " + TASK_COLUMNS + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS n_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_name TEXT, json BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS nd_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT, account_name TEXT, json BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS u_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT, json BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS e_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "save_time INTEGER, result_id TEXT, exam_type TEXT, content BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS history_favorite_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ue_id TEXT, task TEXT, json BLOB)");
    }

    /**
     * Runs when DB_VERSION exceeds the stored version; onCreate does not run again then, so
     * existing tables stay as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
