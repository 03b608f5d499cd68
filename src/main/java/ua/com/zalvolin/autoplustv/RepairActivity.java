package ua.com.zalvolin.autoplustv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.util.ArrayList;
import java.util.Collections;

import ua.com.zalvolin.autoplus.adapters.RepairHistoryAdapter;
import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.Repair;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;
import ua.com.zalvolin.autoplus.utils.PreferenceHelper;
import ua.com.zalvolin.billing.IabHelper;
import ua.com.zalvolin.billing.IabResult;
import ua.com.zalvolin.billing.Inventory;
import ua.com.zalvolin.billing.Purchase;

public class RepairActivity extends SherlockActivity implements View.OnClickListener, OnDismissCallback {
	CarData SelectedCar;
	RepairHistoryAdapter adapter;
	ListView lv;
	Context _Context;
	JDBWorks dbhlp;
	IabHelper mHelper;
	String SKU_ADS_DISABLE = "";
	static final int RC_REQUEST = 10001;

	// Listener that's called when we finish querying the items and subscriptions we own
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

			/*
			 * Check for items we own. Notice that for each purchase, we check the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */
			Purchase disableAdsPurchase = inventory.getPurchase(SKU_ADS_DISABLE);
			PreferenceHelper.savePurchase(
					_Context,
					PreferenceHelper.Purchase.DISABLE_ADS,
					disableAdsPurchase != null && verifyDeveloperPayload(disableAdsPurchase));

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("AUTOINAPP", "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			Log.d("AUTOINAPP", "Purchase successful.");

			if (purchase.getSku().equals(SKU_ADS_DISABLE)) {
				// bought ads disable
				Log.d("AUTOINAPP", "Purchase for disabling ads done. Congratulating user.");
				Toast.makeText(getApplicationContext(), "Purchase for disabling ads done.", Toast.LENGTH_SHORT).show();
				SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("PRO_VERSION", true);
				editor.commit();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_list);
		SelectedCar = (CarData) getIntent().getSerializableExtra("auto");
		dbhlp = new JDBWorks(this);
		dbhlp.Open();
		_Context = this;
		SKU_ADS_DISABLE = getString(R.string.IN_APP_PURCHASE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ArrayList<ua.com.zalvolin.autoplus.db.Repair> records = new ArrayList<ua.com.zalvolin.autoplus.db.Repair>();

		ArrayList<MaintRecord> maintRecords = dbhlp.GetMaints("cParentCar=" + SelectedCar.iId);

		for (MaintRecord maintRecord : maintRecords) {
			Repair rep = new ua.com.zalvolin.autoplus.db.Repair();
			rep.iId = maintRecord.iId;
			rep.Type = 0;
			rep.dtLast = maintRecord.dtLast;
			rep.sName = "";
			rep.iParentCar = maintRecord.iParentCar;
			rep.iReminderPush = maintRecord.iReminderPush;
			records.add(rep);
		}

		ArrayList<RepairRecord> repRecords = dbhlp.GetRepairs("cParentCar=" + SelectedCar.iId);

		for (RepairRecord repairRecord : repRecords) {
			Repair rep = new ua.com.zalvolin.autoplus.db.Repair();
			rep.iId = repairRecord.iId;
			rep.Type = 1;
			rep.dtLast = repairRecord.dtEvent;
			rep.iParentCar = repairRecord.iParentCar;

			ArrayList<RepairDetailRecord> repdet = dbhlp.GetRepairsDet("cParentRep=" + rep.iId);
			int sum = 0;
			for (RepairDetailRecord repairDetailRecord : repdet) {
				sum += repairDetailRecord.iCost;
			}
			rep.iReminderPush = sum;
			records.add(rep);
		}

		Collections.sort(records);

		lv = (ListView) findViewById(R.id.history);

		adapter = new RepairHistoryAdapter(records, this);
		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, this);
		swipeAdapter.setAbsListView(lv);
		lv.setAdapter(swipeAdapter);

		LinearLayout ll = (LinearLayout) findViewById(R.id.new_plan_to);
		ll.setOnClickListener(this);

		billingInit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// register session with Flurry
		String apikey = getString(R.string.flurry_api_key);
		FlurryAgent.onStartSession(this, apikey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unregister session with Flurry
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbhlp.Close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.insurance_menu, menu);
		return true;
	}

