/*
 * Collects one repair event for a car, made of a date, an optional mileage and comment, and lists
 * of jobs and parts, and stores it through JDBWorks. Tapping the parts or jobs row starts
 * NewPartsActivity with request code 1 and the matching RepairType ordinal. onActivityResult
 * stores the returned list in Parts or Jobs and shows its sum. Focusing the date field opens a
 * Caldroid picker whose choice replaces CurrentDate. The menu's add item runs SaveTo, which writes
 * the repair first and then each detail under the new repair's id. The database helper is opened
 * in onCreate and closed in onDestroy.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;
import ua.com.zalvolin.autoplus.db.RepairType;

public class NewRepairActivity extends SherlockFragmentActivity implements View.OnFocusChangeListener,View.OnClickListener{
	/**
	 * Starts as the current moment, is replaced by any date picked in the calendar, and is saved
	 * as the event date.
	 */
	Date CurrentDate;
	/**
	 * Null until NewPartsActivity returns a list of this kind; a later return replaces the whole
	 * list.
	 */
	private ArrayList<RepairDetailRecord> Jobs;
	private ArrayList<RepairDetailRecord> Parts;
	CarData SelectedCar;
	private CaldroidFragment dialogCaldroidFragment;
	/**
	 * Marks two dates relative to today in the picker: 18 days back in blue and 16 days ahead in
	 * green, both with white text. Does nothing if no picker exists yet.
	 */
	private void setCustomResourceForDates() {
        Calendar cal = Calendar.getInstance();
        Date blueDate = null;
        Date greenDate = null;

        cal.add(Calendar.DATE, -18);
        blueDate = cal.getTime();
        // A fresh Calendar is needed because cal was already moved back 18 days; adding 16 to it
        // would land 2 days in the past.
        cal=Calendar.getInstance();
        cal.add(Calendar.DATE, 16);
        greenDate=cal.getTime();
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.blue),
                    blueDate);
            dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.green),
                    greenDate);
            dialogCaldroidFragment.setTextColorForDate(android.R.color.white,
                    blueDate);
            dialogCaldroidFragment.setTextColorForDate(android.R.color.white,
                    greenDate);
        }
    }
	Context _context;
	JDBWorks dbhlp;
	/**
	 * Read only in onFocusChange; when it is null, the picker gets a fresh argument bundle instead
	 * of restored dialog state.
	 */
	Bundle state = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_repair);
		SelectedCar=(CarData) this.getIntent().getSerializableExtra("auto");
		dbhlp=new JDBWorks(this);
		// Opened here and paired with Close in onDestroy, so the helper stays open for the whole
		// life of the screen.
		dbhlp.Open();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = mInflater.inflate(R.layout.event_custom_title, null);
        String title = getString(R.string.repair);
        ((TextView) v.findViewById(R.id.date)).setText(title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(v); 
        //Форматируем дату
        CurrentDate=new Date();
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        String sDate=df.format(CurrentDate);
		
		EditText tvDate=(EditText) findViewById(R.id.dateET);
		tvDate.setText(sDate);
		// The picker opens when the field gains focus rather than on a click.
		tvDate.setOnFocusChangeListener(this);
		
		RelativeLayout rlJob=(RelativeLayout) findViewById(R.id.JobsList);
		rlJob.setOnClickListener(this);
		RelativeLayout rlPart=(RelativeLayout) findViewById(R.id.PartList);
		rlPart.setOnClickListener(this);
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
		  protected void onDestroy() {
		   super.onDestroy();
		   dbhlp.Close();
		}
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflator=getSupportMenuInflater();
		inflator.inflate(R.menu.insurance_menu, menu);
		return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            this.onBackPressed();
            break;
        case R.id.add_insurance:
            SaveTo();
            break;
        }
        return true;
    }
    private void SaveTo(){
    	// Nothing is saved unless at least one list has an entry; for example, Parts empty and
    	// Jobs null gives only the toast.
    	if((Parts==null||Parts.size()==0)&&(Jobs==null||Jobs.size()==0)){
    		//Пользователь не добавил ни деталей, ни работ
    		Toast.makeText(this, R.string.no_part_and_jobs, Toast.LENGTH_SHORT).show();
    	}
    	else{
    		RepairRecord rr=new RepairRecord();
    		rr.dtEvent=CurrentDate;
    		rr.iParentCar=SelectedCar.iId;
    		// The screen closes only once everything is saved; a mileage that is no int or a failed
    		// insert shows a toast and keeps it open.
    		try {
				EditText odo=(EditText) findViewById(R.id.probeg);
				// Mileage and comment are optional; an empty field leaves the record's value
				// unset.
				if(odo.getText().length()>0)
					rr.iOdo=Integer.parseInt(odo.getText().toString());
				EditText comment=(EditText) findViewById(R.id.comment);
				if(comment.getText().length()>0)
					rr.sComments=comment.getText().toString();
				// The repair is written before its details because each detail takes rr.iId, read
				// after this call, as its parent.
				dbhlp.AddRepair(rr);
				if(Parts!=null){
					for(RepairDetailRecord det:Parts){
						det.iParentRepair=rr.iId;
						dbhlp.AddRepairDet(det);
					}
				}
				if(Jobs!=null){
					for(RepairDetailRecord det:Jobs){
						det.iParentRepair=rr.iId;
						dbhlp.AddRepairDet(det);
					}
				}
				// Leaves the screen only after every insert has run without throwing.
				this.onBackPressed();
    		} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.add_event_error, Toast.LENGTH_SHORT).show();
			}
    	}
    }
    @Override
	public void onFocusChange(View v, boolean hasFocus) {
    	// Only gaining focus acts; losing focus does nothing.
    	if(hasFocus){
			TextView tv=(TextView) v;
			switch(tv.getId()){
			case R.id.dateET:
				// A new picker fragment is built each time the field gains focus.
				dialogCaldroidFragment = new CaldroidFragment();
				setCustomResourceForDates();
	            final CaldroidListener listener = new CaldroidListener() {

	                @Override
	                public void onSelectDate(Date date, View view) {
	                	TextView tv=(TextView) findViewById(R.id.dateET);
	                	
	                	CurrentDate=date;
	                	
	                	 DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
	                	 String sDate=df.format(CurrentDate);
	                	 tv.setText(sDate);
	                	 // The picker closes right after the chosen date is written to CurrentDate
	                	 // and the field.
	                	 dialogCaldroidFragment.dismiss();

	                }

	                @Override
	                public void onChangeMonth(int month, int year) {

	                }

	                @Override
	                public void onLongClickDate(Date date, View view) {

	                }

	                @Override
	                public void onCaldroidViewCreated() {

	                }

	            };
	            dialogCaldroidFragment.setCaldroidListener(listener);
	            if (state != null) {
	                // Restore states
	            	dialogCaldroidFragment.restoreDialogStatesFromKey(
	                        getSupportFragmentManager(), state,
	                        "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
	                Bundle args = dialogCaldroidFragment.getArguments();
	                if (args == null) {
	                    args = new Bundle();
	                    dialogCaldroidFragment.setArguments(args);
	                }
	                args.putString("dialogTitle", "Select a date");
	            } else {
	                Bundle bundle = new Bundle();
	                bundle.putString("dialogTitle", "Select a date");
	                dialogCaldroidFragment.setArguments(bundle);
	            }
	            // Shown under the same tag that the restore call above looks up.
	            dialogCaldroidFragment.show(getSupportFragmentManager(),"CALDROID_DIALOG_FRAGMENT");
				break;
			}
    	}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens use request code 1, so the "type" in the result tells parts from
        // jobs.
        if (requestCode == 1) {
            	Bundle bundle=data.getExtras();
            	int tp=bundle.getInt("type", -1);
        		// Fails with ArrayIndexOutOfBoundsException if "type" is missing, because the
        		// default -1 is no valid ordinal.
        		RepairType _RepType=RepairType.values()[tp];
        		if(_RepType==RepairType.RTR_SPARE){
        			// Costs are summed as ints; for example, 120 and 80 show as "200 Р".
        			int sum=0;
        			Parts=(ArrayList<RepairDetailRecord>) bundle.getSerializable("parts");
        			for (RepairDetailRecord det : Parts) {
        				sum+=det.iCost;
        			}
        			TextView partPriceTv=(TextView) findViewById(R.id.PartsPrice);
        			String sPrice=sum + " Р";
        			partPriceTv.setText(sPrice);
        		}
        		else{
        			int sum=0;
        			Jobs=(ArrayList<RepairDetailRecord>) bundle.getSerializable("parts");
        			for (RepairDetailRecord det : Jobs) {
        				sum+=det.iCost;
        			}
        			TextView jobsPriceTv=(TextView) findViewById(R.id.JobsPrice);
        			String sPrice=sum + " Р";
        			jobsPriceTv.setText(sPrice);
        		}
        }
    }
	@Override
	public void onClick(View v) {
		//Open activity of choosing parts or jobs
		if(v.getId()==R.id.PartList){
			// Both rows start the same activity and differ only in the type ordinal passed with
			// the car.
			Intent intent=new Intent(this,NewPartsActivity.class);
			intent.putExtra("auto", SelectedCar);
			intent.putExtra("type",RepairType.RTR_SPARE.ordinal());
			startActivityForResult(intent, 1);
		}
		if(v.getId()==R.id.JobsList){
			Intent intent=new Intent(this,NewPartsActivity.class);
			intent.putExtra("auto", SelectedCar);
			intent.putExtra("type",RepairType.RTR_REPAIR.ordinal());
			startActivityForResult(intent, 1);
		}
	}
}
