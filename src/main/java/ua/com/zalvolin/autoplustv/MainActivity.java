/*
 * Main menu screen: onCreate binds six buttons to this activity as their click handler, and
 * onClick opens the screen that matches the pressed button's id. A Flurry session opens in onStart
 * and closes in onStop.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.flurry.android.FlurryAgent;

public class MainActivity extends SherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Подключаем разметку
		setContentView(R.layout.main_menu_activity);	
		
		// Every button must exist in main_menu_activity, because setOnClickListener is called
		// without a null check.
		Button videoButton = (Button) findViewById(R.id.videoButton);
		videoButton.setOnClickListener(this);
		Button fineButton = (Button) findViewById(R.id.fineButton);
		fineButton.setOnClickListener(this);
		Button myButton = (Button) findViewById(R.id.myButton);
		myButton.setOnClickListener(this);
		Button balanceButton = (Button) findViewById(R.id.balanceButton);
		balanceButton.setOnClickListener(this);
		Button insButton = (Button) findViewById(R.id.insButton);
		insButton.setOnClickListener(this);
		Button newInsButton = (Button) findViewById(R.id.newInsButton);
		newInsButton.setOnClickListener(this);
		
	}
	@Override
	protected void onStart() {
		super.onStart();

		String apikey = this.getString(R.string.flurry_api_key);
		FlurryAgent.onStartSession(this, apikey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Compares the view id against each button's id. Resource ids are distinct, so at most one
	 * activity starts per click, and none of these intents carries extras.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.videoButton) {
			Intent intent = new Intent(this,
					VideoListActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.fineButton) {
			Intent intent = new Intent(this, FineActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.myButton) {
			Intent intent = new Intent(this, MyAutoActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.balanceButton) {
			Intent intent = new Intent(this, BalanceActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.insButton) {
			Intent intent = new Intent(this, InsuranceActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.newInsButton) {
			Intent intent = new Intent(this, NewInsurance.class);
			startActivity(intent);
		}
	}
	
}
