/*
 * Shows a list of clips, each row with a title, a description, a reformatted date and a preview
 * image loaded asynchronously through Universal Image Loader. The clip list passed to the
 * constructor directly backs getCount, getItem and getView.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ua.com.zalvolin.autoplus.servicedata.Category;
import ua.com.zalvolin.autoplus.servicedata.Clip;
import ua.com.zalvolin.autoplustv.R;

public class ClipListAdapter extends BaseAdapter {

	Context _context;
	ArrayList<Clip> _clips;
    ArrayList<Category> _categories;
    Typeface tf;

	public ClipListAdapter(Context context, ArrayList<Clip> clips,
			ArrayList<Category> categories) {
		_context = context;
		_clips = clips;
		_categories = categories;
	    tf =  Typeface.createFromAsset(_context.getAssets(),
	            "fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		return _clips.size();
	}

	@Override
	public Object getItem(int position) {
		return _clips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Clip clip = _clips.get(position);
		// The context must be an Activity because the inflater is taken from it; any other Context
		// throws ClassCastException here.
		Activity act = (Activity) _context;
		LayoutInflater li = act.getLayoutInflater();
		View v = li.inflate(R.layout.clip_list_layout, parent, false);
		TextView title = (TextView) v.findViewById(R.id.clipName);
		title.setText(clip.title);
		title.setTypeface(tf);
		TextView desc = (TextView) v.findViewById(R.id.desc);
		desc.setText(clip.desc);
		desc.setTypeface(tf);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date dt = new Date();
		// If parsing fails, the exception is only printed and dt keeps the current time, so a
		// malformed datetime shows today's date.
		try {
			dt = sdf.parse(clip.datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// MMMM renders the full month name in the device's default locale.
		SimpleDateFormat sdf_out = new SimpleDateFormat("dd MMMM yyyy");
		String dateText = sdf_out.format(dt);
		TextView date = (TextView) v.findViewById(R.id.date);
		date.setText(dateText);
		date.setTypeface(tf);
		ImageView cover = (ImageView) v.findViewById(R.id.clipPreview);
		// The false flag turns off the wrapper's check of the view's actual measured size.
		ImageAware imageAware = new ImageViewAware(cover, false);
        // The preview URL is the get_images string resource with clip_id and size parameters.
        // getDimension returns pixels as a float, so the cast truncates; for example, 120.75
        // becomes 120.
        String uri = _context.getString(R.string.get_images)+"?clip_id="+clip.id+"&size="+(int)_context.getResources().getDimension(R.dimen.previewSize);
                // The same empty drawable is used while loading, for an empty URI and on failure.
                DisplayImageOptions dio = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty)
                        .showImageOnLoading(R.drawable.empty)
                        .showImageOnFail(R.drawable.empty)
                        .build();
                        // The load runs asynchronously. The ImageLoader singleton has to be
                        // initialised before this call.
                        ImageLoader.getInstance().displayImage(uri, imageAware,  dio);
		return v;
	}

}
