/*
 * Runs the app under Robolectric the way a device would: it creates the launcher activity, shows
 * the splash that the launcher starts, clicks the start button and runs the resulting car list for
 * a while. The visible text of each screen is printed by walking its view tree, and the final
 * screen is drawn into a PNG file.
 */
package ua.com.zalvolin.autoplustv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import ua.com.zalvolin.stubs.CalendarProviderStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -Pstart test): launches the app as the device would, prints the texts of each
 * screen it shows and writes target/start-screen.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Registers a stub provider under the calendar authority, so calendar queries made while
		// the screens start are answered by the stub.
		Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
		// on a first start the launcher finishes in onCreate, so the device starts and resumes it no further
		Activity launcher = Robolectric.buildActivity(MyAutoActivity.class).create().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		print(splash);
		splash.findViewById(R.id.splashStart).performClick();
		Activity cars = Robolectric.buildActivity(MyAutoActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// Fifty rounds of 100 ms looper time advance about five seconds of main-thread time, and
		// the short real sleeps give background work time to post its results.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		print(cars);
		View root = cars.getWindow().getDecorView();
		// Uses the decor view's laid-out size, so the image has the dimensions measured during
		// setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Views that are invisible or gone are skipped together with all their children, and empty
		// texts are not printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
