/*
 * Stand-in for the device's calendar provider (content://com.android.calendar), which a machine
 * here lacks. It keeps the tables calendars, events and reminders in an in-memory SQLite database,
 * with the columns the app writes and reads. It is not in the manifest: the start and the tests
 * register it as the device would, with
 * Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar").
 * Uris: content://com.android.calendar/<table> and .../<table>/<id>; query parameters are ignored.
 */
package ua.com.zalvolin.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class CalendarProviderStub extends ContentProvider
{
	private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate()
	{
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)");
				db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
						+ " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
						+ " eventTimezone TEXT, hasAlarm INTEGER)");
				db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER,"
						+ " minutes INTEGER, method INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
		return true;
	}

	private static String table(Uri uri)
	{
		String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
		if (!TABLES.contains(table))
			throw new IllegalArgumentException("Unknown uri " + uri);
		return table;
	}

	/** For a row uri (.../table/id) the row's id is added to the selection. */
	private static String where(Uri uri, String selection)
	{
		return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs)
	{
		return uri.getPathSegments().size() > 1
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
				: selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	/** A row naming an existing _id replaces that row. */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String table = table(uri);
		long id = mHelper.getWritableDatabase().insertWithOnConflict(table, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/" + table), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
