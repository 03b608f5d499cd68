package ua.com.zalvolin.autoplustv;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the main menu's buttons; job 18: the analytics session of a screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Before
	public void setUp() {
		TestSupport.device();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.videoButton, R.id.fineButton, R.id.myButton, R.id.balanceButton, R.id.insButton, R.id.newInsButton };
		List<String> opened = new ArrayList<>();
		for (int id : buttons) {
			menu.findViewById(id).performClick();
			opened.add(shadowOf(menu).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals("[.VideoListActivity, .FineActivity, .MyAutoActivity, .BalanceActivity, .InsuranceActivity, .NewInsurance]",
				opened.toString());
	}

	@Test
	public void screenStartAndStopLogTheSession() {
		Robolectric.buildActivity(FinesDictionary.class).setup().stop();
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			logged.add(item.msg);
		assertEquals("[session start: FinesDictionary, session end: FinesDictionary]", logged.toString());
	}
}
