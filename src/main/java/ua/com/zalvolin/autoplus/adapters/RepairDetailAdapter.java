/*
 * Feeds a list view with the line items of one repair, one row per RepairDetailRecord showing its
 * name and cost. The constructor loads the Roboto typeface from assets once, and getView applies
 * it to both text views of every row. The adapter keeps the caller's list object itself, not a
 * copy, so remove changes that list too.
 */
package ua.com.zalvolin.autoplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplustv.R;

public class RepairDetailAdapter extends BaseAdapter 
{
	ArrayList<RepairDetailRecord> 	Repairs;
	Context							_context;
	Typeface						tf;
		
	public RepairDetailAdapter(ArrayList<RepairDetailRecord> details, Context context)
	{
		Repairs = details;
		_context = context;
		tf = Typeface.createFromAsset(_context.getAssets(),
		            "fonts/Roboto-Regular.ttf");
	}
	/**
	 * Removes the entry only from the in-memory list and notifies no observers, so the view
	 * changes only after the caller calls notifyDataSetChanged.
	 */
	public void remove(int position) {
		Repairs.remove(position);
	}

	@Override
	public int getCount() {
		return Repairs.size();
	}

	@Override
	public Object getItem(int position) {
		return Repairs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RepairDetailRecord record = Repairs.get(position);
			// A new history_paid row is inflated on every call. The context must be an Activity,
			// or this cast throws.
			convertView = ((Activity) _context).getLayoutInflater()
				.inflate(R.layout.history_paid,  parent, false);
		// Name of the detail
		TextView name = (TextView) convertView.findViewById(R.id.date);
		name.setTypeface(tf);
		String sName = record.sName;
		name.setText(sName);
		// Sum
		TextView sum = (TextView) convertView.findViewById(R.id.sum);
		sum.setTypeface(tf);
		// The cost is shown as a whole number followed by the " р." suffix; for example, iCost
		// 1500 gives "1500 р.".
		String sumF = String.valueOf(record.iCost) + " р.";
		sum.setText(sumF);
		
		return convertView;
	}

}
