/*
 * Opens one SQLite file at version 1 with two tables: settings, mapping a name to a text value,
 * and users, keyed by location. SettingsProperty and UserProperty share the helper through
 * getInstance. They call notifyChange after their writes so that observers of SETTINGS_URI or
 * USER_URI hear of them.
 */
package com.obbelix.narweather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's SQLite store: one table of settings and one of saved cities. Each write is reported
 * on the URI of its table, which MainAct observes.
 */
public class BaseDatabase extends SQLiteOpenHelper {

    public static final Uri SETTINGS_URI = Uri.parse("content://com.obbelix.narweather/setting");

    public static final Uri USER_URI = Uri.parse("content://com.obbelix.narweather/user");

    static final String TABLE_SETTINGS = "settings";

    static final String TABLE_USERS = "users";

    private static BaseDatabase sInstance;

    private final Context mContext;

    private BaseDatabase(Context context) {
        super(context, "narweather.db", null, 1);
        mContext = context;
    }

    static synchronized BaseDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Keeps one helper per application context; a call with a different application context
        // replaces the helper.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new BaseDatabase(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name as primary key is what lets replace overwrite an existing setting.
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (name TEXT PRIMARY KEY, value TEXT)");
        // location as primary key makes a second insert of the same city fail.
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (location TEXT PRIMARY KEY, nickname TEXT,"
                + " is_default INTEGER, sort INTEGER, temperature TEXT, icon INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void notifyChange(Uri uri) {
        // A null observer means no observer is left out of the notification.
        mContext.getContentResolver().notifyChange(uri, null);
    }
}
