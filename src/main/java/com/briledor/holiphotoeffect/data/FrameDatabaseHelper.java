/*
 * Stores frame ids and their image URLs in a local SQLite table. Each public method opens the
 * database, runs one statement and closes it again, so calls do not depend on one another. The
 * table allows duplicate frame ids, so getFrameId lets a caller check whether an id is already
 * stored before insertFrame adds another row.
 */
package com.briledor.holiphotoeffect.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class FrameDatabaseHelper extends SQLiteOpenHelper {

    final static String databaseName="DBQuickFrame.db";

    public  FrameDatabaseHelper(Context context) {
        // This is schema version 1; raising the number triggers onUpgrade.
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table frame_table (id integer primary key Autoincrement,frame_id integer, frame_url text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade discards every stored row and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS frame_table");
        onCreate(db);
    }

    public void insertFrame(int frameId , String frameUrl) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("frame_id", frameId);
        values.put("frame_url", frameUrl);

        db.insert("frame_table", null, values);

        db.close();
    }

    public int getFrameId(int frameId) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM frame_table WHERE frame_id=" + frameId, null);

        int storedId=0;

        if (cursor.moveToFirst()) {
            // Column 1 is frame_id, following the column order in onCreate. A match therefore
            // returns the queried id itself, and no match returns 0.
            storedId = cursor.getInt(1);
        }

        cursor.close();

        db.close();

        return storedId;
    }

    public ArrayList<String> getFrameUrls(){

        ArrayList<String> frameUrls = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT  * FROM frame_table", null);

        if (cursor.moveToFirst()) {
            do {
                // Column 2 is frame_url; an empty table leaves the list empty.
                frameUrls.add( cursor.getString(2));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return frameUrls;
    }
}
