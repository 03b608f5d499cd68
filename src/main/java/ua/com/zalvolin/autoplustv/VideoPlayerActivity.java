/*
 * Plays one clip passed in the launching intent under "ChooseClip", showing its date, title and
 * description beside a VideoView with a pause toggle, a seek bar and two buttons that jump five
 * seconds. Once the video is prepared, onPrepared sizes the seek bar to the clip length, restores
 * any saved position and starts two Handler tasks. One task refreshes the seek bar and
 * elapsed-time label every second, and the other hides the controls three seconds after
 * preparation or the latest touch. A checked toggle means paused. Landscape hides the action bar
 * and goes full screen, and portrait undoes both.
 */
package ua.com.zalvolin.autoplustv;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ua.com.zalvolin.autoplus.servicedata.Clip;

public class VideoPlayerActivity extends SherlockActivity implements
		MediaPlayer.OnPreparedListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		View.OnTouchListener, View.OnClickListener {

	/**
	 * Keeps the state passed to onCreate so onPrepared, which runs later, can read the saved
	 * "pos"; it is null on a fresh start.
	 */
	Bundle saveBundle;
	SeekBar seek;
	VideoView vv;
	/**
	 * onCreate dereferences this without a null check, so the intent must carry the clip.
	 */
	Clip currentClip = null; 
	
/**
 * Time labels get the light face and clip texts the regular face; each lookup is null-checked, so
 * a layout lacking one of these views is simply skipped.
 */
@SuppressWarnings("deprecation")
	private void SetCustomFonts()
	{
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		TextView currentTime = (TextView)findViewById(R.id.currentTime);
		if (currentTime != null)
			currentTime.setTypeface(tfLight);
		TextView allTime = (TextView)findViewById(R.id.allTime);
		if (allTime != null)
			allTime.setTypeface(tfLight);
		
		TextView clipDate = (TextView)findViewById(R.id.clipDate);
		if (clipDate!= null)
			clipDate.setTypeface(tf);
		TextView clipName= (TextView)findViewById(R.id.clipName);
		if (clipName!= null)
			clipName.setTypeface(tf);
		TextView clipDesk= (TextView)findViewById(R.id.clipDesk);
		if (clipDesk!= null)
			clipDesk.setTypeface(tf);
	}
	
	
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);

	        // Orientations other than landscape or portrait leave the action bar and window flags
	        // as they are.
	        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
	        {
	        	ActionBar actionBar = getSupportActionBar();
				actionBar.hide();	
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        }
	        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	        {
	        	ActionBar actionBar = getSupportActionBar();
				actionBar.show();	
	        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	        }
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer_layout);
		
		saveBundle = savedInstanceState;

		ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
		bar.setVisibility(View.VISIBLE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Read before any view is filled, because the date, title, description and video URI all
		// come from this clip.
		currentClip = (Clip) getIntent().getSerializableExtra("ChooseClip");
		
		TextView tvDate = (TextView)findViewById(R.id.clipDate);
		if (tvDate != null)
		{
				  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");     	    
			      Date dt = new Date();
					try {
						// On a ParseException the stack trace is printed and dt keeps the value
						// from new Date(), so the label shows the current date.
						dt = sdf.parse(currentClip.datetime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				  // Writes the full month name in the default locale.
				  SimpleDateFormat sdfOut = new SimpleDateFormat("dd MMMM yyyy");  
				  String dateText = sdfOut.format(dt);
				  tvDate.setText(dateText);
		}
		TextView tvName = (TextView)findViewById(R.id.clipName);
		if (tvName != null)
			tvName.setText(currentClip.title);
		TextView tvDesk = (TextView)findViewById(R.id.clipDesk);
		if (tvDesk!= null)
			tvDesk.setText(currentClip.desc);
		
		vv = (VideoView) findViewById(R.id.videoView1);
		vv.setOnPreparedListener(this);
		
		vv.setOnTouchListener(this);
		
		Uri uri = Uri.parse(currentClip.url);
		// A failure here is only shown as a short toast; the activity stays open.
		try {
			vv.setVideoURI(uri);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		ToggleButton btnPlay = (ToggleButton) findViewById(R.id.btnOnOff);
		btnPlay.setOnCheckedChangeListener(this);

		seek = (SeekBar) findViewById(R.id.seek);
		seek.setOnSeekBarChangeListener(this);

		Button btnPrev = (Button) findViewById(R.id.btnLeft);
		btnPrev.setOnClickListener(this);

		Button btnNext = (Button) findViewById(R.id.btnRight);
		btnNext.setOnClickListener(this);
		
		SetCustomFonts();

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
		// Removing the pending update ends the self-reposting chain, so it does not keep touching
		// the views after the activity is gone.
		mHandler.removeCallbacks(updateTimeTask);
	}


	/**
	 * The seek bar max is the duration in milliseconds, so progress values are positions that can
	 * go straight to seekTo. "pos" is only saved while playing, and Bundle.getInt gives 0 when it
	 * is absent, so a paused clip restarts from the beginning. A clip prepared again while the
	 * toggle shows paused stays paused.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The toggle starts unchecked, meaning playing, so playback starts unless the user paused
		// before preparation finished.
		if (!((ToggleButton) findViewById(R.id.btnOnOff)).isChecked())
			mp.start();
		seek.setMax(mp.getDuration());
		if (saveBundle == null) {
			seek.setProgress(0);
		} else {
			int currentPosition = saveBundle.getInt("pos");
			mp.seekTo(currentPosition);
			seek.setProgress(saveBundle.getInt("pos"));
		}

		// The length is split into h:mm:ss, e.g. 3,725,000 ms gives dur 3725, hours 1, minutes 62
		// - 60 = 2, seconds 3725 - 3600 - 120 = 5, shown as "1:02:05"; 95,000 ms gives "01:35".
		int dur = mp.getDuration() / 1000;
		int hours = dur / 3600;
		int minutes = (dur / 60) - (hours * 60);
		int seconds = dur - (hours * 3600) - (minutes * 60);
		String lengthStr = "";    
		if(hours>0)
			lengthStr = String.format("%d:%02d:%02d", hours,minutes,seconds);
		else
			lengthStr = String.format("%02d:%02d", minutes,seconds);		
		TextView tvAllTIme = (TextView) findViewById(R.id.allTime);
		tvAllTIme.setText(lengthStr);
		
		// Hides the loading spinner made visible in onCreate.
		ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);

		// Starts the self-repeating position updater, at most one chain of it, and the first hide
		// timer.
		mHandler.removeCallbacks(updateTimeTask);
		mHandler.postDelayed(updateTimeTask, 1000);
		mHideHandler.postDelayed(hideTimeTask, 3000);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The up arrow enabled in onCreate behaves like Back; every item reports handled by
		// returning true.
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
	        getSupportMenuInflater().inflate(R.menu.player_menu, menu);
	        return true;
	    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		VideoView vv = (VideoView) findViewById(R.id.videoView1);
		// Checked means paused and unchecked means playing; the same state decides in onPrepared
		// whether playback starts.
		if (isChecked) {
			if (vv != null)
				vv.pause();
		} else {
			if (vv != null)
				vv.start();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user seek; setProgress calls from updateTimeTask arrive with fromUser
		// false, so they do not feed back into seekTo.
		if (fromUser) {
			VideoView vv = (VideoView) findViewById(R.id.videoView1);
			vv.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The position is stored only while playing, so a paused clip is restored from 0.
		if (vv.isPlaying())
			outState.putInt("pos", vv.getCurrentPosition());
	}

	private Handler mHideHandler = new Handler();
	/**
	 * Hides the bottom bar, seek row and info panel; it is posted three seconds after preparation
	 * and again after each touch.
	 */
	private Runnable hideTimeTask = new Runnable() {
		@Override
		public void run() {
			RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
			if (rlBottom != null)
				rlBottom.setVisibility(View.INVISIBLE);
			RelativeLayout rlSeek = (RelativeLayout) findViewById(R.id.rlSeek);
			if (rlSeek != null)
				rlSeek.setVisibility(View.INVISIBLE);
			LinearLayout llVidInfo = (LinearLayout)  findViewById(R.id.videoInfo);
			if (llVidInfo != null)
				llVidInfo.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Clearing the pending hide first means only the latest touch's timer can hide the
		// controls.
		mHideHandler.removeCallbacks(hideTimeTask);

		RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		if (rlBottom != null)
			rlBottom.setVisibility(View.VISIBLE);
		RelativeLayout rlSeek = (RelativeLayout) findViewById(R.id.rlSeek);
		if (rlSeek != null)
			rlSeek.setVisibility(View.VISIBLE);
		LinearLayout llVidInfo = (LinearLayout)  findViewById(R.id.videoInfo);
		if (llVidInfo != null)
			llVidInfo.setVisibility(View.VISIBLE);

		
		mHideHandler.postDelayed(hideTimeTask, 3000);

		// Returning false leaves the event unconsumed, so other handling of the touch still runs.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Both jumps act only while playing and are skipped rather than clamped near an edge, e.g.
		// at 3000 ms, 3000 - 5000 is negative, so Left does nothing.
		if ((v.getId() == R.id.btnLeft) && vv.isPlaying()) {
			if (vv.getCurrentPosition() - 5000 >= 0) {
				int position = vv.getCurrentPosition() - 5000;
				vv.seekTo(position);
			}
		}

		if ((v.getId() == R.id.btnRight) && vv.isPlaying()) {
			if (vv.getCurrentPosition() + 5000 <= vv.getDuration()) {
				int position = vv.getCurrentPosition() + 5000;
				vv.seekTo(position);
			}

		}

	}
	
	private Handler mHandler = new Handler();
	/**
	 * Moves the seek bar to the current position and formats the elapsed time as in onPrepared,
	 * e.g. 61,000 ms gives "01:01"; it is first posted in onPrepared.
	 */
	private Runnable updateTimeTask = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			int currentPosition = vv.getCurrentPosition();
			seek.setProgress(currentPosition);
			
			int dur = currentPosition / 1000;
			int hours = dur / 3600;
			int minutes = (dur / 60) - (hours * 60);
			int seconds = dur - (hours * 3600) - (minutes * 60);
			String lengthStr = "";    
			if(hours>0)
				lengthStr = String.format("%d:%02d:%02d", hours,minutes,seconds);
			else
				lengthStr = String.format("%02d:%02d", minutes,seconds);
			
			
			TextView tvCurrentTime = (TextView) findViewById(R.id.currentTime);
			tvCurrentTime.setText(lengthStr);
			// Reposting itself each run keeps the update going once per second until onDestroy
			// removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

}
