/*
 * Collects one maintenance entry for a car and stores it through JDBWorks, optionally adding an
 * event with a reminder to the device calendar. onCreate reads the car and the maintenance kind
 * from the intent, opens the database, titles the action bar by kind, and fills the service date
 * with today and the reminder date with the same day a year later. Focusing either date field
 * opens a Caldroid picker; its selection rewrites that field and the matching Date field, which
 * SaveTo later reads. The menu's add_auto item runs SaveTo, which checks the three number fields,
 * builds a MaintRecord and closes the screen only after the record is stored.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.events.AndroidCalendar;

/**
 * Acts as the focus listener for both date fields, so onFocusChange tells them apart by view id.
 */
public class NewTOActivity extends SherlockFragmentActivity implements View.OnFocusChangeListener
{
	/**
	 * Opened in onCreate and closed in onDestroy; SaveTo writes through it in between.
	 */
	JDBWorks dbhlp;
	/**
	 * Date of the planned reminder; starts one year after currentDate, is replaced by the
	 * insRemDate picker, and is saved as the record's dtWhen and as the calendar event's start and
	 * end.
	 */
	Date ReminderDate;
	/**
	 * Type 
	 * 0 - change oil
	 * 1 - to full
	 * 2 - kp
	 */
	int type;
	/**
	 * Car passed as the serializable extra "auto"; SaveTo links the record to it through its iId.
	 */
	CarData SelectedCar;
	
	/**
	 * Holds the picker created on the latest focus; the listeners dismiss through this field, so
	 * at selection time it must still point at the dialog being shown.
	 */
	private CaldroidFragment dialogCaldroidFragment;
	/**
	 * Saved dialog state to restore from; while null, each picker starts with only a fresh title
	 * argument.
	 */
	Bundle state = null;
	/**
	 * Date of the maintenance itself, now by default, replaced by the dateET picker and saved as
	 * the record's dtLast.
	 */
	Date currentDate;
	
	
	@Override
    public void onFocusChange(View v, boolean hasFocus)
    {
    	// Only gaining focus opens a picker; losing focus does nothing. The cast relies on the
    	// listener being set only on text fields, as onCreate does.
    	if(hasFocus)
    	{
    		TextView tv = (TextView) v;
    		if(tv.getId() == R.id.dateET)
    		{
    			// A new fragment is built on every focus, so earlier highlights are not carried
    			// over; they are applied again before show.
    			dialogCaldroidFragment = new CaldroidFragment();
    	    	setCustomResourceForDates();
    			CaldroidListener listener = new CaldroidListener() 
    			{
    			    @Override
    			    public void onSelectDate(Date date, View view)
    			    {
    			    	TextView tv = (TextView) findViewById(R.id.dateET);
    			    	// The Date field is updated along with the text because SaveTo saves
    			    	// currentDate and never parses the text back.
    			    	currentDate = date;
						DateFormat df =  new SimpleDateFormat("dd.MM.yyyy");
						String sDate = df.format(currentDate);
						tv.setText(sDate);
    			    	dialogCaldroidFragment.dismiss();
    			    }
    
    			    @Override
    			    public void onChangeMonth(int month, int year) {}
    
    			    @Override
    			    public void onLongClickDate(Date date, View view) {}
    
    			    @Override
    			    public void onCaldroidViewCreated() {}
    			};
    		
    			// Setup Caldroid
    			dialogCaldroidFragment.setCaldroidListener(listener);
    			// Setup arguments
    			if (state != null)
    			{
    			    // Restore Caldroid
    			    dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(), state, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
    			    // After a restore the fragment may have no arguments bundle, so one is created
    			    // before the title is put into it.
    			    Bundle args = dialogCaldroidFragment.getArguments();

    			    if (args == null)
    			    {
    			        args = new Bundle();
    			        dialogCaldroidFragment.setArguments(args);
    			    }
    			    args.putString("dialogTitle","Select a date");
    			}
    			else
    			{
    			    // Setup arguments
    			    Bundle bundle = new Bundle();
    			    bundle.putString("dialogTitle","Select a date");
    			    // Set arguments
    			    dialogCaldroidFragment.setArguments(bundle);
    			}
    			// Both pickers share this tag, which is also the tag used when restoring state.
    			dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    		}
    		// Handles the reminder field the same way, except the selection goes to ReminderDate
    		// instead of currentDate.
    		if(tv.getId() == R.id.insRemDate)
    		{
    			dialogCaldroidFragment = new CaldroidFragment();
    	    	setCustomResourceForDates();
    			CaldroidListener listener = new CaldroidListener() 
    			{
    			    @Override
    			    public void onSelectDate(Date date, View view)
    			    {
    			    	TextView tv = (TextView) findViewById(R.id.insRemDate);
    			    	ReminderDate = date;
						DateFormat df =  new SimpleDateFormat("dd.MM.yyyy");
						String sDate = df.format(ReminderDate);
						tv.setText(sDate);
    			    	dialogCaldroidFragment.dismiss();
    			    }
    
    			    @Override
    			    public void onChangeMonth(int month, int year) {}
    
    			    @Override
    			    public void onLongClickDate(Date date, View view) {}
    
    			    @Override
    			    public void onCaldroidViewCreated() {}
    			};
    		
    			// Setup Caldroid
    			dialogCaldroidFragment.setCaldroidListener(listener);
    			// Setup arguments
    			if (state != null)
    			{
    			    // Restore Caldroid
    			    dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(), state, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
    			    Bundle args = dialogCaldroidFragment.getArguments();

    			    if (args == null)
    			    {
    			        args = new Bundle();
    			        dialogCaldroidFragment.setArguments(args);
    			    }
    			    args.putString("dialogTitle","Select a date");
    			}
    			else
    			{
    			    // Setup arguments
    			    Bundle bundle = new Bundle();
    			    bundle.putString("dialogTitle","Select a date");
    			    // Set arguments
    			    dialogCaldroidFragment.setArguments(bundle);
    			}
    			dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    		}
    	}
    }
	
