/*
 * Lets the user add or edit a fuel record holding cost, odometer, litres, place and date. onCreate
 * reads the car and, in edit mode, the record from the intent, opens the database helper, fills
 * the fields and shows the date both in a custom action bar view and in the date field. Focusing
 * the date field opens a Caldroid dialog whose selection sets CurrentDate. The save menu item runs
 * SaveEvent, which requires cost and litres, parses the numbers, adds or updates the record and
 * closes the screen.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.RecordType;

public class NewGasolineActivity extends SherlockFragmentActivity implements View.OnFocusChangeListener {

	/**
	 * Opened in onCreate, closed in onDestroy, used by SaveEvent.
	 */
	JDBWorks dbhlp;
	CarData SelectedCar;
	Context _context;
	/**
	 * A new fragment is made each time the date field gains focus.
	 */
	private CaldroidFragment dialogCaldroidFragment;
	Date CurrentDate;
	/**
	 * The saved instance bundle from onCreate; when it is not null, the dialog restores its
	 * earlier state.
	 */
	Bundle state = null;
	boolean bEdit;
	/**
	 * Read from the "event" extra only in edit mode, otherwise null.
	 */
	EventRecord editingEvent;
	
	/**
	 * Only the paid-parameters title gets the bold face; null checks skip views the layout lacks.
	 */
	private void SetCustomFonts()
	{
		Typeface tf = Typeface.createFromAsset(this.getAssets(),  "fonts/Roboto-Regular.ttf");
		Typeface tfBold = Typeface.createFromAsset(this.getAssets(),  "fonts/Roboto-Bold.ttf");
		
		TextView paidParamText = (TextView)findViewById(R.id.paidParamText);
		if(paidParamText != null)
			paidParamText.setTypeface(tfBold);
		
		EditText sum = (EditText)findViewById(R.id.sum);
		if(sum != null)
			sum.setTypeface(tf);
				
		EditText event_date = (EditText)findViewById(R.id.event_date);
		if(event_date != null)
			event_date.setTypeface(tf);
		
		EditText probeg = (EditText)findViewById(R.id.probeg);
		if(probeg != null)
			probeg.setTypeface(tf);
		
		EditText liter = (EditText)findViewById(R.id.liter);
		if(liter != null)
			liter.setTypeface(tf);
		
		EditText place = (EditText)findViewById(R.id.place);
		if(place != null)
			place.setTypeface(tf);
	}
	
	/**
	 * Marks today minus 18 days blue and today plus 16 days green; it needs the dialog fragment to
	 * exist first.
	 */
	private void setCustomResourceForDates() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -18);
		Date blueDate = cal.getTime();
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
		dbhlp.Close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.new_gasoline);
		// Kept for onFocusChange, which restores dialog state from it.
		state = savedInstanceState;
		
		SelectedCar = (CarData) getIntent().getSerializableExtra("auto");
		_context = this;
		
		dbhlp = new JDBWorks(this);
		dbhlp.Open();
		
		bEdit = getIntent().getBooleanExtra("edit", false);
		if(bEdit)
			editingEvent = (EventRecord)getIntent().getSerializableExtra("event");
		
		if(!bEdit)
			CurrentDate = new Date();
		else 
		{
			CurrentDate = editingEvent.dtEvent;
			EditText tvSum = (EditText)findViewById(R.id.sum);
			if(tvSum!= null)
			{
				// Ints become text by concatenation; the litres field shows iExtra1 the same way.
				String sumText = "" + editingEvent.iCost;
				tvSum.setText(sumText);
			}
			EditText tvProbeg = (EditText)findViewById(R.id.probeg);
			if(tvProbeg != null)
			{
				String probegText = "" + editingEvent.iOdo;
				tvProbeg.setText(probegText);
			}
			EditText tvLiter = (EditText)findViewById(R.id.liter);
			if(tvLiter != null)
			{
				String literText = "" + editingEvent.iExtra1;
				tvLiter.setText(literText);
			}
			EditText tvPlace = (EditText)findViewById(R.id.place);
			if(tvPlace!=null)
				tvPlace.setText(editingEvent.sExtra1);
		}
		
		 LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // The custom title view is inflated with no parent and placed in the action bar below.
		 View v = inflator.inflate(R.layout.event_custom_title, null);        
		 
		 DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
         String sDate = df.format(CurrentDate);
         
		 TextView dateTV = (TextView)v.findViewById(R.id.date);
		 // This title date is set once here; onSelectDate updates only the event_date field.
		 dateTV.setText(sDate);
		 
		 //assign the view to the actionbar
		 getSupportActionBar().setDisplayShowCustomEnabled(true);
		 // The default title is hidden so only the custom view shows.
		 getSupportActionBar().setDisplayShowTitleEnabled(false);
		 getSupportActionBar().setCustomView(v);
		
		 EditText tvDate = (EditText)findViewById(R.id.event_date);        
         tvDate.setText(sDate);
         // Gaining focus here opens the calendar dialog.
         tvDate.setOnFocusChangeListener(this);
        
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         
         SetCustomFonts();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.my_auto_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// add_auto saves, home goes back, and all items report handled by returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.add_auto:
			SaveEvent();
			break;
		default:
			
			break;
		}
		
		return true;
	}
	
	/**
	 * Cost and litres must be non-empty; odometer and place are optional.
	 */
	private void SaveEvent()
	{
		EditText tvSum = (EditText)findViewById(R.id.sum);
		if(tvSum.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getText(R.string.nofill_sum_error),10).show();
			return;
		}
				
		// The odometer is not checked for emptiness; the inner try below turns a bad value into 0.
		EditText tvProbeg = (EditText)findViewById(R.id.probeg);
		EditText tvLiter = (EditText)findViewById(R.id.liter);
		if(tvLiter.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getText(R.string.nofill_liter_error),10).show();
			return;
		}
		
		EditText tvPlace = (EditText)findViewById(R.id.place);
		
		if(!bEdit)
		{
			EventRecord record = new EventRecord();
			record.dtEvent = CurrentDate;
			record.eType = RecordType.RT_GASOLINE;
			// Cost and litres that are no int, the database call and closing are inside the try.
			// On failure the screen stays open with the entered values.
			try
			{
				record.iCost = Integer.parseInt(tvSum.getText().toString());
				
				try
				{
					// An empty or non-numeric odometer, such as "", becomes 0 instead of stopping
					// the save.
					record.iOdo = Integer.parseInt(tvProbeg.getText().toString());
				}
				catch(Exception error)
				{
					record.iOdo = 0;
				}
				// Litres must be a whole number: "12.5" throws and reaches the outer catch, which
				// shows the save error.
				record.iExtra1 = Integer.parseInt(tvLiter.getText().toString());
				record.sExtra1 = tvPlace.getText().toString();
				// Links the new record to the car from the "auto" extra.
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
			// Set before the try, so the date is already on editingEvent even if parsing then
			// fails.
			editingEvent.dtEvent = CurrentDate;
			try
			{
				editingEvent.iCost = Integer.parseInt(tvSum.getText().toString());
				try
				{
					editingEvent.iOdo = Integer.parseInt(tvProbeg.getText().toString());
				}
				catch(Exception error)
				{
					editingEvent.iOdo = 0;
				}
				editingEvent.iExtra1 = Integer.parseInt(tvLiter.getText().toString());
				editingEvent.sExtra1 = tvPlace.getText().toString();
				// iParentCar is left unchanged, so the record stays with its car.
				dbhlp.UpdateEvent(editingEvent);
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
		// Only gaining focus opens the dialog.
		if(hasFocus)
		{
            final TextView  tv = (TextView)v;
			
			if(tv.getId() == R.id.event_date)
			{
				dialogCaldroidFragment = new CaldroidFragment();
				// Must run after the fragment is created, since the helper skips a null fragment.
				setCustomResourceForDates();
				final CaldroidListener listener = new CaldroidListener() {
					
					@Override
					public void onSelectDate(Date date, View view) {
						TextView tv = (TextView)findViewById(R.id.event_date);
						// SaveEvent stores CurrentDate, so the choice here is what gets saved.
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
				
				// The tag matches the one used when restoring state.
				dialogCaldroidFragment.show(getSupportFragmentManager(),
						"CALDROID_DIALOG_FRAGMENT");
			}
		}
	}
}
