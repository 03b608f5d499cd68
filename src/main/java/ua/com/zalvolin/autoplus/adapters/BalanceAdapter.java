/*
 * Fills a fixed ten-row list of spending categories for one car. Each row shows a category label
 * and the total cost for the chosen period. The constructor opens a JDBWorks helper, and getView
 * reuses it for every query. Each row builds a filter string from the car id and, unless _Period
 * is 2, the current year and month. Depending on the row, it then sums costs from events, from
 * insurance records, or from maintenance records plus repair details.
 */
package ua.com.zalvolin.autoplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.RecordType;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;
import ua.com.zalvolin.autoplustv.R;

public class BalanceAdapter extends BaseAdapter {

    /**
     * Period selector read by getView. 0 limits totals to the current month and 2 applies no date
     * filter. Any other value, such as 1, takes the year-only branch.
     */
    int _Period;
    Context _Context;
    Typeface tf;
    CarData SelectedCar;
    JDBWorks dbhlp;
    
    public BalanceAdapter(Context context, CarData car, int period){
        _Context=context;
        SelectedCar=car;
        _Period=period;
        tf =  Typeface.createFromAsset(_Context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        dbhlp=new JDBWorks(_Context);
        dbhlp.Open();
    }
    
	@Override
	public int getCount() {
		// The row count is fixed at ten to match cases 0 to 9 in getView. Rows are not backed by
		// data items, so getItem and getItemId return placeholders.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity act = (Activity) _Context;
		LayoutInflater li = act.getLayoutInflater();
		View v = li.inflate(R.layout.balance_item, parent, false);
		TextView tvType = (TextView)v.findViewById(R.id.balanceType);
		tvType.setTypeface(tf);
		switch(position)
		{
		case 0:
			tvType.setText(R.string.other);
			break;
		case 1:
			tvType.setText(R.string.gasoline);
			break;
		case 2:
			tvType.setText(R.string.wash);
			break;
		case 3:
			tvType.setText(R.string.parking);
			break;
		case 4:
			tvType.setText(R.string.tire);
			break;
		case 5:
			tvType.setText(R.string.tuning);
			break;
		case 6:
			tvType.setText(R.string.supplies);
			break;
		case 7:
			tvType.setText(R.string.insurence);
			break;
		case 8:
			tvType.setText(R.string.repair);
			break;
		case 9:
			tvType.setText(R.string.balance_fine);
			break;
		default:
			break;
		}
		TextView tvSum = (TextView)v.findViewById(R.id.balanceCost);
		tvSum.setTypeface(tf);
		String query;
		// _Period: 0 - current month, 1 - current year, 2 - whole time
		if (position < 7 || position == 9) {
			// values()[position].ordinal() equals position, so rows 0 to 6 and row 9 filter on
			// cType equal to the row index. RecordType needs at least ten constants, or row 9
			// throws ArrayIndexOutOfBoundsException.
			query = "cType=" + RecordType.values()[position].ordinal();
			query = query + " AND cParentCar=" + SelectedCar.iId;
			if (_Period != 2) {
				if (_Period == 0) {
					Date date = new Date();
					// Date.getYear() gives the year minus 1900 and getMonth() gives a zero-based
					// month. Only rows stored with that same encoding match.
					query = query + " AND cYear=" + date.getYear() + " AND cMonth=" + date.getMonth();
				} else {
					Date date = new Date();
					query = query + " AND cYear=" + date.getYear();
				}
			}
			ArrayList<EventRecord> items = dbhlp.GetEvents(query);
			int sum = 0;
			for (EventRecord eventRecord : items) {
				sum += eventRecord.iCost;
			}
			String sSum = sum + " " + _Context.getString(R.string.currency_short);
			tvSum.setText(sSum);
		}
		// The insurance row filters on cYearL and cMonthL instead of cYear and cMonth, and it adds
		// up iReminderPush rather than a cost field.
		if (position == 7) {
			query = "cParentCar=" + SelectedCar.iId;
			if (_Period != 2) {
				if (_Period == 0) {
					Date date = new Date();
					query = query + " AND cYearL=" + date.getYear() + " AND cMonthL=" + date.getMonth();
				} else {
					Date date = new Date();
					query = query + " AND cYearL=" + date.getYear();
				}
			}
			ArrayList<InsRecord> items = dbhlp.GetIns(query);
			int sum = 0;
			for (InsRecord insRecord : items) {
				sum += insRecord.iReminderPush;
			}
			String sSum = sum + " " + _Context.getString(R.string.currency_short);
			tvSum.setText(sSum);
		}
		// The repair row combines two sources: maintenance records filtered on cYearL/cMonthL, and
		// the details of repairs filtered on cYear/cMonth. For example, maintenance values 200 and
		// 300 plus one repair with details 50 and 70 show 620.
		if (position == 8) {
			query = "cParentCar=" + SelectedCar.iId;
			if (_Period != 2) {
				if (_Period == 0) {
					Date date = new Date();
					query = query + " AND cYearL=" + date.getYear() + " AND cMonthL=" + date.getMonth();
				} else {
					Date date = new Date();
					query = query + " AND cYearL=" + date.getYear();
				}
			}
			ArrayList<MaintRecord> items = dbhlp.GetMaints(query);
			int sum = 0;
			for (MaintRecord maintRecord : items) {
				sum += maintRecord.iReminderPush;
			}
			query = "cParentCar=" + SelectedCar.iId;
			if (_Period != 2) {
				if (_Period == 0) {
					Date date = new Date();
					query = query + " AND cYear=" + date.getYear() + " AND cMonth=" + date.getMonth();
				} else {
					Date date = new Date();
					query = query + " AND cYear=" + date.getYear();
				}
			}
			ArrayList<RepairRecord> repitems = dbhlp.GetRepairs(query);
			for (RepairRecord repairRecord : repitems) {
				// One detail query runs per repair, linking each detail to its repair through
				// cParentRep.
				ArrayList<RepairDetailRecord> repdet = dbhlp.GetRepairsDet("cParentRep=" + repairRecord.iId);
				for (RepairDetailRecord repairDetailRecord : repdet) {
					sum += repairDetailRecord.iCost;
				}
			}
			String sSum = sum + " " + _Context.getString(R.string.currency_short);
			tvSum.setText(sSum);
			return v;
		}
		return v;
	}

}
