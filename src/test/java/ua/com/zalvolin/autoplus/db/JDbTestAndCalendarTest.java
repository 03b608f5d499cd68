/*
 * Robolectric tests that run JDbTest's database report and calendar round trip, then
 * AndroidCalendar's adding, reminders, lookup and removal of events, checking results through the
 * calendar provider's events table. Each test builds a fresh activity after TestSupport.device()
 * and passes it as the Context for every call. titles() reads back the event titles that remain.
 */
package ua.com.zalvolin.autoplus.db;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ua.com.zalvolin.autoplustv.TestSupport;
import ua.com.zalvolin.events.AndroidCalendar;

import static org.junit.Assert.*;

/** The database and calendar round trips of JDbTest; AndroidCalendar. */
@RunWith(RobolectricTestRunner.class)
public class JDbTestAndCalendarTest {
	private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
	private Activity activity;

	@Before
	public void setUp() {
		TestSupport.device();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<>();
		// Sorting by _id gives the titles a fixed order, so the whole list can be compared as one
		// string.
		Cursor c = activity.getContentResolver().query(EVENTS, new String[] { "title" }, null, null, "_id");
		while (c.moveToNext())
			titles.add(c.getString(0));
		c.close();
		return titles;
	}

	@Test
	public void dbRoundTripReport() {
		// The report is compared as a single string, so any change to its wording, the order of
		// the steps or a count fails the test.
		assertEquals("Car added, id=1\nCar changed, new name=Туксон\nCar search, found=1\nEvent added, id=1\n"
				+ "Event search, found=1\nDict search, found=12\nRepair search, found=1\nRepDet search, found=1\n"
				+ "Maints search, found=1\nIns search, found=1\nCar deleted, found cars=0\nEvent deleted, found=0\n"
				+ "Dict NOT deleted, found=12\nRepair deleted, found=0\nRepDet deleted, found=0\nMaints deleted, found=0\n"
				+ "Ins deleted, found=0\nSearch working, found=1recs\nCars found=7\nModels Suzuki found=5\n",
				new JDbTest().Start(activity));
	}

	@Test
	public void calRoundTripLeavesNoEvent() {
		// Start and end are 1000 and 2000 ms after the epoch. The test expects exactly two
		// messages logged under the tag JDBTEST and no event left behind.
		new JDbTest().Cal(activity, new Date(1000), new Date(2000));
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JDBTEST"))
			logged.add(item.msg);
		assertEquals("[Test, 32]", logged.toString());
		assertTrue(titles().isEmpty());
	}

	@Test
	public void calendarEventsRemindersAndRemoval() {
		AndroidCalendar cal = new AndroidCalendar(activity);
		assertEquals(1, cal.getCalendars().size());
		assertEquals("Autoplus2 9500", cal.getCalendars().get(0).name + " " + cal.getCalendars().get(0).id);
		Date start = new Date(100000), end = new Date(200000);
		Uri oil = cal.addEvent("Замена масла", "ТО", null, start, end);
		Cursor zone = activity.getContentResolver().query(oil, new String[] { "eventTimezone" }, null, null, null);
		zone.moveToFirst();
		assertEquals(TimeZone.getDefault().getID(), zone.getString(0));
		zone.close();
		cal.addReminder(oil, 45);
		AndroidCalendar.EventInfo info = cal.getEventDetails(oil);
		assertEquals("Замена масла 45", info.title + " " + info.reminderMinutes);

		Uri noReminder = cal.addEvent("ОСАГО", "Полис", null, start, end);
		// An event without a reminder gives null from getEventDetails, as a removed event does
		// below.
		assertNull(cal.getEventDetails(noReminder));
		cal.addEvent("ОСАГО", "Другой", null, start, end);
		cal.addEvent("ОСАГО", "Полис", null, start, new Date(300000));
		// Only the ОСАГО event matching title, description, start and end is removed. The one with
		// description Другой and the one ending at 300000 stay, as the next assertion shows.
		cal.removeEvent("ОСАГО", "Полис", null, start, end);
		assertEquals("[Замена масла, ОСАГО, ОСАГО]", titles().toString());
		// With the description and both times null, every remaining ОСАГО event goes, leaving the
		// oil event, which is then removed by its Uri.
		cal.removeEvent("ОСАГО", null, null, null, null);
		cal.removeEvent(oil);
		assertNull(cal.getEventDetails(oil));
		assertTrue(titles().isEmpty());
	}
}
