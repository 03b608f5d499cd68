/*
 * Shows event records as payment-history rows of date and cost. It also lets the caller delete a
 * record from both the list and the database. The JDBWorks helper opened in the constructor is
 * used only by remove.
 */
package ua.com.zalvolin.autoplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplustv.R;

public class HistoryAdapter extends BaseAdapter {

	ArrayList<EventRecord> History;
	Context _context;
    JDBWorks dbhlp;
    Typeface tf;

	public HistoryAdapter(ArrayList<EventRecord> records, Context context) {
		History = records;
		_context = context;
		dbhlp = new JDBWorks(_context);
		dbhlp.Open();
	    tf =  Typeface.createFromAsset(_context.getAssets(),
	            "fonts/Roboto-Regular.ttf");
	}
	
	/**
	 * Removes from the backing list first, then deletes the same record through the helper. The
	 * view is not refreshed here, so callers call notifyDataSetChanged afterwards.
	 */
	public void remove(int position) {
        EventRecord record = History.get(position);
        
        History.remove(position);
        dbhlp.DeleteEvent(record);
    }

	@Override
	public int getCount() {
		return History.size();
	}

	@Override
	public Object getItem(int position) {
		return History.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from hashCode rather than position, so they depend on how EventRecord defines
		// hashCode.
		EventRecord record = History.get(position);
        return (record.hashCode());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventRecord record = History.get(position);
		Activity act = (Activity) _context;
		View v = act.getLayoutInflater().inflate(R.layout.history_paid, parent,  false);
		TextView date = (TextView) v.findViewById(R.id.date);
		date.setTypeface(tf);
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		String sDate = df.format(record.dtEvent);
		date.setText(sDate);
		TextView sum = (TextView)v.findViewById(R.id.sum);
		sum.setTypeface(tf);
		// The cost is shown with a fixed currency suffix instead of the currency_short resource.
		String sumF=record.iCost+" р.";
		sum.setText(sumF);
		return v;
	}

}
