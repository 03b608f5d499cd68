/*
 * Keeps events in one SQLite table, version 1, holding an integer id, a client name and a time
 * value stored as text. TNSEvent does the row work itself, while this helper supplies the readable
 * or writable database and walks the query cursor.
 */
package ru.prinotix.tns;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored events waiting to be sent. Rows are read back oldest first.
 */
class TNSDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    TNSDatabase(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TNSEventTable.TABLE_NAME + " ("
                + TNSEventTable.COLUMN_ID + " INTEGER PRIMARY KEY, "
                + TNSEventTable.COLUMN_CLIENT_NAME + " TEXT, "
                + TNSEventTable.COLUMN_TMSEC + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    List<TNSEvent> getItems() {
        List<TNSEvent> items = new ArrayList<TNSEvent>();
        // Ordering by the id column gives oldest first, because SQLite gives a row inserted
        // without an id a larger id than any present.
        Cursor c = getReadableDatabase().query(TNSEventTable.TABLE_NAME,
                new String[]{TNSEventTable.COLUMN_ID, TNSEventTable.COLUMN_CLIENT_NAME, TNSEventTable.COLUMN_TMSEC},
                null, null, null, null, TNSEventTable.COLUMN_ID);
        try {
            while (c.moveToNext()) {
                TNSEvent event = new TNSEvent();
                event.restoreFromCursor(c);
                items.add(event);
            }
        } finally {
            // Closed in finally, so the cursor is released even when restoring a row throws.
            c.close();
        }
        return items;
    }

    void saveItem(TNSEvent event) {
        // The first call creates the table through onCreate.
        event.saveToDatabase(getWritableDatabase());
    }

    void deleteItem(TNSEvent event) {
        event.deleteFromDatabase(getWritableDatabase());
    }
}
