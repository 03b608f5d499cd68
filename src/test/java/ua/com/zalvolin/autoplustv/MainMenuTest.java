package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, the second launcher entry, and its buttons; the analytics session of a screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Before
	public void setUp() {
		TestSupport.device();
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ua.com.zalvolin.autoplustv");
		List<String> entries = new ArrayList<>();
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
			entries.add(entry.activityInfo.name);
		Collections.sort(entries);
		assertEquals("[ua.com.zalvolin.autoplustv.MainActivity, ua.com.zalvolin.autoplustv.MyAutoActivity]", entries.toString());
		launcher.setClassName("ua.com.zalvolin.autoplustv", entries.get(0));
		Activity menu = Robolectric.buildActivity(Class.forName(entries.get(0)).asSubclass(Activity.class), launcher).setup().get();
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
