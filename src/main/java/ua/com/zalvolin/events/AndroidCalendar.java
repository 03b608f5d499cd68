/*
 * Wraps the Android calendar content provider around one fixed calendar id. The constructor
 * inserts a calendar row with that id, then lists every calendar's id and name. addEvent puts
 * events into that calendar and returns the new event Uri, whose last path segment addReminder and
 * getEventDetails use as the event id. Events can be removed by Uri or by matching their fields.
 * Failed inserts are logged and give back a null Uri rather than throwing.
 */
package ua.com.zalvolin.events;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AndroidCalendar
{
	/**
	 * Inner, non-static classes, so instances need an AndroidCalendar; description, start and end
	 * are package-private.
	 */
	public class CalendarInfo
	{
		public String id, name;
	}
	
	public class EventInfo
	{
		String description;
		Date start;
		Date end;
		public String title;
		public int reminderMinutes;
	}
	
	private Activity mActivity;
	private List<CalendarInfo> mCalendars = new ArrayList<CalendarInfo>();
	/**
	 * Used as the _ID of the inserted calendar, the CALENDAR_ID of each new event, and the filter
	 * in removeEvent.
	 */
	private int iCalId = 9500;
	private String mCalendarUri = "content://com.android.calendar";
	private String mRemindersUri = mCalendarUri + "/reminders";
	
	public AndroidCalendar(Activity activity)
	{
		mActivity = activity;
		// Add calendar
		Uri uri = Uri.parse(mCalendarUri + "/calendars");
	    ContentValues values = new ContentValues();
	    values.put(Calendars._ID, iCalId);
	    values.put(Calendars.NAME, "Autoplus2");
	    Uri calendarUri = activity.getContentResolver()
	                    .insert(uri, values);
	    // A null insert result is only logged as an empty message; the calendar listing below runs
	    // either way.
	    Log.d("cal", calendarUri == null ? "" : calendarUri.toString());
		// Read calendar info
        String[] projCal = new String[]{Calendars._ID, Calendars.NAME };
        Uri calUri = Uri.parse(mCalendarUri + "/calendars");
        Cursor cur = activity.getContentResolver().query(calUri, projCal, null, null, null);
        // With no cursor the list stays empty.
        if (cur == null)
        	return;
        if (cur.moveToFirst())
        {
        	int nameCol = cur.getColumnIndex(Calendars.NAME);
        	int idCol = cur.getColumnIndex(Calendars._ID);
        	do
        	{
        		String name = cur.getString(nameCol);
        		// Rows with a null name are left out of the list.
        		if (name != null)
        		{
        			CalendarInfo ci = new CalendarInfo();
	        		ci.id = cur.getString(idCol);
	        		ci.name = name;
	        		mCalendars.add(ci);
	        		Log.d("cal", "name: " + ci.name + " id: " + ci.id);
        		}
        	} while (cur.moveToNext());
        }
        cur.close();
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller show up here.
	 */
	public List<CalendarInfo> getCalendars()
	{
		return mCalendars;
	}
	
	public Uri addEvent(String title, String description, String location, Date start, Date end)
	{
		// Add event
	    ContentValues values = new ContentValues();
	    // set the event time zone	
	    values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
	    // set the calendar to add an event
	    values.put(Events.CALENDAR_ID, iCalId);
	    values.put(Events.TITLE, title);
	    // Only non-null fields are written; HAS_ALARM is set only when an end time is given.
	    if(description != null)
	    	values.put(Events.DESCRIPTION, description);
	    if(location != null)
	    	values.put(Events.EVENT_LOCATION, location);
	    if(start != null)
	    	values.put(Events.DTSTART, start.getTime());
	    if(end != null)
	    {
	    	values.put(Events.DTEND, end.getTime());
	    	values.put(Events.HAS_ALARM, 1);
	    }
	    Uri eventsURI = null;
	    Uri uri = Uri.parse(mCalendarUri + "/events");
	    try
	    {
	    	eventsURI = mActivity.getContentResolver()
	                    .insert(uri, values);
	    	// If insert returns null, toString throws, the exception is caught and logged, and
	    	// null is returned.
	    	Log.d("eventUri", eventsURI.toString());
	    }
	    catch(Exception ex)
	    {
	    	Log.e("eventUri", ex.toString());
	    }
	    return eventsURI;
	}
	
	public Uri addReminder(Uri eventUri, int minutes)
	{
		// The event id is the last path segment, e.g. ".../events/42" gives "42".
		String eventID = eventUri.getLastPathSegment();
		ContentValues values = new ContentValues();
		values.put(Reminders.MINUTES, minutes);
		values.put(Reminders.EVENT_ID, eventID);
		values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		Uri reminderUri = Uri.parse("");
		try
		{
			// If insert returns null, reminderUri becomes null before toString throws, so null is
			// returned; the Uri parsed above is returned only when insert itself throws.
			reminderUri = mActivity.getContentResolver().insert(Uri.parse(mRemindersUri), values);
		    Log.d("reminderUri", reminderUri.toString());
		}
		catch(Exception ex)
		{
			Log.e("reminderUri", ex.toString());
		}
		return reminderUri;
	}
	
	/**
	 * Returns null when either the event or its reminder is missing; only the first reminder row
	 * is read.
	 */
	public EventInfo getEventDetails(Uri eventUri)
	{
		EventInfo ei = new EventInfo();
		Cursor cursor = mActivity.getContentResolver().
				query(eventUri, new String[]{Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND}, null, null, null);
		if (cursor == null || cursor.moveToFirst() == false)
		{
			Log.d("cal", "Event not found");
			if (cursor != null)
				cursor.close();
			return null;
		}
		ei.title = cursor.getString(0);
		ei.description = cursor.getString(1);
		ei.start = new Date(cursor.getLong(2));
		ei.end = new Date(cursor.getLong(3));
		cursor.close();
		Log.d("cal", "Event found, data returned");
		String eventID = eventUri.getLastPathSegment();
		String where = Reminders.EVENT_ID + " = " + eventID;
		cursor = mActivity.getContentResolver().query(Uri.parse(mRemindersUri), new String[] {Reminders.MINUTES}, where, null, null);
		if (cursor == null || cursor.moveToFirst() == false)
		{
			Log.d("cal", "Reminder not found");
			if (cursor != null)
				cursor.close();
			return null;
		}
		ei.reminderMinutes = cursor.getInt(0);
		cursor.close();
		Log.d("cal", "Reminder found, data returned");
		return ei;
	}
	
	public void removeEvent(Uri evtId)
	{
		int iRes = mActivity.getContentResolver().delete(evtId, null, null);
		Log.d("cal", "Removed " + String.valueOf(iRes) + " items");
	}
	
	public void removeEvent(String title, String description, String location, Date start, Date end)
	{
		Uri uri = Uri.parse(mCalendarUri + "/events");
	    List<Long> eventids = new ArrayList<Long>();
	    // text values are passed as selection arguments
	    List<String> args = new ArrayList<String>();

	    // Title is always matched; String.valueOf turns a null title into the text "null". Start
	    // and end must match to the exact millisecond.
	    String where = Events.CALENDAR_ID + " = " + String.valueOf(iCalId); 
	           where += " AND " + Events.TITLE + " = ?";
	    args.add(String.valueOf(title));
	    if (description != null)
	    {
	    	where += " AND " + Events.DESCRIPTION + " = ?";
	    	args.add(description);
	    }
	    if (location != null)
	    {
	           where += " AND " + Events.EVENT_LOCATION + " = ?";
	           args.add(location);
	    }
	    if (start != null)
	           where += " AND " + Events.DTSTART + " = " + start.getTime();
	    if (end != null)
	           where += " AND " + Events.DTEND + " = " + end.getTime();

	    String[] projection = new String[] { Events._ID }; 

	    Cursor cursor = mActivity.getContentResolver().query(uri, projection, where, args.toArray(new String[args.size()]), null);

	    if (cursor != null)
	    {
	    	if (cursor.moveToFirst())
	    	{
			    int idCol = cursor.getColumnIndex(Events._ID);  
			    do
			    {
			    	long id = cursor.getLong(idCol);
			    	eventids.add(id);
			    } while (cursor.moveToNext());
	    	}
	    	cursor.close();
	    }
	    // Ids are collected and the cursor closed before deleting, so deletes never run while the
	    // query cursor is open.
	    for (Long id: eventids)
	    {
	    	Log.d("cal", "deleting event with id: " + id);
	        // e.g. id 42 gives the events Uri with "/42" appended, which deletes that one row.
	        Uri eventIDUri = ContentUris.withAppendedId(uri, id);
	                mActivity.getContentResolver().delete(eventIDUri, null, null);
	    }
	    
	}
}
