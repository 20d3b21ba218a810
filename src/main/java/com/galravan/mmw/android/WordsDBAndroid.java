/*
 * Backs WordsDB on Android with a database that SQLiteAssetHelper copies out of the app's packaged
 * assets. Raw SQL results are wrapped in ResultAndroid, which exposes emptiness and closing of the
 * underlying cursor.
 */
package com.galravan.mmw.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galravan.mmw.common.WordsDB;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class WordsDBAndroid extends WordsDB {
    private Context context;
    protected SQLiteOpenHelper db_connection;
    protected SQLiteDatabase db;

    public WordsDBAndroid(Context context) {
        this.context = context;
        db_connection = new AndroidDB(this, context);
        // Opening the writable database in the constructor makes any asset copy or upgrade happen
        // right away, on the thread that constructs the object.
        db = db_connection.getWritableDatabase();
    }

    public Result query(String query) {
        // The SQL text is run exactly as given, with no bound arguments, and the caller must close
        // the returned Result to release the cursor.
        return new ResultAndroid(this, db.rawQuery(query, null));
    }

    static class AndroidDB extends SQLiteAssetHelper {
        final WordsDBAndroid wordsDB;

        public AndroidDB(WordsDBAndroid wordsDB, Context context) {
            super(context, WordsDBAndroid.DATABASE_NAME, null, WordsDBAndroid.DATABASE_VERSION);
            this.wordsDB = wordsDB;
            // With forced upgrade, SQLiteAssetHelper replaces the database with the packaged asset
            // copy whenever DATABASE_VERSION is higher than the installed version.
            setForcedUpgrade();
        }
    }

    static class ResultAndroid implements Result {
        final WordsDBAndroid wordsDB;
        Cursor cursor;

        public ResultAndroid(WordsDBAndroid wordsDB, Cursor cursor) {
            this.wordsDB = wordsDB;
            this.cursor = cursor;
        }

        public boolean isEmpty() {
            // Emptiness comes from the cursor's row count, so the cursor's position does not
            // matter.
            return cursor.getCount() == 0;
        }

        public void close() {
            cursor.close();
        }
    }
}
