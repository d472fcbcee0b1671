/*
 * Stores each setting as text under its name in the settings table. Booleans are written with
 * String.valueOf and read back with Boolean.parseBoolean. Every put or remove announces
 * SETTINGS_URI. getInstance builds a new wrapper on each call over the shared BaseDatabase, and
 * reads return the given default when no row exists.
 */
package com.obbelix.narweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Named boolean and string settings kept in BaseDatabase.
 */
public class SettingsProperty {

    private final BaseDatabase mDatabase;

    private SettingsProperty(Context context) {
        mDatabase = BaseDatabase.getInstance(context);
    }

    public static SettingsProperty getInstance(Context context) {
        return new SettingsProperty(context);
    }

    public boolean checkHasEntry(String name) {
        // A row whose value is null counts as absent, here and in every getter.
        return query(name) != null;
    }

    public void putBooleanProperties(String name, boolean value) {
        putStringProperties(name, String.valueOf(value));
    }

    public boolean getBooleanProperties(String name, boolean defaultValue) {
        String value = query(name);
        // Any stored text other than "true", in any case, reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void putStringProperties(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // replace inserts a new row, or overwrites the row that has the same name, which is the
        // primary key.
        mDatabase.getWritableDatabase().replace(BaseDatabase.TABLE_SETTINGS, null, values);
        mDatabase.notifyChange(BaseDatabase.SETTINGS_URI);
    }

    public String getStringProperties(String name, String defaultValue) {
        String value = query(name);
        return value == null ? defaultValue : value;
    }

    public void removeProperties(String name) {
        mDatabase.getWritableDatabase().delete(BaseDatabase.TABLE_SETTINGS, "name = ?", new String[]{name});
        mDatabase.notifyChange(BaseDatabase.SETTINGS_URI);
    }

    private String query(String name) {
        Cursor cursor = mDatabase.getReadableDatabase().query(BaseDatabase.TABLE_SETTINGS,
                new String[]{"value"}, "name = ?", new String[]{name}, null, null, null);
        try {
            // At most one row matches, since name is the primary key.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
