/*
 * Lets the user build a list of repair lines of one kind, jobs or spare parts, and hands that list
 * back to the screen that started it. The kind arrives as a RepairType ordinal in the "type" extra
 * and sets the title of both the action bar and the add dialog. The menu's add item opens dialog
 * 0, whose OK button parses a name and cost into a new record, appends it to RepairsDetails and
 * rebuilds the list adapter. Swiping a row away asks for confirmation before removing it. Back, or
 * the home arrow, returns the list and the type ordinal under "parts" and "type" with RESULT_OK.
 */
package ua.com.zalvolin.autoplustv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;

import java.util.ArrayList;

import ua.com.zalvolin.autoplus.adapters.RepairDetailAdapter;
import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairType;

public class NewPartsActivity extends SherlockActivity implements OnDismissCallback {
	CarData SelectedCar;
	/**
	 * The one list shared by the adapter, the add dialog, the saved state and the result bundle.
	 */
	ArrayList<RepairDetailRecord> RepairsDetails;
	ListView lvList;
	Context _Context;
	RepairDetailAdapter adapter;
	AlertDialog.Builder adb;//Диалог "Добавить деталь"
	/**
	 * Kept as a field so the dialog's button listeners can find its EditText fields; replaced
	 * whenever dialog 0 is built.
	 */
	View dialoglayout;
	RepairType _RepType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_list);
		int tp=this.getIntent().getIntExtra("type", -1);
		// The "type" extra must hold a valid RepairType ordinal; the default of -1 would throw
		// ArrayIndexOutOfBoundsException here.
		_RepType=RepairType.values()[tp];
		SelectedCar=(CarData) this.getIntent().getSerializableExtra("auto");
		_Context=this;
		// Every start begins with an empty list, so only the lines added in this visit are
		// returned. A screen recreated, say on rotation, gets back the lines it had.
		RepairsDetails=new ArrayList<RepairDetailRecord>();
		if(savedInstanceState!=null)
			RepairsDetails=(ArrayList<RepairDetailRecord>) savedInstanceState.getSerializable("parts");
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = mInflater.inflate(R.layout.event_custom_title, null);
        
        String title="";
        // Only the two known kinds get a title; any other value leaves the title empty.
        switch(_RepType){
        case RTR_REPAIR:
        	title=getString(R.string.cost_job);
        	break;
        case RTR_SPARE:
        	title=getString(R.string.cost_part);
        	break;
        }
        ((TextView) v.findViewById(R.id.date)).setText(title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setCustomView(v); 
        lvList=(ListView) findViewById(R.id.parts_list);
        adapter=new RepairDetailAdapter(RepairsDetails,NewPartsActivity.this);
        
        // The swipe wrapper sits over the adapter and reports swiped rows to this activity's
        // onDismiss; it is given the list view and then set as its adapter.
        SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, this);
    	swipeAdapter.setAbsListView(lvList);
        lvList.setAdapter(swipeAdapter);
	}
	
	@Override
	  protected void onStart() {
	   super.onStart();
	   String apikey=getString(R.string.flurry_api_key);
	   FlurryAgent.onStartSession(this, apikey);
	  }

	@Override
	  protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	  }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "parts" key that onCreate reads back.
		outState.putSerializable("parts", RepairsDetails);
	}
	@Override
    public void onBackPressed() {
        // NewRepairActivity reads "type" to decide whether the returned list holds parts or jobs.
        Bundle bundle=new Bundle();
        bundle.putSerializable("parts", RepairsDetails);
        bundle.putInt("type", _RepType.ordinal());
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK,mIntent);
        finish();
        return;
    }
	/**
	 * Returns true for every item, including ones it does not handle.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            this.onBackPressed();
            break;
        case R.id.add_insurance:
        	// A managed dialog is built by onCreateDialog only the first time and then reused,
        	// which is why its fields are cleared by hand after each add or cancel.
        	showDialog(0);
        	break;
        }
        return true;
    } 
	protected Dialog onCreateDialog(int id) {
	    AlertDialog ad=null;
	    switch (id) {
	    //Диалог "Добавить деталь"
	    case 0:
			dialoglayout= this.getLayoutInflater().inflate(R.layout.add_repair_dialog, null);
			adb=new AlertDialog.Builder(this);
			adb.setView(dialoglayout);
			String title="";
			switch(_RepType){
			case RTR_REPAIR:
				title=getString(R.string.cost_job);
				break;
			case RTR_SPARE:
				title=getString(R.string.cost_part);
				break;
			}
			adb.setTitle(title);
			adb.setPositiveButton(getString(R.string.add_button_text), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	EditText partName=(EditText) dialoglayout.findViewById(R.id.partName);
		        	EditText partCost=(EditText) dialoglayout.findViewById(R.id.partCost);
		        	// An empty cost only shows a toast; the dialog still closes and no record is
		        	// added.
		        	if(partCost.getText().toString().length()==0){
		        		//Пользователь не ввел стоимость
		        		Toast.makeText(_Context, getResources().getText(R.string.nofill_sum_error), 10).show();
		        	}
		        	else{
		        		RepairDetailRecord record=new RepairDetailRecord();
		        		record.eType=_RepType;
		        		// An empty cost is rejected before parsing, a cost that is no whole number
		        		// or too large for an int when parsing.
		        		try {
		        			record.iCost=Integer.parseInt(partCost.getText().toString());
		        		} catch (NumberFormatException e) {
		        			Toast.makeText(_Context, getResources().getText(R.string.nofill_sum_error), Toast.LENGTH_SHORT).show();
		        			return;
		        		}
		        		record.sName=partName.getText().toString();
		        		// A new adapter and swipe wrapper are built over the same list so the
		        		// added row appears; the adapter field now points at this new adapter,
		        		// which onDismiss later uses.
		        		RepairsDetails.add(record);
		        		lvList=(ListView) findViewById(R.id.parts_list);
	        			adapter=new RepairDetailAdapter(RepairsDetails,NewPartsActivity.this);
	        			SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, NewPartsActivity.this);
	        			swipeAdapter.setAbsListView(lvList);
	                    lvList.setAdapter(swipeAdapter);
	                    // Cleared because the same dialog instance comes back on the next add.
	                    partName.setText("");
	                    partCost.setText("");
		        	}
		        }
		    });
			adb.setNegativeButton(getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	EditText partName=(EditText) dialoglayout.findViewById(R.id.partName);
		        	EditText partCost=(EditText) dialoglayout.findViewById(R.id.partCost);
		        	partName.setText("");
		        	partCost.setText("");
		        }
		    });
			ad=adb.create();
			break;
	    }
	    return ad;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflator=getSupportMenuInflater();
		inflator.inflate(R.menu.insurance_menu, menu);
		return true;
	}

	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
		Log.i("Auto+","deleteItem ");
		// Copied because the positions are used later, when OK is pressed in the confirmation
		// dialog.
		final int[] copy = reverseSortedPositions.clone();
		String question = "Вы действительно хотите удалить запись?";
    	AlertDialog.Builder adb = new AlertDialog.Builder(this);
    	adb.setTitle("Удалить");
    	adb.setMessage(question);
    	adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Positions arrive in reverse order, so higher rows go first and lower indices
            	// stay valid; for {3, 1}, removing 3 leaves row 1 where it was.
            	for (int position : copy) {
            		adapter.remove(position);
            		// The list view gets a fresh wrapper after each removal.
            		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, NewPartsActivity.this);
            		swipeAdapter.setAbsListView(lvList);
                    lvList.setAdapter(swipeAdapter);
            	}
            }
        });
        adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Restore the swiped item by re-attaching the adapter
            	SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, NewPartsActivity.this);
        		swipeAdapter.setAbsListView(lvList);
                lvList.setAdapter(swipeAdapter);
            }
        });
        adb.show();
	}

}
