/*
 * Screens reach this one application object through getInstance, which returns the instance stored
 * in onCreate. init must run before addToRequestQueue, because it creates the Volley queue lazily,
 * only once, and also creates the app tracker. Trackers are cached per TrackerName, so repeated
 * getTracker calls return the same Tracker. getUserLocation asks every location provider for its
 * last fix and keeps the newest one.
 */
package sa.ixridex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * Holds what the screens share: the preferences, the Volley request queue and the analytics tracker.
 */
public class IxriDexApplication extends Application {

	private static final String PROPERTY_ID = "UA-00000000-1"; // analytics property (placeholder)

	public enum TrackerName {
		APP_TRACKER
	}

	private static IxriDexApplication instance;
	private RequestQueue requestQueue;
	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static synchronized IxriDexApplication getInstance() {
		return instance;
	}

	/**
	 * Calling this again keeps the existing queue and tracker, because both are created only when
	 * missing.
	 */
	public void init() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		getTracker(TrackerName.APP_TRACKER);
	}

	public SharedPreferences getSharedpreferences() {
		return getSharedPreferences(getString(R.string.preference_name), MODE_PRIVATE);
	}

	/**
	 * The newest last known location of any provider, or null when none is known.
	 */
	public LatLng getUserLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			// A fix replaces the best one only when its time is strictly newer, so on a tie the
			// fix from the provider listed first stays.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
	}

	/**
	 * Being synchronized stops two callers from both finding the key missing and each creating a
	 * tracker for it.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return trackers.get(trackerId);
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}
}
