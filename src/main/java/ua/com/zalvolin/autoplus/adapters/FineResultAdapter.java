/*
 * Lists fine results, one row per Fine, showing its protocol number and its sum followed by the
 * short currency label.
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

import ua.com.zalvolin.autoplustv.R;
import ua.com.zalvolin.fines.data.Fine;

public class FineResultAdapter extends BaseAdapter {
    ArrayList<Fine> _Fines;
    Context _Context;
    Typeface tf;
    
    public FineResultAdapter(ArrayList<Fine> fines, Context context)
    {
        _Fines=fines;
        _Context=context;
        tf =  Typeface.createFromAsset(_Context.getAssets(),
                "fonts/Roboto-Regular.ttf");
    }
    
	@Override
	public int getCount() {
		return _Fines.size();
	}

	@Override
	public Object getItem(int position) {
		return _Fines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Fine fine = _Fines.get(position);
        // The context must be an Activity because the layout inflater is taken from it; a plain
        // Context throws ClassCastException.
        Activity act = (Activity)_Context;
        View v = act.getLayoutInflater().inflate(R.layout.fine_item, parent, false);
        
        TextView protocolTV = (TextView)v.findViewById(R.id.postNumber);
        protocolTV.setText(fine.protocol);
        protocolTV.setTypeface(tf);
        
        // %s accepts any type of sum. For example, a sum of 150 gives 150, a space, then the
        // currency label.
        String sum = String.format("%s %s", fine.sum,(act.getString(R.string.currency_short)));
        TextView SumTV = (TextView)v.findViewById(R.id.sum);
        SumTV.setText(sum);
        SumTV.setTypeface(tf);
        return v;
	}

}
