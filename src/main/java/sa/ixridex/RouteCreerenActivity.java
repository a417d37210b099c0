/*
 * Screen for creating or editing a route from a start, a destination and a travel mode. On save,
 * saveRoute checks the fields: the name is not empty, the name is unused unless it is the edited
 * route's own, and any typed coordinates lie inside coverage. A DirectionsTask then fetches the
 * directions off the main thread, and parseDirections turns the JSON into a RouteDocument. Back on
 * the main thread, an OK status leads to storeRoute, which replaces an edited route, writes the
 * route and its locations, and finishes with LOAD_CREATED_ROUTE set; any other status shows a
 * message.
 */
package sa.ixridex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import sa.ixridex.db.DatabaseHelper;
import sa.ixridex.model.Locatie;
import sa.ixridex.model.Route;
import sa.ixridex.model.RouteDocument;

public class RouteCreerenActivity extends ActionBarActivity {

	// extra identifiers: edit an existing route (true) and the route to edit
	public static String HAS_ROUTE = "has_route";
	public static String ROUTE = "route";

	private static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";

	private EditText etRouteName, etStart, etDestination;
	private Spinner spMode;
	/**
	 * Service mode values in the same order as the spinner labels, so one spinner position indexes
	 * both arrays.
	 */
	private String[] modeValues;

