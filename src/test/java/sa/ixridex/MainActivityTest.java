/*
 * Drives MainActivity under Robolectric against a local TestServer whose handler plays each remote
 * service: the download counter, current weather, and a rain forecast shaped per location. Each
 * test seeds the database through route, calls start to build the activity, and waits with until
 * or loaded while background requests finish. It then reads the screen through rows, graph, text
 * and the action bar's speed bar. The handler records each request in hits and reads the fields
 * counter and failing, so a test can change the answers before start.
 */
package sa.ixridex;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.models.ValueLinePoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import sa.ixridex.db.DatabaseHelper;
import sa.ixridex.model.Locatie;
import sa.ixridex.model.Route;

/** What the main screen does, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// Forecast: one shower (raw 141 = 0.83 mm) per location, at this 5-minute slot, by latitude tenth.
	static final int[] SHOWER = {5, 4, 10};
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file the tests edit before start to choose first-launch, counter and country
	 * behaviour.
	 */
	SharedPreferences prefs = app.getSharedPreferences("ixridex_preferences", 0);
	/**
	 * A copy-on-write list, so adds from the handler and reads by the test need no locking.
	 */
	List<String> hits = new CopyOnWriteArrayList<>();
	String counter = "{\"error\":false,\"downloader\":42}";
	boolean failing;
	TestServer server;
	MainActivity a;

	@Before
	public void setUp() throws Exception {
		shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		// Defaults for most tests: the help screen is not opened, and with a stored counter number
		// no request reaches the server, as the first test's empty hits shows.
		prefs.edit().putBoolean("first_launch", false).putInt("downloader", 99999).commit();
		server = new TestServer((m, u, body) -> {
			hits.add(u.getPath() + "?" + u.getQuery() + " " + body);
			if (u.getPath().equals("/v1/addme")) return counter;
			if (u.getPath().equals("/data/2.5/weather"))
				return "{\"wind\":{\"speed\":6,\"deg\":270},\"main\":{\"temp\":293.15,\"temp_min\":290,\"temp_max\":295}}";
			// Takes the value of the query's first parameter as the latitude.
			double lat = Double.parseDouble(u.getQuery().split("[=&]")[1]);
			if (lat >= 53) LockSupport.parkNanos(200_000_000); // route "Slow" is answered late
			// The latitude's first decimal picks the shower slot: 52.1 % 1 is about 0.1, which
			// rounds to 1, and SHOWER[1] is 4.
			int i = (int) Math.round((lat % 1) * 10);
			// Checked after the delay and slot lookup, so with failing set a rain request still
			// waits but gets null.
			if (!u.getPath().equals("/v1/rain") || failing) return null;
			String s = "";
			// 25 lines of rain and time, slots 0 to 24, so an arrival in slot 25 or later has no
			// value.
			for (int t = 0; t < 25; t++) s += (t == SHOWER[i] ? 141 : 0) + "|12:00\n";
			return s;
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Stores a route whose distance is the last entry of d, with bearing 90 and midpoint 51.5,4.5,
	 * plus one location per entry at latitude lat + i/10. route("Home", 52, 0, 3600, 9000) thus
	 * gives L0, L1 and L2 with shower slots 5, 4 and 10.
	 */
	void route(String name, int lat, int... d) {
		DatabaseHelper db = new DatabaseHelper(app);
		long id = db.createRoute(new Route(name, d[d.length - 1], "bicycling", 90, new LatLng(51.5, 4.5)));
		for (int i = 0; i < d.length; i++) db.createLocatie(new Locatie(0, i, "L" + i, new LatLng(lat + i / 10.0, 5), d[i]), id);
		db.close();
	}

	void start() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Let the first layout happen now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Polls for up to five seconds, running due main-looper tasks and sleeping 20 ms so other
	 * threads progress. It returns quietly on timeout, leaving the assertion that follows to fail.
	 */
	void until(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	void loaded() throws Exception {
		// Loaded means the list has rows and the progress bar is INVISIBLE again.
		until(() -> ((ViewGroup) v(R.id.lvLocaties)).getChildCount() > 0 && v(R.id.pbLoading).getVisibility() == View.INVISIBLE);
	}

	<T extends View> T v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/** Each row's name, rain and distance. */
	String rows() {
		ViewGroup list = v(R.id.lvLocaties);
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup r = (ViewGroup) list.getChildAt(i);
			// Reads children 0, 2 and 3 of each row, which are name, rain and distance, spaced
			// within a row and ending with a comma; child 1 holds the arrival time.
			for (int j : new int[] {0, 2, 3}) s += ((TextView) r.getChildAt(j)).getText() + (j == 3 ? "," : " ");
		}
		return s;
	}

	/** The 13 graph points, zeros as dots. */
	String graph() {
		String s = "";
		// Point k sums each location's rain at its arrival slot plus k, that is, for a departure k
		// slots later.
		for (ValueLinePoint p : ((ValueLineChart) v(R.id.weatherChart)).getDataSeries().get(0).getSeries())
			s += p.getValue() == 0 ? ". " : p.getValue() + " ";
		return s.trim();
	}

	SeekBar speed() {
		// The speed bar and its label, text1, live in the action bar's custom view.
		return a.getActionBar().getCustomView().findViewById(android.R.id.progress);
	}

	WebView page(ViewPager pager) {
		// The pager's first laid-out child wraps the WebView as its first child.
		return (WebView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void startWithoutRoutesOpensHelpOnceAndSendsScreenView() throws Exception {
		prefs.edit().remove("first_launch").commit();
		start();
		assertEquals(View.VISIBLE, v(R.id.tvEmpty).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.adMain).getVisibility());
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("MainActivity"));
		// No known position: no weather request, the dialog keeps its default text.
		v(R.id.tvTemp).performClick();
		assertEquals("No temperature data yet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A second start on the same preferences does not open the help screen again, and no
		// request at all has reached the server.
		start();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(hits.isEmpty());
	}

	@Test
	public void counterStoresNumberAndTurnsAdsOffFromNextStart() throws Exception {
		prefs.edit().remove("downloader").commit();
		start();
		until(() -> prefs.contains("downloader"));
		assertEquals(42, prefs.getInt("downloader", 0));
		// The counter call has no query string, and its body carries the deviceId and
		// superSecretKey fields.
		assertTrue(hits.get(0).matches("/v1/addme\\?null .*deviceId=n-.*") && hits.get(0).contains("superSecretKey=ixridex-key"));
		assertEquals(app.getString(R.string.congratulate_downloader, 42), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, v(R.id.adMain).getVisibility());
		// The number 42 turns ads off only at the next start, since the first screen still showed
		// them.
		start();
		assertEquals(View.GONE, v(R.id.adMain).getVisibility());
	}

	@Test
	public void rainAlongRouteIsSummedAndListed() throws Exception {
		route("Home", 52, 0, 3600, 9000);
		start();
		loaded();
		assertEquals("Home 9.0 km", text(R.id.tvRoute));
		assertEquals(View.INVISIBLE, v(R.id.pbLoading).getVisibility());
		// 25 km/h is 6 m/s: arrivals in slots 0, 2 and 5.
		assertEquals(". . 0.83 . . 1.67 . . . . . . .", graph());
		// The rows show a departure five slots on, the graph's highest point. L0 at slot 5 and L2
		// at slot 10 each meet a shower, while L1 at slot 7 does not.
		assertEquals("L0 0.83 mm 0.0 m,L1 0.0 mm 3.6 km,L2 0.83 mm 9.0 km,", rows());
	}

	@Test
	public void speedRecomputesIsStoredPerModeAndHides() throws Exception {
		route("Home", 52, 0, 3600, 9000);
		start();
		loaded();
		SeekBar sb = speed();
		// Progress 31 reads 36 km/h, which is 10 m/s. L1 arrives at 360 s (slot 1) and L2 at 900 s
		// (slot 3), so the showers at slots 4, 5 and 10 fall at points 3, 5 and 7.
		sb.setProgress(31);
		assertEquals("36 kmh", ((TextView) a.getActionBar().getCustomView().findViewById(android.R.id.text1)).getText());
		assertEquals(". . . 0.83 . 0.83 . 0.83 . . . . .", graph());
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		// Three seconds after the touch ends the bar hides; a tap on the label shows it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, sb.getVisibility());
		a.getActionBar().getCustomView().findViewById(android.R.id.text1).performClick();
		assertEquals(View.VISIBLE, sb.getVisibility());
		start();
		loaded();
		// The progress is kept across a restart for this route's bicycling mode.
		assertEquals(31, speed().getProgress());
	}

	@Test
	public void reverseCountsFromTheOtherEnd() throws Exception {
		route("Home", 52, 0, 3600, 9000);
		start();
		loaded();
		v(R.id.llLocatieOrder).performClick();
		// Reversed, distances count from L2. L1 at 5400 m arrives in slot 3 and L0 at 9000 m in
		// slot 5, so the showers fall at points 10, 1 and 0, and the rows match departure 0.
		assertEquals("L2 0.0 mm 0.0 m,L1 0.0 mm 5.4 km,L0 0.83 mm 9.0 km,", rows());
		assertEquals("0.83 0.83 . . . . . . . . 0.83 . .", graph());
		v(R.id.llLocatieOrder).performClick();
		// Toggling back restores forward order. At departure 0 none of L0 (slot 0), L1 (slot 2) or
		// L2 (slot 5) meets its shower.
		assertEquals("L0 0.0 mm 0.0 m,L1 0.0 mm 3.6 km,L2 0.0 mm 9.0 km,", rows());
	}

	@Test
	public void graphFocusListsALaterDeparture() throws Exception {
		route("Home", 52, 0, 3600, 9000);
		start();
		loaded();
		// Focusing point 2 means leaving 600 s later. L1 then arrives in slot 4 and meets its
		// shower, and its time cell shows the delay plus 600 s of riding.
		a.iOnPointFocusedListener.onPointFocused(2);
		assertEquals("L0 0.0 mm 0.0 m,L1 0.83 mm 3.6 km,L2 0.0 mm 9.0 km,", rows());
		TextView time = (TextView) ((ViewGroup) ((ViewGroup) v(R.id.lvLocaties)).getChildAt(1)).getChildAt(1);
		assertEquals(Utils.formatSeconds(a, 600 + 600), time.getText());
	}

	@Test
	public void windAndTemperatureForUserThenRoute() throws Exception {
		Location here = new Location("gps");
		here.setLatitude(50.5);
		here.setLongitude(4.5);
		// The user is at 50.5,4.5 and the route midpoint is 51.5,4.5, so two weather requests are
		// expected, one per place.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation("gps", here);
		route("Home", 52, 0, 3600, 9000);
		start();
		// Waits for the orange temperature colour as the sign that the weather has been shown.
		until(() -> ((TextView) v(R.id.tvTemp)).getCurrentTextColor() == a.getResources().getColor(R.color.orange));
		assertTrue(hits.contains("/data/2.5/weather?lat=50.5&lon=4.5 ") && hits.contains("/data/2.5/weather?lat=51.5&lon=4.5 "));
		assertEquals("W 4", text(R.id.tvWind));
		// The answer's 293.15 K is shown as 20.0°C.
		assertEquals("20.0°C", text(R.id.tvTemp));
		v(R.id.tvTemp).performClick();
		assertEquals("20.0°C: pleasant", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Route heads east (90) with wind from the west: tailwind; the way back: headwind.
		v(R.id.tvWind).performClick();
		assertEquals("Tailwind", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		v(R.id.llLocatieOrder).performClick();
		v(R.id.tvWind).performClick();
		assertEquals("Headwind", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void weatherMapsOfTheCountryRefreshWhileOpenAndBackCollapses() throws Exception {
		start();
		ViewPager pager = v(R.id.view_pager);
		until(() -> pager.getChildCount() > 0);
		// The default country gives four map pages, and the first loads the first URL for an empty
		// country.
		assertEquals(4, pager.getAdapter().getCount());
		WebView page = page(pager);
		assertEquals(Utils.getCountrySpecificWeatherMapUrls("")[0], shadowOf(page).getLastLoadedUrl());
		SlidingUpPanelLayout panel = v(R.id.sliding_layout);
		// The panel is expanded and moved by hand. Once it is open the refresh item is visible,
		// and refresh rebuilds the page view, which loads the first URL again.
		panel.expandPanel();
		slide(panel);
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_refresh).isVisible());
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		until(() -> page(pager) != page);
		assertEquals(Utils.getCountrySpecificWeatherMapUrls("")[0], shadowOf(page(pager)).getLastLoadedUrl());
		// Back with the panel open collapses it and shows no exit toast.
		a.onBackPressed();
		slide(panel);
		assertEquals("\u25B2 Weather maps", text(R.id.tvMeer));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Choosing Belgium changes the page titles at the next start.
		prefs.edit().putString("country", "Belgium [BE]").commit();
		start();
		assertEquals("Weer 15:00 (weeronline)", ((ViewPager) v(R.id.view_pager)).getAdapter().getPageTitle(0));
	}

	/** Robolectric does not draw: move the panel as drawing would. */
	void slide(SlidingUpPanelLayout panel) {
		// 100 frames of 16 ms give 1.6 s of looper time, each followed by a computeScroll step.
		for (int k = 0; k < 100; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			panel.computeScroll();
		}
	}

	@Test
	public void shareWritesTheForecastAsPng() throws Exception {
		route("Home", 52, 0, 3600, 9000);
		start();
		loaded();
		// Share sends a chooser whose inner intent streams a PNG, from a folder named IxriDex, as
		// wide as the rain forecast view.
		shadowOf(a).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		File png = new File(uri.getPath());
		assertEquals("IxriDex", png.getParentFile().getName());
		assertEquals(v(R.id.rlRainForcast).getWidth(), BitmapFactory.decodeFile(png.getPath()).getWidth());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		start();
		a.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// Three seconds on the first press has expired, so the next press only starts a new window
		// and the third exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadingEndsWithTheOnlyResultEvenAFailedOne() throws Exception {
		// With failing set every rain request returns null, yet loading still ends and the one row
		// shows a dash for rain.
		failing = true;
		route("Home", 52, 0);
		start();
		loaded();
		assertEquals(View.INVISIBLE, v(R.id.pbLoading).getVisibility());
		assertEquals("L0 - 0.0 m,", rows());
	}

	@Test
	public void slotsPastTheForecastAddNothingAndSpeedKeepsDirection() throws Exception {
		route("Home", 52, 0, 3600, 9000);
		start();
		loaded();
		speed().setProgress(0); // 5 km/h is 1 m/s: arrivals in slots 0, 12 and 30
		// Only L0's shower, at point 5, is reached. L1 arrives in slot 12, after its shower, and
		// L2 arrives in slot 30, beyond slot 24, so its row shows a dash.
		assertEquals(". . . . . 0.83 . . . . . . .", graph());
		assertEquals("L0 0.0 mm 0.0 m,L1 0.0 mm 3.6 km,L2 - 9.0 km,", rows());
		v(R.id.llLocatieOrder).performClick();
		// Progress 20 is 25 km/h again and the reversed order is kept, so the rows equal those of
		// the reverse test.
		speed().setProgress(20);
		assertEquals("L2 0.0 mm 0.0 m,L1 0.0 mm 5.4 km,L0 0.83 mm 9.0 km,", rows());
	}

	@Test
	public void onlyTheLastChoicesResultsEndLoading() throws Exception {
		route("Home", 52, 0, 3600, 9000);
		// Slow's latitudes share Home's tenths, so both routes give the same rows; only the title
		// tells which one was loaded. Each of Slow's requests is delayed 200 ms.
		route("Slow", 53, 0, 3600, 9000);
		start();
		loaded();
		a.onNavigationItemSelected(1, 1);
		a.onNavigationItemSelected(2, 2); // chosen while Home's answers are still on their way
		loaded();
		assertEquals("Slow 9.0 km", text(R.id.tvRoute));
		assertEquals("L0 0.83 mm 0.0 m,L1 0.0 mm 3.6 km,L2 0.83 mm 9.0 km,", rows());
	}

	@Test
	public void counterNumbersFrom10001KeepAdsAndErrorsStoreNothing() throws Exception {
		// Three counter answers: 10000 turns ads off and shows a toast, 10001 keeps ads and shows
		// no toast, and an error stores no number.
		for (String n : new String[] {"false,\"downloader\":10000", "false,\"downloader\":10001", "true"}) {
			// Clearing the file also drops first_launch and the stored number, so every start
			// calls the counter.
			prefs.edit().clear().commit();
			ShadowToast.reset();
			counter = "{\"error\":" + n + "}";
			start();
			until(() -> prefs.contains("downloader")); // an error: waits the full time
			assertEquals(n, n.endsWith("10000"), !prefs.getBoolean("ads", true));
			assertEquals(n, n.endsWith("10000"), ShadowToast.getTextOfLatestToast() != null);
			assertEquals(n, !n.equals("true"), prefs.contains("downloader"));
		}
	}
}
