/*
 * Lists one car's fuel records, shows its average consumption, and blocks adding records past a
 * demo limit unless a purchase was made. onCreate loads the car's RT_GASOLINE events from a
 * JDBWorks connection held until onDestroy, shows them in a swipe-to-dismiss list and prints
 * litres per 100 km. onResume and a confirmed delete repeat the query and the computation.
 * billingInit connects IabHelper and, once setup succeeds, queries owned items so the ads-disable
 * purchase is stored through PreferenceHelper. A finished purchase sets PRO_VERSION in the
 * "FINES_PREFERENCE" preferences, which buy and the add menu item both read.
 */
package ua.com.zalvolin.autoplustv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import ua.com.zalvolin.autoplus.utils.PreferenceHelper;
import ua.com.zalvolin.billing.IabHelper;
import ua.com.zalvolin.billing.IabResult;
import ua.com.zalvolin.billing.Inventory;
import ua.com.zalvolin.billing.Purchase;

public class GasolineActivity extends SherlockActivity implements  AdapterView.OnItemClickListener, OnDismissCallback{
	
	/**
	 * Opened in onCreate and closed in onDestroy; onResume, the add menu item and the delete
	 * dialog all query it in between.
	 */
	JDBWorks dbhlp;
	ListView lv;
	CarData SelectedCar;
	Context _context;
	/**
	 * Rebuilt by onResume; the delete dialog removes rows from whichever instance is current.
	 */
	HistoryAdapter adaptr;
	
	 /**
	  * Loads both faces on every call, though only the regular one is applied; null checks allow
	  * layouts without these views.
	  */
	 private void SetCustomFonts()
	 {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        TextView gasTitleText = (TextView) findViewById(R.id.gasTitleText);
		if(gasTitleText != null) gasTitleText.setTypeface(tf);
		
		TextView rashod = (TextView) findViewById(R.id.rashod);
		if(rashod != null) rashod.setTypeface(tf);

		TextView HistoryTitle = (TextView) findViewById(R.id.HistoryTitle);
		if(HistoryTitle != null) HistoryTitle.setTypeface(tf);

		TextView rashod1 = (TextView) findViewById(R.id.rashod1);
		if(rashod1 != null) rashod1.setTypeface(tf);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		
	    setContentView(R.layout.gasoline);
	    
	    
	  //инициализируем работу с покупками
	    SKU_ADS_DISABLE = GasolineActivity.this.getString(R.string.IN_APP_PURCHASE);
	    
		// The caller must pass the car under "auto"; its iId is read below without a null check.
		SelectedCar = (CarData)getIntent().getSerializableExtra("auto");
		_context = this;
	    
	    dbhlp = new JDBWorks(this);
	    dbhlp.Open();
	    //query only for gasoline events
	    String query =  "cParentCar=" + SelectedCar.iId + " AND " + "cType=" + RecordType.RT_GASOLINE.ordinal();
	    // Same filter as the fines screen but with RT_GASOLINE's ordinal, so only this car's fuel
	    // events are listed.
	    ArrayList<EventRecord> records = dbhlp.GetEvents(query);
	    
	    lv = (ListView) findViewById(R.id.history_paid);
		adaptr = new HistoryAdapter(records, GasolineActivity.this);
		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adaptr, GasolineActivity.this);
		swipeAdapter.setAbsListView(lv);
		lv.setAdapter(swipeAdapter);
		// Set only here; later adapter swaps keep this listener.
		lv.setOnItemClickListener(this);
	  
	    // compute litres to 100km 
		int ltr = 0;
		int km = 0;
		float ltrto100 = 0;
		
		// Only records with a positive iOdo count. Two records with iExtra1 40 and 30 and iOdo 500
		// and 1000 give 70 * 100 / 1500, printed as 4.6666665.
		for(EventRecord record: records)
		{
			// A record skipped here adds neither litres nor km, so both sums cover the same
			// records.
			if(record.iOdo > 0) 
			{
				ltr += record.iExtra1;// iExtra1 - литры
				km += record.iOdo;
			}
		}
		
		// Without this guard an empty list would divide by zero; with km 0 the text shows 0.0.
		if(km>0) {ltrto100 = ltr*100f/km;}
	   
	    // Float concatenation prints the full float digits, with no rounding to one decimal.
	    String LitresTo100km = ltrto100 + " л на 100 км";
	    TextView tv = (TextView)findViewById(R.id.rashod);
	    tv.setText(LitresTo100km);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SetCustomFonts();
		
