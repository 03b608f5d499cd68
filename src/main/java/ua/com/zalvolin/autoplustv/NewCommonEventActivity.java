/*
 * Shows a form for adding an event with a sum, a comment and a date to a car, or for editing an
 * event passed in the intent, and saves it through JDBWorks. onCreate reads the car, the record
 * type index, the edit flag and the event from the intent, and fills the fields when editing. It
 * also puts the date into a custom action-bar title and into the date field. Focus on the date
 * field opens a Caldroid calendar whose pick updates CurrentDate. SaveEvent reads the sum and
 * comment, calls AddEvent or UpdateEvent, and leaves the screen only after success.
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

/**
 * Only the date field is registered with this focus listener.
 */
public class NewCommonEventActivity extends SherlockFragmentActivity implements View.OnFocusChangeListener {
	Context _context; // контекст
	/**
	 * Taken from the intent's "type" index into RecordType.values(); it is stored on new records
	 * only.
	 */
	RecordType currentType; //类型
	/**
	 * The date stored on save. It starts as now for a new event or as the event's own date when
	 * editing, and it changes when a calendar date is picked.
	 */
	Date CurrentDate; //日期
	boolean bEdit; // 用于添加修改事件
	JDBWorks dbhlp; // dbhelper
	Bundle state=null;
	/**
	 * Its iId becomes the parent of a new event.
	 */
	CarData SelectedCar; //当前选定的汽车 	
	/**
	 * Set only in edit mode; it is updated in place and passed to UpdateEvent.
	 */
	EventRecord editingEvent;

    private CaldroidFragment dialogCaldroidFragment;
	
	/**
	 * Each view is null-checked; the label gets the bold face and the fields the regular one.
	 */
	private void SetCustomFonts()
	{
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
		Typeface tfBold = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
		
		TextView tv= (TextView)findViewById(R.id.paidParamText);
        if (tv!=null)
		tv.setTypeface(tfBold);
		
		EditText et= (EditText)findViewById(R.id.sum);
        if (et!=null)
		et.setTypeface(tf);
		
		et= (EditText)findViewById(R.id.event_date);
        if (et!=null)
		et.setTypeface(tf);
		
		et= (EditText)findViewById(R.id.comment);
        if (et!=null)
		et.setTypeface(tf);
		
	}

