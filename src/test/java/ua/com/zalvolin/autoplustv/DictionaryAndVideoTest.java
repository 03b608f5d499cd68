/*
 * Robolectric tests that drive the home screen into the fines dictionary, the clip list and the
 * video player. Each test starts from a home activity built in setUp, and open clicks one of its
 * rows and takes the activity that click started. The dictionary test reads adapter rows through
 * rows, which joins the row count and each row's text into one comparable line. The clip test
 * waits with TestSupport.waitFor for work that finishes in the background. The player test hands a
 * prepared ShadowMediaPlayer to the VideoView's listener, then advances the main looper clock to
 * check the timed updates and the controls that hide themselves.
 */
package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import ua.com.zalvolin.autoplus.servicedata.Clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.com.zalvolin.autoplustv.FinesCheckTest.text;

/** The fines dictionary and its search, the clip list and the player. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryAndVideoTest {
	/**
	 * Built fresh before each test; the clip test reads its videoCount label, which is expected to
	 * drop once a clip has been opened.
	 */
	private MyAutoActivity home;

	@Before
	public void setUp() {
		TestSupport.device();
		// setup() takes the activity through create, start and resume, so its views and lists are
		// ready before any test touches them.
		home = Robolectric.buildActivity(MyAutoActivity.class).setup().get();
	}

	/**
	 * Clicks the home-screen view with this id and returns, cast to type, the activity that
	 * TestSupport.next takes from home; the click has to start that activity.
	 */
	private <T extends Activity> T open(int row, Class<T> type) {
		home.findViewById(row).performClick();
		return TestSupport.next(home, type);
	}

	/** The list's row count and the given view's text in each row. */
	private static String rows(ListView lv, int id) {
		// The count comes first, then " | " and one row's text for each row, so a search with one
		// match on 12.18 gives "1 | 12.18". Each row is inflated fresh with getView(i, null, lv),
		// so no recycled view is read.
		StringBuilder b = new StringBuilder().append(lv.getAdapter().getCount());
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			b.append(" | ").append(text(lv.getAdapter().getView(i, null, lv), id));
		return b.toString();
	}

	/** The preview's bitmap width: 1 for the placeholder, more for a loaded preview. */
	private static int width(ImageView v) {
		// Assumes the ImageView holds a BitmapDrawable; the tests wait for a width above 1 to know
		// the loaded preview has replaced the placeholder.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void dictionaryListsArticlesAndFindsAWordInAnyCase() {
		FinesDictionary dict = open(R.id.dictionary, FinesDictionary.class);
		ListView lv = (ListView) dict.findViewById(R.id.dictList);
		// All eleven articles are listed while the search box is empty.
		assertEquals(11, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("12.1 ч.1", text(first, R.id.dictParagraph));
		assertTrue(text(first, R.id.dictText).startsWith("Управление транспортным средством"));
		EditText search = (EditText) dict.findViewById(R.id.dictSearch);
		// The lower-case and upper-case forms must both leave the single article 12.18, so the
		// filter ignores case; the word itself serves as the assertion message.
		for (String word : new String[] { "невыпол", "НЕВЫПОЛ" }) {
			search.setText(word);
			assertEquals(word, "1 | 12.18", rows(lv, R.id.dictParagraph));
		}
		// After filtering, row 0 is 12.18, and its fee line is what gets checked.
		assertEquals("Штраф: 1500 – 2500 р.", text(lv.getAdapter().getView(0, null, lv), R.id.dictFee));
		search.setText("СКОРОСТИ");
		assertEquals("3 | 12.9 ч.2 | 12.9 ч.3 | 12.9 ч.4", rows(lv, R.id.dictParagraph));
		// Clearing the search brings back the full list of 11.
		search.setText("");
		assertEquals(11, lv.getAdapter().getCount());
	}

	@Test
	public void clipListShowsPreviewsAndAnOpenedClipCountsAsSeen() throws Exception {
		// The count is filled in the background, so the test waits until it shows 4 before going
		// on.
		TestSupport.waitFor(() -> text(home, R.id.videoCount).equals("4"));
		assertEquals("4", text(home, R.id.videoCount));
		VideoListActivity list = open(R.id.my_journal_item, VideoListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.clipList);
		// The list has no adapter until the clips have loaded, so the rows are read only after one
		// is set.
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals("4 | Как проверить штрафы | Замена масла своими руками | Сезонная смена шин | ОСАГО и КАСКО",
				rows(lv, R.id.clipName));
		View row = lv.getAdapter().getView(0, null, lv);
		ImageView preview = (ImageView) row.findViewById(R.id.clipPreview);
		// The preview loads in the background; a width above 1 means the placeholder has been
		// replaced.
		TestSupport.waitFor(() -> width(preview) > 1);
		assertTrue(width(preview) > 1);

		// The same row is clicked twice. The result must still be a player with that clip's title
		// and a single stored row for clip 1.
		for (int i = 0; i < 2; i++)
			lv.performItemClick(row, 0, 0);
		VideoPlayerActivity player = TestSupport.next(list, VideoPlayerActivity.class);
		assertEquals("Как проверить штрафы", text(player, R.id.clipName));
		// Only one seen record exists for clip 1, despite the double click.
		assertEquals(1, TestSupport.db().GetVideoById(1).size());
		// A new home screen must count one clip fewer, 3, once clip 1 has been seen.
		MyAutoActivity again = Robolectric.buildActivity(MyAutoActivity.class).setup().get();
		TestSupport.waitFor(() -> text(again, R.id.videoCount).equals("3"));
		assertEquals("3", text(again, R.id.videoCount));
	}

	@Test
	public void playerPlaysPausesSeeksAndHidesItsControls() throws Exception {
		// The clip is built by hand and passed as the ChooseClip extra, the same way the list
		// passes it.
		Clip clip = new Clip();
		clip.url = "http://127.0.0.1:8089/video/files/1.mp4";
		clip.title = "Как проверить штрафы";
		clip.datetime = "2015-06-01 10:30:00";
		ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(home, VideoPlayerActivity.class).putExtra("ChooseClip", clip)).setup();
		VideoPlayerActivity p = screen.get();
		VideoView vv = (VideoView) p.findViewById(R.id.videoView1);
		ShadowVideoView video = shadowOf(vv);
		// The player hands the clip's url to the VideoView unchanged.
		assertEquals(clip.url, video.getVideoURIString());

		// ShadowMediaPlayer needs media info registered for the data source before prepare. The
		// 65000 ms length set here drives every timing check below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.url), new ShadowMediaPlayer.MediaInfo(65000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(clip.url);
		mp.prepare();
		video.setDuration(65000);
		// The VideoView's prepared listener is called directly with mp. The player must then start
		// playback, show 65000 ms as 01:05 and hide the progress spinner.
		video.getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isPlaying());
		assertEquals("01:05", text(p, R.id.allTime));
		assertEquals(View.INVISIBLE, p.findViewById(R.id.progressBar1).getVisibility());

		SeekBar seek = (SeekBar) p.findViewById(R.id.seek);
		// The seek bar's maximum equals the duration in milliseconds.
		assertEquals(65000, seek.getMax());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		View play = p.findViewById(R.id.btnOnOff), back = p.findViewById(R.id.btnLeft), ahead = p.findViewById(R.id.btnRight);
		// The skip buttons step 5000 ms. While paused, the drag to 20000 sets the position and
		// ahead leaves it at 20000. Once playing again, back gives 15000 and two ahead presses
		// give 25000.
		play.performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		drag.onProgressChanged(seek, 20000, true);
		ahead.performClick();
		assertEquals(20000, vv.getCurrentPosition());
		play.performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		back.performClick();
		assertEquals(15000, vv.getCurrentPosition());
		ahead.performClick();
		ahead.performClick();
		assertEquals(25000, vv.getCurrentPosition());
		// A step that would pass an end is not taken. From 62000, ahead would reach 67000, which
		// is past 65000, so the position stays 62000. From 3000, back would go below 0, so the
		// position stays 3000.
		drag.onProgressChanged(seek, 62000, true);
		ahead.performClick();
		assertEquals(62000, vv.getCurrentPosition());
		drag.onProgressChanged(seek, 3000, true);
		back.performClick();
		assertEquals(3000, vv.getCurrentPosition());

		// After 3 s of main-looper time, the time label and the seek bar have caught up to 3000 ms
		// and all three control groups are hidden.
		int[] controls = { R.id.rlBottom, R.id.rlSeek, R.id.videoInfo };
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", text(p, R.id.currentTime));
		assertEquals(3000, seek.getProgress());
		for (int id : controls)
			assertEquals(View.INVISIBLE, p.findViewById(id).getVisibility());
		// Any touch down on the video shows all three groups again, and another 3 s hides them.
		vv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		for (int id : controls)
			assertEquals(View.VISIBLE, p.findViewById(id).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, p.findViewById(R.id.rlBottom).getVisibility());

		// Prepared again, as after a return from the background, while the toggle shows paused.
		play.performClick();
		MediaPlayer again = new MediaPlayer();
		again.setDataSource(clip.url);
		again.prepare();
		video.getOnPreparedListener().onPrepared(again);
		// The toggle was left in the paused state, so the newly prepared player must not be
		// started.
		assertFalse(again.isPlaying());
		// After destroy, a seek to 9000 followed by 2 s of idle must not refresh the time label,
		// which keeps 00:03; the timed updates end with the activity.
		screen.pause().stop().destroy();
		vv.seekTo(9000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:03", text(p, R.id.currentTime));
	}
}