	/**
	 * Loads the regular and bold Roboto faces from assets, giving bold to the labels and regular
	 * to the input fields; each view is null-checked so a layout without it is skipped.
	 */
	private void SetCustomFonts()
	{
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		
		TextView lastChangeText = (TextView) findViewById(R.id.lastChangeText);
		if(lastChangeText != null)
		{
			lastChangeText.setTypeface(tfBold);
		}
		EditText probeg = (EditText) findViewById(R.id.probeg);
		if(probeg != null)
		{
			probeg.setTypeface(tf);
		}
		EditText sum = (EditText) findViewById(R.id.sum);
		if(sum != null)
		{
			sum.setTypeface(tf);
		}
		EditText dateET = (EditText) findViewById(R.id.dateET);
		if(dateET != null)
		{
			dateET.setTypeface(tf);
		}
		TextView planChangeText = (TextView) findViewById(R.id.planChangeText);
		if(planChangeText != null)
		{
			planChangeText.setTypeface(tfBold);
		}
		TextView remText = (TextView) findViewById(R.id.remText);
		if(remText != null)
		{
			remText.setTypeface(tfBold);
		}
	}
	
	/**
	 * Colors two dates counted from the moment of the call, both with white text. It must run
	 * after dialogCaldroidFragment is created and before it is shown; with no fragment it does
	 * nothing.
	 */
	private void setCustomResourceForDates() 
	{
		Calendar cal = Calendar.getInstance();
		
		// Highlighted date 18 days back
		cal.add(Calendar.DATE, -18);
		Date blueDate = cal.getTime();
		
		// Highlighted date 16 days ahead
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 16);
		Date greenDate = cal.getTime();
		
