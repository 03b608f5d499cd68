/*
 * Robolectric tests of the car screen opened from the car list, and of the day, month, year and
 * all-time totals that both screens show. Helpers idle the looper before reading the list, and
 * open its first car through the intent that the click started. They swipe the statistics block
 * with one down and one up touch event, switching it between all spending and fuel only. Amounts
 * differ by powers of ten, so each period's sum shows exactly which records it took in.
 */
package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.RecordType;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The car screen, and the day/month/year/all totals of the car list and the car screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CarScreenTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView cars(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.my_auto_list);
	}

	private static ActivityController<SelectedAutoActivity> openFirstCar(MyAutoActivity list) {
		ListView lv = cars(list);
		// The row's adapter id is passed so the click handler gets the id a real tap would give.
		// The screen is then built from the intent that the click started.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		return Robolectric.buildActivity(SelectedAutoActivity.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	private static void swipe(Activity a, float dx) {
		View layer = a.findViewById(R.id.touchLayer);
		// Only DOWN and UP are sent, 10 ms and dx pixels apart. A dx of -150 moves to the fuel
		// view, and +150 moves back.
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200 + dx, 50, 0));
	}

	/** The statistics block: its title, then the day, month, year and all-time totals. */
	private static String stats(Activity a) {
		return String.join(" | ", text(a, R.id.title), text(a, R.id.stat_day_value), text(a, R.id.stat_month_value),
				text(a, R.id.stat_year_value), text(a, R.id.stat_all_time_value));
	}

	@Test
	public void carScreenFromListShowsBalanceStatisticsFinesAndVideos() throws Exception {
		Context context = TestSupport.device();
		JDBWorks db = TestSupport.db();
		TestSupport.addEvent(db, TestSupport.addCar(db, "Ласточка"), RecordType.RT_WASHING, new Date(), 700);
		MyAutoActivity list = Robolectric.buildActivity(MyAutoActivity.class).setup().get();
		// Waits on the list for a video count of 4 before opening the car, whose screen then shows
		// the same 4.
		TestSupport.waitFor(() -> "4".equals(text(list, R.id.videoCount)));
		ActivityController<SelectedAutoActivity> controller = openFirstCar(list);
		SelectedAutoActivity car = controller.get();

		assertEquals("Ласточка", ((TextView) car.getSupportActionBar().getCustomView().findViewById(R.id.carName)).getText());
		assertEquals("700 р.", text(car, R.id.balance_month_money));
		assertEquals("Статистика расходов | 700 р. | 700 р. | 700 р. | 700 р.", stats(car));
		assertEquals("4", text(car, R.id.videoCount));
		assertEquals("0 р.", text(car, R.id.fines_money));
		// With no fines, the none icon shows and the count icon and number are hidden. Storing
		// finesSum and finesCount in FINES_PREFERENCE and resuming reverses this.
		assertEquals(View.VISIBLE, car.findViewById(R.id.fines_icon_none).getVisibility());
		assertEquals(View.INVISIBLE, car.findViewById(R.id.fines_icon_count).getVisibility());
		assertEquals(View.INVISIBLE, car.findViewById(R.id.finesCount).getVisibility());

		context.getSharedPreferences("FINES_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putInt("finesSum", 2000).putInt("finesCount", 2).commit();
		controller.pause().resume();
		assertEquals("2000 р.", text(car, R.id.fines_money));
		assertEquals("2", text(car, R.id.finesCount));
		assertEquals(View.VISIBLE, car.findViewById(R.id.finesCount).getVisibility());
		assertEquals(View.VISIBLE, car.findViewById(R.id.fines_icon_count).getVisibility());
		assertEquals(View.INVISIBLE, car.findViewById(R.id.fines_icon_none).getVisibility());
	}

	@Test
	public void totalsCountEveryKindOfRecordInItsPeriod_swipeShowsFuelOnly() throws Exception {
		TestSupport.device();
		JDBWorks db = TestSupport.db();
		CarData car = TestSupport.addCar(db, "Ласточка");
		Date now = new Date();
		// Day 1 of this month, or day 2 when today is the 1st, so the date falls in this month but
		// never on today.
		Date sameMonth = new Date(now.getYear(), now.getMonth(), now.getDate() == 1 ? 2 : 1);
		// 1 January, or 1 February when it is January, so the date falls in this year but not in
		// this month.
		Date sameYear = new Date(now.getYear(), now.getMonth() == 0 ? 1 : 0, 1);
		Date lastYear = new Date(now.getYear() - 1, now.getMonth(), now.getDate());
		TestSupport.addEvent(db, car, RecordType.RT_GASOLINE, now, 1);
		TestSupport.addEvent(db, car, RecordType.RT_WASHING, now, 2);
		TestSupport.addIns(db, car, now, now, 10);
		TestSupport.addMaint(db, car, now, 20);
		TestSupport.addRepair(db, car, now, 100, 200);
		TestSupport.addEvent(db, car, RecordType.RT_GASOLINE, sameMonth, 1000);
		TestSupport.addEvent(db, car, RecordType.RT_WASHING, sameYear, 10000);
		TestSupport.addIns(db, car, sameYear, sameYear, 20000);
		TestSupport.addEvent(db, car, RecordType.RT_GASOLINE, lastYear, 100000);
		TestSupport.addMaint(db, car, lastYear, 200000);
		TestSupport.addRepair(db, car, lastYear, 400000);
		// Day: 1+2+10+20+100+200 = 333. Month adds 1000 for 1333, year adds 10000 and 20000 for
		// 31333, and all time adds 100000, 200000 and 400000 for 731333. Fuel alone gives 1, 1001,
		// 1001 and 101001.
		String all = "Статистика расходов | 333 р. | 1333 р. | 31333 р. | 731333 р.";
		String fuel = "Топливо | 1 р. | 1001 р. | 1001 р. | 101001 р.";

		MyAutoActivity list = Robolectric.buildActivity(MyAutoActivity.class).setup().get();
		assertEquals("731333  р.", ((TextView) cars(list).getChildAt(0).findViewById(R.id.summary)).getText());
		assertEquals(all, stats(list));
		swipe(list, -150);
		assertEquals(fuel, stats(list));
		swipe(list, 150);
		assertEquals(all, stats(list));

		// The second car's large sums must not reach the first car's screen, whose totals stay as
		// before.
		CarData other = TestSupport.addCar(db, "Зверь");
		TestSupport.addEvent(db, other, RecordType.RT_GASOLINE, now, 5000000);
		TestSupport.addIns(db, other, now, now, 5000000);
		TestSupport.addRepair(db, other, now, 5000000);
		SelectedAutoActivity screen = openFirstCar(list).get();
		assertEquals("1333 р.", text(screen, R.id.balance_month_money));
		assertEquals(all, stats(screen));
		swipe(screen, -150);
		assertEquals(fuel, stats(screen));
		swipe(screen, 150);
		assertEquals(all, stats(screen));
	}
}
