/*
 * Shows a form for adding a car, or editing one passed in the intent, and writes it to the
 * database when the menu's save item is chosen. onCreate opens the JDBWorks helper, fills the
 * fields from the intent's CarData when the edit flag is set, and makes the activity the focus
 * listener of every field; onDestroy closes the helper. Focus on the date field opens a Caldroid
 * calendar whose pick sets Car.dtPurch. Focus on the model field opens a brand/model dialog that
 * writes its choice into that field. SaveAuto copies the non-empty fields into the shared Car
 * object and calls AddCar or UpdateCar.
 */
package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ua.com.zalvolin.autoplus.adapters.ModelAdapter;
import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.JDBWorks;

/**
 * The editor-action and text-watcher callbacks have empty bodies; only the focus listener drives
 * the form.
 */
public class NewAutoActivity extends SherlockFragmentActivity implements
		TextView.OnEditorActionListener,TextWatcher, View.OnFocusChangeListener  {

	Context _context;
	/**
	 * Shared by onCreate, the calendar callback and SaveAuto. A new car gets iId -1; an edited one
	 * is the object from the intent's "auto" extra, so any value not entered again keeps what it
	 * held.
	 */
	CarData Car = null; // перемнная для добавления/редактирования
	/**
	 * Read from the "edit" extra; it chooses between AddCar and UpdateCar on save.
	 */
	boolean bEdit; // признак редактирования
	/**
	 * Opened in onCreate and closed in onDestroy; every database call in this class goes through
	 * it in between.
	 */
	JDBWorks dbhlp; // дб хелпер

	
	AlertDialog.Builder adb; // диалог для выбора модели
	View dialoglayout; // ссылка на layout диалога
	/**
	 * Non-null only when the activity was recreated; then the calendar dialog's state is restored
	 * from it instead of getting fresh arguments.
	 */
	Bundle state=null; // сохранённое состояние активити
	private CaldroidFragment dialogCaldroidFragment; // диалог для календаря
	/**
	 * These two are set by the spinner listeners and cleared on cancel; the confirm button reads
	 * the spinners directly, not these.
	 */
	String sMarka = "";//组合框中选择的品牌
	String sModel = "";//组合框中选择的型号


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the editor action to the platform's usual handling.
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

	}

	@Override
	public void afterTextChanged(Editable e) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int a, int b, int arg3) {

	}


    /**
     * 设置自定义字体，用来设置文本框和文本编辑框的字体
     */
    private void SetCustomFonts() {
        // Each view is null-checked, so a layout without one of these ids just skips it; the
        // category label gets the bold face and the edit fields the regular one.
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Bold.ttf");

        EditText et = (EditText) findViewById(R.id.carName);
        if (et!=null)
        et.setTypeface(tf);

        et = (EditText) findViewById(R.id.carSr);
        if (et!=null)
        et.setTypeface(tf);

        et = (EditText) findViewById(R.id.carNumber);
        if (et!=null)
        et.setTypeface(tf);

        et = (EditText) findViewById(R.id.carVuNumber);
        if (et!=null)
        et.setTypeface(tf);

        TextView tv = (TextView) findViewById(R.id.category);
        if (tv!=null)
        tv.setTypeface(tfBold);

        et = (EditText) findViewById(R.id.carModel);
        if (et!=null)
        et.setTypeface(tf);

        et = (EditText) findViewById(R.id.carYear);
        if (et!=null)
        et.setTypeface(tf);

        et = (EditText) findViewById(R.id.carVolume);
        if (et!=null)
        et.setTypeface(tf);

        et = (EditText) findViewById(R.id.carPower);
        if (et!=null)
        et.setTypeface(tf);

        et = (EditText) findViewById(R.id.carDate);
        if (et!=null)
        et.setTypeface(tf);
    }


    /**
     * Marks the day 18 days before now and the day 16 days after now with their own background and
     * white text. It does nothing while no calendar fragment exists, so it must run after the
     * fragment is created.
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

        // The analytics session begins in onStart and ends in onStop, so it spans the time the
        // screen is visible.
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
        // Pairs with Open in onCreate; the helper must not be used after this.
        dbhlp.Close();
    }
/**
 * события при создании активити
 * @param savedInstanceState
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_auto_layout);
		// Kept so that onFocusChange can restore a calendar dialog saved before recreation.
		state=savedInstanceState;
        _context=this;
        dbhlp = new JDBWorks(this);
        dbhlp.Open();
		// 设置ACTION
		final ActionBar actionBar = getSupportActionBar();
		// The home button is handled in onOptionsItemSelected by going back.
		actionBar.setDisplayHomeAsUpEnabled(true);


        // 获取添加或编辑的标志
		bEdit = getIntent().getBooleanExtra("edit", false);

        //查找所有的输入框
		TextView AutoName, AutoSR, AutoNumber, AutoVu, AutoModel, AutoYear, AutoVolume, AutoPower, AutoDate;
        AutoName = (TextView) findViewById(R.id.carName);
        AutoSR = (TextView) findViewById(R.id.carSr);
        AutoNumber = (TextView) findViewById(R.id.carNumber);
        AutoVu = (TextView) findViewById(R.id.carVuNumber);

        AutoModel = (TextView) findViewById(R.id.carModel);
        AutoYear = (TextView) findViewById(R.id.carYear);
        AutoVolume = (TextView) findViewById(R.id.carVolume);
        AutoPower = (TextView) findViewById(R.id.carPower);

        AutoDate = (TextView) findViewById(R.id.carDate);



        //给输入框加焦点改变的处理
		AutoName.setOnFocusChangeListener(this);
        AutoSR.setOnFocusChangeListener(this);
        AutoNumber.setOnFocusChangeListener(this);
        AutoVu.setOnFocusChangeListener(this);
        AutoModel.setOnFocusChangeListener(this);
        AutoYear.setOnFocusChangeListener(this);
        AutoVolume.setOnFocusChangeListener(this);
        AutoPower.setOnFocusChangeListener(this);
        AutoDate.setOnFocusChangeListener(this);


		// For a new car only a fresh CarData with iId -1 is made, and the fields start empty.
		if (bEdit == false) {
			Car = new CarData();
			Car.iId = -1;
		} else {
				// Requires the intent to carry the car under "auto" whenever "edit" is true.
				Car = (CarData) getIntent().getSerializableExtra("auto");
                AutoName.setText(Car.sName);
                AutoSR.setText(Car.sRegCard);
                AutoNumber.setText(Car.sRegPlate);
                AutoModel.setText(Car.sModel);
                AutoVu.setText(Car.sDrvLic);

                // getYear counts from 1900, so adding 1900 gives the calendar year. A purchase
                // date in 2014 gives 114+1900 = 2014 and is shown; a year of 1900 or below, or
                // 2100 and above, leaves the field blank.
                if (Car.dtPurch.getYear()+1900<2100 && Car.dtPurch.getYear()+1900>1900) //更改日期时，免得显示错误的值
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    String dateF=sdf.format(Car.dtPurch);
                    AutoDate.setText(dateF);
                }
                AutoVolume.setText(Car.sEngVol);

                // A year of 1910 or less, such as an unset 0, leaves the field empty.
                if (Car.iYear>1910) {
                    String sYear=""+Car.iYear;
                    AutoYear.setText(sYear);
                }

                // Power is shown only when it is positive.
                if (Car.iEngPow>0) {
                    String sPower=""+Car.iEngPow;
                    AutoPower.setText(sPower);
                }
                //通过intent获取是哪个文档过期了，注意颜色标识过期文档，无需保存到数据库
                boolean bregplate=getIntent().getBooleanExtra("regplate",false);
                boolean bdrvlic=getIntent().getBooleanExtra("drvlic",false);
                boolean bregcard=getIntent().getBooleanExtra("regcard",false);
                // The three flags are independent, so any mix of the three fields can be marked.
                if (bregplate)
                    AutoNumber.setBackgroundResource(R.color.redcolor);
                if (bdrvlic)
                    AutoVu.setBackgroundResource(R.color.redcolor);
                if (bregcard)
                    AutoSR.setBackgroundResource(R.color.redcolor);


            }

            //在activity里为标签设置自定义字体
            SetCustomFonts();


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Its add_auto item triggers SaveAuto.
		getSupportMenuInflater().inflate(R.menu.my_auto_menu,menu);

		return true;
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ones that neither case matches.
        switch (item.getItemId()) {
            case android.R.id.home: //go Back in Activity StackWithOut NewAutoActivity onBackPressed
                onBackPressed();
                break;
            case R.id.add_auto:
                    SaveAuto();
                    break;
        }
		return true;
	}

	// сохранение авто
	private void SaveAuto() {
		// The views are looked up again here rather than kept from onCreate.
		TextView AutoName, AutoSR, AutoNumber, AutoVuNumber, AutoModel, AutoYear, AutoVolume, AutoPower, AutoDate;
		AutoName = (TextView) findViewById(R.id.carName);
        AutoSR= (TextView) findViewById(R.id.carSr);
        AutoNumber= (TextView) findViewById(R.id.carNumber);
        AutoVuNumber= (TextView) findViewById(R.id.carVuNumber);
        
        AutoModel = (TextView) findViewById(R.id.carModel);
        AutoYear= (TextView) findViewById(R.id.carYear);
        AutoVolume= (TextView) findViewById(R.id.carVolume);
        AutoPower= (TextView) findViewById(R.id.carPower);
        AutoDate= (TextView) findViewById(R.id.carDate);

        // Each field is copied only when non-empty. Clearing a field while editing therefore keeps
        // the car's old value instead of blanking it.
        if(AutoName.length()>0)
    		Car.sName=AutoName.getText().toString();

        if(AutoSR.length()>0)
    		Car.sRegCard=AutoSR.getText().toString();

        if(AutoNumber.length()>0)
    		Car.sRegPlate=AutoNumber.getText().toString();

        if(AutoVuNumber.length()>0)
    		Car.sDrvLic=AutoVuNumber.getText().toString();

        if(AutoModel.length()>0)
    		Car.sModel=AutoModel.getText().toString();

        // A year that is not an integer, such as "20x4", shows a toast and stops the save before
        // power is read and before any database call. Fields already copied stay changed in Car.
        if(AutoYear.length()>0) {
            try {
                Car.iYear=Integer.parseInt(AutoYear.getText().toString());
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.year_message), Toast.LENGTH_LONG).show();
                return;
            }
        }

		if(AutoVolume.length()>0)
    		Car.sEngVol=AutoVolume.getText().toString();

        // Power follows the same rule, with its own message on a parse failure.
        if(AutoPower.length()>0)
        {
        	try
        	{
        		int power=Integer.parseInt(AutoPower.getText().toString());
        		Car.iEngPow=power;
        	}catch(Exception ex)
        	{
                Toast.makeText(this, getString(R.string.power_message), Toast.LENGTH_LONG).show();
        		return;
        	}
        }
        // The purchase date is not read from its text field here; Car.dtPurch changes only through
        // the calendar pick.
        if(bEdit == false){
        	try
        	{
		dbhlp.AddCar(Car);
		// Leaves the screen only after a successful write. On an exception the trace is printed,
		// a toast tells of it and the form stays open.
		onBackPressed();
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        		Toast.makeText(this, getString(R.string.add_event_error), Toast.LENGTH_LONG).show();
        	}
        }
        else
        	try
        	{
        	// The update relies on Car keeping the iId it arrived with.
        	dbhlp.UpdateCar(Car);
            onBackPressed();
        	}
        catch(Exception ex)
        {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.add_event_error), Toast.LENGTH_LONG).show();
        }
        }

	@Override
	protected Dialog onCreateDialog(int id) {//对话框的构建
		Dialog dialog= null;
		
		// Any id other than 0 returns null.
		switch(id){
			case 0:
				dialoglayout= getLayoutInflater().inflate(R.layout.model_layout, null);
				adb = new AlertDialog.Builder(this);
				adb.setView(dialoglayout);
				adb.setTitle(R.string.choosemodel);
	            final Spinner model = (Spinner) dialoglayout.findViewById(R.id.model);
	            final Spinner manufacture = (Spinner) dialoglayout.findViewById(R.id.manufacture);
                    //获得数据库的所有品牌列表
                    final ArrayList<String> manData = dbhlp.GetCarList();
	                // The brand list is loaded once, when the dialog is built.
	                final ModelAdapter manAdapter= new ModelAdapter(_context,manData);
	                manufacture.setAdapter(manAdapter);
	                // Selecting a brand reloads the model spinner with that brand's models and
	                // remembers the brand.
	                manufacture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	                	@Override
	                	public void onItemSelected(AdapterView<?>parentView, View selectedItemView,int position,long id){
	                		String selectedBrand= (String)parentView.getItemAtPosition(position);
	                		final ArrayList<String>models=dbhlp.GetCarModels(selectedBrand);
	                		final ModelAdapter modelAdapter= new ModelAdapter(_context,models);
	                		model.setAdapter(modelAdapter);
	                		sMarka=selectedBrand;
	                	}
	                	@Override
	                	public void onNothingSelected(AdapterView<?>parentView){
	                		
	                	}
	                	
	                });
	                // The first model list belongs to the first brand, which matches the brand
	                // spinner's starting position; get(0) needs GetCarList to return at least one
	                // brand.
	                final ArrayList<String> models=dbhlp.GetCarModels(manData.get(0));//获得品牌对应的型号列表
	                final ModelAdapter modelAdapter= new ModelAdapter(_context,models);
            		model.setAdapter(modelAdapter);
	                model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	                	@Override
	                	public void onItemSelected(AdapterView<?>parentView, View selectedItemView,int position,long id){
	                		String selectedModel= (String)parentView.getItemAtPosition(position);
	                		sModel=selectedModel;
	                	}
	                	@Override
	                	public void onNothingSelected(AdapterView<?>parentView){
	                	}
	                });

			adb.setPositiveButton(getString(R.string.add_button_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    // Looks up the model field in the activity, not in the dialog layout.
                    TextView tv = (TextView) ((Activity) _context).findViewById(R.id.carModel);
                    // Writes the brand and model the spinners show into the model field, for
                    // example "A B". Car.sModel picks it up only when the car is saved.
                    String strModel=manufacture.getSelectedItem() +" "+model.getSelectedItem();
                    tv.setText(strModel);
        		   
				   }
			});
                adb.setNegativeButton(getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the remembered brand and model; a later confirm still writes what
                        // the spinners show.
                        sMarka="";sModel="";
                    }
                });
			 dialog= adb.create();




			 break;
		}
		return dialog;
	}


    /**
     * 处理输入框的onfucustchanged方法，让不同的输入框自动出对应的对话框
     * @param arg0
     * @param arg1
     */
    @Override
    public void onFocusChange(View arg0, boolean arg1) {
        // Only gaining focus acts; losing it does nothing.
        if (arg1) //获得焦点
        {
            TextView tv=(TextView)arg0;

            if (tv.getId()==R.id.carDate) {
            // Each time the date field gains focus, a new calendar fragment is made and shown.
            dialogCaldroidFragment= new CaldroidFragment();
            setCustomResourceForDates();
            CaldroidListener listener = new CaldroidListener() {

                @Override
                public void onSelectDate(Date date, View view) {
                    TextView tv=(TextView)findViewById(R.id.carDate);
                    SimpleDateFormat sdt=new SimpleDateFormat("dd.MM.yyyy");
                    tv.setText(sdt.format(date));
                    dialogCaldroidFragment.dismiss();
                    String autoDateText = tv.getText().toString();
                    if(autoDateText.length()>0) {
                        // java.sql.Date's three-argument constructor takes years since 1900 and a
                        // month counted from 0, the same form that getYear and getMonth return; 5
                        // March 2014 becomes (114, 2, 5). The time of day is dropped.
                        java.sql.Date sqlDate = new java.sql.Date(date.getYear(),
                                date.getMonth(), date.getDate());
                        Car.dtPurch=sqlDate;
                    }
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

            // After recreation, the calendar's saved dialog state is restored under these keys
            // before the title goes into its arguments; otherwise fresh arguments carry only the
            // title.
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

                String dialogTitle="Select a date";

                bundle.putString("dialogTitle", dialogTitle);

                dialogCaldroidFragment.setArguments(bundle);
            }

            // Shown under the same tag that the restore step looks for.
            dialogCaldroidFragment.show(getSupportFragmentManager(),"CALDROID_DIALOG_FRAGMENT");

        }
            // Focus on the model field opens dialog 0, the brand/model chooser.
            if (tv.getId()==R.id.carModel){
            	showDialog(0);
            }

        }}



}
