/*
 * Tests TNSCounter by pointing the JVM HTTP proxy properties at a local socket, which records each
 * request line and answers with the current status. The counter singleton is reset through
 * reflection to act like a new process. Stored events are read through a second TNSDatabase opened
 * on the same file name. Retry timing is read from the next task scheduled on the paused main
 * looper and moved forward with idleFor.
 */
package ru.prinotix.tns;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ua.com.zalvolin.autoplustv.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** TNSCounter; the rule of retries with backoff and the drop. Sends go through a proxy to a local socket. */
@RunWith(RobolectricTestRunner.class)
public class TNSCounterTest {
	/**
	 * Written by the socket thread and read by the test thread, hence a copy-on-write list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Volatile so that a status set by the test is seen by the socket thread on its next reply.
	 */
	private volatile int status = 200;
	private ServerSocket server;
	private Context context;
	private TNSDatabase stored;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Opens the file the counter also uses, so stored events can be inspected from outside the
		// counter.
		stored = new TNSDatabase(context, "tnscounter_events.db");
		// Resets the singleton before each test, so no counter state carries over from the
		// previous test.
		restart();
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					String line = in.readLine();
					// Reads and discards headers up to the blank line, so only the request line is
					// recorded; the reply then closes the connection.
					while (!in.readLine().isEmpty()) {
					}
					requests.add(line);
					socket.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
				} catch (Exception ignore) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.close();
		// Logging is a static flag, so it is switched off here to keep one test's setting out of
		// the next test.
		TNSLog.logEnabled = false;
	}

	/** A new process: the singleton is created again. */
	private TNSCounter restart() throws Exception {
		Field instance = TNSCounter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes getInstance build a fresh counter.
		instance.set(null, null);
		return TNSCounter.getInstance();
	}

	private List<String> storedTmsecs() {
		List<String> tmsecs = new ArrayList<>();
		for (TNSEvent event : stored.getItems())
			tmsecs.add(event.getTmsec());
		return tmsecs;
	}

	private long retryDelay() {
		// Time until the next main-looper task; it is negative when no task is pending, which the
		// retry test uses to show that no retry remains.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	private TNSCounter started() {
		TNSCounter counter = TNSCounter.getInstance();
		counter.initialize(context);
		return counter;
	}

	@Test
	public void hitIsStoredThenSentAndDeleted() throws Exception {
		started().hit("ivengo", "1433142000");
		assertEquals("[1433142000]", storedTmsecs().toString());
		TestSupport.waitFor(() -> stored.getItems().isEmpty());
		assertEquals(1, requests.size());
		// The request line must contain the package name, the network name and the tmsec value,
		// followed by a trailing number.
		assertTrue(requests.get(0), requests.get(0).matches(
				"GET http://www\\.tns-counter\\.ru/V13a\\*\\*0\\*R>ua\\.com\\.zalvolin\\.autoplustv\\*ivengo/ru/UTF-8/tmsec=1433142000/\\d+ HTTP/1\\.1"));
	}

	@Test
	public void failedSendIsRetriedAfter30And60SecondsThenDropped() throws Exception {
		status = 500;
		started().hit("ivengo", "7");
		for (int i = 1; i <= 3; i++) {
			// Each round waits for either a scheduled retry or an empty store. The first failure
			// is retried after 30000 ms, the second after 60000 ms, and after the third failure
			// the event is deleted.
			TestSupport.waitFor(() -> retryDelay() > 0 || stored.getItems().isEmpty());
			assertEquals(i, requests.size());
			if (i == 3)
				break;
			assertEquals("[7]", storedTmsecs().toString());
			long delay = retryDelay();
			// Expects 30000 times the round number, within 50 ms.
			assertEquals(30000 * i, delay, 50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
		}
		assertTrue(stored.getItems().isEmpty());
		assertTrue(retryDelay() < 0);
	}

	@Test
	public void storedHitsAreSentAgainOldestFirstAfterRestart() throws Exception {
		status = 500;
		TNSCounter counter = started();
		counter.hit("ivengo", "1");
		counter.hit("ivengo", "2");
		TestSupport.waitFor(() -> requests.size() == 2);
		status = 200;
		// A fresh counter sends both stored events again in the order they were hit, so requests
		// three and four carry tmsec 1 and then 2.
		restart().initialize(context);
		TestSupport.waitFor(() -> stored.getItems().isEmpty());
		assertEquals(4, requests.size());
		assertTrue(requests.get(2).contains("tmsec=1/") && requests.get(3).contains("tmsec=2/"));
	}

	@Test
	public void dryRunDefaultNameAndLogging() throws Exception {
		TNSCounter counter = started();
		counter.setDryRun(true);
		try {
			// With no default network name set, the one-argument hit throws
			// IllegalArgumentException.
			counter.hit("5");
			fail("no default network name");
		} catch (IllegalArgumentException expected) {
		}
		counter.setDefaultAdNetworkName("ivengo");
		counter.hit("5");
		counter.setLoggingEnabled(true);
		counter.hit("6");
		counter.initialize(context);
		// In dry run neither hit is stored or sent. Only the hit made after logging was turned on
		// is logged, together with the notice about the repeated initialize.
		assertTrue(stored.getItems().isEmpty());
		assertTrue(requests.isEmpty());
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TNS Events"))
			logged.add(item.msg);
		assertEquals("[Sending tns event ivengo 6, TNSCounter.initialize(Context) is called but TNSCounter is already initialized]",
				logged.toString());
	}
}
