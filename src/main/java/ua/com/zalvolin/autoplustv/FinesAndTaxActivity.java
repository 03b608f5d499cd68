/*
 * Lists one car's fine records and lets the user add, edit and delete them. The car arrives as a
 * serialized CarData under "auto". A JDBWorks connection, opened in onCreate and closed in
 * onDestroy, supplies the events whose parent is that car and whose type is RT_FINE. The list is a
 * HistoryAdapter wrapped in a SwipeDismissAdapter and is rebuilt in onResume so changes made in
 * NewFineAndTax show on return. A tap opens that screen in edit mode, the menu's add item opens it
 * empty, and a swipe asks for confirmation before rows are removed.
 */
package ua.com.zalvolin.autoplustv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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

public class FinesAndTaxActivity extends SherlockActivity implements  AdapterView.OnItemClickListener, OnDismissCallback{
	
	/**
	 * Opened in onCreate and kept open until onDestroy, so onResume and the dismiss dialog can
	 * still query it.
	 */
	JDBWorks dbhlp;
	ListView lv;
	CarData SelectedCar;
	Context _context;
	/**
	 * Replaced on every onResume; the dismiss dialog always removes from whichever instance is
	 * current.
	 */
	HistoryAdapter adapter;
	
	 private void SetCustomFonts()
	 {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        TextView paidHistText = (TextView) findViewById(R.id.paidHistText);
		if(paidHistText != null) paidHistText.setTypeface(tf);

		TextView rashod = (TextView) findViewById(R.id.rashod);
		if(rashod != null) rashod.setTypeface(tf);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.common_cost);
	    
		SelectedCar = (CarData)getIntent().getSerializableExtra("auto");
		_context = this;
	    
	    dbhlp = new JDBWorks(this);
	    dbhlp.Open();
	    //query only for fines and tax events
	    String query =  "cParentCar=" + SelectedCar.iId + " AND " + "cType=" + RecordType.RT_FINE.ordinal();
	    // The filter matches the type by enum ordinal, e.g. car id 5 gives "cParentCar=5 AND
	    // cType=" followed by RT_FINE's position in RecordType, so reordering that enum changes
	    // which rows match.
	    ArrayList<EventRecord> records = dbhlp.GetEvents(query);
	    
	    lv = (ListView) findViewById(R.id.history_paid);
		adapter = new HistoryAdapter(records, this);
		// The wrapper reports swiped positions to this activity's onDismiss; setAbsListView binds
		// it to lv so it can track touches.
		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, this);
		swipeAdapter.setAbsListView(lv);
		lv.setAdapter(swipeAdapter);
		// Set only here; onResume swaps the adapter but the list keeps this listener.
		lv.setOnItemClickListener(FinesAndTaxActivity.this);
	    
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
	
		//handle list item click
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		{
			// The row is read through the AdapterView, which resolves the position via the swipe
			// wrapper set on lv.
			EventRecord fine = (EventRecord) arg0.getItemAtPosition(arg2);
			Intent editFine = new Intent(FinesAndTaxActivity.this,NewFineAndTax.class);
			editFine.putExtra("auto", SelectedCar);
			// "edit" true with the record under "fine" opens an existing record; the add path
			// sends false and no record.
			editFine.putExtra("edit", true);
			editFine.putExtra("fine", fine);
			startActivity(editFine);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		    // Runs after onCreate too, so on first start the list is queried and built twice; on
		    // return from NewFineAndTax this picks up saved changes.
		    String query =  "cParentCar=" + SelectedCar.iId + " AND " + "cType=" + RecordType.RT_FINE.ordinal();
		    ArrayList<EventRecord> records = dbhlp.GetEvents(query);
		    
		    lv = (ListView) findViewById(R.id.history_paid);
			adapter = new HistoryAdapter(records, this);
			SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, this);
			swipeAdapter.setAbsListView(lv);
			lv.setAdapter(swipeAdapter);
			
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
				// The add item comes from my_auto_menu, the same menu the gasoline screen
				// inflates.
				case R.id.add_auto:
					
					Intent newFine = new Intent(this,NewFineAndTax.class);
					newFine.putExtra("auto", SelectedCar);
					newFine.putExtra("edit", false);
					startActivity(newFine);
			}
			return true;
		}


		@Override
		public void onDismiss(AbsListView listView, final int[] reverseSortedPositions) {
			Log.i("Auto+", "deleteItem ");
			
			// The OK handler runs after this method returns, so it loops over this copy of the
			// positions.
			int[] copy = reverseSortedPositions.clone();
			
		    String  question = "Вы действительно хотите удалить платеж?";
		    AlertDialog.Builder adb= new android.app.AlertDialog.Builder(FinesAndTaxActivity.this);
		    adb.setTitle("Удалить");
		    adb.setMessage(question);
		    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
				    	// Positions arrive in descending order, so removing the highest first
				    	// leaves lower indexes pointing at the same rows; e.g. [4, 1] removes row
				    	// 4, then row 1.
				    	for (int i : copy) {
				              adapter.remove(i);
							// A fresh wrapper is set after each removal, which makes the list
							// redraw from the adapter.
							SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, FinesAndTaxActivity.this);
							swipeAdapter.setAbsListView(lv);
							lv.setAdapter(swipeAdapter);
				          }
	            }});
	        adb.setNegativeButton("Отмена", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel removes nothing; setting a new wrapper redraws every row still in the
					// adapter, including the swiped one.
					SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, FinesAndTaxActivity.this);
					swipeAdapter.setAbsListView(lv);
					lv.setAdapter(swipeAdapter);
				}
			});
	        adb.show();
		}
}