		if (dialogCaldroidFragment != null)
		{
			dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.blue), blueDate);
			dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.green), greenDate);
			dialogCaldroidFragment.setTextColorForDate(android.R.color.white, blueDate);
			dialogCaldroidFragment.setTextColorForDate(android.R.color.white, greenDate);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_to_layout);
        
        // A missing "type" extra gives -1, which leaves the title empty and is later stored as the
        // kind.
        SelectedCar = (CarData) getIntent().getSerializableExtra("auto");
        type = getIntent().getIntExtra("type", -1);
        
        dbhlp = new JDBWorks(this);
        dbhlp.Open();
        
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.event_custom_title, null);
		String title = "";
		// Kinds 0, 1 and 2 select the title string; any other value keeps the empty title.
		switch(type)
		{
		case 0: title = getString(R.string.change_oil); break;
		case 1: title = getString(R.string.to_full); break;
		case 2: title = getString(R.string.kp_change_oil); break;
		}
		((TextView)v.findViewById(R.id.date)).setText(title);
		// The inflated view replaces the default title, so title display is turned off and custom
		// display on.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setCustomView(v);

		currentDate = new Date();
		
		// Dates are shown as two-digit day, two-digit month and four-digit year separated by dots.
		DateFormat df =  new SimpleDateFormat("dd.MM.yyyy");
		String sDate = df.format(currentDate);
		EditText tvDate = (EditText) findViewById(R.id.dateET);		
		tvDate.setText(sDate);
		tvDate.setOnFocusChangeListener(this);
		
		// Cloned so moving the reminder a year ahead leaves currentDate unchanged. setYear keeps
		// day and month; a February 29 becomes March 1 of the next year.
		ReminderDate = (Date) currentDate.clone();
		ReminderDate.setYear(ReminderDate.getYear() + 1);
		
		// The reminder field may be absent from the layout; ReminderDate then keeps its default
		// and is still saved.
		EditText tvRem = (EditText) findViewById(R.id.insRemDate);
		if(tvRem != null)
		{
			sDate = df.format(ReminderDate);
			tvRem.setText(sDate);
			tvRem.setOnFocusChangeListener(this);
		}
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// The analytics session starts here with the key from resources and ends in onStop,
    	// pairing the two calls for each visible period.
    	String apikey = getString(R.string.flurry_api_key);
		FlurryAgent.onStartSession(this, apikey);
    }
    
    @Override
    protected void onStop()
    {
       super.onStop();
	   FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy()
    {
       super.onDestroy();
       // Closes the helper opened in onCreate.
       dbhlp.Close();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Uses the shared menu whose add_auto item acts as the save action on this screen.
    	getSupportMenuInflater().inflate(R.menu.my_auto_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed()
    {
    	// Defers to the default handling; both Up and a successful save leave the screen through
    	// here.
    	super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Every item returns true, whether handled or not.
    	switch (item.getItemId())
    	{
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
        	onBackPressed();
            break;
        
        // Here add_auto saves the maintenance record rather than adding a car.
        case R.id.add_auto:
        	SaveTo();
        	break;

        default:
        	break;
    	}

    	return true;
    }
    
    /**
     * Mileage, sum and planned mileage are checked in that order; the first empty one shows its
     * toast and stops without saving.
     */
    private void SaveTo()
    {
    	EditText tvProbeg = (EditText) findViewById(R.id.probeg);
    	if(tvProbeg.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getText(R.string.nofill_probeg_error), Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	EditText tvSum = (EditText) findViewById(R.id.sum);
    	if(tvSum.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getText(R.string.nofill_sum_error), Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	EditText plankm = (EditText) findViewById(R.id.plankm);
    	if(plankm.getText().toString().length() == 0)
		{
			Toast.makeText(this, getResources().getText(R.string.no_fill_plan_km_error), Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	MaintRecord rec = new MaintRecord();
    	
    	rec.dtLast = currentDate;
    	// Integer.parseInt throws NumberFormatException on text that is not a number or does not
    	// fit in an int. The length checks above only reject empty fields, so such text gets the
    	// save error's toast and the screen stays open.
    	try
    	{
    		// Planned mileage goes to iOdoWhen, the sum field to iReminderPush and the current
    		// mileage to iOdoLast.
    		rec.iOdoWhen = Integer.parseInt(plankm.getText().toString());
    		rec.iParentCar = SelectedCar.iId;
    		rec.iReminderPush = Integer.parseInt(tvSum.getText().toString());
    		rec.iOdoLast = Integer.parseInt(tvProbeg.getText().toString());
    	}
    	catch (NumberFormatException e)
    	{
    		Toast.makeText(this, getResources().getText(R.string.add_event_error), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	// sReminderCal starts as the kind number, e.g. "1"; when a calendar event is added it
    	// becomes "1#" followed by the event Uri.
    	rec.sReminderCal = "" + type;
    	rec.dtWhen = ReminderDate;
    	
    	ToggleButton onoff = (ToggleButton) findViewById(R.id.remOnOff);
    	// Calendar work runs only when the toggle exists and is on; otherwise the record is saved
    	// without an event.
    	if(onoff != null && onoff.isChecked())
    	{
    		AndroidCalendar cal = null;
    		try
    		{
    	        // A throw here shows the reminder toast and leaves cal null.
    	        cal = new AndroidCalendar(this);
    	        if(cal.getCalendars().size()<=0)
    	        {
    	        	// With no device calendars the reminder below fails with its toast, and the
    	        	// plan is still saved.
    	        	cal = null;
    	        }
    		}
    		catch (Exception e) 
            {
    			Toast.makeText(this, getResources().getText(R.string.reminder_error), Toast.LENGTH_SHORT).show();
            }
    	                                                                     
    		SimpleDateFormat df =  new SimpleDateFormat("yyyy");
        	
    		// sType picks a phrase per kind that is appended to the reminder text; any other kind
    		// gets an empty suffix.
    		String sType = "";
    		if(type == 0) sType = "замены масла";
    		if(type == 1) sType = "проведения техосмотра";
    		if(type == 2) sType = "замены масла в КП";
    		
        	String title = getString(R.string.to_rem_reminder_title);
        	String text = getString(R.string.to_rem_reminder_text) + " " + sType;
        	
        	if(onoff.isChecked())
        	{
    			try 
    			{
					// The event starts and ends at ReminderDate, and 32 is passed to addReminder
					// as it stands. A throw from either call leaves sReminderCal as the bare kind
					// number.
					Uri evt = cal.addEvent(title, text, "", ReminderDate, ReminderDate);
	    			cal.addReminder(evt, 32);
	    			rec.sReminderCal = rec.sReminderCal + "#" + evt.toString();
				} 
    			catch (Exception e) 
    			{
    				Toast.makeText(this, getResources().getText(R.string.reminder_error), Toast.LENGTH_SHORT).show();
				}
        	}
    	}
    	
    	try
    	{
        	// The screen closes only after a successful insert; on failure the toast shows and the
        	// entered values stay for another try.
        	dbhlp.AddMaint(rec);
        	onBackPressed();
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(this, getResources().getText(R.string.add_event_error), Toast.LENGTH_SHORT).show();
		}
    }
}
