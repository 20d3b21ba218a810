/*
 * Keeps pending data on device storage as rows of key and text value in one SQLite table, where
 * one key may hold many values. Each public method takes the class-wide lock, opens the database,
 * runs one statement and closes it again. Any exception from the statement is swallowed, so
 * callers get no signal that a write or read failed. Values for a key come back in insertion
 * order.
 */
package com.fendavan.sdk.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Store pending events on flash storage
 */
public class EventsStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "events.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "event";
    private static final String _ID = "id";
    private static final String KEY = "key";
    private static final String VALUE = "value";
    private static final String[] COLUMNS = {_ID, KEY, VALUE};
    /**
     * Ids come from AUTOINCREMENT and only grow, so sorting by id ascending returns a key's values
     * oldest first.
     */
    private static final String ORDER_BY = _ID + " ASC";

    // Creating Table
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME +
            " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            KEY + " TEXT NOT NULL, " +
            VALUE + " TEXT);";

    /**
     * Static, so every instance shares one lock; calls cannot open and close the database
     * underneath one another, even from different instances.
     */
    private static final Object sDatabaseSync = new Object();

    public EventsStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops the table, so all stored rows are lost on upgrade.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    public void clearAllData() {
        synchronized (sDatabaseSync) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete(TABLE_NAME, null, null);
            } catch (Exception ignored) {
            } finally {
                db.close();
            }
        }
    }

    /**
     * Clear entries by specific key
     */
    public void clearKey(String key) {
        String whereValues = KEY + "=?";
        // A null key becomes the text "null", so it matches only rows whose key is literally that
        // string.
        String[] whereArgs = {String.valueOf(key)};
        synchronized (sDatabaseSync) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // Removes every row with this key, however many values were added under it.
                db.delete(TABLE_NAME, whereValues, whereArgs);
            } catch (Exception ignored) {
            } finally {
                db.close();
            }
        }
    }

    public void removeEntry(String key, String value) {
        // Both key and value must match, and all matching rows go, including duplicate pairs.
        String whereValues = KEY + "=? AND " + VALUE + "=?";
        String[] whereArgs = {String.valueOf(key), String.valueOf(value)};
        synchronized (sDatabaseSync) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete(TABLE_NAME, whereValues, whereArgs);
            } catch (Exception ignored) {
            } finally {
                db.close();
            }
        }
    }

    /**
     * Get all data identified by key
     */
    public List<String> getValue(String key) {
        List<String> values = new ArrayList<>();
        String whereValues = KEY + "=?";
        String[] whereArgs = {String.valueOf(key)};
        synchronized (sDatabaseSync) {
            Cursor cursor = null;
            SQLiteDatabase db = getReadableDatabase();
            try {
                cursor = db.query(TABLE_NAME, COLUMNS, whereValues, whereArgs, null, null, ORDER_BY);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Index 2 is the value column, following the order in COLUMNS.
                        values.add(cursor.getString(2));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {

                if (cursor != null)
                    cursor.close();
                // If the query fails partway, the list holds the rows read so far, possibly none.
                db.close();
            }
        }
        return values;
    }

    /**
     * Add data to some key
     */
    public void addEntry(String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY, key);
        contentValues.put(VALUE, value);
        synchronized (sDatabaseSync) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // The key column is NOT NULL, so a null key stores nothing; insert reports that by
                // returning -1 rather than throwing.
                db.insert(TABLE_NAME, null, contentValues);
            } catch (Exception e) {
            } finally {
                db.close();
            }
        }
    }
}
