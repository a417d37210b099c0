/*
 * Follows routes from the main screen into the overview list and back. The test seeds two routes
 * and opens the overview through navigation item 4. There it deletes one route with the dialog's
 * positive button, opens the editor with the neutral button, and adds a third route through the
 * create screen. Each activity result is handed back by hand until the main screen shows the new
 * route.
 */
package sa.ixridex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import sa.ixridex.db.DatabaseHelper;
import sa.ixridex.model.Locatie;
import sa.ixridex.model.Route;

@RunWith(RobolectricTestRunner.class)
public class RouteOverviewActivityTest {

	TestServer server;

	@After
	public void stop() {
		server.stop();
	}

	static String item(ListView lv, int position, int id) {
		// Builds a fresh row view from the adapter for the position, not the one on screen.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	static void click(ListView lv, int position, int button) {
		shadowOf(lv).performItemClick(position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs what the button posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsDeletesEditsAndAddsRoutes() throws Exception {
		// Directions requests get a one-step route from 52,5 to 52.009,5, and every other request
		// gets null.
		server = new TestServer((m, uri, b) -> uri.getPath().contains("directions")
				? RouteCreerenActivityTest.ok(52, 5, 52.009, 5) : null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		DatabaseHelper db = new DatabaseHelper(app);
		long a = db.createRoute(new Route("A", 1540, "walking", 90, new LatLng(52, 5)));
		db.createLocatie(new Locatie(0, 0, "a0", new LatLng(52, 5), 0), a);
		db.createLocatie(new Locatie(0, 1, "a1", new LatLng(52, 5.02), 1540), a);
		long b = db.createRoute(new Route("B", 500, "driving", 0, new LatLng(52, 5)));
		db.createLocatie(new Locatie(0, 0, "b0", new LatLng(52, 5), 0), b);

		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		main.onNavigationItemSelected(4, 4);
		ShadowActivity.IntentForResult toOverview = shadowOf(main).getNextStartedActivityForResult();
		// Skips started activities until the one for RouteOverviewActivity.
		while (!toOverview.intent.getComponent().getClassName().endsWith("RouteOverviewActivity")) {
			toOverview = shadowOf(main).getNextStartedActivityForResult();
		}
		// Main is paused while the overview runs and resumed after its result.
		mc.pause();
		RouteOverviewActivity overview = Robolectric.buildActivity(RouteOverviewActivity.class, toOverview.intent).setup().get();
		ListView lv = (ListView) overview.findViewById(R.id.listViewRouteCreeren);
		assertEquals(2, lv.getAdapter().getCount());
		// 1540 m shows as 1.5 km.
		assertEquals("A Walking 1.5 km", item(lv, 0, R.id.tvRouteName) + " " + item(lv, 0, R.id.tvRouteMode) + " "
				+ item(lv, 0, R.id.tvRouteDistance));

		click(lv, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("B", item(lv, 0, R.id.tvRouteName));
		// Deleting A also removes its two locations, which leaves only b0.
		assertEquals(1, db.getLocatieCount());

		click(lv, 0, DialogInterface.BUTTON_NEUTRAL);
		Intent edit = shadowOf(overview).getNextStartedActivity();
		assertEquals(RouteCreerenActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra(RouteCreerenActivity.HAS_ROUTE, false));
		assertEquals("B", ((Route) edit.getParcelableExtra(RouteCreerenActivity.ROUTE)).getName());

		shadowOf(overview).clickMenuItem(R.id.action_add_route);
		ShadowActivity.IntentForResult add = shadowOf(overview).getNextStartedActivityForResult();
		RouteCreerenActivity create = Robolectric.buildActivity(RouteCreerenActivity.class, add.intent).setup().get();
		assertNull(RouteCreerenActivityTest.save(create, "C", "52,5", "52.009,5", 1));
		// The create screen's result goes to the overview, which then finishes, and the overview's
		// result goes to main.
		shadowOf(overview).receiveResult(add.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertTrue(overview.isFinishing());
		shadowOf(main).receiveResult(toOverview.intent, shadowOf(overview).getResultCode(), shadowOf(overview).getResultIntent());
		mc.resume();
		// After resume the main screen shows route C.
		assertTrue(((TextView) main.findViewById(R.id.tvRoute)).getText().toString().startsWith("C "));
	}
}
