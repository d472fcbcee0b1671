/*
 * Maps MyUserBean to rows of the users table and back. Every query is ordered by sort and then
 * rowid, so cities with equal orders keep the order in which they were inserted. Inserts and
 * updates write all six columns, deletes remove by location, and each announces USER_URI so that
 * observers reload. getInstance builds a new wrapper on each call over the shared BaseDatabase.
 */
package com.obbelix.narweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved cities kept in BaseDatabase, in their saved order.
 */
public class UserProperty {

    private final BaseDatabase mDatabase;

    private UserProperty(Context context) {
        mDatabase = BaseDatabase.getInstance(context);
    }

    public static UserProperty getInstance(Context context) {
        return new UserProperty(context);
    }

    public List<MyUserBean> queryAllUsers() {
        return query(null, null);
    }

    public MyUserBean queryUser(String location) {
        List<MyUserBean> users = query("location = ?", new String[]{location});
        // location is the primary key, so the list holds at most one entry; the result is null
        // when there is none.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * False when the location is saved already.
     */
    public boolean insertUser(MyUserBean bean) {
        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, such as a
        // location that is already saved.
        long row = mDatabase.getWritableDatabase().insert(BaseDatabase.TABLE_USERS, null, values(bean));
        // Only a successful insert announces a change.
        if (row != -1) {
            mDatabase.notifyChange(BaseDatabase.USER_URI);
        }
        return row != -1;
    }

    /**
     * Saves the nickname and the order of a saved location.
     */
    public void updateUser(MyUserBean bean) {
        // Writes every column, not only the nickname and order, so the bean must carry current
        // values for temperature, icon and default as well.
        mDatabase.getWritableDatabase().update(BaseDatabase.TABLE_USERS, values(bean), "location = ?",
                new String[]{bean.getLocation()});
        mDatabase.notifyChange(BaseDatabase.USER_URI);
    }

    public boolean deleteUser(MyUserBean bean) {
        int rows = mDatabase.getWritableDatabase().delete(BaseDatabase.TABLE_USERS, "location = ?",
                new String[]{bean.getLocation()});
        // Announced even when no row matched.
        mDatabase.notifyChange(BaseDatabase.USER_URI);
        return rows > 0;
    }

    private ContentValues values(MyUserBean bean) {
        ContentValues values = new ContentValues();
        values.put("location", bean.getLocation());
        values.put("nickname", bean.mNickName);
        values.put("is_default", bean.mDefault);
        values.put("sort", bean.mOrder);
        values.put("temperature", bean.mTemperature);
        values.put("icon", bean.mIcon);
        return values;
    }

    private List<MyUserBean> query(String selection, String[] args) {
        List<MyUserBean> users = new ArrayList<>();
        Cursor cursor = mDatabase.getReadableDatabase().query(BaseDatabase.TABLE_USERS,
                new String[]{"location", "nickname", "is_default", "sort", "temperature", "icon"},
                selection, args, null, null, "sort, rowid");
        try {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection array above.
                MyUserBean bean = new MyUserBean(cursor.getString(0));
                bean.mNickName = cursor.getString(1);
                bean.mDefault = cursor.getInt(2);
                bean.mOrder = cursor.getInt(3);
                bean.mTemperature = cursor.getString(4);
                bean.mIcon = cursor.getInt(5);
                users.add(bean);
            }
        } finally {
            cursor.close();
        }
        return users;
    }
}