    /**
     * Same marking as on the car form: the day 18 days back and the day 16 days ahead, applied
     * only once a fragment exists.
     */
    private void setCustomResourceForDates() {
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.DATE, -18);
        Date blueDate = cal.getTime();

        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 16);
        Date greenDate = cal.getTime();

        if (dialogCaldroidFragment!= null) {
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
            // Pairs with Open in onCreate.
            dbhlp.Close();
        }

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_common_event);
		state=savedInstanceState;
		// The intent must carry the car under "auto"; adding a new event reads its iId.
		SelectedCar=(CarData) getIntent().getSerializableExtra("auto");
		int tp= getIntent().getIntExtra("type", -1);
		// Without a "type" extra, the default -1 is not a valid index and values()[-1] throws, so
		// callers must pass a valid ordinal.
		currentType= RecordType.values()[tp];
		_context=this;
		dbhlp=new JDBWorks(this);
		dbhlp.Open();
		bEdit=getIntent().getBooleanExtra("edit", false);
		if (bEdit==true)
		{
			// Requires the event under "event" whenever edit is true; the branch below reads it.
			editingEvent=(EventRecord)getIntent().getSerializableExtra("event");
		}
		if (bEdit==false)
		{
			CurrentDate=new Date();
			
		}
		else
		{
			CurrentDate=editingEvent.dtEvent;
			EditText tvSum= (EditText)findViewById(R.id.sum);
            if (tvSum!=null)
            {
                // iCost is shown as plain decimal text; for example, 250 becomes "250".
                String sumText=""+editingEvent.iCost;
                tvSum.setText(sumText);
            }

            EditText tvComment= (EditText)findViewById(R.id.comment);
            if (tvComment!=null)
            {
                tvComment.setText(editingEvent.sExtra1);
            }


		}
	//добавляем кастом тайтл bar
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The title view shows the date as it was at creation; a later pick updates only the field
		// and CurrentDate.
		View v= inflater.inflate(R.layout.event_custom_title, null);

        DateFormat df=new SimpleDateFormat("dd.MM.yyyy");
        String sDate= df.format(CurrentDate);
        ((TextView)v.findViewById(R.id.date)).setText(sDate);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		//убираем основной тайтлбар
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setCustomView(v);

        //  заполнение даты в строке ввода
        EditText tvDate= (EditText)findViewById(R.id.event_date);
        tvDate.setText(sDate);

        // Only the date field is wired to onFocusChange.
        tvDate.setOnFocusChangeListener(this);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    //调用set Custom Fonts
    SetCustomFonts();



    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.my_auto_menu,menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item returns true, whether it matched a case or not.
		switch (item.getItemId()) {
	    case android.R.id.home: //在actionbar中加主页使它亮起来
            onBackPressed();
	        break;
	    case R.id.add_auto:
				
				SaveEvent();
				break;
		}
		
		return true;
	}


	private void SaveEvent()
	{
		EditText tvSum= (EditText)findViewById(R.id.sum);
        // An empty sum only shows a toast; nothing is saved and the screen stays open.
        if (tvSum.getText().toString().length()==0)
        {
            Toast.makeText(this, getResources().getText(R.string.nofill_sum_error),10).show();
        }
        else {

            EditText tvComment= (EditText)findViewById(R.id.comment);

			if (bEdit==false)
			{
				EventRecord record=new EventRecord();
				record.dtEvent=CurrentDate;
				record.eType=currentType;
				try
				{
					// A sum that is not an int, such as "12.5", throws here before the record is
					// written, and the catch shows a toast.
					record.iCost= Integer.parseInt(tvSum.getText().toString());
					record.sExtra1 = tvComment.getText().toString();
					record.iParentCar= SelectedCar.iId;
					dbhlp.AddEvent(record);
                    // Leaves the screen only after a successful write. A sum too large for an int
                    // or a failed write shows a toast and keeps the form open.
                    onBackPressed();
				}
				catch(Exception ex)
				{
					Toast.makeText(this,getResources().getText(R.string.add_event_error),Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// The date is set on editingEvent before the parse, so a failed parse still leaves
				// the new date on the object in memory. The type and parent car stay as loaded.
				editingEvent.dtEvent=CurrentDate;
				try
				{
					editingEvent.iCost= Integer.parseInt(tvSum.getText().toString());
					editingEvent.sExtra1 = tvComment.getText().toString();
					dbhlp.UpdateEvent(editingEvent);
                    onBackPressed();
				}
				catch (Exception ex)
				{
					Toast.makeText(this,getResources().getText(R.string.add_event_error),Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing; each time the date field gains focus, a new calendar is
        // created and shown.
        if (hasFocus) { //получили фокус
            TextView tv = (TextView) v;
            if (tv.getId() == R.id.event_date) { //это поле даты

                dialogCaldroidFragment = new CaldroidFragment();
                setCustomResourceForDates();
                final CaldroidListener listener = new CaldroidListener() {

                    @Override
                    public void onSelectDate(Date date, View view) {
                        TextView tv = (TextView) findViewById(R.id.event_date);
                        // CurrentDate is what the save uses; the text field only displays it.
                        CurrentDate = date;
                        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                        String sDate = df.format(CurrentDate);
                        tv.setText(sDate);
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

                // With a saved instance state, the calendar's dialog state is restored under these
                // keys before the title is set; otherwise fresh arguments carry only the title.
                if (state != null) {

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

                    String dialogTitle = "Select a date";

                    bundle.putString("dialogTitle", dialogTitle);

                    dialogCaldroidFragment.setArguments(bundle);
                }

                dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");

            }
        }
    }

}
