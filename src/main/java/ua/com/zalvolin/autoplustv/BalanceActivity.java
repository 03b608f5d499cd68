/*
 * Shows spending totals for one car, passed in the intent as "auto", for the current month, the
 * current year and all time, plus a list of cost categories switched by three action-bar tabs.
 * Each total adds event costs, the iReminderPush values of insurance and maintenance records, and
 * the iCost of every detail row of each repair. All reads go through a JDBWorks helper opened in
 * onCreate and closed in onDestroy. The totals are computed in onCreate and again in onResume, and
 * the list adapter is rebuilt for the selected tab index. Tapping a row matches its label against
 * string resources and opens that category's activity, forwarding the car.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;

import ua.com.zalvolin.autoplus.adapters.BalanceAdapter;
import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.RecordType;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;

/**
 * Implements TabListener so the three tabs switch the list, and OnItemClickListener for the list
 * rows registered in onCreate.
 */
public class BalanceActivity extends SherlockActivity implements ActionBar.TabListener, AdapterView.OnItemClickListener
{
	ActionBar actionBar;
    /**
     * Opened in onCreate before any query and closed in onDestroy; every total in this activity is
     * read through it.
     */
    JDBWorks dbhlp;
    /**
     * Index of the selected tab, 0 to 2 in the order the tabs are added; onResume passes it to the
     * adapter so that coming back keeps the same tab's list.
     */
    int CurrentPosition;
    /**
     * Car read from the "auto" extra; its iId filters every query, and the object is forwarded
     * unchanged to each category activity.
     */
    CarData SelectedCar;
    Context _context;
    
