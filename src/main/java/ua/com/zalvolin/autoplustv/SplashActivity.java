/*
 * Shows an introductory screen styled with bundled fonts, whose one button opens MyAutoActivity
 * and then finishes this activity so that Back from the car list does not return here; analytics
 * sessions open in onStart and close in onStop.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.flurry.android.FlurryAgent;

/**
 * Вводный экран при первом запуске; кнопка открывает список автомобилей
 */
public class SplashActivity extends SherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		// Typefaces are loaded from assets on every creation, and the title, text and button are
		// found by id, so the layout must contain all three ids.
		Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		((TextView) findViewById(R.id.splashTitle)).setTypeface(tfLight);
		((TextView) findViewById(R.id.splashText)).setTypeface(tf);
		Button start = (Button) findViewById(R.id.splashStart);
		start.setTypeface(tf);
		start.setOnClickListener(this);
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
		startActivity(new Intent(this, MyAutoActivity.class));
		finish();
	}
}
