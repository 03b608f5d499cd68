/*
 * Shows the fine lookup result for one vehicle. onCreate reads a serialized Fines object plus the
 * plate and region strings from the launching Intent, shows the plate, and fills a list with a
 * header row and the entries of the fines collection through FineResultAdapter. A Flurry session
 * runs from onStart to onStop, and the action bar's home arrow acts as Back.
 */
package ua.com.zalvolin.autoplustv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import ua.com.zalvolin.autoplus.adapters.FineResultAdapter;
import ua.com.zalvolin.fines.data.Fines;

public class FineResultActivity extends SherlockActivity {
	 Fines _fines;
	
	 /**
	  * Loads both Roboto faces from assets on every call; the null checks let it run on layouts
	  * that lack either view.
	  */
	 private void SetCustomFonts()
	 {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        TextView gosNumber = (TextView) findViewById(R.id.gosNumber);
		if(gosNumber != null) gosNumber.setTypeface(tf);
		
		TextView calendar_title = (TextView) findViewById(R.id.calendar_title);
		if(calendar_title != null) calendar_title.setTypeface(tfBold);
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fine_result);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The caller must supply all three extras; GosNumber in particular is uppercased below
		// with no null check.
		_fines = (Fines)getIntent().getSerializableExtra("FinesResult");
		String autoNumber = getIntent().getStringExtra("GosNumber");
		String region = getIntent().getStringExtra("Region");
		
        // For plate "a123bc" and region "77" the text becomes "A123BC 77 RUS".
        String fullAutoNumber = String.format("%s %s RUS", autoNumber.toUpperCase(), region);
        TextView autoNumberTv = (TextView) findViewById(R.id.gosNumber); 
        autoNumberTv.setText(fullAutoNumber);
        
        //most interesting part, let's work with Fines result
        FineResultAdapter adapter = null;
        ListView lv = (ListView) findViewById(R.id.fineResultList);
        
        View headerView = LayoutInflater.from(this).inflate(R.layout.fine_list_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		lv.addHeaderView(headerView);
        adapter = new FineResultAdapter(_fines.fines, this);
        lv.setAdapter(adapter);
        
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
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		
			// The home arrow, enabled in onCreate, behaves exactly like the Back key.
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		// Returns true for every item, including ones that matched no case.
		return true;
	}
}
