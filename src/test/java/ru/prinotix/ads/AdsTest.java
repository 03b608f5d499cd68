/*
 * Exercises the ads library under Robolectric with an activity that hosts a 320x50 MRAID banner on
 * an xhdpi screen. The tests read device ids on a worker thread, parse VAST wrappers and open
 * further documents from a local HTTP server, and run MRAID commands through helpers that turn
 * alternating strings into NameValuePair lists. Results are checked through the banner's layout
 * size, started intents, dialogs, toasts and messages logged under the library's tag. The server
 * is created lazily by serve and stopped after each test.
 */
package ru.prinotix.ads;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.prinotix.ads.mraid.Command;
import ru.prinotix.ads.mraid.CommandResult;
import ru.prinotix.ads.vast.VASTAd;
import ru.prinotix.ads.vast.Wrapper;
import ua.com.zalvolin.autoplustv.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** UDID, the VAST wrapper, the MRAID commands; the rule of VAST/MRAID parsing and command results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdsTest {
	private Activity activity;
	private MraidBannerAdView banner;
	/**
	 * Created on first use by serve and shared by every path it registers; tearDown stops it, so
	 * each test starts without one.
	 */
	private HttpServer server;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		banner = new MraidBannerAdView(activity);
		// These are pixel sizes. Command properties are doubled at xhdpi density before they reach
		// the layout, as the expected 600x500 for a 300x250 expand shows.
		root.addView(banner, new FrameLayout.LayoutParams(320, 50));
		activity.setContentView(root);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	private String serve(String path, int code, byte[] body) throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port, and the returned URL reads the actual
			// port back.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.start();
		}
		// Each path gets its own handler that sends the given status and body length, so a 404
		// with an empty body is still a complete response.
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private CommandResult run(Command command, String... params) throws Exception {
		List<NameValuePair> list = new ArrayList<>();
		for (int i = 0; i < params.length; i += 2)
			list.add(new BasicNameValuePair(params[i], params[i + 1]));
		return command.execute(banner, list);
	}

	private void ok(Command command, String... params) throws Exception {
		CommandResult result = run(command, params);
		assertTrue(result.success);
		assertNull(result.error);
	}

	/**
	 * Joins success and error into one string, for example "false Calendar events are not
	 * available on this device", so failures can be compared in a single assertion.
	 */
	private String result(Command command, String... params) throws Exception {
		CommandResult result = run(command, params);
		return result.success + " " + result.error;
	}

	private String size() {
		ViewGroup.LayoutParams params = banner.getLayoutParams();
		// Joins width, height and translation, for example "400x200 20.0,-10.0" after a resize.
		return params.width + "x" + params.height + " " + banner.getTranslationX() + "," + banner.getTranslationY();
	}

	@Test
	public void udidIdsOffTheMainThread() throws Exception {
		AdsManager.getInstance().initialize(activity);
		Object[] ids = new Object[3];
		// The ids are read off the main thread. The test then expects no advertising id, a
		// 40-character lowercase hex id, bestId equal to that id, and the same value stored in the
		// INSTALLATION file.
		Thread thread = new Thread(() -> {
			ids[0] = UDID.advertisingId();
			ids[1] = UDID.bestId();
			ids[2] = UDID.id();
		});
		thread.start();
		thread.join();
		assertNull(ids[0]);
		assertTrue(((String) ids[2]).matches("[0-9a-f]{40}"));
		assertEquals(ids[2], ids[1]);
		assertEquals(ids[2], new String(Files.readAllBytes(new File(activity.getFilesDir(), "INSTALLATION").toPath())));
	}

	/**
	 * %s fills the first ad's id; a second ad follows so the assertions can show that the first
	 * one is the one kept.
	 */
	private static final String VAST = "<VAST version=\"2.0\"><Ad id=\"%s\"><InLine><AdSystem>x</AdSystem></InLine></Ad>"
			+ "<Ad id=\"second\"><InLine/></Ad></VAST>";

	private static Wrapper wrapper(String children) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<Wrapper>" + children + "</Wrapper>"));
		// Moves the parser onto the Wrapper start tag, where fromXml begins reading.
		parser.nextTag();
		return Wrapper.fromXml(parser);
	}

	@Test
	public void wrapperFromXmlAndOpen() throws Exception {
		String served = "<VAST><Ad id=\"served\"><Wrapper><AdSystem>Реклама</AdSystem><VASTAdTagURI>http://next</VASTAdTagURI></Wrapper></Ad></VAST>";
		String url = serve("/vast", 200, served.getBytes("UTF-8"));
		// The tag URI is padded with spaces but the expected nextVastUrl has none, so it is
		// trimmed. The blank complete tracker is dropped, and the unknown event keeps its URL with
		// a null event.
		Wrapper wrapper = wrapper("<AdSystem>x</AdSystem><VASTAdTagURI> " + url + " </VASTAdTagURI>"
				+ "<Impression>http://i/1</Impression><Creatives><Creative><Linear><Duration>00:00:10</Duration>"
				+ "<TrackingEvents><Tracking event=\"firstQuartile\">http://t/q1</Tracking><Tracking event=\"complete\"> </Tracking>"
				+ "<Tracking event=\"unknown\">http://t/u</Tracking></TrackingEvents><VideoClicks><ClickThrough>http://c/go</ClickThrough>"
				+ "<ClickTracking>http://c/t</ClickTracking></VideoClicks></Linear></Creative><Creative/></Creatives>"
				+ "<Extensions><Extension><Tracking event=\"mraidExpand\">http://t/x</Tracking></Extension></Extensions>");
		assertEquals("Wrapper [impression=[http://i/1], nextVastUrl=" + url + ", clicks=VideoClick [clickThrough=http://c/go, "
				+ "clickTracking=[http://c/t]], trackingEvents=[TrackingEvent [event=FIRST_QUARTILE, url=http://t/q1], "
				+ "TrackingEvent [event=null, url=http://t/u], TrackingEvent [event=MRAID_EXPAND, url=http://t/x]]]", wrapper.toString());
		assertNull(wrapper.getAd());

		String given = String.format(VAST, "given");
		// Opening with a string returns that string unchanged and keeps the first ad of the
		// document as an inline ad.
		assertEquals(given, wrapper.open(given));
		VASTAd ad = wrapper.getAd();
		assertEquals("given true null", ad.getId() + " " + ad.isInLine() + " " + ad.getWrapper());

		// Opening with no argument fetches nextVastUrl from the local server and replaces the ad
		// with the served one, which is itself a wrapper.
		assertEquals(served, wrapper.open());
		assertEquals("served http://next", wrapper.getAd().getId() + " " + wrapper.getAd().getWrapper().getNextVastUrl());
	}

	private List<String> mraidEvents() {
		List<String> events = new ArrayList<>();
		// substring(12) removes "MRAID event" and the space after it, leaving the event name.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Prinotix Ads"))
			if (item.msg.startsWith("MRAID event"))
				events.add(item.msg.substring(12));
		return events;
	}

	@Test
	public void mraidCommandsActOnTheBanner() throws Exception {
		ok(Command.SETEXPANDPROPERTIES, "expandProperties", "{\"width\":300,\"height\":250,\"useCustomClose\":true}");
		ok(Command.EXPAND, "URL", "http://ad/expanded");
		// A 300x250 expand becomes 600x500 at density 2, with no translation.
		assertEquals("600x500 0.0,0.0", size());
		assertEquals("http://ad/expanded", shadowOf(banner).getLastLoadedUrl());
		ok(Command.SETORIENTATIONPROPERTIES, "orientationProperties", "{\"forceOrientation\":\"landscape\"}");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ok(Command.USECUSTOMCLOSE, "shouldUseCustomClose", "false");
		ok(Command.CLOSE);
		assertEquals("320x50 0.0,0.0", size());
		// Closing from the expanded state restores 320x50 and clears the forced orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

		ok(Command.SETRESIZEPROPERTIES, "resizeProperties", "{\"width\":200,\"height\":100,\"offsetX\":10,\"offsetY\":-5}");
		ok(Command.RESIZE);
		// A 200x100 resize at offset 10,-5 becomes 400x200 with translation 20,-10, every value
		// doubled.
		assertEquals("400x200 20.0,-10.0", size());
		ok(Command.CLOSE);
		assertEquals("320x50 0.0,0.0", size());
		// A second close, made from the default state, hides the banner instead of resizing it.
		ok(Command.CLOSE);
		assertEquals(View.GONE, banner.getVisibility());

		ok(Command.OPEN, "url", "http://ad/site");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://ad/site", intent.getAction() + " " + intent.getDataString());

		Intent insert = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
		ResolveInfo calendarApp = new ResolveInfo();
		calendarApp.activityInfo = new ActivityInfo();
		calendarApp.activityInfo.packageName = "calendar";
		calendarApp.activityInfo.name = "calendar.Edit";
		// Registers a handler for calendar inserts; the failure test later runs without one and
		// gets a failed result.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(insert, calendarApp);
		ok(Command.CREATECALENDAREVENT, "summary", "ТО", "location", "Сервис", "start", "2015-06-01T10:00+0300", "status", "x");
		intent = shadowOf(activity).getNextStartedActivity();
		// The start text with its +0300 offset becomes epoch milliseconds, and the unrecognised
		// status value does not stop the event from being created.
		assertEquals("ТО Сервис 1433142000000", intent.getStringExtra(CalendarContract.Events.TITLE) + " "
				+ intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION) + " "
				+ intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ok(Command.STOREPICTURE, "uri", serve("/gone.png", 404, new byte[0]));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Сохранить изображение?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until two toasts have been shown, the latest one reporting the failure caused by
		// the 404 response.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Не удалось сохранить изображение", ShadowToast.getTextOfLatestToast());

		ok(Command.PLAYVIDEO, "uri", "http://ad/clip.mp4");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullscreenVideoActivity.class.getName() + " http://ad/clip.mp4",
				intent.getComponent().getClassName() + " " + intent.getStringExtra("url"));
		// One event is logged per command that acts for the ad; property setters, useCustomClose
		// and close log none.
		assertEquals("[MRAID_EXPAND, MRAID_RESIZE, MRAID_OPEN, MRAID_CREATE_CALENDAR_EVENT, MRAID_STORE_PICTURE, MRAID_PLAY_VIDEO]",
				mraidEvents().toString());
	}

	private static String error(Callable<?> call) {
		try {
			call.call();
			return "no error";
		} catch (Exception e) {
			return e.getClass().getSimpleName() + ": " + e.getMessage();
		}
	}

	@Test
	public void parseErrorsAndFailedResults() throws Exception {
		// RESIZE without resize properties throws instead of returning a failed result, and
		// malformed JSON surfaces as a JSONException.
		assertEquals("IllegalStateException: Resize properties are not set", error(() -> run(Command.RESIZE)));
		assertTrue(error(() -> run(Command.SETRESIZEPROPERTIES, "resizeProperties", "{width:")).startsWith("JSONException"));
		ok(Command.SETEXPANDPROPERTIES, "expandProperties", "{}");
		ok(Command.EXPAND);
		// Empty expand properties leave width and height at -1, reported as -1x-1.
		assertEquals("-1x-1 0.0,0.0", size());
		// Without a calendar handler or storage permission, these commands return success false
		// with a message instead of throwing; even with the permission, an empty uri fails.
		assertEquals("false Calendar events are not available on this device", result(Command.CREATECALENDAREVENT, "summary", "ТО"));
		assertEquals("false Storing images is not supported on this device", result(Command.STOREPICTURE, "uri", "http://ad/a.png"));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals("false Cannot add image with empty uri", result(Command.STOREPICTURE, "uri", ""));
		// Only the expand logged an event, so the failed commands logged nothing.
		assertEquals("[MRAID_EXPAND]", mraidEvents().toString());

		Wrapper wrapper = wrapper("");
		// Loads a first ad so the test can show that later failures do not replace it.
		wrapper.open(String.format(VAST, "first"));
		String url = serve("/missing", 404, new byte[0]);
		List<String> errors = new ArrayList<>();
		// A VAST with no Ad, an unterminated document and a non-VAST root each throw
		// InvalidVASTException.
		for (String xml : new String[] { "<VAST version=\"2.0\"/>", "<VAST><Ad id=\"1\"><InLine>", "<VMAP><Ad id=\"1\"/></VMAP>" })
			errors.add(error(() -> wrapper.open(xml)));
		// A wrapper without a VASTAdTagURI fails with url null, and a 404 fails with the requested
		// URL in the message.
		errors.add(error(wrapper::open));
		errors.add(error(wrapper("<VASTAdTagURI>" + url + "</VASTAdTagURI>")::open));
		assertEquals("[InvalidVASTException: No ad in VAST document, InvalidVASTException: Cannot parse VAST document, "
				+ "InvalidVASTException: Cannot parse VAST document, InvalidVASTException: Cannot open VAST wrapper on url null, "
				+ "InvalidVASTException: Cannot open VAST wrapper on url " + url + "]", errors.toString());
		assertEquals("first", wrapper.getAd().getId());
	}
}
