/*
 * Robolectric tests for the fuel list, the parking cost list, and fines and taxes, each opened
 * from a car's balance screen through BalanceTest helpers. Each test adds a car to
 * TestSupport.db(). Forms are filled with type and saved with the add menu item, and each list is
 * paused and resumed before its rows are read. Saved values are read back from the database by
 * record type through stored. The fuel screen's litres-per-100-km figure is checked for which
 * fill-ups it counts.
 */
package ua.com.zalvolin.autoplustv;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.RecordType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ua.com.zalvolin.autoplustv.BalanceTest.*;

/** Fuel, the common cost lists, fines and taxes; the litres per 100 km rule. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseListsTest {
	JDBWorks db;
	CarData car;

	@Before
	public void setUp() throws Exception {
		TestSupport.device();
		db = TestSupport.db();
		car = TestSupport.addCar(db, "Моя");
	}

	/**
	 * Reads the stored events of one type. The cType column holds the enum's ordinal, so
	 * reordering RecordType would change what matches.
	 */
	ArrayList<EventRecord> stored(RecordType type) {
		return db.GetEvents("cType=" + type.ordinal());
	}

	/**
	 * Adds a fuel event with cost 10, then sets the litres in iExtra1 and the odometer in iOdo and
	 * writes them back, because addEvent's arguments carry no litres or mileage.
	 */
	EventRecord fuel(CarData owner, int litres, int km) throws Exception {
		EventRecord e = TestSupport.addEvent(db, owner, RecordType.RT_GASOLINE, new Date(), 10);
		e.iExtra1 = litres;
		e.iOdo = km;
		db.UpdateEvent(e);
		return e;
	}

	@Test
	public void fuelAddEditDelete() throws Exception {
		// Balance row 1 opens the fuel list.
		ActivityController<GasolineActivity> list = fromBalance(car, 1, GasolineActivity.class);
		GasolineActivity fuel = list.get();
		// Saving an empty form checks the sum first and the litres second, each with its own
		// toast.
		menu(fuel, R.id.add_auto);
		NewGasolineActivity form = next(fuel, NewGasolineActivity.class).get();
		menu(form, R.id.add_auto);
		assertEquals("Укажите сумму", ShadowToast.getTextOfLatestToast());
		type(form, R.id.sum, "2000");
		menu(form, R.id.add_auto);
		assertEquals("Укажите количество литров", ShadowToast.getTextOfLatestToast());
		type(form, R.id.liter, "40");
		type(form, R.id.probeg, "500");
		type(form, R.id.place, "АЗС 5");
		refusesOverlong(form, R.id.liter, R.id.add_auto);
		// The litres are typed again after refusesOverlong, so the save below runs with 40.
		type(form, R.id.liter, "40");
		menu(form, R.id.add_auto);
		assertTrue(form.isFinishing());
		// The form fields map onto the record: sum to iCost, litres to iExtra1, mileage to iOdo,
		// place to sExtra1 and the owner car to iParentCar.
		EventRecord saved = stored(RecordType.RT_GASOLINE).get(0);
		assertEquals(2000, saved.iCost);
		assertEquals(40, saved.iExtra1);
		assertEquals(500, saved.iOdo);
		assertEquals("АЗС 5", saved.sExtra1);
		assertEquals(car.iId, saved.iParentCar);

		// The list is paused and resumed before it is read, since the rows are only expected to
		// show the new record after that.
		list.pause().resume();
		ListView rows = (ListView) fuel.findViewById(R.id.history_paid);
		assertEquals("2000 р.", row(rows, 0, R.id.sum));
		// One fill-up of 40 L over 500 km gives 40 / 500 × 100 = 8.0 L per 100 km.
		assertEquals("8.0 л на 100 км", text(fuel, R.id.rashod));
		click(rows, 0);
		form = next(fuel, NewGasolineActivity.class).get();
		assertEquals("40", text(form, R.id.liter));
		type(form, R.id.sum, "2100");
		// A cleared mileage field is saved as 0, and the edit changes the existing record rather
		// than adding a second one.
		type(form, R.id.probeg, "");
		menu(form, R.id.add_auto);
		saved = stored(RecordType.RT_GASOLINE).get(0);
		assertEquals(2100, saved.iCost);
		assertEquals(0, saved.iOdo);
		assertEquals(1, stored(RecordType.RT_GASOLINE).size());

		list.pause().resume();
		// A swipe delete removes the record from both the database and the adapter.
		swipeDelete(fuel, rows, 0);
		assertEquals(0, stored(RecordType.RT_GASOLINE).size());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void litresPer100kmCountOnlyFillUpsWithMileage() throws Exception {
		// Worked case: this car's fill-ups with mileage are 40 L at 500 km and 5 L at 500 km, so
		// (40 + 5) / (500 + 500) × 100 = 4.5. The 30 L fill-up without mileage, the other car's 90
		// L and the supplies event are all left out.
		fuel(car, 40, 500);
		fuel(car, 30, 0);
		fuel(car, 5, 500);
		fuel(TestSupport.addCar(db, "Чужая"), 90, 100);
		TestSupport.addEvent(db, car, RecordType.RT_SUPPLIES, new Date(), 70);
		GasolineActivity fuel = fromBalance(car, 1, GasolineActivity.class).get();
		assertEquals("4.5 л на 100 км", text(fuel, R.id.rashod));
		ListView rows = (ListView) fuel.findViewById(R.id.history_paid);
		// Only this car's three fuel events are listed.
		assertEquals(3, rows.getAdapter().getCount());
		// Deleting row 2 leaves 8.0, which is 40 L over 500 km, so that row held the 5 L fill-up.
		swipeDelete(fuel, rows, 2);
		assertEquals("8.0 л на 100 км", text(fuel, R.id.rashod));
	}

	@Test
	public void commonCostsOfOneTypeAddEditDelete() throws Exception {
		// A washing event for the same car must not appear in the parking list and must survive
		// the parking delete.
		TestSupport.addEvent(db, car, RecordType.RT_WASHING, new Date(), 70);
		// Balance row 3 opens the common-cost list titled Парковка.
		ActivityController<CommonCostActivity> list = fromBalance(car, 3, CommonCostActivity.class);
		CommonCostActivity parking = list.get();
		assertEquals("Парковка", parking.getTitle().toString());
		ListView rows = (ListView) parking.findViewById(R.id.history_paid);
		assertEquals(0, rows.getAdapter().getCount());
		menu(parking, R.id.add_auto);
		NewCommonEventActivity form = next(parking, NewCommonEventActivity.class).get();
		menu(form, R.id.add_auto);
		assertEquals("Укажите сумму", ShadowToast.getTextOfLatestToast());
		type(form, R.id.sum, "150");
		type(form, R.id.comment, "ТЦ");
		refusesOverlong(form, R.id.sum, R.id.add_auto);
		// The sum is typed again after refusesOverlong, so the save runs with 150.
		type(form, R.id.sum, "150");
		menu(form, R.id.add_auto);
		assertTrue(form.isFinishing());

		list.pause().resume();
		assertEquals(1, rows.getAdapter().getCount());
		click(rows, 0);
		form = next(parking, NewCommonEventActivity.class).get();
		assertEquals("ТЦ", text(form, R.id.comment));
		type(form, R.id.sum, "170");
		menu(form, R.id.add_auto);
		// The comment text is kept in sExtra1.
		EventRecord saved = stored(RecordType.RT_PARKING).get(0);
		assertEquals(170, saved.iCost);
		assertEquals("ТЦ", saved.sExtra1);

		list.pause().resume();
		assertEquals("170 р.", row(rows, 0, R.id.sum));
		swipeDelete(parking, rows, 0);
		assertEquals(0, stored(RecordType.RT_PARKING).size());
		assertEquals(1, stored(RecordType.RT_WASHING).size());
	}

	@Test
	public void finesAndTaxesKeepTheirTab() throws Exception {
		// Balance row 9 opens fines and taxes.
		ActivityController<FinesAndTaxActivity> list = fromBalance(car, 9, FinesAndTaxActivity.class);
		FinesAndTaxActivity fines = list.get();
		menu(fines, R.id.add_auto);
		NewFineAndTax form = next(fines, NewFineAndTax.class).get();
		// The empty-sum toast is checked before switching to tab 1.
		menu(form, R.id.add_insurance);
		assertEquals("Укажите сумму", ShadowToast.getTextOfLatestToast());
		tab(form.getSupportActionBar(), 1);
		refusesOverlong(form, R.id.insCost, R.id.add_insurance);
		type(form, R.id.insCost, "800");
		menu(form, R.id.add_insurance);
		assertTrue(form.isFinishing());
		// iExtra1 holds the tab as its index plus one: tab 1 saves 2, and tab 0 saves 1, as
		// checked further down.
		EventRecord saved = stored(RecordType.RT_FINE).get(0);
		assertEquals(800, saved.iCost);
		assertEquals(2, saved.iExtra1);

		list.pause().resume();
		ListView rows = (ListView) fines.findViewById(R.id.history_paid);
		click(rows, 0);
		form = next(fines, NewFineAndTax.class).get();
		// Reopening the record selects the saved tab again.
		assertEquals(1, form.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("800", text(form, R.id.insCost));
		type(form, R.id.insCost, "900");
		menu(form, R.id.add_insurance);
		saved = stored(RecordType.RT_FINE).get(0);
		assertEquals(900, saved.iCost);
		assertEquals(2, saved.iExtra1);

		list.pause().resume();
		click(rows, 0);
		form = next(fines, NewFineAndTax.class).get();
		// Switching to tab 0 and saving changes iExtra1 to 1 on the same record.
		tab(form.getSupportActionBar(), 0);
		menu(form, R.id.add_insurance);
		assertEquals(1, stored(RecordType.RT_FINE).get(0).iExtra1);

		list.pause().resume();
		swipeDelete(fines, rows, 0);
		assertEquals(0, stored(RecordType.RT_FINE).size());
	}
}
