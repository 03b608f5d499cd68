/*
 * Fetches a JSON clip list from a URL held in string resources, turns it into Clip objects with
 * Gson, and shows them through ClipListAdapter with an empty category list. Choosing a clip stores
 * its id in the local database if it is not there yet, then opens VideoPlayerActivity with the
 * clip. The database helper is opened in onCreate and closed in onDestroy. The network request
 * runs on a Volley queue whose callbacks hide the progress bar and either fill the list or show an
 * error toast.
 */
package ua.com.zalvolin.autoplustv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;

import java.util.ArrayList;

import ua.com.zalvolin.autoplus.adapters.ClipListAdapter;
import ua.com.zalvolin.autoplus.db.JDBWorks;
import ua.com.zalvolin.autoplus.servicedata.Category;
import ua.com.zalvolin.autoplus.servicedata.Clip;

/**
 * Список роликов с видеосервиса; открытый ролик отмечается как просмотренный
 */
public class VideoListActivity extends SherlockActivity implements AdapterView.OnItemClickListener {

	/**
	 * Open between onCreate and onDestroy; onItemClick uses it to record clips that have been
	 * opened.
	 */
	JDBWorks dbhlp;
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		setTitle(R.string.video_list_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// ClipListAdapter загружает превью через ImageLoader, он должен быть инициализирован
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		dbhlp = new JDBWorks(this);
		dbhlp.Open();

		lv = (ListView) findViewById(R.id.clipList);
		lv.setOnItemClickListener(this);

		// The request is sent once per creation, so a recreated activity fetches the list again.
		GetClips();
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
	protected void onDestroy() {
		super.onDestroy();
		dbhlp.Close();
	}

	private void GetClips() {
		final ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
		bar.setVisibility(View.VISIBLE);

		// A new Volley queue is created on each call.
		RequestQueue queue = Volley.newRequestQueue(this);
		String url = getString(R.string.get_clip_list);
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// The TypeToken keeps the generic element type, so Gson builds Clip objects rather
				// than generic maps.
				ArrayList<Clip> clips = new Gson().fromJson(response.toString(),
						new TypeToken<ArrayList<Clip>>() {}.getType());
				// Both callbacks hide the bar, so it goes away whether the request succeeds or
				// fails.
				bar.setVisibility(View.INVISIBLE);
				lv.setAdapter(new ClipListAdapter(VideoListActivity.this, clips, new ArrayList<Category>()));
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("Error", error.toString());
				bar.setVisibility(View.INVISIBLE);
				Toast.makeText(VideoListActivity.this, R.string.video_internet_connect_error, Toast.LENGTH_LONG).show();
			}
		};
		queue.add(new JsonArrayRequest(url, listener, errorListener));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Clip clip = (Clip) parent.getItemAtPosition(position);
		// An id is added only when the lookup returns no rows, so opening the same clip twice
		// leaves one record; a failed insert is only printed, and the player still opens.
		if (dbhlp.GetVideoById(clip.id).size() == 0) {
			try {
				dbhlp.AddVideo(clip.id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent player = new Intent(this, VideoPlayerActivity.class);
		// The clip travels under the "ChooseClip" key, which the player side has to read with the
		// same name.
		player.putExtra("ChooseClip", clip);
		startActivity(player);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
}
