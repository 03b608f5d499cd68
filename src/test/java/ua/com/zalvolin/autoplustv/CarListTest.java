/*
 * Robolectric tests of the car list screen at 360 by 640 dp. They cover the one-time splash on
 * first start, the list's cars, spending statistics, video count and advertising banner. They also
 * cover adding a car through the form's model picker and date calendar, editing one by long press,
 * and deleting one by swipe after a confirmation. The helpers read views, press menu items the
 * activity itself inflated, pick spinner values and find the calendar month on show. They idle the
 * main looper so posted work runs before the checks. Stored cars are read back through GetCars
 * with an empty argument.
 */
package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.RecordType;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First start, the car list, adding, editing and deleting a car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CarListTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		// The activity fills a fresh RoboMenu itself, so the item selected next is the one it
		// really inflated.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id));
		idle();
	}

	private static ArrayList<View> banners(Activity a) {
		ArrayList<View> found = new ArrayList<>();
		// Collects every view in the window whose text contains Реклама, ignoring case; the tests
		// count these as banners.
		a.getWindow().getDecorView().findViewsWithText(found, "Реклама", View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	private static int top(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return at[1];
	}

	private static String videos(Activity a) throws InterruptedException {
		// The count shows 0 until it is filled, so the helper waits through TestSupport.waitFor
		// until it changes and only then reads it.
		TestSupport.waitFor(() -> !"0".equals(text(a, R.id.videoCount)));
		return text(a, R.id.videoCount);
	}

	private static void pick(Spinner s, String value) {
		// Every item equal to the value is selected in turn, so the last match wins, and a value
		// not present leaves the selection unchanged.
		for (int i = 0; i < s.getCount(); i++)
			if (value.equals(s.getItemAtPosition(i)))
				s.setSelection(i);
		idle();
	}

	/** The month page the calendar shows: the grid at the pager's scroll position. */
	private static GridView shownMonth(View v) {
		// Searches depth first. A grid counts as the shown month only when its parent is a
		// ViewPager and its left edge equals the pager's scroll offset; the method returns null
		// when no such grid exists.
		if (v instanceof GridView && v.getParent() instanceof ViewPager
				&& v.getLeft() == ((View) v.getParent()).getScrollX())
			return (GridView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = shownMonth(((ViewGroup) v).getChildAt(i));
			if (g != null)
				return g;
		}
		return null;
	}

	private static View row(Activity a, int i) {
		// Idling first lets the list lay out its children. The index counts visible children, not
		// adapter positions.
		idle();
		return ((ListView) a.findViewById(R.id.my_auto_list)).getChildAt(i);
	}

	private static CarData stored(JDBWorks db, int index) {
		return db.GetCars("").get(index);
	}

	@Test
	public void firstStartShowsSplashOnceThenCarList() {
		// Only create() runs here. A first start finishes this screen at once and opens the
		// splash, and pressing start there leads to a list that starts nothing further.
		MyAutoActivity first = Robolectric.buildActivity(MyAutoActivity.class).create().get();
		assertTrue(first.isFinishing());
		SplashActivity splash = TestSupport.next(first, SplashActivity.class);
		splash.findViewById(R.id.splashStart).performClick();
		assertTrue(splash.isFinishing());
		MyAutoActivity list = TestSupport.next(splash, MyAutoActivity.class);
		assertFalse(list.isFinishing());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(0, ((ListView) list.findViewById(R.id.my_auto_list)).getCount());
	}

	@Test
	public void carListShowsSpendingStatisticsVideosAndBanner() throws Exception {
		TestSupport.device();
		JDBWorks db = TestSupport.db();
		TestSupport.addEvent(db, TestSupport.addCar(db, "Ласточка"), RecordType.RT_WASHING, new Date(), 700);
		MyAutoActivity list = Robolectric.buildActivity(MyAutoActivity.class).setup().get();
		View row = row(list, 0);
		assertEquals("Ласточка", text(row, R.id.tvName));
		// The row's sum has two spaces before р., while the statistics block has one.
		assertEquals("700  р.", text(row, R.id.summary));
		assertEquals("Статистика расходов", text(list, R.id.title));
		assertEquals("700 р.", text(list, R.id.stat_day_value));
		assertEquals("4", videos(list));
		assertEquals(1, banners(list).size());
		View dictionary = list.findViewById(R.id.dictionary);
		// The banner must sit wholly below the dictionary view on screen.
		assertTrue(top(dictionary) + dictionary.getHeight() <= top(banners(list).get(0)));
		// With AdProvider set to 1, a new list screen still shows exactly one banner.
		list.getSharedPreferences("FINES_PREFERENCE", Context.MODE_PRIVATE).edit().putInt("AdProvider", 1).commit();
		assertEquals(1, banners(Robolectric.buildActivity(MyAutoActivity.class).setup().get()).size());
	}

	@Test
	public void severalCarsNameTheMostExpensive_seenVideosAndFullVersionCountOut() throws Exception {
		// With PRO_VERSION set, no banner shows and the statistics block has no day value.
		TestSupport.device().getSharedPreferences("FINES_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("PRO_VERSION", true).commit();
		JDBWorks db = TestSupport.db();
		TestSupport.addEvent(db, TestSupport.addCar(db, "Ласточка"), RecordType.RT_WASHING, new Date(), 700);
		TestSupport.addEvent(db, TestSupport.addCar(db, "Зверь"), RecordType.RT_PARKING, new Date(), 900);
		TestSupport.addCar(db, "Копейка");
		// After two AddVideo calls the video count shown is 2, where the test above, without them,
		// sees 4.
		db.AddVideo(1);
		db.AddVideo(3);
		MyAutoActivity list = Robolectric.buildActivity(MyAutoActivity.class).setup().get();
		assertEquals(3, ((ListView) list.findViewById(R.id.my_auto_list)).getCount());
		// Зверь spent 900 against 700 for Ласточка, so it is named as the most expensive.
		assertEquals("Зверь", text(list, R.id.carName));
		assertNull(list.findViewById(R.id.stat_day_value));
		assertEquals("2", videos(list));
		assertEquals(0, banners(list).size());
	}

	@Test
	public void addCarFromMenuWithModelPickerAndCalendar() throws Exception {
		TestSupport.device();
		MyAutoActivity list = Robolectric.buildActivity(MyAutoActivity.class).setup().get();
		menu(list, R.id.add_auto);
		NewAutoActivity form = TestSupport.next(list, NewAutoActivity.class);
		type(form, R.id.carName, "Ласточка");
		type(form, R.id.carNumber, "А123ВС77");
		type(form, R.id.carSr, "77УК654321");
		type(form, R.id.carVuNumber, "77АА123456");
		type(form, R.id.carVolume, "1.6");

		// Focusing the model field opens the picker dialog. The manufacturer is picked first, then
		// a model of that manufacturer.
		form.findViewById(R.id.carModel).requestFocus();
		idle();
		AlertDialog models = (AlertDialog) ShadowDialog.getLatestDialog();
		pick(models.findViewById(R.id.manufacture), "Suzuki");
		pick(models.findViewById(R.id.model), "Jimny");
		models.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Suzuki Jimny", text(form, R.id.carModel));
		// Cancelled once, then confirmed as shown.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			// Moving focus away and back reopens the picker, and the same dialog object is pressed
			// each time. Neither the cancel nor a confirm without a new pick changes the model.
			form.findViewById(R.id.carName).requestFocus();
			form.findViewById(R.id.carModel).requestFocus();
			idle();
			models.getButton(button).performClick();
			idle();
		}
		assertEquals("Suzuki Jimny", text(form, R.id.carModel));

		form.findViewById(R.id.carDate).requestFocus();
		idle();
		// The date field opens a Caldroid dialog fragment under this tag, and every cell of the
		// shown month labelled 15 is clicked.
		DialogFragment calendar = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
		GridView month = shownMonth(calendar.getDialog().getWindow().getDecorView());
		for (int i = 0; i < month.getChildCount(); i++)
			if ("15".equals(((TextView) month.getChildAt(i)).getText().toString()))
				month.performItemClick(month.getChildAt(i), i, 0);
		idle();
		Date now = new Date();
		// Expects the 15th of the current month as dd.MM.yyyy. getMonth counts from 0 and getYear
		// from 1900, hence the + 1 and + 1900.
		assertEquals(String.format("15.%02d.%d", now.getMonth() + 1, now.getYear() + 1900), text(form, R.id.carDate));

		JDBWorks db = TestSupport.db();
		// 20l0 contains the letter l, so saving is refused with the year error. The power field
		// then gets the same check, and no car is stored.
		type(form, R.id.carYear, "20l0");
		type(form, R.id.carPower, "120");
		menu(form, R.id.add_auto);
		assertEquals("Год выпуска должен быть числом", ShadowToast.getTextOfLatestToast());
		type(form, R.id.carYear, "2010");
		type(form, R.id.carPower, "сто");
		menu(form, R.id.add_auto);
		assertEquals("Мощность двигателя должна быть числом", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.GetCars("").size());
		assertFalse(form.isFinishing());

		type(form, R.id.carPower, "120");
		menu(form, R.id.add_auto);
		assertTrue(form.isFinishing());
		CarData car = stored(db, 0);
		// The engine volume is kept as the text 1.6, while the year and power are stored as
		// numbers.
		assertEquals("Ласточка|А123ВС77|77УК654321|77АА123456|Suzuki Jimny|1.6|2010|120",
				String.join("|", car.sName, car.sRegPlate, car.sRegCard, car.sDrvLic, car.sModel, car.sEngVol,
						"" + car.iYear, "" + car.iEngPow));
		// Both sides use the same deprecated getters, so their offsets cancel and the day must be
		// 15.
		assertEquals(now.getYear() + "." + now.getMonth() + ".15",
				car.dtPurch.getYear() + "." + car.dtPurch.getMonth() + "." + car.dtPurch.getDate());
	}

	@Test
	public void longPressEditsCar_swipeDeletesOnlyAfterConfirm() throws Exception {
		TestSupport.device();
		JDBWorks db = TestSupport.db();
		TestSupport.addCar(db, "Ласточка");
		TestSupport.addCar(db, "Зверь");
		ActivityController<MyAutoActivity> controller = Robolectric.buildActivity(MyAutoActivity.class).setup();
		MyAutoActivity list = controller.get();
		ListView lv = (ListView) list.findViewById(R.id.my_auto_list);
		View row = row(list, 0);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at the row's centre triggers the long press without any ACTION_UP,
		// once the looper runs 200 ms past the long-press timeout.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));

		NewAutoActivity form = TestSupport.next(list, NewAutoActivity.class);
		assertEquals("Ласточка", text(form, R.id.carName));
		// The form is filled from the stored car, including the model, the year and a purchase
		// date of today.
		assertEquals("Suzuki Swift", text(form, R.id.carModel));
		assertEquals("2010", text(form, R.id.carYear));
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(form, R.id.carDate));
		type(form, R.id.carName, "Ласточка-2");
		menu(form, R.id.add_auto);
		assertTrue(form.isFinishing());
		// Pause and resume reload the list, so the first row shows the new name.
		controller.pause().resume();
		assertEquals("Ласточка-2", text(row(list, 0), R.id.tvName));
		assertEquals(2, db.GetCars("").size());

		// Calls the swipe-dismiss callback for position 1 directly. The car is deleted only after
		// the positive button; the negative button leaves both cars in the database.
		list.onDismiss(lv, new int[] {1});
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Вы действительно хотите удалить автомобиль Зверь", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, db.GetCars("").size());
		list.onDismiss(lv, new int[] {1});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, lv.getCount());
		assertEquals("Ласточка-2", stored(db, 0).sName);
		assertEquals(1, db.GetCars("").size());
	}
}
