/*
 * Screen for adding a new insurance record to a car or editing an existing one, choosing OSAGO or
 * KASKO through two action-bar tabs. onCreate fills the cost and two date fields, from the
 * intent's record in edit mode or from today and a year later otherwise. The tab listener keeps
 * currentIns current, and the focus listener opens a calendar dialog that writes CurrentDate or
 * ReminderDate. SaveInsurance reads these shared fields, optionally creates or replaces a device
 * calendar event, and then inserts or updates the record through the JDBWorks helper opened in
 * onCreate and closed in onDestroy.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.InsType;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.events.AndroidCalendar;

public class NewInsurance extends SherlockFragmentActivity implements ActionBar.TabListener, View.OnFocusChangeListener
{
	/**
	 * Car passed in the "auto" extra; its iId becomes the parent of a newly added record.
	 */
	CarData SelectedCar;
	Context _context;
	JDBWorks dbhlp;
	/**
	 * Record from the "insurance" extra, set only in edit mode; SaveInsurance changes it in place
	 * and writes it back with UpdateIns.
	 */
	InsRecord editingInsurance;
	/**
	 * Chooses whether SaveInsurance inserts a new record or updates editingInsurance.
	 */
	boolean bEdit;
	private CaldroidFragment dialogCaldroidFragment;
	Bundle state = null;
	/**
	 * Set from the selected tab's position by onTabSelected: position 0 gives IT_OSAGO and any
	 * other position gives IT_KASKO.
	 */
	InsType currentIns;
	
	/**
	 * Start date and reminder date, set in onCreate, replaced by the picker callbacks in
	 * onFocusChange, and read by SaveInsurance.
	 */
	Date CurrentDate, ReminderDate;
	
    /**
     * Loads the regular and bold Roboto faces from assets and applies them; each view is
     * null-checked, so a layout without one of them is skipped, and only calendar_title gets the
     * bold face.
     */
    private void SetCustomFonts()
    {
    	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    	Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
    	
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
     * Marks two dates in the picker relative to today, not to the chosen date: on 10 June, blue
     * falls on 23 May and green on 26 June. Does nothing until dialogCaldroidFragment has been
     * created.
     */
    private void setCustomResourceForDates() 
    {
        Calendar cal = Calendar.getInstance();

        // Blue date is 18 days ago
        cal.add(Calendar.DATE, -18);
        Date blueDate = cal.getTime();

        // Green date is 16 days ahead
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
	protected void onStart() 
	{
	   super.onStart();
	   String apikey = getString(R.string.flurry_api_key);
	   
	   // Paired with onEndSession in onStop, so one analytics session covers each time the screen
	   // is visible.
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
	   // Closes the database opened in onCreate.
	   dbhlp.Close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_insurance);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		SelectedCar = (CarData)getIntent().getSerializableExtra("auto");
		
		Tab osago = actionBar.newTab().setText(R.string.osago).setTabListener(this);
		Tab kasko = actionBar.newTab().setText(R.string.kasko).setTabListener(this);

		actionBar.addTab(osago);
		actionBar.addTab(kasko);
		actionBar.selectTab(actionBar.getTabAt(0));
		currentIns = InsType.IT_OSAGO;
		dbhlp = new JDBWorks(this);
		dbhlp.Open();
		
		bEdit = getIntent().getBooleanExtra("edit", false);
		if(bEdit)
		{
			editingInsurance = (InsRecord)getIntent().getSerializableExtra("insurance");
		    // The cost field shows the record's iReminderPush value, which SaveInsurance stores
		    // back as the cost.
		    CurrentDate = editingInsurance.dtLast;
		    EditText cost = (EditText)findViewById(R.id.insCost);
		    String sumText = editingInsurance.iReminderPush +"";
		    cost.setText(sumText);
		    ReminderDate = editingInsurance.dtWhen;
		    if(editingInsurance.itType == InsType.IT_OSAGO)
		    {
		    	// Choosing the already-selected first tab leaves currentIns at IT_OSAGO; choosing
		    	// kasko runs onTabSelected, which switches it to IT_KASKO.
		    	actionBar.selectTab(osago);
		    }
		    else
		    {
		    	actionBar.selectTab(kasko);
		    }
		    
		    ToggleButton onoff = (ToggleButton)findViewById(R.id.remOnOff);
			// A stored event link longer than one character means a reminder exists, so the toggle
			// starts checked.
			if(onoff != null && editingInsurance.sReminderCal.length() > 1)
				onoff.setChecked(true);
		}
		else
		{
			CurrentDate = new Date();
			// The reminder is a copy, so moving its year does not change CurrentDate. Example:
			// 15.03.2014 gives 15.03.2015; 29.02.2016 gives 01.03.2017, because Date normalizes
			// the missing day.
			ReminderDate = (Date)CurrentDate.clone();
			int year = ReminderDate.getYear();
			year ++;
			ReminderDate.setYear(year);
		}
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		String sDate = df.format(CurrentDate);
		EditText tvDate = (EditText)findViewById(R.id.insDate);
		tvDate.setText(sDate);
		tvDate.setOnFocusChangeListener(this);
		EditText tvRem = (EditText)findViewById(R.id.insRemDate);
		// The reminder field is optional in the layout, so it is filled and gets the picker
		// listener only when present.
		if(tvRem != null)
		{
			sDate = df.format(ReminderDate);
			tvRem.setText(sDate);
			tvRem.setOnFocusChangeListener(this);
		}
		SetCustomFonts();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Every menu item is reported as handled, including ids matched by no case.
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	            onBackPressed();
	            break;
	        case R.id.add_insurance:
	        	SaveInsurance();
	        	break;
	    }
	    return true;
	}
	
	private void SaveInsurance()
	{
		EditText cost = (EditText)findViewById(R.id.insCost);		    
	    String sumText = cost.getText().toString();
	    // An empty cost only shows a toast; nothing is saved and the screen stays open.
	    if(sumText.length() == 0)
	    {
	    	Toast.makeText(this, getResources().getText(R.string.nofill_sum_error), Toast.LENGTH_SHORT).show();	    	
	    }
	    else
	    {
	    	int iCost;
	    	try
	    	{
	    		iCost = Integer.parseInt(sumText);
	    	}
	    	catch(NumberFormatException e)
	    	{
	    		// A cost too large for an int: nothing is saved and the screen stays open.
	    		Toast.makeText(this, getResources().getText(R.string.add_event_error), Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	ToggleButton onoff = (ToggleButton)findViewById(R.id.remOnOff);
	    	if(!bEdit)
	    	{
			    InsRecord record = new InsRecord();
			    record.dtLast = CurrentDate;
			    record.iParentCar = SelectedCar.iId;
			    record.itType = currentIns;
			    record.iReminderPush = iCost;
			    record.dtWhen = ReminderDate;
			    
			    if(onoff != null)
				{
			    	// Stays null if the calendar helper cannot be built or there are no calendars.
			    	AndroidCalendar cal = null;
					try
					{
						cal = new AndroidCalendar(this); 	    	
						// With no device calendars there is no reminder; the record is still saved.
						if(cal.getCalendars().size() <= 0)
							cal = null;
					}
					catch (Exception e) 
					{
						Toast.makeText(this, getResources().getText(R.string.reminder_error), Toast.LENGTH_SHORT).show();					
					}
					
					// The title and text end with the start date's year, with no space before it:
					// a start of 01.05.2014 adds "2014" right after the OSAGO or KASKO label.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					String sYear = sdf.format(record.dtLast);
					String title = getString(R.string.insurance_rem_reminder_title) + " " + 
						(currentIns == InsType.IT_OSAGO ? getString(R.string.osago) : getString(R.string.kasko))+sYear;
					String text = getString(R.string.insurance_rem_reminder_text) + " " + 
							(currentIns == InsType.IT_OSAGO ? getString(R.string.osago) : getString(R.string.kasko))+sYear;					    
					if(onoff.isChecked())
					{
						// Any exception while adding the event or its reminder shows the reminder
						// error; the record is still saved, but without sReminderCal.
						try
						{
						Uri evt = cal.addEvent(title, text, "", ReminderDate, ReminderDate);
						cal.addReminder(evt, 32);
						record.sReminderCal = evt.toString();
						}
						catch (Exception e) 
						{
							Toast.makeText(this, getResources().getText(R.string.reminder_error), Toast.LENGTH_SHORT).show();					
						}			
						
					}
					
				}
			    
			    try
			    {
			    	// The screen closes only after the insert succeeds; on failure a toast appears
			    	// and the input stays on screen for another try.
			    	dbhlp.AddIns(record);
			    	onBackPressed();
			    }
			    catch(Exception e)
			    {
			    	Toast.makeText(this, getResources().getText(R.string.add_event_error), Toast.LENGTH_SHORT).show();
			    }
	    	}
	    	else
	    	{
	    		// The record is changed in place before any calendar work, so a failed update
	    		// leaves the object holding the new values.
	    		editingInsurance.dtLast = CurrentDate;
	    		editingInsurance.dtWhen = ReminderDate;
	    		editingInsurance.iReminderPush = iCost;
	    		editingInsurance.itType = currentIns;
	    		
	    		if(onoff != null)
				{
			    	AndroidCalendar cal = null;
					try
					{
						cal = new AndroidCalendar(this); 	    	
						if(cal.getCalendars().size() <= 0)
							cal = null;
					}
					catch (Exception e) 
					{
						Toast.makeText(this, getResources().getText(R.string.reminder_error), Toast.LENGTH_SHORT).show();					
					}
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					String sYear = sdf.format(editingInsurance.dtLast);
					String title = getString(R.string.insurance_rem_reminder_title) + " " + 
						(currentIns == InsType.IT_OSAGO ? getString(R.string.osago) : getString(R.string.kasko))+sYear;
					String text = getString(R.string.insurance_rem_reminder_text) + " " + 
							(currentIns == InsType.IT_OSAGO ? getString(R.string.osago) : getString(R.string.kasko))+sYear;					    
					
					
					// Any existing event is removed first, so unchecking the toggle deletes the
					// reminder and clears the link. If removal fails, the old link stays and may
					// be overwritten by the event added below.
					if(editingInsurance.sReminderCal.length() > 1 && cal != null)
					{
						 try
			        	 {
							Uri myUri = Uri.parse(editingInsurance.sReminderCal);	     	  
							cal.removeEvent(myUri);
							editingInsurance.sReminderCal = "";
			        	 }
						 catch (Exception e) 
						 {
								Toast.makeText(this, getResources().getText(R.string.reminder_error), Toast.LENGTH_SHORT).show();					
						 }					
					}
					
					// A new event is added only when the toggle is checked and a calendar is
					// available; its URI replaces the stored link.
					if(onoff.isChecked() && cal != null)
					{
						try
						{
						Uri evt = cal.addEvent(title, text, "", ReminderDate, ReminderDate);
						cal.addReminder(evt, 32);
						editingInsurance.sReminderCal = evt.toString();
						}
						catch (Exception e) 
						{
							Toast.makeText(this, getResources().getText(R.string.reminder_error), Toast.LENGTH_SHORT).show();
						}
					}
				}
			    
			    try
			    {
			    	// As in the insert path, the screen closes only after the update succeeds.
			    	dbhlp.UpdateIns(editingInsurance);
			    	onBackPressed();
			    }
			    catch(Exception e)
			    {
			    	Toast.makeText(this, getResources().getText(R.string.add_event_error), Toast.LENGTH_SHORT).show();
			    }
	    	}
	    }		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.insurance_menu, menu);
	    return true;
	}
	
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) 
	{
		// Maps tab order to type; this relies on onCreate adding osago first and kasko second.
		int index = tab.getPosition();
		if(index == 0)
		{
			currentIns = InsType.IT_OSAGO;
		}
		else
		{
			currentIns = InsType.IT_KASKO;
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) { }
	
	/**
	 * Opens a calendar dialog when either date field gains focus. Both branches reuse the
	 * dialogCaldroidFragment field and the same fragment tag, so each callback dismisses through
	 * whichever dialog was created last.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if(hasFocus)
		{
			// The cast holds because only the two EditText date fields register this listener.
			TextView tv = (TextView)v;	
			
			if(tv.getId() == R.id.insDate)
			{
				dialogCaldroidFragment = new CaldroidFragment();
				setCustomResourceForDates();
				
				// Setup listener
		        final CaldroidListener listener = new CaldroidListener() 
		        {

		            @Override
		            public void onSelectDate(Date date, View view) 
		            {
		            	TextView tv = (TextView)findViewById(R.id.insDate);
		            	// The picked date replaces the start date and is shown in the same
		            	// dd.MM.yyyy form that onCreate uses.
		            	CurrentDate = date;
		            	DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		            	String sDate = df.format(CurrentDate);
		            	tv.setText(sDate);
		            	dialogCaldroidFragment.dismiss();
		            }

		            @Override
		            public void onChangeMonth(int month, int year) { }

		            @Override
		            public void onLongClickDate(Date date, View view) { }

		            @Override
		            public void onCaldroidViewCreated() { }

		        };
		        
		        // The listener is attached before the dialog is shown, so date selection is
		        // already wired when the dialog appears.
		        dialogCaldroidFragment.setCaldroidListener(listener);

		        
					// When saved dialog state exists, it is restored under the same key and tag,
					// and the title is put into its arguments, creating a Bundle if it has none.
					if (state != null) 
					{
					   dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(), state, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
				       Bundle args = dialogCaldroidFragment.getArguments();
				       if (args == null) 
				       {
				           args = new Bundle();
				           dialogCaldroidFragment.setArguments(args);
				       }
				       args.putString("dialogTitle", "Select a date");
					} 
					else 
					{
				       Bundle bundle = new Bundle();
				       // Setup dialogTitle
				       bundle.putString("dialogTitle", "Select a date");
				
				       dialogCaldroidFragment.setArguments(bundle);
					}
				
				    // The tag must match the one passed to restoreDialogStatesFromKey for the
				    // restore to find this dialog.
				    dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
			}
			
			if(tv.getId() == R.id.insRemDate)
			{
				dialogCaldroidFragment = new CaldroidFragment();
				setCustomResourceForDates();
				
				// Setup listener
		        final CaldroidListener listener = new CaldroidListener() 
		        {

		            @Override
		            public void onSelectDate(Date date, View view) 
		            {
		            	TextView tv = (TextView)findViewById(R.id.insRemDate);
		            	// The picked date replaces the reminder date used for the calendar event
		            	// in SaveInsurance.
		            	ReminderDate = date;
		            	DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		            	String sDate = df.format(ReminderDate);
		            	tv.setText(sDate);
		            	dialogCaldroidFragment.dismiss();
		            }

		            @Override
		            public void onChangeMonth(int month, int year) { }

		            @Override
		            public void onLongClickDate(Date date, View view) { }

		            @Override
		            public void onCaldroidViewCreated() { }

		        };
		        
		        dialogCaldroidFragment.setCaldroidListener(listener);

		        
					if (state != null) 
					{
					   // Same restore path as the start-date picker, using the same key and tag.
					   dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(), state, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
				       Bundle args = dialogCaldroidFragment.getArguments();
				       if (args == null) 
				       {
				           args = new Bundle();
				           dialogCaldroidFragment.setArguments(args);
				       }
				       args.putString("dialogTitle", "Select a date");
					} 
					else 
					{
				       Bundle bundle = new Bundle();
				       // Setup dialogTitle
				       bundle.putString("dialogTitle", "Select a date");
				
				       dialogCaldroidFragment.setArguments(bundle);
					}
				
				    dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
			}
			
		}
	}
	
}
