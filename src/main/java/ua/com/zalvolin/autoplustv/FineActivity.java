/*
 * Checks traffic fines for the car number, region, licence and registration typed into the form. A
 * click validates the fields and the network, then either reuses a saved token that has not
 * expired or first calls authorize and saves the new token and its expiry. With the token it calls
 * reqs/new, passes the returned request id to reqs/fines/check, and opens FineResultActivity with
 * the fines found. Each call is a form POST through one Volley queue started from the previous
 * response, and the progress bar stays shown until the last response or any error.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ua.com.zalvolin.autoplus.utils.Utils;
import ua.com.zalvolin.fines.data.Auth;
import ua.com.zalvolin.fines.data.FineCheckRequest;
import ua.com.zalvolin.fines.data.Fines;

/**
 * Проверка штрафов по данным из формы: те же запросы authorize, reqs/new и reqs/fines/check,
 * что и на экране автомобиля
 */
public class FineActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Ids of the four input fields, used here only to set their typeface.
	 */
	static final int[] FIELDS = { R.id.autoNumber, R.id.autoRegion, R.id.drvLic, R.id.regCard };

	/**
	 * Set on each click and read later by the response callbacks, so they hold the values of the
	 * most recent click.
	 */
	String autoNumber;
	String autoRegion;
	String drvLic;
	String regCard;
	/**
	 * One queue per activity, created in onCreate; every request goes through it.
	 */
	RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fine_activity);
		setTitle(R.string.fine_check_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		for (int id : FIELDS)
			((EditText) findViewById(id)).setTypeface(tf);
		Button check = (Button) findViewById(R.id.fineCheck);
		check.setTypeface(tf);
		check.setOnClickListener(this);

		queue = Volley.newRequestQueue(this);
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

	private String FieldText(int id) {
		// Trimmed, so a field holding only spaces counts as empty below.
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onClick(View v) {
		autoNumber = FieldText(R.id.autoNumber);
		autoRegion = FieldText(R.id.autoRegion);
		drvLic = FieldText(R.id.drvLic);
		regCard = FieldText(R.id.regCard);
		if (autoNumber.length() == 0 || autoRegion.length() == 0 || drvLic.length() == 0 || regCard.length() == 0) {
			Toast.makeText(this, R.string.fine_empty_field, Toast.LENGTH_LONG).show();
			return;
		}
		if (!isNetworkAvailable()) {
			Toast.makeText(this, R.string.fine_internet_connect_error, Toast.LENGTH_LONG).show();
			return;
		}
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);

		// сохранённый токен используется, пока не истёк срок его действия
		SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE);
		String token = settings.getString("token", "");
		// An empty token means none has been saved yet.
		if (token.length() > 0) {
			try {
				// Parsed in the device's default time zone; a missing or malformed value throws
				// ParseException, which is logged, and a new token is then fetched.
				Date expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(settings.getString("expires", ""));
				if (new Date().before(expires)) {
					// Skips authorize, so the chain starts at reqs/new.
					FineRequest(token);
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		GetToken();
	}

	/**
	 * POST-запрос к сервису штрафов с заданными параметрами
	 */
	private void Post(final Map<String, String> params, Response.Listener<String> listener) {
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error", error.toString());
				// Any failed step ends the chain here: the progress bar hides and a generic error
				// toast shows.
				findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
				Toast.makeText(FineActivity.this, R.string.fine_result_error, Toast.LENGTH_LONG).show();
			}
		};
		queue.add(new StringRequest(Request.Method.POST, getString(R.string.fine_api_url), listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	private void GetToken() {
		// The same random string goes into the signed text and into the "random" field.
		String random = Utils.getRandom().toString();
		// The MD5 of this text, as 32 lowercase hex digits, is sent as "sign"; the salt itself is
		// not sent.
		String sign = String.format("app_id=%s&email=%s&password=%s&random=%s&salt=%s",
				getString(R.string.app_id), "", "", random, getString(R.string.fine_salt));

		// LinkedHashMap keeps the fields in insertion order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("sign", Utils.md5(sign));
		map.put("random", random);
		map.put("app_id", getString(R.string.app_id));
		map.put("method", "authorize");
		Post(map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Auth auth = new Gson().fromJson(response, Auth.class);
				SharedPreferences.Editor editor = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE).edit();
				// Stored for later clicks, which reuse the token until this expiry passes.
				editor.putString("token", auth.access_token);
				editor.putString("expires", auth.expires);
				editor.commit();
				FineRequest(auth.access_token);
			}
		});
	}

	private void FineRequest(final String token) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("region", autoRegion);
		map.put("method", "reqs/new");
		map.put("driver_license", drvLic);
		map.put("auto_number", autoNumber);
		map.put("registration_full", regCard);
		map.put("access_token", token);
		Post(map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The response must carry reqs_id, which is passed with the same token to the
				// check call.
				FineCheckRequest fineRequest = new Gson().fromJson(response, FineCheckRequest.class);
				CheckFine(fineRequest.reqs_id, token);
			}
		});
	}

	private void CheckFine(String req_id, String token) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("access_token", token);
		map.put("method", "reqs/fines/check");
		map.put("reqs_id", req_id);
		Post(map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Fines finesList = new Gson().fromJson(response, Fines.class);
				// The bar hides before any outcome below is shown.
				findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
				// без списка штрафов сервис вернул ошибку, у кода 304 своё сообщение
				if (finesList.fines != null) {
					Intent fineResultIntent = new Intent(FineActivity.this, FineResultActivity.class);
					// The parsed result, the car number and the region go to the result screen.
					fineResultIntent.putExtra("FinesResult", finesList);
					fineResultIntent.putExtra("GosNumber", autoNumber);
					fineResultIntent.putExtra("Region", autoRegion);
					startActivity(fineResultIntent);
				} else if (finesList.error == 304) {
					Toast.makeText(FineActivity.this, R.string.fine_result_error_304, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(FineActivity.this, R.string.fine_result_error, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Every menu item counts as handled.
		return true;
	}
}
