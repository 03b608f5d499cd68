/*
 * Shows one car's dashboard: its spending totals, the stored fines summary and video count, and
 * links to the video list, fines dictionary, balance and online fines check. Totals are summed on
 * the UI thread from JDBWorks queries built as SQL-style filter strings on the car id and on Date
 * fields, once in onCreate and again in every onResume. The fines check is a chain of three Volley
 * POSTs to one URL: GetToken (skipped while a stored token has not expired), then FineRequest,
 * then CheckFine. CheckFine writes its totals to the FINES_PREFERENCE store, which onCreate and
 * onResume read back, and opens the result screen. A horizontal swipe toggles the statistics panel
 * between all expenses and fuel only.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.RecordType;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;
import ua.com.zalvolin.autoplus.utils.Utils;
import ua.com.zalvolin.fines.data.Auth;
import ua.com.zalvolin.fines.data.Fine;
import ua.com.zalvolin.fines.data.FineCheckRequest;
import ua.com.zalvolin.fines.data.Fines;
import ua.com.zalvolin.fines.data.Variables;

/**
 * Also acts as the click listener for the menu tiles and the touch listener for swipe detection,
 * so onClick and onTouch dispatch on the view id or the event action rather than on the listener
 * instance.
 */
public class SelectedAutoActivity extends SherlockActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Opened in onCreate and closed in onDestroy, so every query method here must only run between
	 * those two calls.
	 */
	JDBWorks dbhlp;
	/**
	 * Starts as the Serializable "auto" extra of the launching intent and is replaced in onResume
	 * by a fresh database read of the same id; the fines flow reads sRegPlate, sDrvLic and
	 * sRegCard from it.
	 */
	CarData SelectedCar;

	// Fines variables

	private Auth auth;
	/**
	 * Hold the most recent parsed replies of the fines service; finesList is also passed whole to
	 * FineResultActivity.
	 */
	private FineCheckRequest fineRequest;
	private Fines finesList;
	private Variables variables;
	/**
	 * Kept so the Volley listener inner classes can build intents and toasts without naming the
	 * outer class.
	 */
	private Context _Context;
	/**
	 * Looked up in onCreate and checked for null before use, so layouts without the fines or video
	 * counters still work.
	 */
	TextView finesMoney;
	TextView tvVideo;

	/**
	 * Loads three Roboto faces from assets and applies them to whatever text views are found. Each
	 * lookup is null-checked because some views are not yet in the hierarchy on the first call
	 * from onCreate (the statistic stub is inflated afterwards); onResume calls this again once
	 * the stub's views exist.
	 */
	private void SetCustomFonts() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		Typeface tfCond = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

		TextView tvTxt = (TextView) findViewById(R.id.newAutoText);
		if (tvTxt != null)
			tvTxt.setTypeface(tf);

		tvTxt = (TextView) findViewById(R.id.videoTextTitle);
		if (tvTxt != null)
			tvTxt.setTypeface(tf);

		tvTxt = (TextView) findViewById(R.id.dictTextTitle);
		if (tvTxt != null)
			tvTxt.setTypeface(tf);

		tvTxt = (TextView) findViewById(R.id.dictTextDescr);
		if (tvTxt != null)
			tvTxt.setTypeface(tfCond);

		tvTxt = (TextView) findViewById(R.id.title);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.stat_all_time);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.stat_all_time_value);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.stat_day);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.stat_day_value);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.stat_month);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.stat_month_value);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.stat_year);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.stat_year_value);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.expenseCarText);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.carName);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.balanceTextItem);
		if (tvTxt != null)
			tvTxt.setTypeface(tf);

		tvTxt = (TextView) findViewById(R.id.balanceTextDesc);
		if (tvTxt != null)
			tvTxt.setTypeface(tfCond);

		tvTxt = (TextView) findViewById(R.id.balance_month_money);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.finesNameText);
		if (tvTxt != null)
			tvTxt.setTypeface(tf);

		tvTxt = (TextView) findViewById(R.id.finesNameDesc);
		if (tvTxt != null)
			tvTxt.setTypeface(tfCond);

		tvTxt = (TextView) findViewById(R.id.fines_money);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);

		tvTxt = (TextView) findViewById(R.id.finesCount);
		if (tvTxt != null)
			tvTxt.setTypeface(tfLight);
	}

	/**
	 * True only when an active network exists and reports itself connected; a null NetworkInfo (no
	 * network at all) gives false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	     = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_auto);

		// Captured before any request is sent, because the response listeners below use it as
		// their Context.
		_Context = this;
		
		SetCustomFonts();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.selected_auto_title, null);
		// Throws a NullPointerException on the next line if the activity is started without an
		// "auto" extra.
		SelectedCar = (CarData) getIntent().getSerializableExtra("auto");
		String carName = SelectedCar.sName;
		String SR = SelectedCar.sRegCard;

		((TextView) v.findViewById(R.id.carName)).setText(carName);

		((TextView) v.findViewById(R.id.carSR)).setText(SR);

		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setCustomView(v);

		RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.MainView);

		// Makes the root view take touch events so onTouch receives the swipe gestures, not only
		// the list overlay.
		rlMain.setClickable(true);
		rlMain.setOnTouchListener(this);
		rlMain.setFocusable(true);
		rlMain.setFocusableInTouchMode(true);
		rlMain.setLongClickable(true);

		// The statistic panel is inflated here, after SetCustomFonts has already run, which is why
		// onResume re-applies the fonts.
		ViewStub stat = (ViewStub) findViewById(R.id.statistic);
		stat.setLayoutResource(R.layout.auto_statistic);
		stat.inflate();
		
		// The list sits over the statistics as a touch layer; it shares this listener, so swipes
		// started over it also switch pages.
		ListView touchLayer = (ListView) findViewById(R.id.touchLayer);
		touchLayer.setOnTouchListener(this);
		
		TextView titleView = (TextView) findViewById(R.id.title);

		titleView.setText(R.string.stat_title2);

		LinearLayout llJournal = (LinearLayout) findViewById(R.id.my_journal_item);
		llJournal.setOnClickListener(this);

		RelativeLayout rlFines = (RelativeLayout) findViewById(R.id.finesLayout);
		rlFines.setOnClickListener(this);

		LinearLayout llFinesDictionary = (LinearLayout) findViewById(R.id.dictionary);
		llFinesDictionary.setOnClickListener(this);

		RelativeLayout rlBalance = (RelativeLayout) findViewById(R.id.balance);
		rlBalance.setOnClickListener(this);

		dbhlp = new JDBWorks(this);
		dbhlp.Open();

		// Date.getYear() returns years since 1900 and getMonth() is zero based, so these filters
		// match only rows whose cYear and cMonth columns were stored with the same encoding.
		String query = "cParentCar=" + SelectedCar.iId;
		Date date = new Date();
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();
		ArrayList<EventRecord> items = dbhlp.GetEvents(query);

		// Month balance here counts events and insurance only; onResume recomputes the same field
		// with maintenance and repairs added, and it runs right after onCreate.
		int sum = 0;
		TextView tvMonth = (TextView) findViewById(R.id.balance_month_money);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		// Insurance rows are filtered on their own date columns, cYearL and cMonthL, and add
		// iReminderPush to the sum rather than a cost field.
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear() + " AND cMonthL="
				+ date.getMonth();
		ArrayList<InsRecord> itemsIns = dbhlp.GetIns(query);

		for (InsRecord rec : itemsIns) {
			sum += rec.iReminderPush;
		}

		String sSum = String.valueOf(sum) + " " + getString(R.string.currency_short);
		tvMonth.setText(sSum);

		// Stat calculations

		StatCalc();

		// Fines totals come from the preference store written by CheckFine's success path,
		// defaulting to 0 sum and 0 count before any check has succeeded.
		finesMoney = (TextView) findViewById(R.id.fines_money);

		if (finesMoney != null) {
			SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE);

			int finesSum = settings.getInt("finesSum", 0);
			int finesCount = settings.getInt("finesCount", 0);

			String finesSumText = String.valueOf(finesSum);
			finesSumText += " " + getString(R.string.currency_short);

			finesMoney.setText(finesSumText);

			ImageView ivNone = (ImageView) findViewById(R.id.fines_icon_none);
			ImageView ivCount = (ImageView) findViewById(R.id.fines_icon_count);
			TextView finesCountTv = (TextView) findViewById(R.id.finesCount);

			// With zero fines the count badge and number are hidden and the "none" icon is shown;
			// any other count swaps them.
			if (finesCount == 0) {
				ivCount.setVisibility(View.INVISIBLE);
				finesCountTv.setVisibility(View.INVISIBLE);
				ivNone.setVisibility(View.VISIBLE);
			} else {
				ivCount.setVisibility(View.VISIBLE);
				finesCountTv.setVisibility(View.VISIBLE);
				ivNone.setVisibility(View.INVISIBLE);
			}

			String scount = String.valueOf(finesCount);
			finesCountTv.setText(scount);
		}

		// The video count is read from the same preference file; with no stored value it shows 0.
		tvVideo = (TextView) findViewById(R.id.videoCount);
		
		if (tvVideo != null) {
			SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE);

			int videoCount = settings.getInt("videoCount", 0);

			String vcounts = String.valueOf(videoCount);
			tvVideo.setText(vcounts);
		}

	}
	
	/**
	 * Flurry session start here pairs with onEndSession in onStop, so each visible period of the
	 * activity is one session.
	 */
	@Override
	protected void onStart() {
	    super.onStart();

	    String apikey = getString(R.string.flurry_api_key);
	    FlurryAgent.onStartSession(this, apikey);
	}

	@Override
	protected void onStop() {
	    super.onStop();

	    FlurryAgent.onEndSession(this);
	}

	/**
	 * Releases the database opened in onCreate; after this no query method may run.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    dbhlp.Close();
	}
	
	/**
	 * Fills the four overall totals (today, month, year, all time) for the selected car. Each
	 * period sums event costs, insurance and maintenance iReminderPush values, and the costs of
	 * every detail row of each repair in the period; the filters narrow step by step from
	 * year+month+day to car id only.
	 */
	private void StatCalc() {
		Date date = new Date();

		String query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth() + " AND cDay=" + date.getDate();
		ArrayList<EventRecord> items = dbhlp.GetEvents(query);

		int sum = 0;
		TextView tvDay = (TextView) findViewById(R.id.stat_day_value);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear() + " AND cMonthL="
				+ date.getMonth() + " AND cDayL=" + date.getDate();
		ArrayList<InsRecord> itemsIns = dbhlp.GetIns(query);

		for (InsRecord rec : itemsIns) {
			sum += rec.iReminderPush;
		}

		// Maintenance plans reuse the insurance query string, so they are filtered on cYearL,
		// cMonthL and cDayL.
		ArrayList<MaintRecord> plans = dbhlp.GetMaints(query);

		for (MaintRecord rec : plans) {
			sum += rec.iReminderPush;
		}

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth() + " AND cDay=" + date.getDate();

		// Repairs are matched on cYear/cMonth/cDay, then one extra GetRepairsDet query per repair
		// fetches its parts by cParentRep; a period with n repairs costs n+1 queries.
		ArrayList<RepairRecord> repairs = dbhlp.GetRepairs(query);

		for (RepairRecord rep : repairs) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord det : details) {
				sum += det.iCost;
			}
		}

		String sSum = String.valueOf(sum);

		sSum += " " + getString(R.string.currency_short);

		tvDay.setText(sSum);

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();
		items = dbhlp.GetEvents(query);

		// Reset before each period so totals do not carry over; the same order (events, insurance,
		// maintenance, repairs) repeats for month, year and all time.
		sum = 0;
		TextView tvMonth = (TextView) findViewById(R.id.stat_month_value);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear() + " AND cMonthL="
				+ date.getMonth();
		itemsIns = dbhlp.GetIns(query);

		for (InsRecord rec : itemsIns) {
			sum += rec.iReminderPush;
		}

		plans = dbhlp.GetMaints(query);

		for (MaintRecord rec : plans) {
			sum += rec.iReminderPush;
		}

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();

		repairs = dbhlp.GetRepairs(query);

		for (RepairRecord rep : repairs) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord det : details) {
				sum += det.iCost;
			}
		}

		sSum = String.valueOf(sum);
		sSum += " " + getString(R.string.currency_short);

		tvMonth.setText(sSum);

		// Year totals drop the month and day terms, so every row of the current year for this car
		// is counted.
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear();
		items = dbhlp.GetEvents(query);

		sum = 0;
		TextView tvYear = (TextView) findViewById(R.id.stat_year_value);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear();
		itemsIns = dbhlp.GetIns(query);

		for (InsRecord rec : itemsIns) {
			sum += rec.iReminderPush;
		}

		plans = dbhlp.GetMaints(query);

		for (MaintRecord rec : plans) {
			sum += rec.iReminderPush;
		}

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear();

		repairs = dbhlp.GetRepairs(query);

		for (RepairRecord rep : repairs) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord det : details) {
				sum += det.iCost;
			}
		}

		sSum = String.valueOf(sum);
		sSum += " " + getString(R.string.currency_short);
		tvYear.setText(sSum);

		// All-time totals filter on the car id only.
		query = "cParentCar=" + SelectedCar.iId;
		items = dbhlp.GetEvents(query);

		sum = 0;
		TextView tvAll = (TextView) findViewById(R.id.stat_all_time_value);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		query = "cParentCar=" + SelectedCar.iId;
		itemsIns = dbhlp.GetIns(query);

		for (InsRecord rec : itemsIns) {
			sum += rec.iReminderPush;
		}

		plans = dbhlp.GetMaints(query);

		for (MaintRecord rec : plans) {
			sum += rec.iReminderPush;
		}

		query = "cParentCar=" + SelectedCar.iId;

		repairs = dbhlp.GetRepairs(query);

		for (RepairRecord rep : repairs) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord det : details) {
				sum += det.iCost;
			}
		}

		sSum = String.valueOf(sum);
		sSum += " " + getString(R.string.currency_short);
		tvAll.setText(sSum);

	}

	/**
	 * Same four statistic fields as StatCalc, but only event rows whose cType equals RT_GASOLINE's
	 * ordinal are summed; insurance, maintenance and repairs are left out. The filter uses the
	 * enum ordinal, so reordering RecordType would change which rows match.
	 */
	private void StatCalcFuel() {
		Date date = new Date();

		String query = "cParentCar=" + SelectedCar.iId + " AND cType="
				+ RecordType.RT_GASOLINE.ordinal();
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth() + " AND cDay=" + date.getDate();
		ArrayList<EventRecord> items = dbhlp.GetEvents(query);

		int sum = 0;
		TextView tvDay = (TextView) findViewById(R.id.stat_day_value);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		String sSum = String.valueOf(sum) + " "
				+ getString(R.string.currency_short);
		tvDay.setText(sSum);

		query = "cParentCar=" + SelectedCar.iId + " AND cType="
				+ RecordType.RT_GASOLINE.ordinal();
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();
		items = dbhlp.GetEvents(query);

		sum = 0;
		TextView tvMonth = (TextView) findViewById(R.id.stat_month_value);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		sSum = String.valueOf(sum) + " " + getString(R.string.currency_short);
		tvMonth.setText(sSum);

		query = "cParentCar=" + SelectedCar.iId + " AND cType="
				+ RecordType.RT_GASOLINE.ordinal();
		query += " AND cYear=" + date.getYear();
		items = dbhlp.GetEvents(query);

		sum = 0;
		TextView tvYear = (TextView) findViewById(R.id.stat_year_value);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		sSum = String.valueOf(sum) + " " + getString(R.string.currency_short);
		tvYear.setText(sSum);

		query = "cParentCar=" + SelectedCar.iId + " AND cType="
				+ RecordType.RT_GASOLINE.ordinal();
		items = dbhlp.GetEvents(query);

		sum = 0;
		TextView tvAll = (TextView) findViewById(R.id.stat_all_time_value);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		sSum = String.valueOf(sum) + " " + getString(R.string.currency_short);
		tvAll.setText(sSum);

	}

	/**
	 * Runs after onCreate and on each return to this screen, so the balance, statistics, fines and
	 * video counters are refreshed from storage every time.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Re-reads the car by id so the fields used by the fines check match the stored record;
		// get(0) throws if no row has that id.
		SelectedCar = dbhlp.GetCars("cId=" + SelectedCar.iId).get(0);

		// Unlike onCreate, this month balance also adds maintenance iReminderPush values and
		// repair detail costs.
		String query = "cParentCar=" + SelectedCar.iId;
		Date date = new Date();
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();
		ArrayList<EventRecord> items = dbhlp.GetEvents(query);

		int sum = 0;
		TextView tvMonth = (TextView) findViewById(R.id.balance_month_money);
		for (EventRecord rec : items) {
			sum += rec.iCost;
		}

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear() + " AND cMonthL="
				+ date.getMonth();
		ArrayList<InsRecord> itemsIns = dbhlp.GetIns(query);

		for (InsRecord rec : itemsIns) {
			sum += rec.iReminderPush;
		}

		ArrayList<MaintRecord> plans = dbhlp.GetMaints(query);

		for (MaintRecord rec : plans) {
			sum += rec.iReminderPush;
		}

		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth="
				+ date.getMonth();

		ArrayList<RepairRecord> repairs = dbhlp.GetRepairs(query);

		for (RepairRecord rep : repairs) {
			String repDetQuery = "cParentRep=" + rep.iId;
			ArrayList<RepairDetailRecord> details = dbhlp
					.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord det : details) {
				sum += det.iCost;
			}
		}

		String sSum = String.valueOf(sum) + " "
				+ getString(R.string.currency_short);
		tvMonth.setText(sSum);

		// Resets the statistic panel to the overall totals even if the fuel page was showing,
		// while the toggle keeps its checked state.
		StatCalc();

		// Same fines display as in onCreate, repeated so values written by CheckFine while this
		// screen was paused appear on return.
		if (finesMoney != null) {
			SharedPreferences settings = getSharedPreferences(
					"FINES_PREFERENCE", MODE_PRIVATE);

			int finesSum = settings.getInt("finesSum", 0);
			int finesCount = settings.getInt("finesCount", 0);

			String finesSumText = String.valueOf(finesSum);
			finesSumText += " " + getString(R.string.currency_short);

			finesMoney.setText(finesSumText);

			TextView finesCountTv = (TextView) findViewById(R.id.finesCount);
			ImageView ivNone = (ImageView) findViewById(R.id.fines_icon_none);
			ImageView ivCount = (ImageView) findViewById(R.id.fines_icon_count);

			if (finesCount == 0) {
				ivCount.setVisibility(View.INVISIBLE);
				finesCountTv.setVisibility(View.INVISIBLE);
				ivNone.setVisibility(View.VISIBLE);
			} else {
				ivCount.setVisibility(View.VISIBLE);
				finesCountTv.setVisibility(View.VISIBLE);
				ivNone.setVisibility(View.INVISIBLE);
			}

			String scount = String.valueOf(finesCount);
			finesCountTv.setText(scount);
		}
		
		tvVideo = (TextView) findViewById(R.id.videoCount);
		
		if (tvVideo != null) {
			SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE);

			int videoCount = settings.getInt("videoCount", 0);

			String vcounts = String.valueOf(videoCount);
			tvVideo.setText(vcounts);
		}
		
		// Second font pass; this one also reaches the views inflated from the statistic stub.
		SetCustomFonts();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The home arrow behaves like Back; every item, handled or not, reports true as consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Each tile is checked by view id in turn. The video list and the fines check need a
	 * connection and show a toast without one; the dictionary and balance screens open without
	 * that check.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.my_journal_item) {
			if (isNetworkAvailable()) {
				Intent journalPage = new Intent(SelectedAutoActivity.this,
						VideoListActivity.class);
				startActivity(journalPage);
			}
			else {
				String error = getString(R.string.video_internet_connect_error);
				Toast.makeText(SelectedAutoActivity.this, error, Toast.LENGTH_LONG).show();
			}
		}
		
		if (v.getId() == R.id.dictionary) {
			Intent dictionaryIntent = new Intent(SelectedAutoActivity.this,
					FinesDictionary.class);
			startActivity(dictionaryIntent);
		}
		
		if (v.getId() == R.id.balance) {
			Intent autoDetail = new Intent(SelectedAutoActivity.this,
					BalanceActivity.class);
			autoDetail.putExtra("auto", SelectedCar);
			startActivity(autoDetail);
		}
		
		// The fines check first makes sure the plate, driver licence and registration card are
		// filled in; if any is missing it opens NewAutoActivity in edit mode with flags marking
		// which fields are missing instead of calling the service.
		if (v.getId() == R.id.finesLayout) {
			if (isNetworkAvailable()) {
				boolean bregplate = false;
				boolean bdrvlic = false;
				boolean bregcard = false;
				
				// Plates shorter than 8 characters are flagged; longer ones are later split into
				// the first 6 characters and the rest, so a 9-character plate gives a 6-character
				// number and a 3-character region.
				if (SelectedCar.sRegPlate.length() < 8) {
					bregplate = true;
					
				} else {
					String autoNumber = SelectedCar.sRegPlate.substring(0, 6);
					String autoRegion = SelectedCar.sRegPlate.substring(6);
				}
				
				if (SelectedCar.sDrvLic.length() == 0) {
					bdrvlic = true;
				}
				
				if (SelectedCar.sRegCard.length() == 0) {
					bregcard = true;
				}
				
				if (bregcard || bregplate || bdrvlic) {
					Intent autoDetail = new Intent(SelectedAutoActivity.this,
							NewAutoActivity.class);
					autoDetail.putExtra("auto", SelectedCar);
					autoDetail.putExtra("edit", true);
					autoDetail.putExtra("regplate", bregplate);
					autoDetail.putExtra("drvlic", bdrvlic);
					autoDetail.putExtra("regcard", bregcard);
					startActivity(autoDetail);				
				} else {				

					// Shown here and hidden by the error listeners and by CheckFine's result
					// handler, so every path of the request chain is expected to end by hiding it.
					ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
					bar.setVisibility(View.VISIBLE);

					SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE);
					// A stored token is reused only while its "expires" value is still in the
					// future; an empty token goes straight to GetToken.
					String token = settings.getString("token", "");

					if (token.length() > 0) {
						String dtime = settings.getString("expires", "");

						// The expiry string must match yyyy-MM-dd HH:mm:ss and is read in the
						// device's default time zone.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date;
						try {
							date = format.parse(dtime);
							Date today = new Date();
							if (today.before(date)) {
								FineRequest(token);

							} else
								GetToken();
						} catch (ParseException e) {
							// On a parse failure nothing is requested and the progress bar stays
							// visible.
							e.printStackTrace();
						}
					} else {
						GetToken();					
					}
				}
			} else {
				String error = getString(R.string.fine_internet_connect_error);
				Toast.makeText(SelectedAutoActivity.this, error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * First step of the chain: posts an "authorize" call, stores the returned access token and its
	 * expiry in FINES_PREFERENCE, then continues with FineRequest. A new RequestQueue is made per
	 * call, and errors are only logged before the progress bar is hidden.
	 */
	private void GetToken() {
		RequestQueue queue = Volley.newRequestQueue(this);
		String url = getString(R.string.fine_api_url);

		// Request a string response from the provided URL.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();

				// A reply that Gson maps to null leaves auth null, and the next lines then throw
				// on auth.access_token.
				auth = gson.fromJson(response, new TypeToken<Auth>() {
				}.getType());

				SharedPreferences settings = getSharedPreferences(
						"FINES_PREFERENCE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("token", auth.access_token);
				editor.putString("expires", auth.expires);
				// commit() writes synchronously, so the token is stored before FineRequest runs.
				editor.commit();

				FineRequest(auth.access_token);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error", error.toString());
				ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
				bar.setVisibility(View.INVISIBLE);
			}
		};

		// Volley calls getParams when it sends the request, so the random value and signature are
		// made per send, not when the request object is built.
		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				String random = Utils.getRandom().toString();
				// The signature text is filled in with the app id, empty email and password, the
				// random value and the salt resource, then MD5-hashed; the random value is also
				// sent in plain so the service can rebuild the same string.
				String sign = "app_id=%s&email=%s&password=%s&random=%s&salt=%s";
				sign = String.format(sign, getString(R.string.app_id), "", "",
						random, getString(R.string.fine_salt));

				// LinkedHashMap keeps the form fields in insertion order when Volley encodes the
				// body.
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("sign", Utils.md5(sign));
				map.put("random", random);
				map.put("app_id", getString(R.string.app_id));
				map.put("method", "authorize");
				return map;
			}
		};

		queue.add(request);
	}

	/**
	 * Second step: posts "reqs/new" with the car's region, plate number, licence and registration
	 * card plus the token, then passes the returned reqs_id to CheckFine.
	 */
	private void FineRequest(final String token) {
		RequestQueue queue = Volley.newRequestQueue(this);
		String url = getString(R.string.fine_api_url);

		// Request a string response from the provided URL.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();

				fineRequest = gson.fromJson(response,
						new TypeToken<FineCheckRequest>() {
						}.getType());
				CheckFine(fineRequest.reqs_id, token);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error", error.toString());
				ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
				bar.setVisibility(View.INVISIBLE);
			}
		};

		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {
			EditText region = (EditText) findViewById(R.id.autoRegion);
			// These initializers run when the request object is built inside FineRequest, so a
			// plate shorter than 6 characters throws here before anything is queued; onClick only
			// reaches this path for plates of 8 or more characters.
			String autoNumber = SelectedCar.sRegPlate.substring(0, 6);
			String autoRegion = SelectedCar.sRegPlate.substring(6);

			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("region", autoRegion);
				map.put("method", "reqs/new");
				map.put("driver_license", SelectedCar.sDrvLic);
				map.put("auto_number", autoNumber);
				map.put("registration_full", SelectedCar.sRegCard);
				map.put("access_token", token);
				return map;
			}
		};

		queue.add(request);
	}

	/**
	 * Last step: posts "reqs/fines/check" for the request id and either stores totals and opens
	 * FineResultActivity, or shows an error toast. Both branches hide the progress bar.
	 */
	private void CheckFine(final String req_id, final String token) {
		RequestQueue queue = Volley.newRequestQueue(this);
		String url = getString(R.string.fine_api_url);

		// Request a string response from the provided URL.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();

				finesList = gson.fromJson(response,
						new TypeToken<Fines>() {
						}.getType());

				// A null fines list is treated as a failed check; an empty but non-null list still
				// counts as success with sum and count 0.
				if (finesList.fines != null) {
					String autoNumber = SelectedCar.sRegPlate.substring(0, 6);
					String autoRegion = SelectedCar.sRegPlate.substring(6);
					
					int iFinesSum = 0;
					int iFinesCount = 0;

					for (Fine fine : finesList.fines) {
						iFinesCount++;
						// Each fine's sum is a string parsed as a whole number; a non-numeric or
						// decimal value throws NumberFormatException and ends the handler before
						// the totals are stored. Example: sums "340" and "510" store finesSum 850
						// and finesCount 2.
						iFinesSum += Integer.parseInt(fine.sum);
					}

					// These keys are the ones onCreate and onResume read, so the dashboard shows
					// this result the next time it resumes.
					SharedPreferences settings = getSharedPreferences(
							"FINES_PREFERENCE", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("finesSum", iFinesSum);
					editor.putInt("finesCount", iFinesCount);
					editor.commit();

					ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
					bar.setVisibility(View.INVISIBLE);

					// The plate is split again with the same 6-character rule as in onClick so the
					// result screen gets the number and region separately.
					Intent fineResultIntent = new Intent(_Context,
							FineResultActivity.class);
					fineResultIntent.putExtra("FinesResult", finesList);
					fineResultIntent.putExtra("GosNumber", autoNumber);
					fineResultIntent.putExtra("Region", autoRegion);
					startActivity(fineResultIntent);

				} else {
					ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
					bar.setVisibility(View.INVISIBLE);
					// Error code 304 has its own message; any other error or a missing code gets
					// the generic one.
					if (finesList.error == 304)
						Toast.makeText(_Context, R.string.fine_result_error_304,
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(_Context, R.string.fine_result_error, Toast.LENGTH_LONG)
								.show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error", error.toString());
				ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
				bar.setVisibility(View.INVISIBLE);
			}
		};

		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("access_token", token);
				map.put("method", "reqs/fines/check");
				map.put("reqs_id", req_id);
				return map;
			}
		};

		queue.add(request);
	}

	/**
	 * Posts a "variables" call and keeps the parsed reply in the variables field; errors are only
	 * logged and, unlike the other requests, no progress bar is touched.
	 */
	private void GetVariables() {
		RequestQueue queue = Volley.newRequestQueue(this);
		String url = getString(R.string.fine_api_url);

		// Request a string response from the provided URL.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();

				variables = gson.fromJson(response,
						new TypeToken<Variables>() {
						}.getType());
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error", error.toString());
			}
		};

		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("method", "variables");
				return map;
			}
		};

		queue.add(request);
	}

	
	
	/**
	 * Minimum horizontal travel, in the pixel units of MotionEvent.getX, for a touch to count as a
	 * swipe.
	 */
	static final int MIN_DISTANCE = 100;

	/**
	 * Shared by the root view and the list overlay, so a gesture that starts on one view and ends
	 * on the other is measured from the last ACTION_DOWN seen by either.
	 */
	double xStart;
	double xEnd;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("AUTOPLUS", "onTouch");
		boolean rv = false;
		// The toggle holds the page state: checked means the fuel page is showing.
		ToggleButton toggle = (ToggleButton) findViewById(R.id.pageselect);

		int eventaction = event.getAction();
		switch (eventaction) {
		// Only DOWN and UP are handled; moves are ignored and only the end point counts, so travel
		// in between has no effect.
		case MotionEvent.ACTION_DOWN:
			xStart = event.getX();
			break;
		// Example: down at x=50 and up at x=200 gives +150, over 100, so a checked toggle switches
		// back to the overall page; down at 300 and up at 120 gives -180 and switches to fuel.
		case MotionEvent.ACTION_UP:
			xEnd = event.getX();
			// Horizontal swipe switches between overall and fuel statistics
			if ((xEnd - xStart) > MIN_DISTANCE)
			{
				// A swipe toward the page already shown changes nothing and leaves rv false.
				if (toggle.isChecked())
				{
					
					toggle.setChecked(false);
					StatCalc();
					((TextView)findViewById(R.id.title)).setText(R.string.stat_title2);
					rv = true;
				}
			}
			else if ((xEnd - xStart) < (-1 * MIN_DISTANCE))
			{					

				if (!toggle.isChecked())
				{
					toggle.setChecked(true);
					StatCalcFuel();
					((TextView)findViewById(R.id.title)).setText(R.string.gasoline);
					rv = true;
				}
			}
		}
		
		// True only when the page actually switched, so taps and short drags stay unconsumed and
		// reach the views' click handling.
		return rv;
	}
}
