/*
 * Lists the expenses of one kind for one car and lets the user add, edit or delete them. The car
 * and the type ordinal arrive as intent extras, and the title follows the type. A database helper
 * opened in onCreate and closed in onDestroy serves the list, which onResume reloads each time so
 * changes made in NewCommonEventActivity show on return. Swiping a row away asks for confirmation
 * before it is removed from the adapter.
 */
package ua.com.zalvolin.autoplustv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.util.ArrayList;

import ua.com.zalvolin.autoplus.adapters.HistoryAdapter;
import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.RecordType;

/**
 * Расходы одного типа ("type", порядковый номер RecordType) по автомобилю "auto"
 */
public class CommonCostActivity extends SherlockActivity implements AdapterView.OnItemClickListener, OnDismissCallback {

	JDBWorks dbhlp;
	ListView lv;
	/**
	 * Car passed in under "auto"; its iId selects the rows shown.
	 */
	CarData SelectedCar;
	/**
	 * RecordType ordinal, passed on unchanged to the add and edit screens.
	 */
	int type;
	HistoryAdapter adapter;

	private void SetCustomFonts()
	{
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		TextView paidHistText = (TextView) findViewById(R.id.paidHistText);
		// The null checks let the layout omit either label.
		if(paidHistText != null) paidHistText.setTypeface(tf);

		TextView rashod = (TextView) findViewById(R.id.rashod);
		if(rashod != null) rashod.setTypeface(tf);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_cost);

		SelectedCar = (CarData) getIntent().getSerializableExtra("auto");
		type = getIntent().getIntExtra("type", RecordType.RT_UNDEFINED.ordinal());

		// The extra must be a valid RecordType ordinal; types without their own title, including
		// RT_UNDEFINED, get the "other" title.
		switch (RecordType.values()[type]) {
		case RT_PARKING: setTitle(R.string.parking); break;
		case RT_TIRE: setTitle(R.string.tire); break;
		case RT_TUNING: setTitle(R.string.tuning); break;
		case RT_WASHING: setTitle(R.string.wash); break;
		case RT_SUPPLIES: setTitle(R.string.supplies); break;
		default: setTitle(R.string.other); break;
		}

		dbhlp = new JDBWorks(this);
		dbhlp.Open();

		lv = (ListView) findViewById(R.id.history_paid);
		lv.setOnItemClickListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SetCustomFonts();
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbhlp.Close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: car id 7 and type 2 give "cParentCar=7 AND cType=2".
		String query = "cParentCar=" + SelectedCar.iId + " AND " + "cType=" + type;
		ArrayList<EventRecord> records = dbhlp.GetEvents(query);
		adapter = new HistoryAdapter(records, this);
		SetListAdapter();
	}

	private void SetListAdapter() {
		// A fresh swipe wrapper is built on every call, which also redraws a row that was swiped
		// but kept.
		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, this);
		swipeAdapter.setAbsListView(lv);
		lv.setAdapter(swipeAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read through the parent, so the item comes from the adapter actually attached to the
		// list.
		EventRecord event = (EventRecord) parent.getItemAtPosition(position);
		Intent editEvent = new Intent(this, NewCommonEventActivity.class);
		editEvent.putExtra("auto", SelectedCar);
		editEvent.putExtra("type", type);
		editEvent.putExtra("edit", true);
		editEvent.putExtra("event", event);
		startActivity(editEvent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.my_auto_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// The add item opens the same screen as a row click, but with edit false and no event.
		case R.id.add_auto:
			Intent newEvent = new Intent(this, NewCommonEventActivity.class);
			newEvent.putExtra("auto", SelectedCar);
			newEvent.putExtra("type", type);
			newEvent.putExtra("edit", false);
			startActivity(newEvent);
			break;
		}
		// Every item counts as handled, including ones neither case matches.
		return true;
	}

	@Override
	public void onDismiss(AbsListView listView, final int[] reverseSortedPositions) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Удалить");
		adb.setMessage("Вы действительно хотите удалить платеж?");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Positions come highest first, so removing one never shifts the index of the
				// next; for 5 and 2, row 5 goes before row 2.
				for (int i : reverseSortedPositions) {
					adapter.remove(i);
				}
				SetListAdapter();
			}
		});
		adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling rebuilds the list so the swiped row comes back.
				SetListAdapter();
			}
		});
		adb.show();
	}
}