	private void buy() {
		// launch the purchase UI flow.
		// We will be notified of completion via mPurchaseFinishedListener
        Boolean isPro = getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE).getBoolean("PRO_VERSION", false);
        if(!isPro){	
        	String payload = "";
        	mHelper.launchPurchaseFlow(this, SKU_ADS_DISABLE, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
	}

	private void billingInit() {
		String base64 = getString(R.string.APP_PUBLIC_KEY);

		// Создаём экземпляр IABUtil и инициализируем его
		// Пока для дебага
		mHelper = new IabHelper(this, base64);
		mHelper.enableDebugLogging(true);
		// После создания начинаем инициализацию
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					// Мы подключились к Google Play

					// Получить данные
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("autoplusinapp", "onActivityResult handled by IABUtil.");
		}
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct. It will be the same one that you sent when initiating the
		 * purchase. WARNING: Locally generating a random string when starting a purchase and verifying it here might seem like a good
		 * approach, but this will fail in the case where the user purchases an item on one device and then uses your app on a different
		 * device, because on the other device you will not have access to the random string you originally generated. So a good developer
		 * payload has these characteristics: 1. If two different users purchase an item, the payload is different between them, so that
		 * one user's purchase can't be replayed to another user. 2. The payload must be such that you can verify it even when the app wasn't
		 * the one who initiated the purchase flow (so that items purchased by the user on one device work on other devices owned by the
		 * user). Using your own server to store and verify developer payloads across app installations is recommended.
		 */

		return true;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.add_insurance:
			Boolean isPro = this.getSharedPreferences("FINES_PREFERENCE", MODE_PRIVATE).getBoolean("PRO_VERSION", false);
			int count = dbhlp.GetEventCount();
			int limit = Integer.parseInt(getString(R.string.DEMO_LIMIT));
			if (count >= limit && !isPro) {

				String question = getString(R.string.demo);

				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle("Купить полную версию?");
				adb.setMessage(question);
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						buy();
					}
				});

				adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				adb.show();

			} else {
				Intent newRepair = new Intent(this, NewRepairActivity.class);
				newRepair.putExtra("auto", SelectedCar);
				startActivity(newRepair);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<ua.com.zalvolin.autoplus.db.Repair> records = new ArrayList<ua.com.zalvolin.autoplus.db.Repair>();

		ArrayList<MaintRecord> maintRecords = dbhlp.GetMaints("cParentCar=" + SelectedCar.iId);

		for (MaintRecord maintRecord : maintRecords) {
			Repair rep = new ua.com.zalvolin.autoplus.db.Repair();
			rep.iId = maintRecord.iId;
			rep.Type = 0;
			rep.dtLast = maintRecord.dtLast;
			rep.sName = "";
			rep.iParentCar = maintRecord.iParentCar;
			rep.iReminderPush = maintRecord.iReminderPush;
			records.add(rep);
		}

		ArrayList<RepairRecord> repRecords = dbhlp.GetRepairs("cParentCar=" + SelectedCar.iId);

		for (RepairRecord repairRecord : repRecords) {
			Repair rep = new ua.com.zalvolin.autoplus.db.Repair();
			rep.iId = repairRecord.iId;
			rep.Type = 1;
			rep.dtLast = repairRecord.dtEvent;
			rep.iParentCar = repairRecord.iParentCar;

			ArrayList<RepairDetailRecord> repdet = dbhlp.GetRepairsDet("cParentRep=" + rep.iId);
			int sum = 0;
			for (RepairDetailRecord repairDetailRecord : repdet) {
				sum += repairDetailRecord.iCost;
			}
			rep.iReminderPush = sum;
			records.add(rep);
		}

		Collections.sort(records);

		lv = (ListView) findViewById(R.id.history);

		adapter = new RepairHistoryAdapter(records, this);
		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, this);
		swipeAdapter.setAbsListView(lv);
		lv.setAdapter(swipeAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_plan_to) {
			Intent newTo = new Intent(this, TOActivity.class);
			newTo.putExtra("auto", SelectedCar);
			startActivity(newTo);
		}

	}

	@Override
	public void onDismiss(AbsListView listView, final int[] reverseSortedPositions) {
		Log.i("Auto+", "deleteItem ");
		final int[] copy = reverseSortedPositions.clone(); // копия позиций: исходный массив меняется,
															// пока диалог открыт
		String question = "Вы действительно хотите удалить платеж?";

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Удалить");
		adb.setMessage(question);
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				for (int position : copy) {

					adapter.remove(position);

					SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, RepairActivity.this);
					swipeAdapter.setAbsListView(lv);
					lv.setAdapter(swipeAdapter);
				}

			}
		});

		adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, RepairActivity.this);
				swipeAdapter.setAbsListView(lv);
				lv.setAdapter(swipeAdapter);
			}
		});

		adb.show();

	}
}