    /**
     * Applies the condensed font from assets to the three total views; each lookup is
     * null-checked, so a layout without that id is skipped rather than throwing.
     */
    private void SetCustomFonts()
    {
		Typeface tfCond = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
	
		TextView monthSum = (TextView) this.findViewById(R.id.monthSum);
		if (monthSum != null)
			monthSum.setTypeface(tfCond);
		
		TextView yearSum = (TextView) this.findViewById(R.id.yearSum);	
		if (yearSum != null)
			yearSum.setTypeface(tfCond);
		
		TextView allSum = (TextView) this.findViewById(R.id.allSum);
		if (allSum != null)
			allSum.setTypeface(tfCond);
    }	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.balance_activity); 
		
		_context = this;	
		
		// The launching intent must carry a CarData under "auto"; without it SelectedCar is null
		// and the query building below throws.
		SelectedCar = (CarData) this.getIntent().getSerializableExtra("auto");
		
		ListView lv = (ListView) findViewById(R.id.balanceList);
		lv.setOnItemClickListener(this);
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		actionBar.addTab(actionBar.newTab()
				.setText(R.string.tab1_text)
				.setTabListener(this));		
		actionBar.addTab(actionBar.newTab()
				.setText(R.string.tab2_text)
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab()
				.setText(R.string.tab3_text)
				.setTabListener(this));		
		
		// Tab 0 is selected explicitly so CurrentPosition and the visible tab agree from the
		// start.
		CurrentPosition = 0;
		actionBar.selectTab(actionBar.getTabAt(CurrentPosition));
		
		// Must be opened before the totals below, which all query through it.
		dbhlp = new JDBWorks(this);
		dbhlp.Open();
		
		String query;
		ArrayList<EventRecord> items;
		
		Date date = new Date();
		
		// Month total, part one: events whose cYear and cMonth equal Date.getYear() and
		// getMonth(), which are years since 1900 and a zero-based month, so stored rows only match
		// if they use the same encoding.
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth=" + date.getMonth();
		items = dbhlp.GetEvents(query);		
		
		int sum = 0;
		TextView tvMonth = (TextView) findViewById(R.id.monthSum);
		for (EventRecord eventRecord : items){
			sum += eventRecord.iCost;
		}	
		
		// Insurance and maintenance rows are filtered on cYearL and cMonthL rather than cYear and
		// cMonth, and they add their iReminderPush values; the same condition string serves both
		// tables.
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear() + " AND cMonthL=" + date.getMonth();
		
		ArrayList<InsRecord> itemsIns = dbhlp.GetIns(query);
		for (InsRecord insRecord : itemsIns){
			sum += insRecord.iReminderPush;
		}
		
		ArrayList<MaintRecord> plans = dbhlp.GetMaints(query);
		for (MaintRecord rec : plans){
			sum += rec.iReminderPush;
		}
		
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth=" + date.getMonth();
		
		// Repairs have no cost of their own here: each repair's detail rows are fetched by
		// cParentRep and their iCost values added, so one extra query runs per repair. For
		// example, two repairs with details 100+50 and 30 add 180.
		ArrayList<RepairRecord> repairs = dbhlp.GetRepairs(query);
		for (RepairRecord rep : repairs){
			String repDetQuery = "cParentRep=" + rep.iId;	
			ArrayList<RepairDetailRecord> details = dbhlp.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details){
				sum += detail.iCost;
			}
		}
		
		// The total is shown as the integer followed by a fixed suffix string.
		String sSum = sum + " р.";
		tvMonth.setText(sSum);
		
		
		
		// Year total repeats the same four sources with only the year condition, so it includes
		// every record counted in the month total.
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear();
		items = dbhlp.GetEvents(query);		
		
		sum = 0;
		TextView tvYear = (TextView) findViewById(R.id.yearSum);
		for (EventRecord eventRecord : items){
			sum += eventRecord.iCost;
		}
		
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear();
		
		// Insurance and maintenance again use the cYearL column for the year.
		itemsIns = dbhlp.GetIns(query);
		for (InsRecord insRecord : itemsIns){
			sum += insRecord.iReminderPush;
		}
		
		plans = dbhlp.GetMaints(query);
		for (MaintRecord rec : plans){
			sum += rec.iReminderPush;
		}
	
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear();
		
		// Repair details are summed per repair, as for the month.
		repairs = dbhlp.GetRepairs(query);
		for (RepairRecord rep : repairs){
			String repDetQuery = "cParentRep=" + rep.iId;	
			ArrayList<RepairDetailRecord> details = dbhlp.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details){
				sum += detail.iCost;
			}
		}
		
		sSum = sum + " р.";
		tvYear.setText(sSum);
		
		
		
		// All-time total: the same four sources filtered only by car.
		query = "cParentCar=" + SelectedCar.iId;
		items = dbhlp.GetEvents(query);		
		
		sum = 0;
		TextView tvAll = (TextView) findViewById(R.id.allSum);
		for (EventRecord eventRecord : items){
			sum += eventRecord.iCost;
		}	
		
		query = "cParentCar=" + SelectedCar.iId;
		
		// No date condition here for insurance, maintenance or repairs either.
		itemsIns = dbhlp.GetIns(query);
		for (InsRecord insRecord : itemsIns){
			sum += insRecord.iReminderPush;
		}
		
		plans = dbhlp.GetMaints(query);
		for (MaintRecord rec : plans){
			sum += rec.iReminderPush;
		}
	
		query = "cParentCar=" + SelectedCar.iId;
		
		repairs = dbhlp.GetRepairs(query);
		for (RepairRecord rep : repairs){
			String repDetQuery = "cParentRep=" + rep.iId;	
			ArrayList<RepairDetailRecord> details = dbhlp.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details){
				sum += detail.iCost;
			}
		}
		
		sSum = sum + " р.";
		tvAll.setText(sSum);
		
		// Fonts are applied last, after the three texts are set.
		SetCustomFonts();
	}
	
	@Override
	public void onBackPressed() {
		// Only delegates; the home button in onOptionsItemSelected routes here.
		super.onBackPressed();		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		String apikey = getString(R.string.flurry_api_key);
        // Starts an analytics session keyed by the string resource; onStop ends it, so the two
        // calls must stay paired.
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
       // Closes the helper opened in onCreate; no query in this activity may run after this.
       dbhlp.Close();
    }
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home button is handled, acting like Back; true is returned for any item, so no
		// selection is passed on to other handlers.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}		
		return true;
	}	

	@Override
	protected void onResume()
	{
		super.onResume();

		ListView lv = (ListView) findViewById(R.id.balanceList);	
		// Rebuilds the list for the remembered tab, so data changed in a category activity shows
		// on return.
		lv.setAdapter(new BalanceAdapter(this, SelectedCar, CurrentPosition));
		
		// Recomputes all three totals with the same queries as onCreate, because onResume also
		// runs on returning from a category activity where records may have changed.
		String query;
		ArrayList<EventRecord> items;
		
		Date date = new Date();
		
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear() + " AND cMonth=" + date.getMonth();
		items = dbhlp.GetEvents(query);		
		
		int sum = 0;
		TextView tvMonth = (TextView) findViewById(R.id.monthSum);
		for (EventRecord eventRecord : items){
			sum += eventRecord.iCost;
		}		
		
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear() + " AND cMonthL=" + date.getMonth();
		
		ArrayList<InsRecord> itemsIns = dbhlp.GetIns(query);
		for (InsRecord insRecord : itemsIns){
			sum += insRecord.iReminderPush;
		}
		
		ArrayList<MaintRecord> plans = dbhlp.GetMaints(query);
		for (MaintRecord rec : plans){
			sum += rec.iReminderPush;
		}
		
		query = "cParentCar=" + SelectedCar.iId;
		// Repairs switch back to cYear and cMonth, as in onCreate.
		query += " AND cYear=" + date.getYear() + " AND cMonth=" + date.getMonth();
		
		ArrayList<RepairRecord> repairs = dbhlp.GetRepairs(query);
		for (RepairRecord rep : repairs){
			String repDetQuery = "cParentRep=" + rep.iId;	
			ArrayList<RepairDetailRecord> details = dbhlp.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details){
				sum += detail.iCost;
			}
		}
		
		String sSum = sum + " р.";
		tvMonth.setText(sSum);
		
		
		// Year total, with the same sources and columns as in onCreate.
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear();
		items = dbhlp.GetEvents(query);		
		
		sum = 0;
		TextView tvYear = (TextView) findViewById(R.id.yearSum);
		for (EventRecord eventRecord : items){
			sum += eventRecord.iCost;
		}
		
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYearL=" + date.getYear();
		
		itemsIns = dbhlp.GetIns(query);
		for (InsRecord insRecord : itemsIns){
			sum += insRecord.iReminderPush;
		}
		
		plans = dbhlp.GetMaints(query);
		for (MaintRecord rec : plans){
			sum += rec.iReminderPush;
		}
	
		query = "cParentCar=" + SelectedCar.iId;
		query += " AND cYear=" + date.getYear();
		
		repairs = dbhlp.GetRepairs(query);
		for (RepairRecord rep : repairs){
			String repDetQuery = "cParentRep=" + rep.iId;	
			ArrayList<RepairDetailRecord> details = dbhlp.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details){
				sum += detail.iCost;
			}
		}
		
		sSum = sum + " р.";
		tvYear.setText(sSum);
		
		
		
		// All-time total, filtered only by car.
		query = "cParentCar=" + SelectedCar.iId;
		items = dbhlp.GetEvents(query);		
		
		sum = 0;
		TextView tvAll = (TextView) findViewById(R.id.allSum);
		for (EventRecord eventRecord : items){
			sum += eventRecord.iCost;
		}	
		
		query = "cParentCar=" + SelectedCar.iId;
		
		itemsIns = dbhlp.GetIns(query);
		for (InsRecord insRecord : itemsIns){
			sum += insRecord.iReminderPush;
		}
		
		plans = dbhlp.GetMaints(query);
		for (MaintRecord rec : plans){
			sum += rec.iReminderPush;
		}		
		
		query = "cParentCar=" + SelectedCar.iId;
		
		repairs = dbhlp.GetRepairs(query);
		for (RepairRecord rep : repairs){
			String repDetQuery = "cParentRep=" + rep.iId;	
			ArrayList<RepairDetailRecord> details = dbhlp.GetRepairsDet(repDetQuery);
			for (RepairDetailRecord detail : details){
				sum += detail.iCost;
			}
		}
		
		sSum = sum + " р.";
		tvAll.setText(sSum);
		
		// Fonts are reapplied after the totals are refreshed.
		SetCustomFonts();
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab positions are 0, 1 and 2 in the order the tabs were added; the index is stored for
		// onResume and given to a fresh BalanceAdapter.
		int index = tab.getPosition();	
		
		CurrentPosition = index;
		
		ListView lv = (ListView) findViewById(R.id.balanceList);
		lv.setAdapter(new BalanceAdapter(this, SelectedCar, index));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		// The row is identified by its balanceType label, not by position, so the adapter's labels
		// must equal these string resources exactly.
		TextView tv = (TextView) view.findViewById(R.id.balanceType);
		String itemText = tv.getText().toString();
		
		String gasText = getResources().getString(R.string.gasoline);
		String parkingText = getResources().getString(R.string.parking);
		String tireText = getResources().getString(R.string.tire);
		String tuningText = getResources().getString(R.string.tuning);
		String washingText = getResources().getString(R.string.wash);
		String suppliesText = getResources().getString(R.string.supplies);
        String otherText = getResources().getString(R.string.other);
        String insText = getResources().getString(R.string.insurence);
        String repText = getResources().getString(R.string.repair);
        String fineText = getResources().getString(R.string.balance_fine);
		
		// The checks are separate ifs, not else-ifs; a label matching none opens nothing, and each
		// match starts one activity with the car under "auto".
		if (itemText.equals(gasText))
		{
			Intent balance = new Intent(this, GasolineActivity.class);
			balance.putExtra("auto", SelectedCar);
			startActivity(balance);			
		}
		if (itemText.equals(parkingText))
		{
			Intent balance = new Intent(this, CommonCostActivity.class);
			balance.putExtra("auto", SelectedCar);
			// CommonCostActivity receives the record type as its enum ordinal under "type", so
			// reordering RecordType changes which category it opens.
			balance.putExtra("type", RecordType.RT_PARKING.ordinal());
			startActivity(balance);
		}
		if (itemText.equals(tireText))
		{
			Intent balance = new Intent(this, CommonCostActivity.class);
			balance.putExtra("auto", SelectedCar);
			balance.putExtra("type", RecordType.RT_TIRE.ordinal());
			startActivity(balance);
		}
		if (itemText.equals(tuningText))
		{			
			Intent balance = new Intent(this, CommonCostActivity.class);
			balance.putExtra("auto", SelectedCar);
			balance.putExtra("type", RecordType.RT_TUNING.ordinal());
			startActivity(balance);
		}
		if (itemText.equals(washingText))
		{	
			Intent balance = new Intent(this, CommonCostActivity.class);
			balance.putExtra("auto", SelectedCar);
			balance.putExtra("type", RecordType.RT_WASHING.ordinal());
			startActivity(balance);
		}
		if (itemText.equals(suppliesText))
		{
			Intent balance = new Intent(this, CommonCostActivity.class);
			balance.putExtra("auto", SelectedCar);
			balance.putExtra("type", RecordType.RT_SUPPLIES.ordinal());
			startActivity(balance);
		}
		if (itemText.equals(otherText))
		{
			Intent balance = new Intent(this, CommonCostActivity.class);
			balance.putExtra("auto", SelectedCar);
			// The "other" label maps to RT_UNDEFINED.
			balance.putExtra("type", RecordType.RT_UNDEFINED.ordinal());
			startActivity(balance);
		}
		if (itemText.equals(insText))
		{
			Intent balance = new Intent(this, InsuranceActivity.class);
			balance.putExtra("auto", SelectedCar);
			startActivity(balance);
		}
		if (itemText.equals(repText))
		{
			Intent balance = new Intent(this, RepairActivity.class);
			balance.putExtra("auto", SelectedCar);
			startActivity(balance);
		}			
		if (itemText.equals(fineText))
		{
			// Fines, like gasoline, insurance and repair, open a dedicated activity that receives
			// only the car and no type.
			Intent balance = new Intent(this, FinesAndTaxActivity.class);
			balance.putExtra("auto", SelectedCar);
			startActivity(balance);
		}
	}
}
