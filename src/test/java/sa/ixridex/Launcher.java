/*
 * Runs the app once under Robolectric with native graphics and reports what a user would see. The
 * single test prepares permissions and a GPS fix, then builds MainActivity and pumps the main
 * looper for five seconds. After that it dumps the shown texts depth-first through printTexts and
 * renders the decor view into a PNG file.
 */
package sa.ixridex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the host's part only. Creates the app from the manifest, grants its
 * permissions, gives the device the last known location of the setting "location" ("lat,lng"),
 * sets up MainActivity, lets the background work finish, prints the visible texts and writes a
 * screenshot to the setting "screenshot". Not part of mvn test: run with -Pstart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// A value without a comma leaves latLng with one element, and reading latLng[1] then
		// fails.
		String[] latLng = System.getProperty("location", "52.0907,5.1214").split(",");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(Double.parseDouble(latLng[0]));
		location.setLongitude(Double.parseDouble(latLng[1]));
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Always runs the full five seconds. Each round runs the main-looper tasks due within the
		// next 20 ms of looper time, then sleeps 20 ms of real time so work on other threads can
		// post its results.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}

		View screen = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getSimpleName());
		printTexts(screen);
		// Only the most recent toast is reported, and a started activity is only peeked, so it
		// stays queued.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (shadowOf(app).peekNextStartedActivity() != null) {
			System.out.println("=== started on top: " + shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
		}
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String file = System.getProperty("screenshot", "target/ixridex-start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screenshot: " + file);
	}

	/**
	 * Walks the tree depth-first and prints non-empty TextView texts in child order. isShown is
	 * false when the view or any ancestor is not visible, so a hidden group hides its whole
	 * subtree.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
