/*
 * Lets the user add or edit a fine or tax record for one car. Two action bar tabs choose the kind,
 * and onTabSelected keeps currentType in step with them. onCreate reads the car, and in edit mode
 * the record, from the intent extras, opens the database helper and fills the form. Focusing the
 * date field opens a Caldroid calendar dialog that writes the chosen date to CurrentDate and the
 * field. The save menu item runs SaveFineAndTax, which inserts or updates the record and then
 * closes the screen.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.FineTaxType;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.RecordType;

public class NewFineAndTax extends SherlockFragmentActivity implements ActionBar.TabListener, View.OnFocusChangeListener {

	/**
	 * Database helper opened in onCreate and closed in onDestroy; SaveFineAndTax uses it to add or
	 * update the record.
	 */
	JDBWorks dbhlp;
	CarData SelectedCar;
	Context _context;
	/**
	 * Replaced by a new fragment each time the date field gains focus; the select listener
	 * dismisses it.
	 */
	private CaldroidFragment dialogCaldroidFragment;
	/**
	 * Date stored with the record: the edited record's date or now, replaced by any calendar
	 * selection.
	 */
	Date CurrentDate;
	Date ReminderDate;
	/**
	 * When null, onFocusChange gives the dialog fresh arguments instead of restoring saved dialog
	 * state.
	 */
	Bundle state = null;
	/**
	 * From the "edit" extra; chooses between UpdateEvent on editingFine and AddEvent on a new
	 * record.
	 */
	boolean bEdit;
	EventRecord editingFine;
	/**
	 * Its ordinal is saved into iExtra1 and read back in onCreate to pick the tab.
	 */
	FineTaxType currentType;

	/**
	 * Marks two days in the dialog relative to today: 18 days back on blue and 16 days ahead on
	 * green, both with white text. It does nothing while the fragment is null, so it must run
	 * after the fragment is created.
	 */
	private void setCustomResourceForDates() {
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls across month ends, so day 10 minus 18 lands in the previous month.
		cal.add(Calendar.DATE, -18);
		Date blueDate = cal.getTime();
		// A fresh instance is needed because cal was already moved back; adding 16 to it would
		// give two days ago.
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 16);
		Date greenDate = cal.getTime();
		
		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.blue), blueDate);
			dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.green), greenDate);
			dialogCaldroidFragment.setTextColorForDate(android.R.color.white, blueDate);
			dialogCaldroidFragment.setTextColorForDate(android.R.color.white, greenDate);
		}
	}
	/**
	 * Only the calendar title gets the bold face. The null checks skip any view the layout lacks.
	 */
	private void SetCustomFonts()
	{
		Typeface tf = Typeface.createFromAsset(this.getAssets(),  "fonts/Roboto-Regular.ttf");
		Typeface tfBold = Typeface.createFromAsset(this.getAssets(),  "fonts/Roboto-Bold.ttf");
		
		TextView insTItleText = (TextView)findViewById(R.id.insTItleText);
		if(insTItleText != null)
			insTItleText.setTypeface(tf);
		
		EditText insCost = (EditText)findViewById(R.id.insCost);
		if(insCost != null)
			insCost.setTypeface(tf);
		
		TextView insDateTitle = (TextView)findViewById(R.id.insDateTitle);
		if(insDateTitle != null)
			insDateTitle.setTypeface(tf);
		
		EditText insDate = (EditText)findViewById(R.id.insDate);
		if(insDate != null)
			insDate.setTypeface(tf);
		
		EditText insComment = (EditText)findViewById(R.id.insComment);
		if(insComment != null)
			insComment.setTypeface(tf);
		
		TextView calendar_title = (TextView)findViewById(R.id.calendar_title);
		if(calendar_title != null)
			calendar_title.setTypeface(tfBold);
		
		TextView cal_date_title = (TextView)findViewById(R.id.cal_date_title);
		if(cal_date_title != null)
			cal_date_title.setTypeface(tf);
		
		EditText insRemDate = (EditText)findViewById(R.id.insRemDate);
		if(insRemDate != null)
			insRemDate.setTypeface(tf);
		
		TextView add_to_cal_text = (TextView)findViewById(R.id.add_to_cal_text);
		if(add_to_cal_text != null)
			add_to_cal_text.setTypeface(tf);
	}
	
	/**
	 * Start Flurry session
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String apikey = getString(R.string.flurry_api_key);
		FlurryAgent.onStartSession(this, apikey);	
	}

	/**
	 * End Flurry session
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper opened in onCreate.
		dbhlp.Close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below.
		this.setContentView(R.layout.new_insurance);
	
		ActionBar actionBar = getSupportActionBar();  
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Tab mode is needed for the fine and tax tabs added next.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS); 
	     
		// Its iId becomes iParentCar of a new record.
		SelectedCar = (CarData) getIntent().getSerializableExtra("auto");
		
		ActionBar.Tab fineTab = actionBar.newTab().setText(R.string.fine_result_title).setTabListener(this);
		ActionBar.Tab taxTab = actionBar.newTab().setText(R.string.tax_result).setTabListener(this);
		actionBar.addTab(fineTab);
		actionBar.addTab(taxTab);
		// New records default to the fine tab and FT_FINE.
		actionBar.selectTab(actionBar.getTabAt(0));
		currentType = FineTaxType.FT_FINE;
	    
		dbhlp = new JDBWorks(this);
		dbhlp.Open();
		
		bEdit = getIntent().getBooleanExtra("edit",false);
		
		if(bEdit)
		{
			editingFine = (EventRecord)getIntent().getSerializableExtra("fine");
			CurrentDate = editingFine.dtEvent;
			
			EditText etCost = (EditText)findViewById(R.id.insCost);
			// Concatenation turns the int cost into text, so 250 shows as "250".
			String sumText = "" + editingFine.iCost;
			etCost.setText(sumText);
			
			// A stored type equal to FT_FINE's ordinal selects the fine tab. Any other value
			// selects the tax tab, and its listener switches currentType to FT_TAX.
			if(editingFine.iExtra1 == FineTaxType.FT_FINE.ordinal())
				actionBar.selectTab(fineTab);
			else actionBar.selectTab(taxTab);
				
			EditText etComment = (EditText) findViewById(R.id.insComment);
			if(etComment != null)
			{
				etComment.setText(editingFine.sExtra1);
			}
		}
		else
		{
			CurrentDate = new Date();
		}
		
		// Day and month are padded to two digits, so the fifth day of the third month shows as
		// 05.03 followed by the four-digit year.
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        String sDate = df.format(CurrentDate);
		
		EditText tvDate = (EditText)findViewById(R.id.insDate);
        tvDate.setText(sDate);
        // Gaining focus here opens the calendar dialog through onFocusChange.
        tvDate.setOnFocusChangeListener(this);
		
		SetCustomFonts();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	//-------------------- action bar overrides starts here ----------------------------------------------

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Position 0 is the fine tab because it was added first; every other position means tax.
        int index = tab.getPosition();
        if(index == 0)
        	currentType = FineTaxType.FT_FINE;
        else currentType = FineTaxType.FT_TAX;
        
    }
    /**
     * Unselecting and reselecting do nothing, so currentType stays as the last onTabSelected set
     * it.
     */
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
      
    }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
      
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Every item, including unknown ones, is reported handled because the method returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.add_insurance:
			SaveFineAndTax();
			break;
		default:
			
			break;
		}
		
		return true;
	}

	/**
	 * Requires a cost, then copies date, cost, comment and the tab's type ordinal into a record
	 * and saves it through dbhlp.
	 */
	private void SaveFineAndTax()
	{
		EditText etCost = (EditText)findViewById(R.id.insCost);
		// Only an empty cost is rejected here. A cost beyond int range fails parseInt inside the
		// saving try below, which shows the save error.
		if(etCost.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getText(R.string.nofill_sum_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The comment is optional; an empty field is stored as an empty string.
		EditText tvComment = (EditText)findViewById(R.id.insComment);
		
		if(!bEdit)
		{
			EventRecord record = new EventRecord();
			record.dtEvent = CurrentDate;
			// Fines and taxes share RT_FINE; the tab choice is kept only in iExtra1.
			record.eType = RecordType.RT_FINE;
			// The cost, the database call and closing are inside the try. On success the screen
			// closes; on failure it stays open with the entered values.
			try
			{
				record.iCost = Integer.parseInt(etCost.getText().toString());
				record.sExtra1 = tvComment.getText().toString();
				record.iExtra1 = currentType.ordinal();
				record.iParentCar = SelectedCar.iId;
				dbhlp.AddEvent(record);
				// Closes the screen only after the record is stored.
				onBackPressed();
			}
			catch(Exception error)
			{
				Toast.makeText(this, getResources().getText(R.string.add_event_error), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// Set before the try, so editingFine already holds the new date even if the cost then
			// fails to parse.
			editingFine.dtEvent = CurrentDate;
			try
			{
				editingFine.iCost = Integer.parseInt(etCost.getText().toString());
				editingFine.sExtra1 = tvComment.getText().toString();
				editingFine.iExtra1 = currentType.ordinal();
				// iParentCar is not reassigned, so the record keeps the car it came with.
				dbhlp.UpdateEvent(editingFine);
				onBackPressed();
			}
			catch(Exception error)
			{
				Toast.makeText(this, getResources().getText(R.string.add_event_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus opens the dialog; losing focus does nothing.
		if(hasFocus)
		{
            final TextView  tv = (TextView)v;
			
			if(tv.getId() == R.id.insDate)
			{
				dialogCaldroidFragment = new CaldroidFragment();
				// Must follow creation, since the helper skips a null fragment.
				setCustomResourceForDates();
				final CaldroidListener listener = new CaldroidListener() {
					
					@Override
					public void onSelectDate(Date date, View view) {
						TextView tv = (TextView)findViewById(R.id.insDate);
						// SaveFineAndTax reads CurrentDate, so the chosen date is what gets
						// stored.
						CurrentDate = date; 
						DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
				        String sDate = df.format(CurrentDate);
				        tv.setText(sDate);
				        dialogCaldroidFragment.dismiss();
					}
					
					@Override
					public void onLongClickDate(Date date, View view) {
					}
					
					@Override
					public void onChangeMonth(int month, int year) {
					}
					
					@Override
					public void onCaldroidViewCreated() {
					}
					
				};
				dialogCaldroidFragment.setCaldroidListener(listener);
			
				// Setup dialogTitle depending on the saved state and 
				// show caldroid fragment in dialog
				if (state != null) {
					dialogCaldroidFragment.restoreDialogStatesFromKey(
							getSupportFragmentManager(), state, 
							"DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
					Bundle args = dialogCaldroidFragment.getArguments();
					if (args == null) {
						args = new Bundle();
						dialogCaldroidFragment.setArguments(args);
					}
					args.putString(CaldroidFragment.DIALOG_TITLE, "Select a date");
			
				} else {
					// Setup arguments
					Bundle bundle = new Bundle();
					// Setup dialogTitle
					bundle.putString(CaldroidFragment.DIALOG_TITLE, "Select a date");
					dialogCaldroidFragment.setArguments(bundle);
				}
				
				// The tag matches the one restoreDialogStatesFromKey uses.
				dialogCaldroidFragment.show(getSupportFragmentManager(),
						"CALDROID_DIALOG_FRAGMENT");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.insurance_menu, menu);
		// Returning true shows the inflated menu.
		return true;
	}

}
