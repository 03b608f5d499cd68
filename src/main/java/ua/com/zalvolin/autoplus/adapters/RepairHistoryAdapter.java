/*
 * Shows a car's combined history as rows of date and amount, built from a list of Repair items.
 * The constructor opens its own database helper. remove then uses that helper to delete the
 * matching maintenance or repair row before it drops the list entry. getView formats each item's
 * dtLast as day.month.year and uses the same asset typeface as the detail adapter.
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

import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.Repair;
import ua.com.zalvolin.autoplus.db.RepairRecord;
import ua.com.zalvolin.autoplustv.R;

public class RepairHistoryAdapter extends BaseAdapter 
{
	ArrayList<Repair> 	Repairs;
	Context context;
	JDBWorks		dbhlp;

	Typeface	tf;
	
	public RepairHistoryAdapter(ArrayList<Repair> repairs, Context cntx) 
	{
		super();
		Repairs = repairs;
		context = cntx;
		dbhlp = new JDBWorks(context);
		dbhlp.Open();
		tf = Typeface.createFromAsset(context.getAssets(),
	            "fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		return Repairs.size();
	}

	/**
	 * Type picks the table: 0 deletes a maintenance row and 1 deletes a repair row. Any other
	 * value only removes the list entry. Only iId is copied into the temporary record passed to
	 * the delete call. Observers are not notified afterwards.
	 */
	public void remove(int position) {
		Repair repair = Repairs.get(position);
		if (repair.Type == 0)
		{
			MaintRecord maint = new MaintRecord();
			maint.iId = repair.iId;
			dbhlp.DeleteMaint(maint);
		}
		if (repair.Type == 1)
		{
			RepairRecord rec = new RepairRecord();
			rec.iId = repair.iId;
			dbhlp.DeleteRepair(rec);
		}
		Repairs.remove(position);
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
		Repair record = Repairs.get(position);
		convertView = ((Activity) context).getLayoutInflater()
			.inflate(R.layout.history_paid,  parent, false);
		// Date of event
		TextView date = (TextView) convertView.findViewById(R.id.date);
		date.setTypeface(tf);
		// The pattern gives a two-digit day, a two-digit month and a four-digit year separated by
		// dots. A new formatter is built for each row.
		DateFormat	df = new SimpleDateFormat("dd.MM.yyyy");
		String sDate = df.format(record.dtLast);
		date.setText(sDate);
		// Sum
		TextView sum = (TextView) convertView.findViewById(R.id.sum);
		// The amount column takes its text from iReminderPush, with the " р." suffix.
		String sumF = String.valueOf(record.iReminderPush) + " р.";
		sum.setText(sumF);
		sum.setTypeface(tf);
		
		return convertView;
	}

}
