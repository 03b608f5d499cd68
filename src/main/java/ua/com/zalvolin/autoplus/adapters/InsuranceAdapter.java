/*
 * Lists insurance records as a type label with a year and a cost. It also removes records from
 * both the list and the database. The constructor opens the JDBWorks helper that remove relies on.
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

import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplustv.R;

public class InsuranceAdapter extends BaseAdapter {
	ArrayList<InsRecord> records;
	Context _context;
	Typeface tf = null;
	JDBWorks dbhlp;

	public InsuranceAdapter(ArrayList<InsRecord> recs,
			Context context) {
		records = recs;
		_context = context;
		dbhlp=new JDBWorks(_context);
        dbhlp.Open();
        tf =  Typeface.createFromAsset(_context.getAssets(),
                "fonts/Roboto-Regular.ttf");
	}

	/**
	 * The list entry goes first, then the database row. The view is not refreshed here, so callers
	 * call notifyDataSetChanged.
	 */
	public void remove(int position) {
		InsRecord rec = records.get(position);

		records.remove(position);
		dbhlp.DeleteIns(rec);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InsRecord rec = (InsRecord) getItem(position);
		Activity act = (Activity) _context;
        View v = act.getLayoutInflater().inflate(R.layout.insurance_item, parent, false);
        String name = "";
        // Only IT_OSAGO and IT_KASKO get a label. Any other type leaves name empty, so the row
        // shows just a leading space and the year.
        switch (rec.itType) {
        case IT_OSAGO:
            name = _context.getString(R.string.osago); 
            break; 
        case IT_KASKO: 
            name = _context.getString(R.string.kasko);
            break;
        default:
        }
        // Only the four-digit year of dtLast is shown.
        DateFormat df = new SimpleDateFormat("yyyy");
        String sDate = df.format(rec.dtLast);
        name += " ";
        name += sDate;
        TextView isnName = (TextView)v.findViewById(R.id.insurance_type);
        isnName.setText(name);
        isnName.setTypeface(tf);
        // The cost shown is iReminderPush with a fixed currency suffix rather than the
        // currency_short resource.
        String cost = rec.iReminderPush + " Р.";
        TextView insCost = (TextView)v.findViewById(R.id.insurance_cost);
        insCost.setText(cost);
        insCost.setTypeface(tf);
		return v;

	}

}
