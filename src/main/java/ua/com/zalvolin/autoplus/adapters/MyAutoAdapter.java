/*
 * Lists cars, each row with a name, a registration card text, an all-time spending total and a
 * coloured car icon. getView recomputes the total on every call. It queries the JDBWorks helper
 * opened in the constructor for the car's events, insurance records, maintenance records and
 * repairs, then for each repair's details. remove deletes a car from both the list and the
 * database.
 */
package ua.com.zalvolin.autoplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ua.com.zalvolin.autoplus.db.CarData;
import ua.com.zalvolin.autoplus.db.EventRecord;
import ua.com.zalvolin.autoplus.db.InsRecord;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.db.MaintRecord;
import ua.com.zalvolin.autoplus.db.RepairDetailRecord;
import ua.com.zalvolin.autoplus.db.RepairRecord;
import ua.com.zalvolin.autoplustv.R;

public class MyAutoAdapter extends BaseAdapter {

    Context _Context;
    Typeface tf = null;
    Typeface tfLight = null;
    Typeface tfCond = null;
    ArrayList<CarData> CarsList;
    JDBWorks dbhlp;

    public MyAutoAdapter(ArrayList<CarData> cars, Context context) {
        CarsList = cars;
        _Context = context;
        tf = Typeface.createFromAsset(_Context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        // Three typefaces are used: regular for the name, condensed for the registration text and
        // light for the total.
        tfLight = Typeface.createFromAsset(_Context.getAssets(),
                "fonts/Roboto-Light.ttf");
        tfCond = Typeface.createFromAsset(_Context.getAssets(),
                "fonts/RobotoCondensed-Regular.ttf");
        dbhlp = new JDBWorks(_Context);
        dbhlp.Open();
    }

    @Override
    public int getCount() {
        return CarsList.size();
    }

    @Override
    public Object getItem(int position) {
        return CarsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        CarData car = CarsList.get(position);
        // Ids come from the car's hashCode, not its position.
        return car.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarData car = CarsList.get(position);
        Activity act = (Activity) _Context;
        LayoutInflater li = act.getLayoutInflater();
        View v = li.inflate(R.layout.my_auto_item, parent, false);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setTypeface(tf);
        tvName.setText(car.sName);
        TextView tvSr = (TextView) v.findViewById(R.id.sr);
        tvSr.setText(car.sRegCard);
        tvSr.setTypeface(tfCond);
        // No period filter is applied, so the total covers every record linked to the car through
        // cParentCar.
        ArrayList<EventRecord> allEvent = dbhlp.GetEvents("cParentCar="
                + car.iId);
        int sum = 0;
        for (EventRecord eventRecord : allEvent) {
            sum += eventRecord.iCost;
        }
        String query = "cParentCar=" + car.iId;
        ArrayList<InsRecord> itemsIns = dbhlp.GetIns(query);

        // Insurance and maintenance records contribute iReminderPush, while events and repair
        // details contribute iCost.
        for (InsRecord insRecord : itemsIns) {
            sum += insRecord.iReminderPush;
        }
        ArrayList<MaintRecord> plans = dbhlp.GetMaints(query);
        for (MaintRecord rec : plans) {
            sum += rec.iReminderPush;
        }
        query = "cParentCar=" + car.iId;
        ArrayList<RepairRecord> repairs = dbhlp.GetRepairs(query);
        // Each repair triggers its own detail query on cParentRep, so the number of queries grows
        // with the number of repairs.
        for (RepairRecord rep : repairs) {
            String repDetQuery = "cParentRep=" + rep.iId;
            ArrayList<RepairDetailRecord> details = dbhlp
                    .GetRepairsDet(repDetQuery);
            for (RepairDetailRecord detail : details) {
                sum += detail.iCost;
            }
        }
        // For example, events of 100, insurance of 500, maintenance of 200 and repair details of
        // 50 give 850, two spaces, then the currency label.
        String sSum = sum + "  " + _Context.getString(R.string.currency_short);
        TextView tvSummary = (TextView) v.findViewById(R.id.summary);
        tvSummary.setText(sSum);
        tvSummary.setTypeface(tfLight);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.car_icon);
        // The icon colour cycles every three rows. Position 0 gives m = 1 (white), 1 gives 2
        // (yellow) and 2 gives 0 (green), then it repeats. The default branch is never reached
        // because m is always 0 to 2.
        int m = ((position + 1) % 3);
        switch (m) {
        case 0:
            ivIcon.setImageResource(R.drawable.icon_car_green);
            break;
        case 1:
            ivIcon.setImageResource(R.drawable.icon_car_white);
            break;
        case 2:
            ivIcon.setImageResource(R.drawable.icon_car_yellow);
            break;
        default:
        }
        return v;
    }

    /**
     * Removes the car from the list first and then from the database. The view is not refreshed
     * here, so callers call notifyDataSetChanged.
     */
    public void remove(int position) {
        CarData car = CarsList.get(position);

        CarsList.remove(position);
        dbhlp.DeleteCar(car);
    }
}
