/*
 * Main screen that lists the user's cars, shows cost statistics, links to the video journal, the
 * fines dictionary and the add-car form, shows a banner ad, and checks billing for an ad-free
 * purchase. onCreate either sends a first launch to the splash screen or builds the screen. It
 * opens the JDBWorks database, loads cars, fills the statistic area, starts billing setup and
 * fetches the new-video count. onResume reloads the cars and rebuilds the list and statistic area
 * from the database each time the screen returns. Horizontal swipes on the touch layer switch a
 * single car's statistics between all costs and fuel. Swiping a list row away asks for
 * confirmation in a dialog.
 */
package ua.com.zalvolin.autoplustv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.ivengo.adv.AdvView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

import ua.com.zalvolin.autoplus.adapters.MyAutoAdapter;
import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.RecordType;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;
import ua.com.zalvolin.autoplus.utils.PreferenceHelper;
import ua.com.zalvolin.billing.IabHelper;
import ua.com.zalvolin.billing.IabResult;
import ua.com.zalvolin.billing.Inventory;
import ua.com.zalvolin.billing.Purchase;

public class MyAutoActivity extends SherlockActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ContextualUndoAdapter.DeleteItemCallback,
		AdapterView.OnItemLongClickListener, OnDismissCallback, View.OnTouchListener {
	/**
	 * Wraps the current cars list; it is replaced in onResume and read by onDismiss to find the
	 * names and rows to remove.
	 */
	MyAutoAdapter adapter;
	ContextualUndoAdapter swipeAdapter;
	ListView lv;
	protected AdvView adView;
	ViewStub stat;
	/**
	 * Same object as this; the anonymous dialog and billing listeners use it where a plain this
	 * would point at the listener.
	 */
	MyAutoActivity _context;
	/**
	 * Database helper opened once in onCreate and then shared by the list, statistics and
	 * video-count code.
	 */
	JDBWorks dbhlp;
	ArrayList<CarData> cars;
	/**
	 * X position at ACTION_DOWN; onTouch subtracts it from xEnd at ACTION_UP to tell the swipe
	 * direction.
	 */
	double xStart;
	double xEnd;
	IabHelper mHelper;
	/**
	 * In-app product id read from resources in onCreate before billingInit, so the inventory and
	 * purchase listeners can match against it.
	 */
	String SKU_ADS_DISABLE;

	static final int RC_REQUEST = 10001;

	/**
	 * Установка кастомных шрифтов
	 */
	private void SetCustomFonts() {
		// Each TextView lookup below may return null, because the statistic container holds either
		// auto_statistic or stat_summary. Views from the layout that is not inflated are then
		// missing, so each one is null-checked. Call this after the container is filled so the
		// newly inflated views get their fonts.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		Typeface tfLight = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		Typeface tfCond = Typeface.createFromAsset(getAssets(),
				"fonts/RobotoCondensed-Regular.ttf");

        TextView newAutoText = (TextView) findViewById(R.id.newAutoText);
        if (newAutoText != null) {
            newAutoText.setTypeface(tf);
        }
        TextView videoTextTitle = (TextView)findViewById(R.id.videoTextTitle);
        if (videoTextTitle != null) {
            videoTextTitle.setTypeface(tf);
        }
        TextView dictTextTitle = (TextView)findViewById(R.id.dictTextTitle);
        if (dictTextTitle != null) {
            dictTextTitle.setTypeface(tf);
        }
        TextView dictTextDescr = (TextView)findViewById(R.id.dictTextDescr);
        if (dictTextDescr != null) {
            dictTextDescr.setTypeface(tfCond);
        }
		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setTypeface(tfLight);
		}
		TextView stat_all_time = (TextView) findViewById(R.id.stat_all_time);
		if (stat_all_time != null) {
			stat_all_time.setTypeface(tfLight);
		}
		TextView stat_all_time_value = (TextView) findViewById(R.id.stat_all_time_value);
		if (stat_all_time_value != null) {
			stat_all_time_value.setTypeface(tfLight);
		}
		TextView stat_day = (TextView) findViewById(R.id.stat_day);
		if (stat_day != null) {
			stat_day.setTypeface(tfLight);
		}
		TextView stat_day_value = (TextView) findViewById(R.id.stat_day_value);
		if (stat_day_value != null) {
			stat_day_value.setTypeface(tfLight);
		}
		TextView stat_month = (TextView) findViewById(R.id.stat_month);
		if (stat_month != null) {
			stat_month.setTypeface(tfLight);
		}
		TextView stat_month_value = (TextView) findViewById(R.id.stat_month_value);
		if (stat_month_value != null) {
			stat_month_value.setTypeface(tfLight);
		}
		TextView stat_year = (TextView) findViewById(R.id.stat_year);
		if (stat_year != null) {
			stat_year.setTypeface(tfLight);
		}
		TextView stat_year_value = (TextView) findViewById(R.id.stat_year_value);
		if (stat_year_value != null) {
			stat_year_value.setTypeface(tfLight);
		}
		TextView expenseCarText = (TextView) findViewById(R.id.expenseCarText);
		if (expenseCarText != null) {
			expenseCarText.setTypeface(tfLight);
		}
		TextView carName = (TextView) findViewById(R.id.carName);
		if (carName != null) {
			carName.setTypeface(tfLight);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the first-launch flag and the pro flag are kept in the FINES_PREFERENCE file.
		// PRO_VERSION is written there by the inventory listener, so a purchase found by billing
		// only hides ads from the next onCreate.
		SKU_ADS_DISABLE = getString(R.string.IN_APP_PURCHASE);
		SharedPreferences settings = getSharedPreferences(
				"FINES_PREFERENCE", MODE_PRIVATE);
		Boolean isPro = settings.getBoolean("PRO_VERSION", false);
		Boolean isFirst = settings.getBoolean("FIRST", true);
		int ad_provider = settings.getInt("AdProvider", 0);
		// FIRST is set to false and committed before the splash starts and this activity finishes,
		// so the next launch takes the else branch.
		if (isFirst) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("FIRST", false);
			editor.commit();
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
		} else {
			setContentView(R.layout.my_auto_activity);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Light.ttf");
			this.setTitle(R.string.auto_plus_title);
			_context = this;
			// The database must be open before GetCars and before any statistic query. onResume
			// and the video-count callback also rely on dbhlp set here.
			dbhlp = new JDBWorks(this);
			dbhlp.Open();
			lv = (ListView) findViewById(R.id.my_auto_list);
			lv.setOnItemClickListener(this);
			lv.setOnItemLongClickListener(this);
			cars = dbhlp.GetCars("");
			adapter = new MyAutoAdapter(cars, this);
			// SwipeDismissAdapter wraps the car adapter so rows can be swiped off, and it reports
			// removals to onDismiss through this.
			SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter,
					this);
			swipeAdapter.setAbsListView(lv);
			lv.setAdapter(swipeAdapter);
			LinearLayout llJournal = (LinearLayout) findViewById(R.id.my_journal_item);
			llJournal.setOnClickListener(this);
			LinearLayout llNewAuto = (LinearLayout) findViewById(R.id.new_auto);
			llNewAuto.setOnClickListener(this);
			ListView touchLayer = (ListView) findViewById(R.id.touchLayer);
			touchLayer.setOnTouchListener(this);
			// Layout choice for the statistic area. With no cars, GetMostExpenseCar returns null,
			// so the empty auto_statistic is shown with the page toggle hidden. With two or more
			// cars, the summary shows the name of the costliest car. With exactly one car, its
			// full statistics are computed and the toggle is shown. onResume follows onCreate in
			// the lifecycle and rebuilds this area the same way, clearing it first.
			CarData expenseCar = GetMostExpenseCar(cars);
			if (expenseCar == null) {
				LinearLayout viewGroup = (LinearLayout) findViewById(R.id.statistic);
				viewGroup.addView(View.inflate(this, R.layout.auto_statistic,
						null));
				ToggleButton tbCheck = (ToggleButton) findViewById(R.id.pageselect);
				if (tbCheck != null) {
					tbCheck.setVisibility(View.INVISIBLE);
				}
			} else {
				if (cars.size() > 1) {
					LinearLayout viewGroup = (LinearLayout) findViewById(R.id.statistic);
					viewGroup.addView(View.inflate(this, R.layout.stat_summary,
							null));
					TextView expense = (TextView) findViewById(R.id.carName);
					expense.setText(expenseCar.sName);
				} else {
					LinearLayout viewGroup = (LinearLayout) findViewById(R.id.statistic);
					viewGroup.addView(View.inflate(this, R.layout.auto_statistic,
							null));
					ToggleButton tbCheck = (ToggleButton) findViewById(R.id.pageselect);
					if (tbCheck != null) {
						tbCheck.setVisibility(View.VISIBLE);
					}
					StatCalc(expenseCar);
					TextView titleView = (TextView) findViewById(R.id.title);
					titleView.setText(R.string.stat_title2);
				}
			}
			LinearLayout llFinesDictionary = (LinearLayout) findViewById(R.id.dictionary);
			llFinesDictionary.setOnClickListener(this);
            // The count starts at "0" and is only replaced when GetVideoCount's request succeeds.
            TextView tv = (TextView)findViewById(R.id.videoCount);
            tv.setTypeface(tf);
            tv.setText("0");
			SetCustomFonts();

			billingInit();

			// Inside this branch isFirst is already false, so ads depend only on PRO_VERSION. Both
			// ad_provider branches create the same banner.
			if (!isFirst && !isPro) {
				if (ad_provider == 0) {
					adView = AdvView.create(this, getString(R.string.IVENGO_APP_ID));
					adView.showBanner();
				} else {
					adView = AdvView.create(this, getString(R.string.IVENGO_APP_ID));
					adView.showBanner();
				}
			}
			GetVideoCount();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Guarded because adView stays null on the pro path and on the first-launch path.
		if (adView != null)
			adView.dismiss();
	}

	/**
	 * Fills the day, month, year and all-time totals for one car, all from the same Date. Each
	 * period adds event costs, the iReminderPush of insurance and maintenance records, and the
	 * costs of every detail of each repair. Insurance and maintenance are filtered by the
	 * cYearL/cMonthL/cDayL columns; events and repairs use cYear/cMonth/cDay. The filters use the
	 * raw java.util.Date getters: year minus 1900, zero-based month, and day of month. On 5 March
	 * 2014 that gives cYear=114 AND cMonth=2 AND cDay=5. Each period narrows by dropping trailing
	 * date conditions, until only cParentCar remains for all time.
	 */
	private void StatCalc(CarData expenseCar) {
		ArrayList<EventRecord> items;
		int sum;
		TextView tvDay = (TextView) findViewById(R.id.stat_day_value);
		Date date = new Date();
		String query = "cParentCar=" + expenseCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth() + " AND cDay=" + date.getDate();
		items = dbhlp.GetEvents(query);
		sum = 0;
		for (EventRecord eventRecord : items) {
			sum += eventRecord.iCost;
		}
		query = "cParentCar=" + expenseCar.iId;
		query += " AND cYearL=" + date.getYear() + " AND cMonthL="
				+ date.getMonth() + " AND cDayL=" + date.getDate();
		ArrayList<InsRecord> itemsIns = dbhlp.GetIns(query);
		for (InsRecord insRecord : itemsIns) {
			sum += insRecord.iReminderPush;
		}
		// Reuses the cYearL-based query built just above for insurance, so maintenance records
		// match on the same columns.
		ArrayList<MaintRecord> plans = dbhlp.GetMaints(query);
		for (MaintRecord rec : plans) {
			sum += rec.iReminderPush;
		}
		query = "cParentCar=" + expenseCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth() + " AND cDay=" + date.getDate();
		ArrayList<RepairRecord> repairs = dbhlp.GetRepairs(query);
		// Repair costs live in detail rows, so each repair of the day costs one extra
		// GetRepairsDet query keyed by its id through cParentRep.
		for (RepairRecord rep : repairs) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details) {
				sum += detail.iCost;
			}
		}
		// Totals are plain ints followed by the short currency string, for example 1250 and the
		// currency suffix.
		String sSum = sum + " " + getString(R.string.currency_short);
		tvDay.setText(sSum);
		// ****************************************************************************************************
		query = "cParentCar=" + expenseCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();
		items = dbhlp.GetEvents(query);
		sum = 0;
		TextView tvMonth = (TextView) findViewById(R.id.stat_month_value);
		for (EventRecord eventRecord : items) {
			sum += eventRecord.iCost;
		}
		query = "cParentCar=" + expenseCar.iId;
		query += " AND cYearL=" + date.getYear() + " AND cMonthL="
				+ date.getMonth();
		for (InsRecord insRecord : dbhlp.GetIns(query)) {
			sum += insRecord.iReminderPush;
		}
		for (MaintRecord rec : dbhlp.GetMaints(query)) {
			sum += rec.iReminderPush;
		}
		query = "cParentCar=" + expenseCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();
		for (RepairRecord rep : dbhlp.GetRepairs(query)) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details) {
				sum += detail.iCost;
			}
		}
		sSum = sum + " " + getString(R.string.currency_short);
		tvMonth.setText(sSum);
		// ****************************************************************************************************
		query = "cParentCar=" + expenseCar.iId;
		query += " AND cYear=" + date.getYear();
		items = dbhlp.GetEvents(query);
		sum = 0;
		TextView tvYear = (TextView) findViewById(R.id.stat_year_value);
		for (EventRecord eventRecord : items) {
			sum += eventRecord.iCost;
		}
		query = "cParentCar=" + expenseCar.iId;
		query += " AND cYearL=" + date.getYear();
		for (InsRecord insRecord : dbhlp.GetIns(query)) {
			sum += insRecord.iReminderPush;
		}
		for (MaintRecord rec : dbhlp.GetMaints(query)) {
			sum += rec.iReminderPush;
		}
		query = "cParentCar=" + expenseCar.iId;
		query += " AND cYear=" + date.getYear();
		for (RepairRecord rep : dbhlp.GetRepairs(query)) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details) {
				sum += detail.iCost;
			}
		}
		sSum = sum + " " + getString(R.string.currency_short);
		tvYear.setText(sSum);
		// ****************************************************************************************************
		query = "cParentCar=" + expenseCar.iId;
		items = dbhlp.GetEvents(query);
		sum = 0;
		TextView tvAll = (TextView) findViewById(R.id.stat_all_time_value);
		for (EventRecord eventRecord : items) {
			sum += eventRecord.iCost;
		}
		query = "cParentCar=" + expenseCar.iId;
		for (InsRecord insRecord : dbhlp.GetIns(query)) {
			sum += insRecord.iReminderPush;
		}
		for (MaintRecord rec : dbhlp.GetMaints(query)) {
			sum += rec.iReminderPush;
		}
		query = "cParentCar=" + expenseCar.iId;
		for (RepairRecord rep : dbhlp.GetRepairs(query)) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details) {
				sum += detail.iCost;
			}
		}
		sSum = sum + " " + getString(R.string.currency_short);
		tvAll.setText(sSum);
	}

	/**
	 * Fuel-only counterpart of StatCalc for the same four periods and date filters. It sums only
	 * events whose cType equals the RT_GASOLINE ordinal and ignores insurance, maintenance and
	 * repairs. Because the filter uses the enum ordinal, reordering RecordType changes which
	 * stored events match.
	 */
	private void StatCalcFuel(CarData expenseCar) {
		ArrayList<EventRecord> items;
		int sum;
		TextView tvDay = (TextView) findViewById(R.id.stat_day_value);
		Date date = new Date();
		String query = "cParentCar=" + expenseCar.iId + " AND cType="
				+ RecordType.RT_GASOLINE.ordinal();
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth() + " AND cDay=" + date.getDate();
		items = dbhlp.GetEvents(query);
		sum = 0;
		for (EventRecord eventRecord : items) {
			sum += eventRecord.iCost;
		}
		String sSum = sum + " " + getString(R.string.currency_short);
		tvDay.setText(sSum);
		// ****************************************************************************************************
		query = "cParentCar=" + expenseCar.iId + " AND cType="
				+ RecordType.RT_GASOLINE.ordinal();
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();
		items = dbhlp.GetEvents(query);
		sum = 0;
		TextView tvMonth = (TextView) findViewById(R.id.stat_month_value);
		for (EventRecord eventRecord : items) {
			sum += eventRecord.iCost;
		}
		sSum = sum + " " + getString(R.string.currency_short);
		tvMonth.setText(sSum);
		// ****************************************************************************************************
		query = "cParentCar=" + expenseCar.iId + " AND cType="
				+ RecordType.RT_GASOLINE.ordinal();
		query += " AND cYear=" + date.getYear();
		items = dbhlp.GetEvents(query);
		sum = 0;
		TextView tvYear = (TextView) findViewById(R.id.stat_year_value);
		for (EventRecord eventRecord : items) {
			sum += eventRecord.iCost;
		}
		sSum = sum + " " + getString(R.string.currency_short);
		tvYear.setText(sSum);
		// ****************************************************************************************************
		query = "cParentCar=" + expenseCar.iId + " AND cType="
				+ RecordType.RT_GASOLINE.ordinal();
		items = dbhlp.GetEvents(query);
		sum = 0;
		TextView tvAll = (TextView) findViewById(R.id.stat_all_time_value);
		for (EventRecord eventRecord : items) {
			sum += eventRecord.iCost;
		}
		sSum = sum + " " + getString(R.string.currency_short);
		tvAll.setText(sSum);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Auto+", "Resume");
		// Reloads from the database on every return, so cars added, edited or removed on other
		// screens show up. A new adapter and swipe wrapper replace the previous ones.
		cars = dbhlp.GetCars("");
		adapter = new MyAutoAdapter(cars, this);
		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter,
				this);
		swipeAdapter.setAbsListView(lv);
		lv.setAdapter(swipeAdapter);
		CarData expenseCar = GetMostExpenseCar(cars);
		if (expenseCar == null) {
			LinearLayout viewGroup = (LinearLayout) findViewById(R.id.statistic);
			// removeAllViews comes before inflating, so repeated resumes do not stack several
			// statistic layouts inside the container.
			viewGroup.removeAllViews();
			viewGroup.addView(View.inflate(this, R.layout.auto_statistic, null));
			ToggleButton tbCheck = (ToggleButton) findViewById(R.id.pageselect);
			if (tbCheck != null) {
				tbCheck.setVisibility(View.INVISIBLE);
			}
		} else {
			if (cars.size() > 1) {
				LinearLayout viewGroup = (LinearLayout) findViewById(R.id.statistic);
				viewGroup.removeAllViews();
				viewGroup.addView(View.inflate(this, R.layout.stat_summary,
						null));
				TextView expense = (TextView) findViewById(R.id.carName);
				expense.setText(expenseCar.sName);
			} else {
				LinearLayout viewGroup = (LinearLayout) findViewById(R.id.statistic);
				viewGroup.removeAllViews();
				viewGroup.addView(View.inflate(this, R.layout.auto_statistic,
						null));
				ToggleButton tbCheck = (ToggleButton) findViewById(R.id.pageselect);
				if (tbCheck != null) {
					// Unlike onCreate's single-car case, this leaves the toggle invisible. Because
					// onResume runs after onCreate, the single-car toggle ends up hidden here.
					tbCheck.setVisibility(View.INVISIBLE);
				}
				StatCalc(expenseCar);
				TextView titleView = (TextView) findViewById(R.id.title);
				titleView.setText(R.string.stat_title2);
			}
		}
		// Called again because the statistic views were just re-inflated without the custom fonts.
		SetCustomFonts();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.my_auto_menu, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The three ids are tested independently; each click matches at most one of them.
		if (v.getId() == R.id.my_journal_item) {
			// The video list is only opened with an active connection; otherwise a long toast
			// shows the connection error text.
			if (isNetworkAvailable()) {
				Intent journalPage = new Intent(this, VideoListActivity.class);
				startActivity(journalPage);
			}
			else {
				String error = getString(R.string.video_internet_connect_error);
				Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			}
		}
		if (v.getId() == R.id.new_auto) {
			Intent newAutoPage = new Intent(this, NewAutoActivity.class);
			startActivity(newAutoPage);
		}
		if (v.getId() == R.id.dictionary) {
			Intent dictionaryIntent = new Intent(this, FinesDictionary.class);
			startActivity(dictionaryIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_auto:
			Intent newAutoPage = new Intent(this, NewAutoActivity.class);
			startActivity(newAutoPage);
			break;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked car is sent under the "auto" extra to the detail screen.
		CarData car = (CarData) parent.getItemAtPosition(position);
		if (car != null) {
			Intent autoDetail = new Intent(this, SelectedAutoActivity.class);
			autoDetail.putExtra("auto", car);
			startActivity(autoDetail);
		}
	}

	/**
	 * Returns the car with the largest sum of event iCost, or null for an empty list. The first
	 * car seeds the maximum and a later car replaces it only when strictly larger, so ties keep
	 * the earlier car. For example, sums 300, 500, 500 select the second car. Only events count
	 * here, unlike StatCalc, which also adds insurance, maintenance and repair costs.
	 */
	private CarData GetMostExpenseCar(ArrayList<CarData> cars) {
		CarData expenseCar = null;
		int expenseCarSum = 0;
		for (CarData carData : cars) {
			ArrayList<EventRecord> events = dbhlp.GetEvents("cParentCar="
					+ carData.iId);
			int sum = 0;
			for (EventRecord eventRecord : events) {
				sum += eventRecord.iCost;
			}
			if (expenseCar == null) {
				expenseCar = carData;
				expenseCarSum = sum;
			} else {
				if (expenseCarSum < sum) {
					expenseCarSum = sum;
					expenseCar = carData;
				}
			}
		}
		return expenseCar;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The toast shows "TRUE" when PreferenceHelper reports ads disabled, and otherwise an
		// empty text.
		String testres = "";
		if(PreferenceHelper.isAdsDisabled())
			testres = "TRUE";
		Toast.makeText(this, testres, Toast.LENGTH_LONG).show();
		CarData car = (CarData) parent.getItemAtPosition(position);
		if (car != null) {
			// A long press opens the add-car screen with the car and edit=true, for editing
			// instead of creating.
			Intent autoDetail = new Intent(this, NewAutoActivity.class);
			autoDetail.putExtra("auto", car);
			autoDetail.putExtra("edit", true);
			startActivity(autoDetail);
		}
		return true;
	}

	/**
	 * Метод проверяет, есть ли доступ к сети
	 */
	private boolean isNetworkAvailable() {
		// Reports true only when an active network exists and is connected. No active network
		// gives null and false.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Проверка новых видео на сервере и установка их количества
	 */
	public void GetVideoCount() {
		((ProgressBar)findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);

		// Asks the server for a JSON array of video ids and counts those missing from the local
		// database. The request runs asynchronously on a new Volley queue; both callbacks hide the
		// progress bar shown at the start.
		RequestQueue queue = Volley.newRequestQueue(this);
		String url = getString(R.string.get_new_video_count);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				TextView tv = (TextView)findViewById(R.id.videoCount);
				int count = 0;
				Type returnType = new TypeToken<ArrayList<Integer>>() {}.getType();
				Gson gson = new Gson();
				// Gson turns the array into Integer ids. An id counts as new when GetVideoById
				// returns an empty list. For example, the server sends [4, 7, 9] and only 7 is
				// stored, so count is 2.
				ArrayList<Integer> videoIds = gson.fromJson(response.toString(), returnType);
				for (Integer videoId : videoIds) {
					ArrayList<Integer> ids = dbhlp.GetVideoById(videoId);
					if(ids.size() == 0)
						count ++;
				}

				SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The count is saved as videoCount in FINES_PREFERENCE and also shown in the
				// videoCount view.
				editor.putInt("videoCount", count);
				editor.commit();
				((ProgressBar)findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
				String sCount = ""+count;
				tv.setText(sCount);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure only the error is logged, so the count view keeps its previous text.
				Log.d("Error", error.toString());
				((ProgressBar)findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
			}
		};

		JsonArrayRequest jsObjRequest = new JsonArrayRequest(url, listener, errorListener);
		        // Add the request to the RequestQueue.
		queue.add(jsObjRequest);
	}
	
	/**
	 * Переопределение метода deleteItem своей логикой
	 */
	@Override
	public void deleteItem(int position) {
		// Only logs. Swiped rows are handled in onDismiss, which asks for confirmation before
		// anything is removed.
		Log.i("Auto+", "deleteItem " + position);
	}

	@Override
	public void onDismiss(AbsListView listView, final int[] reverseSortedPositions) {
		// Called after rows are swiped away, with positions in descending order. Names are joined
		// as "A ,B ," and the last two characters are cut, giving "A ,B" for the question.
		Log.i("Auto+", "deleteItem ");
		String autoNames = "";
		for (int i : reverseSortedPositions) {
			CarData car = (CarData) adapter.getItem(i);
			autoNames += car.sName;
			autoNames += " ,";
		}
		// The positions are copied for the dialog callback, which runs after this method has
		// returned.
		final int[] copy = reverseSortedPositions.clone();
		autoNames = autoNames.substring(0, autoNames.length() - 2);
		String question = "Вы действительно хотите удалить автомобиль "
				+ autoNames;
		// запрос в AlertDialog
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// заголовок
		adb.setTitle("Удалить");
		// сообщение
		adb.setMessage(question);
		// кнопка положительного ответа
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Each position is removed from the adapter in descending order, so earlier
				// removals do not shift later positions. Then a fresh swipe wrapper is attached
				// and onResume runs, which reloads the cars from the database and rebuilds the
				// list and statistics.
				for (int i : copy) {
					adapter.remove(i);
					SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter,
							_context);
					swipeAdapter.setAbsListView(lv);
					lv.setAdapter(swipeAdapter);
					onResume();
				}
			}
		});
		adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			// On cancel, a fresh swipe wrapper is attached over the unchanged adapter, so the list
			// redraws from data that still holds the swiped cars.
			public void onClick(DialogInterface dialog, int which) {
				SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter,
						_context);
				swipeAdapter.setAbsListView(lv);
				lv.setAdapter(swipeAdapter);
			}
		});
		adb.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("AUTOPLUS", "onTouch");
		ToggleButton toggle = ((ToggleButton) findViewById(R.id.pageselect));
		final int eventaction = event.getAction();
		boolean result = false;
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			xStart = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			xEnd = event.getX();
			if ((xEnd - xStart) > 100) {
				if (toggle != null) {
					// The switch applies only when there is exactly one car, because statistics
					// are computed for cars.get(0).
					if (cars.size() == 1) {
						if (toggle.isChecked()) {
							toggle.setChecked(false);
							StatCalc(cars.get(0));
							TextView titleView = (TextView) findViewById(R.id.title);
							titleView.setText(R.string.stat_title2);
						}
						result = true;
					} else {
						// With several cars a right swipe is not consumed, so the touch layer
						// keeps its normal handling.
						result = false;
					}
				} else {
					result = true;
				}
			} else if ((xEnd - xStart) < -100) {
				if (toggle != null) {
					if (cars.size() == 1) {
						if (!toggle.isChecked()) {
							toggle.setChecked(true);
							StatCalcFuel(cars.get(0));
							TextView titleView = (TextView) findViewById(R.id.title);
							titleView.setText(R.string.gasoline);
							// Only a left swipe that actually switches to fuel is consumed. A left
							// swipe while fuel is already shown returns false.
							result = true;
						}
					} else {
						result = true;
					}
				}
			}
			break;

		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		String apikey = getString(R.string.flurry_api_key);
		// The Flurry session opened here is closed in onStop, so start and end stay paired with
		// the visible period.
		FlurryAgent.onStartSession(this, apikey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// Setup billing
	private void billingInit() {
		// The app's public key from resources is passed to IabHelper. Setup is asynchronous, and
		// inventory is queried only after setup succeeds; a failed setup leaves the pro flag
		// unchanged.
		String base64 = getString(R.string.APP_PUBLIC_KEY); 
		mHelper = new IabHelper(this, base64);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});

	}

	/**
	 * On a successful query, owning SKU_ADS_DISABLE with a payload that passes
	 * verifyDeveloperPayload sets PRO_VERSION to true. onCreate reads that flag on the next launch
	 * to skip ads. A failed query returns early and writes nothing.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		private static final String TAG = "QueryInventoryFinishedListener";

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}
			Log.d(TAG, "Query inventory was successful.");
			/**
			 * Check for items we own. See verifyDeveloperPayload().
			 */

			Purchase purchase = inventory.getPurchase(SKU_ADS_DISABLE);
			if(purchase != null && verifyDeveloperPayload(purchase)) {
				SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("PRO_VERSION", true);
				editor.commit();
			}

		}
	};

	/**
	 * Handles a finished purchase flow. Failures and rejected payloads return early. A matching
	 * ads-disable purchase shows a short toast and records the purchase through PreferenceHelper,
	 * not in the PRO_VERSION flag.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("AUTOINAPP", "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure() || !verifyDeveloperPayload(purchase))
				return;

			Log.d("AUTOINAPP", "Purchase successful.");

			if (purchase.getSku().equals(SKU_ADS_DISABLE)) {
				// ads disabling purchased
                Log.d("AUTOINAPP", "Purchase for disabling ads done. Congratulating user.");
                Toast.makeText(getApplicationContext(), "Purchase for disabling ads done.", Toast.LENGTH_SHORT).show();
                PreferenceHelper.savePurchase(_context, PreferenceHelper.Purchase.DISABLE_ADS, true);
			}

		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d("autoplusinapp", "onActivityResult handled by IABUtil.");
		}
	}
	
	/** Developer payload is read but not checked; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase purchase) {
		// The payload getter is called but its value is discarded.
		purchase.getDeveloperPayload();
		return true;
	}
}
