package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.InsType;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.RecordType;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;
import ua.com.zalvolin.stubs.CalendarProviderStub;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the tests: the device's calendar, a started app, records, and waits for the stub service. */
public final class TestSupport {
	private TestSupport() {
	}

	/** The device as after the first start: the calendar provider is there and the intro was shown. */
	public static Context device() {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
		context.getSharedPreferences("FINES_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
		return context;
	}

	public static JDBWorks db() {
		JDBWorks db = new JDBWorks(RuntimeEnvironment.getApplication());
		db.Open();
		return db;
	}

	public static CarData addCar(JDBWorks db, String name) throws Exception {
		CarData car = new CarData();
		car.sName = name;
		car.sModel = "Suzuki Swift";
		car.iYear = 2010;
		car.dtPurch = new Date();
		db.AddCar(car);
		return car;
	}

	public static EventRecord addEvent(JDBWorks db, CarData car, RecordType type, Date date, int cost) throws Exception {
		EventRecord event = new EventRecord();
		event.eType = type;
		event.dtEvent = date;
		event.iCost = cost;
		event.iParentCar = car.iId;
		db.AddEvent(event);
		return event;
	}

	public static void addIns(JDBWorks db, CarData car, Date from, Date to, int cost) throws Exception {
		InsRecord r = new InsRecord();
		r.itType = InsType.IT_OSAGO;
		r.dtLast = from;
		r.dtWhen = to;
		r.iReminderPush = cost;
		r.iParentCar = car.iId;
		db.AddIns(r);
	}

	public static void addMaint(JDBWorks db, CarData car, Date date, int cost) throws Exception {
		MaintRecord r = new MaintRecord();
		r.dtLast = date;
		r.iReminderPush = cost;
		r.iParentCar = car.iId;
		db.AddMaint(r);
	}

	public static void addRepair(JDBWorks db, CarData car, Date date, int... costs) throws Exception {
		RepairRecord r = new RepairRecord();
		r.dtEvent = date;
		r.iParentCar = car.iId;
		db.AddRepair(r);
		for (int cost : costs) {
			RepairDetailRecord d = new RepairDetailRecord();
			d.iCost = cost;
			d.iParentRepair = r.iId;
			db.AddRepairDet(d);
		}
	}

	/** Runs the main looper while the stub service answers, until the condition holds (10 s at most). */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}
}
