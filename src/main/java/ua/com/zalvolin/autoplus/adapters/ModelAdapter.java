/*
 * Adapts a list of model-name strings for display, one row per string, using the category_spinner
 * layout and the Roboto regular typeface.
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

public class ModelAdapter extends BaseAdapter {
    Context _Context;
    ArrayList<String> _Models;
    Typeface tf;
    
    public ModelAdapter(Context _context, ArrayList<String> models)
    {
        _Context=_context;
        _Models=models;
        tf =  Typeface.createFromAsset(_context.getAssets(),
                "fonts/Roboto-Regular.ttf");
    }
	@Override
	public int getCount() {
		return _Models.size();
	}

	@Override
	public Object getItem(int position) {
		return _Models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Activity act = (Activity)_Context;
	    // BaseAdapter's default getDropDownView calls getView, so this same row is also used in a
	    // dropdown.
	    View v = act.getLayoutInflater().inflate(R.layout.category_spinner, parent, false);
	    TextView tv = (TextView)v.findViewById(R.id.categoryName);
	    tv.setText(_Models.get(position));
	    tv.setTypeface(tf);
		return v;
	}

}