	DatabaseHelper db;
	private Route route; // route being edited, null for a new route
	private String routeName, routeMode, startName; // taken from the fields when saving

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_creeren);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_creeren_title));
		etRouteName = (EditText) findViewById(R.id.etRouteName);
		etStart = (EditText) findViewById(R.id.etStart);
		etDestination = (EditText) findViewById(R.id.etDestination);
		spMode = (Spinner) findViewById(R.id.spMode);

		modeValues = new String[] { getResources().getString(R.string.mode_driving_value),
				getResources().getString(R.string.mode_bicycling_value),
				getResources().getString(R.string.mode_walking_value) };
		spMode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
				new String[] { getResources().getString(R.string.mode_driving),
						getResources().getString(R.string.mode_bicycling),
						getResources().getString(R.string.mode_walking) }));

		db = new DatabaseHelper(getApplicationContext());

		if (getIntent().getBooleanExtra(HAS_ROUTE, false)) {
			route = (Route) getIntent().getParcelableExtra(ROUTE);
			etRouteName.setText(route.getName());
			// In edit mode the stored locations fill the fields: the first is the start, the last
			// is the final step end, each as "lat,lng" text, which parseLatLng reads back on save.
			ArrayList<Locatie> locaties = db.getAllLocatiesByRoute(route);
			if (locaties.size() > 0) {
				etStart.setText(formatLatLng(locaties.get(0).getLatLng()));
				etDestination.setText(formatLatLng(locaties.get(locaties.size() - 1).getLatLng()));
			}
			// Selects the entry whose value equals the route's mode; with no match the spinner
			// stays on its first entry.
			for (int i = 0; i < modeValues.length; i++) {
				if (modeValues[i].equals(route.getMode())) {
					spMode.setSelection(i);
				}
			}
		}

		((Button) findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveRoute();
			}
		});
	}

	private void saveRoute() {
		routeName = etRouteName.getText().toString().trim();
		// The spinner position indexes modeValues directly because both lists share one order.
		routeMode = modeValues[spMode.getSelectedItemPosition()];
		startName = etStart.getText().toString().trim();
		String destination = etDestination.getText().toString().trim();

		if (routeName.length() == 0) {
			showMessage(R.string.route_name_empty);
			return;
		}
		// the edited route may keep its own name
		if (db.isRouteNameExisting(routeName) && (route == null || !routeName.equals(route.getName()))) {
			showMessage(R.string.route_name_taken);
			return;
		}
		// text that is no "lat,lng" goes to the directions service, which answers NOT_FOUND
		LatLng llStart = parseLatLng(startName);
		LatLng llDestination = parseLatLng(destination);
		// Only fields that parse as coordinates are checked for coverage; place names pass through
		// unchecked.
		if ((llStart != null && Utils.isOutsideCoverage(llStart))
				|| (llDestination != null && Utils.isOutsideCoverage(llDestination))) {
			showMessage(R.string.route_outside_coverage);
			return;
		}

		try {
			// URLEncoder escapes names and commas, for example "52.1,4.3" becomes 52.1%2C4.3. Its
			// UnsupportedEncodingException is an IOException, which the catch below handles.
			String url = DIRECTIONS_URL + "?origin=" + URLEncoder.encode(startName, "UTF-8")
					+ "&destination=" + URLEncoder.encode(destination, "UTF-8") + "&mode=" + routeMode;
			// saveRoute returns at once; the outcome arrives later in onPostExecute, which is why
			// the name, mode and start text were kept in fields.
			new DirectionsTask().execute(url);
		} catch (IOException e) {
			showMessage(R.string.route_status_unknown_error);
		}
	}

	/**
	 * Stores the route and its locations: the start, then the end of each step. An edited route
	 * is replaced.
	 */
	private void storeRoute(RouteDocument routeDocument) {
		// With status OK the path holds the leg start followed by each step end, so it has one
		// entry more than the markers and path.get(i + 1) below stays in range.
		ArrayList<LatLng> path = routeDocument.getLatLng();
		LatLng start = path.get(0);
		LatLng destination = path.get(path.size() - 1);
		// compass bearing 0-360 from start to destination
		float bearing = (float) ((SphericalUtil.computeHeading(start, destination) + 360) % 360);
		// Halfway along the great circle between start and destination, not halfway along the
		// travelled path.
		LatLng midPoint = SphericalUtil.interpolate(start, destination, 0.5);

		if (route != null) {
			// The edited route is removed first; the new row written below receives its own id.
			db.deleteRoute(route, true);
		}
		// The stored length is the sum of all path segments in metres.
		long routeId = db.createRoute(new Route(routeName, (float) SphericalUtil.computeLength(path), routeMode, bearing, midPoint));
		// The start gets position 0 and distance 0, and keeps the typed start text as its name.
		db.createLocatie(new Locatie(0, 0, startName, start, 0), routeId);
		double distance = 0; // along the path, one step further each time
		// Each step adds the segment from path[i] to path[i + 1], which ends at that step's
		// marker. Segments of 400 m and 600 m give locations at 400 m and 1000 m, positions 1 and
		// 2, cut to whole metres.
		for (int i = 0; i < routeDocument.getNewMarkerlatLng().size(); i++) {
			distance += SphericalUtil.computeDistanceBetween(path.get(i), path.get(i + 1));
			db.createLocatie(new Locatie(0, i + 1, routeDocument.getNewMarkerSnippet().get(i),
					routeDocument.getNewMarkerlatLng().get(i), (int) distance), routeId);
		}

		// The result tells MainActivity to load the route that was just created.
		Intent intent = new Intent();
		intent.putExtra(MainActivity.LOAD_CREATED_ROUTE, true);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	/**
	 * Reads a directions answer (Google Directions JSON): the status and, when OK, the path (the
	 * leg's start, then each step's end) with each step's end and its instruction without HTML.
	 * No answer or an unreadable one gives status EMPTY.
	 */
	public static RouteDocument parseDirections(String json) {
		ArrayList<LatLng> path = new ArrayList<LatLng>();
		ArrayList<LatLng> markers = new ArrayList<LatLng>();
		ArrayList<String> snippets = new ArrayList<String>();
		String status = Utils.RESPONSE_EMPTY;
		if (json != null) {
			try {
				JSONObject answer = new JSONObject(json);
				status = answer.getString("status");
				if (status.equals(Utils.RESPONSE_OK)) {
					// Only the first route and its first leg are read.
					JSONObject leg = answer.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
					path.add(toLatLng(leg.getJSONObject("start_location")));
					JSONArray steps = leg.getJSONArray("steps");
					for (int i = 0; i < steps.length(); i++) {
						JSONObject step = steps.getJSONObject(i);
						LatLng end = toLatLng(step.getJSONObject("end_location"));
						path.add(end);
						markers.add(end);
						// fromHtml drops the instruction's markup, so "<b>Left</b>" is stored as
						// "Left".
						snippets.add(Html.fromHtml(step.getString("html_instructions")).toString().trim());
					}
				}
			} catch (JSONException e) {
				status = Utils.RESPONSE_EMPTY;
			}
		}
		return new RouteDocument(path, markers, snippets, status);
	}

	private static LatLng toLatLng(JSONObject location) throws JSONException {
		return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
	}

	/**
	 * Returns a point only for text with one comma between two numbers: " 52.1 , 4.3 " gives
	 * (52.1, 4.3), while "Utrecht" or "1,2,3" gives null.
	 */
	private static LatLng parseLatLng(String text) {
		String[] parts = text.split(",");
		try {
			return parts.length == 2 ? new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String formatLatLng(LatLng latLng) {
		return latLng.latitude + "," + latLng.longitude;
	}

	/**
	 * Any status not listed here gives the unknown-error message.
	 */
	private int statusMessage(String status) {
		int message = R.string.route_status_unknown_error;
		if (status.equals(Utils.RESPONSE_EMPTY)) {
			message = R.string.route_status_empty;
		} else if (status.equals(Utils.RESPONSE_NOT_FOUND)) {
			message = R.string.route_status_not_found;
		} else if (status.equals(Utils.RESPONSE_ZERO_RESULTS)) {
			message = R.string.route_status_zero_results;
		} else if (status.equals(Utils.RESPONSE_MAX_WAYPOINTS_EXCEEDED)) {
			message = R.string.route_status_max_waypoints_exceeded;
		} else if (status.equals(Utils.RESPONSE_INVALID_REQUEST)) {
			message = R.string.route_status_invalid_request;
		} else if (status.equals(Utils.RESPONSE_OVER_QUERY_LIMIT)) {
			message = R.string.route_status_over_query_limit;
		} else if (status.equals(Utils.RESPONSE_REQUEST_DENIED)) {
			message = R.string.route_status_request_denied;
		}
		return message;
	}

	private void showMessage(int message) {
		Toast.makeText(this, getResources().getString(message), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same transition as after saving, so leaving this screen looks the same either way.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	/**
	 * Asks the directions service in the background; stores the route when the status is OK,
	 * otherwise shows the status message.
	 */
	private class DirectionsTask extends AsyncTask<String, Void, RouteDocument> {

		@Override
		protected RouteDocument doInBackground(String... urls) {
			String json = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
				// Only an HTTP 200 answer is read; any other code leaves json null, which
				// parseDirections reports as EMPTY.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// Copies the body in 4096-byte chunks until read returns -1 at the end of the
					// stream.
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					in.close();
					json = out.toString("UTF-8");
				}
				connection.disconnect();
			} catch (IOException e) {
				// no answer: status EMPTY
			}
			return parseDirections(json);
		}

		@Override
		protected void onPostExecute(RouteDocument routeDocument) {
			// Runs on the main thread, so storeRoute may write the database and finish the
			// activity here.
			if (routeDocument.getStatus().equals(Utils.RESPONSE_OK)) {
				storeRoute(routeDocument);
			} else {
				showMessage(statusMessage(routeDocument.getStatus()));
			}
		}
	}
}
