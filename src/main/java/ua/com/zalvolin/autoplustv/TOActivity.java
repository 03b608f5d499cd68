/*
 * Lets the user pick a kind of maintenance for the car received as the "auto" extra, then opens
 * NewTOActivity with that car and the kind's index. The position of a view id in ITEMS is the type
 * code that is sent on, so clicks are matched by searching that array.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import ua.com.zalvolin.autoplus.db.CarData;

/**
 * Выбор вида ТО: замена масла (0), техосмотр (1) или замена масла в КП (2)
 */
public class TOActivity extends SherlockActivity implements View.OnClickListener {

	CarData SelectedCar;
	/**
	 * Order matters: positions 0, 1 and 2 become the "type" extra, so reordering these ids changes
	 * which kind NewTOActivity receives.
	 */
	static final int[] ITEMS = { R.id.change_oil, R.id.to_full, R.id.kp_change_oil };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_activity);
		setTitle(R.string.to_choose_title);

		SelectedCar = (CarData) getIntent().getSerializableExtra("auto");

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		for (int id : ITEMS) {
			TextView item = (TextView) findViewById(id);
			item.setTypeface(tf);
			item.setOnClickListener(this);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
	public void onClick(View v) {
		// For example, a click on R.id.to_full matches ITEMS[1], so type 1 is put in the intent
		// and this screen is finished.
		for (int type = 0; type < ITEMS.length; type++) {
			if (v.getId() == ITEMS[type]) {
				Intent newTo = new Intent(this, NewTOActivity.class);
				newTo.putExtra("auto", SelectedCar);
				newTo.putExtra("type", type);
				startActivity(newTo);
				// после сохранения NewTOActivity возвращает к списку ремонтов
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
}
