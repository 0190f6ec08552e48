/*
 * Persists events in a single SQLite table keyed by start time and type, with dates stored as
 * strings produced by TimeUtils. EventList saves through saveEvent, which replaces any row with
 * the same key, so ending or reopening a contraction rewrites its existing row; deleteEvent
 * matches rows by the same key text, and addAllEvents rebuilds events in start order when the list
 * is created.
 */
package com.quavonia.contractiontimer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavonia.contractiontimer.TimeUtils;

public class DBHelper extends SQLiteOpenHelper {

    private static final String EVENTS_COLUMN_START = "start";
    private static final String EVENTS_COLUMN_TYPE = "type";
    private static final String EVENTS_COLUMN_END = "end";
    private static final String EVENTS_TABLE_NAME = "events";
    private static final String DATABASE_NAME = "events.db";

    static DBHelper createDatabase(Context context) {
        return new DBHelper(context, DATABASE_NAME);
    }

    private DBHelper(Context context, String path) {
        // Schema version 2; raising it runs onUpgrade, which drops the table and every stored
        // event.
        super(context, path, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table " + EVENTS_TABLE_NAME +
                " (start DATETIME, " +
                "end DATETIME, " +
                "type INTEGER, primary key (start, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE_NAME);
        onCreate(db);
    }

    private static ContentValues event2contentValues(Event event) {
        ContentValues values = new ContentValues();
        values.put(EVENTS_COLUMN_START, TimeUtils.toDBDateTime(event.getStart()));
        values.put(EVENTS_COLUMN_TYPE, event.getType().getValue());
        // Only contractions carry an end; an open contraction leaves the end column unset.
        if(event instanceof Contraction) {
            Contraction contraction = (Contraction)event;
            if(contraction.getEnd() != null) {
                values.put(EVENTS_COLUMN_END, TimeUtils.toDBDateTime(contraction.getEnd()));
            }
        }
        return values;
    }

    void saveEvent(Event event) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = event2contentValues(event);
        // CONFLICT_REPLACE overwrites the row sharing start and type, so saving the same event
        // twice updates it instead of failing.
        db.insertWithOnConflict(EVENTS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void deleteEvent(Event event) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(EVENTS_TABLE_NAME, "start = ? and type = ? ", new String[] { TimeUtils.toDBDateTime(event.getStart()),
                String.valueOf(event.getType().getValue()) });
    }

    void addAllEvents(EventList eventList) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordering is by the stored start text, so chronological order depends on toDBDateTime
        // producing strings that sort like times.
        Cursor res = db.rawQuery("select * from " + EVENTS_TABLE_NAME + " ORDER BY start", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing.
        res.moveToFirst();
        while(!res.isAfterLast()){
            String start = res.getString(res.getColumnIndex(EVENTS_COLUMN_START));
            int type = res.getInt(res.getColumnIndex(EVENTS_COLUMN_TYPE));
            if(type == Event.EventType.CONTRACTION.getValue()) {
                eventList.addEvent(Contraction.parse(start, res.getString(res.getColumnIndex(EVENTS_COLUMN_END))));
            } else {
                eventList.addEvent(Event.parse(start, type));
            }
            res.moveToNext();
        }
        res.close();
    }

    void reset() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(EVENTS_TABLE_NAME, null, null);
    }
}