		// Billing
		billingInit();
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
	     // Closed here because onResume and the dialogs use the connection until the activity is
	     // destroyed.
	     dbhlp.Close();
	}
	
	private void buy()
	  {
		// Mode 0 is MODE_PRIVATE; this is the same file and key the purchase listener writes.
		SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", 0);
    	Boolean isPro = settings.getBoolean("PRO_VERSION", false);
    	// With PRO_VERSION already true no purchase flow starts.
    	if(!isPro)
    	{
	    String payload = "";
	    // mHelper must already exist, which billingInit in onCreate ensures; the store's answer
	    // comes back through onActivityResult under RC_REQUEST and then to
	    // mPurchaseFinishedListener.
	    mHelper.launchPurchaseFlow(this, SKU_ADS_DISABLE, RC_REQUEST,
	               mPurchaseFinishedListener, payload);}
	  }
	  
	  // set up store connection
	  private void billingInit()
	  {
		  // The app's public key from resources is handed to IabHelper with the activity as
		  // context.
		  String base64 = getString(R.string.APP_PUBLIC_KEY);
		  mHelper = new IabHelper(this, base64);
		  mHelper.enableDebugLogging(true);
		  
		  // Setup is asynchronous; inventory is queried only on success, so a failed setup leaves
		  // the stored purchase flag as it was.
		  mHelper.startSetup(new
		  IabHelper.OnIabSetupFinishedListener() { public void
		  onIabSetupFinished(IabResult result) { if (result.isSuccess()) {
		  mHelper.queryInventoryAsync(mGotInventoryListener); } } });
	 
	  }
	  
	  // request on activity result listener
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
	  
	  
	 /**
	  * Empty until onCreate loads the product id from R.string.IN_APP_PURCHASE, which happens
	  * before billingInit, so both listeners compare against the loaded id.
	  */
	 String SKU_ADS_DISABLE = "";
	
	     
	 // Listener that's called when we finish querying the items and subscriptions we own
	 IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		   private static final String TAG = "QueryInventoryFinishedListener";

		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG, "Query inventory finished.");
	       // A failed query returns before saving, leaving the stored DISABLE_ADS value unchanged.
	       if (result.isFailure()) {
	           Log.d(TAG, "Failed to query inventory: " + result);
	           return;
	        }
	       else Log.d(TAG, "Query inventory was successful.");
	
	 // does the user have the premium upgrade?
	        Purchase purchase = inventory.getPurchase(SKU_ADS_DISABLE);
	        // Stores true only when the inventory holds a purchase for SKU_ADS_DISABLE that passes
	        // verifyDeveloperPayload; a successful query that finds no such purchase stores false.
	        PreferenceHelper.savePurchase(_context, PreferenceHelper.Purchase.DISABLE_ADS , (purchase != null && verifyDeveloperPayload(purchase)));
	    }
	};
	
	  // Callback for when a purchase is finished
	  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
	  new IabHelper.OnIabPurchaseFinishedListener() {
	  public void
	  onIabPurchaseFinished(IabResult result, Purchase purchase) {
	                      
	  Log.d("AUTOINAPP", "Purchase finished: " + result + ", purchase: " + purchase); 
	  // A failed or cancelled flow returns with no preference change.
	  if (result.isFailure()) { 
	                          return; } 
	                          if (!verifyDeveloperPayload(purchase)) {
	                          return;
	 }
	  
	  Log.d("AUTOINAPP", "Purchase successful.");
	  // Only the ads-disable product sets PRO_VERSION; any other SKU is just logged as successful.
	  if (purchase.getSku().equals(SKU_ADS_DISABLE)) {
	          Log.d("AUTOINAPP", "Purchase for disabling ads done. Congratulating user.");
	          Toast.makeText(getApplicationContext(), "Purchase for disabling ads done.", Toast.LENGTH_SHORT).show();
	          
	          SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", 0);
	          SharedPreferences.Editor editor = settings.edit();
	          editor.putBoolean("PRO_VERSION", true); 
	          // commit writes synchronously, so buy and the add menu item see the flag at once.
	          editor.commit();
	          }
	  }
	  };
	  
	  /**
	   * Created by billingInit in onCreate; buy and onActivityResult use it afterwards.
	   */
	  IabHelper mHelper;

	  // static variables
	  static final int RC_REQUEST = 10001; // for billing result
	  
	// Verifies the developer payload of a purchase. (currently nothing)
	  boolean verifyDeveloperPayload(Purchase p) {
	      String payload = p.getDeveloperPayload();
	      return true;
	  } 
		@Override
		protected void onResume() {
			super.onResume();
			
		    // Runs after onCreate as well; on return from NewGasolineActivity it reloads the list
		    // and the average.
		    String query =  "cParentCar=" + SelectedCar.iId + " AND " + "cType=" + RecordType.RT_GASOLINE.ordinal();
		    ArrayList<EventRecord> records = dbhlp.GetEvents(query);
		    
		    lv = (ListView) findViewById(R.id.history_paid);
			adaptr = new HistoryAdapter(records, this);
			SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adaptr, this);
			swipeAdapter.setAbsListView(lv);
			lv.setAdapter(swipeAdapter);
			
			//recompute number again
			
		    // compute litres to 100km 
			int ltr = 0;
			int km = 0;
			float ltrto100 = 0;
			
			// Same rule as onCreate: only positive iOdo records add to both sums.
			for(EventRecord record: records)
			{
				if(record.iOdo > 0) 
				{
					ltr += record.iExtra1;// iExtra1 - литры
					km += record.iOdo;
				}
			}
			
			if(km>0) {ltrto100 = ltr*100f/km;}
		   
		    String LitresTo100km = ltrto100 + " л на 100 км";
		    TextView tv = (TextView)findViewById(R.id.rashod);
		    // Writes to the same rashod view that onCreate filled.
		    tv.setText(LitresTo100km);
			
			SetCustomFonts();
			
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.my_auto_menu, menu);
			return  true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()){
			
				case android.R.id.home:
					onBackPressed();
					break;
				case R.id.add_auto:
					
					SharedPreferences settings = getSharedPreferences("FINES_PREFERENCE", 0);
			    	// Read on every tap, so a purchase completed on this screen takes effect
			    	// without a restart.
			    	Boolean isPro = settings.getBoolean("PRO_VERSION", false);
					
				    	//go for event adding
				    	int count = dbhlp.GetEventCount();
				    	// DEMO_LIMIT is a string resource parsed here as an int. With a limit of
				    	// 10 and 10 events already counted, the purchase dialog appears instead of
				    	// the form.
				    	int limit = Integer.parseInt(GasolineActivity.this.getString(R.string.DEMO_LIMIT));
				    	if(count>=limit && !isPro)
						  {
						    String  question = this.getString(R.string.demo);
						    AlertDialog.Builder adb= new android.app.AlertDialog.Builder(GasolineActivity.this);
						    adb.setTitle("Купить полную версию?");
						    adb.setMessage(question);
						    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// buy rechecks PRO_VERSION itself before launching the store.
									buy();
								}});
					        // Cancel only closes the dialog; no record is added.
					        adb.setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					        adb.show();
						  }
						else
						{
					    // "edit" false with no event tells NewGasolineActivity to create a new
					    // record.
					    Intent newGasoline = new Intent(this,NewGasolineActivity.class);
						newGasoline.putExtra("auto", SelectedCar);
						newGasoline.putExtra("edit", false);
						startActivity(newGasoline);
						}
			}
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			EventRecord event = (EventRecord) arg0.getItemAtPosition(arg2);
			Intent editEvent = new Intent(this,NewGasolineActivity.class);
			editEvent.putExtra("auto", SelectedCar);
			// Unlike the fines screen, the edit intent also passes the record type under "type".
			editEvent.putExtra("type", RecordType.RT_GASOLINE);
			editEvent.putExtra("edit", true);
			editEvent.putExtra("event", event);
			startActivity(editEvent);
		}

		@Override
		public void onDismiss(AbsListView listView, final int[] reverseSortedPositions) {
			Log.i("Auto+", "deleteItem ");
			
			// The OK handler runs later, after this method returns, so it loops over this copy.
			int[] copy = reverseSortedPositions.clone();
			
		    String  question = "Вы действительно хотите удалить платеж?";
		    AlertDialog.Builder adb= new android.app.AlertDialog.Builder(GasolineActivity.this);
		    adb.setTitle("Удалить");
		    adb.setMessage(question);
		    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
				    	for (int i : copy) {
				              // Positions arrive in descending order, so removing the highest
				              // first keeps lower indexes pointing at the same rows.
				              adaptr.remove(i);
							SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adaptr, GasolineActivity.this);
							swipeAdapter.setAbsListView(lv);
							lv.setAdapter(swipeAdapter);
							
							//count data again
							String query =  "cParentCar=" + SelectedCar.iId + " AND " + "cType=" + RecordType.RT_GASOLINE.ordinal();
						    // The average is recomputed from a fresh database query, not from the
						    // adapter's remaining rows, and the query runs once per removed
						    // position.
						    ArrayList<EventRecord> records = dbhlp.GetEvents(query);
						     

							int ltr = 0;
							int km = 0;
							float ltrto100 = 0;
							
							for(EventRecord record: records)
							{
								if(record.iOdo > 0) 
								{
									ltr += record.iExtra1;// iExtra1 - литры
									km += record.iOdo;
								}
							}
							
							// Same zero guard as onCreate: with no positive-odometer records left
							// the text shows 0.0.
							if(km>0) {ltrto100 = ltr*100f/km;}
						   
						    String LitresTo100km = ltrto100 + " л на 100 км";
						    TextView tv = (TextView)findViewById(R.id.rashod);
						    tv.setText(LitresTo100km);
							
				          }
	            }});
	        adb.setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel removes nothing; setting a new wrapper redraws every adapter row,
					// including the swiped one.
					SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adaptr, GasolineActivity.this);
					swipeAdapter.setAbsListView(lv);
					lv.setAdapter(swipeAdapter);
				}
			});
	        adb.show();
		}
}
