/*
 * A Robolectric test of the balance screen's month, year and all-time totals and its ten category
 * rows, plus static helpers that the expense-screen tests share. The helpers build screens through
 * setup(), follow each started intent with next(), and press menu items and dialog buttons. After
 * those presses they idle the main looper, so posted work has run before the assertions. The test
 * seeds two cars and opens the balance from the car screen. It checks each period tab and which
 * screen every row opens, and that pause and resume pick up a new record.
 */
package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.RecordType;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The balance screen, its totals and its per-category rows; the helpers serve the expense tests too. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

	/** Today at midnight shifted by years, months and days. */
	static Date day(int years, int months, int days) {
		// The deprecated Date fields count years from 1900 and months from 0, and Date rolls over
		// out-of-range values. So on 1 March, day(0, 0, -1) gives the last day of February.
		Date now = new Date();
		return new Date(now.getYear() + years, now.getMonth() + months, now.getDate() + days);
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, CarData car) {
		// The car travels as the serializable extra auto, the key the tests read back from started
		// intents.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("auto", car));
	}

	/** The screen the given one started, built from that intent. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Each call consumes the next started intent from the shadow, and it fails if that intent
		// names another screen class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** A list screen as the balance screen opens it from the given row. */
	static <T extends Activity> ActivityController<T> fromBalance(CarData car, int row, Class<T> type) {
		BalanceActivity balance = start(BalanceActivity.class, car).get();
		click((ListView) balance.findViewById(R.id.balanceList), row);
		return next(balance, type);
	}

	static void menu(Activity a, int id) {
		((ActionBarSherlock.OnMenuItemSelectedListener) a).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
				new MenuItemWrapper(new RoboMenuItem(id)));
		shadowOf(getMainLooper()).idle();
	}

	static void click(ListView list, int pos) {
		// The row view is built fresh from the adapter rather than taken from the laid-out list,
		// so rows off screen can be clicked too. The id passed is always 0.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static String row(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	static void tab(ActionBar bar, int pos) {
		bar.selectTab(bar.getTabAt(pos));
	}

	/** Swipes the row away and confirms the dialog. */
	static void swipeDelete(Activity a, ListView list, int pos) {
		((OnDismissCallback) a).onDismiss(list, new int[] {pos});
		dialogOk();
	}

	/** A number too large for an int in the field gets the save error, and the form stays open. */
	static void refusesOverlong(Activity form, int field, int save) {
		// Eleven digits exceed Integer.MAX_VALUE (2147483647, ten digits), so the field cannot
		// hold an int.
		type(form, field, "99999999999");
		menu(form, save);
		assertEquals("Не удалось сохранить запись", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	static void dialogOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void totalsAndRowsByPeriodAndRowsOpenTheirLists() throws Exception {
		TestSupport.device();
		JDBWorks db = TestSupport.db();
		CarData car = TestSupport.addCar(db, "Моя");
		CarData other = TestSupport.addCar(db, "Чужая");
		Date now = new Date();
		TestSupport.addEvent(db, car, RecordType.RT_GASOLINE, now, 100);
		// This date is the first of the month six months away, kept in the current year, so it
		// counts in the year and all-time totals but not in the month. In April it is 1 October;
		// in October it is 1 April.
		TestSupport.addEvent(db, car, RecordType.RT_WASHING, new Date(now.getYear(), (now.getMonth() + 6) % 12, 1), 20);
		TestSupport.addEvent(db, car, RecordType.RT_PARKING, day(-1, 0, 0), 3);
		TestSupport.addEvent(db, car, RecordType.RT_FINE, day(-1, 0, 0), 4);
		// The other car's 5000 must appear in none of this car's totals.
		TestSupport.addEvent(db, other, RecordType.RT_GASOLINE, now, 5000);
		TestSupport.addIns(db, car, now, now, 1000);
		TestSupport.addMaint(db, car, now, 400);
		TestSupport.addRepair(db, car, now, 50, 70);

		SelectedAutoActivity selected = start(SelectedAutoActivity.class, car).get();
		selected.findViewById(R.id.balance).performClick();
		ActivityController<BalanceActivity> controller = next(selected, BalanceActivity.class);
		BalanceActivity balance = controller.get();
		// Month: 100 fuel + 1000 insurance + 400 maintenance + 50 and 70 repair = 1620. The year
		// adds the 20 washing for 1640, and all time adds parking 3 and fine 4 for 1647.
		assertEquals("1620 р.", text(balance, R.id.monthSum));
		assertEquals("1640 р.", text(balance, R.id.yearSum));
		assertEquals("1647 р.", text(balance, R.id.allSum));

		ListView list = (ListView) balance.findViewById(R.id.balanceList);
		// The table has one row per period tab (month, year, all time) and one column per
		// category. Row 8 holds maintenance and repair together (400 + 120 = 520). The year-old
		// parking and fine appear only in the all-time row.
		String[][] sums = {
				{"0 р.", "100 р.", "0 р.", "0 р.", "0 р.", "0 р.", "0 р.", "1000 р.", "520 р.", "0 р."},
				{"0 р.", "100 р.", "20 р.", "0 р.", "0 р.", "0 р.", "0 р.", "1000 р.", "520 р.", "0 р."},
				{"0 р.", "100 р.", "20 р.", "3 р.", "0 р.", "0 р.", "0 р.", "1000 р.", "520 р.", "4 р."}};
		Class<?>[] screens = {CommonCostActivity.class, GasolineActivity.class, CommonCostActivity.class,
				CommonCostActivity.class, CommonCostActivity.class, CommonCostActivity.class, CommonCostActivity.class,
				InsuranceActivity.class, RepairActivity.class, FinesAndTaxActivity.class};
		for (int period = 0; period < 3; period++) {
			tab(balance.getSupportActionBar(), period);
			for (int pos = 0; pos < 10; pos++)
				assertEquals(period + "/" + pos, sums[period][pos], row(list, pos, R.id.balanceCost));
		}
		for (int pos = 0; pos < 10; pos++) {
			// Each click starts a screen whose intent is consumed here, so the next iteration
			// reads its own. General cost rows pass their position as the type extra.
			click(list, pos);
			Intent opened = shadowOf(balance).getNextStartedActivity();
			assertEquals(screens[pos].getName(), opened.getComponent().getClassName());
			assertEquals(car.iId, ((CarData) opened.getSerializableExtra("auto")).iId);
			if (screens[pos] == CommonCostActivity.class)
				assertEquals(pos, opened.getIntExtra("type", -1));
		}
		TestSupport.addEvent(db, car, RecordType.RT_TIRE, now, 7);
		// Pause and resume make the screen reload. The all-time tab is still selected from the
		// loop, so row 4 reads the tire cost of 7, and both checked totals grow by 7.
		controller.pause().resume();
		assertEquals("1627 р.", text(balance, R.id.monthSum));
		assertEquals("1654 р.", text(balance, R.id.allSum));
		assertEquals("7 р.", row(list, 4, R.id.balanceCost));
	}
}
