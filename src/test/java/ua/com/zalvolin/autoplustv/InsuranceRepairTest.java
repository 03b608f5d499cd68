/*
 * Robolectric tests for insurance policies, repairs with their part and job lists, maintenance
 * plans and the demo limit on new records, opened through BalanceTest helpers on a car added to
 * TestSupport.db(). Calendar reminders are checked by reading the calendar provider's events and
 * reminders tables through calendar. Each stored record keeps a URI that leads to its event id.
 * Repairs get their details from a separate parts screen: details clicks a row, fills the started
 * screen through its add dialog, then hands that screen's result intent back to the repair form as
 * an activity result.
 */
package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.InsType;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.RecordType;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.com.zalvolin.autoplustv.BalanceTest.*;

/** Insurance with its new/current/old split, repairs, maintenance plans, the demo limit. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceRepairTest {
	JDBWorks db;
	CarData car;
	/**
	 * Date.getYear counts from 1900, hence the added 1900; policy titles and list rows end in this
	 * year.
	 */
	String year = String.valueOf(new Date().getYear() + 1900);

	@Before
	public void setUp() throws Exception {
		TestSupport.device();
		db = TestSupport.db();
		car = TestSupport.addCar(db, "Моя");
	}

	/** Rows of a calendar provider table as "a|b". */
	static List<String> calendar(String table, String... columns) {
		// Each row's columns are joined with "|" in the order given, so title and description give
		// "title|description"; an empty table gives an empty list.
		List<String> rows = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.android.calendar/" + table), columns, null, null, null);
		while (c.moveToNext()) {
			String row = c.getString(0);
			for (int i = 1; i < columns.length; i++)
				row += "|" + c.getString(i);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	static void reminder(Activity a, boolean on) {
		((ToggleButton) a.findViewById(R.id.remOnOff)).setChecked(on);
	}

	@Test
	public void insuranceAddEditDeleteWithCalendarReminder() throws Exception {
		// Balance row 7 opens insurance.
		ActivityController<InsuranceActivity> list = fromBalance(car, 7, InsuranceActivity.class);
		InsuranceActivity screen = list.get();
		menu(screen, R.id.add_insurance);
		NewInsurance form = next(screen, NewInsurance.class).get();
		menu(form, R.id.add_insurance);
		assertEquals("Укажите сумму", ShadowToast.getTextOfLatestToast());
		// Tab 1 is saved as KASKO and tab 0 as OSAGO, as the two saves below show.
		tab(form.getSupportActionBar(), 1);
		refusesOverlong(form, R.id.insCost, R.id.add_insurance);
		type(form, R.id.insCost, "12000");
		reminder(form, true);
		menu(form, R.id.add_insurance);
		assertTrue(form.isFinishing());
		InsRecord saved = db.GetIns("").get(0);
		assertEquals(InsType.IT_KASKO, saved.itType);
		// The policy cost is kept in iReminderPush, and the end date falls one year after the
		// start.
		assertEquals(12000, saved.iReminderPush);
		assertEquals(saved.dtLast.getYear() + 1, saved.dtWhen.getYear());
		// Exactly one calendar event is created; its title and description name the policy type
		// and end in the year.
		String event = "Напоминание о страховке КАСКО" + year + "|Заканчивается срок действия полиса КАСКО" + year;
		assertEquals(List.of(event), calendar("events", "title", "description"));
		// The reminder row points to the event by the id taken from the last segment of
		// sReminderCal; the minutes value is asserted exactly as given.
		String id = Uri.parse(saved.sReminderCal).getLastPathSegment();
		assertEquals(List.of(id + "|32"), calendar("reminders", "event_id", "minutes"));

		list.pause().resume();
		ListView current = (ListView) screen.findViewById(R.id.currentInsuranceList);
		assertEquals("КАСКО " + year, row(current, 0, R.id.insurance_type));
		assertEquals("12000 р.", text(screen, R.id.moneyField));
		click(current, 0);
		form = next(screen, NewInsurance.class).get();
		assertEquals(1, form.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("12000", text(form, R.id.insCost));
		assertTrue(((ToggleButton) form.findViewById(R.id.remOnOff)).isChecked());
		// Switching to OSAGO and saving updates the same event in place: there is still one event,
		// its _id still matches the stored URI, and it carries the new title.
		tab(form.getSupportActionBar(), 0);
		type(form, R.id.insCost, "9000");
		menu(form, R.id.add_insurance);
		saved = db.GetIns("").get(0);
		assertEquals(InsType.IT_OSAGO, saved.itType);
		assertEquals(9000, saved.iReminderPush);
		assertEquals(List.of(Uri.parse(saved.sReminderCal).getLastPathSegment() + "|Напоминание о страховке ОСАГО" + year),
				calendar("events", "_id", "title"));

		list.pause().resume();
		click(current, 0);
		form = next(screen, NewInsurance.class).get();
		// Turning the toggle off and saving deletes the event, and the form then reopens with the
		// toggle off.
		reminder(form, false);
		menu(form, R.id.add_insurance);
		assertEquals(List.of(), calendar("events", "title"));
		click(current, 0);
		assertFalse(((ToggleButton) next(screen, NewInsurance.class).get().findViewById(R.id.remOnOff)).isChecked());

		list.pause().resume();
		swipeDelete(screen, current, 0);
		assertEquals(0, db.GetIns("").size());
	}

	@Test
	public void insuranceWithoutReminderReopensWithItOff() throws Exception {
		ActivityController<InsuranceActivity> list = fromBalance(car, 7, InsuranceActivity.class);
		InsuranceActivity screen = list.get();
		menu(screen, R.id.add_insurance);
		NewInsurance form = next(screen, NewInsurance.class).get();
		type(form, R.id.insCost, "30000");
		reminder(form, false);
		menu(form, R.id.add_insurance);
		list.pause().resume();
		click((ListView) screen.findViewById(R.id.currentInsuranceList), 0);
		form = next(screen, NewInsurance.class).get();
		assertFalse(((ToggleButton) form.findViewById(R.id.remOnOff)).isChecked());
		menu(form, R.id.add_insurance);
		assertEquals(List.of(), calendar("events", "title"));
	}

	@Test
	public void withoutDeviceCalendarsPolicyAndPlanAreStillSaved() throws Exception {
		// Registering null for the calendar authority leaves no calendar provider, so the saves
		// below must work without one.
		ShadowContentResolver.registerProviderInternal("com.android.calendar", null);
		ActivityController<InsuranceActivity> list = fromBalance(car, 7, InsuranceActivity.class);
		InsuranceActivity screen = list.get();
		menu(screen, R.id.add_insurance);
		NewInsurance form = next(screen, NewInsurance.class).get();
		type(form, R.id.insCost, "30000");
		reminder(form, false);
		menu(form, R.id.add_insurance);
		assertTrue(form.isFinishing());
		list.pause().resume();
		click((ListView) screen.findViewById(R.id.currentInsuranceList), 0);
		form = next(screen, NewInsurance.class).get();
		type(form, R.id.insCost, "31000");
		menu(form, R.id.add_insurance);
		// The edit still updates the stored cost.
		assertEquals(31000, db.GetIns("").get(0).iReminderPush);

		// The maintenance plan form is started directly with the car and type 1 as extras.
		NewTOActivity plan = start(NewTOActivity.class, new Intent(form, NewTOActivity.class).putExtra("auto", car).putExtra("type", 1)).get();
		type(plan, R.id.probeg, "10000");
		type(plan, R.id.sum, "3000");
		type(plan, R.id.plankm, "25000");
		reminder(plan, true);
		menu(plan, R.id.add_auto);
		// Without a calendar the plan is still saved, after a failure toast, and its sReminderCal
		// holds "1".
		assertEquals("Не удалось создать напоминание в календаре", ShadowToast.getTextOfLatestToast());
		assertEquals("1", db.GetMaints("").get(0).sReminderCal);
	}

	@Test
	public void repairFormsKeepTheirInputOnBadNumbersAndFailedSaves() throws Exception {
		ActivityController<NewRepairActivity> form = start(NewRepairActivity.class, car);
		NewRepairActivity repair = form.get();
		// An 11-digit mileage is typed. The first save is refused because there are no parts or
		// jobs, and the form stays open.
		type(repair, R.id.probeg, "99999999999");
		menu(repair, R.id.add_insurance);
		assertEquals("Добавьте хотя бы одну запчасть или работу", ShadowToast.getTextOfLatestToast());
		assertFalse(repair.isFinishing());

		repair.findViewById(R.id.PartList).performClick();
		Intent request = shadowOf(repair).getNextStartedActivity();
		ActivityController<NewPartsActivity> partsScreen = start(NewPartsActivity.class, request);
		// Two costs are entered; the test expects one of them to be refused with the sum toast,
		// leaving a single row that survives recreate().
		for (String cost : new String[] { "12.5", "100" }) {
			menu(partsScreen.get(), R.id.add_insurance);
			((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.partCost)).setText(cost);
			dialogOk();
		}
		assertEquals("Укажите сумму", ShadowToast.getTextOfLatestToast());
		NewPartsActivity parts = partsScreen.recreate().get();
		assertEquals(1, ((ListView) parts.findViewById(R.id.parts_list)).getAdapter().getCount());
		parts.onBackPressed();
		// The parts screen's result intent is delivered to the repair form as RESULT_OK, the same
		// way a real return would deliver it.
		shadowOf(repair).receiveResult(request, Activity.RESULT_OK, shadowOf(parts).getResultIntent());

		// With parts present, the save still fails while the 11-digit mileage stands.
		menu(repair, R.id.add_insurance);
		assertEquals("Не удалось сохранить запись", ShadowToast.getTextOfLatestToast());
		type(repair, R.id.probeg, "12000");
		// With a valid mileage but the helper's database closed, the save fails the same way and
		// the form stays open; once the database is reopened, the save finishes.
		repair.dbhlp.Close();
		ShadowToast.reset();
		menu(repair, R.id.add_insurance);
		assertEquals("Не удалось сохранить запись", ShadowToast.getTextOfLatestToast());
		assertFalse(repair.isFinishing());
		repair.dbhlp.Open();
		menu(repair, R.id.add_insurance);
		assertTrue(repair.isFinishing());
		assertEquals(12000, db.GetRepairs("").get(0).iOdo);
		// Destroying the form closes its database.
		form.pause().stop().destroy();
		assertFalse(repair.dbhlp.GetDb().isOpen());

		NewTOActivity plan = start(NewTOActivity.class, new Intent(repair, NewTOActivity.class).putExtra("auto", car).putExtra("type", 1)).get();
		type(plan, R.id.probeg, "10000");
		type(plan, R.id.sum, "3000");
		refusesOverlong(plan, R.id.plankm, R.id.add_auto);
	}

	@Test
	public void insuranceSplitsIntoNewCurrentOldAndSumsAll() throws Exception {
		// Costs are powers of ten, so the total shows which policies were summed: 1 + 10 + 100 +
		// 1000 + 10000 = 11111, and the other car's 100000 is left out.
		TestSupport.addIns(db, car, day(0, 1, 0), day(1, 1, 0), 1);
		TestSupport.addIns(db, car, day(0, 0, 0), day(1, 0, 0), 10);
		TestSupport.addIns(db, car, day(-1, 0, 1), day(0, 0, 1), 100);
		TestSupport.addIns(db, car, day(-1, 0, 0), day(0, 0, 0), 1000);
		TestSupport.addIns(db, car, day(-2, 0, 0), day(-1, 0, 0), 10000);
		TestSupport.addIns(db, TestSupport.addCar(db, "Чужая"), day(0, 0, 0), day(1, 0, 0), 100000);
		ActivityController<InsuranceActivity> list = fromBalance(car, 7, InsuranceActivity.class);
		InsuranceActivity screen = list.get();
		// The expected split is one new policy, two current and two old.
		ListView fresh = (ListView) screen.findViewById(R.id.newInsuranceList);
		assertEquals(1, fresh.getAdapter().getCount());
		assertEquals(2, ((ListView) screen.findViewById(R.id.currentInsuranceList)).getAdapter().getCount());
		assertEquals(2, ((ListView) screen.findViewById(R.id.oldInsuranceList)).getAdapter().getCount());
		// The new policy is the one costing 1, and its row shows the cost with "Р.".
		assertEquals("1 Р.", row(fresh, 0, R.id.insurance_cost));
		assertEquals("11111 р.", text(screen, R.id.moneyField));
		// A new policy brings up the offers title for this year. Deleting it hides that block and
		// lowers the total by 1 to 11110.
		assertTrue(screen.findViewById(R.id.InsuranceTitleBlock).isShown());
		assertEquals("Предложения на " + year, text(screen, R.id.InsuranceTitle));

		swipeDelete(screen, fresh, 0);
		list.pause().resume();
		assertFalse(screen.findViewById(R.id.InsuranceTitleBlock).isShown());
		assertEquals("11110 р.", text(screen, R.id.moneyField));
	}

	/** Adds the entries on the parts or jobs screen opened from the given row and hands its result back. */
	static void details(NewRepairActivity repair, int rowId, String... nameCost) {
		repair.findViewById(rowId).performClick();
		Intent request = shadowOf(repair).getNextStartedActivity();
		NewPartsActivity parts = start(NewPartsActivity.class, request).get();
		// nameCost must hold name and cost pairs; an odd length makes nameCost[i + 1] throw.
		for (int i = 0; i < nameCost.length; i += 2) {
			menu(parts, R.id.add_insurance);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) dialog.findViewById(R.id.partName)).setText(nameCost[i]);
			((TextView) dialog.findViewById(R.id.partCost)).setText(nameCost[i + 1]);
			dialogOk();
		}
		assertEquals(nameCost.length / 2, ((ListView) parts.findViewById(R.id.parts_list)).getAdapter().getCount());
		// The back press is expected to set the result intent that is then fed to the repair form.
		parts.onBackPressed();
		shadowOf(repair).receiveResult(request, Activity.RESULT_OK, shadowOf(parts).getResultIntent());
	}

	@Test
	public void repairWithPartsAndJobsAndMaintenancePlanWithReminder() throws Exception {
		ActivityController<RepairActivity> list = fromBalance(car, 8, RepairActivity.class);
		RepairActivity history = list.get();
		menu(history, R.id.add_insurance);
		NewRepairActivity repair = next(history, NewRepairActivity.class).get();
		// Parts of 100 + 250 = 350 and one job of 300 make the two totals checked below.
		details(repair, R.id.PartList, "Фильтр", "100", "Масло", "250");
		details(repair, R.id.JobsList, "Замена", "300");
		assertEquals("350 Р", text(repair, R.id.PartsPrice));
		assertEquals("300 Р", text(repair, R.id.JobsPrice));
		type(repair, R.id.probeg, "12000");
		menu(repair, R.id.add_insurance);
		assertTrue(repair.isFinishing());
		RepairRecord saved = db.GetRepairs("").get(0);
		assertEquals(12000, saved.iOdo);
		assertEquals(car.iId, saved.iParentCar);
		List<String> lines = new ArrayList<String>();
		// Each detail stores its kind: parts come back as RTR_SPARE and jobs as RTR_REPAIR, in the
		// order they were entered.
		for (RepairDetailRecord d : db.GetRepairsDet("cParentRep=" + saved.iId))
			lines.add(d.eType + " " + d.sName + " " + d.iCost);
		assertEquals(List.of("RTR_SPARE Фильтр 100", "RTR_SPARE Масло 250", "RTR_REPAIR Замена 300"), lines);

		// The plan chooser finishes itself after the full plan is picked, and starts the plan
		// form.
		history.findViewById(R.id.new_plan_to).performClick();
		TOActivity chooser = next(history, TOActivity.class).get();
		chooser.findViewById(R.id.to_full).performClick();
		assertTrue(chooser.isFinishing());
		NewTOActivity plan = next(chooser, NewTOActivity.class).get();
		// An empty plan save reports the missing mileage first.
		menu(plan, R.id.add_auto);
		assertEquals("Укажите пробег", ShadowToast.getTextOfLatestToast());
		type(plan, R.id.probeg, "10000");
		type(plan, R.id.sum, "3000");
		type(plan, R.id.plankm, "25000");
		reminder(plan, true);
		menu(plan, R.id.add_auto);
		assertTrue(plan.isFinishing());
		MaintRecord maint = db.GetMaints("").get(0);
		// The plan fields map as follows: sum to iReminderPush, mileage to iOdoLast, planned
		// mileage to iOdoWhen, and the due date falls a year after the last one.
		assertEquals(3000, maint.iReminderPush);
		assertEquals(10000, maint.iOdoLast);
		assertEquals(25000, maint.iOdoWhen);
		assertEquals(maint.dtLast.getYear() + 1, maint.dtWhen.getYear());
		List<String> events = calendar("events", "_id", "title", "description");
		// sReminderCal has a "1#" prefix before the event URI; stripping that prefix leaves the
		// event id to match against _id.
		assertEquals(List.of(maint.sReminderCal.substring("1#content://com.android.calendar/events/".length())
				+ "|Напоминание о ТО|Подошёл срок проведения техосмотра"), events);

		list.pause().resume();
		ListView rows = (ListView) history.findViewById(R.id.history);
		// Row 0 is the plan at 3000, and row 1 is the repair at 350 + 300 = 650.
		assertEquals("3000 р.", row(rows, 0, R.id.sum));
		assertEquals("650 р.", row(rows, 1, R.id.sum));
		// Deleting the repair row removes the repair but leaves the plan.
		swipeDelete(history, rows, 1);
		assertEquals(0, db.GetRepairs("").size());
		assertEquals(1, db.GetMaints("").size());
	}

	@Test
	public void demoLimitOffersThePurchaseAndRefusesTheAdd() throws Exception {
		// Eight washing events and another car's policy are stored before the limit is checked.
		for (int i = 0; i < 8; i++)
			TestSupport.addEvent(db, car, RecordType.RT_WASHING, new Date(), 10);
		TestSupport.addIns(db, TestSupport.addCar(db, "Чужая"), day(0, 0, 0), day(1, 0, 0), 10);
		InsuranceActivity screen = fromBalance(car, 7, InsuranceActivity.class).get();
		menu(screen, R.id.add_insurance);
		// The first add still opens the form.
		next(screen, NewInsurance.class);

		// One more record, a bare repair, makes the next add hit the limit and show the purchase
		// offer.
		RepairRecord repair = new RepairRecord();
		repair.iParentCar = car.iId;
		db.AddRepair(repair);
		menu(screen, R.id.add_insurance);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Купить полную версию?", shadowOf(offer).getTitle().toString());
		assertEquals(screen.getString(R.string.demo), shadowOf(offer).getMessage().toString());
		// Accepting the offer starts no screen and does not set PRO_VERSION.
		dialogOk();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.getSharedPreferences("FINES_PREFERENCE", Context.MODE_PRIVATE).getBoolean("PRO_VERSION", false));

		// Once PRO_VERSION is set, the add opens the form again despite the record count.
		screen.getSharedPreferences("FINES_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("PRO_VERSION", true).commit();
		menu(screen, R.id.add_insurance);
		next(screen, NewInsurance.class);
	}
}
