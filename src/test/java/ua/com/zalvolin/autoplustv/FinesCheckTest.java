/*
 * Robolectric tests of the fines lookup, started from a car's screen and from the separate form.
 * carScreen stores a car with the given plate, licence and card and opens it from the car list.
 * check clicks a view and waits until the lookup either shows a toast or starts a screen, and
 * result reads the started result screen into one line that can be compared with RESULT. The
 * lookup keeps its state in the FINES_PREFERENCE preferences: the totals finesSum and finesCount,
 * and a token with an expires time, which one test moves into the past to force a renewal.
 */
package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.JDBWorks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The fines check from the car screen and from the form, against the stub service. */
@RunWith(RobolectricTestRunner.class)
public class FinesCheckTest {
	/**
	 * A full, matching set of documents; the tests change one value at a time to reach each error
	 * path.
	 */
	private static final String PLATE = "А123ВС77", LICENCE = "77АА123456", CARD = "77УК654321";
	/**
	 * The expected result line: the plate as the result screen shows it, then the sum of each fine
	 * row.
	 */
	private static final String RESULT = "А123ВС 77 RUS | 500 р. | 1500 р.";
	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ctx = TestSupport.device();
		// Mode 0 is MODE_PRIVATE; these preferences hold both the token and the fine totals.
		prefs = ctx.getSharedPreferences("FINES_PREFERENCE", 0);
	}

	/** Adds a car with these documents and opens its screen from the car list. */
	private SelectedAutoActivity carScreen(String plate, String licence, String card) throws Exception {
		JDBWorks db = TestSupport.db();
		CarData car = TestSupport.addCar(db, "Моя");
		car.sRegPlate = plate;
		car.sDrvLic = licence;
		car.sRegCard = card;
		// The documents are written back before the car list is built, so the car screen opened
		// from it reads them.
		db.UpdateCar(car);
		MyAutoActivity list = Robolectric.buildActivity(MyAutoActivity.class).setup().get();
		((ListView) list.findViewById(R.id.my_auto_list)).performItemClick(null, 0, 0);
		return TestSupport.next(list, SelectedAutoActivity.class);
	}

	/** Clicks the view and waits for the service: the toast shown, or null when a screen was started. */
	private String check(Activity a, int id) throws InterruptedException {
		// The reset matters: without it, a toast left from an earlier check would end the wait at
		// once and be returned.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Either outcome ends the wait. When a screen was started the toast stays null after the
		// reset, so null means the lookup succeeded.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The result screen the activity started: its plate line and the sums of its rows. */
	private String result(Activity a) {
		FineResultActivity r = TestSupport.next(a, FineResultActivity.class);
		StringBuilder b = new StringBuilder(text(r, R.id.gosNumber));
		ListView lv = (ListView) r.findViewById(R.id.fineResultList);
		// Starts after the header views so that header rows are not read as fines.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++)
			b.append(" | ").append(text(lv.getAdapter().getView(i, null, lv), R.id.sum));
		return b.toString();
	}

	/** The text of the view with this id in an activity or a row. */
	static String text(Object parent, int id) {
		// Any other parent must be a View, and the view found must be a TextView, or the cast
		// fails.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	@Test
	public void carScreenCheckListsFinesAndSavesTotals() throws Exception {
		SelectedAutoActivity car = carScreen(PLATE, LICENCE, CARD);
		assertNull(check(car, R.id.finesLayout));
		assertEquals(RESULT, result(car));
		// The totals come from the two fines: 500 + 1500 = 2000, with a count of 2.
		assertEquals(2000, prefs.getInt("finesSum", 0));
		assertEquals(2, prefs.getInt("finesCount", 0));
	}

	@Test
	public void cachedTokenIsReusedWhileValidAndRenewedWhenExpired() throws Exception {
		SelectedAutoActivity car = carScreen(PLATE, LICENCE, CARD);
		assertNull(check(car, R.id.finesLayout));
		result(car);
		// The token from the first lookup is kept, and the second lookup must reuse it unchanged.
		String token = prefs.getString("token", "");
		assertNull(check(car, R.id.finesLayout));
		assertEquals(RESULT, result(car));
		assertEquals(token, prefs.getString("token", ""));
		// An expiry time in the past forces the third lookup to fetch a new token.
		prefs.edit().putString("expires", "2000-01-01 00:00:00").commit();
		assertNull(check(car, R.id.finesLayout));
		assertEquals(RESULT, result(car));
		assertNotEquals(token, prefs.getString("token", ""));
	}

	@Test
	public void missingDocumentsOpenTheMarkedEditorAndNoNetworkGivesAToast() throws Exception {
		// With a short plate and an empty licence, the lookup opens the car editor instead. Those
		// two fields are marked with redcolor, and the card field is left unmarked.
		SelectedAutoActivity car = carScreen("А12", "", CARD);
		car.findViewById(R.id.finesLayout).performClick();
		NewAutoActivity editor = TestSupport.next(car, NewAutoActivity.class);
		int red = ctx.getColor(R.color.redcolor);
		assertEquals(red, ((ColorDrawable) editor.findViewById(R.id.carNumber).getBackground()).getColor());
		assertEquals(red, ((ColorDrawable) editor.findViewById(R.id.carVuNumber).getBackground()).getColor());
		assertFalse(editor.findViewById(R.id.carSr).getBackground() instanceof ColorDrawable);

		// With no active network, the lookup stops with the connection toast and starts no screen.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(ctx.getString(R.string.fine_internet_connect_error), check(car, R.id.finesLayout));
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void wrongLicenceGivesThe304Toast() throws Exception {
		SelectedAutoActivity car = carScreen(PLATE, "77АА000000", CARD);
		// A licence the service rejects yields the 304 toast and leaves finesCount at 0.
		assertEquals(ctx.getString(R.string.fine_result_error_304), check(car, R.id.finesLayout));
		assertEquals(0, prefs.getInt("finesCount", 0));
	}

	@Test
	public void formCheckNeedsEveryFieldAndListsTheFines() throws Exception {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.fineButton).performClick();
		FineActivity form = TestSupport.next(menu, FineActivity.class);
		String[] values = { "А123ВС", "77", "77АА000000", CARD };
		// Only the first three fields are filled, so the check must report an empty field.
		for (int i = 0; i < 3; i++)
			((EditText) form.findViewById(FineActivity.FIELDS[i])).setText(values[i]);
		assertEquals(ctx.getString(R.string.fine_empty_field), check(form, R.id.fineCheck));
		((EditText) form.findViewById(R.id.regCard)).setText(CARD);
		// With every field filled but a wrong licence, the 304 toast comes back; with the matching
		// licence, the result screen opens.
		assertEquals(ctx.getString(R.string.fine_result_error_304), check(form, R.id.fineCheck));
		((EditText) form.findViewById(R.id.drvLic)).setText(LICENCE);
		assertNull(check(form, R.id.fineCheck));
		assertEquals(RESULT, result(form));
	}
}
