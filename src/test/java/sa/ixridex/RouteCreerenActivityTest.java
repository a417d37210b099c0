/*
 * Tests route creation and editing in RouteCreerenActivity against a TestServer whose handler
 * returns the static answer and stores the request's host, path and query in query. ok builds a
 * directions answer from coordinate pairs. save fills the form, presses save and polls until the
 * activity finishes or a new toast appears. The tests then read the stored routes and locations
 * through DatabaseHelper.
 */
package sa.ixridex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import sa.ixridex.db.DatabaseHelper;
import sa.ixridex.model.Locatie;
import sa.ixridex.model.Route;

@RunWith(RobolectricTestRunner.class)
public class RouteCreerenActivityTest {

	/**
	 * Static, so the handler lambda and the helpers share them; each test sets answer before save.
	 */
	static String answer, query;
	TestServer server;

	@Before
	public void start() throws Exception {
		server = new TestServer((m, uri, b) -> {
			query = uri.getHost() + uri.getPath() + "?" + uri.getQuery();
			return answer;
		});
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The first pair is the leg's start, and each later pair becomes a step whose instruction is
	 * Go <b>n</b>, with n counting from 1. ok(52, 5, 52.0045, 5, 52.009, 5) gives steps Go 1 and
	 * Go 2.
	 */
	static String ok(double... p) {
		String s = "";
		for (int i = 2; i < p.length; i += 2) {
			s += (i > 2 ? "," : "") + "{\"end_location\":" + ll(p[i], p[i + 1]) + ",\"html_instructions\":\"Go <b>" + i / 2 + "</b>\"}";
		}
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"start_location\":" + ll(p[0], p[1]) + ",\"steps\":[" + s + "]}]}]}";
	}

	static String ll(double lat, double lng) {
		return "{\"lat\":" + lat + ",\"lng\":" + lng + "}";
	}

	/** Fills the fields, saves and waits for the route to be stored or a message; returns the message. */
	static String save(RouteCreerenActivity a, String name, String start, String dest, int mode) throws Exception {
		((EditText) a.findViewById(R.id.etRouteName)).setText(name);
		((EditText) a.findViewById(R.id.etStart)).setText(start);
		((EditText) a.findViewById(R.id.etDestination)).setText(dest);
		((Spinner) a.findViewById(R.id.spMode)).setSelection(mode);
		// Counting toasts before the click lets the loop notice a new one even if its text equals
		// the previous one.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.btnSave).performClick();
		for (long end = System.currentTimeMillis() + 5000; !a.isFinishing() && ShadowToast.shownToastCount() == toasts
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// null means success, since a successful save finishes the activity.
		return a.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	static String text(RouteCreerenActivity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void createsEditsAndRefusesRoutes() throws Exception {
		RouteCreerenActivity a = Robolectric.buildActivity(RouteCreerenActivity.class).setup().get();
		DatabaseHelper db = new DatabaseHelper(a);
		answer = ok(52, 5, 52.0045, 5, 52.009, 5);
		// A name of only a space counts as empty.
		assertEquals(a.getString(R.string.route_name_empty), save(a, " ", "52,5", "52.009,5", 1));
		assertEquals(a.getString(R.string.route_outside_coverage), save(a, "Home", "52,5", "48.85,2.35", 1));
		answer = "{\"status\":\"NOT_FOUND\"}";
		assertEquals(a.getString(R.string.route_status_not_found), save(a, "Home", "52,5", "somewhere", 1));
		// None of the refused saves stored a route.
		assertEquals(0, db.getRouteCount());

		answer = ok(52, 5, 52.0045, 5, 52.009, 5);
		assertNull(save(a, "Home", "52,5", "52.009,5", 1));
		// Spinner position 1 sends mode=bicycling, and origin and destination pass as typed.
		assertEquals("maps.googleapis.com/maps/api/directions/json?origin=52,5&destination=52.009,5&mode=bicycling", query);
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(MainActivity.LOAD_CREATED_ROUTE, false));
		Route home = db.getAllRoutes().get(0);
		assertEquals("Home", home.getName());
		assertEquals("bicycling", home.getMode());
		// 0.009 degrees of latitude is about 1000 m heading north, bearing 0. The step at 52.0045
		// lies halfway, at 500 m.
		assertEquals(1000, home.getDistance(), 3);
		assertEquals(0, home.getBearing(), 0.1);
		assertEquals(52.0045, home.getMidPoint().latitude, 1e-4);
		List<Locatie> l = db.getAllLocatiesByRoute(home);
		assertEquals(3, l.size());
		// The first location takes the typed start, and the others take the step instructions
		// without the HTML tags.
		assertEquals("52,5 Go 1 Go 2", l.get(0).getName() + " " + l.get(1).getName() + " " + l.get(2).getName());
		assertEquals(2, l.get(2).getPositionOnRoute());
		assertEquals(500, l.get(1).getDistance(), 2);
		assertEquals(1000, l.get(2).getDistance(), 2);

		a = Robolectric.buildActivity(RouteCreerenActivity.class).setup().get();
		// A new screen that uses an existing name is refused.
		assertEquals(a.getString(R.string.route_name_taken), save(a, "Home", "52,5", "52.009,5", 1));
		answer = ok(52.1, 5, 52.1, 5.01);
		assertNull(save(a, "Work", "52.1,5", "52.1,5.01", 0));

		a = Robolectric.buildActivity(RouteCreerenActivity.class, new android.content.Intent()
				.putExtra(RouteCreerenActivity.HAS_ROUTE, true).putExtra(RouteCreerenActivity.ROUTE, home)).setup().get();
		// Opened to edit, the form shows the stored start and end as latitude,longitude together
		// with the stored mode.
		assertEquals("Home 52.0,5.0 52.009,5.0 1", text(a, R.id.etRouteName) + " " + text(a, R.id.etStart) + " "
				+ text(a, R.id.etDestination) + " " + ((Spinner) a.findViewById(R.id.spMode)).getSelectedItemPosition());
		answer = ok(52, 5, 52, 5.0146);
		// 0.0146 degrees of longitude at latitude 52 is about 1 km due east, bearing 90; position
		// 2 is walking. Afterwards Home has two locations and there are four in all, so its three
		// old ones are gone.
		assertNull(save(a, "Home", "52,5", "52,5.0146", 2));
		List<Route> routes = db.getAllRoutes();
		assertEquals("Work", routes.get(0).getName());
		assertEquals("Home", routes.get(1).getName());
		assertEquals("walking", routes.get(1).getMode());
		assertEquals(90, routes.get(1).getBearing(), 0.1);
		assertEquals(2, db.getAllLocatiesByRoute(routes.get(1)).size());
		assertEquals(4, db.getLocatieCount());

		// Links Work's first location to route id 0, then moves the link to Home, which then lists
		// three locations.
		long link = db.createLocatieRoute(db.getAllLocatiesByRoute(routes.get(0)).get(0).getId(), 0);
		assertEquals(1, db.updateLocatieRoute(link, routes.get(1).getId()));
		assertEquals(3, db.getAllLocatiesByRoute(routes.get(1)).size());
	}

	@Test
	public void coverageIsTheNetherlandsOnly() {
		assertFalse(Utils.isOutsideCoverage(new LatLng(52.37, 4.89)));
		assertFalse(Utils.isOutsideCoverage(new LatLng(50.85, 5.69)));
		assertTrue(Utils.isOutsideCoverage(new LatLng(48.85, 2.35)));
		assertTrue(Utils.isOutsideCoverage(new LatLng(52.52, 13.4)));
		assertTrue(Utils.isOutsideCoverage(new LatLng(-33.9, 151.2)));
	}

	@Test
	public void everyAnswerOtherThanOkGivesItsMessage() throws Exception {
		RouteCreerenActivity a = Robolectric.buildActivity(RouteCreerenActivity.class).setup().get();
		// A null answer and a non-JSON one both give the empty message. Each status gives the
		// string route_status_ plus its lowercase name.
		String[][] cases = { { null, "empty" }, { "<html>", "empty" }, { "ZERO_RESULTS", "zero_results" },
				{ "MAX_WAYPOINTS_EXCEEDED", "max_waypoints_exceeded" }, { "INVALID_REQUEST", "invalid_request" },
				{ "OVER_QUERY_LIMIT", "over_query_limit" }, { "REQUEST_DENIED", "request_denied" },
				{ "UNKNOWN_ERROR", "unknown_error" } };
		for (String[] c : cases) {
			answer = c[0] == null || c[0].startsWith("<") ? c[0] : "{\"status\":\"" + c[0] + "\"}";
			int id = a.getResources().getIdentifier("route_status_" + c[1], "string", a.getPackageName());
			assertEquals(c[0], a.getString(id), save(a, "Home", "52,5", "52.009,5", 0));
		}
		assertEquals(0, new DatabaseHelper(a).getRouteCount());
	}
}
